package com.galmeto.kkcommon;

public class DeviceInfo {
}
