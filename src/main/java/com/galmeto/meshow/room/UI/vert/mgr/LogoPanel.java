/*
 * Presenter that shows or hides the room's logo image. It hides the logo before show, before a new
 * room, on page enter and on destroy. When the base class reports a keyboard change, it moves the
 * logo's top margin to 50dp while the keyboard is visible and 93dp otherwise, and makes the logo
 * visible in both cases.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import com.galmeto.kkcommon.activity.BaseActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.R;

public abstract class LogoPanel extends BaseRoomPresenter implements BaseActivity.KeyboardListener{
    private View rootView;
    protected ImageView logoView;

    public LogoPanel(View view){
        rootView = view;
        // The view must contain R.id.logo, because the show, hide and keyboard methods dereference
        // logoView without a null check.
        logoView = (ImageView) view.findViewById(R.id.logo);
    }

    @Override
    public void onBeforeShow() {
        super.onBeforeShow();
        hideLogo();
    }

    @Override
    public void onDestroy2() {
        super.onDestroy2();
        hideLogo();
    }

    @Override
    public void onNewRoom(GiftBundle giftBundle) {

    }

    @Override
    protected void onKeyboardVisibility(boolean visibility) {
        // The cast requires the logo's parent to be a RelativeLayout. The margins are converted
        // from dp to pixels on every call.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) logoView.getLayoutParams();
        if (visibility) {
            layoutParams.topMargin = CommonUtil.dpToPx(50.0F);
        } else {
            layoutParams.topMargin = CommonUtil.dpToPx(93.0F);
        }
        logoView.setLayoutParams(layoutParams);
        logoView.setVisibility(View.VISIBLE);
    }



    @Override
    public void onBeforeNewRoom() {
        super.onBeforeNewRoom();
        hideLogo();
    }

    @Override
    public void onOnline() {

    }

    @Override
    public void onPageEnter() {
        hideLogo();
    }

    public void hideLogo(){
        logoView.setVisibility(View.GONE);
    }

    public void showLogo(){
        logoView.setVisibility(View.VISIBLE);
    }


}
