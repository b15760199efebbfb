/*
 * An image view that shows a star icon for weekly gifts and, when tapped, opens a dialog of those
 * gifts. updateGifts stores the receiver name and a copy of the gifts, then posts message 1 to
 * show the star, or message 2 to hide it when the list is null or empty. The visibility change
 * runs through the handler. clearGifts drops queued show and hide messages and empties the gifts
 * without touching visibility. Each click builds a new top-aligned dialog with a colored receiver
 * line and one icon per stored gift, and any tap inside it closes it.
 */
package com.galmeto.meshow.room.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.room.R;

import java.util.ArrayList;

/**
 * 周星礼物
 */
public class WeeklyGiftStartView extends ImageView implements View.OnClickListener {
    private static final String TAG = WeeklyGiftStartView.class.getSimpleName();
    private Dialog giftDialog = null;

    /**
     * Mirrors the visibility last applied by the handler, not a request still queued.
     */
    private boolean starVisible = false;
    /**
     * Posted changes run on the looper of the thread that created the view, since the no-argument
     * Handler binds there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    starVisible = true;

                    setVisibility(View.VISIBLE);
                    setImageResource(R.drawable.kk_room_rank_star_icon);
                    break;
                case 2:
                    starVisible = false;
                    setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };
    private Context context;

    /**
     * 礼物现实的名字
     */
    private String receiverName = null;

    private ArrayList<Gift> gifts = new ArrayList<Gift>();

    public WeeklyGiftStartView(Context context) {
        super(context);
        this.context = context;
        setClickable(true);
        setOnClickListener(this);
    }

    public WeeklyGiftStartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setClickable(true);
        setOnClickListener(this);
    }

    public boolean isStarVisible() {
        return starVisible;
    }

    /**
     * 更新礼物
     *
     * @param name
     * @param gift
     */
    public void updateGifts(String name, ArrayList<Gift> gift) {
        // A null or empty list only hides the star. The stored name and gifts are left as they
        // were.
        if (gift == null || gift.size() == 0) {
            Message msg = handler.obtainMessage(2);
            handler.sendMessage(msg);
            return;
        }

        receiverName = name == null ? "" : name;
        if (gift != null) {
            // Copies into the view's own list, so later edits to the caller's list do not change
            // the dialog.
            gifts.clear();
            gifts.addAll(gift);
        }
        Message msg = handler.obtainMessage(1);
        handler.sendMessage(msg);
    }

    public void clearGifts() {
        if (handler != null) {
            // Removes queued show and hide messages. Visibility and starVisible keep whatever was
            // last applied.
            handler.removeMessages(2);
            handler.removeMessages(1);
        }
        // 清除礼物
        gifts.clear();
    }

    @Override
    @SuppressLint("InflateParams")
    public void onClick(View view) {
        DebugLog.verbose(TAG, ">>>onClick");
        // An earlier dialog still on screen is dismissed before a new one replaces the reference.
        if (giftDialog != null && giftDialog.isShowing()) {
            //已有礼物对话框
            giftDialog.dismiss();
        }


        //新的对话框
        giftDialog = new Dialog(context, R.style.Theme_KKGiftStarDialog);
        Window window = giftDialog.getWindow();

        // Pins the dialog to the top of the screen, and a tap outside it cancels the dialog.
        window.setGravity(Gravity.TOP);
        giftDialog.setCanceledOnTouchOutside(true);


        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.kk_room_gift_star_dialog_view, null);
        contentView.setClickable(true);
        final OnClickListener clickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                giftDialog.dismiss();
            }
        };

        TextView contraView = (TextView) contentView.findViewById(R.id.contr_txt);

        // The orange span covers as many characters as the name has, starting at index 2 of the
        // formatted string. For example, a 4-character name gives a span from 2 to 6, end
        // exclusive.
        int len = receiverName.length();
        String contr_txt = context.getString(R.string.kk_constration_to_giftstar, receiverName);
        SpannableString ss = new SpannableString(contr_txt);
        int span_start = 2;
        int span_end = span_start + len;
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#ff8400"));
        ss.setSpan(colorSpan, span_start, span_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        contraView.setMovementMethod(LinkMovementMethod.getInstance());
        contraView.setText(ss);
        contraView.setClickable(true);
        // Tapping the text closes the dialog, just like the icons and the content background.
        contraView.setOnClickListener(clickListener);

        LinearLayout giftLayout = (LinearLayout) contentView.findViewById(R.id.gift_layout);
        for (Gift gift : gifts) {
            ImageView giftImg = new ImageView(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The icon side is 30 × AppConfig.density px, for example 90 px at density 3, and the
            // right margin comes from CommonUtil.dpToPxCtx with 11.
            layoutParams.width = (int) (30 * AppConfig.density);
            layoutParams.height = layoutParams.width;

            layoutParams.rightMargin = CommonUtil.dpToPxCtx(context, 11);
            giftImg.setLayoutParams(layoutParams);
            giftLayout.addView(giftImg);
            giftImg.setClickable(true);
            giftImg.setOnClickListener(clickListener);
            // The icon URL is looked up by gift id from the GiftManager singleton, and Glide shows
            // the default gift drawable until the bitmap loads.
            Glide.with(context).load(GiftManager.getInstance().getIconUrl(gift.getId())).asBitmap()
                    .placeholder(R.drawable.kk_gift_default).into(giftImg);
        }

        // A tap anywhere on the content closes the dialog.
        contentView.setOnClickListener(clickListener);

        giftDialog.setContentView(contentView);
        giftDialog.show();


    }

}
