package com.galmeto.kkcommon;

public class CommonRoom {
}
