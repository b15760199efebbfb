/*
 * Handles the room's exit button by either closing at once or offering a follow dialog with
 * follow, exit and cancel choices. bind stores the root view and the target action, which the
 * dialog and the exit logic use later. onExitClick reads the guide record from UserGuideDb and the
 * follow state from AppSettings to choose a path.
 */
package com.galmeto.meshow.room.UI.vert.mgr.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.AbstractVertAction;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.ShowTipDialog;
import com.galmeto.meshow.room.guide.UserGuideDb;
import com.galmeto.meshow.room.struct.TimeStat;

public class ExitTipView<T extends AbstractVertAction> extends RoomTopPanel<T> {
	private View rootView;
	private T target;
	private ShowTipDialog.Builder followDialog = null;

	@Override
	public void bind(View rootView, final T callback) {
		super.bind(rootView, callback);
		this.rootView = rootView;
		this.target = callback;
		View view = rootView.findViewById(R.id.btn_exit);
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onExitClick();
				}
			});
		}
	}

	private void showFollowDialog(Context context, final T action) {
		// A new builder is made only when no dialog is showing, so repeated taps do not stack
		// dialogs.
		if (followDialog == null || !followDialog.isShowing()) {
			followDialog = new ShowTipDialog.Builder(context);
			followDialog.setSize(CommonUtil.dpToPx(270f), CommonUtil.dpToPx(224f));
			followDialog.setTitle(R.string.kk_follow_tip);

			// Follow runs the action and then closes; exit closes without running it; cancel only
			// dismisses and keeps the viewer in the room. Each choice records its own stat pair.
			followDialog.setFollowButton(R.string.kk_follow, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					action.execute();
					action.close();

					StatRemark.insertPage("326", "32601");
				}
			});
			followDialog.setExitButton(R.string.kk_exit, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					action.close();

					StatRemark.insertPage("326", "32602");
				}
			});
			followDialog.setCancelButton(R.string.kk_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

					StatRemark.insertPage("326", "32603");
				}
			});
			followDialog.setCanceledOnTouchOutside(false);
			followDialog.create().show();
		}
	}

	@Override
	public void onExitClick() {
		UserGuideDb guideDb = UserGuideDb.getInstance(rootView.getContext());
		long userId = guideDb.getUserId();
		TimeStat stat = guideDb.queryGuide(userId);

		boolean isFollowing = AppSettings.getInstance().isFollowing(userId);

		// With no guide record for the stored user id, the room closes at once. With a record, the
		// window is 5 * 60000 = 300000 ms: an endTime two minutes ago gives 120000, which is
		// inside it.
		if (stat != null) {
			// within five minutes of the recorded time, or when already following, offer the follow dialog
			if (System.currentTimeMillis() - stat.endTime < 5 * 60000) {
				if (AppSettings.getInstance().isShowExitLiveRoomGuide()) {
					showFollowDialog(rootView.getContext(), target);
				} else {
					target.close();
				}
			}else {
				if (isFollowing) {
					if (AppSettings.getInstance().isShowExitLiveRoomGuide()) {
						showFollowDialog(rootView.getContext(), target);
					} else {
						target.close();
					}
				} else {
					// When the viewer is not following and no guide is pending, control goes
					// through onDismiss, which shows the follow dialog after the parent's dismiss
					// step. When a guide is pending, the room closes instead.
					if (!AppSettings.getInstance().hasPendingGuide()) {
						onDismiss();
					} else {
						target.close();
					}
				}
			}
		}else {
			target.close();
		}
	}

	@Override
	public void onDismiss() {
		super.onDismiss();

		showFollowDialog(rootView.getContext(), target);
	}

	@Override
	public boolean dismissGuide() {
		return super.dismissGuide();
	}
}
