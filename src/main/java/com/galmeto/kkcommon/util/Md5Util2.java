package com.galmeto.kkcommon.util;

public class Md5Util2 {
}
