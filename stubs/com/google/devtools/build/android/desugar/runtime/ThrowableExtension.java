// Stand-in for the desugar runtime's ThrowableExtension: hands on to Throwable's own methods.
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable t) {
        t.printStackTrace();
    }
}
