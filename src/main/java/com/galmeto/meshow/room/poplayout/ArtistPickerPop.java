/*
 * Shows room members by nickname in a popup list and lets the user mark one of them. A tap clears
 * the isMuted flag on every other member, flips it on the tapped one, redraws the list and reports
 * the position to the listener. createView inflates the layout once and caches it. release drops
 * the view, the adapter and the listener, so the next createView builds everything again. The
 * popup's size comes from offsets the caller sets, which are -1 until set.
 */
package com.galmeto.meshow.room.poplayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.popup.PopupContent;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.room.R;

import java.util.ArrayList;

public class ArtistPickerPop implements PopupContent {
    private static final String TAG = ArtistPickerPop.class.getSimpleName();
	
    private Context context;
    /**
     * Starts empty so that a null list from the constructor still leaves a usable list. A non-null
     * list is held by reference, so toggling isMuted changes the caller's own members.
     */
    private ArrayList<RoomMember> sendToList = new ArrayList<RoomMember>();
    private ListView listView;
    private SendToAdapter adapter;
    private ArtistSelectListener listener;   
    
    /**
     * Returned by getWidth and getHeight. Both stay -1 until setOffsetX or setOffsetY is called.
     */
    private int offsetX = -1;
    private int offsetY = -1;
    private View rootView;    

    public ArtistPickerPop(Context context, ArrayList<RoomMember> memList) {
        this.context = context;
        if (memList != null) {
        	sendToList = memList;
        }else{
        	DebugLog.info(TAG, "sendto list set is null");
        }        
    }
    
    public void setListener(ArtistSelectListener listener) {
    	this.listener = listener;
    }
    
    @SuppressLint("InflateParams") 
	@Override
	public View createView() {
    	// Repeated calls reuse one inflated layout and one adapter until release clears rootView.
    	if(rootView != null){
        	return rootView;
        }
    	
    	rootView = LayoutInflater.from(context).inflate(R.layout.kk_room_pop_send_to, null);
        rootView.setFocusable(true);
        
        listView = (ListView) rootView.findViewById(R.id.send_list);
        adapter = new SendToAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// Without a listener a tap changes nothing, not even the selection flags.
            	if (listener != null) {
            		// Clearing the others before toggling keeps at most one member marked, and
            		// tapping a marked row unmarks it. Example: with A, B and C where B is marked,
            		// tapping C leaves only C marked, and tapping C again leaves none.
            		clearOtherSelections(position);
                    RoomMember temp = sendToList.get(position);
                    temp.isMuted = !temp.isMuted;
                    adapter.notifyDataSetChanged();
                    listener.onItemSelected(position);
            	}
			}
        });
        
        if (sendToList != null) {
			// Six or more rows get a fixed 180dp height so the list scrolls. Fewer rows wrap their
			// content.
			if (sendToList.size() >= 6) {
				ViewGroup.LayoutParams lp = listView.getLayoutParams();
				lp.height = CommonUtil.dpToPx(180);
				listView.setLayoutParams(lp);
			} else {
				ViewGroup.LayoutParams lp = listView.getLayoutParams();
				lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				listView.setLayoutParams(lp);
			}
		}
        
        return rootView;
	}
    
    /**
     * Resets isMuted on every member except excludePosition, whose flag the caller then toggles.
     */
    private void clearOtherSelections(int excludePosition) {
        if (sendToList == null)
            return;
        for (int i = 0; i < sendToList.size(); i++) {
            if (i != excludePosition)
            	sendToList.get(i).isMuted = false;
        }
    }

	@Override
	public void release() {
		if (listView != null)
			listView.setAdapter(null);
		listView = null;
		// Setting the count to 0 makes the adapter report no rows to anything that still holds it.
		if (adapter != null)
			adapter.reset();
		listener = null;
		adapter = null;	
		rootView = null;
	}
	
	public void setOffsetX(int offsetX){
		this.offsetX = offsetX;
	}
	
	public void setOffsetY(int offsetY){
		this.offsetY = offsetY;
	}

	@Override
	public boolean isFocusable() {
		return true;
	}

	@Override
	public int getWidth() {
		return offsetX;
	}

	@Override
	public int getHeight() {
		return offsetY;
	}

	@Override
	public int getDefaultWidth() {
		// 125 dp scaled by the screen density from AppConfig.
		return (int) (125 * AppConfig.density);
	}

	@Override
	public int getDefaultHeight() {
		return ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	@Override
	public int getAnimationStyle() {
		return R.style.KKRoomPopupColorAnimation;  
	}

	@Override
	public Drawable getBackground() {
		return context.getResources().getDrawable(R.color.kk_black_80);
	}
    
    /**
     * Reads rows straight from sendToList. The count is fixed when the adapter is made, so members
     * added to the list later are not shown until createView builds a new adapter.
     */
    private class SendToAdapter extends BaseAdapter {
        private Context context;

        private int count;

        void reset() {
            count = 0;
        }

        SendToAdapter(Context context) {
            this.context = context;
            count = sendToList.size();
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            SendToHolder holder;
            // A recycled row reuses its holder, so the layout is not inflated and the TextView is
            // not looked up again.
            if (view == null) {
                holder = new SendToHolder();
                view = LayoutInflater.from(context).inflate(R.layout.kk_send_to_list_item, parent,false);
                holder.text = (TextView) view.findViewById(R.id.send_to_text);
                view.setTag(holder);
            } else {
                holder = (SendToHolder) view.getTag();
            }

            holder.text.setText(sendToList.get(position).getNickname());
            return view;
        }

    }
    
    class SendToHolder {
    	TextView text;
    }	 
    
    public interface ArtistSelectListener {
    	public void onItemSelected(int position);
    }
}
