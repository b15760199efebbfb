// Stand-in for the identity-check SDK's ZmAuthListener: outcome of one verification. Callers implement it under either of two method names, so each has a default.
package com.zmauth;

public interface ZmAuthListener {
    /** The outcome; by default handed on to openCertState. */
    default void onResult(boolean isCancel, boolean isPassed, int errCode) {
        openCertState(isCancel, isPassed, errCode);
    }

    /** The outcome under its other name; ignored unless overridden. */
    default void openCertState(boolean isCancel, boolean isPassed, int errCode) {
    }
}
