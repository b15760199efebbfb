/*
 * Shows a floating audio play bar that is inflated from a ViewStub in the parent view and driven
 * by TaskManager events arriving at onResult. The constructor registers the instance and finds the
 * stub, and the first show event inflates the bar. Later events show the bar, hide it or fill it
 * from a FeedInfo. Tapping the bar resumes play through BackPlayControl. The close button hides
 * the bar, stops play and dispatches an event whose id matches the close case in onResult. onEnd
 * must run to unregister.
 */
package com.galmeto.meshow.main;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.event.StateListener;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.callback.BaseRequest;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.ParseResult;
import com.galmeto.kkcommon.struct.FeedInfo;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.meshow.dynamic.BackPlayControl;

public class AudioBackPlayView implements StateListener, ResultCallback<BaseParser> {
	private String listenerKey;
	private FeedInfo actorInfo;
	ViewStub stubView;
	View rootView;
	ImageView playingAnimation, closeButton;
	CircleImageView actorAvatar;
	TextView actorName;
	Context context;
	View parentView;
	
	public AudioBackPlayView(Context context, View parentView) {
		this.context = context;
		this.parentView = parentView;
		// The key is kept so that onEnd can remove this exact registration.
		listenerKey = TaskManager.getInstance().register(this);
		stubView = (ViewStub)parentView.findViewById(R.id.stub_audio_back_play);
	}

	
	private void inflateViews() {
		// ViewStub.inflate may be called only once, so later calls reuse the view it returned.
		if (inflatedView==null)
			inflatedView = stubView.inflate();
		rootView = inflatedView;
		rootView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onActorClick();
			}
		});
		actorAvatar = (CircleImageView)rootView.findViewById(R.id.backplay_actor);
		actorAvatar.setDrawBackground(false);
		actorName = (TextView)inflatedView.findViewById(R.id.backplay_actor_name);
		playingAnimation = (ImageView)inflatedView.findViewById(R.id.backplaying_animation);
		closeButton = (ImageView)inflatedView.findViewById(R.id.backplay_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onCloseClick();
			}
		});
	}
	
	private void onActorClick() {
		BackPlayControl.resume(context);
	}
	
	
	private void onCloseClick() {
	    rootView.setVisibility(View.GONE);
		BackPlayControl.stopPlay();
		// tell the listeners that the play float was closed
		TaskManager.getInstance().dispatchEvent(new BaseRequest() {
			
			@Override
			public int getId() {
				// This is the same id as the close case handled in onResult below.
				return -65423;
			}
		});
	}
	
	
	@Override
	public void onCancel() {
	}
	
	@Override
	public void onBegin() {
	}

	@Override
	public void onEnd() {
		// Clearing the key after unregistering makes a second onEnd a no-op.
		if (listenerKey != null) {
			TaskManager.getInstance().unregister(listenerKey);
			listenerKey = null;
		}
	}
	/**
	 * The inflated stub stays null until the first show event, and the close case relies on this
	 * to skip hiding a bar that was never created.
	 */
	private View inflatedView;
	@Override
	public void onResult(BaseParser result) throws Exception {
		if (result instanceof ParseResult) {
			ParseResult parseResult = (ParseResult)result;
			switch(result.getStatus()) {
				// show the play float
				case -65424:
				{
					// Inflation happens only on the first show, and inflateViews is what sets
					// rootView.
					if (inflatedView==null)
						inflateViews();
					// The bar becomes visible even when the data is not a FeedInfo, and in that
					// case it keeps whatever it showed last.
					rootView.setVisibility(View.VISIBLE);
					Object data = parseResult.getData();
					if (data!=null && data instanceof FeedInfo) {
						actorInfo = (FeedInfo)data;
						// The value starts as an empty string, so a missing detail falls through
						// to the app icon below, as an empty avatar URL does.
						String avatar = "";
						if (actorInfo.detail!=null) {
							avatar = actorInfo.detail.avatar;
						}
						if (!TextUtils.isEmpty(avatar))
							Glide.with(KKCommonApplication.getInstance())
								.load(avatar)
								.asBitmap()
								.override(CommonUtil.dpToPx(63.0F),CommonUtil.dpToPx(63.0F))
								.placeholder(R.drawable.app_icon).into(actorAvatar);
						else
							actorAvatar.setImageDrawable(context.getResources().getDrawable(R.drawable.app_icon));
						actorName.setText(actorInfo.sourceUrl);
						AnimationDrawable animationDrawable = (AnimationDrawable)context.getResources().getDrawable(R.drawable.kk_rank_play_img);
						playingAnimation.setBackground(animationDrawable);
						// The animation is set and started on every show event that carries a
						// FeedInfo.
						animationDrawable.start();
					}
				}
				break;
				// close the play float
				case -65423:
				{
					if (inflatedView!=null)
						rootView.setVisibility(View.GONE);
				}
				break;
				case -65514:
				{
					// Only a code2 of 1 closes background play, and any other code is ignored.
					int code1 = parseResult.getCode2();
					switch(code1) {
					case 1:
						BackPlayControl.checkAndCloseBackPlay();
						break;
					}
				}
				break;
				case -65422:
				{
					// This case closes background play without checking any code.
					BackPlayControl.checkAndCloseBackPlay();
				}
				break;
			}
		}
	}
}
