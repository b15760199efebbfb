/*
 * Shows a follow-guide row in the chat list. onBind hides the bubble and turns the name view into
 * a label with the follow icon on its left, visible only while showing is true. hideLater sets
 * showing to false on the main thread and hides the bound name view, so later binds keep it hidden
 * too. onClear dismisses the dialog if one was set and drops any hideLater task still queued.
 */
package com.galmeto.meshow.room.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;

import com.galmeto.kkcommon.room.chat.ChatCallback;
import com.galmeto.kkcommon.room.chat.ChatItemViewHolder;
import com.galmeto.kkcommon.widget.CustomProgressDialog;
import com.galmeto.meshow.room.R;

public class FollowGuideMessage implements ChatCallback<ChatItemViewHolder>, ChatCallback.ChatItem {
    private Context context;
    private CustomProgressDialog dialog;
    private long roomId;
    private long userId;
    private ChatCallback.ItemListener listener;
    /**
     * Read by onBind and cleared by the task hideLater posts; starts true so a new item shows its
     * label.
     */
    boolean showing = true;
    private ChatItemViewHolder holder;
    private final Handler handler;

    public FollowGuideMessage(Context context, long roomId, long userId,
                              ChatCallback.ItemListener listener) {
        this.context = context.getApplicationContext();
        // Bound to the main looper so hideLater's view change runs on the UI thread whichever
        // thread calls it.
        this.handler = new Handler(context.getMainLooper());
        this.roomId = roomId;
        this.userId = userId;
        this.listener = listener;
    }

    @Override
    public void onBind(ChatItemViewHolder holder) {
        if (holder != null) {
            this.holder = holder;

            Drawable drawable = context.getResources().getDrawable(R.drawable.kk_room_guide_follow);
            // setCompoundDrawables draws nothing without bounds, so the icon is sized to its own
            // minimum width and height.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

            holder.bubbleView.setVisibility(View.GONE);
            if (showing) {
                holder.nameView.setVisibility(View.VISIBLE);
            } else {
                holder.nameView.setVisibility(View.GONE);
            }
            holder.nameView.setText(R.string.kk_room_guide_follow_button);
            holder.nameView.setCompoundDrawables(drawable, null, null, null);
        }
    }

    @Override
    public void onClear() {
        if (dialog != null) {
            dialog.dismiss();
        }
        if (handler != null) {
            // A null token removes every pending runnable, so a queued hideLater can't touch the
            // view after the item is cleared.
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void hideLater() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                showing = false;
                if(null != holder && null != holder.nameView) {
                    holder.nameView.setVisibility(View.GONE);
                }
            }
        });
    }
}
