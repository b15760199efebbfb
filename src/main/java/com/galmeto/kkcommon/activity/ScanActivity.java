package com.galmeto.kkcommon.activity;

import android.os.Bundle;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * Barcode-scanning screen that reuses the library's capture activity; its onCreate only delegates
 * to that activity.
 */
public class ScanActivity extends CaptureActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
