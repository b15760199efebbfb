package com.galmeto.fillmoney;

import android.app.Activity;
import android.os.Bundle;

/**
 * The Payeco (易联) pay screen. This build has no Payeco SDK, so no payment can be made here:
 * the screen answers at once with a failed payment (neither RESULT_OK nor RESULT_CANCELED),
 * which the caller treats as an unpaid order, and closes.
 */
public class PayecoActivity extends Activity {

    /** Result code of a payment that did not go through. */
    public static final int RESULT_PAY_FAILED = Activity.RESULT_FIRST_USER;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_PAY_FAILED);
        finish();
    }
}
