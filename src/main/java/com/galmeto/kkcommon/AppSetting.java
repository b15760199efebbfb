package com.galmeto.kkcommon;

public class AppSetting {
}
