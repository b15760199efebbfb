/*
 * Shows a detail dialog for the FeedInfo passed under key_usernews and finishes the activity once
 * that dialog is dismissed. With no intent or no such extra, no dialog is shown and onCreate does
 * not finish the activity.
 */
package com.galmeto.meshow.dynamic;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.struct.FeedInfo;

public class DynamicBlankActivity extends BaseActivity{

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getIntent() != null){
      FeedInfo feedInfo = (FeedInfo) getIntent().getSerializableExtra("key_usernews");
      if (feedInfo != null){
        DynamicDetailDialog dynamicDetailDialog = new DynamicDetailDialog(this);
        dynamicDetailDialog.setDismissListener(new DynamicDetailDialog.DismissListener() {
          @Override
          public void onDismissed() {
            finish();
          }
        });
        dynamicDetailDialog.createDialog(feedInfo).show2();
      }
    }
  }
}
