/*
 * Full-screen popup for starting and stopping a screen recording, capturing a screenshot or
 * cancelling, which reports each step to a ScreenRecordListener. Recording is toggled by a tap, or
 * by holding the button with a long press and releasing it to stop. Every path ends in
 * updateRecordState, which swaps the popup controls for a non-cancelable progress dialog and back.
 * A java.util.Timer ticks every 100 ms on its own thread and posts to the supplied Handler to
 * update the dialog; it stops recording automatically at 300 ticks (30 s). Dismissing the popup
 * tells the listener that the projection has stopped.
 */
package com.galmeto.meshow.room.poplayout;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.ScreenRecordManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Screen record pop window
 */
public class ScreenRecordPopup extends BasePopupWindow {

    private Context context;
    private Handler handler;

    private View tipView;
    private ImageView recordButton;
    private View cancelButton;
    private View captureButton;

    /**
     * recording is the single state behind every toggle. longPressed marks that the current press
     * started recording by long click, so the click and touch handlers do not toggle it a second
     * time.
     */
    private boolean recording;
    private boolean longPressed;
    /**
     * Counts the 100 ms timer ticks since recording started; multiplied by 100, it gives the
     * duration in milliseconds passed to onRecordToggle.
     */
    private int elapsedTicks;

    private TimerTask progressTask;
    private Timer progressTimer;
    private RecordProgressDialog progressDialog;

    private ScreenRecordManager.ScreenRecordListener recordListener;

    private View contentView;

    /**
     * Screen record pop window
     */
    public ScreenRecordPopup(Context context, Handler handler, ScreenRecordManager.ScreenRecordListener recordListener) {
        // Delegates to the other constructor, which stores the inflated view in contentView;
        // initViews below then reads that field.
        this(context, LayoutInflater.from(context).inflate(R.layout.kk_room_pop_screen_capture_select, null)
                , ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        this.context = context;
        this.handler = handler;

        this.recordListener = recordListener;
        initViews(contentView);
    }

    /**
     * Builds the popup around the given content view
     */
    public ScreenRecordPopup(Context context, View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);

        // Focusable is forced on regardless of the focusable argument, and outside touches don't
        // dismiss the popup, so it closes only through the cancel button or an explicit dismiss.
        setFocusable(true);
        setOutsideTouchable(false);
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);

        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (recordListener != null) {
                    recordListener.onProjectionStopped();
                }
            }
        });

        this.contentView = contentView;
    }

    /**
     * stop record action
     */
    public void stopRecording() {
        // Called by the timer limit and by back in the progress dialog, and it reports the elapsed
        // time; for example, 300 ticks gives 30000 ms.
        recording = false;
        updateRecordState(recording);
        if (recordListener != null) {
            recordListener.onRecordToggle(false, elapsedTicks * 100);
        }
    }

    /**
     * Init timer task for record state check
     */
    private void initTimerTask() {
        if (progressTask == null) {
            progressTask = new TimerTask() {
                @Override
                public void run() {

                    // Incremented on the timer thread, while the UI work is posted to the handler,
                    // which must run on the thread that owns the views.
                    elapsedTicks ++ ;

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 30 * 1000 ms divided by 100 ms per tick puts the cap at 300 ticks,
                            // which matches the progress bar maximum of 300.
                            if (elapsedTicks * 100 >= 30 * 1000) {
                                stopRecording();
                            } else {
                                progressDialog.setProgress(elapsedTicks);
                            }
                        }
                    });

                }
            };
        }
    }

    /**
     * Start timer for progress check
     */
    private void startTimer() {
        if (progressTimer == null) {
            progressTimer = new Timer();
        }
        initTimerTask();

        if (progressTimer != null && progressTask != null) {
            // The first run is immediate, and after that the task runs every 100 ms at a fixed
            // rate.
            progressTimer.scheduleAtFixedRate(progressTask, 0, 100);
        }
    }

    /**
     * Cancel timer for progress check
     */
    private void cancelTimer() {
        // A cancelled Timer or TimerTask cannot be scheduled again, so both are dropped here and
        // startTimer builds fresh ones.
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
    }

    /**
     * resume progress check
     */
    public void resumeTimer() {
        // updateRecordState(true) resets the tick count and shows the dialog but does not start
        // the timer; ticks advance only after this is called.
        startTimer();
    }

    /**
     * update record states, including UI and
     * timer state
     */
    private void updateRecordState(boolean recording) {
        // Starting hides the popup controls and shows the progress dialog. Stopping restores the
        // controls, cancels the timer and hides the dialog, and it leaves elapsedTicks at its last
        // value for the caller's report.
        if (recording) {
            tipView.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            captureButton.setVisibility(View.GONE);
            recordButton.setImageResource(R.drawable.kk_room_pop_screen_record_stop_selector);
            if (progressDialog == null) {
                progressDialog = new RecordProgressDialog(context);
            }
            progressDialog.showDialog();
            elapsedTicks = 0;
        } else {
            // show layout behind progress dialog
            contentView.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
            captureButton.setVisibility(View.VISIBLE);
            tipView.setVisibility(View.VISIBLE);
            recordButton.setImageResource(R.drawable.kk_room_pop_screen_record_start_selector);
            cancelTimer();
            if (progressDialog != null) {
                progressDialog.hideDialog();
            }
        }
    }

    /**
     * Show or hide the pop layout
     */
    public void setContentVisible(boolean visible) {
        if (contentView != null) {
            contentView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * initialize layout views
     */
    private void initViews(View contentView) {

        tipView = contentView.findViewById(R.id.kk_record_tip);
        recordButton = (ImageView) contentView.findViewById(R.id.kk_record);
        cancelButton = contentView.findViewById(R.id.kk_cancel);
        captureButton = contentView.findViewById(R.id.kk_capture);

        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatRemark.insertPage(context, "98", "9803");
                if (recordListener != null) {
                    recordListener.onRecordRequested();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatRemark.insertPage(context, "98", "9802");
                dismiss();
            }
        });

        bindRecordButton(recordButton);

    }

    /**
     * bind logic for record button
     */
    private void bindRecordButton(View recordButton) {
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When a long press started the recording, the touch handler has already stopped
                // it on release, so the click that may still follow is skipped. A tap that would
                // stop a recording shorter than 2 ticks (200 ms) is also ignored.
                if (!longPressed) {
                    // cannot be stopped before reaching 2 ticks
                    if (recording && elapsedTicks < 2) {
                        return;
                    }
                    recording = !recording;
                    StatRemark.insertPage(context, "98", recording ? "9804" : "9805");
                    updateRecordState(recording);
                    if (recordListener != null) {
                        recordListener.onRecordToggle(recording, elapsedTicks * 100);
                    }
                }

            }
        });


        // The touch listener runs before the view's own click handling and returns false, so
        // clicks and long clicks still fire. ACTION_DOWN clears longPressed for each new press.
        recordButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        longPressed = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        // Trace of a hold: down clears longPressed, the long click sets it and
                        // starts recording, up stops recording here, and then the click handler
                        // sees longPressed true and does nothing.
                        if (longPressed && recording) {
                            recording = !recording;
                            StatRemark.insertPage(context, "98", "9805");
                            updateRecordState(recording);
                            if (recordListener != null) {
                                recordListener.onRecordToggle(recording, elapsedTicks * 100);
                            }
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        recordButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Only starts a recording; a long press during a recording is ignored, and the
                // release is handled by the touch listener above.
                if (!recording) {
                    longPressed = true;
                    recording = !recording;
                    StatRemark.insertPage(context, "98", "9804");
                    updateRecordState(recording);
                    if (recordListener != null) {
                        recordListener.onRecordToggle(recording, elapsedTicks * 100);
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Dialog shown over the popup while recording. It binds its own record icon through
     * bindRecordButton, so the same tap, hold and release rules apply from inside the dialog.
     */
    class RecordProgressDialog extends Dialog {

        private View contentView;
        private ProgressBar progressBar;

        private ImageView recordPoint;

        private TextView timeText;
        private ImageView recordIcon;
        private Animation blinkAnimation;

        public RecordProgressDialog(Context context) {
            // The delegating constructor sets contentView before bindViews reads it.
            this(context, LayoutInflater.from(context).inflate(R.layout.kk_room_pop_screen_capture_progress, null));
            bindViews(contentView);
        }

        public RecordProgressDialog(Context context, View view) {
            super(context, R.style.Theme_KKScreenRecordDialog);
            setCanceledOnTouchOutside(false);
            setCancelable(false);
            setContentView(view);
            this.contentView = view;
        }

        private void bindViews(View contentView) {
            progressBar = (ProgressBar) contentView.findViewById(R.id.record_progress);
            // 300 ticks of 100 ms each, the same 30 s cap that the timer task enforces.
            progressBar.setMax(300);
            recordPoint = (ImageView) contentView.findViewById(R.id.kk_record_point);
            timeText = (TextView) contentView.findViewById(R.id.kk_record_time);
            recordIcon = (ImageView) contentView.findViewById(R.id.kk_record);

            bindRecordButton(recordIcon);
        }

        private void startBlink() {
            if (recordPoint != null) {
                if (blinkAnimation == null) {
                    blinkAnimation = new AlphaAnimation(1, 0);
                    // The alpha fades from 1 to 0 and reverses indefinitely, so the dot blinks
                    // until stopBlink clears the animation.
                    blinkAnimation.setDuration(497L);
                    blinkAnimation.setRepeatCount(Animation.INFINITE);
                    blinkAnimation.setRepeatMode(Animation.REVERSE);
                }
                recordPoint.setAnimation(blinkAnimation);
                blinkAnimation.start();
            }
        }

        public void setProgress(int progress) {
            if (timeText != null) {
                // Ticks become whole seconds: 125 ticks gives 12500 ms and 12 s, shown as "00:12",
                // while 45 ticks shows "00:04".
                int seconds = (progress * 100) / 1000;
                timeText.setText(seconds < 10 ? "00:0" + seconds : "00:" + seconds);
                progressBar.setProgress(progress);
            }
        }

        private void stopBlink() {
            if (recordPoint != null) {
                recordPoint.clearAnimation();
            }
        }

        public void showDialog() {
            show();
            setProgress(0);
            startBlink();
        }

        public void hideDialog() {
            stopBlink();
            dismiss();
        }

        @Override
        public void onBackPressed() {
            super.onBackPressed();

            // Back during a recording stops it through the outer popup, which hides this dialog
            // and restores the popup controls.
            if (recording) {
                stopRecording();
            }
        }
    }



}
