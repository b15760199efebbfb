/*
 * Shows the gifts an actor has received in a popup list, with a "no gift" placeholder when the
 * list is empty. The list object belongs to the caller and is handed straight to the adapter, so
 * the caller can change it in place and then call refresh to update the view. createView builds
 * the view once and caches it.
 */
package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.popup.PopupContent;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.struct.GiftInfo;

import java.util.List;

public class GiftListPopLayout implements PopupContent {

    private Context context;
    private View rootView;

    private ListView giftListView;
    private View emptyView;
    private ReceiveGiftAdapter adapter;
    private List<GiftInfo> gifts;

    public GiftListPopLayout(Context context, List<GiftInfo> gifts){
        this.context = context;
        this.gifts = gifts;
    }

    @Override
    public View createView() {
        // Later calls return the cached view without re-checking the list, so changes after the
        // first call show only through refresh.
        if (null != rootView) return rootView;

        rootView = LayoutInflater.from(context).inflate(R.layout.kk_1v1_actor_gift_pop,null);
        emptyView = rootView.findViewById(R.id.no_gift);

        giftListView = (ListView) rootView.findViewById(R.id.gift_list);
        adapter = new ReceiveGiftAdapter(context, gifts);
        giftListView.setAdapter(adapter);
        // With an empty list, the placeholder takes the list's place instead of an empty ListView
        // being shown.
        if(gifts.size() == 0){
            emptyView.setVisibility(View.VISIBLE);
            giftListView.setVisibility(View.GONE);
        }else{
            giftListView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        return rootView;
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
        // Fixed height below fallbackWidth, scaled by density: with density 2 it is fallbackWidth
        // minus 616 pixels.
        return (int)(AppConfig.fallbackWidth - 308*AppConfig.density);
    }

    @Override
    public int getDefaultWidth() {
        return LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getDefaultHeight() {
        // 308 dp converted to pixels for this context's screen.
        return CommonUtil.dpToPxCtx(context, 308);
    }

    @Override
    public int getAnimationStyle() {
        return 0;
    }

    @Override
    public Drawable getBackground() {
        return context.getResources().getDrawable(R.color.kk_black_93);
    }

    @Override
    public boolean isFocusable() {
        return true;
    }

    /**
     * Needs createView to have run first, because giftListView, emptyView and adapter are null
     * before that. It re-reads the caller's list size.
     */
    public void refresh(){
        if(gifts.size() > 0){
            giftListView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            // The adapter is told about changes only when there are items; an emptied list just
            // swaps in the placeholder.
            adapter.notifyDataSetChanged();
        }else{
            giftListView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }
}
