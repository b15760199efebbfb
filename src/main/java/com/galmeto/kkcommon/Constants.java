package com.galmeto.kkcommon;

public class Constants {
}
