/*
 * Lifecycle hooks that an activity forwards to a helper object, covering creation, resume, pause,
 * destruction, back press, results, finish and new intents.
 */
package com.galmeto.kkcommon.activity;

import android.content.Intent;
import android.os.Bundle;

public interface ActivityCallback {
    void onResume();

    void onCreate(Bundle savedInstanceState);

    void onPause();

    void onDestroy();

    void onBackPressed();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onFinish();

    void onNewIntent(Intent intent);
}
