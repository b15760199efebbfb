/*
 * Extends LogoPanel to place the logo over a vertical game view and to show a one-time visitor
 * rename dialog. onNewRoom shows the dialog when isHidden() is true, login is needed and the
 * CAN_SHOW_VISITOR config value is "true", then stores "false" so it is not offered again.
 * setHidden(false) restores the logo to unscaled size with fixed dp margins. While hidden,
 * keyboard changes call updateLayout, which scales the logo by the screen ratio and shifts its
 * margins. isFullScreen records the last keyboard visibility and selects which top margin
 * setHidden uses.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.ChatKeys;
import com.galmeto.kkcommon.cache.ConfigMap;
import com.galmeto.kkcommon.k.LayoutType;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.struct.RoomInfo3;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;

public class VertGameLayoutManager extends LogoPanel implements RoomEventListener.HostListener{

    private View hostView;
    private Context context;

    private RoomInfo3 gameInfo;
    private boolean isHidden;
    private int scaledTopMargin;
    private boolean isFullScreen;

    public VertGameLayoutManager(Context context, View rootView) {
        super(rootView);

        this.hostView = rootView;
        this.context = context;
    }

    @Override
    public void onNewRoom(final GiftBundle data) {
        super.onNewRoom(data);

        if (isHidden() && AppSettings.getInstance().needLogin()) {
            String canshow = ConfigMap.getInstance().getValue(ChatKeys.VisitorKeys.CAN_SHOW_VISITOR);
            // The flag becomes "false" whenever it was "true", even when no visitor name is stored
            // and no dialog appears.
            if (!TextUtils.isEmpty(canshow) && canshow.equals("true")) {
                String changeName = ConfigMap.getInstance().getValue(ChatKeys.VisitorKeys.VISITOR_NAME);
                if (!TextUtils.isEmpty(changeName)) {
                    CommonUtil.createCenteredDialog(hostView.getContext(), changeName,
                            ResUtil.getStringById(R.string.kk_visitor_change_name),
                            ResUtil.getStringById(R.string.kk_to_modify),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The positive button shows the room's tip message as a toast
                                    // and records a statistics code; the other button only records
                                    // one.
                                    CommonUtil.showShortToast(context, data.getTipMessage());
                                    StatRemark.insertPage(context, "300", "228");
                                }
                            }, ResUtil.getStringById(R.string.kk_s_i_know), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    StatRemark.insertPage(context, "300", "229");
                                }
                            }, true);
                }
                ConfigMap.getInstance().saveValue(ChatKeys.VisitorKeys.CAN_SHOW_VISITOR, "false");
            }
        }
    }

    @Override
    public void setGameDisabled(boolean newState) {

    }

    @Override
    public void onKeyboardShown(int keyboardHeight) {
        super.onKeyboardShown(keyboardHeight);
    }


    @Override
    public void onKeyboardHidden() {
        super.onKeyboardHidden();
    }

    @Override
    protected void onKeyboardVisibility(boolean isVisible) {
        // The flag and the bottom line colour update on every call, while the parent's handling is
        // skipped when hidden.
        isFullScreen = isVisible;
        if (!isHidden) {
            super.onKeyboardVisibility(isVisible);
        }

        if (isVisible) {
            View line = hostView.findViewById(R.id.bottom_line);
            line.setBackgroundColor(context.getResources().getColor(R.color.kk_4cffffff));
        }
    }

    @Override
    public void onHostIdChanged(long gameId) {
        gameInfo = AppSettings.getInstance().findGameInfo(gameId);
    }

    @Override
    public void setHidden(boolean isHidden) {
        this.isHidden = isHidden;

        // Hiding leaves the logo as updateLayout last set it; showing resets scale to 1 and the
        // right margin to 10dp, with a top margin of 50dp when isFullScreen is set and 93dp
        // otherwise.
        if (!isHidden) {
            if (logoView != null) {
                logoView.setScaleX(1);
                logoView.setScaleY(1);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) logoView.getLayoutParams();
                if (isFullScreen) {
                    params.topMargin = CommonUtil.dpToPx(50);
                    params.rightMargin = CommonUtil.dpToPx(10);
                } else {
                    params.topMargin = CommonUtil.dpToPx(93);
                    params.rightMargin = CommonUtil.dpToPx(10);
                }
                logoView.setLayoutParams(params);
            }
        }
    }

    @Override
    public void onKeyboardChange(int keyboardHeight, int bottomHeight) {
        super.onKeyboardChange(keyboardHeight, bottomHeight);

        // Only hidden mode recomputes the logo layout on keyboard changes.
        if (isHidden) {
            updateLayout();
        }
    }

    private void updateLayout() {
        if (logoView == null)
            return;

        LayoutType type = LayoutType.TYPE_VERT_GAME;
        // Nothing changes while LayoutType.needsRefresh is set.
        if (LayoutType.needsRefresh) {
            return;
        }

        if (logoView != null) {
            if (logoView.getVisibility() != View.VISIBLE) {
                logoView.setVisibility(View.VISIBLE);
            }

            scaledTopMargin = CommonUtil.dpToPx(50);
            int scaledRightMargin = CommonUtil.dpToPx(10);

            float ratio = CommonUtil.getScreenRatio();
            logoView.setScaleX(ratio);
            logoView.setScaleY(ratio);

            // getWidth and getHeight return the unscaled layout size, and scaling about the
            // default centre pivot pulls each edge in by (1 - ratio) * size / 2.
            int scaledWidth = logoView.getWidth();
            int scaledHeight = logoView.getHeight();

            // shift the scaled logo so it stays aligned with the game view's top-right corner
            RelativeLayout.LayoutParams logoParams = (RelativeLayout.LayoutParams) logoView.getLayoutParams();
            // With ratio 0.8, height 100, top margin 150 and item size 120, this gives 150*0.8 +
            // 120 - 10 = 230, so the scaled top edge lands at 240.
            logoParams.topMargin = (int) (scaledTopMargin * ratio + CommonUtil.getSmallItemSize() - (scaledHeight * (1 - ratio) / 2));
            logoParams.rightMargin = (int) (scaledRightMargin * ratio + CommonUtil.getSmallMargin() - ((1 - ratio) * scaledWidth / 2));
            logoView.setLayoutParams(logoParams);
        }
    }
}
