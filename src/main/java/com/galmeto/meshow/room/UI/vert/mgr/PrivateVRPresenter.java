/*
 * Drives the viewer-side overlay for a private VR broadcast. onModeSwitch shows or hides the VR
 * icon, stores the chosen users and sets the player's render mode. showKickOut shows the cover
 * over the video and can offer a leave dialog, and onApplyHandle reports whether this viewer was
 * picked. The three event handlers post their UI work to a Handler, while hideCover and the two
 * layout methods act on the caller's thread. The chosen flag and user list that showKickOut uses
 * come from the last onModeSwitch; before one arrives, chosen is false and the generic tip is
 * used.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.room.BaseKKRoom;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.meshow.room.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 私密直播VR告示模式管理器，负责处理观众端VR视频的告示和选领相关功能
 */
public class PrivateVRPresenter {
    private static final String TAG = PrivateVRPresenter.class.getSimpleName();

    /**
     * 房间实体引用
     */
    private BaseKKRoom room;
    /**
     * VR图标
     */
    private View vrView;
    /**
     * VR遮罩
     */
    private View coverView;
    /**
     * 获选用户信息列表
     */
    private JSONArray roomUsers;
    /**
     * 切换模式时播放器是否存在
     */
    private boolean chosen;

    /**
     * Created with no looper argument, so it binds to the thread that constructs the presenter,
     * and every posted runnable below runs there.
     */
    private Handler handler;

    public PrivateVRPresenter(BaseKKRoom room, View parent) {
        handler = new Handler();
        chosen = false;
        this.room = room;

        vrView = parent.findViewById(R.id.private_vr_on_live_vert);
        coverView = parent.findViewById(R.id.kk_vr_private_cover_vert);
    }

    /**
     * 主播端选中某人或告示时触发，更新UI进行提示。
     *
     * @param json 包含告示时间
     * @param isShow 是否弹出离开提示框
     */
    public void showKickOut(final JSONObject json, final boolean isShow) {
        DebugLog.debug(TAG, "onPrivateVRKickOut --> isShow = " + isShow);
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    int allowTime = json.optInt("allowTime");
                    StringBuffer names = new StringBuffer("");
                    // Names are joined with no separator, so users A and B give 【A】【B】; a null or
                    // empty list leaves the string empty.
                    if (roomUsers != null && roomUsers.length() != 0) {
                        for (int i = 0; i < roomUsers.length(); i++) {
                            JSONObject user = roomUsers.getJSONObject(i);
                            names.append("【");
                            names.append(user.optString("nickname"));
                            names.append("】");
                        }
                    }
                    String text = chosen ? String.format(ResUtil.getStringById(R.string.kk_vr_private_user_chosen), names)
                            : ResUtil.getStringById(R.string.kk_vr_kicked_out_tip);
                    // The cover is shown whether or not the dialog is, so the video is covered
                    // even when isShow is false.
                    coverView.setVisibility(View.VISIBLE);
                    // 弹出倒计时提示框，点击或关闭后离开房间
                    if (isShow) {
                        // allowTime is scaled to milliseconds, e.g. 30 becomes 30000, and a
                        // missing allowTime reads as 0 through optInt; a button click and any
                        // dismissal both call goFinish, so every way out of the dialog leaves the
                        // room.
                        CommonUtil.showListDialog(room, text, R.string.kk_vr_kicked_out_leave, allowTime * 1000,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        room.goFinish();
                                    }
                                }, new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        room.goFinish();
                                    }
                                });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 模式切换回调
     * @param json 包含模式信息（mode为2时为VR模式）及获选用户列表
     */
    public void onModeSwitch(final JSONObject json) {
        DebugLog.debug(TAG, "onPrivateVRModeSwitch");

        // Sampled on the calling thread before posting, so chosen reflects whether a player
        // existed when the switch arrived, not when the runnable runs.
        chosen = room.getVideoPlayer() != null;

        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // A missing mode defaults to 1 and takes the non-VR branch; only exactly 2
                    // selects VR.
                    int mode = json.optInt("mode", 1);
                    if (mode == 2) { // vr
                        // getJSONArray throws if users is missing or not an array, which skips the
                        // icon, cover and render-mode changes for this event and only prints the
                        // exception.
                        JSONArray array = json.getJSONArray("users");
                        roomUsers = array;
                        vrView.setVisibility(View.VISIBLE);
                        // 当前用户不在获选列表中时显示遮罩
                        if (array != null && array.length() != 0) {
                            boolean containsSelf = false;
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject user = array.getJSONObject(i);
                                if (user.optInt("userId") == CommonSettings.getInstance().getUserId()) {
                                    containsSelf = true;
                                }
                            }
                            if (!containsSelf) {
                                coverView.setVisibility(View.VISIBLE);
                            }
                        }
                        if (room.getVideoPlayer() != null) {
                            room.getVideoPlayer().setRenderMode(13);
                        }
                    } else { // pip
                        if (room.getVideoPlayer() != null) {
                            room.getVideoPlayer().setRenderMode(12);
                        }
                        vrView.setVisibility(View.INVISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 隐藏封面
     */
    public void hideCover() {
        coverView.setVisibility(View.GONE);
    }


    /**
     * 处理选领结果，弹出提示框
     * @param json 包含是否选中的结果和被选中的用户的信息
     */
    public void onApplyHandle(final JSONObject json) {
        DebugLog.debug(TAG, "onPrivateVRApplyHandle");
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // getInt throws when allowed is missing or not numeric, so no dialog appears;
                    // 0 means not chosen and any other value means chosen.
                    int allowed = json.getInt("allowed");
                    if (allowed == 0) { //0未中选
                        JSONArray users = json.getJSONArray("users");
                        for (int i = 0; i < users.length(); i++) {
                        }

                        // The not-chosen notice gets 5000 and the chosen notice 10000, in the
                        // argument where showKickOut passes allowTime in milliseconds; no
                        // listeners are given, so closing it does not leave the room.
                        CommonUtil.showListDialog(room, ResUtil.getStringById(R.string.kk_vr_private_not_chosen),
                                R.string.kk_vr_kicked_out_confirm, 5000, null, null);
                    } else { // 中选
                        CommonUtil.showListDialog(room, ResUtil.getStringById(R.string.kk_vr_private_chosen),
                                R.string.kk_vr_kicked_out_confirm, 10000, null, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 竖屏布局
     */
    public void layoutVerticalViews(int top) {
        int width = AppConfig.screenWidth;
        // Integer division runs first, e.g. width 1080 gives 1080 / 4 * 3 = 810, while 1079 gives
        // 269 * 3 = 807.
        int height = width / 4 * 3;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vrView.getLayoutParams();
        params.topMargin = CommonUtil.dpToPxCtx(room, 20) + top;
        vrView.setLayoutParams(params);
        params = (RelativeLayout.LayoutParams) this.coverView.getLayoutParams();
        params.topMargin = top;
        params.width = width;
        params.height = height;
        coverView.setLayoutParams(params);
    }


    /**
     * 观众端，生放模式布局，跟主页面大小位置保持一直
     */
    public void layoutToRoom() {
        // The casts require the video view, icon and cover to be RelativeLayout children; copying
        // the video's margins makes both views follow its position, with the icon kept 20 dp
        // lower.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) room.getWindow()
                .findViewById(room.getVideoViewId()).getLayoutParams();

        RelativeLayout.LayoutParams paramsV = (RelativeLayout.LayoutParams) vrView
                .getLayoutParams();
        paramsV.topMargin = params.topMargin + CommonUtil.dpToPxCtx(room, 20);
        paramsV.bottomMargin = params.bottomMargin;
        paramsV.leftMargin = params.leftMargin;
        paramsV.rightMargin = params.rightMargin;
        vrView.setLayoutParams(paramsV);

        RelativeLayout.LayoutParams paramsC = (RelativeLayout.LayoutParams) coverView.getLayoutParams();
        paramsC.topMargin = params.topMargin;
        paramsC.bottomMargin = params.bottomMargin;
        paramsC.leftMargin = params.leftMargin;
        paramsC.rightMargin = params.rightMargin;
        // The cover takes the video view's width and height, so it covers the video area.
        paramsC.width = params.width;
        paramsC.height = params.height;
        coverView.setLayoutParams(paramsC);
    }
}
