/*
 * Shows the win or lose result dialog for a doll round, with a 10-second countdown on the
 * play-again button. Play again reports onAgain. Close, give up and the end of the countdown
 * report onClose, and so does any other dismissal, such as a back press, unless an action has
 * already been taken. The prize picture comes from a static URL shared by all instances and set
 * from outside. Static helpers show the exit-room and convert confirmation dialogs.
 */
package com.galmeto.meshow.room.dollive;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.widget.CustomDialog;
import com.galmeto.meshow.room.R;

public class DollResultDialog {
	private CountDownTimer countDownTimer;
	/**
	 * Set by each button and by the timer's end so the dismiss listener does not report onClose a
	 * second time.
	 */
	private boolean actionTaken;
	private Dialog resultDialog;
	private Context context;
	/**
	 * Static, so every instance shows whichever URL was set last; null when cleared.
	 */
	private static String pictureUrl;
	public DollResultDialog(Context context) {
		this.context = context;
	}
	public static void setPictureUrl(String pu)
	{
		pictureUrl=pu;
	}
	public void dismiss() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		// The listeners are removed first, so closing the dialog from code reports nothing to the
		// ResultListener.
		if (resultDialog != null && resultDialog.isShowing()) {
			resultDialog.setOnCancelListener(null);
			resultDialog.setOnDismissListener(null);
			resultDialog.dismiss();
		}
	}

	/**
	 * The context parameter, not the field, builds this dialog and its labels.
	 */
	public void showResult(Context context, boolean win,
			final ResultListener listener) {
		// Any earlier dialog and timer are closed first, so only one of each is live at a time.
		dismiss();
		actionTaken = false;
		resultDialog = new Dialog(context, R.style.Theme_KKDialog);
		resultDialog.setCanceledOnTouchOutside(false);
		View view = LayoutInflater.from(context).inflate(
				R.layout.kk_doll_result_dialog, null);

		ImageView close = (ImageView) view.findViewById(R.id.iv_close);
		TextView result = (TextView) view.findViewById(R.id.tv_result);
		ImageView prize = (ImageView) view.findViewById(R.id.iv_image);
		Button giveUp = (Button) view.findViewById(R.id.btn_give_up);
		Button playAgain = (Button) view.findViewById(R.id.btn_again);
		// The starting label matches the 10-second countdown below.
		playAgain.setText(context.getString(R.string.kk_dialog_again,
				String.valueOf("10")));
		playAgain.setEnabled(true);
		if (win) {
			result.setText(context.getString(R.string.kk_dialog_result_success));
			Glide.with(KKCommonApplication.getInstance().getApplicationContext())
			.load(pictureUrl)
			.asBitmap().placeholder(R.drawable.kk_base_im_default_image)
			.into(prize);
		} else {
			result.setText(context.getString(R.string.kk_dialog_result_failed));
			prize.setBackgroundResource(R.drawable.kk_doll_dialog_failed);
		}
		// Ticks every 1000 ms for 10000 ms; the label shows whole seconds rounded down, so 9500 ms
		// left shows 9.
		countDownTimer = new CountDownTimer(10000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				playAgain.setText(context.getString(R.string.kk_dialog_again,
						String.valueOf(millisUntilFinished / 1000)));
			}

			@Override
			public void onFinish() {
				// Set before cancel, because cancel also fires the dismiss listener, which would
				// otherwise report onClose a second time.
				actionTaken = true;
				resultDialog.cancel();
				if (listener != null) {
					listener.onClose();
				}
			}
		};
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionTaken = true;
				resultDialog.dismiss();
				if (listener != null) {
					listener.onClose();
				}
			}
		});
		playAgain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionTaken = true;
				resultDialog.dismiss();
				if (listener != null) {
					listener.onAgain();
				}
			}
		});
		giveUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionTaken = true;
				resultDialog.dismiss();
				if (listener != null) {
					listener.onClose();
				}
			}
		});
		resultDialog.setContentView(view);
		// Runs on every dismissal path and always stops the timer; it reports onClose only when no
		// button or timeout has already done so.
		resultDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (!actionTaken && listener != null) {
					listener.onClose();
				}
				countDownTimer.cancel();
			}
		});
		// A newly created Dialog is not showing, so show and the countdown start together.
		if (!resultDialog.isShowing()) {
			resultDialog.show();
			countDownTimer.start();
		}
	}

	/**
	 * The OK action casts the context to Activity and finishes it, so the context passed in must
	 * be an Activity.
	 */
	public static void showExitRoomDialog(final Context context) {
		CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(context);
		builder.setMessage(R.string.kk_dialog_exit_room);
		builder.setPositiveButton(R.string.kk_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				((Activity) context).finish();
			}
		});
		builder.setPositiveColor(R.color.kk_style_color);
		builder.setNegativeButton(R.string.kk_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	public static void showConvertDialog(final Context context,
			final ConvertListener listener) {
		CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(context);
		builder.setMessage(R.string.kk_dialog_convert_content);
		builder.setPositiveButton(R.string.kk_dialog_goto_convert,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The listener is called without a null check, so callers must pass one.
						listener.onConvert();
						dialog.dismiss();
					}
				});
		builder.setPositiveColor(R.color.kk_style_color);
		builder.setNegativeButton(R.string.kk_deliver_doll_think,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	public static interface ResultListener {
		public void onAgain();

		public void onClose();
	}

	public static interface ConvertListener {
		public void onConvert();
	}
}
