/*
 * Controls the background-play strip on the main screen, which shows the room playing in the
 * background and lets the user return to it or stop it. Its views are found at construction.
 * TaskManager events arriving at onResult either show the strip filled from a GiftBundle, or hide
 * it and clear playingInfo, keeping the AppSettings back-play flag in step. Tapping the strip
 * re-enters the playing room. The close button stops all players, closes the room socket and
 * dispatches a stop event. onEnd must run to unregister.
 */
package com.galmeto.meshow.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.event.StateListener;
import com.galmeto.kkcommon.ijkplayer.PlayerManager;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.callback.BaseRequest;
import com.galmeto.kkcommon.net.message.RoomSocketManager;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.ParseResult;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.dynamic.BackPlayControl;

public class BackPlayView implements StateListener,ResultCallback<BaseParser> {
	
	private String listenerKey;
	private GiftBundle playingInfo;
	View parentView;
	Context context;
	View backPlayArea;
	ImageView playingAnimation, closeButton;
	CircleImageView actorAvatar;
	TextView actorName;
	
	public BackPlayView(Context context, View parentView) {
		this.context = context;
		this.parentView = parentView;
		// The returned key is kept so that onEnd can unregister.
		listenerKey = TaskManager.getInstance().registerWithAlias(this, "BackPlayingMgr");
		initViews();
	}
	private void initViews() {
		backPlayArea =parentView.findViewById(R.id.backplay_area);
		backPlayArea.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onAreaClick();
			}
		});
		actorAvatar = (CircleImageView)backPlayArea.findViewById(R.id.backplay_actor);
		actorAvatar.setDrawBackground(false);
		actorName = (TextView)parentView.findViewById(R.id.backplay_actor_name);
		playingAnimation = (ImageView)parentView.findViewById(R.id.backplaying_animation);
		closeButton = (ImageView)parentView.findViewById(R.id.backplay_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onCloseClick();
			}
		});
	}

	private void onAreaClick() {
		// There is no room to enter until an event with code2 of 1 has stored a GiftBundle.
		if (playingInfo==null)
			return;
		// The room id is passed as both of the first two id arguments, and the cast below requires
		// context to be an Activity.
		CommonUtil.enterRoomById(context, playingInfo.getRoomId(), playingInfo.getRoomId(), playingInfo.getType(), playingInfo.getRoomMode());
		((Activity)context).overridePendingTransition(R.anim.kk_casual_chat_room_in,
				R.anim.kk_casual_main_out);
	}
	

	private void onCloseClick() {
		backPlayArea.setVisibility(View.GONE);
		PlayerManager.getInstance().stopAll();
		// The socket is paused and then closed, the same order the deferred teardown in onResult
		// uses.
		RoomSocketManager.getInstance().pauseSocket();
		RoomSocketManager.getInstance().closeSocket();
		// tell the listeners that background play stopped (code 0)
		TaskManager.getInstance().dispatchEvent(new BaseRequest() {
			
			@Override
			public BaseParser getResult() {
				return createResult();
			}

			@Override
			public int getId() {
				// This is the same id as the state case in onResult, and the result carries code 0
				// set through setCode.
				return -65464;
			}

			@Override
			public ParseResult createResult() {
				ParseResult result = new ParseResult();
				result.setCode(0);
				return result;
			}
		});
	}

	

	@Override
	public void onResult(BaseParser result) throws Exception {
		if (result instanceof ParseResult) {
			ParseResult parseResult = (ParseResult)result;
			switch(result.getStatus()) {
				// background play state: 0 stopped, 1 playing
				case -65464:
				{
					int code1 = parseResult.getCode2();
					// A code2 of 0 hides the strip and clears state, a code2 of 1 shows it, and
					// any other code changes nothing.
					if (code1==0) {
						backPlayArea.setVisibility(View.GONE);
						AppSettings.getInstance().setBackPlayActive(false);
						playingInfo = null;
					} else if (code1==1) {
						backPlayArea.setVisibility(View.VISIBLE);
						Object data = parseResult.getData();
						if (data!=null && data instanceof GiftBundle) {
							playingInfo = (GiftBundle)data;
							// For type 1 a non-null title3 is used in place of avatarUrl, while
							// other types use avatarUrl. An empty result falls back to
							// getFallbackUrl. For example, type 1 with a title3 of "" yields an
							// empty string, so the fallback URL is used. If that is empty too, the
							// app icon is shown.
							String avatar = null;
							if (playingInfo.getType()==1) {
								if (playingInfo.title3 == null) {
									avatar = playingInfo.avatarUrl;
								} else {
									avatar = playingInfo.title3;
								}
							} else {
								avatar = playingInfo.avatarUrl;
							}
							if (TextUtils.isEmpty(avatar)) {
								avatar = playingInfo.getFallbackUrl();
							}
							// The flag is set only when the data is a GiftBundle; otherwise the
							// strip becomes visible without changing the flag.
							AppSettings.getInstance().setBackPlayActive(true);
							if (!TextUtils.isEmpty(avatar))
								Glide.with(KKCommonApplication.getInstance()).load(avatar).asBitmap().override(CommonUtil.dpToPx(63.0F),CommonUtil.dpToPx(63.0F)).placeholder(R.drawable.app_icon).into(actorAvatar);
							else
								actorAvatar.setImageDrawable(context.getResources().getDrawable(R.drawable.app_icon));
							actorName.setText(playingInfo.getDisplayName());
							AnimationDrawable animationDrawable = (AnimationDrawable)context.getResources().getDrawable(R.drawable.kk_rank_play_img);
							playingAnimation.setBackground(animationDrawable);
							animationDrawable.start();					
						}			
					}					
				}
				break;
				case -65463:
				{
					// With the ignore flag set, this runs the full close path, including the stop
					// event, and checkAndCloseBackPlay runs either way.
					if (AppSettings.getInstance().isIgnoreFlag())
							onCloseClick();
					BackPlayControl.checkAndCloseBackPlay();
				}
				break;
				case -65534:
				{
					int code1 = parseResult.getCode2();
					// This resets the same state as a stop event, but only when code2 is 0 and the
					// ignore flag is set, and it dispatches no event.
					if (code1 == 0 && AppSettings.getInstance().isIgnoreFlag()) {
						backPlayArea.setVisibility(View.GONE);
						AppSettings.getInstance().setBackPlayActive(false);
						playingInfo = null;
						// new Handler() binds to the current thread's Looper, so this must run on
						// a thread that has one. Stopping the players and the socket is deferred
						// until after this callback returns.
						new Handler().post(new Runnable() {
							
							@Override
							public void run() {
								PlayerManager.getInstance().stopAll();
								RoomSocketManager.getInstance().pauseSocket();
								RoomSocketManager.getInstance().closeSocket();
							}
						});
					}
				}
				break;
			}
		}
	}	
	@Override
	public void onCancel() {
	}
	@Override
	public void onBegin() {
	}

	@Override
	public void onEnd() {
		// Clearing the key makes repeated onEnd calls a no-op.
		if (listenerKey != null) {
			TaskManager.getInstance().unregister(listenerKey);
			listenerKey = null;
		}
		
	}

	public void onSceneChanged(String newScene) {
		// Any scene other than videochat, including null, makes the strip visible whether or not
		// something is playing, while entering videochat leaves visibility unchanged.
		if (!"videochat".equals(newScene)) {
			backPlayArea.setVisibility(View.VISIBLE);
		}
	}
}
