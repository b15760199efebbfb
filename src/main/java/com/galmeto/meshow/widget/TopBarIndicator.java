/*
 * Shows three tab labels with an underline that slides between them. Tapping a tab only reports
 * its index (0, 1 or 2) to the OnTabClickListener; the underline moves only when the caller calls
 * moveIndicator. After layout, a posted step sizes the underline to a third of the width minus 20
 * dp. The same step places the underline for a pending channel request or a restored tab. The
 * current tab index is saved and restored with the view's instance state.
 */
package com.galmeto.meshow.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.util.DebugLog;

public class TopBarIndicator extends FrameLayout {

    private static final String TAG = TopBarIndicator.class.getSimpleName();
    private TextView homeText;
    private TextView hotText;
    private TextView channelText;
    private View indicatorView;
    private int tabWidth;

    private LinearLayout.LayoutParams indicatorParams;
    private OnTabClickListener tabClickCallBack;
    /**
     * Holds the last tab set by moveIndicator, from 0 to 2, and is saved with the instance state.
     */
    private int position = 0;

    /**
     * A one-shot request to start on the channel tab, cleared once the posted layout step applies
     * it.
     */
    private boolean showChannel;
    /**
     * Holds the tab restored from saved state, which the posted layout step applies.
     */
    private int savedPosition;

    public TopBarIndicator(Context context) {
        this(context,null);

    }

    public TopBarIndicator(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public TopBarIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setTabClickCallBack(OnTabClickListener tabClickCallBack) {
        this.tabClickCallBack = tabClickCallBack;
    }

    private void initView(){
        LayoutInflater.from(getContext()).inflate(R.layout.kk_topbar_indicator,this,true);
        indicatorView = findViewById(R.id.indicator_view);
        homeText = (TextView) findViewById(R.id.txt_home);
        hotText = (TextView) findViewById(R.id.txt_hot);
        channelText = (TextView) findViewById(R.id.txt_channel);

        homeText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(tabClickCallBack != null){
                    tabClickCallBack.onTabClick(0);
                }
            }
        });
        hotText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(tabClickCallBack != null){
                    tabClickCallBack.onTabClick(1);
                }
            }
        });
        channelText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(tabClickCallBack != null){
                    tabClickCallBack.onTabClick(2);
                }
            }
        });

    }

    public void setShowChannel(boolean showChannel){
        this.showChannel = showChannel;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The step is posted so it runs after layout, when getMeasuredWidth holds the real width.
        // Until then indicatorParams is null and moveIndicator does nothing.
        post(new Runnable() {
            @Override
            public void run() {
                tabWidth = getMeasuredWidth()/3;
                indicatorParams = (LinearLayout.LayoutParams) indicatorView.getLayoutParams();
                // The underline is 20 dp narrower than a tab, and with the 10 dp left offset used
                // in moveIndicator it sits centered in its tab. At 1080 px wide and density 3,
                // tabWidth is 360 and the underline is 300.
                indicatorParams.width = tabWidth - (int)(20 * AppConfig.density);
                indicatorView.setLayoutParams(indicatorParams);
                if(showChannel){
                    // Tab 1 with a full offset lands on tab 2: position = min(2, round(2)) = 2,
                    // and leftMargin = 360 + 360 + 30 = 750 px in the example above.
                    moveIndicator(1,1,1);
                    showChannel = false;
                }
                // Tab 0 needs no move because the underline starts there; tab 1 is reached as tab
                // 0 plus a full offset.
                if(savedPosition > 0){
                    if(savedPosition == 1){
                        moveIndicator(0,1,1);
                    } else if(savedPosition == 2){
                        moveIndicator(1,1,1);
                    }
                }
            }
        });
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("superState",super.onSaveInstanceState());
        // The current tab, as last set by moveIndicator, is persisted.
        bundle.putInt("position",position);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            savedPosition = bundle.getInt("position");
            // position is set as well, so a save that happens before moveIndicator runs keeps the
            // same tab.
            position = savedPosition;
            DebugLog.info(TAG,"onRestoreInstanceState pos = " + savedPosition);
            state = bundle.getParcelable("superState");
        }
        super.onRestoreInstanceState(state);
    }

    /**
     * 根据位置和偏移量移动下划线
     */
    public void moveIndicator(int curPosition, float curPositionOffset, int
            pageScrollState) {
        if(indicatorParams != null){
            // Rounds to the nearest tab and caps the result at 2; for example, tab 0 with offset
            // 0.6 gives position 1.
            position = Math.min(2, Math.round(curPosition + curPositionOffset));
            switch (curPosition){
                case 0:
                    // Slides from tab 0 by the offset fraction: offset 0.5 with tabWidth 360 at
                    // density 3 gives 180 + 30 = 210 px.
                    final int homeTranslateX = (int) (tabWidth * curPositionOffset) + (int)(10 * AppConfig
                            .density);
                    indicatorParams.leftMargin = homeTranslateX;
                    indicatorView.setLayoutParams(indicatorParams);
                    break;
                case 1:
                    final int hotTranslateX = (int) (tabWidth * curPositionOffset) + tabWidth + (int)(10 * AppConfig
                            .density);
                    indicatorParams.leftMargin = hotTranslateX;
                    indicatorView.setLayoutParams(indicatorParams);
                    break;
                case 2:
                    // The last tab ignores the offset, so the underline stays at 2 × tabWidth + 10
                    // dp.
                    final int channelTranslateX = tabWidth * 2 + (int)(10 * AppConfig
                            .density);
                    indicatorParams.leftMargin = channelTranslateX;
                    indicatorView.setLayoutParams(indicatorParams);
                    break;
            }
        }
    }

    public interface OnTabClickListener{
        void onTabClick(int position);
    }
}
