package com.galmeto.kkcommon.cfg;

public class ConfigCenter {
}
