// Stand-in for the device-security SDK's task queue (shortened name apmobilesecuritysdk.g.b) that the worker g.c drains.
package com.alipay.apmobilesecuritysdk.g;

import java.util.LinkedList;

public final class b_2 {
    /** Tasks waiting for the worker. */
    final LinkedList<Runnable> c = new LinkedList<Runnable>();
    /** True while a worker drains c. */
    private boolean running;

    /** Called by the worker when it stops; a later task needs a new worker. */
    static void access$4000(b_2 owner) {
        owner.running = false;
    }
}
