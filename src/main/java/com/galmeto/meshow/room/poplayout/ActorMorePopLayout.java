/*
 * Builds the popup content for an actor's "more" menu. It holds a price label, a cancel button and
 * a gift-record button that can be hidden, and the two click listeners come from the caller.
 * createView inflates the view once and caches it. On every call it shows the last known price and
 * submits a request for actorId. When the callback's result code is 0, it stores the new price and
 * rewrites the label. setShowGiftRecord works both before and after createView.
 */
package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.popup.PopupContent;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.sns.httpparser.ActorPriceParser;
import com.galmeto.meshow.room.sns.request.BlacklistRequest;

public class ActorMorePopLayout implements PopupContent {

    public static final String TAG = ActorMorePopLayout.class.getSimpleName();

    private Context context;
    private View rootView;

    private View cancelButton;
    private View giftRecordButton;
    private TextView priceText;

    /**
     * Starts at 0, so the first createView shows "0" until a successful response replaces it.
     */
    private long price;
    private long actorId;

    private View.OnClickListener cancelListener;
    private View.OnClickListener giftRecordListener;

    /**
     * Kept in a field so that a value set before the view exists is applied when createView
     * inflates it.
     */
    private boolean showGiftRecord;

    public ActorMorePopLayout(Context context, long actorId, View.OnClickListener cancelListener, View.OnClickListener giftRecordListener){
        this.context = context;
        this.cancelListener = cancelListener;
        this.giftRecordListener = giftRecordListener;
        this.actorId = actorId;
    }

    @Override
    public View createView() {
        // Only the first call inflates and wires the views; later calls reuse rootView and only
        // refresh the price.
        if(rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.kk_one2one_actor_more_pop_layout, null);
            priceText = (TextView) rootView.findViewById(R.id.one2one_actor_price);
            cancelButton = rootView.findViewById(R.id.one2one_actor_more_cancel_btn);
            cancelButton.setOnClickListener(cancelListener);
            giftRecordButton = rootView.findViewById(R.id.gift_record_btn);
            giftRecordButton.setOnClickListener(giftRecordListener);
            giftRecordButton.setVisibility(showGiftRecord ? View.VISIBLE : View.GONE);
        }
        // Shows the cached price at once, so the popup never waits on the network for its label.
        priceText.setText(context.getResources().getString(R.string.kk_one2one_actor_pop_price, price + ""));
        // Runs on every createView, so each showing of the popup fetches the price again.
        loadPrice();
        return rootView;
    }

    public void setShowGiftRecord(boolean showGiftRecord) {
        this.showGiftRecord = showGiftRecord;
        // The button is null until createView runs; the flag set above is applied then.
        if(giftRecordButton != null){
            giftRecordButton.setVisibility(showGiftRecord ? View.VISIBLE : View.GONE);
        }
    }

    private void loadPrice(){
        TaskRegistry.getInstance().submit(new BlacklistRequest(new ResultCallback<ActorPriceParser>() {
            @Override
            public void onResult(ActorPriceParser p) throws Exception {
                // A nonzero result code leaves both the stored price and the label unchanged.
                if(p.getResultCode() == 0){
                    // Saved so that the next createView shows this price before its own request
                    // returns.
                    price = p.getPrice();
                    priceText.setText(context.getResources().getString(R.string.kk_one2one_actor_pop_price, price + ""));
                }
            }
        }, actorId));
    }

    @Override
    public void release() {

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
        return LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getDefaultHeight() {
        return LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getAnimationStyle() {
        return R.style.KKRoomPopupLoginAnimation;
    }

    @Override
    public Drawable getBackground() {
        // A transparent window background lets the inflated layout supply all visible styling.
        return context.getResources().getDrawable(R.color.transparent);
    }

    @Override
    public boolean isFocusable() {
        return true;
    }
}
