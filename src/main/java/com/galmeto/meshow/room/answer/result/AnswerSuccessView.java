/*
 * Shows the win panel. bindResult stores the round totals, derives a per-winner money string and a
 * percentage string, and sets the money text. The share button later hands those strings, with the
 * win count, the raw money and the session id, to the listener. bindViews must run before
 * bindResult, which writes into mMoney and mPeople.
 */
package com.galmeto.meshow.room.answer.result;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galmeto.meshow.room.R;

public class AnswerSuccessView extends BasePanel {

    private TextView mMoney;
    private TextView mPercent;
    private TextView mPeople;
    private Button mBtnShare;
    private Button mBtnClose;


    /**
     * The counts are stored as floats so the divisions in bindResult are floating-point rather
     * than integer division.
     */
    private float mTotalCount;
    private float mWinCount;
    private int mMoneyCount;
    private String mMoneyStr;
    private String mPercentStr;
    private String mSessionId;

    private AnswerSuccessListener mListener;

    public AnswerSuccessView(Context context, View v) {
        super(context, v);
    }

    public void bindResult(int totalCount, int winCount, int moneyCount, String sessionId) {
        mTotalCount = totalCount;
        mWinCount = winCount;
        mMoneyCount = moneyCount;
        mSessionId = sessionId;
        // Money per winner to two decimals in the default locale, for example 1000 over 8 winners
        // gives "125.00".
        mMoneyStr = String.format("%.2f", (mMoneyCount / mWinCount));
        // Percentage of players who did not win, for example 200 players and 8 winners gives (1 -
        // 0.04) * 100, which is "96.00".
        mPercentStr = String.format("%.2f", ((1 - (mWinCount / mTotalCount)) * 100));
        mMoney.setText(context.getString(R.string.kk_answer_success_money, mMoneyStr));

        mPeople.setVisibility(View.VISIBLE);
        mPeople.setVisibility(View.GONE);
    }

    public void setListener(AnswerSuccessListener listener) {
        mListener = listener;
    }

    @Override
    public void bindViews(View view) {
        mMoney = (TextView) view.findViewById(R.id.tv_money);
        mPercent = (TextView) view.findViewById(R.id.tv_percent);
        mPeople = (TextView) view.findViewById(R.id.tv_people);
        mBtnShare = (Button) view.findViewById(R.id.btn_share);
        mBtnClose = (Button) view.findViewById(R.id.btn_close);


        mBtnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    // The win count is cast back to int before becoming a string, so 8.0 is sent
                    // as "8".
                    mListener.onShare(mMoneyStr, mPercentStr, String.valueOf((int) mWinCount), String.valueOf(mMoneyCount), mSessionId);
                }
            }
        });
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
     * Has nothing to clear; the stored result is replaced on the next bindResult.
     */
    public void reset() {

    }


    public interface AnswerSuccessListener {
        /**
         * The parameters arrive in this order: per-winner money string, percent string, win count,
         * total money, session id.
         */
        void onShare(String money, String percent, String people, String money2, String sessionId);

        void onClose();
    }
}
