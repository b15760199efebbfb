/*
 * Panel with share and close buttons that forward taps to the AnswerShareListener given to
 * setListener; taps made before a listener is set are dropped. A click listener on the root view
 * absorbs taps on the background so they do not reach views beneath the panel.
 */
package com.galmeto.meshow.room.answer.result;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.galmeto.meshow.room.R;

public class AnswerShareView extends BasePanel {

    public AnswerShareView(Context context, View v) {
        super(context, v);
    }

    public void setListener(AnswerShareListener listener) {
        mListener = listener;
    }


    private AnswerShareListener mListener;

    private Button mBtnShare;
    private Button mBtnClose;

    /**
     * Has nothing to restore; the panel keeps no state besides the listener.
     */
    public void reset() {

    }

    @Override
    public void bindViews(View view) {
        mBtnShare = (Button) view.findViewById(R.id.btn_share);
        mBtnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onShare();
                }
            }
        });
        mBtnClose = (Button) view.findViewById(R.id.btn_close);
        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onClose();
                }
            }
        });

        View root = view.findViewById(R.id.rl_root);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // consume clicks on the background
            }
        });
    }


    /**
     * Callbacks fired on the main thread from the two button click listeners.
     */
    public interface AnswerShareListener {
        void onShare();

        void onClose();
    }
}
