/*
 * Displays one gift announcement row: once inflated it caches its avatar, text and gift icon
 * children, and set fills them from a GiftShowLayout.PlayTask, loading both images through Glide.
 */
package com.galmeto.game.room;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.widget.CircleImageView;

public class GiftShowItem extends LinearLayout {
    private String TAG = GiftShowItem.class.getSimpleName();

    private CircleImageView avatarView;
    private TextView messageView;
    private ImageView thumbView;
    private Context context;
    private int index;


    public GiftShowItem(Context context) {
        super(context);
        this.context = context;
    }

    public GiftShowItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public GiftShowItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // In the layout editor's preview the child lookups and their casts are skipped.
        if (isInEditMode()) return;
        initViews();
    }

    private void initViews() {
        DebugLog.verbose(TAG, "init");
        // The inflated layout must contain children with ids port, txt and gift_thumb of these
        // types; they are found only here, so set can be used only after inflation has finished.
        avatarView = (CircleImageView) findViewById(R.id.port);
        avatarView.setDrawBackground(false);
        messageView = (TextView) findViewById(R.id.txt);
        thumbView = (ImageView) findViewById(R.id.gift_thumb);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void set(final GiftShowLayout.PlayTask task) {
        // The avatar shows the kk_head_avatar_nosex placeholder until the bitmap has loaded.
        Glide.with(context).load(task.avatarUrl).asBitmap().placeholder(R.drawable.kk_head_avatar_nosex).into(avatarView);
        // The text is joined with no added separators: sender name, the kk_send_out string, the
        // count, gift name and extra, so a count of 3 is immediately followed by the gift name.
        messageView.setText(task.senderName + context.getResources().getString(R.string.kk_send_out) + task.count + task.giftName + task.extra);
        Glide.with(context).load(task.giftIconUrl).into(thumbView);
    }

}
