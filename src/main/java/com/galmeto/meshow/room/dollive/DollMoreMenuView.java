/*
 * Popup content for a two-item menu, help and share, that forwards taps to the MoreMenuListener.
 * Help also dismisses the popup, while share leaves it open. The sizes are worked out from
 * AppConfig screen width, density and grid width, so they follow the device's screen.
 */
package com.galmeto.meshow.room.dollive;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.popup.PopupContent;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.meshow.room.R;

public class DollMoreMenuView implements PopupContent {
    private Context context;
    private RoomPopper popup;
    private View contentView;
    private TextView shareButton;
    private TextView helpButton;
    private DollMoreMenuController.MoreMenuListener listener;
    
    public DollMoreMenuView(Context context, RoomPopper popup, DollMoreMenuController.MoreMenuListener listener) {
        this.popup = popup;
        this.context = context;
        this.listener = listener;
    }
    
    @Override
    public View createView() {
        // The view is inflated again on each call with no parent, and the button fields are
        // replaced each time.
        contentView = LayoutInflater.from(context).inflate(
                R.layout.kk_doll_vert_more_dialog_view, null);
        shareButton = (TextView) contentView.findViewById(R.id.tv_share);
        helpButton = (TextView) contentView.findViewById(R.id.tv_help);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onHelp();
                // Dismisses after the listener runs; the share handler below does not dismiss.
                popup.dismiss();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onShare();
            }
        });
        return contentView;
    }

    @Override
    public void release() {

    }

    @Override
    public int getWidth() {
        // Screen width minus 100 dp; for example, a width of 1080 at density 2 gives 1080 - 200 =
        // 880.
        return AppConfig.screenWidth - (int) (100 * AppConfig.density);
    }

    @Override
    public int getHeight() {
        // One 44 dp row plus gridWidth; at density 3 this is 132 plus gridWidth.
        return (int) (44 * AppConfig.density) + AppConfig.gridWidth;
    }

    @Override
    public int getDefaultWidth() {
        // Default size is 90 dp by 88 dp, which is 180 by 176 pixels at density 2.
        return (int) (90 * AppConfig.density);
    }

    @Override
    public int getDefaultHeight() {
        return (int) (88 * AppConfig.density);
    }

    @Override
    public int getAnimationStyle() {
        return R.style.KKShowPopAnimation;
    }

    @Override
    public Drawable getBackground() {
        return context.getResources().getDrawable(R.color.kk_ffffff);
    }

    @Override
    public boolean isFocusable() {
        return true;
    }
}
