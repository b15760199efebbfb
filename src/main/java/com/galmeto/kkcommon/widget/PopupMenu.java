package com.galmeto.kkcommon.widget;

public class PopupMenu {
}
