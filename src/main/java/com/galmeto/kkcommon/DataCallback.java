package com.galmeto.kkcommon;

public class DataCallback {
}
