/*
 * Builds a full-screen popup that fetches a user's medal list and shows it as a grid, as a
 * no-medal message, or as a failure view with a retry button. The bundle constructor wires the
 * views and posts message 3 to HonorHandler, which sends the request and opens a loading dialog.
 * The request callback refills the shared medals list and posts 5, 4 or 2, and the handler turns
 * each of these into one view state. HonorAdapter reads the same medals list, so the grid shows
 * the new data once showGrid notifies it.
 */
package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.struct.UserMedal;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.CustomProgressDialog;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.sns.httpparser.RoomMedalParser;
import com.galmeto.meshow.room.sns.request.SnsSimpleLongRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class HonorPopup extends PopupWindow{
	private View contentView;
	Context context;
	GridView honorGrid;
	TextView noHonorView;
	View loadFailView;
	HonorAdapter honorAdapter;
	private CustomProgressDialog loadingDialog;
	/**
	 * Source of the long value sent with the medal request, taken from its getBirthday() result.
	 */
	private GiftBundle userInfo;
    /**
     * Per instance, so a callback from an older popup posts only to the popup that started it.
     */
    private HonorHandler honorHandler;
    /**
     * Shared by the request callback, which clears and refills it, and by HonorAdapter, which
     * reads it. It is created here and never reassigned in this class, so the null checks on it
     * always pass.
     */
    private ArrayList<UserMedal> medals = new ArrayList<UserMedal>();
    TextView retryView;
    

	/**
	 * Inflates the honor layout as a full-screen focusable popup, then calls initViews, so the
	 * first load is posted as soon as the object is constructed, before the popup is shown.
	 */
	public HonorPopup(Context context,GiftBundle userInfo) {
		super(LayoutInflater.from(context).inflate(R.layout.kk_room_honor_pop, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		this.setBackgroundDrawable(new BitmapDrawable());
		contentView = getContentView();
		this.userInfo = userInfo;
		this.context = context;
		initViews();
	}
	
	/**
	 * Wraps a view supplied by the caller without calling initViews, so no child views, adapter or
	 * handler are set up and no load is posted.
	 */
	public HonorPopup(Context context, View contentView, int width, int height) {
		super(contentView, width, height, true);
		this.setBackgroundDrawable(new BitmapDrawable());
		this.context = context;
		this.contentView = contentView;
	}

	/**
	 * showGrid, showNoHonor and showLoadFail each close the loading dialog and leave exactly one
	 * of grid, empty text and failure view visible; showGrid also notifies the adapter so the
	 * refilled list is redrawn.
	 */
	private void showGrid()
	{
		this.dismissLoadingDialog();
		honorGrid.setVisibility(View.VISIBLE);
		noHonorView.setVisibility(View.GONE);
		loadFailView.setVisibility(View.GONE);
		honorAdapter.notifyDataSetChanged();
	}

	private void showNoHonor()
	{
		this.dismissLoadingDialog();
		honorGrid.setVisibility(View.GONE);
		noHonorView.setVisibility(View.VISIBLE);
		loadFailView.setVisibility(View.GONE);
	}

	private void showLoadFail()
	{
		this.dismissLoadingDialog();
		honorGrid.setVisibility(View.GONE);
		noHonorView.setVisibility(View.GONE);
		loadFailView.setVisibility(View.VISIBLE);
	}

	/**
	 * Only the dialog is visible while the request runs, because all three content views are
	 * hidden until a result message picks one.
	 */
	private void showLoading()
	{
		this.showLoadingDialog(0);
		honorGrid.setVisibility(View.GONE);
		noHonorView.setVisibility(View.GONE);
		loadFailView.setVisibility(View.GONE);
	}
    
	private void initViews()
	{
        // Created first because both the retry listener and the initial load below post to it; a
        // Handler built with no arguments binds to the looper of the thread running the
        // constructor.
        honorHandler = new HonorHandler(this);

		honorGrid = (GridView) contentView.findViewById(R.id.honor_grid);
		honorGrid.setVerticalSpacing(CommonUtil.dpToPxCtx(context, 10));
		honorAdapter = new HonorAdapter(context);
		honorGrid.setAdapter(honorAdapter);
		loadFailView = contentView.findViewById(R.id.loadfail);
		noHonorView = (TextView) contentView.findViewById(R.id.no_honor);
		retryView = (TextView) contentView.findViewById(R.id.retry);
		if(retryView != null){
			retryView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Retry reuses message 3, so it restarts the request and shows the loading
					// dialog again exactly like the first load.
					honorHandler.sendEmptyMessage(3);
				}
			});
		}
		honorGrid.setVisibility(View.VISIBLE);
		loadFailView.setVisibility(View.GONE);
		noHonorView.setVisibility(View.GONE);
		initTitleBar();
        
		// 3: 加载勋章
		if(honorHandler != null){
			honorHandler.sendEmptyMessage(3);
		}
		
	}
	
	/**
	 * A result code of 0 counts as success: the list is refilled, then 5 (grid) or 4 (empty) is
	 * posted; any other code posts 2 (failure). Posting rather than touching views makes the view
	 * change run on the handler's looper, whatever thread onResult is called on.
	 */
	private void loadHonors()
	{
		TaskRegistry.getInstance().submit( new SnsSimpleLongRequest(new ResultCallback<RoomMedalParser>() {

			@Override
			public void onResult(RoomMedalParser result) {
				if (result.getCode() == 0L) {
					if (medals != null) {
						medals.clear();
						if (result.getMedalList() != null && result.getMedalList().size() > 0) {
							medals.addAll(result.getMedalList());
						}
						if (honorHandler != null) {
							if (medals.size() > 0) {
								honorHandler.sendEmptyMessage(5);
							} else {
								honorHandler.sendEmptyMessage(4);
							}
						}
					}
				} else {
					if(honorHandler != null){
						honorHandler.sendEmptyMessage(2);
					}
				}
				
			}
		}, userInfo.getBirthday()));
	}

    /**
    *显示进度提示框
    *@param resId 资源id
    */
    public void showLoadingDialog(int resId){
        this.dismissLoadingDialog();
        loadingDialog = new CustomProgressDialog(context);
        // A resId of 0 selects the default loading string; the dismiss above keeps at most one
        // dialog open.
        if (resId == 0) {
            loadingDialog.setMessage(context.getString(R.string.kk_loading));
        }
        else {
            loadingDialog.setMessage(context.getString(resId));
        }
        // Back can cancel the dialog, but a touch outside it cannot.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }
    
    /**
    *关闭进度提示框
    */
    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
    
    class HonorAdapter extends BaseAdapter
    {
		private Context context;
    	
    	public HonorAdapter(Context context){
    		this.context = context;
    	}
    	
        @Override
        public int getCount() {
            return medals != null ? medals.size() : 0;
        }

        @Override
        public Object getItem(int position) {
           return getMedal(position);
        }
        
        public UserMedal getMedal(int position){
        	return medals != null ? medals.get(position) : null;
        }

        @Override
        public boolean isEnabled(int position) {
            // Cells are display-only, so no medal can be clicked or selected.
            return false;
        }

        @Override
        public long getItemId(int position) {
        	return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HonorViewHolder vh;
            // Child views are looked up once per inflated cell and kept in its tag for reuse.
            if (convertView == null) {
                vh = new HonorViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.kk_meshow_room_honor_item, null);
                vh.icon = (ImageView) convertView.findViewById(R.id.media_icon);
                vh.nameText = (TextView) convertView.findViewById(R.id.media_name);
                vh.dateText = (TextView) convertView.findViewById(R.id.media_date);
                convertView.setTag(vh);
            } else {
                vh = (HonorViewHolder) convertView.getTag();
            }

            UserMedal um = getMedal(position);
            if(um != null){
            	Glide.with(context.getApplicationContext())
                        .load(um.getGrayImageUrl()).into(vh.icon);
    			vh.nameText.setText(um.getName());
    			// expireTime is divided by 86,400,000 ms per day and rounded up, so 90,000,000
    			// gives 1.04, which shows 2 days; zero or negative values give 0 or less and fall
    			// to the 1-day text below.
    			int days = (int) Math.ceil(um.getExpireTime()/86400000d);
                if(days > 0){
                    vh.dateText.setText(context.getString(R.string.kk_room_honor_leftday, days));
                }
                else{
                    vh.dateText.setText(context.getString(R.string.kk_room_honor_leftday, 1));
                }
            }
            
            return convertView;
        }
    }
    
	static class HonorViewHolder{
		public ImageView icon;
		public TextView dateText;
		public TextView nameText;
	}
    
    private static class HonorHandler extends android.os.Handler
	{
		/**
		 * Held weakly so queued messages do not keep a dismissed popup reachable; once the popup
		 * is collected, every message is dropped.
		 */
		private WeakReference<HonorPopup> popupRef;
		
		public HonorHandler(HonorPopup popup)
		{
			popupRef = new WeakReference<HonorPopup>(popup);
		}
		
		@Override
		public void dispatchMessage(Message msg)
		{
			HonorPopup popup = popupRef.get();
			if(popup != null)
				
			switch (msg.what){
			
			// 加载失败
			case 2:
				popup.showLoadFail();
				break;
				
			// 加载勋章
			case 3:
				popup.loadHonors();
				popup.showLoading();
				break;
				
			// 没有勋章
			case 4:
				popup.showNoHonor();
				break;
				
			// 显示勋章列表
			case 5:
				popup.showGrid();
				break;
				
			default:
				break;
			}
		}
	}
	
	/**
	 * The back image dismisses the popup and the title gets the honor string; each step is skipped
	 * if the layout has no view with that id.
	 */
	private void initTitleBar()
	{
		ImageView leftImg = (ImageView) contentView.findViewById(R.id.left_bt);
		if(leftImg != null)
			leftImg.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		
		TextView titletv = (TextView) contentView.findViewById(R.id.kk_title_text);
		if(titletv != null){
			titletv.setText(context.getString(R.string.kk_room_honor));
		}
	}

}
