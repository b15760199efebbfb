/*
 * Supplies menu popup content for a RoomPopper, with delete, delete-all and cancel buttons that
 * all report to one shared click listener. createView inflates the layout on its first call and
 * reuses it until release drops it. The listener is attached only during inflation, so
 * setClickListener must come before createView, and setDeleteAllRoomText needs createView to have
 * run, since the button is null until then.
 */
package com.galmeto.meshow.news;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.popup.PopupContent;
import com.galmeto.kkcommon.popup.RoomPopper;

public class NewsMenuPop implements PopupContent {

    private Context context;
    private View contentView;
    private Button deleteButton,deleteAllRoomButton,cancelButton;
    private OnClickListener clickListener;

    public NewsMenuPop(Context context, RoomPopper parent) {
        this.context = context;
    }
    
    @SuppressLint("InflateParams")
    @Override
    public View createView() {
        // Inflates once; later calls return the same view with the listeners it already has, even
        // if setClickListener was called since.
        if(contentView == null){
            LayoutInflater inflater = LayoutInflater.from(context);
            // With a null root, the layout_ attributes on the XML's top view are not applied.
            contentView = inflater.inflate(R.layout.kk_news_menupop, null);
            deleteButton = (Button) contentView.findViewById(R.id.btn_delete);    
            deleteAllRoomButton = (Button) contentView.findViewById(R.id.btn_delete_allroom);
            cancelButton = (Button) contentView.findViewById(R.id.btn_cancel);   
            
            deleteButton.setText(context.getResources().getString(R.string.kk_delete));
            deleteAllRoomButton.setText(context.getResources().getString(R.string.kk_news_delete_allroom));
            cancelButton.setText(context.getResources().getString(R.string.kk_dynamic_news_dialog_false));
            
            deleteButton.setOnClickListener(clickListener);
            deleteAllRoomButton.setOnClickListener(clickListener);
            cancelButton.setOnClickListener(clickListener);
        }
               
        return contentView;
    }
    
    @Override
    public void release() {
        // The next createView inflates afresh and attaches the current click listener.
        contentView = null;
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
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getDefaultHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }
    
    @Override
    public int getAnimationStyle() {
        return R.style.KKRoomPopupLoginAnimation;
    }

    @Override
    public boolean isFocusable() {
        return true;
    }

    @Override
    public Drawable getBackground() {
        // Loads a new drawable on each call and needs a non-null context.
        return context.getResources().getDrawable(R.drawable.kk_news_popbg);
    }

    public void setClickListener(OnClickListener lis){
        clickListener = lis;
    }
    
    public void setDeleteAllRoomText(int ResId){
        // Throws if createView has not run yet, because deleteAllRoomButton is only assigned
        // there.
        deleteAllRoomButton.setText(context.getResources().getString(ResId));
    }
}
