/*
 * Base for the auction's bottom-right panel: it finds the panel views under a root view, routes
 * action-button clicks to an abstract hook for subclasses, and offers show, hide, enable,
 * keyboard-margin and top-bidder refresh calls. The constructor calls initViews, so the views are
 * bound at once and an overriding initViews runs before the subclass constructor body. The
 * listener is held here with a marker type that subclasses narrow, and clear() nulls it so that
 * later clicks reach no one.
 */
package com.galmeto.meshow.room.UI.vert.mgr.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.sns.bean.AuctionResult;

public abstract class AuctionPanel {
    private static final String TAG = AuctionPanel.class.getSimpleName();

    protected Context context;
    protected AuctionPanelListener listener;
    protected View rootView;
    /**
     * One listener for the panel; only the action button's id leads to onAuctionButtonClick.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.auction_action_btn) {
                onAuctionButtonClick();
            }
        }
    };
    protected Button actionButton;
    protected View bottomRoot;
    protected CircleImageView headImage;
    protected TextView nickAndPriceText;
    protected View topLayout;

    /**
     * Empty marker that subclasses extend with their own callbacks.
     */
    public interface AuctionPanelListener {
    }

    public AuctionPanel(Context context, View rootView, AuctionPanelListener listener) {
        this.context = context;
        this.rootView = rootView;
        this.listener = listener;
        initViews();
    }

    protected void initViews() {
        bottomRoot = rootView.findViewById(R.id.auction_right_bottom_root);
        // The top layout and the button are looked up under bottomRoot, so the layout must nest
        // these ids that way or a cast or null access fails here.
        topLayout = bottomRoot.findViewById(R.id.auction_top_layout);
        headImage = (CircleImageView) topLayout.findViewById(R.id.auction_top_head);
        nickAndPriceText = (TextView) topLayout.findViewById(R.id.auction_top_nick_and_price);
        actionButton = (Button) bottomRoot.findViewById(R.id.auction_action_btn);
        actionButton.setOnClickListener(clickListener);

        // Placeholder text: the "none" name string and a price of "0" until refreshTopInfo
        // supplies real data.
        nickAndPriceText.setText(context.getResources().getString(R.string.kk_meshow_live_buy_auction_top_nick_and_price, context.getResources().getString(R.string.kk_meshow_live_buy_auction_top_none), "0"));
    }

    public void show() {
        // Checking the current visibility first avoids setting a value that hasn't changed; hide()
        // does the same for GONE.
        if (bottomRoot != null && bottomRoot.getVisibility() != View.VISIBLE) {
            bottomRoot.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (bottomRoot != null && bottomRoot.getVisibility() != View.GONE) {
            bottomRoot.setVisibility(View.GONE);
        }
    }

    public void setActionVisible(boolean isVisible) {
        // Uses INVISIBLE rather than GONE, so the button keeps its space and the surrounding
        // layout does not shift.
        actionButton.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setActionEnabled(boolean isEnabled) {
        if (actionButton.isEnabled() != isEnabled) {
            actionButton.setEnabled(isEnabled);
        }
    }

    public void refreshTopInfo(AuctionResult auctionResult, long startingPrice) {
        DebugLog.info(TAG, "refreshAuctionTopInfo auctionResult = " + auctionResult);
        // A null result leaves the current text and image untouched.
        if (auctionResult != null) {
            try {
                if (context != null) {
                    // An empty nickname falls back to the "none" string; any other goes through
                    // truncateText with a limit of 5.
                    String name = TextUtils.isEmpty(auctionResult.nickname) ? context.getResources().getString(R.string.kk_meshow_live_buy_auction_top_none) : CommonUtil.truncateText(auctionResult.nickname, 5);
                    // With no bid yet the starting price is shown: price 0 with startingPrice 100
                    // shows 100, and price 250 shows 250.
                    String bid = CommonUtil.formatMoney((auctionResult.price > 0L ? auctionResult.price : startingPrice), false);
                    nickAndPriceText.setText(context.getResources().getString(R.string.kk_meshow_live_buy_auction_top_nick_and_price, name, bid));
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }

            // A non-empty portrait path is joined to a fixed image prefix and a "!60" suffix and
            // loaded by Glide as a bitmap with a default avatar placeholder; without a portrait
            // the product default image is shown.
            if (!TextUtils.isEmpty(auctionResult.portrait)) {
                Glide.with(KKCommonApplication.getInstance()).load("http://res.example/img" + auctionResult.portrait + "!60").asBitmap().placeholder(R.drawable.kk_head_avatar_men).into(headImage);
            } else {
                headImage.setImageResource(R.drawable.kk_product_default);
            }
            DebugLog.info(TAG, "refreshAuctionTopInfo auctionResult.price = " + auctionResult.price);
        }
    }

    /**
     * Sets the margin to 20 dp plus 80 dp, so repeated calls do not stack. onKeyboardHide resets the margin
     * to a fixed 20 dp rather than subtracting the added amount.
     */
    public void onKeyboardShown(int keyboardHeight) {
        DebugLog.info(TAG, "onKeyboardShown height = " + keyboardHeight);
        if (bottomRoot != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomRoot.getLayoutParams();
            params.bottomMargin = CommonUtil.dpToPx(20) + CommonUtil.dpToPx(80);
            bottomRoot.setLayoutParams(params);
            bottomRoot.requestLayout();
        }
    }

    public void onKeyboardHide() {
        DebugLog.info(TAG, "onKeyboardHide ");
        if (bottomRoot != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomRoot.getLayoutParams();
            params.bottomMargin = CommonUtil.dpToPx(20);
            bottomRoot.setLayoutParams(params);
            bottomRoot.requestLayout();
        }
    }

    public void clear() {
        DebugLog.info(TAG, "clear");
        // Only the listener is dropped; the views stay bound, so show, hide and refresh still work
        // afterwards.
        listener = null;
    }

    /**
     * Called on action-button clicks; each subclass decides what the click does.
     */
    protected abstract void onAuctionButtonClick();
}
