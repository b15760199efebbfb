package com.galmeto.kkcommon.widget;

public class DotTextView {
}
