/*
 * Checks three conditions (a publish permission, the login requirement, and the user's rich level
 * against a configured level) and either lets the caller go on or leaves it to show a centred
 * popup about them. checkLimits rebuilds the instance's LimitFlags and reports through a
 * LimitCallback. show later reads those same flags to style each requirement row. The popup views
 * are inflated on the first show, or when the anchor comes from a new context, and are dropped on
 * dismiss, so each show after a dismissal rebuilds them.
 */
package com.galmeto.meshow.dynamic;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.meshow.AppSettings;

/**
 * @see LimitFlags 限制标志，可以调用 {@link LimitFlags#addBindFlag()}, {@link LimitFlags#addLevelFlag()}, {@link LimitFlags#addMobileFlag()} 来添加新的限制
 */
public class DynamicLimitPopup {


    /**
     * Receives the result of checkLimits. onRestricted gets this instance's own LimitFlags object,
     * which the next checkLimits resets and refills.
     */
    public interface LimitCallback {
        void onAllowed();

        void onRestricted(LimitFlags flags);
    }

    /**
     * View references set by initPopup and nulled together by the dismiss listener. They are only
     * valid while popupWindow is non-null.
     */
    private TextView titleView, forgotPwdView, levelView;

    private View mobilePassView, levelPassView;

    private View levelLayout;

    private PopupWindow popupWindow;

    /**
     * One flag set per instance, read by show and by the password button's click. show therefore
     * reflects whatever the last checkLimits produced, and state 0 if none has run.
     */
    private final LimitFlags limitFlags = new LimitFlags();

    /**
     * Lazily created and never cleared, so the flags live as long as the process and are shared
     * by every caller; the popup views are released when the popup is dismissed.
     */
    static DynamicLimitPopup instance;

    /**
     * Builds the instance through PopupFactory on first use and returns the same one afterwards.
     */
    public static DynamicLimitPopup getInstance() {
        if (instance == null) {
            instance = new PopupFactory().create();
        }
        return instance;
    }

    static class PopupFactory {
        public DynamicLimitPopup create() {
            return new DynamicLimitPopup();
        }
    }

    /**
     * Fills the title, the level text and the two requirement rows from limitFlags and the
     * configured limit level, then shows the popup centred over the anchor's window.
     */
    public void show(View anchor) {
        // The PopupWindow is inflated from the anchor's context and rebuilt for an anchor from
        // another context.
        if (popupWindow == null || popupWindow.getContentView().getContext() != anchor.getContext()) {
            initPopup(anchor);
        }
        // The title uses kk_two_2 only when no flag is set, and kk_one otherwise.
        String tipToBind = ResUtil.getStringById(R.string.kk_one);
        if (limitFlags.state == 0)
            tipToBind = ResUtil.getStringById(R.string.kk_two_2);
        titleView.setText(ResUtil.getFormattedString(R.string.kk_dynamic_limit_title, tipToBind));
        int l = AppSettings.getInstance().getAppConfig().getDynamicLimitLevel();
        // Shows the limit plus one because checkLimits needs the rich level to exceed the limit. A
        // limit of 3 displays 4.
        levelView.setText(ResUtil.getFormattedString(R.string.kk_dynamic_limit_lv, l + 1));
        // A limit of 0 or below hides the level row entirely.
        if (l <= 0) {
            levelLayout.setVisibility(View.GONE);
        } else {
            levelLayout.setVisibility(View.VISIBLE);
        }
        // A met requirement shows its pass mark with the solid background and white text. An unmet
        // one gets the other background and the style colour.
        mobilePassView.setVisibility(limitFlags.hasMobileFlag() ? View.VISIBLE : View.GONE);
        forgotPwdView.setBackgroundResource(limitFlags.hasMobileFlag() ? R.drawable.kk_btn_circle_ffd630_ff8400_solid_bg : R.drawable.kk_btn_circle_ff8400_bg);
        forgotPwdView.setTextColor(ResUtil.getColor2(limitFlags.hasMobileFlag() ? R.color.kk_white : R.color.kk_style_color));
        levelPassView.setVisibility(limitFlags.hasLevelFlag() ? View.VISIBLE : View.GONE);
        levelView.setBackgroundResource(limitFlags.hasLevelFlag() ? R.drawable.kk_btn_circle_ffd630_ff8400_solid_bg : R.drawable.kk_btn_circle_ff8400_bg);
        levelView.setTextColor(ResUtil.getColor2(limitFlags.hasLevelFlag() ? R.color.kk_white : R.color.kk_style_color));
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    /**
     * Inflates the layout without a parent and wires its buttons. It then builds a focusable,
     * outside-touchable PopupWindow that is 300 dp wide with wrap-content height and a transparent
     * background.
     */
    private void initPopup(View anchor) {
        View root = LayoutInflater.from(anchor.getContext()).inflate(R.layout.kk_dynamic_limit_pop, null);
        root.findViewById(R.id.i_know_btn).setOnClickListener(v -> {
            popupWindow.dismiss();
        });
        levelLayout = root.findViewById(R.id.level_layout);
        mobilePassView = root.findViewById(R.id.mobile_pass);
        levelPassView = root.findViewById(R.id.level_pass);
        titleView = root.findViewById(R.id.title);
        forgotPwdView = root.findViewById(R.id.mobile);
        forgotPwdView.setOnClickListener(v -> {
            // The button only acts while the mobile requirement is unmet. The activity is looked
            // up by name at runtime. If the class is missing, the stack trace is printed and the
            // popup stays open.
            if (!limitFlags.hasMobileFlag()) {
                try {
                    Class<?> forgot = Class.forName("com.galmeto.meshow.retrievepw.ForgotPassWordActivity");
                    Intent intent = new Intent(v.getContext(), forgot);
                    intent.putExtra("phoneSmsType", 40000025);
                    v.getContext().startActivity(intent);
                    popupWindow.dismiss();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        levelView = root.findViewById(R.id.level);
        popupWindow = new PopupWindow(root, CommonUtil.dpToPx(300), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 设置PopupWindow消失监听
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Dropping the window and every view lets the next show inflate afresh. show and
                // initPopup rely on all of these being set together.
                popupWindow.dismiss();
                popupWindow = null;
                titleView = forgotPwdView = levelView = null;
                mobilePassView = levelPassView = levelLayout = null;
            }
        });
    }

    /**
     * Clears the flags, adds one per met condition, then reports. Example: permission 0, login not
     * required, rich level 5 against a limit of 3 gives 2 | 1 = 3, which is full, so onAllowed
     * runs. With rich level 3 the level test fails, the state is 2, and onRestricted runs.
     */
    public void checkLimits(LimitCallback callback) {
        limitFlags.reset();
        // A positive publish permission adds bindFlag, whose value 3 covers both other bits, so it
        // alone makes the state full.
        if (AppSettings.getInstance().getPublishPermission() > 0) {
            limitFlags.addBindFlag();
        }
        if (!CommonUtil.isLoginRequired())
            limitFlags.addMobileFlag();
        if (AppSettings.getInstance().getUserProfile().getRichLevel() > AppSettings.getInstance().getAppConfig().getDynamicLimitLevel()) {
            limitFlags.addLevelFlag();
        }
        limitFlags.notifyCallback(callback);
    }

    /**
     * Bit set kept in state: levelFlag is 1, mobileFlag is 2, and fullState 3 means both are set.
     */
    public static class LimitFlags {
        public int fullState = 3;
        public int bindFlag = 3;
        public int levelFlag = 1;
        public int mobileFlag = 2;
        public int state = 0;

        public LimitFlags reset() {
            state = 0;
            return this;
        }

        public LimitFlags addBindFlag() {
            state = state | bindFlag;
            return this;
        }

        public LimitFlags addLevelFlag() {
            state = state | levelFlag;
            return this;
        }

        /**
         * True only when every bit of levelFlag is set in state.
         */
        public boolean hasLevelFlag() {
            return (state & levelFlag) == levelFlag;
        }

        public LimitFlags addMobileFlag() {
            state = state | mobileFlag;
            return this;
        }

        public boolean hasMobileFlag() {
            return (state & mobileFlag) == mobileFlag;
        }

        public boolean isFull() {
            return state == fullState;
        }

        /**
         * A null callback is ignored. A full state calls onAllowed; any other state calls
         * onRestricted with this same object.
         */
        public void notifyCallback(LimitCallback callback) {
            if (callback != null) {
                if (isFull()) {
                    callback.onAllowed();
                } else {
                    callback.onRestricted(this);
                }
            }
        }
    }
}
