package com.galmeto.kkcommon.util;

public class AnimatorUtil {
}
