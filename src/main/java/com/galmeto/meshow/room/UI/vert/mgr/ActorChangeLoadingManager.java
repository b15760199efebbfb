/*
 * Shows and hides a loading overlay inside the given root view while the room's performer changes.
 * The constructor looks up the overlay, its background image and its tip text once.
 * showActorChangeLoading fills these in and makes the overlay visible, and hideActorChangeLoading
 * sets it to GONE. The visibility callbacks do nothing here. onDestroy2 clears the context, so
 * showActorChangeLoading must not be called after it.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.room.R;

public class ActorChangeLoadingManager extends BaseRoomPresenter
        implements RoomEventListener.VisibilityListener {
    protected Context context;
    protected View rootView;
    protected View loadingLayer;
    protected ImageView loadingBg;
    protected TextView loadingTip;

    public ActorChangeLoadingManager(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
        // rootView must contain the overlay, because the two lookups below call into loadingLayer
        // without a null check.
        loadingLayer = rootView.findViewById(R.id.meshow_program_actor_change_loading_layer);
        loadingBg = (ImageView) loadingLayer.findViewById(R.id.meshow_program_actor_change_loading_bg);
        loadingTip = (TextView) loadingLayer.findViewById(R.id.meshow_program_actor_change_loading_tip);
    }


    public void showActorChangeLoading(String loadingUrl, String nickName) {
        DebugLog.info("TEST", "RoundRoomActChangeLoadingManager     *****   showActorChangeLoading ****  url = " + loadingUrl
                + " **** nickName = " + nickName);
        if (null != loadingBg) {
            if (!TextUtils.isEmpty(loadingUrl)) {
                // Glide is given the application context, so the request is tied to the
                // application's lifetime rather than to an activity's.
                Glide.with(context.getApplicationContext()).load(loadingUrl).into(loadingBg);
            } else {
                // A null or empty url makes the background transparent, so an image from an
                // earlier call does not stay on screen.
                loadingBg.setImageDrawable(context.getResources().getDrawable(android.R.color.transparent));
            }
        }


        if (null != loadingTip) {
            // A null or empty nickname leaves the tip text from any earlier call unchanged.
            if (!TextUtils.isEmpty(nickName)) {
                loadingTip.setText(context.getResources().getString(R.string.kk_meshow_prog_act_change_loading_tip, nickName));
            }
        }

        if (null != loadingLayer) {
            loadingLayer.setVisibility(View.VISIBLE);
        }
    }

    public void hideActorChangeLoading() {
        DebugLog.info("TEST", "RoundRoomActChangeLoadingManager     *****   hideActorChangeLoading");
        // Hiding does nothing unless the overlay is currently visible.
        if (null != loadingLayer && loadingLayer.getVisibility() == View.VISIBLE) {
            loadingLayer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy2() {
        super.onDestroy2();
        context = null;
    }

    @Override
    public void onNewRoom(GiftBundle roomInfo) {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void onShow() {

    }
}
