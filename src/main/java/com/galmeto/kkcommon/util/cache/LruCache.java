package com.galmeto.kkcommon.util.cache;

public class LruCache {
}
