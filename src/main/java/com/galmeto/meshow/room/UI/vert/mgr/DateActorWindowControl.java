/*
 * Moves a video SurfaceView between a small floating window and a large area. It also hides or
 * restores the surrounding date views as the keyboard and page visibility change. windowType
 * tracks where the surface is: -1 for neither, 0 for the small window, 1 for the big area.
 * attachSurfaceView moves the surface into the small window, and the scale button sends it there
 * too. Tapping the small window brings it back to the big area, but only after onNewRoom has set
 * hasResult.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.DateVertFragment;
import com.galmeto.meshow.room.UI.vert.mgr.date.DateSponsorHelper;

public class DateActorWindowControl extends BaseRoomPresenter implements RoomEventListener.PageListener {

    private static final String TAG = "DateActorWindowControl";
    private SurfaceView surfaceView;
    private DateVertFragment parentController;
    private FrameLayout smallWindow;
    private ViewGroup bigArea;
    private View top2Layout;
    private ViewGroup.LayoutParams smallLayoutParams;
    private ImageView scaleButton;
    private View profileButton;
    private ViewGroup.MarginLayoutParams bigLayoutParams;
    private View.OnClickListener surfaceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };
    /**
     * Read by isInSmallFrame and isInBigFrame; -1 means the surface is in neither container.
     */
    private int windowType = -1;
    private View dateArea;
    private View tyrantSeatRoot;
    /**
     * Set by the keyboard callbacks so showInSmallFrame keeps the date area hidden while the
     * keyboard is open.
     */
    private boolean keyboardShown;
    /**
     * Set by onNewRoom and never cleared in this class; until then, taps on the small window are
     * ignored.
     */
    private boolean hasResult;
    private boolean active;

    public DateActorWindowControl(Context context, final DateVertFragment controller, View rootView, View seatRoot) {
        parentController = controller;
        smallWindow = (FrameLayout) rootView.findViewById(R.id.kk_date_small_window);
        bigArea = (ViewGroup) rootView.findViewById(R.id.big_area);
        top2Layout = rootView.findViewById(R.id.top_2_layout);
        smallWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(hasResult) {
                    restoreBigFrame();
                    StatRemark.insertPage("319", "31911");
                }
            }
        });
        // The small window is a fixed 120 by 90 dp, the same 4:3 shape as the big area.
        smallLayoutParams = new ViewGroup.LayoutParams(CommonUtil.dpToPx(120f), CommonUtil.dpToPx(90f));
        scaleButton = (ImageView) rootView.findViewById(R.id.btn_scale);
        scaleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInSmallFrame();
                StatRemark.insertPage("319", "31912");
            }
        });

        //跳转主播资料
        profileButton = rootView.findViewById(R.id.profile);
        profileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到主播详情
                controller.enterRoomById(parentController.getRoomId());
            }
        });

        dateArea = rootView.findViewById(R.id.date_area);
        // Hidden but kept in the layout: the sponsor seat (tyrant_seat_root) is placed below it.
        dateArea.setVisibility(View.INVISIBLE);
        tyrantSeatRoot = rootView.findViewById(R.id.tyrant_seat_root);
        tyrantSeatRoot.setVisibility(View.INVISIBLE);

        // The big area is full screen width at 4:3: a 1080 px width gives (int)(1080 * 3 / 4) =
        // 810 px. bigArea takes these sizes, and restoreBigFrame reuses the same params for the
        // surface.
        bigLayoutParams = new RelativeLayout.LayoutParams(AppConfig.screenWidth, (int) (AppConfig.screenWidth * 3f / 4f));
        ViewGroup.LayoutParams params = bigArea.getLayoutParams();
        params.width = bigLayoutParams.width;
        params.height = bigLayoutParams.height;
        bigArea.setLayoutParams(params);

        ViewGroup.MarginLayoutParams scaleParams = (ViewGroup.MarginLayoutParams) scaleButton.getLayoutParams();
        scaleButton.setLayoutParams(scaleParams);
    }

    public void onShow() {

    }

    public void attachSurfaceView(long uid, SurfaceView surface) {
        // A null surface is ignored; otherwise the surface keeps the screen on and is moved into
        // the small window.
        if (surface != null) {
            DebugLog.info(TAG, "添加声网surface");
            surfaceView = surface;
            if (surfaceView != null)
                surfaceView.setKeepScreenOn(true);
            showInSmallFrame();
        }
    }

    public void removeSurfaceView() {
        if (surfaceView != null) {
            DebugLog.info(TAG, "移除声网surface");
            // The surface is removed only from the container windowType points to; the buttons are
            // hidden and the state is reset to -1 either way.
            if (isInSmallFrame()) {
                smallWindow.removeView(surfaceView);
            } else if (isInBigFrame()) {
                bigArea.removeView(surfaceView);
            }
        }
        scaleButton.setVisibility(View.GONE);
        profileButton.setVisibility(View.GONE);
        windowType = -1;
        surfaceView = null;
    }

    @Override
    public void onKeyboardChange(int width, int height) {
        super.onKeyboardChange(width, height);
        DebugLog.info(TAG, "onSurfaceViewChanged width = " + width + ",height = " + height);
    }

    @Override
    public void onKeyboardHidden() {
        // Keyboard events are ignored until onPageShown sets active; onPageHidden clears it again.
        if (active) {
            keyboardShown = false;
            DebugLog.info(TAG, "onKeyboardHide type = " + windowType);
            // Restores what onKeyboardShown hid for the same placement, with the sponsor seat
            // shown only when DateSponsorHelper reports a sponsor.
            if (isInBigFrame()) {
                if (surfaceView != null)
                    surfaceView.setVisibility(View.VISIBLE);
                parentController.createSeatListener().showLogo();
                scaleButton.setVisibility(View.VISIBLE);
                profileButton.setVisibility(View.VISIBLE);
            } else {
                dateArea.setVisibility(View.VISIBLE);
                if (DateSponsorHelper.hasSponsor()) {
                    tyrantSeatRoot.setVisibility(View.VISIBLE);
                }
                top2Layout.setVisibility(View.VISIBLE);
                smallWindow.setVisibility(View.VISIBLE);
                if (surfaceView != null)
                    surfaceView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onKeyboardShown(int y) {
        if (active) {
            keyboardShown = true;
            DebugLog.info(TAG, "onKeyboardShown type = " + windowType);
            // The date area, top layout and sponsor seat are hidden for every placement; the big
            // frame also hides the surface, logo and buttons, and the small frame hides the small
            // window.
            dateArea.setVisibility(View.INVISIBLE);
            top2Layout.setVisibility(View.INVISIBLE);
            tyrantSeatRoot.setVisibility(View.INVISIBLE);
            if (isInBigFrame()) {
                if (surfaceView != null)
                    surfaceView.setVisibility(View.INVISIBLE);
                parentController.createSeatListener().hideLogo();
                scaleButton.setVisibility(View.GONE);
                profileButton.setVisibility(View.GONE);
            } else {
                smallWindow.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void showInSmallFrame() {
        // A repeat call while already small does nothing, so the surface is not added to the small
        // window twice.
        if (windowType != 0) {
            DebugLog.info(TAG, "addToSmallFrame");
            smallWindow.setVisibility(View.VISIBLE);
            windowType = 0;
            scaleButton.setVisibility(View.GONE);
            profileButton.setVisibility(View.GONE);
            // While the keyboard is open the date area stays hidden; onKeyboardHidden shows it
            // later.
            if (!keyboardShown) {
                dateArea.setVisibility(View.VISIBLE);
                if (DateSponsorHelper.hasSponsor()) {
                    tyrantSeatRoot.setVisibility(View.VISIBLE);
                }
            }
            parentController.createSeatListener().hideLogo();

            if (surfaceView != null) {
                // Removing from bigArea first detaches the surface if it was there; index 0 draws
                // it beneath the small window's other children.
                bigArea.removeView(surfaceView);
                surfaceView.setLayoutParams(smallLayoutParams);
                smallWindow.addView(surfaceView, 0);
                surfaceView.setClickable(false);
                smallWindow.setVisibility(View.VISIBLE);
                top2Layout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void restoreBigFrame() {
        // Only a surface in the small window moves back; from -1 or 1 nothing happens.
        if (windowType == 0) {
            DebugLog.info(TAG, "resumeBigFrame");
            // windowType becomes 1 and the buttons and logo appear even with no surface attached.
            windowType = 1;
            scaleButton.setVisibility(View.VISIBLE);
            profileButton.setVisibility(View.VISIBLE);
            parentController.createSeatListener().showLogo();
            if (surfaceView != null && bigLayoutParams != null) {
                smallWindow.removeView(surfaceView);
                smallWindow.setVisibility(View.INVISIBLE);
                top2Layout.setVisibility(View.INVISIBLE);
                surfaceView.setLayoutParams(bigLayoutParams);
                surfaceView.setOnClickListener(surfaceClickListener);
                bigArea.addView(surfaceView, 0);
            }
        }
    }

    private boolean isInSmallFrame() {
        return windowType == 0;
    }

    private boolean isInBigFrame() {
        return windowType == 1;
    }

    @Override
    public void onNewRoom(GiftBundle bundle) {
        // Records that a result arrived so the small-window tap may restore the big frame.
        hasResult = true;
    }

    /**
     * 重置窗口设置
     */
    @Override
    public void onPageHidden() {
        // Detaches the surface and drops the reference; any state other than the small window is
        // treated as the big area.
        if (surfaceView != null) {
            if (isInSmallFrame()) {
                smallWindow.removeView(surfaceView);
            } else {
                bigArea.removeView(surfaceView);
            }
            surfaceView = null;
        }
        // The window stays inactive until onPageShown runs again.
        active = false;
        scaleButton.setVisibility(View.GONE);
        profileButton.setVisibility(View.GONE);
        // isShown is true only when the date area and all its ancestors are visible.
        if (dateArea.isShown()) {
            dateArea.setVisibility(View.INVISIBLE);
            tyrantSeatRoot.setVisibility(View.INVISIBLE);
        }
        windowType = -1;
    }

    /**
     * 显示约会专用区域
     */
    @Override
    public void onPageShown() {
        active = true;
        // Shows the date area when it or an ancestor is not visible; the sponsor seat appears only
        // if DateSponsorHelper reports a sponsor.
        if (!dateArea.isShown()) {
            dateArea.setVisibility(View.VISIBLE);
            if (DateSponsorHelper.hasSponsor()) {
                tyrantSeatRoot.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPageChanged(int countdown) {

    }
}
