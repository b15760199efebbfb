package com.galmeto.meshow.main.homeFrag.m;

import com.galmeto.meshow.main.homeFrag.i.MobileInterface;

/**
 * Empty model for the mobile tab; it adds only a log tag.
 */
public class MobileModel extends MobileInterface.IModel<Object> {
    public static final String TAG = MobileModel.class.getSimpleName();
}
