package com.galmeto.kkcommon;

public class ScreenInfo {
}
