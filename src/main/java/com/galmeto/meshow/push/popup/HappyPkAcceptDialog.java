/*
 * Shows an invitation dialog with an avatar, a name, a tip, and accept and refuse buttons, where
 * the accept label counts down from 59. The Builder owns one dialog, created by createDialog or on
 * the first show. bind and startCountdown write into views created there, so one of those must run
 * first. The countdown ticks once a second on the supplied Handler and, when it reaches zero,
 * sends the callback a refuse choice. The refuse button, dismissing and cancelCountdown each stop
 * it. Every choice carries the threeWay flag last set by bind.
 */
package com.galmeto.meshow.push.popup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.meshow.push.bottombar.HappyPkManager;
import com.galmeto.meshow.push.R;

public class HappyPkAcceptDialog extends Dialog {

	public HappyPkAcceptDialog(Context context) {
		// Uses a dialog theme from the room module's resources rather than this module's R.
		super(context, com.galmeto.meshow.room.R.style.Theme_KKGiftStarDialog);
	}

	@Override
	public void setCanceledOnTouchOutside(boolean cancel) {
		super.setCanceledOnTouchOutside(cancel);
	}

	/**
	 * Holds the dialog, its views and the countdown state between calls, and most methods return
	 * this for chaining.
	 */
	public static class Builder{

		public Builder(Context context, Handler handler, HappyPkManager.InviteChoiceListener callback) {
			this.context = context;
			this.handler = handler;
			this.callback = callback;
		}

		private Context context;
		private DialogInterface.OnDismissListener dismissListener;
		/**
		 * Built by createDialog; show reuses it, so bind and startCountdown apply to the same
		 * views across repeated shows.
		 */
		private HappyPkAcceptDialog dialog;
		private ImageView avatarView;
		private TextView nameView;
		private TextView contentView;
		private TextView acceptButton;
		private HappyPkManager.InviteChoiceListener callback;
		/**
		 * Null until startCountdown; cancelCountdown clears it, so the next start builds a fresh
		 * task.
		 */
		private Runnable countdownTask;
		private int countdown;
		private Handler handler;
		/**
		 * Set by bind and passed to every accept or refuse callback, including the automatic
		 * refuse at the end of the countdown.
		 */
		private boolean threeWay = false;

		public Builder setOnDismissListener(DialogInterface.OnDismissListener dismissListener){
			this.dismissListener = dismissListener;
			return this;
		}

		/**
		 * Builds the dialog only when none exists, so calling createDialog first and then show
		 * keeps that instance.
		 */
		public Builder show(){
			if (dialog != null){
				dialog.show();
			} else {
				createDialog();
				dialog.show();
			}
			return this;
		}

		public boolean isShowing() {
			return dialog != null && dialog.isShowing();
		}

		public void dismiss(){
			if (dialog != null){
				dialog.dismiss();
			}
		}

		public Builder createDialog(){
			dialog = new HappyPkAcceptDialog(context);

			View rootView = LayoutInflater.from(context).inflate(R.layout.kk_push_room_happy_pk_accept_pop_layout, null);
			rootView.setFocusable(true);
			avatarView = (ImageView)rootView.findViewById(R.id.head);
			nameView = (TextView)rootView.findViewById(R.id.name);
			contentView = (TextView)rootView.findViewById(R.id.content);
			acceptButton = (TextView)rootView.findViewById(R.id.accept);
			// The initial label uses 59, the same start value that startCountdown sets.
			acceptButton.setText(context.getString(R.string.kk_happy_pk_btn_accept_2, "59"));

			acceptButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (callback != null){
						callback.onAcceptChoice(threeWay);
					}
				}
			});

			rootView.findViewById(R.id.refuse).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The countdown is stopped before the callback so no automatic refuse follows
					// the manual one.
					cancelCountdown();
					if (callback != null){
						callback.onRefuseChoice(threeWay);
					}
				}
			});

			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					cancelCountdown();

					if (dismissListener != null){
						// Passes the Builder's dialog field, which is the same dialog as the
						// interface argument.
						dismissListener.onDismiss(Builder.this.dialog);
					}
				}
			});
			// Not cancelable, so the back key does not close it.
			dialog.setCancelable(false);
			dialog.setContentView(rootView);

			setDialogSize(dialog);
			return this;
		}

		private void setDialogSize(Dialog dialog){
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			// A fixed 295 by 183 units scaled by AppConfig.density; for example, a density of 3
			// gives 885 by 549 pixels.
			lp.width = (int)(AppConfig.density * 295); // 宽度
			lp.height = (int)(AppConfig.density * 183); // 高度
			lp.gravity = Gravity.CENTER;
			dialogWindow.setAttributes(lp);
		}

		/**
		 * Requires createDialog or show to have run, because it writes into nameView, contentView
		 * and avatarView.
		 */
		public Builder bind(String nickname, String photo, final boolean threeWay) {
			this.threeWay = threeWay;

			if (threeWay){
				// The three-way name is placed into a format string and passed through
				// Html.fromHtml, so the resource may carry markup; a null or empty nickname
				// becomes an empty string.
				String fullName = context.getResources().getString(R.string.kk_meshow_three_pk_accept_nick_name,TextUtils.isEmpty(nickname) ? "" : nickname);
				nameView.setText(Html.fromHtml(fullName));
			}else{
				nameView.setText(nickname == null ? "" : nickname);
			}

			contentView.setText(threeWay ? R.string.kk_three_pk_accept_invite_tip : R.string.kk_happy_pk_accept_invite_tip);

			// 设置图片
			if (!TextUtils.isEmpty(photo)) {
				// Glide loads with the application context, and the default avatar shows as a
				// placeholder until the bitmap arrives.
				Glide.with(context.getApplicationContext())
						.load(photo)
						.asBitmap()
						.placeholder(R.drawable.kk_head_avatar_nosex)
						.into(avatarView);
			} else {
				// With no photo URL, it falls back to the same default avatar used as the
				// placeholder.
				avatarView.setImageResource(R.drawable.kk_head_avatar_nosex);
			}
			return this;
		}

		/**
		 * Restarting is allowed: any pending tick is removed before a new one is posted, and the
		 * count resets to 59.
		 */
		public Builder startCountdown(){
			if (countdownTask == null) {
				countdownTask = new Runnable() {
					@Override
					public void run() {
						// Pre-decrement: from 59 the first tick shows 58, and the tick that brings
						// the count to 0 sends a refuse instead of reposting, about 59 seconds
						// after the start.
						if ( --countdown > 0 && handler != null) {
							// The task reposts itself through the field, which is why it is stored
							// before the first post.
							handler.postDelayed(countdownTask, 1000L);
							acceptButton.setText(context.getString(R.string.kk_happy_pk_btn_accept_2, String.valueOf(countdown)));
						} else {
							if (callback != null){
								callback.onRefuseChoice(threeWay);
							}
						}
					}
				};
			}

			if (handler != null) {
				handler.removeCallbacks(countdownTask);
				handler.postDelayed(countdownTask, 1000L);
			}
			// Set after posting, but the first tick runs a second later, so it still reads 59.
			countdown = 59;

			acceptButton.setEnabled(true);
			acceptButton.setText(context.getString(R.string.kk_happy_pk_btn_accept_2, String.valueOf(countdown)));
			return this;
		}

		/**
		 * Removes pending ticks and drops the task; if either the task or the handler is null, it
		 * does nothing.
		 */
		public void cancelCountdown(){
			if (countdownTask != null && handler != null){
				handler.removeCallbacks(countdownTask);
				countdownTask = null;
			}
		}
	}
}
