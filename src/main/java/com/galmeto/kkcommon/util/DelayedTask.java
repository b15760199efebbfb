package com.galmeto.kkcommon.util;

/**
 * Work kept to be done later, when a view, a surface or data is ready. A task gives its work in
 * either run() or execute(); the one it does not override hands on to the other, so holders may
 * call either.
 */
public abstract class DelayedTask implements Runnable {

    @Override
    public void run() {
        execute();
    }

    public void execute() {
        run();
    }
}
