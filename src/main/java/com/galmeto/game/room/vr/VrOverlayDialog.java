package com.galmeto.game.room.vr;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.galmeto.game.room.R;

/**
 * VR浮窗式Dialog
 * <br/>
 * Not a real dialog: the view created by {@link #createView(VrOverlayDialog)} is added to
 * the given RelativeLayout container and removed from it again on dismiss.
 */
public abstract class VrOverlayDialog implements DialogInterface{
    /**
     * Creates the view that this modal dialog shows.
     *
     * @param owner The dialog which owns the view being shown.
     * @return The view shown by this dialog.
     */
    public abstract View createView(VrOverlayDialog owner);

    protected boolean interactive = true;


    private RelativeLayout container;
    private View contentView;
    private Context context;
    private boolean shown = false;
    private boolean canceled = false;
    /**
     * The handler associated with this dialog's thread. Used to control the dialog dismissal.
     */
    private final Handler handler = new Handler();

    /**
     * A message sent when the dialog is shown.
     */
    private Message showMessage;

    /**
     * A message sent when the dialog is dismissed.
     */
    private Message dismissMessage;
    /**
     * A message sent when the dialog is canceled.
     */
    private Message cancelMessage;

    /**
     * A special runnable for dismissing the dialog
     */
    private final Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * @param container The container, in which this overlay dialog will be showed.
     */
    public VrOverlayDialog(RelativeLayout container) {
        // The container must be set before createView runs, because createView is invoked from
        // this constructor before any subclass field is initialised.
        this.container = container;
        // contentView is always null here, so createView is called exactly once per instance;
        // subclasses must not depend on their own fields inside createView.
        if (contentView == null) {
            contentView = createView(this);
        }
    }

    /**
     * Context is only assigned after createView has run, so createView cannot use it; it is needed
     * later by startAnimation to load animations.
     */
    public VrOverlayDialog(Context context, RelativeLayout container) {
        this(container);
        this.context = context;
    }

    /**
     * Returns whether or not this overlay is being shown.
     */
    public boolean isShown() {
        return shown;
    }

    /**
     * Shows the overlay centered in its container.
     */
    public void show() {
        // A second show only makes the view visible again; it never adds the view twice or replays
        // the enter animation.
        if (shown) {
            if (contentView != null) {
                contentView.setVisibility(View.VISIBLE);
            }
            return;
        }

        // Reset per showing so cancel can send its message again after a re-show.
        canceled = false;
        shown = true;
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        // Fails if contentView is null, which is the case after hide, so an instance cannot be
        // shown again once it has been dismissed.
        container.addView(contentView, params);

        startAnimation(R.anim.kk_room_vr_dialog_anim_in);
        sendShowMessage();
    }

    /**
     * Shows the overlay at the bottom of the parent, with marginBottom px margin
     *
     * @param marginBottom the margin bottom
     */
    public void showAtBottom(int marginBottom) {
        if (shown) {
            if (contentView != null) {
                contentView.setVisibility(View.VISIBLE);
            }
            return;
        }

        canceled = false;
        shown = true;
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.setMargins(0, 0, 0, marginBottom);
        // Removing a view already attached to this container avoids the "child already has a
        // parent" error from addView.
        if (contentView.getParent() != null && contentView.getParent() == container) {
            container.removeView(contentView);
        }
        container.addView(contentView, params);
        startAnimation(R.anim.kk_room_vr_dialog_anim_up);
        sendShowMessage();
    }

    private void startAnimation(int animRes) {
        // Clears any running animation so the new one starts from its first frame.
        contentView.clearAnimation();
        Animation anim = AnimationUtils.loadAnimation(context != null ? context : contentView.getContext(), animRes);
        contentView.setAnimation(anim);
        anim.start();
    }

    /**
     * Removes the overlay, on the handler's thread.
     */
    @Override
    public void dismiss() {
        // View removal has to run on the thread that owns the handler, which is the thread that
        // constructed this dialog; calls from other threads are posted there.
        if (Looper.myLooper() == handler.getLooper()) {
            hide();
        } else {
            handler.post(dismissTask);
        }
    }

    /**
     * Dismissing twice is a no-op; after the first hide the references are dropped, so a second
     * call returns early and never sends the dismiss message twice.
     */
    void hide() {
        if (contentView != null && shown) {
            container.removeView(contentView);
        }else{
            return;
        }

        //释放引用
        contentView = null;
        shown = false;
        container = null;
        context = null;
        sendDismissMessage();
    }

    private void sendDismissMessage() {
        if (dismissMessage != null) {
            //needs to use a copy as the original may only be used once
            Message.obtain(dismissMessage).sendToTarget();
        }
    }

    private void sendShowMessage() {
        if (showMessage != null) {
            // needs to use a copy as the original may only be used once
            Message.obtain(showMessage).sendToTarget();
        }
    }

    @Override
    public void cancel() {
        // The cancel message is sent at most once per showing, while dismiss runs on every call.
        if (!canceled && cancelMessage != null) {
            // Ensure we only invoke the cancelMessage once by marking the
            // dialog as canceled.
            canceled = true;

            // Obtain a new message so this dialog can be re-used
            Message.obtain(cancelMessage).sendToTarget();
        }

        // Fire off the dismiss message
        dismiss();
    }

}
