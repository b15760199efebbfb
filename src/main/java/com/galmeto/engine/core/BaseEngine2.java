package com.galmeto.engine.core;

/**
 * 引擎基类
 */
public abstract class BaseEngine2 {
}
