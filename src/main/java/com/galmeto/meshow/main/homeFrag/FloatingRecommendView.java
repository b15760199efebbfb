/*
 * Floating card over a parent layout that recommends one room. refreshRecommend checks stored
 * settings and either requests a one-item recommendation or slides the card out. A successful
 * result with a new first room is shown two seconds later, filling the avatar and texts and
 * sliding the card in from the right. The object also registers with TaskManager so a ParseResult
 * event with status -65464 can move the card's bottom margin. release unregisters it and drops any
 * pending delayed show.
 */
package com.galmeto.meshow.main.homeFrag;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.NearbyParser;
import com.galmeto.kkcommon.parser.ParseResult;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.CityIdStore;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.sns.request.SeatRequest;
import com.galmeto.meshow.room.struct.StreamInfo;

import java.util.ArrayList;

/**
 * Implements ResultCallback to receive TaskManager events; the room request uses its own inner
 * callback.
 */
public class FloatingRecommendView implements ResultCallback<BaseParser> {
    public static final String TAG = FloatingRecommendView.class.getSimpleName();
    private static int RECOMMEND_CODE = 421;
    private final Handler handler;
    private final float initialTranslationX;
    /**
     * Rooms from the latest accepted response; only the first is displayed or entered.
     */
    public ArrayList<RoomNode> recommendList;
    private ImageView actorImage;
    private TextView actorText;
    private TextView audienceText;
    private ImageView closeButton;
    private View recommendView;
    private Context context;
    /**
     * Registration id from TaskManager; release sets it to null, so a second release skips
     * unregistering.
     */
    private String requestId;
    private View parentView;
    private CloseListener closeListener;

    public FloatingRecommendView(Context context, View parentView, CloseListener listener) {
        this.context = context;
        this.closeListener = listener;
        this.parentView = parentView;
        recommendView = this.parentView.findViewById(R.id.home_my_recommend);
        initialTranslationX = recommendView.getX();

        // Delayed shows are posted here, on the context's main looper.
        handler = new Handler(context.getMainLooper());

        requestId = TaskManager.getInstance().register(this);

        bindViews();
    }

    private void bindViews() {
        actorImage = (ImageView) recommendView.findViewById(R.id.actor);
        actorText = (TextView) recommendView.findViewById(R.id.actor_tv);
        audienceText = (TextView) recommendView.findViewById(R.id.audience_tv);
        closeButton = (ImageView) recommendView.findViewById(R.id.close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideRecommend();
                if (closeListener != null)
                    closeListener.onClose();
                StatRemark.insertPage("75", "7501");
            }
        });

        // The card stays hidden until showRecommend makes it visible.
        recommendView.setVisibility(View.GONE);
        recommendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap enters the first recommended room, after setting its channel path to mark
                // the floating first recommendation.
                if (null != recommendList && recommendList.size() > 0) {
                    recommendList.get(0).channelPath = CommonUtil.buildChannelPath(null, "Home.Floating.FirstRecommend");
                    CommonUtil.enterRoomNode(context, recommendList.get(0));
                    StatRemark.insertPage("75", "7502");
                }
            }
        });
    }

    private void showRecommend() {
        RoomNode room = recommendList.get(0);
        // Placeholder avatar by sex: 1 uses the men's image and any other value the women's; the
        // same image is Glide's error fallback.
        int holderRes = R.drawable.kk_head_avatar_women;
        if (room.sex == 1) {
            holderRes = R.drawable.kk_head_avatar_men;
        }

        actorImage.setImageResource(holderRes);
        Glide.with(context).load(room.avatar)
                .error(holderRes)
                .into(actorImage);

        actorText.setText(String.format(context.getString(R.string.kk_home_nearby_recommend), room.roomName));

        // 用xx位观众正在围观
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // The audience line is the room's member count formatted into the tip string.
        builder.append(String.format(context.getString(R.string.kk_home_551_15_recommend_tip), "" + room.curMembers));
        audienceText.setText(builder);

        recommendView.setVisibility(View.VISIBLE);
        slideIn();
    }

    /**
     * The bottom margin is 104 dp when toActivity is true and 72 dp otherwise.
     */
    public void updateBottomMargin(boolean toActivity) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recommendView.getLayoutParams();
        if (toActivity) {
            params.setMargins(0, 0, 0, CommonUtil.dpToPxCtx(context, 104));
        } else {
            params.setMargins(0, 0, 0, CommonUtil.dpToPxCtx(context, 72));
        }
        recommendView.setLayoutParams(params);
    }

    public void slideOut() {
        // Runs only while the card is not GONE; translationX goes from 0 to the screen width over
        // 400 ms, and the card becomes GONE when the animation ends.
        if (recommendView.getVisibility() != View.GONE) {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, AppConfig.screenWidth);
            valueAnimator.setDuration(400);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    recommendView.setTranslationX((float) valueAnimator.getAnimatedValue());
                }
            });
            valueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    recommendView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            valueAnimator.start();
        }
    }

    public void slideIn() {
        // Moves from the screen width back to 0 over 400 ms without touching visibility, so
        // callers make the card visible first.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(AppConfig.screenWidth, 0);
        valueAnimator.setDuration(400);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                recommendView.setTranslationX((float) valueAnimator.getAnimatedValue());
            }
        });
        valueAnimator.start();
    }


    public void release() {
        handler.removeCallbacksAndMessages(null);
        if (requestId != null) {
            TaskManager.getInstance().unregister(requestId);
            requestId = null;
        }
    }

    private void hideRecommend() {
        slideOut();
    }

    public void refreshRecommend() {
        // A request is made only when the first-recommend guide setting is on and no back-play key
        // is stored; otherwise the card slides out.
        String showedId = AppSettings.getInstance().getHasShowBackPlayKey();

        boolean showRecommend = AppSettings.getInstance().isShowFirstRecommendGuide() && (showedId == null);

        if (showRecommend)
            requestRecommend();
        else
            hideRecommend();
    }

    public void requestRecommend() {
        // 添加地区
        CityIdStore.Location2 location = KKCommonApplication.getInstance().location;
        // An empty city string is sent when no location is known.
        String city = "";
        if (null != location) {
            city = location.toString();
        }

        TaskRegistry.getInstance().submit(new SeatRequest(new ResultCallback<NearbyParser>(){

            @Override
            public void onResult(final NearbyParser result) throws Exception {
                if (result.getCode() == 0) {
                    final ArrayList<RoomNode> rooms = result.getRoomList();
                    if ((rooms != null)) {
                        if (rooms.size() > 0) {
                            // A response whose first room id equals the shown one is ignored, so
                            // the card is not shown again; a null room list leaves everything
                            // unchanged.
                            if ((recommendList == null) || (rooms.get(0).roomId != recommendList.get(0).roomId) ) {
                                recommendList = rooms;
                                // Showing waits 2000 ms on the handler; release removes it while
                                // it is still pending.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        showRecommend();
                                    }
                                }, 2000);

                            }
                        } else {
                            hideRecommend();
                        }
                    }
                } else {
                    hideRecommend();
                }
            }
        }, city, StreamInfo.StreamSource.API, 0, 1));
    }

    @Override
    public void onResult(BaseParser result) throws Exception {
        // Only ParseResult events with status -65464 are handled; code2 == 1 selects the 104 dp
        // margin.
        if (!(result instanceof ParseResult))
            return;
        if (result.getStatus() == -65464) {
            int code2 = ((ParseResult) result).getCode2();
            boolean hasFollow = (code2 == 1);
            updateBottomMargin(hasFollow);
        }
    }

    public interface CloseListener {
        void onClose();
    }
}
