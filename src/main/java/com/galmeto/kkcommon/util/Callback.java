package com.galmeto.kkcommon.util;

public interface Callback {
}
