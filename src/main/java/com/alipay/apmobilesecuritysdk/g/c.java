/*
 * Worker that runs the Runnables queued on its owner b_2 one by one at default thread priority,
 * then calls back into the owner when done.
 */
package com.alipay.apmobilesecuritysdk.g;

import android.os.Process;

final class c implements Runnable
{
    final b_2 a;
    
    c(final b_2 owner) {
        this.a = owner;
    }
    
    @Override
    public final void run() {
        try {
            Process.setThreadPriority(0);
            // drain the owner's queue until it is empty
            while (!this.a.c.isEmpty()) {
                final Runnable runnable = (Runnable) this.a.c.pollFirst();
                // Null entries are skipped; an exception from any task ends the loop and leaves
                // later tasks queued, and the finally call to the owner runs in every case.
                if (runnable != null) {
                    runnable.run();
                }
            }
        }
        catch (Exception ex) {}
        finally {
            b_2.access$4000(this.a);
        }
    }
}
