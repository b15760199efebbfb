package com.galmeto.kkcommon;

public class CommonSetting {
}
