package com.galmeto.kkcommon.util;

import android.app.Activity;
import android.content.Intent;

import com.galmeto.kkcommon.activity.ScanActivity;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

/**
 * Starts the barcode / QR code scanner (ScanActivity) and reads its answer in onActivityResult.
 */
public class ScanUtil {

    public static void startScan(Activity activity) {
        new IntentIntegrator(activity)
                .setCaptureActivity(ScanActivity.class)
                .setBeepEnabled(false)
                .setOrientationLocked(true)
                .initiateScan();
    }

    /** The scanned text, or null when the result is not the scanner's or the scan was cancelled. */
    public static String parseScanResult(int requestCode, int resultCode, Intent data) {
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        return result == null ? null : result.getContents();
    }
}
