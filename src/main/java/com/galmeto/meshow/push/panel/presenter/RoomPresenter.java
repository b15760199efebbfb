package com.galmeto.meshow.push.panel.presenter;

/**
 * The plain room presenter of RoomPanel: the owner's name and its click.
 */
public class RoomPresenter extends BasePresenter
{
}
