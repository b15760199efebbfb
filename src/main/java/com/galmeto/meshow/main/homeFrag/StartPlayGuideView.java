package com.galmeto.meshow.main.homeFrag;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.popup.PopupContent;

/**
 * Supplies the guide's content to the popup: createView inflates the guide layout and forwards a
 * click anywhere on it to the listener. The other methods give the popper its sizes, animation
 * style and transparent background, and keep it unfocusable. Because createView inflates a fresh
 * view on each call, and the view is held in a field only as the latest one, release has nothing
 * to free.
 */
public class StartPlayGuideView implements PopupContent {

    private Context context;
    private final StartPlayGuideController.OnGuideClickListener listener;
    private View guideView;

    public StartPlayGuideView(Context context, StartPlayGuideController.OnGuideClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public View createView() {
        guideView = LayoutInflater.from(context).inflate(R.layout.kk_home_startplay_guide, null);
        guideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onGuideClick();
            }
        });
        return guideView;
    }

    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    public int getDefaultWidth() {
        return -1;
    }

    @Override
    public int getDefaultHeight() {
        return -1;
    }

    @Override
    public void release() {

    }

    @Override
    public int getAnimationStyle() {
        return R.style.KKTopGuideAnimation;
    }

    @Override
    public Drawable getBackground() {
        return context.getResources().getDrawable(R.color.transparent);
    }

    @Override
    public boolean isFocusable() {
        return false;
    }

}
