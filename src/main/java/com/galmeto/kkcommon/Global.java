package com.galmeto.kkcommon;

public class Global {
}
