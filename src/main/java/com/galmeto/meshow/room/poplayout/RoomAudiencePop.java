/*
 * Shows a popup listing a live room's audience, with an optional block of on-mic members at the
 * top, then loaded audience members, then one extra row that either asks for more members or shows
 * the guest count. Callers hand over the outer lists and counts through the setters and the user
 * and guest event methods. Those methods work out how many audience rows to show and post
 * MSG_REFRESH_LIST to RefreshHandler, which copies the outer lists into MemberAdapter through
 * updateData. When getView draws the load-more row it asks for the next page through
 * onSizeChanged, and the page comes back through addMembers. initView creates the handler, so it
 * must run before any method that posts a message; setRoom must run before any refresh.
 */
package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.event.StateListener;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.UserMedal;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.CustomProgressDialog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;
import com.galmeto.meshow.room.UI.vert.mgr.RoomEventListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class RoomAudiencePop extends BasePopupWindow implements RoomEventListener.VisibilityListener {
	private final static String TAG = "RoomAudiencePop";

	/**
	 * Message codes handled by RefreshHandler.dispatchMessage; the two loading codes only need to
	 * differ from the others, and a code with no case there falls into the default branch and does
	 * nothing.
	 */
	private final static int MSG_REFRESH_LIST = 1;
	private final static int MSG_REFRESH_ONLIVE_LIST = 2;
	private final static int MSG_DELAY_HIDE = 3;
	private final static int MSG_REQ_MIC = 4;
	private final static int MSG_MODECHANGE = 5;
	private final static int MSG_SHOW_LOADING = 1798;
	private final static int MSG_DISMISS_LOADING = 1800;

	/**
	 * Root view inflated in the constructor; every findViewById for the title, list and mic panel
	 * goes through it.
	 */
	protected View contentView;
	private Context context;
	private MemberAdapter adapter;
	private TextView titleText;
	private TextView totalNumberText;
	private ProgressBar progressBar;
	/**
	 * Cached from setRoom; getView compares each member's id with it to give the anchor's row its
	 * level icon and owner identity icon.
	 */
	private long anchorId;
	/**
	 * Created only in initView, and only onShow checks it for null, so refreshOnliveList,
	 * requestListRefresh, setMode, addMembers and the user and guest event methods all need
	 * initView to have run first.
	 */
	private RefreshHandler handler;

	private View headerView;
	/**
	 * Set by setRoom and read by initView (unless mode is 0 or 1), applyModeChange, getView and
	 * every MSG_REFRESH_LIST, so it must be non-null before the list first refreshes.
	 */
	GiftBundle room;
	private ListView memberList;
	private View reqMicPanel;
	private TextView reqMicButton;

	/**
	 * Receives row taps (onUserChanged), mic toggles (onToggle), the isActive gate for the mic
	 * button, and load-more page requests (onSizeChanged).
	 */
	RoomCallbacks.NobleListCallback memberActionListener;
	private boolean micEnabled;
	/**
	 * Decides what the mic button does: true after showOnliveEnd makes a tap end the connection,
	 * and false after resetRequestMic or a mode change away from 2 makes a tap request one.
	 */
	private boolean onlive;
	private boolean vertical = false;
    /**
     * While true, onUserIn, onUserOut, onGuestIn and onGuestOut return at once without even
     * storing the new counts; addMembers clears it.
     */
    public boolean paused;

	/**
	 * Two counts stored from the event methods; their difference is how many audience members can
	 * still be fetched, and memberOffset is the number the guest row shows.
	 */
	private int totalMemberCount;
	private ArrayList<RoomMember> members;
	private int memberOffset ;
	/**
	 * Number of audience rows for the adapter: the loaded members plus one extra row when a
	 * load-more or guest row is needed, worked out in each event method and copied to the adapter
	 * on refresh.
	 */
	private int tempItemCount;

	/**
	 * Set by getView when it requests a page and cleared by addMembers, so at most one page
	 * request is outstanding at a time.
	 */
	private boolean loadingMore;
	/**
	 * Mode 2 is the only value for which initView shows the header and updateData fills the on-mic
	 * block; with mic enabled, modes 0 and 1 hide the request panel.
	 */
	private int mode = 0;
	/**
	 * When 1, updateOnliveList keeps only the user's own entry and members whose state is not 0.
	 */
	private int filterMode = 0;
	private ArrayList<RoomMember> onliveMembers;
	/**
	 * Reused buffer for room type 13 refreshes, cleared and refilled on each MSG_REFRESH_LIST.
	 */
	private ArrayList<RoomMember> filteredMembers = new ArrayList<RoomMember>();
	private View.OnClickListener medalClickListener;
	private CustomProgressDialog loadingDialog;

	/**
	 * Only inflates the layout and hands it to BasePopupWindow; no child views are bound and no
	 * handler exists until initView runs.
	 */
	public RoomAudiencePop(Context context, int mode, boolean vertical,
						   RoomCallbacks.NobleListCallback callback) {
		super(LayoutInflater.from(context).inflate( R.layout.kk_room_audience_pop, null));
		this.memberActionListener = callback;
		this.context = context;
		this.mode = mode;
		this.vertical = vertical;

		contentView = getContentView();
	}

	/**
	 * 设置在座的观众
	 * @param members
	 */
	public void setMembers(ArrayList<RoomMember> members) {
		// Stored by reference; changes to this list reach the screen only at the next refresh,
		// which copies it into the adapter.
		this.members = members;
	}

	/**
	 * 设置连麦观众
	 * @param onliveMembers
	 */
	public void setOnliveMembers(ArrayList<RoomMember> onliveMembers) {
		// Stored by reference as well; in mode 2 with mic enabled, initView iterates it through
		// isAnyOnliveFollowed, so it must be set before then.
		this.onliveMembers = onliveMembers;
	}

	/**
	 * 刷新连麦列表
	 */
	public void refreshOnliveList() {
		// Posted rather than applied directly so the copy into the adapter happens on the
		// handler's thread; unlike requestListRefresh it does not skip when a refresh is already
		// pending.
		handler.sendEmptyMessage(MSG_REFRESH_ONLIVE_LIST);
	}

	/**
	 * 设置总观众数和观众在线数
	 * @param totalNumber  总数
	 * @param onLineNumber 在线数
	 */
	public void setMemberCounts(int totalNumber, int onLineNumber) {
		// Only stores the counts; nothing is redrawn until the next refresh message reads them.
		this.totalMemberCount = totalNumber;
		this.memberOffset = onLineNumber;
	}

	/**
	 * 显示下麦
	 */
	public void showOnliveEnd() {
		// Setting onlive before showing the panel makes the next tap call onToggle(false); the
		// loading dialog is closed because the state it was waiting for has arrived.
		this.onlive = true;
		dismissLoadingDialog();
		updateOnliveEndPanel(true);
	}

	/**
	 *  显示请求连麦按钮
	 */
	public void showRequestMic() {
		// Leaves onlive unchanged, so the button shows the request text but a tap still follows
		// the current flag.
		dismissLoadingDialog();
		updateRequestMicPanel(true);
	}

	/**
	 * 重置请求连麦按钮
	 */
	public void resetRequestMic() {
		// Clears the flag so a tap requests the mic again; any loading dialog is left as it is.
		this.onlive = false;
		updateRequestMicPanel(true);

	}

	/**
	 * 第一次显示下麦按钮时的操作
	 * @param show
	 */
	private void updateOnliveEndPanel(boolean show) {
		// When shown, a bottom padding of 75 dp keeps the last rows above the panel, for example
		// 150 px at density 2; when hidden, all padding returns to zero.
		if (show) {
			reqMicButton.setText(R.string.onlive_end_connect);
			reqMicPanel.setVisibility(View.VISIBLE);
			memberList.setPadding(0, 0, 0, (int) (75 * AppConfig.density));
		} else {
			reqMicPanel.setVisibility(View.GONE);
			memberList.setPadding(0, 0, 0, 0);
		}

	}

	/**
	 * 显示和重置连麦状态
	 * @param show
	 */
	private void updateRequestMicPanel(boolean show) {
		// The shown branch matches updateOnliveEndPanel; the hidden branch instead sets a top
		// padding of minus 40 dp (minus 80 px at density 2), pulling the list up by the same
		// amount applyModeChange uses when the header is hidden.
		if(show) {
			reqMicButton.setText(R.string.kk_room_memlist_req_mic);
			reqMicPanel.setVisibility(View.VISIBLE);
			memberList.setPadding(0, 0, 0, (int) (75 * AppConfig.density));
		}else {
			reqMicPanel.setVisibility(View.GONE);
			memberList.setPadding(0, -(int) (40 * AppConfig.density), 0, 0);
		}
	}


	/**
	 * 请求刷新观众列表
	 */
	public void requestListRefresh() {
		// The hasMessages check collapses bursts into one pending refresh; no update is lost,
		// because the handler reads the current fields when it runs. arg1 of 1 becomes
		// separateMembersList's isRefresh flag.
		if (!handler.hasMessages(MSG_REFRESH_LIST)) {
			handler.obtainMessage(MSG_REFRESH_LIST, 1, 0).sendToTarget();
		}
	}

	@Override
	public void onShow() {
		// 400 ms after the window is shown, the handler switches the animation style to
		// AnimationRightFade and calls update; removing the earlier message first keeps at most
		// one pending.
		if (handler != null) {
			handler.removeMessages(MSG_DELAY_HIDE);
			handler.sendEmptyMessageDelayed(MSG_DELAY_HIDE, 400);
		}
	}

	@Override
	public void onHide() {
		// Clears the animation style set after the last show and applies it at once with update.
		setAnimationStyle(0);
		update();
	}

	/**
	 * 设置窗口样式
	 * @param mode
	 */
	public void setMode(int mode) {
		// Posted so applyModeChange runs on the handler's thread, which needs both initView and
		// setRoom to have run.
		this.mode = mode;
		handler.sendEmptyMessage(MSG_MODECHANGE);
	}

	/**
	 * 设置是否开启麦序
	 * @param show
	 */
	public void setMicEnabled(boolean show) {
		// Read only inside initView, so a change takes effect on the panel only when initView runs
		// again.
		this.micEnabled = show;
	}

	public void setMedalClickListener(View.OnClickListener medalClickListener) {
		// bindViewHolder attaches this to the family medal label only when a row is inflated, so
		// rows created before this call keep the listener they already had.
		this.medalClickListener = medalClickListener;
	}

	/**
	 * 设置房间
	 * @param room
	 */
	public void setRoom(GiftBundle room) {
		this.room = room;
		// room must be non-null here; its user id is cached as anchorId for getView.
		anchorId = room.getUserId();
	}

	/**
	 * 添加观众
	 * @param members
	 * @param totalNumber
	 * @param onLineNumber
	 */
	public void addMembers(ArrayList<RoomMember> members, int totalNumber,
                           int onLineNumber) {
		// The dismiss message is posted before any check, so the progress bar and dialog close
		// even when the method returns early below.
		Message mess = handler.obtainMessage(MSG_DISMISS_LOADING);
		handler.sendMessage(mess);
		paused = false;
        if(members != null)
            DebugLog.debug(TAG, ">>>addMembers:"+members.size()+"  "+onLineNumber+"/"+totalNumber);
        // An empty batch with unchanged counts causes no refresh; if either count changed, the
        // list is still redrawn.
        if(members == null || members.size() == 0) {
            DebugLog.error(TAG, "nima,no mems data");
            if(this.totalMemberCount == totalNumber && this.memberOffset == onLineNumber)
                return;
        }
        this.totalMemberCount = totalNumber;
        this.memberOffset = onLineNumber;
        // From here on only this.members, the list given to setMembers, is counted; the parameter
        // is used only for the checks and logs above.
        DebugLog.info(TAG, "begin add member:" + this.members.size() + " + " + (members == null ? 0 : members.size()));

        int memSize = this.members.size();
        DebugLog.info(TAG, "after memberAdded:" + memSize + "  " + memberOffset + "/" + totalMemberCount);
        // needLoadCount is how many audience members can be fetched. For example, total 25 and
        // offset 5 give 20: with 12 loaded, tempItemCount is 13 and row 12 becomes the load-more
        // row; with 20 loaded and offset 5 it is 21 and row 20 becomes the guest row; with offset
        // 0 it is 20 and there is no extra row.
        int needLoadCount = totalMemberCount - memberOffset;
        if(memSize < needLoadCount){
            tempItemCount = memSize + 1;
        }else {
            if(memSize == needLoadCount){
                DebugLog.verbose(TAG, "all members is loaded:"+memSize);
                if(memberOffset > 0) {
                    tempItemCount = memSize + 1;
                }else
                    tempItemCount = memSize;
            }else
                DebugLog.error(TAG, "!!!addMembers, gettedMemberCount=" + memSize + " > totalMemberCount="+needLoadCount);
        }

        DebugLog.verbose(TAG, "addMembers,set mTempItemCount = "+tempItemCount);
        // Clearing the flag lets the next load-more row that getView draws request another page.
        loadingMore = false;
        if (!handler.hasMessages(MSG_REFRESH_LIST)) {
            handler.obtainMessage(MSG_REFRESH_LIST, 1, 0).sendToTarget();
        }else {
            DebugLog.error(TAG, "mHandler hasMessages:MSG_REFRESH_LIST");
        }
	}

	/**
	 * 观众进入房间
	 * @param member
	 * @param userState
	 * @param totalNumber
	 * @param onLineNumber
	 */
	public void onUserIn(final RoomMember member, int userState,
                         int totalNumber, int onLineNumber, boolean fullreflush) {
        // A paused popup ignores the event entirely; the counts are not stored either.
        if(paused){
            return;
        }

        DebugLog.debug(TAG, ">>>onUserIn->"+userState+":"+member.getNickName()+" "+onLineNumber+"/"+totalNumber);
		members.size();
		this.totalMemberCount = totalNumber;
		this.memberOffset = onLineNumber;

		int memSize = this.members.size();
        DebugLog.info(TAG, "after addUser,memSize="+memSize + "  "+memberOffset+"/"+totalMemberCount);

        int needLoadCount = totalMemberCount - memberOffset;
        if(memSize < needLoadCount){
            tempItemCount = memSize + 1;
        }else {
            if(memSize == needLoadCount){
                DebugLog.verbose(TAG, "all members is loaded:"+memSize);
                if(memberOffset > 0) {
                    tempItemCount = memSize + 1;
                }else
                    tempItemCount = memSize;
            }else{
                DebugLog.error(TAG, "!!!onUserIn, gettedMemberCount="+memSize+" > totalMemberCount="+needLoadCount);
                tempItemCount = memSize + 1;
                this.totalMemberCount = memSize+memberOffset;
            }
        }

        DebugLog.verbose(TAG, "onUserIn,set mTempItemCount = "+tempItemCount);
        if (!handler.hasMessages(MSG_REFRESH_LIST)) {
            // fullreflush only sets arg1, which separateMembersList receives as its isRefresh
            // flag.
            handler.obtainMessage(MSG_REFRESH_LIST, fullreflush ? 1 : 0, 0).sendToTarget();
        }else  {
            DebugLog.error(TAG, "mHandler hasMessages:MSG_REFRESH_LIST");
        }
	}

	/**
	 * 观众退出房间
	 * @param member
	 */
	public void onUserOut(final RoomMember member, int totalNumber,
                          int onLineNumber, boolean fullreflush) {
        // A null member is dropped before the paused check, so nothing is stored for it.
        if(member == null)
            return;
        if(paused){
            return;
        }

        DebugLog.debug(TAG, ">>>onUserOut:"+member.getNickName()+" "+onLineNumber+"/"+totalNumber);

		this.totalMemberCount = totalNumber;
		this.memberOffset = onLineNumber;

		int memSize = this.members.size();
        int needLoadCount = totalMemberCount - memberOffset;
        if(memSize < needLoadCount){
            tempItemCount = memSize + 1;
        }else {
            if(memSize == needLoadCount){
                DebugLog.verbose(TAG, "all members is loaded:"+memSize);
                if(memberOffset > 0) {
                    tempItemCount = memSize + 1;
                }else
                    tempItemCount = memSize;
            }else{
                // Same correction as in onUserIn: the total is raised so that needLoadCount equals
                // memSize and row memSize shows guests.
                DebugLog.error(TAG, "!!!onUserOut, gettedMemberCount="+memSize+" > totalMemberCount="+needLoadCount);
                tempItemCount = memSize + 1;
                this.totalMemberCount = memSize+memberOffset;
            }
        }

		// A departing member cannot stay selected; the refresh below redraws the list without the
		// selection.
		if (member.equals(adapter.selectedMember)) {
			adapter.selectedMember = null;
		}

        DebugLog.verbose(TAG, "onUserOut,set mTempItemCount = "+tempItemCount);
        if (!handler.hasMessages(MSG_REFRESH_LIST)) {
            handler.obtainMessage(MSG_REFRESH_LIST, fullreflush ? 1 : 0, 0).sendToTarget();
        }else  {
            DebugLog.error(TAG, "mHandler hasMessages:MSG_REFRESH_LIST");
        }
	}

	/**
	 * Same row-count rule as addMembers; when the list is over-full, tempItemCount is left
	 * unchanged rather than corrected.
	 */
	public void onGuestIn(int totalNumber, int onLineNumber, boolean fullreflush){
        if(paused){
            return;
        }

		this.totalMemberCount = totalNumber;
		this.memberOffset = onLineNumber;

		int memSize = this.members.size();
        DebugLog.debug(TAG, ">>>onGuestIn:nowMemSize = "+memSize + "  " +memberOffset+"/"+totalMemberCount);
        int needLoadCount = totalMemberCount - memberOffset;
        if(memSize < needLoadCount){
            tempItemCount = memSize + 1;
        }else {
            if(memSize == needLoadCount){
                DebugLog.verbose(TAG, "all members is loaded:"+memSize);
                if(memberOffset > 0) {
                    tempItemCount = memSize + 1;
                }else
                    tempItemCount = memSize;
            }else
                DebugLog.error(TAG, "!!!onGuestIn, gettedMemberCount="+memSize+" > totalMemberCount="+needLoadCount);
        }

        DebugLog.verbose(TAG, "onGuestIn,set mTempItemCount = "+tempItemCount);
        if (!handler.hasMessages(MSG_REFRESH_LIST)) {
            handler.obtainMessage(MSG_REFRESH_LIST, fullreflush ? 1 : 0, 0).sendToTarget();
        }else  {
            DebugLog.error(TAG, "mHandler hasMessages:MSG_REFRESH_LIST");
        }
	}

	/**
	 * Mirrors onGuestIn with the same row-count rule and the same handling of an over-full list.
	 */
	public void onGuestOut(int totalNumber, int onLineNumber, boolean fullreflush){
        if(paused){
            return;
        }

		this.totalMemberCount = totalNumber;
		this.memberOffset = onLineNumber;

		int memSize = this.members.size();
        DebugLog.debug(TAG, ">>>onGuestOut:nowMemSize = "+memSize+ "  " +memberOffset+"/"+totalMemberCount);
        int needLoadCount = totalMemberCount - memberOffset;
        if(memSize < needLoadCount){
            tempItemCount = memSize + 1;
        }else {
            if(memSize == needLoadCount){
                DebugLog.verbose(TAG, "all members is loaded:"+memSize);
                if(memberOffset > 0) {
                    tempItemCount = memSize + 1;
                }else
                    tempItemCount = memSize;
            }else
                DebugLog.error(TAG, "!!!onGuestOut, gettedMemberCount="+memSize+" > totalMemberCount="+needLoadCount);
        }

        DebugLog.verbose(TAG, "onGuestOut,set mTempItemCount = "+tempItemCount);
        if (!handler.hasMessages(MSG_REFRESH_LIST)) {
            handler.obtainMessage(MSG_REFRESH_LIST, fullreflush ? 1 : 0, 0).sendToTarget();
        }else  {
            DebugLog.error(TAG, "mHandler hasMessages:MSG_REFRESH_LIST");
        }
	}

	/**
	 * The first call binds views, adds the header, sets the adapter and creates the handler; later
	 * calls only reset the header and title texts. Every call looks up the mic panel again,
	 * re-registers its click listener and re-applies the panel state.
	 */
	public void initView() {
		if (memberList == null) {
			memberList = (ListView) contentView.findViewById(R.id.mem_list);
			// The header is added before setAdapter, so every ListView position is shifted by one,
			// which onItemClick undoes with position - 1.
			headerView = LayoutInflater.from(context).inflate( R.layout.kk_room_mem_top_item, null, false);
			if (headerView != null) {
				totalNumberText = (TextView) headerView.findViewById(R.id.top_user_title);
				totalNumberText.setText(context.getString(R.string.onlive_total_number, "0"));
			}
			memberList.addHeaderView(headerView);
			// INVISIBLE keeps the header's space; applyModeChange hides it by the negative top
			// padding instead.
			if(mode == 2){
				headerView.setVisibility(View.VISIBLE);
			}else {
				headerView.setVisibility(View.INVISIBLE);
			}

			titleText = (TextView)contentView.findViewById(R.id.kk_title_text);

			titleText.setText(context.getString(R.string.kk_room_tab_viewer, String.valueOf(totalMemberCount)));
			ImageView titleLeftButton = (ImageView) contentView.findViewById(R.id.left_bt);
			if(titleLeftButton != null){
				titleLeftButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
			}

			progressBar = (ProgressBar) contentView.findViewById(R.id.roommempro);

			// A new adapter is made on the first pass; an existing one is cleared with onBegin
			// instead.
			if (adapter == null) {adapter = new MemberAdapter(memberList, context);
			} else { adapter.onBegin();
			}
			if (memberList.getAdapter() == null) {
				memberList.setAdapter(adapter);
			}
			// The handler is created after the adapter, so refresh messages always find an adapter
			// to fill.
			handler = new RefreshHandler(this);
		} else {
			if (totalNumberText != null) {
				totalNumberText.setText(context.getString(R.string.onlive_total_number, "0"));
			}

			if (titleText != null) {
				titleText.setText(context.getString(R.string.kk_room_tab_viewer, String.valueOf(totalMemberCount)));
			}
		}

		reqMicPanel = contentView.findViewById(R.id.req_mic_panel);
		reqMicButton = (TextView) contentView.findViewById(R.id.req_mic_btn);
		//请求连麦
		reqMicButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps do nothing while the callback reports itself active. Otherwise onlive picks
				// ending or requesting; a request hides the panel before onToggle(true).
				if (!memberActionListener.isActive()) {
					if (onlive) {
						StatRemark.insertPage(context, "302", "30202");
						memberActionListener.onToggle(false);
					} else {
						StatRemark.insertPage(context, "302", "30201");
						updateRequestMicPanel(false);
						memberActionListener.onToggle(true);
					}
				}
			}
		});

		// With mic disabled, in mode 0 or 1, or in room type 14 or 12, the panel is hidden. Mode 2
		// shows the end panel if any on-mic member is followed and the request panel otherwise;
		// other modes leave the panel as the layout has it.
		if(micEnabled) {
			if(mode == 0 || mode == 1
					|| room.getRoomType() == 14
					|| room.getRoomType() == 12
					){
				updateRequestMicPanel(false);
			} else if (mode == 2) {
				if (this.isAnyOnliveFollowed()) {
					updateOnliveEndPanel(true);
				} else {
					updateRequestMicPanel(true);
				}
			}
		} else {
			updateRequestMicPanel(false);
		}
		handler.removeMessages(0);
	}

	/**
	 * 是否有关注的主播在连麦
	 * @return
	 */
	private boolean isAnyOnliveFollowed() {
		boolean isAnyFollowed = false;
		// onliveMembers must be non-null here; the loop stops at the first member the user
		// follows.
		for (RoomMember member : onliveMembers) {
			if(AppSettings.getInstance().isFollowing(member.getUserId())){
				isAnyFollowed = true;
				break;
			}
		}

		return isAnyFollowed;
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * Only writes a debug line when an adapter exists and isRefresh is true; the list data itself
	 * is untouched.
	 */
	private void separateMembersList(boolean isRefresh) {
		if (adapter != null) {
			if (isRefresh) {
				DebugLog.debug(TAG, ">>>>>SeparateMembersList---isRefresh");
			}
		}
	}

	/**
	 * 处理切换模式
	 */
	private void applyModeChange() {
		// In mode 2, except in room type 14, the header is shown and its count reset to "0" until
		// the next refresh writes the real number.
		if(mode == 2 && room.getRoomType() != 14){
			if(headerView != null) {
				totalNumberText = (TextView) headerView.findViewById(R.id.top_user_title);
				totalNumberText.setText(context.getString(R.string.onlive_total_number, "0"));
				headerView.setVisibility(View.VISIBLE);
			}
			updateRequestMicPanel(true);
		}else {
			// Outside mode 2 the header stays INVISIBLE and its 40 dp is pulled off-screen by
			// negative padding; onlive is reset so a later mic tap requests again.
			headerView.setVisibility(View.INVISIBLE);
			memberList.setPadding(0, -(int) (40 * AppConfig.density), 0, 0);
			updateRequestMicPanel(false);
			onlive = false;
		}

		// The refresh is queued after the panel change so the rows are rebuilt for the new mode;
		// it is posted without the duplicate check.
		handler.sendEmptyMessage(MSG_REFRESH_LIST);
	}

	/**
	 * 显示等待视图
	 * @param msgId
	 */
	public void showLoadingDialog(int msgId) {
		// Closing any earlier dialog first keeps at most one shown; msgId 0 selects the default
		// loading text. Back cancels the dialog; an outside touch does not.
		dismissLoadingDialog();
		loadingDialog = new CustomProgressDialog(context);
		if (msgId == 0) {
			loadingDialog.setMessage(context.getString(R.string.kk_loading));
		} else {
			loadingDialog.setMessage(context.getString(msgId));
		}
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setCancelable(true);
		loadingDialog.show();
	}

	/**
	 * 关闭dialog
	 */
	public void dismissLoadingDialog(){
		// Does nothing when no dialog exists or it is already closed.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * 观众数据加载适配器
	 */
	class MemberAdapter extends BaseAdapter implements StateListener {

		private final String TAG = "RoomMemLayout";
		/**
		 * Copies of the outer counts, written only by updateData and cleared by onBegin and
		 * onCancel; getCount and getView read only these.
		 */
		private int itemCount;
		private int loadedCount;
		private int totalCount;
		/**
		 * The adapter's own lists, cleared and refilled on each updateData, so changes to the
		 * outer lists do not alter the adapter between refreshes.
		 */
		private ArrayList<RoomMember> loadedMembers;
		private ArrayList<RoomMember> onliveMembers;
		private Context context;
		private ListView listView;

		/**
		 * Toggled by item clicks and cleared by onUserOut when that member leaves; selectedPos
		 * keeps the last clicked index with the header removed.
		 */
		private RoomMember selectedMember;
		private int selectedPos = -1;

		private final int grayColor = Color.parseColor("#A4A4A4");
		private final int orangeColor = Color.parseColor("#FF9001");
		private final int redColor = Color.RED;
		private final int darkColor = Color.parseColor("#130f30");

		// 标签为动作类型，另一个标签为连麦列表中的位置
		private View.OnClickListener itemActionListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The default tag must be an Integer action code, and the tag under
				// kk_room_men_pos_tag must be an index into onliveMembers. Action 8 refreshes the
				// on-mic list and any other action the audience list, and then the callback gets
				// the on-mic member at that index.
				if (v.getTag() != null && v.getTag() instanceof Integer) {
					int action = (Integer) v.getTag();
					int pos = (Integer) v.getTag(R.string.kk_room_men_pos_tag);
					selectedMember = null;
					if (action == 8) {
						handler.sendEmptyMessage(MSG_REFRESH_ONLIVE_LIST);
					} else {
						handler.sendEmptyMessage(MSG_REFRESH_LIST);
					}
					if (memberActionListener != null) {
						memberActionListener.onUserChanged(onliveMembers.get(pos));
					}
				}
			}
		};

		@Override
		public Object getItem(int position) {
			// Delegates to getMember, so any position past both lists returns null.
			return getMember(position);
		}

		MemberAdapter(ListView listView, Context context) {
			this.context = context;
			this.listView = listView;
			loadedMembers = new ArrayList<RoomMember>();
			onliveMembers = new ArrayList<RoomMember>();
			this.listView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
												View view, int position, long id) {
							RoomMember m = null;
							// position - 1 removes the header row; tapping the header gives -1,
							// which stays null and is ignored.
							if (position - 1 >= 0
									&& position - 1 < (loadedMembers.size() + onliveMembers.size())) {
								m = RoomAudiencePop.this.adapter.getMember(position - 1);
							}

							// Taps on the user's own row are ignored: by user id when not stealth,
							// and by stealth id when stealth.
							if (m == null
									|| (!m.isStealth() && m.getUserId() == AppSettings
											.getInstance().getUserId())
									|| (m.isStealth() && m.getUserId() == AppSettings
											.getInstance().getStealthId())) {
								return;
							}

							selectedPos = position - 1;

							// Tapping the selected member again clears the selection; tapping
							// another selects it.
							if (!m.equals(selectedMember)) {
								selectedMember = m;
							} else {
								if (m.equals(selectedMember)) {
									selectedMember = null;
								}
							}
							handler.sendEmptyMessage(MSG_REFRESH_LIST);
						}
					});
		}

		@Override
		public int getCount() {
			// On-mic rows come first, then itemCount audience rows; for example 3 on-mic members
			// and itemCount 13 give 16 rows, with the header added on top by the ListView.
			return itemCount + onliveMembers.size();
		}

		/**
		 * Indexes the on-mic list first and the loaded list after it; with 3 on-mic and 10 loaded,
		 * position 2 gives onliveMembers[2], position 5 gives loadedMembers[2], and position 13
		 * gives null.
		 */
		public RoomMember getMember(int position) {
			if (position >= 0 && position < this.onliveMembers.size()) {
				return this.onliveMembers.get(position);
			} else if(position >= this.onliveMembers.size()
					&& position - this.onliveMembers.size() < loadedMembers.size()){
				return loadedMembers.get(position - this.onliveMembers.size());
			}

			return null;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so the list has no stable ids.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MemberViewHolder viewHolder = null;
			DebugLog.debug(TAG, "[memAdapter] getView->" + position);
			// The layout depends on the vertical flag; recycled rows run hideIcons so icons from
			// the previous member do not carry over.
			if (convertView == null) {
				DebugLog.verbose(TAG, "[memAdapter] " + position
						+ "->convertView null");
				viewHolder = new MemberViewHolder();
				if (vertical) {
					convertView = LayoutInflater.from(context).inflate(
							R.layout.kk_meshow_room_mem_item, parent, false);
				} else {
					convertView = LayoutInflater.from(context).inflate(
							R.layout.kk_meshow_hori_room_mem_item, parent, false);
				}
				bindViewHolder(convertView, viewHolder);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (MemberViewHolder) convertView.getTag();
				viewHolder.hideIcons();
			}

			// In mode 2, outside room types 14 and 12, the first audience row carries a section
			// title with the audience count: total 30 and 3 on-mic members show 27.
			if (mode == 2 && room.getRoomType() != 14
					&& room.getRoomType() != 12
					) {
				if (position == onliveMembers.size()) {
					viewHolder.titleText.setVisibility(View.VISIBLE);
					viewHolder.titleText.setText(context.getString(R.string.kk_room_tab_viewer, String.valueOf(totalMemberCount - onliveMembers.size())));
				} else {
					viewHolder.titleText.setVisibility(View.GONE);
				}
			} else {
				viewHolder.titleText.setVisibility(View.GONE);
			}

			// Stays -1 for on-mic rows, so none of the audience branches below match them.
			int usersPosition = -1;
			if (position >= this.onliveMembers.size()){
				usersPosition = position - this.onliveMembers.size();
			}
			int nedToLoadCount = totalCount - loadedCount;
			int gettedMemberSize = loadedMembers.size();
			boolean isOnliveNode = false;

			DebugLog.verbose(TAG, "[memAdapter] gettedMemberSize="
					+ gettedMemberSize + " " + loadedCount + "/" + totalCount);
			// The row just past the loaded members is the load-more row while more can be fetched;
			// when nothing more can be fetched it becomes the guest row instead.
			if (nedToLoadCount > gettedMemberSize && usersPosition == gettedMemberSize) {
				viewHolder.contentView.setVisibility(View.GONE);
				viewHolder.loadMoreView.setVisibility(View.VISIBLE);
				viewHolder.guestView.setVisibility(View.GONE);
				DebugLog.verbose(TAG, "[adapter getview] LoadMoreView   loading?==>  " + loadingMore);
				// The guard stops repeated page requests when the same row is bound again;
				// addMembers clears it once the page arrives.
				if (!loadingMore) {
					loadingMore = true;
					int getMemeberCont = 0;
					if (nedToLoadCount > gettedMemberSize){
						// Pages hold at most 10: need 40 with 12 loaded asks onSizeChanged for 12
						// to 22, while need 20 with 12 loaded asks for 12 to 20.
						if (nedToLoadCount - gettedMemberSize > 10){
							getMemeberCont = 10;
						} else {
							getMemeberCont = nedToLoadCount - gettedMemberSize;
						}
					}
					if (getMemeberCont > 0) {
						DebugLog.verbose(TAG, "[adapter getview] add loadMore task:" + gettedMemberSize + "->" + (gettedMemberSize + getMemeberCont));
						if (memberActionListener != null)
							memberActionListener.onSizeChanged(gettedMemberSize, gettedMemberSize + getMemeberCont);
					} else {
						DebugLog.error(TAG, "[adapter getview] TYPE_LOADMORE but totalMemberCount = "
								+ nedToLoadCount + ",gettedCount = " + gettedMemberSize);
					}
				} else {
					DebugLog.verbose(TAG, "mLoadingMore is true...");
				}
			} else if (usersPosition == gettedMemberSize) {
				viewHolder.contentView.setVisibility(View.GONE);
				viewHolder.loadMoreView.setVisibility(View.GONE);
				viewHolder.guestView.setVisibility(View.VISIBLE);
				viewHolder.guestNameText.setText(context.getString(
						R.string.kk_guest, "" + loadedCount));
			} else {
				viewHolder.contentView.setVisibility(View.VISIBLE);
				viewHolder.loadMoreView.setVisibility(View.GONE);
				viewHolder.guestView.setVisibility(View.GONE);
				RoomMember member = null;

				// Audience rows are tried first; a row from the on-mic block is marked with
				// isOnliveNode, which the visibility check below uses.
				if(usersPosition >= 0 && usersPosition < loadedMembers.size()){
					member = loadedMembers.get(usersPosition);
				}else if(position >= 0 && position < this.onliveMembers.size()){
					member = this.onliveMembers.get(position);
					isOnliveNode = true;
				}

				if (member != null) {
                    DebugLog.verbose(TAG, "node==>" + member);
					DebugLog.verbose(TAG, "nodeinfo==>name" + member.getNickName()
							+ "userid = " + member.getUserId() + " liveState = " + member.state + "isOnliveNode" +isOnliveNode);
					// A state of 2 shows the live icon; on a recycled row any other state hides
					// it.
					if (member.state == 2) {
						viewHolder.liveIcon.setVisibility(View.VISIBLE);
					} else {
						viewHolder.liveIcon.setVisibility(View.GONE);
					}

					viewHolder.nameText.setText(member.getNickName());

					// A vip type of 100004 gets the kk_D0265E name colour; every other type gets
					// kk_EDEDED.
					if (member.getVipType() == 100004) {
						viewHolder.nameText.setTextColor(context.getResources()
								.getColor(R.color.kk_D0265E));
					} else {
						viewHolder.nameText.setTextColor(context.getResources()
								.getColor(R.color.kk_EDEDED));
					}

                    DebugLog.verbose(TAG, "prettyNum==>"+member.prettyNum);
					int luckIconRes = 0;
					// Stealth members always show the stealth badge in the luck slot, whatever
					// their pretty number.
					if (member.isStealth()) {
						viewHolder.luckIcon.setVisibility(View.VISIBLE);
						viewHolder.luckIcon.setImageResource(R.drawable.kk_room_stealth_v_icon);
					} else {
						if (member.prettyNum > 0) {
							// A pretty number shows a lucky-id colour for levels 1, 3 and 4 when
							// luckyIdFlag is 1, the sheng icon for 2 and 40 to 45, and no icon
							// otherwise.
							switch (member.prettyNumLevel) {
								case 1:
								case 3:
								case 4: {
									if(member.luckyIdFlag == 1){
										switch (member.luckyIdColor){
											case  2:{ //紫色
												luckIconRes = R.drawable.kk_lucky_id_purple;
												break;
											}
											case  3:{ //红色
												luckIconRes = R.drawable.kk_lucky_id_red;
												break;
											}
											case  1:{ //黑色
												luckIconRes = R.drawable.kk_lucky_id_black;
												break;
											}
											default:{ //橙色
												luckIconRes = R.drawable.kk_lucky_id_orange;
											}
										}
									}else {
										viewHolder.luckIcon.setVisibility(View.GONE);
									}
									break;
								}

								case 2:
								case 40:
								case 41:
								case 42:
								case 43:
								case 44:
								case 45:
									luckIconRes = R.drawable.kk_meshow_icon_sheng;
									break;

								default:
									break;
							}
							if (luckIconRes != 0) {
								viewHolder.luckIcon.setVisibility(View.VISIBLE);
								viewHolder.luckIcon.setImageResource(luckIconRes);
							} else {
								viewHolder.luckIcon.setVisibility(View.GONE);
							}
						} else {
							viewHolder.luckIcon.setVisibility(View.GONE);
						}
					}

					// The scaleDimen result is used as a drawable id, with -1 treated as no icon;
					// stealth members show kk_v0 instead.
					int richLevelRes = CommonUtil.scaleDimen(member.getRichLevel());
					if (member.isStealth()) {
						viewHolder.richLevelIcon.setVisibility(View.VISIBLE);
						viewHolder.richLevelIcon
								.setImageResource(R.drawable.kk_v0);
					} else {
						if (richLevelRes != -1) {
							viewHolder.richLevelIcon
									.setVisibility(View.VISIBLE);
							viewHolder.richLevelIcon
									.setImageResource(richLevelRes);
						} else {
							viewHolder.richLevelIcon.setVisibility(View.GONE);
						}
					}

					int anchorLevelRes = CommonUtil.scaleDimenAlt(member.actorLevel);
					// Only when the anchor is the first audience row with actor tag 1 and a level
					// icon is the level icon widened to 30 dp and shown in place of the rich
					// level.
					if(!member.isStealth() && member.getActorTag() == 1
							&& anchorLevelRes != -1
							&& usersPosition == 0
							&& anchorId == member.getUserId()) {
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.levelIcon.getLayoutParams();
						params.width = (int) (30*AppConfig.density);
						viewHolder.levelIcon.setLayoutParams(params);
						viewHolder.levelIcon.setVisibility(View.VISIBLE);
						viewHolder.levelIcon.setImageResource(anchorLevelRes);
						viewHolder.richLevelIcon.setVisibility(View.GONE);
					}
					else if (anchorId == member.getUserId()) {
						if (anchorLevelRes != -1) {
							viewHolder.levelIcon
									.setImageResource(anchorLevelRes);
							viewHolder.levelIcon.setVisibility(View.VISIBLE);
						} else {
							viewHolder.levelIcon.setVisibility(View.GONE);
						}
						viewHolder.richLevelIcon.setVisibility(View.GONE);
					} else {
						viewHolder.levelIcon.setVisibility(View.GONE);
						viewHolder.richLevelIcon.setVisibility(member.isStealth() || richLevelRes != -1 ? View.VISIBLE : View.GONE);
					}

					// Medal type 1 fills the family label, and its tag is set to the family id for
					// medalClickListener.
					if (member.getMedalList() != null) {
						String iconUrl = null;
						UserMedal userMedal = UserMedal.findByMedalType(member.getMedalList(), 1);
						if(userMedal != null){
							viewHolder.familyMedalText.setVisibility(View.VISIBLE);
							viewHolder.familyMedalText.setText(userMedal.getMedalName());
							viewHolder.familyMedalText.setTag(userMedal.getFamilyId());
						}else {
							viewHolder.familyMedalText.setVisibility(View.GONE);
						}

						userMedal = UserMedal.findByMedalType(member.getMedalList(), 2);
						if(userMedal != null){
							iconUrl = userMedal.getIconUrl();
						}
						// When no type 2 medal exists, iconUrl stays null and the first isEmpty
						// check short-circuits before getMedalName is called. Otherwise the rank
						// drawable is looked up by the name kk_nobility_icon_lv followed by the
						// medal level.
						if(TextUtils.isEmpty(iconUrl) || TextUtils.isEmpty(userMedal.getMedalName())) {
							viewHolder.rankIcon.setVisibility(View.GONE);
						}else {
							viewHolder.rankIcon.setImageResource(ResUtil.getDrawableId("kk_nobility_icon_lv"+ userMedal.getMedalLevel()));
							viewHolder.rankIcon.setVisibility(View.VISIBLE);
						}
						//显示自己家族
						if (member.getUserId() == AppSettings.getInstance().getUserId()
								&& AppSettings.getInstance()
								.getShowFamilyMedal() == 0) {
							viewHolder.familyMedalText.setVisibility(View.GONE);
						}
					} else {
						viewHolder.familyMedalText.setVisibility(View.GONE);
						viewHolder.rankIcon.setVisibility(View.GONE);
					}

					// Vip types 100001 and 100004 get their icons; any other positive type hides
					// it again.
					if (member.getVipType() > 0) {
						viewHolder.vipIcon.setVisibility(View.VISIBLE);
						switch (member.getVipType()) {
							case 100001:
								viewHolder.vipIcon
										.setImageResource(R.drawable.kk_nomal_vip_icon);
								break;

							case 100004:
								viewHolder.vipIcon
										.setImageResource(R.drawable.kk_super_vip_icon);
								break;

							default:
								viewHolder.vipIcon.setVisibility(View.GONE);
								break;
						}
					} else {
						viewHolder.vipIcon.setVisibility(View.GONE);
					}

					// Platform codes 2, 3 and 4 select an icon; any other code hides it.
					switch (member.platform) {
						case 2:
							viewHolder.platformIcon.setVisibility(View.VISIBLE);
							viewHolder.platformIcon
									.setImageResource(R.drawable.kk_client_icon_android);
							break;

						case 3:
							viewHolder.platformIcon.setVisibility(View.VISIBLE);
							viewHolder.platformIcon
									.setImageResource(R.drawable.kk_client_icon_iphone);
							break;

						case 4:
							viewHolder.platformIcon.setVisibility(View.VISIBLE);
							viewHolder.platformIcon
									.setImageResource(R.drawable.kk_client_icon_ipad);
							break;

						default:
							viewHolder.platformIcon.setVisibility(View.GONE);
							break;
					}

					switch (member.identity) {
						case 2:
							viewHolder.identityIcon.setVisibility(View.VISIBLE);
							if (!member.isStealth()) {
								if (member.getVipType() == 100001) {
									viewHolder.identityIcon
											.setImageResource(R.drawable.kk_room_admin2_icon);
								} else if (member.getVipType() == 100004) {
									viewHolder.identityIcon
											.setImageResource(R.drawable.kk_room_admin3_icon);
								} else {
									viewHolder.identityIcon
											.setImageResource(R.drawable.kk_room_admin1_icon);
								}
							}
							break;

						case 4:
							viewHolder.identityIcon.setVisibility(View.VISIBLE);
							viewHolder.identityIcon
									.setImageResource(R.drawable.kk_room_offical_icon);
							break;

						case 5:
							viewHolder.identityIcon.setVisibility(View.VISIBLE);
							viewHolder.identityIcon
									.setImageResource(R.drawable.kk_room_agency_icon);
							break;

						case 7:
							viewHolder.identityIcon.setVisibility(View.VISIBLE);
							viewHolder.identityIcon
									.setImageResource(R.drawable.kk_room_inspector_icon);
							break;

						case 8:
							viewHolder.identityIcon.setVisibility(View.VISIBLE);
							viewHolder.identityIcon
									.setImageResource(R.drawable.kk_room_training_icon);
							break;

						case 9:
							viewHolder.identityIcon.setVisibility(View.VISIBLE);
							viewHolder.identityIcon
									.setImageResource(R.drawable.kk_room_operating_icon);
							break;

						case 10:
							viewHolder.identityIcon.setVisibility(View.VISIBLE);
							viewHolder.identityIcon
									.setImageResource(R.drawable.kk_room_guard_icon);
							break;

						default:
							// Members without a listed identity code get the owner icon only if
							// they are the anchor.
							if (anchorId == member.getUserId()) {
								viewHolder.identityIcon
										.setVisibility(View.VISIBLE);
								viewHolder.identityIcon
										.setImageResource(R.drawable.kk_room_owner_icon);
							} else {
								viewHolder.identityIcon.setVisibility(View.GONE);
							}
							break;
					}

					final ImageView avatar = viewHolder.avatar;
					final RoomMember clickedMember = member;
					int defRes = 0;
					// A sex of 1 selects the men default avatar; any other value selects the women
					// one.
					if (member.getSex() == 1) {
						defRes = ResUtil.getDrawableId("kk_head_avatar_men");
					} else {
						defRes = ResUtil.getDrawableId("kk_head_avatar_women");
					}

					if (member.isStealth()) {
						avatar.setImageResource(R.drawable.kk_room_stealth_head);
					} else if (TextUtils.isEmpty(member.getPortraitUrl())) {
						avatar.setImageResource(defRes);
					} else {
						// The default image is set first so it shows while Glide fetches a 40 dp
						// bitmap, which the target then writes into the captured avatar view.
						avatar.setImageResource(defRes);
						Glide.with(context.getApplicationContext()).load(member.getPortraitUrl()).asBitmap().override((int) (40*AppConfig.density), (int) (40*AppConfig.density)).
								into(new SimpleTarget<Bitmap>() {
									@Override
									public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
										avatar.setImageBitmap(bitmap);
									}
								});
					}

					// The listener is rebound on every bind, so a tap reports the member the row
					// currently shows.
					viewHolder.contentView
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									StatRemark.insertPage(context, "302", "30203");
									if (memberActionListener != null)
										memberActionListener.onUserChanged(clickedMember);
								}
							});

					// Audience rows whose state is anything but -1 have their content hidden; this
					// check never hides on-mic rows.
					if(!isOnliveNode && member.state != -1){
						viewHolder.contentView.setVisibility(View.GONE);
					}

					// For a stealth member the user does not follow, all three activity medals are
					// hidden.
					if(!AppSettings.getInstance().isFollowing(member.getUserId()) && member.isStealth()){
						viewHolder.activityMedalOne.setVisibility(View.GONE);
						viewHolder.activityMedalTwo.setVisibility(View.GONE);
						viewHolder.activityMedalThree.setVisibility(View.GONE);
					} else if(member.getMedalList() != null && member.getMedalList().size() > 0){
						ArrayList<UserMedal> userMedals = member.getMedalList();
						int count = 0;
						// Only medals of types 3, 4 and 5 with display state 1 and a non-empty
						// icon and name count; they fill up to three slots in list order, and
						// later ones are skipped.
						for(int i = 0; i < userMedals.size(); i++){
							UserMedal userMedal = userMedals.get(i);
							if(userMedal != null
									&& (userMedal.getMedalType() == 3 || userMedal.getMedalType() == 4 || userMedal.getMedalType() == 5)
									&& userMedal.getDisplayState() == 1){
								String iconUrl = userMedal.getIconUrl();
								if(!TextUtils.isEmpty(iconUrl) && !TextUtils.isEmpty(userMedal.getMedalName())){
									count++;
									// The cache path is the avatar cache directory plus the URL's
									// hashCode. An existing file is shown directly; otherwise
									// Glide loads a 16 dp bitmap into the slot.
									String localPath = AppConfig.avatarCacheDir + iconUrl.hashCode();
									File file = new File(localPath);
									if(count == 1){
										viewHolder.activityMedalOne.setVisibility(View.VISIBLE);
										if(file.exists()) {
											viewHolder.activityMedalOne.setImageURI(Uri.parse(localPath));
										}else {
											Glide.with(context.getApplicationContext()).load(iconUrl).asBitmap().override((int) (16*AppConfig.density), (int) (16*AppConfig.density)).
													into(viewHolder.activityMedalOne);
										}
									} if(count == 2){
										viewHolder.activityMedalTwo.setVisibility(View.VISIBLE);
										if(file.exists()) {
											viewHolder.activityMedalTwo.setImageURI(Uri.parse(localPath));
										}else {
											Glide.with(context.getApplicationContext()).load(iconUrl).asBitmap().override((int) (16*AppConfig.density), (int) (16*AppConfig.density)).
													into(viewHolder.activityMedalTwo);
										}
									} if(count == 3){
										viewHolder.activityMedalThree.setVisibility(View.VISIBLE);
										if(file.exists()) {
											viewHolder.activityMedalThree.setImageURI(Uri.parse(localPath));
										}else {
											Glide.with(context.getApplicationContext()).load(iconUrl).asBitmap().override((int) (16*AppConfig.density), (int) (16*AppConfig.density)).
													into(viewHolder.activityMedalThree);
										}
									}
								}
							}
						}
					}
				}
			}
			return convertView;
		}

		/**
		 * 绑定视图
		 * @param convertView
		 * @param viewHolder
		 */
		private void bindViewHolder(View convertView,
				MemberViewHolder viewHolder) {
			// All child views are looked up once per inflated row so that later binds can use the
			// holder fields.
			viewHolder.userView = convertView.findViewById(R.id.room_mem_userview);
			viewHolder.loadMoreView = convertView
					.findViewById(R.id.room_mem_loadmoreview);
			viewHolder.guestView = convertView
					.findViewById(R.id.room_mem_guestview);

			viewHolder.guestNameText = (TextView) viewHolder.guestView
					.findViewById(R.id.guest_name);

			viewHolder.titleText = (TextView) viewHolder.userView.findViewById(R.id.user_title);
			viewHolder.contentView = viewHolder.userView
					.findViewById(R.id.user_content);
			viewHolder.avatar = (ImageView) viewHolder.userView
					.findViewById(R.id.user_avatar);
			viewHolder.levelIcon = (ImageView) viewHolder.userView
					.findViewById(R.id.a_lv);
			viewHolder.liveIcon = (ImageView) viewHolder.userView
					.findViewById(R.id.live_icon);
			viewHolder.onLiveLabel = (TextView) viewHolder.userView
					.findViewById(R.id.on_live);
			viewHolder.nameText = (TextView) viewHolder.userView
					.findViewById(R.id.user_name);
			viewHolder.richLevelIcon = (ImageView) viewHolder.userView
					.findViewById(R.id.r_lv);
			viewHolder.familyMedalText = (TextView) viewHolder.userView
					.findViewById(R.id.family_medal_icon);
			viewHolder.vipIcon = (ImageView) viewHolder.userView
					.findViewById(R.id.vip_icon);
			viewHolder.luckIcon = (ImageView) viewHolder.userView
					.findViewById(R.id.luck_icon);
			viewHolder.rankIcon = (ImageView) viewHolder.userView
					.findViewById(R.id.rank_icon);
			viewHolder.platformIcon = (ImageView) viewHolder.userView
					.findViewById(R.id.platform_icon);
			viewHolder.identityIcon = (ImageView) viewHolder.userView
					.findViewById(R.id.identity_icon);
			// medalClickListener is read at this moment, so setMedalClickListener must come before
			// rows are inflated for its listener to reach them.
			viewHolder.familyMedalText.setOnClickListener(medalClickListener);
			viewHolder.activityMedalOne = (ImageView) viewHolder.userView.findViewById(R.id.activity_medal_one);
			viewHolder.activityMedalTwo = (ImageView) viewHolder.userView.findViewById(R.id.activity_medal_two);
			viewHolder.activityMedalThree = (ImageView) viewHolder.userView.findViewById(R.id.activity_medal_three);
		}

		class MemberViewHolder {
			View userView;
			View loadMoreView;
			View guestView;

			TextView guestNameText;
			TextView titleText;
			View contentView;
			ImageView avatar;
			ImageView levelIcon;
			ImageView liveIcon;
			TextView onLiveLabel;
			TextView nameText;
			ImageView richLevelIcon;
			TextView familyMedalText;
			ImageView vipIcon;
			ImageView luckIcon;
			ImageView rankIcon;
			ImageView platformIcon;
			ImageView identityIcon;
			ImageView activityMedalOne;
			ImageView activityMedalTwo;
			ImageView activityMedalThree;

			/**
			 * Resets the title and optional icons to GONE before a recycled row is bound again.
			 */
			public void hideIcons() {
				titleText.setVisibility(View.GONE);
				luckIcon.setVisibility(View.GONE);
				liveIcon.setVisibility(View.GONE);
				onLiveLabel.setVisibility(View.GONE);
				levelIcon.setVisibility(View.GONE);
				familyMedalText.setVisibility(View.GONE);
				rankIcon.setVisibility(View.GONE);
				activityMedalOne.setVisibility(View.GONE);
				activityMedalTwo.setVisibility(View.GONE);
				activityMedalThree.setVisibility(View.GONE);
			}
		}

		@Override
		public void onCancel() {
			// Zeroes the counts and empties the on-mic block, then redraws, leaving only what the
			// counts allow.
			itemCount = 0;
			loadedCount = 0;
			totalCount = 0;
			onliveMembers.clear();
			notifyDataSetChanged();
		}

		@Override
		public void onBegin() {
			// Clears the loaded list, counts and selection without notifying; the next updateData
			// redraws.
			itemCount = 0;
			if(loadedMembers != null) {
				loadedMembers.clear();
			}
			loadedCount = 0;
			totalCount = 0;
			selectedMember = null;
		}

		/**
		 * 更改观众界面的数据
		 * @param totalMemberCount
		 * @param loadedCount
		 * @param tempItemCount
		 * @param members
		 */
		public void updateData(int totalMemberCount, int loadedCount,
				int tempItemCount, ArrayList<RoomMember> members, ArrayList<RoomMember> onlieMemebers) {
			DebugLog.debug(TAG, ">>>>>notifyViewersDataSetChanged:" + loadedCount + "/"
					+ totalMemberCount + "  itemCount=" + tempItemCount
					+ " memSize:" + members.size());
			// The counts and the audience list are replaced whole on each call; nothing is merged.
			this.totalCount = totalMemberCount;
			this.loadedCount = loadedCount;
			this.itemCount = tempItemCount;
			this.loadedMembers.clear();
			this.loadedMembers.addAll(members);

			// Only mode 2 keeps an on-mic block; other modes empty it. Both paths notify the list.
			if(mode == 2){
				updateOnliveList(onlieMemebers);
			}else {
				this.onliveMembers.clear();
				notifyDataSetChanged();
			}
		}

		private void updateOnliveList(ArrayList<RoomMember> onliveMembers ) {
			DebugLog.debug(TAG, ">>>>>notifyOnLiveDataSerChanged");
			// With filterMode 1 the block keeps the user's own entry and members whose state is
			// not 0; otherwise it copies the list as given.
			if (RoomAudiencePop.this.filterMode == 1) {
				ArrayList<RoomMember> filteredList = new ArrayList<>();
				for (RoomMember member : onliveMembers) {
					if (member.getUserId() == AppSettings.getInstance().getUserId()
							|| member.state != 0) {
						filteredList.add(member);
					}
				}

				this.onliveMembers.clear();
				this.onliveMembers.addAll(filteredList);
			} else {
				this.onliveMembers.clear();
				this.onliveMembers.addAll(onliveMembers);
			}

			// The header count follows the filtered size, not the size of the list passed in.
			if(totalNumberText != null) {
				totalNumberText.setText(context.getString(R.string.onlive_total_number, String.valueOf(this.onliveMembers.size())));
			}
			super.notifyDataSetChanged();
		}

		@Override
		public void onEnd() {
			// Ending resets the adapter exactly as onBegin does.
			onBegin();
		}
	}

	/**
	 * 处理PopupWindow刷新消息的句柄
	 */
	private static class RefreshHandler extends Handler {
		/**
		 * The weak reference lets a dismissed popup be collected while messages are still queued;
		 * once it is gone, dispatchMessage drops them.
		 */
		private WeakReference<RoomAudiencePop> popupRef;

		public RefreshHandler(RoomAudiencePop popup) {
			this.popupRef = new WeakReference<RoomAudiencePop>(popup);
		}

		@Override
		public void dispatchMessage(Message msg) {
			RoomAudiencePop popup = this.popupRef.get();
			if (popup == null) {
				return;
			}

			switch (msg.what) {
			case MSG_REFRESH_LIST: {
                DebugLog.debug(TAG, "MSG_REFRESH_LIST" + "----刷新观众列表");
                popup.dismissLoadingDialog();

                popup.separateMembersList(msg.arg1 == 1);
                // In room type 13 only the member whose id equals profileC and the room's owner
                // are listed. Total 10 gives loadedCount 8 and itemCount 3, so with 2 matches the
                // third row is the guest row showing 8.
                if (popup.room.getRoomType() == 13) {
                    popup.filteredMembers.clear();
                    for (RoomMember member : popup.members) {
                        if (member.getUserId() == CommonSettings.getInstance().getProfileC()
                                || member.getUserId() == popup.room.getUserId()) {
                            popup.filteredMembers.add(member);
                        }
                    }
                    popup.adapter.updateData(popup.totalMemberCount, popup.totalMemberCount - 2, 3,
                            popup.filteredMembers, popup.onliveMembers);
                } else {
                    // Other rooms pass the outer counts and lists unchanged; updateData copies
                    // them.
                    popup.adapter.updateData(popup.totalMemberCount, popup.memberOffset,
                            popup.tempItemCount, popup.members,
                            popup.onliveMembers);
                }

                // The title shows the full total, including on-mic members.
                if (popup.titleText != null) {
                    popup.titleText.setText(popup.context.getString(R.string.kk_room_tab_viewer, String.valueOf(popup.totalMemberCount)));
                }
            }
			break;


			case MSG_REFRESH_ONLIVE_LIST: {
				DebugLog.debug(TAG, "MSG_REFRESH_ONLIVE_LIST----刷新麦序列表");
				popup.dismissLoadingDialog();
				// Like MSG_REFRESH_LIST, but it also updates the on-mic header count and always
				// passes the unfiltered members list.
				popup.separateMembersList(true);
				if (popup.titleText != null) {
					popup.titleText.setText(popup.context.getString(R.string.kk_room_tab_viewer, String.valueOf(popup.totalMemberCount)));
				}

				if(popup.totalNumberText != null){
					popup.totalNumberText.setText(popup.context.getString(R.string.onlive_total_number, String.valueOf(popup.onliveMembers.size())));
				}

                popup.adapter.updateData(popup.totalMemberCount, popup.memberOffset,
                        popup.tempItemCount, popup.members,
                        popup.onliveMembers);
			}
			break;

			case MSG_DELAY_HIDE:{
				// Sets the exit animation after show; onHide sets it back to 0.
				popup.setAnimationStyle(R.style.AnimationRightFade);
				popup.update();
				break;
			}

			case MSG_REQ_MIC:{
				popup.updateRequestMicPanel(false);
				break;
			}

			case MSG_MODECHANGE:{
				popup.applyModeChange();
				break;
			}
			case MSG_SHOW_LOADING: {
                // progressBar is bound in initView, so these two messages need initView to have
                // run.
                popup.progressBar.setVisibility(View.VISIBLE);
                break;
            }

            case MSG_DISMISS_LOADING: {
                popup.dismissLoadingDialog();
                popup.progressBar.setVisibility(View.INVISIBLE);
                break;
            }

			default:
				break;
			}

		}

	}
}
