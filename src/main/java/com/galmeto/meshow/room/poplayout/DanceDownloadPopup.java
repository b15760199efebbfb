/*
 * Shows a small download-progress popup, inflated from its own layout with a fixed animation
 * style, holding a tip line, a progress bar and a close button. Callers push figures through
 * updateProgress, which picks the tip text and bar value by mode. The close button dismisses the
 * popup and then calls the CloseListener given to the constructor.
 */
package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmeto.meshow.room.R;

public class DanceDownloadPopup extends BasePopupWindow
		implements View.OnClickListener, PopupWindow.OnDismissListener {

	private Context context;
	private CloseListener listener;
	private View contentView;
	private TextView tipText;
	private ProgressBar progressBar;

	public interface CloseListener {
		void onCloseClicked();
	}

	private int getAnimationRes() {
		return R.style.KKRoomPopupLoginAnimation;
	}

	public DanceDownloadPopup(Context context, CloseListener listener) {
		super(LayoutInflater.from(context).inflate(R.layout.kk_meshow_dance_download_pop_layout, null));

		this.listener = listener;
		this.context = context;

		setAnimationStyle(getAnimationRes());
		contentView = getContentView();
		bindViews();
		setOnDismissListener(this);
	}

	private void bindViews() {
		contentView.findViewById(R.id.dance_download_close_btn).setOnClickListener(this);
		tipText = (TextView) contentView.findViewById(R.id.dance_download_tip);
		progressBar = (ProgressBar) contentView.findViewById(R.id.dance_download_progress);
	}

	/**
	 * When isForMusic is false, the percent comes from the sizes and the popup dismisses itself
	 * once it reaches exactly 100. When it is true, the given progress is shown unchanged and the
	 * popup stays open.
	 */
	public void updateProgress(int progress, int downloadedSize, int totalSize, boolean isForMusic) {
		boolean isMusicFinish = false;
		if (!isForMusic) {
			downloadedSize -= 1;
			// One is taken from the downloaded count and from the total before dividing:
			// downloadedSize 5 of totalSize 11 gives 4 * 100 / 10 = 40, and downloadedSize equal
			// to totalSize gives exactly 100.
			int value = (downloadedSize > 0 && totalSize > 0) ? (downloadedSize * 100 / (totalSize - 1)) : 0;
			if (tipText != null) {
				tipText.setText(context.getResources().getString(R.string.kk_meshow_dance_download_music_tip));
			}
			if (progressBar != null) {
				progressBar.setProgress(value);
			}
			if (value == 100) {
				isMusicFinish = true;
			}
		} else {
			if (progressBar != null) {
				progressBar.setProgress(progress);
			}
			if (tipText != null) {
				tipText.setText(context.getResources().getString(R.string.kk_meshow_dance_download_game_tip));
			}
		}

		if (isMusicFinish) {
			dismiss();
		}
	}
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.dance_download_close_btn){
			dismiss();
			if (listener != null) {
				listener.onCloseClicked();
			}
		}
	}

	@Override
	public void onDismiss() {

	}

}
