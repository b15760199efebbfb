/*
 * Full-screen popup holding a round progress bar for upload progress, shown at the bottom of an
 * anchor view. Dismissing it also notifies the DismissListener.
 */
package com.galmeto.meshow.main.one2one;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.widget.RoundProgressBar;
import com.galmeto.meshow.room.poplayout.BasePopupWindow;

public class UploadProgressPopup extends BasePopupWindow {
    private View contentView;
    private Context context;
    private View anchorView;
    private RoundProgressBar progressBar;
    private DismissListener dismissListener;

    /**
     * Only this constructor sets context and anchorView, which show and initProgressBar need.
     */
    public UploadProgressPopup(Context context, View anchorView, DismissListener listener) {
        this(context, LayoutInflater.from(context).inflate(R.layout.kk_skill_upload_progress_pop, null));
        this.context = context;
        this.anchorView = anchorView;
        dismissListener = listener;
    }

    public UploadProgressPopup(Context context, View contentView) {
        super(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        this.contentView = contentView;
    }

    private void initProgressBar() {
        progressBar = (RoundProgressBar) contentView.findViewById(R.id.round_progress);
        progressBar.setBackgroundResource(R.color.transparent);
        progressBar.setCricleColor(ContextCompat.getColor(context, R.color.kk_b2ffffff));
        progressBar.setCricleProgressColor(ContextCompat.getColor(context, R.color.kk_ffffff));
    }

    /**
     * Calls made before show do nothing, because progressBar is looked up only in show.
     */
    public void setProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    public void show() {
        // The bar is looked up and recoloured on every show, using the context from the
        // three-argument constructor.
        initProgressBar();
        showAtBottom(anchorView);
    }

    @Override
    public void dismiss() {
        super.dismiss();

        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    public interface DismissListener {
        void onDismiss();
    }
}
