package com.galmeto.meshow.push.bottombar;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.bangim.app.unread.UnreadCounter;
import com.galmeto.kkcommon.room.parser.GiftMessageParser2;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.struct.RoomInfo3;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.CustomDialog;
import com.galmeto.kkpush.PushSettings;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.push.R;
import com.galmeto.meshow.push.model.GiftRecord;
import com.galmeto.meshow.push.popup.BeautyPasterPopup;
import com.galmeto.meshow.push.popup.GiftRecordPopup;
import com.galmeto.meshow.push.popup.MicListPopup;
import com.galmeto.meshow.push.popup.BaseMorePopup;
import com.galmeto.meshow.push.popup.RightFadePopup;
import com.galmeto.meshow.room.UI.vert.mgr.BaseRoomPresenter;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks.PkCallback;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks.RoomCallback;
import com.galmeto.meshow.room.UI.vert.mgr.RoomEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class BottomBar extends BaseRoomPresenter implements UnreadCounter.CountListener, RoomEventListener.MicListener, RoomEventListener.VisibilityListener, RoomEventListener.HostListener
{
	protected Context context;
		
	RoomCallback roomCallback;
	protected RoomPopper popupManager;
	
	private final View bottomLayout;
	private final ImageView chatButton;
	private final ImageView moreButton;
	protected RelativeLayout beautyPkLayout;
	private ImageView pkButton;
	protected final View beautyFaceLayout;
	private final ImageView beautifyFaceButton;
	private TextView chatNumText;
	private ImageView micButton;
	private RelativeLayout micNumLayout;
	private ImageView micNumBg;
	private TextView micNumText;
	
	protected final boolean programNoPk;
	
	protected BaseMorePopup morePanel;
	private GiftRecordPopup featurePanel;
	private BeautyPasterPopup beautyPanel;
	private MicListPopup micListPanel;
	private MicLevelComparator micComparator;
	
	private boolean faceBeautyEnabled = true;
	private RoomInfo3 roomUser;
	
	private List<GiftRecord> chatMessages = new ArrayList<GiftRecord>();
	
	private ArrayList<RoomMember> pendingMics = new ArrayList<RoomMember>();
	private ArrayList<RoomMember> onMicUsers = new ArrayList<RoomMember>(); 
	private Object lock = new Object();

	private boolean audioOn = false;
	
	protected int bottomStyle = PushSettings.getInstance().getPushMicMode();
	
	protected BottomBar(Context context, View root, RoomCallback callback, RoomPopper popupManager, boolean programNoPk)
	{
		this.context = context;
		UnreadCounter.initInstance().addListener(this);
		
		this.roomCallback = callback;
		this.popupManager = popupManager;
		
		bottomLayout = root.findViewById(R.id.bottom_layout);
		
		chatButton = (ImageView) root.findViewById(R.id.btn_private_chat);
		chatButton.setOnClickListener(bottomClickListener);
		
		moreButton = (ImageView) root.findViewById(R.id.btn_more);
		moreButton.setOnClickListener(bottomClickListener);
		
		beautyPkLayout = (RelativeLayout)root.findViewById(R.id.beauty_pk_layout);
		
		pkButton = (ImageView) root.findViewById(R.id.btn_pk);
		pkButton.setOnClickListener(bottomClickListener);
		
		beautyFaceLayout = root.findViewById(R.id.beauty_face_layout);
		
		beautifyFaceButton = (ImageView) root.findViewById(R.id.btn_beautify_face);
		beautifyFaceButton.setOnClickListener(bottomClickListener);

		if (root.findViewById(R.id.btn_screen_record) != null)
			root.findViewById(R.id.btn_screen_record).setOnClickListener(bottomClickListener);
		
		// On KitKat and older the beauty controls are hidden entirely.
		if (Build.VERSION.SDK_INT<=Build.VERSION_CODES.KITKAT) {
			beautyFaceLayout.setVisibility(View.GONE);
			root.findViewById(R.id.btn_beautify_face).setVisibility(View.GONE);
		}
				
		chatNumText = (TextView) root.findViewById(R.id.chat_num);
		
		micButton = (ImageView) root.findViewById(R.id.btn_mic);
		micButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (horizontal)
					CommonUtil.showToastSafely(context.getString(R.string.kk_meshow_push_hori_mic_limit_tip));
				else
					showMicPanel();
			}
		});
		
		micNumLayout = (RelativeLayout) root.findViewById(R.id.mic_num_ly);
		micNumBg = (ImageView) root.findViewById(R.id.mic_num_bg);
		micNumText = (TextView) root.findViewById(R.id.mic_num);
		
		// The unread badge is set from the current total, because the listener above only reports
		// later changes.
		updateChatNum(UnreadCounter.initInstance().getTotalUnread());
		
		this.programNoPk = programNoPk;
	}
	
	public static BottomBar createProgramMode(Context context, View root, RoomCallback callback, RoomPopper popupManager)
	{
		return new BottomBar(context, root, callback, popupManager, true);
	}
	
	public static BottomBar createDefault(Context context, View root, RoomCallback callback, RoomPopper popupManager)
	{
		return new BottomBar(context, root, callback, popupManager, false);
	}
	
	@Override
	public void onCountChanged(final int count)
	{
		updateChatNum(count);
	}
	
	private void updateChatNum(final int count)
	{
		// Zero or a negative count hides the badge; 1 to 9 uses the narrow background, 10 and
		// above the wide one, and anything over 99 is shown as "99+".
		if (count > 0)
		{
			chatNumText.setVisibility(View.VISIBLE);
			if (count < 10)
			{
				chatNumText.setBackgroundResource(R.drawable.kk_sunshine_red_bg);
				final String numStr = String.valueOf(count);
				chatNumText.setText(numStr);
			}
			else if (count >= 10)
			{
				chatNumText.setBackgroundResource(R.drawable.kk_sunshine_red_ten_bg);
				final String numStr = count > 99 ? "99+" : String.valueOf(count);
				chatNumText.setText(numStr);
			}
		}
		else
		{
			chatNumText.setVisibility(View.GONE);
		}
	}
	
	public void show5()
	{
		bottomLayout.setVisibility(View.VISIBLE);
	}
	
	public void hide()
	{
		bottomLayout.setVisibility(View.GONE);
	}
	
	public void makeInvisible()
	{
		bottomLayout.setVisibility(View.INVISIBLE);
	}
	
	public void applyBeauty(boolean show)
	{
		ensureMorePanel();
		ensureBeautyPanel();
		if (beautyPanel != null)
			beautyPanel.setNewBadgeVisible(show);
	}
	
	public void addOnMicUser(RoomMember u) {
		synchronized (lock) {
			if (u != null) {
				if (onMicUsers == null) {
					onMicUsers = new ArrayList<>();
				}
				// The user is removed and added again so the list holds one entry per member and
				// always reflects the latest state before it is re-sorted.
				if (onMicUsers.contains(u)) {
					onMicUsers.remove(u);
				}
				onMicUsers.add(u);
				if (micComparator == null)
					micComparator = new MicLevelComparator();
				Collections.sort(onMicUsers, micComparator);
				// The visible list is refreshed only while the mic list is the popup being shown;
				// otherwise showMicPanel hands over the current list the next time it opens.
				if (popupManager != null && popupManager.getContent() instanceof MicListPopup && popupManager.isShowing() && micListPanel != null){
					// View changes are posted because this method may be called off the UI thread
					// under the lock; the posted task hands over a copy taken under the lock.
					final ArrayList<RoomMember> micCopy = new ArrayList<RoomMember>(onMicUsers);
					postToMain(new Runnable() {
						@Override
						public void run() {
							micListPanel.setMicList(micCopy);
						}
					});
				}
			}
		}
	}

	private boolean horizontal = false;
	public void setHorizontal(boolean hori) {
		this.horizontal = hori;
	}
	
    public void showOfflineMicDialog(final RoomMember roomMember) {
    	postToMain(new Runnable() {
			@Override
			public void run() {
				CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(context);
				builder.setTitle(context.getString(R.string.kk_mic_error));
				builder.setTitleColor(R.color.kk_room_text_gray);
				String name = "用户";
				if (null != roomMember) {
					name = roomMember.getNickname();
				}

				if (!TextUtils.isEmpty(name)) {
					builder.setMessage(Html.fromHtml(ResUtil.getFormattedString(R.string.kk_user_off_line_mic, name)));
				}
				builder.setPositiveButton(context.getString(R.string.kk_know), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		});
    }
	
	public void removeOnMicUser(final long userId)
	{
		synchronized (lock)
		{
			if(onMicUsers != null && onMicUsers.size() != 0)
			{
				RoomMember reMember = null;
				for(RoomMember uM : onMicUsers)
				{
					if(uM!= null && uM.getUserId() == userId)
					{
						reMember = uM;
						break;
					}
				}

				if(reMember!=null)
				{
					onMicUsers.remove(reMember);
					if (micListPanel != null) 	
					{
						final ArrayList<RoomMember> micCopy = new ArrayList<RoomMember>(onMicUsers);
						postToMain(new Runnable() {
							@Override
							public void run() 
							{
								micListPanel.setMicList(micCopy);							
							}
						});
					}
					
					// A user who leaves the mic while still pending is also dropped from the badge
					// count.
					if(pendingMics.contains(reMember))
					{
						pendingMics.remove(reMember);
						postToMain(new Runnable() {
							@Override
							public void run() {
								updateMicBadge();
							}
						});
					}
				}
			}
		}	
	}
	
	public void clearOnMicUsers() {
		synchronized (lock) {
			if (onMicUsers != null) {
				onMicUsers.clear();
				// Pending applicants are cleared along with the on-mic list, so the badge drops to
				// zero on the UI thread afterwards.
				pendingMics.clear();

				if(micListPanel != null)
				{
					micListPanel.clearPendingUps();
				}
				
				final ArrayList<RoomMember> micCopy = new ArrayList<RoomMember>(onMicUsers);
				postToMain(new Runnable() {
					@Override
					public void run() {
						if (micListPanel != null) {
							micListPanel.setMicList(micCopy);
						}
						updateMicBadge();
					}
				});
				
			}
		}
	}
	
	private void resetMicLists()
	{
		if(onMicUsers != null)
		{
			onMicUsers.clear();
		}
		
		if(micListPanel!=null)
		{
			micListPanel.clearPendingUps();
		}
		
		if(pendingMics!=null)
		{
			pendingMics.clear();
			updateMicBadge();
		}
	}

	public void showMicPanel()
	{	
		if (popupManager != null && context != null && roomCallback != null)
		{
			// Every panel shares one popup manager, so whichever panel is open is dismissed before
			// the new content is set.
			if (popupManager.isShowing())
			{
				popupManager.dismiss();
			}
			
			if (micListPanel == null) {
				micListPanel = new MicListPopup(context, micListProvider, programNoPk);
			}

			// The listener, list, mic-enabled flag and mode are set again on every show, because
			// the panel is created once and reused.
			micListPanel.setListener(roomCallback);
			micListPanel.setMicList(onMicUsers);
			micListPanel.setMicEnabled(audioOn);
			micListPanel.setMicMode(bottomStyle);

			popupManager.setContent(micListPanel);
			popupManager.showAlignedTop(Gravity.BOTTOM);
			popupManager.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// The pending badge is reset only when the popup closing is the mic list,
					// because the shared popup manager also hosts the more, beauty and feature
					// panels.
					if (popupManager.getContent() instanceof MicListPopup) {
						pendingMics.clear();
						updateMicBadge();
					}
				}
			});
		}
	}
	
	public void showMorePanel()
	{	
		if (popupManager != null && context != null && roomCallback != null)
		{
			if (popupManager.isShowing())
			{
				popupManager.dismiss();
			}
			
			ensureMorePanel();
			
			popupManager.setContent(morePanel);
			popupManager.setStatInfo(null, "405", context);
			popupManager.showAlignedTop(Gravity.BOTTOM);
			
			StatRemark.insertPage("401", "40102"); 
		}
	}
	
	protected void ensureMorePanel()
	{
		if (morePanel == null) {
			morePanel = new BaseMorePopup(context, popupManager.getAnchorView(), roomCallback, programNoPk);
		}

		morePanel.setWishHidden(horizontal);
	}
		
	public void dismissPopup()
	{
		if (popupManager != null)
		{
			if (popupManager.isShowing())
			{
				popupManager.dismiss();
			}
		}
	}
	
	@Override
	protected void onKeyboardVisibility(boolean visible) {		
		super.onKeyboardVisibility(visible);
		// The beauty panel's compact mode follows the keyboard visibility reported here and is
		// applied when the panel is next shown.
		this.faceBeautyEnabled = visible;
	}
	
	public void showBeautyPanel() {
		if (popupManager != null && context != null) {
			if (popupManager.isShowing()) {
				popupManager.dismiss();
			}

			ensureBeautyPanel();
			beautyPanel.setCompactMode(faceBeautyEnabled);
			popupManager.setContent(beautyPanel);
			// The beauty panel is placed 20 dp right of and 56 dp above the anchor view.
			popupManager.showAt(getAnchorView(), CommonUtil.dpToPx(20.0F), -CommonUtil.dpToPx(56.0F));
		}
	}

	protected View getAnchorView(){
		return beautifyFaceButton;
	}
	
	private void ensureBeautyPanel() {
		if (beautyPanel == null) {
			beautyPanel = new BeautyPasterPopup(context, popupManager, roomCallback);
		}
	}
		

	public void showFeaturePanel()
	{	
		if (popupManager != null && context != null && roomCallback != null)
		{
			if (popupManager.isShowing())
			{
				popupManager.dismiss();
			}
			
			if(featurePanel == null)
			{
				// The panel type is chosen by orientation only when it is first created; changing
				// orientation later keeps the same instance.
				if(horizontal)
					featurePanel = new RightFadePopup(context);
				else
					featurePanel = new GiftRecordPopup(context);
			}
			featurePanel.setGiftList(chatMessages);
			popupManager.setContent(featurePanel);
			
			if(horizontal)
				popupManager.showAlignedTop(Gravity.RIGHT);
			else
				popupManager.showAlignedTop(Gravity.BOTTOM);
		}
	}
	
	public void startMorePanel()
	{
		if (morePanel != null)
		{
			morePanel.updateFlipFlashVisibility();
		}
	}
	
	public void stopMorePanel()
	{
		if (morePanel != null)
		{
			morePanel.updateFlashState();
		}
	}
	
	public void resumeMorePanel()
	{
		if (morePanel != null)
		{
			morePanel.updateMicState();
		}
	}

	public void refreshMorePanel()
	{
		if (morePanel != null)
		{
			morePanel.updateFlipState();
		}
	}
	
	View.OnClickListener bottomClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int id = v.getId();
			if (id == R.id.btn_private_chat)
			{
				roomCallback.openPrivateChat();
			}
			else if (id == R.id.btn_more)
			{
				showMorePanel();
			}
			else if (id == R.id.btn_pk)
			{
				if(horizontal)
					CommonUtil.showToastSafely(context.getString(R.string.kk_meshow_push_hori_pk_limit_tip));
				else if(programNoPk)
				{
					CommonUtil.showToastSafely(context.getString(R.string.kk_is_program_no_pk));						
				}
				else
				{
					if (roomCallback != null && roomCallback instanceof PkCallback) {
						((PkCallback) roomCallback).showPkPanel();
					}
				}
			}
			else if (id == R.id.btn_beautify_face)
			{
				showBeautyPanel();
			}
			else if (id == R.id.btn_screen_record)
			{
				roomCallback.startScreenRecord();
			}
		}
	};
	
	// Higher mic state first
	class MicLevelComparator implements Comparator<Object>
	{
		@Override
		public int compare(Object a, Object b)
		{
			return compareLevel((RoomMember) a, (RoomMember) b);
		}
		
		public int compareLevel(RoomMember a, RoomMember b)
		{
			int level1 = a.state;
			int level2 = b.state;

			// The result is negative when a has the higher state, so sorting with this comparator
			// puts higher mic states first; e.g. states 2 and 1 give 1 - 2 = -1, so a comes first.
			int result = level2 - level1;
			
			return result;
		}
	}
	
	public void addChatMessage(GiftMessageParser2 gift)
	{
		if (gift != null)
		{
			GiftRecord chatMessage = toChatMessage(gift);

			// Only gifts addressed to the current user are recorded; a null conversion or a gift
			// to someone else leaves the list unchanged.
			if (chatMessage != null && chatMessage.receiverId == AppSettings.getInstance().getCurrentUserId()) {
				// merge
				for (int i = 0, size = chatMessages.size(); i < size; i++) {
					GiftRecord m = chatMessages.get(i);
					// A record is merged only when sender, receiver and gift all match and the two
					// arrive less than 3000 ms apart; e.g. 5 roses at t=1000 and 3 more at t=3500
					// become one record of 8 at the head, while a third batch at t=7000 starts a
					// new record.
					if (m.senderId == chatMessage.senderId && m.receiverId == chatMessage.receiverId && m.giftId == chatMessage.giftId && Math.abs(m.sendTime - chatMessage.sendTime) < 3000) {
						// remove firstly, then add to head
						chatMessages.remove(m);
						// The counts add up, so the incoming record carries the running total and
						// the old record is discarded.
						chatMessage.count += m.count;
						break;
					}
				}
				// add to head
				chatMessages.add(0, chatMessage);
				// The list is capped at 50 entries; because at most one entry is added per call,
				// dropping the single oldest entry at the tail keeps it at the cap.
				if (chatMessages.size() > 50) {
					chatMessages.remove(chatMessages.size() - 1);
				}
			}
		}
	}
	
	private GiftRecord toChatMessage(GiftMessageParser2 gift)
	{
		GiftRecord chatMessage = null;
		if (gift != null)
		{
			chatMessage = new GiftRecord();
			chatMessage.senderName = gift.getSenderInfo().getNickname();
			chatMessage.senderId = gift.getSenderInfo().getUserId();
			chatMessage.receiverName = gift.getReceiverInfo().getNickname();
			chatMessage.receiverId = gift.getReceiverInfo().getUserId();
			chatMessage.giftId = gift.getGiftId();
			chatMessage.giftName = gift.getGiftName();
			chatMessage.giftUnit = gift.getUnit();
			chatMessage.count = gift.getGiftCount();
			
			chatMessage.price = gift.getSendPrice();

			chatMessage.sendTime = System.currentTimeMillis();

			chatMessage.moneyType = gift.moneyType;
		}
		
		return chatMessage;
	}
	
	@Override
	public void onDestroy2()
	{
		super.onDestroy2();

		if (UnreadCounter.initInstance() != null) {
			UnreadCounter.initInstance().removeListener(this);
		}

		chatMessages.clear();
		
		// After destroy the chat and mic lists are null, so the add and remove methods that read
		// them without null checks must not be called.
		chatMessages = null;
		roomCallback = null;
		popupManager = null;
		morePanel = null;
		featurePanel = null;
		micListPanel = null;
		
		if(pendingMics != null) {
			pendingMics.clear();
			pendingMics = null;
		}

		if(onMicUsers != null) {
			onMicUsers.clear();
			onMicUsers = null;
		}
	}

	private MicListPopup.MicListSource micListProvider = new MicListPopup.MicListSource() {
		@Override
		public ArrayList<RoomMember> getMicList() {
			return onMicUsers;
		}
	};
	
	private void updateMicBadge() {
		if(pendingMics.size() > 0)
		{
			micButton.setImageResource(bottomStyle == 3 ? R.drawable.kk_push_mic_dark_img : R.drawable.kk_push_mic_new_img);
			micNumLayout.setVisibility(View.VISIBLE);
			// Ten or more pending applicants switch to the wide badge background; the exact count
			// is shown without any cap.
			if(pendingMics.size() > 9)
			{
				micNumBg.setBackgroundResource(R.drawable.kk_sunshine_red_ten_bg);
			}else
			{
				micNumBg.setBackgroundResource(R.drawable.kk_sunshine_red_bg);
			}
			
			micNumText.setText(String.valueOf(pendingMics.size()));
		}
		else
		{
			micButton.setImageResource(bottomStyle == 3 ? R.drawable.kk_push_mic_dark_img : R.drawable.kk_push_mic_img);
			micNumLayout.setVisibility(View.GONE);
			// When nothing is pending the badge is hidden and reset to the narrow background and
			// "0", so the next applicant starts from a clean state.
			micNumBg.setBackgroundResource(R.drawable.kk_sunshine_red_bg);
			micNumText.setText(String.valueOf(0));
		}
	}
	
	public void addMicApplicant(final RoomMember applicant)
	{
        if (applicant != null)
        {
        	synchronized (lock) {
        	if(onMicUsers == null)
        	{
        		onMicUsers = new ArrayList<RoomMember>();
        	}
        	// An applicant is counted as pending only if not already on the mic and not already
        	// pending, so repeated requests never inflate the badge.
        	if(!onMicUsers.contains(applicant)
        			&&!pendingMics.contains(applicant))
        	{
        		pendingMics.add(applicant);
        	}
        	}
        	
        	postToMain(new Runnable() {
				@Override
				public void run() {
					updateMicBadge();
				}
			});
        	
        	// State 2 removes the user from the popup's pending-up entries.
        	if (micListPanel != null && applicant.state == 2) {
				micListPanel.removePendingUp(applicant.getUserId());
        	}
        	
        	if(roomCallback!= null && applicant != null)
        	{
        		// A user already on the mic has the new state copied onto the stored instance,
        		// which is then re-sorted through addOnMicUser; a new applicant is passed to the
        		// room callback instead.
        		if(onMicUsers != null && onMicUsers.contains(applicant))
        		{
        			RoomMember tempUser = null;
    				for(RoomMember uM : onMicUsers)
    				{
    					if(uM!= null && uM.getUserId() == applicant.getUserId())
    					{
    						tempUser = uM;
    						break;
    					}
    				}
    				if (tempUser != null)
    				{
    					tempUser.state = applicant.state;
    					addOnMicUser(tempUser);
    				}
        		}
        		else 
        		{
        			roomCallback.onMicRequest(applicant.getUserId(), applicant.state);
				}
        	}
        }
	}
	
	/** A disabled mic button is dimmed and takes no clicks (e.g. while a dance PK runs). */
	public void setMicDisabled(boolean disabled)
	{
		micButton.setEnabled(!disabled);
		micButton.setAlpha(disabled ? 0.5f : 1f);
	}

	/** True while any user is on the mic. */
	public boolean isMicOn()
	{
		synchronized (lock)
		{
			return onMicUsers != null && !onMicUsers.isEmpty();
		}
	}

	/** Shows the current pending-mic badge and unread chat count again. */
	public void refresh()
	{
		postToMain(new Runnable() {
			@Override
			public void run() {
				if (pendingMics != null)
					updateMicBadge();
				updateChatNum(UnreadCounter.initInstance().getTotalUnread());
			}
		});
	}
	
	public void setMicState(long mUserId, int mMicState)
	{
		if (micListPanel != null)
		{
			micListPanel.updateMicMute(mUserId, mMicState);
		}
	}
	
	public void setBottomStyle(int style) {
		bottomStyle = style;

		// Style 3 hides the beauty and PK controls and switches the buttons to dark icons; every
		// other style restores the normal layout.
		if (style == 3) {
			beautyFaceLayout.setVisibility(View.GONE);
			beautyPkLayout.setVisibility(View.GONE);
			chatButton.setImageResource(R.drawable.kk_meshow_push_room_bottom_message_dark_selector);
			micButton.setImageResource(R.drawable.kk_push_mic_dark_img);
			moreButton.setImageResource(R.drawable.kk_meshow_push_room_bottom_more_dark_selector);
		} else {
			beautyFaceLayout.setVisibility(View.VISIBLE);
			beautyPkLayout.setVisibility(View.VISIBLE);
			chatButton.setImageResource(R.drawable.kk_meshow_push_room_bottom_message_selector);
			micButton.setImageResource(R.drawable.kk_push_mic_img);
			moreButton.setImageResource(R.drawable.kk_meshow_push_room_bottom_more_selector);
		}

		ensureMorePanel();
		morePanel.setMode(style);
	}
	
	@Override
	public void onHostIdChanged(long gameId) {
		roomUser = AppSettings.getInstance().findGameInfo(gameId);
	}
	
	@Override
	public void setGameDisabled(boolean gameOpen) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)bottomLayout.getLayoutParams();
		if (gameOpen) {
			// While the game layer is open the margin is raised only once the game's info has been
			// loaded (onHostIdChanged); without it the layout is left as it is.
			if(roomUser == null) return;
			params.setMargins(0, 0, 0, CommonUtil.getItemHeight());
		} else {
			params.setMargins(0, 0, 0, 0);
		}
		bottomLayout.setLayoutParams(params);
	}
	
	/***********************************************房间事件 start************************************************************/
	@Override
	public void onMicTextReceived(String text) {}
	
	@Override
	public void onMicSeatChanged(long guestId, int event) {}
	
	@Override
	public void onNewRoom(GiftBundle gift) {}
	
	@Override
	public void onMicIndexChanged(int mode) {}
	
	@Override
	public void onMicStateChanged(long userId, int reason) {
		removeOnMicUser(userId);
	}
	
	@Override
	public void onMicListUpdated(long userId, ArrayList<Long> addedList, ArrayList<Long> removedList) {}
	
	@Override
	public void onMicRoleChanged(int state) {}
	
	@Override
	public void onMicMessage(String msg)
	{}
	
	@Override
	public void onShow()
	{}

	@Override
	public void onHide()
	{}
	
	@Override
	public void onMicReset() {}
	
	@Override
	public void onMicClosed() {}
	/***********************************************房间事件 end************************************************************/

	@Override
	public void onMicToggled(final boolean audioOn) {
		this.audioOn = audioOn;
		postToMain(new Runnable() {
			@Override
			public void run() {
				// Turning audio off clears the on-mic and pending lists and resets the badge on
				// the UI thread before the panel is disabled.
				if (!audioOn) {
					/*重置音频相关信息*/
					resetMicLists();
				}
				if (micListPanel != null) {
					micListPanel.setMicEnabled(audioOn);
				}
			}
		});
	}
}
