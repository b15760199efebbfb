/*
 * A popup panel listing a room's star ranking. createView inflates the layout once, builds the
 * list and a handler, then starts loadStarRank. Loading sends codes through StarRankHandler, which
 * holds the panel weakly: 1 shows a progress dialog, 2 shows the list, and 3 shows an error with a
 * retry link that calls loadStarRank again. updateRoom and reloadForRoom switch the room id and
 * reload, and a negative id keeps the panel hidden. Results go into starList and the adapter; an
 * empty answer shows a no-ranking text whose wording depends on push mode.
 */
package com.galmeto.meshow.room.rank;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.kkcommon.popup.PopupContent;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.room.BaseKKRoom;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.struct.GiftRankInfo;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.widget.CustomProgressDialog;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;
import com.galmeto.meshow.room.sns.httpparser.RoomStarParser;
import com.galmeto.meshow.room.sns.request.TypedUserRequest;
import com.galmeto.meshow.room.util.RoomCommonUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class StarRankPanel implements PopupContent {

    private final static String TAG = StarRankPanel.class.getSimpleName();

    /**
     * The weak reference lets the panel be collected while messages are still pending; any message
     * that arrives after that is ignored.
     */
    private static class StarRankHandler extends Handler {
        private WeakReference<StarRankPanel> panel;

        public StarRankHandler(StarRankPanel p) {
            panel = new WeakReference<StarRankPanel>(p);
        }

        @Override
        public void dispatchMessage(Message msg) {
            final StarRankPanel p = panel.get();
            if (p != null) {
                switch (msg.what) {
                    case 1:
                        // Passing 0 makes showLoadingDialog use the default loading text.
                        p.showLoadingDialog(0);
                        break;
                    case 2:
                        p.starListView.setVisibility(View.VISIBLE);
                        p.loadingInfoView.setVisibility(View.GONE);
                        break;
                    case 3:
                        p.starListView.setVisibility(View.GONE);
                        p.loadingView.setVisibility(View.VISIBLE);
                        p.loadingInfoView.setVisibility(View.VISIBLE);

                        String loadingFailMsg = p.context.getString(R.string.kk_please_retry);
                        // The retry text is appended to the error text, so the clickable span
                        // covers the tail of the combined string. The tail's start offset comes
                        // from RoomCommonUtils.adjustByLanguage.
                        SpannableString spanableInfo = new SpannableString(p.context.getString(msg.arg1) + loadingFailMsg);
                        int length = spanableInfo.length();
                        DebugLog.info(TAG, "length=" + length);
                        // Tapping the span retries the whole load for the current room id.
                        ClickableSpan span = new ClickableSpan() {

                            @Override
                            public void onClick(View widget) {
                                DebugLog.info(TAG, "txt onClick");
                                p.loadStarRank();
                            }
                        };
                        spanableInfo.setSpan(span, RoomCommonUtils.adjustByLanguage(p.context, spanableInfo.length()),
                                spanableInfo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        p.loadingInfoView.setText(spanableInfo);
                        // Without LinkMovementMethod, the clickable span would not receive taps.
                        p.loadingInfoView.setMovementMethod(LinkMovementMethod.getInstance());
                        break;
                    default:
                        DebugLog.error(TAG, "undefine msg type->" + msg.what);
                }
            }
        }

    }

    private Context context;

    /**
     * Chooses the push-mode wording for the empty-ranking text.
     */
    private boolean isPushMode;

    private View rootView;

    private ListView starListView;

    private TextView loadingInfoView;

    private View loadingView;

    private CustomProgressDialog progressDialog;

    private ArrayList<GiftRankInfo> starList;

    private StarRankAdapter adapter;

    private StarRankHandler handler;

    private RoomCallbacks.OnBackClickListener callback;

    private long roomId;

    public StarRankPanel(Context context, GiftBundle gift, boolean isPushMode) {
        this.context = context;
        this.roomId = gift.getRoomId();
        this.isPushMode = isPushMode;
    }

    @Override
    public View createView() {
        // The view is built once; later calls return the same view without loading again.
        if (rootView != null) {
            return rootView;
        }
        rootView = LayoutInflater.from(context).inflate(R.layout.kk_room_star_rank, null);
        initViews();
        // The handler must exist before loadStarRank runs, because that method posts to it and,
        // when there is no network, dispatches the error through it.
        handler = new StarRankHandler(this);
        loadStarRank();
        return rootView;
    }

    @Override
    public void release() {

    }

    public void onHide() {

    }

    /**
     * Width and height report 0, while the default size fills the parent in both directions.
     */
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
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getAnimationStyle() {
        return 0;
    }

    @Override
    public Drawable getBackground() {
        // Each call returns a new, empty drawable.
        return new BitmapDrawable();
    }

    @Override
    public boolean isFocusable() {
        return false;
    }

    public void setCallback(RoomCallbacks.OnBackClickListener callback) {
        this.callback = callback;
    }

    public void reloadForRoom(long roomId) {
        this.roomId = roomId;
        // starList is created only in initViews, so before createView this only stores the id, and
        // the later createView loads that room.
        if (starList != null) {
            starList.clear();
            adapter.notifyDataSetChanged();
            loadStarRank();
        }
    }

    public void updateRoom(long roomId) {
        this.roomId = roomId;
        // A negative id hides the panel, if its view has been created; a later room shows it again.
        if (this.roomId < 0) {
            if (rootView != null) {
                rootView.setVisibility(View.GONE);
            }
        } else {
            if (rootView == null) {
                createView();
            } else {
                rootView.setVisibility(View.VISIBLE);
                reloadForRoom(roomId);
            }
        }
    }

    private void initViews() {

        TextView title = (TextView) rootView.findViewById(R.id.kk_title_text);
        title.setText(context.getString(R.string.kk_room_week_start_rank_str));

        ImageView leftBt = (ImageView) rootView.findViewById(R.id.left_bt);
        leftBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != callback) {
                    callback.onBackClick();
                }
            }
        });

        // initViews runs from createView, so a negative room id hides the view; it is still built in full.
        if (this.roomId < 0) {
            rootView.setVisibility(View.GONE);
        }

        starList = new ArrayList<GiftRankInfo>();

        starListView = (ListView) rootView.findViewById(R.id.room_star_list);
        adapter = new StarRankAdapter(context);
        starListView.setAdapter(adapter);


        loadingView = rootView.findViewById(R.id.loading_view);
        loadingView.setVisibility(View.VISIBLE);
        loadingInfoView = (TextView) loadingView.findViewById(R.id.loading_info);
    }

    private void loadStarRank() {
        // A network type of 0 or less counts as offline and shows the error with a retry link
        // instead of making a request.
        if (CommonUtil.getNetworkType(context) <= 0) {
            showErrorMessage(R.string.kk_error_no_network);
        } else {

            if (null != handler) {
                // The message is posted rather than dispatched, so the dialog appears on a later
                // pass of the handler's looper.
                handler.sendEmptyMessage(1);
            }

            // The room source defaults to 1 when the context is not a BaseKKRoom.
            int r = 1;

            if (context instanceof BaseKKRoom) {
                r = ((BaseKKRoom) context).getRoomSource();
            }

            DebugLog.debug("xjt", "get star = req" + roomId);

            TaskRegistry.getInstance().submit(new TypedUserRequest(context,this.roomId,r, new ResultCallback<RoomStarParser>(){

                @Override
                public void onResult(RoomStarParser obj) throws Exception {
                    ArrayList<GiftRankInfo> data = obj.rankList;
                    DebugLog.debug("xjt", "get star = " + (data != null ? data.size() : 0));
                    // Only a non-empty list counts as data; both null and empty show the
                    // no-ranking text.
                    if (data != null && data.size() > 0) {
                        handler.sendEmptyMessage(2);
                        dismissLoadingDialog();
                        starList.clear();
                        // Items are copied into starList before the parser's own list is cleared
                        // below.
                        starList.addAll(data);
                        adapter.updateItems(starList, true);
                        adapter.notifyDataSetChanged();
                        data.clear();
                    } else {
                        starListView.setVisibility(View.GONE);
                        dismissLoadingDialog();
                        loadingInfoView.setVisibility(View.VISIBLE);
                        if (isPushMode) {
                            loadingInfoView.setText(R.string.kk_room_push_week_start_rank_none);
                        } else {
                            loadingInfoView.setText(R.string.kk_room_week_start_rank_none);
                        }
                    }
                }
            }));

        }
    }

    private void showErrorMessage(int msgId) {
        Message msg = handler.obtainMessage(3);
        msg.what = 3;
        msg.arg1 = msgId;
        // dispatchMessage runs the handler code at once on the calling thread instead of queueing
        // the message.
        handler.dispatchMessage(msg);
    }


    public void showLoadingDialog(int msgId) {
        // Any dialog still showing is dismissed first, so progressDialog tracks only one dialog.
        dismissLoadingDialog();
        progressDialog = new CustomProgressDialog(context);
        // A msgId of 0 selects the default loading text; any other value is used as a string
        // resource id.
        if (msgId == 0) {
            progressDialog.setMessage(context.getString(R.string.kk_loading));
        } else {
            progressDialog.setMessage(context.getString(msgId));
        }
        progressDialog.setCanceledOnTouchOutside(false);
        // The back key can cancel the dialog, but touches outside it cannot.
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    public void dismissLoadingDialog() {
        // Does nothing when no dialog was created or the dialog is already closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

}
