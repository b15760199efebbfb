/*
 * Builds the content of a PK entry popup with buttons for happy PK, dance PK, dance practice and
 * battle situation, and passes each tap to a HappyPkListener when one is set. createView inflates
 * the layout, wires the clicks and shows the default out-of-season texts with the rank block
 * hidden. updateSeason and updateRankInfo then rewrite those views. Their view updates are skipped
 * while the views are still null, so calls made before createView change nothing on screen. The
 * remaining methods tell the popup host how to size, animate and back the window.
 */
package com.galmeto.meshow.push.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.popup.PopupContent;
import com.galmeto.kkcommon.struct.CurrentSeasonInfo;
import com.galmeto.kkcommon.struct.UserRankMatchInfo;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.push.R;

/**
 * Implements PopupContent so a shared popup host can inflate, size and style this panel through
 * the overridden getters.
 */
public class HappyPkPopup implements PopupContent {
    private Context context;

    public interface HappyPkListener {
        void onHappyPkClick();

        void onDancePkClick();

        void onDancePracticeClick();

        void onBattleSituationClick();
    }

    /**
     * May be null; every click handler checks it before calling, so taps are then ignored.
     */
    private HappyPkListener listener;
    private View rootView;

    private View matchBg;
    private Button happyPkButton;

    private View danceMatchBg;
    private Button dancePkButton;

    private Button dancePracticeButton;
    private TextView seasonNameText;
    private TextView seasonExplainText;

    private RelativeLayout pkRankLayout;
    private ImageView gameDanImage;
    private TextView gameDanText;
    private TextView integralText;
    private TextView battleSituationText;

    /**
     * Status bar height scaled by density, subtracted from the height only on devices where
     * CommonUtil.hasSmartBar() is true.
     */
    private int offsetPx;
    /**
     * Last rank data passed to updateRankInfo; only assigned for non-null input.
     */
    private UserRankMatchInfo rankInfo;

    public HappyPkPopup(Context context, HappyPkListener listener) {
        this.context = context;
        this.listener = listener;
        // The context must be an Activity, otherwise this cast throws ClassCastException at
        // construction.
        this.offsetPx = (int) (CommonUtil.getStatusBarHeight((Activity) this.context) * AppConfig.density);
    }

    @Override
    public View createView() {
        // Inflated without a parent, so the host relies on getDefaultWidth and getDefaultHeight
        // rather than the root's XML layout params.
        rootView = LayoutInflater.from(context).inflate(R.layout.kk_push_room_happy_pk_pop_layout, null);
        battleSituationText = rootView.findViewById(R.id.battle_situation_tv);
        battleSituationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onBattleSituationClick();
                }
            }
        });

        matchBg = rootView.findViewById(R.id.match_bg);
        happyPkButton = rootView.findViewById(R.id.happy_pk_btn);
        happyPkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onHappyPkClick();
                }
            }
        });
        danceMatchBg = rootView.findViewById(R.id.dance_match_bg);
        dancePkButton = rootView.findViewById(R.id.dance_pk_btn);
        dancePkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onDancePkClick();
                }
            }
        });
        dancePracticeButton = rootView.findViewById(R.id.dance_practice_btn);
        dancePracticeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onDancePracticeClick();
                }
            }
        });

        // Both match areas share the same button label; only the backgrounds differ.
        matchBg.setBackgroundResource(R.drawable.room_happy_pk_rank_pop_bg);
        happyPkButton.setText(R.string.kk_happy_pk_match);

        danceMatchBg.setBackgroundResource(R.drawable.room_dance_pk_pop_bg);
        dancePkButton.setText(R.string.kk_happy_pk_match);

        seasonNameText = rootView.findViewById(R.id.season_name);
        seasonExplainText = rootView.findViewById(R.id.season_explain);
        seasonNameText.setVisibility(View.VISIBLE);
        seasonExplainText.setVisibility(View.VISIBLE);

        seasonNameText.setText(context.getString(R.string.kk_all_people_pk));
        seasonExplainText.setText(context.getString(R.string.kk_pk_more_stimulate));

        pkRankLayout = rootView.findViewById(R.id.pk_rank_ll);
        gameDanImage = rootView.findViewById(R.id.game_dan_img);
        // INVISIBLE rather than GONE keeps the icon's space reserved, so the dan text does not
        // shift when updateRankInfo later shows the icon.
        gameDanImage.setVisibility(View.INVISIBLE);
        gameDanText = rootView.findViewById(R.id.game_dan_tv);
        integralText = rootView.findViewById(R.id.integral_tv);

        // Rank block stays hidden until updateSeason is called with isInSeason true.
        pkRankLayout.setVisibility(View.GONE);

        return rootView;
    }

    @Override
    public void release() {
    }

    /**
     * In season, shows the rank block and replaces the title with the season name only when that
     * name is non-empty, otherwise the previous title stays. The explain text reads "season over"
     * when currentSeason is null or has ended. For example, isInSeason true with a null
     * currentSeason shows the rank block, keeps the title and shows the season-over text. Out of
     * season, it restores the defaults set in createView.
     */
    public void updateSeason(boolean isInSeason, CurrentSeasonInfo currentSeason) {
        if (isInSeason) {
            if (null != pkRankLayout)
                pkRankLayout.setVisibility(View.VISIBLE);
            if (null != seasonNameText && null != currentSeason && !TextUtils.isEmpty(currentSeason.seasonName)) {
                seasonNameText.setText(currentSeason.seasonName);
            }
            if (null != seasonExplainText) {
                if (null != currentSeason && !currentSeason.isSeasonEnd()) {
                    seasonExplainText.setText(context.getString(R.string.kk_pk_more_stimulate));
                } else {
                    seasonExplainText.setText(context.getString(R.string.kk_pk_current_season_over));
                }
            }
        } else {
            if (null != pkRankLayout) {
                pkRankLayout.setVisibility(View.GONE);
            }
            if (null != seasonNameText) {
                seasonNameText.setText(context.getString(R.string.kk_all_people_pk));
            }
            if (null != seasonExplainText) {
                seasonExplainText.setText(context.getString(R.string.kk_pk_more_stimulate));
            }
        }
    }

    /**
     * A null argument is ignored entirely, leaving both rankInfo and the views as they were.
     */
    public void updateRankInfo(UserRankMatchInfo userRankMatchInfo) {
        if (null != userRankMatchInfo) {
            this.rankInfo = userRankMatchInfo;
            if (null != gameDanImage) {
                // A dan of 0 or below hides the icon but keeps its space; positive values pick an
                // icon through CommonUtil.getRankIconRes with a fixed second argument of 3.
                if (userRankMatchInfo.gameDan > 0) {
                    gameDanImage.setVisibility(View.VISIBLE);
                    gameDanImage.setBackgroundResource(CommonUtil.getRankIconRes(userRankMatchInfo.gameDan, 3));
                } else {
                    gameDanImage.setVisibility(View.INVISIBLE);
                }
            }
            if (null != gameDanText) {
                // A null name leaves the previous text in place instead of clearing it.
                if (null != userRankMatchInfo.gameDanName) {
                    gameDanText.setText(userRankMatchInfo.gameDanName);
                }
            }
            if (null != integralText) {
                // The integral is formatted by CommonUtil.formatNumber and inserted into the
                // kk_pk_rank_integral string resource.
                integralText.setText(context.getString(R.string.kk_pk_rank_integral, CommonUtil.formatNumber(Long.valueOf(userRankMatchInfo.integral).longValue())));
            }
        }

    }

    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public int getHeight() {
        int navHeight = 0;
        if (CommonUtil.hasSmartBar())
            navHeight = offsetPx;
        // Height is fallbackWidth minus 269 dp, minus offsetPx on smart-bar devices. For example,
        // fallbackWidth 1080 at density 3 gives 1080 − 807 = 273 px before the offset.
        return AppConfig.fallbackWidth - (int) (269 * AppConfig.density) - navHeight;
    }

    @Override
    public int getDefaultWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getDefaultHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getAnimationStyle() {
        return R.style.KKRoomPopupLoginAnimation;
    }

    @Override
    public Drawable getBackground() {
        // Semi-transparent black colour resource drawn behind the panel.
        return context.getResources().getDrawable(R.color.kk_black_70);
    }

    @Override
    public boolean isFocusable() {
        return true;
    }
}
