/*
 * Drives a program room header that shows the current owner and can switch to show the next actor.
 * bind looks up the views and wires clicks that enter or leave whoever the header names, through
 * ProgramVertFragment.ProgramCallback. setUserInfo and setNextActor set ownerId and the shown
 * name, guarded by the suspended and hasNextActor flags, and refresh restores the owner.
 * showNextActorName slides the cover away and a shared Handler schedules its return; hideNextActor
 * and resetChannelCover cancel those pending steps.
 */
package com.galmeto.meshow.room.UI.vert.mgr.view;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.event.AnimationAdapter;
import com.galmeto.kkcommon.room.chat.ChatCallback;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.kkcommon.util.AnimationHelper;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.ProgramVertFragment;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;

public class ProgramRoomInfoView implements RoomInfoView {

    View rootView;
    RoomCallbacks.RoomInfoCallback listener;
    /** 主播信息面板 */
    View roomInfoPanel;

    View ownerInfoView;

    ImageView avatarView;
    TextView nameView;
    TextView visitorNumView;
    TextView followView;
    TextView roomNameView;

    /** 即将切换到的主播信息面板 */
    View nextActorPanel;
    View channelCoverView;
    TextView nextTitleView;
    TextView nextActorNameView;

    GiftBundle userInfo;
    UserInfo2 nextActor;
    /**
     * The id the name and follow button currently refer to: userInfo's id, or the value from
     * nextActor.getBirthday() after setNextActor.
     */
    long ownerId;
    private String ownerName;
    /**
     * While true, setUserInfo still stores the info, avatar and ownerName but leaves the name,
     * ownerId and follow button alone until refresh.
     */
    private boolean suspended;
    /**
     * Set by setNextActor and never cleared in this class, so later setUserInfo calls no longer
     * change the name or ownerId.
     */
    private boolean hasNextActor = false;
    private float translateHeight;
    /**
     * Created lazily on the first slide-out end. Both delayed steps post through it, so removing
     * its callbacks cancels the whole return sequence.
     */
    private Handler coverHandler;

    /**
     * A null token removes every pending runnable and message. Before the first showNextActorName
     * there is nothing to cancel.
     */
    private void cancelShowChannelInfo() {
        if (coverHandler != null) {
            coverHandler.removeCallbacksAndMessages(null);
        }
    }

    public long getOwnerId() {
        return ownerId;
    }

    /**
     * Must run before any other method, which all use the views found here. Both click handlers
     * cast the callback, so it must implement ProgramVertFragment.ProgramCallback.
     */
    @Override
    public void bind(View rootView, RoomCallbacks.RoomInfoCallback callback) {
        this.listener = callback;
        this.rootView = rootView;
        roomInfoPanel = rootView.findViewById(R.id.base_roominfo_panel);
        ownerInfoView = rootView.findViewById(R.id.owner_info);

        nameView = (TextView) rootView.findViewById(R.id.name);
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the header names someone other than userInfo and a next actor exists, enter
                // goes to nextActor; otherwise it goes to userInfo.
                if (ownerId != userInfo.getUserId() && nextActor != null) {
                    ((ProgramVertFragment.ProgramCallback)listener).onEnter(nextActor);
                }else {
                    ((ProgramVertFragment.ProgramCallback)listener).onEnter(userInfo);
                }
            }
        });

        followView = (TextView) rootView.findViewById(R.id.follow);
        followView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the mirror of the name click's test, so onLeave goes to the same person
                // the name click would enter.
                if (ownerId == userInfo.getUserId() || nextActor == null) {
                    ((ProgramVertFragment.ProgramCallback)listener).onLeave(userInfo);
                }else {
                    ((ProgramVertFragment.ProgramCallback)listener).onLeave(nextActor);
                }
            }
        });

        avatarView = (ImageView) rootView.findViewById(R.id.channel_avatar);
        roomNameView = (TextView)rootView.findViewById(R.id.room_name);
        visitorNumView = (TextView)rootView.findViewById(R.id.visitor_num);

        nextActorPanel = rootView.findViewById(R.id.nextactor_panel);
        nextTitleView = (TextView)rootView.findViewById(R.id.next_title);
        nextActorNameView = (TextView)rootView.findViewById(R.id.next_actor_name);
        channelCoverView = this.rootView.findViewById(R.id.channel_cover);

    }

    @Override
    public void setUserInfo(GiftBundle info) {
        this.userInfo = info;
        final int defaultAvatar = info.getGender() == 1 ? R.drawable.kk_head_avatar_men
                : R.drawable.kk_head_avatar_women;

        // With a photo URL the bitmap is set by a custom target; without one the avatar is cleared
        // rather than left showing the previous image.
        if (!TextUtils.isEmpty(info.getPhotoUrl())) {
            final ImageView iv = avatarView;
            Glide.with(KKCommonApplication.getInstance()).load(info.getPhotoUrl())
                    .asBitmap().placeholder(defaultAvatar).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                    iv.setImageBitmap(bitmap);
                }
            });
        }else {
            avatarView.setImageDrawable(null);
        }

        // Kept even while suspended, so refresh can restore the owner's name later.
        ownerName = info.getNickname();

        // The room name view shows the user id as text.
        roomNameView.setText(String.valueOf(info.getUserId()));
        if (!suspended && !hasNextActor) {
            String name = trimName(info.getNickname());
            nameView.setText(name);

            ownerId = userInfo.getUserId();

            updateFollowVisibility(info.getUserId());
        }

    }

    /**
     * A null or empty name becomes ""; a name whose CommonUtil.getStringWidth exceeds 10 is
     * truncated with a limit of 4; any other name is returned unchanged.
     */
    private String trimName(String name) {
        if (TextUtils.isEmpty(name)) {
            name = "";
        }else if(!TextUtils.isEmpty(name) && CommonUtil.getStringWidth(name) > 10){
            name = ChatCallback.TextTruncator.truncate(name, 4);
        }
        return name;
    }

    @Override
    public void hideFollow() {
        followView.setVisibility(View.GONE);
        // Margins become 14 dp on both sides, for example 28 px each at density 2.
        RelativeLayout.LayoutParams nameViewLp = (RelativeLayout.LayoutParams) nameView.getLayoutParams();
        nameViewLp.setMargins((int) (AppConfig.density * 14), 0, (int) (AppConfig.density * 14), 0);
    }

    @Override
    public void showFollow() {
        followView.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams nameViewLp = (RelativeLayout.LayoutParams) nameView.getLayoutParams();
        // Only the left 14 dp margin is kept; the right margin returns to 0.
        nameViewLp.setMargins((int) (AppConfig.density * 14), 0, 0, 0);
    }

    @Override
    public void setOnlineCount(int count) {
        visitorNumView.setText(count + ResUtil.getStringById(R.string.kk_onlive_num));
    }

    /**
     * Switches the name and follow state to the next actor, taking the id from getBirthday and the
     * name from getCountry, and stops any running cover animation.
     */
    public void setNextActor(UserInfo2 nextActor) {
        hasNextActor = true;
        this.nextActor = nextActor;

        ownerId = nextActor.getBirthday();

        String name = trimName(nextActor.getCountry());
        nameView.setText(name);
        updateFollowVisibility(nextActor.getBirthday());
        channelCoverView.clearAnimation();
    }

    /**
     * Hides follow only for a logged-in viewer who already follows this id or is this user;
     * otherwise it shows follow, and the name margins change either way.
     */
    private void updateFollowVisibility(long userId) {
        boolean hasLoggedIn = !TextUtils.isEmpty(AppSettings.getInstance().getLoginToken());
        if (hasLoggedIn
                && (AppSettings.getInstance().isFollowing(userId) || AppSettings.getInstance().getCurrentUserId() == userId)) {
            hideFollow();
        } else {
            showFollow();
        }
    }

    /**
     * Cancels the pending return steps and puts the owner panel back at once.
     */
    public void hideNextActor() {
        cancelShowChannelInfo();
        nextActorPanel.setVisibility(View.GONE);
        roomInfoPanel.setVisibility(View.VISIBLE);

    }

    /**
     * Timeline: from 0 to 500 ms the cover slides 310 px left; at 500 ms the panels swap and the
     * name shows; at 10500 ms showChannelInfo hides the names; at 11000 ms the cover slides back.
     */
    public void showNextActorName(final String nextActorName) {
        DebugLog.info("MeshowProgramRoomInfoView","bug 7654 showNextActorName start 开始动画 名字左移出来");
        channelCoverView.clearAnimation();
        TranslateAnimation animation = AnimationHelper
                .createTranslate(500, 0.0F, -310.0F, 0.0F, 0.0F);
        animation.setRepeatCount(0);
        channelCoverView.startAnimation(animation);

        animation.setAnimationListener(new AnimationAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                DebugLog.info("MeshowProgramRoomInfoView","bug 7654 showNextActorName start 开始动画 名字左移完");
                roomInfoPanel.setVisibility(View.GONE);
                nextActorPanel.setVisibility(View.VISIBLE);
                nextTitleView.setVisibility(View.VISIBLE);
                nextActorNameView.setVisibility(View.VISIBLE);
                nextActorNameView.setText(nextActorName);
                // resetChannelCover and hideNextActor cancel this posted callback.
                if (coverHandler == null) {
                    coverHandler = new Handler();
                }
                coverHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showChannelInfo();
                    }
                }, 10000);

            }
        });
    }

    /**
     * coverHandler is non-null here, because this runs only from a runnable posted through it.
     */
    private void showChannelInfo() {
        DebugLog.info("MeshowProgramRoomInfoView","bug 7654 showChannelInfoAnimation 黄条开始 ");
        nextTitleView.setVisibility(View.GONE);
        nextActorNameView.setVisibility(View.GONE);
        // The name views hide first; 500 ms later the cover slides back and the owner panel
        // returns, unless resetChannelCover or hideNextActor cancels it first.
        coverHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                channelCoverView.clearAnimation();
                TranslateAnimation animation = AnimationHelper
                        .createTranslate(500, -310.0F, 0.0F, 0.0F, 0.0F);
                animation.setRepeatCount(0);
                channelCoverView.startAnimation(animation);

                nextActorPanel.setVisibility(View.GONE);
                roomInfoPanel.setVisibility(View.VISIBLE);

                animation.setAnimationListener(new AnimationAdapter() {
                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }
                });
                DebugLog.info("MeshowProgramRoomInfoView","bug 7654 showChannelInfoAnimation 黄条结束 ");
            }
        },500);
    }

    /**
     * Clears suspended and points the header back at userInfo, so setUserInfo must have run before
     * this. hasNextActor is left as it is.
     */
    public void refresh() {
        suspended = false;
        nameView.setText(trimName(ownerName));
        ownerId = userInfo.getUserId();
        updateFollowVisibility(ownerId);
    }

    public void suspend() {
        suspended = true;
    }

    /**
     * Each call starts a new 300 ms animator moving the owner info's translationY from -500 to
     * translateHeight; slideOut runs the reverse. Earlier animators are not stopped.
     */
    public void slideIn() {
        ValueAnimator animator = ValueAnimator.ofFloat(-500, translateHeight);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ownerInfoView.setTranslationY((Float) animation.getAnimatedValue());
            }
        });
        animator.setDuration(300);
        animator.start();
    }

    public void slideOut() {
        ValueAnimator animator = ValueAnimator.ofFloat(translateHeight, -500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ownerInfoView.setTranslationY((Float) animation.getAnimatedValue());
            }
        });
        animator.setDuration(300);
        animator.start();
    }

    /**
     * Cancels pending steps, stops the slide, shows the owner panel and sets the cover's left
     * margin to 107 dp.
     */
    public void resetChannelCover() {
        cancelShowChannelInfo();
        channelCoverView.clearAnimation();
        nextActorPanel.setVisibility(View.GONE);
        roomInfoPanel.setVisibility(View.VISIBLE);
        ((RelativeLayout.LayoutParams)channelCoverView.getLayoutParams()).setMargins((int) (AppConfig.density * 107), 0, 0, 0);
    }
}
