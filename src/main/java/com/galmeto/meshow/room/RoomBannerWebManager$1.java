/*
 * Handles taps on a room banner image by reading the GiftInfo stored as the view's tag and acting
 * on its count value, after logging a page statistic. Count 0 toggles the web panel through
 * showBanner or hideBanner, but only while the current banner has a URL and no slide is animating.
 * Count 1 opens ActionWebview on the description URL when actions are enabled, and count 2 hands
 * the description to the manager's actionHandler.
 */
package com.galmeto.meshow.room;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.ActionWebview;
import com.galmeto.meshow.room.struct.GiftInfo;

class RoomBannerWebManager$1 implements View.OnClickListener {
    RoomBannerWebManager manager;

    @Override
    public void onClick(View view) {
        GiftInfo g = (GiftInfo) view.getTag();
        // Views without a tag are ignored entirely, and no statistic is recorded for them.
        if (g != null) {
            StatRemark.insertPage(this.manager.context, "300", "30018");
            if (g.count == 0) {
                if (this.manager.hasUrl && !this.manager.animating) {
                    if (this.manager.hidden) {
                        this.manager.showBanner();
                    } else {
                        this.manager.hideBanner();
                    }
                }
            } else if (g.count == 1 && this.manager.actionEnabled) {
                if (!TextUtils.isEmpty(g.description)) {
                    Intent i = new Intent(this.manager.context, ActionWebview.class);
                    i.putExtra("ActionWebview.url", g.description);
                    i.putExtra("ActionWebview.title", this.manager.context.getString(R.string.activity_notify));
                    this.manager.context.startActivity(i);
                }
            } else if (g.count == 2 && !TextUtils.isEmpty(g.description) && this.manager.actionHandler != null) {
                this.manager.actionHandler.onValue(g.description);
            }
        }
    }
}
