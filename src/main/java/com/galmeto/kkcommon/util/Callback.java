package com.galmeto.kkcommon.util;

/**
 * A piece of work kept to be run later, once what it waits for is ready.
 */
public interface Callback {
    void invoke();
}
