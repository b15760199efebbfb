/*
 * Panel of five seek bars that set beauty levels (soften, white, face lift, big eye, ruddy). Each
 * bar starts at the level read from PushSettings. While a bar moves, its label shows the progress
 * with a percent sign and the value goes to the BeautyChangeListener. When a drag ends, the label
 * hides again, and every bar except ruddy records the final value through StatRemark. This class
 * only reads from PushSettings and never writes levels back.
 */
package com.galmeto.meshow.room.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkpush.PushSettings;
import com.galmeto.meshow.room.R;

public class RoomBeautyChangeLayout extends LinearLayout {

    private final static String TAG = RoomBeautyChangeLayout.class.getSimpleName();

    private Context context;

    /**
     * Labels that show a bar's value only while it changes; they start hidden.
     */
    private TextView softenProgressText, whiteProgressText, faceLiftText, bigEyeProgressText, ruddyProgressText;
    private SeekBar softenBar, whiteBar, faceLiftBar, bigEyeBar, ruddyBar;

    /**
     * Receives every progress change of all five bars; while null, changes only update the labels.
     */
    private BeautyChangeListener listener;

    /**
     * Each callback carries the raw SeekBar progress, which runs from 0 to the bar's max set in
     * the layout.
     */
    public interface BeautyChangeListener {
        void onSoftenChanged(int value);
        void onWhiteChanged(int value);
        void onFaceLiftChanged(int value);
        void onBigEyeChanged(int value);
        void onRuddyChanged(int value);
    }

    public void setListener(BeautyChangeListener listener) {
        this.listener = listener;
    }

    // Does not inflate the layout
    public RoomBeautyChangeLayout(Context context) {
        super(context, null, 0);
    }

    /**
     * Path used when the view is created from XML; it passes through to the three-argument
     * constructor with no default style.
     */
    public RoomBeautyChangeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the panel into this LinearLayout and wires the bars; setListener can only be called
     * after this returns, so no listener exists while initViews runs.
     */
    public RoomBeautyChangeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.kk_meshow_room_beauty_change_layout, this);
        initViews();
    }

    private void initViews() {
        softenBar = (SeekBar) findViewById(R.id.kk_room_beauty_soften_bar);
        whiteBar = (SeekBar) findViewById(R.id.kk_room_beauty_white_bar);
        faceLiftBar = (SeekBar) findViewById(R.id.kk_room_face_lift_bar);
        bigEyeBar = (SeekBar) findViewById(R.id.kk_room_big_eye_bar);
        ruddyBar = (SeekBar) findViewById(R.id.kk_room_beauty_ruddy_bar);

        whiteProgressText = (TextView) findViewById(R.id.beauty_white_progress_text);
        softenProgressText = (TextView) findViewById(R.id.soften_progress_text);
        faceLiftText = (TextView) findViewById(R.id.face_lift_text);
        bigEyeProgressText = (TextView) findViewById(R.id.big_eye_progress_text);
        ruddyProgressText = (TextView) findViewById(R.id.beauty_ruddy_progress_text);

        // Saved levels are applied before any change listener is attached, so restoring them fires
        // no callback and shows no label.
        softenBar.setProgress(PushSettings.getInstance().getBeautySoftenLevel());
        whiteBar.setProgress(PushSettings.getInstance().getBeautyWhiteLevel());
        faceLiftBar.setProgress(PushSettings.getInstance().getBeautyThinningLevel());
        bigEyeBar.setProgress(PushSettings.getInstance().getBeautyEyeLevel());
        ruddyBar.setProgress(PushSettings.getInstance().getBeautyRuddyLevel());

        // Each label gets the saved value without a percent sign and stays hidden; the first
        // change rewrites it in a form such as "35%".
        softenProgressText.setText(PushSettings.getInstance().getBeautySoftenLevel() + "");
        softenProgressText.setVisibility(GONE);

        whiteProgressText.setText(PushSettings.getInstance().getBeautyWhiteLevel() + "");
        whiteProgressText.setVisibility(GONE);

        faceLiftText.setText(PushSettings.getInstance().getBeautyThinningLevel() + "");
        faceLiftText.setVisibility(GONE);

        bigEyeProgressText.setText(PushSettings.getInstance().getBeautyEyeLevel() + "");
        bigEyeProgressText.setVisibility(GONE);

        ruddyProgressText.setText(PushSettings.getInstance().getBeautyRuddyLevel() + "");
        ruddyProgressText.setVisibility(GONE);

        softenBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                DebugLog.debug(TAG, "llll mBeautyMagicBar progress = " + progress);
                // Reveals the label on the first step of a change; the stop handler hides it
                // again.
                if (!softenProgressText.isShown()) {
                    softenProgressText.setVisibility(VISIBLE);
                }
                softenProgressText.setText(progress + "%");
                // fromUser is not checked, so programmatic setProgress is reported too, and a slow
                // drag reports each step, e.g. 30, 31, 32.
                if (listener != null) {
                    listener.onSoftenChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Hides the label and records only the value at release, so one stat is written
                // per gesture rather than per step.
                softenProgressText.setVisibility(GONE);
                StatRemark.insertRemark40301(seekBar.getProgress());
            }
        });

        // Same pattern as the soften bar: the label shows while changing, the listener hears each
        // step, and the value at release is recorded.
        whiteBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!whiteProgressText.isShown()) {
                    whiteProgressText.setVisibility(VISIBLE);
                }
                whiteProgressText.setText(progress + "%");
                if (listener != null) {
                    listener.onWhiteChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                whiteProgressText.setVisibility(GONE);
                StatRemark.insertRemark40302(seekBar.getProgress());
            }
        });

        faceLiftBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!faceLiftText.isShown()) {
                    faceLiftText.setVisibility(VISIBLE);
                }
                faceLiftText.setText(progress + "%");
                if (listener != null) {
                    listener.onFaceLiftChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                faceLiftText.setVisibility(GONE);
                StatRemark.insertRemark40303(seekBar.getProgress());
            }
        });

        bigEyeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!bigEyeProgressText.isShown()) {
                    bigEyeProgressText.setVisibility(VISIBLE);
                }
                bigEyeProgressText.setText(progress + "%");
                if (listener != null) {
                    listener.onBigEyeChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                bigEyeProgressText.setVisibility(GONE);
                StatRemark.insertRemark40304(seekBar.getProgress());
            }
        });

        ruddyBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!ruddyProgressText.isShown()) {
                    ruddyProgressText.setVisibility(VISIBLE);
                }
                ruddyProgressText.setText(progress + "%");
                if (listener != null) {
                    listener.onRuddyChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                ruddyProgressText.setVisibility(GONE);
            }
        });
    }
}
