/*
 * Provides a menu popup with start-video, help and skill entries, each forwarding its tap to the
 * StartMenuListener. It also supplies the fixed sizes, animation and white background that
 * PopupContent asks for. A new view is inflated on every createView call.
 */
package com.galmeto.meshow.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.popup.PopupContent;
import com.galmeto.kkcommon.util.CommonUtil;

public class StartMenuPopup implements PopupContent {
    private Context context;
    private View view;
    private StartMenuListener listener;


    public void setListener(StartMenuListener listener) {
        this.listener = listener;
    }

    public StartMenuPopup(Context context) {
        this.context = context;
    }

    @Override
    public View createView() {
        View view = LayoutInflater.from(context).inflate(R.layout.kk_1v1_start_menu, null);
        view.findViewById(R.id.start_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so setListener may be called before or after
                // createView; with no listener set, taps do nothing.
                if(listener != null)
                    listener.onStartVideoClick();
            }
        });
        view.findViewById(R.id.help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null)
                    listener.onHelpClick();
            }
        });
        view.findViewById(R.id.skill).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null)
                    listener.onSkillClick();
            }
        });
        return view;
    }

    @Override
    public void release() {
        view = null;
    }

    @Override
    public int getWidth() {
        // The width is derived from the default width. If dpToPx maps 1 dp to 3 px and the screen
        // is 1080 px wide, the result is 1080 - 426 - 30 = 624.
        return AppConfig.screenWidth - getDefaultWidth() - CommonUtil.dpToPx(10f);
    }

    @Override
    public int getHeight() {
        // Adds AppConfig.gridWidth to 44 dp converted to pixels.
        return CommonUtil.dpToPx(44f) + AppConfig.gridWidth;
    }

    @Override
    public int getDefaultWidth() {
        return CommonUtil.dpToPx(142f);
    }

    @Override
    public int getDefaultHeight() {
        return CommonUtil.dpToPx(162f);
    }

    @Override
    public int getAnimationStyle() {
        return R.style.OneToOneMenu;
    }

    @Override
    public Drawable getBackground() {
        return context.getResources().getDrawable(R.color.kk_background_white);
    }

    @Override
    public boolean isFocusable() {
        return true;
    }


    public interface StartMenuListener{
        void onStartVideoClick();
        void onSkillClick();
        void onHelpClick();
    }

}
