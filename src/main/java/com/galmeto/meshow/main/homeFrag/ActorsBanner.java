/*
 * Shows a card with the avatar and follow count of followed actors, and rotates through the actors
 * every five seconds. loadActors sends a TypeListRequest, and its callback stores the actor list
 * and count, tells the visibility listener, and then either shows or hides the card. showActors
 * puts the first avatar in place and schedules rotateTask, which calls animateNextActor and posts
 * itself again. Separately, the class is registered with TaskManager so onResult can move the
 * card's bottom margin. release must be called to stop the rotation and drop that registration.
 */
package com.galmeto.meshow.main.homeFrag;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.ParseResult;
import com.galmeto.kkcommon.parser.RecommendRoomParser;
import com.galmeto.kkcommon.struct.RoomNode;
import android.animation.AnimatorListenerAdapter;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.sns.request.TypeListRequest;

import java.util.ArrayList;

public class ActorsBanner implements ResultCallback<BaseParser> {
    private final View container;
    private final TextView followsText;
    private final Context context;
    private final CircleImageView firstActorImage;
    private final CircleImageView secondActorImage;
    /**
     * The x position read in the constructor; slideIn and slideOut both compute from it.
     */
    private final float containerStartX;
    private final Handler handler;
    /**
     * The first avatar's x position at construction; the incoming avatar's translation is measured
     * from it.
     */
    float baseActorX = 0;
    /**
     * Index of the next actor to show; nextActor wraps it into range before each read.
     */
    public int actorIndex;
    public ArrayList<RoomNode> actors;
    public int followCount;
    private String eventKey;
    private OnVisibilityListener visibilityListener;

    public interface OnVisibilityListener {
        void onVisibilityChanged(boolean isShown);
    }

    public ActorsBanner(Context context, View rootView, OnVisibilityListener listener, View.OnClickListener clickListener) {
        this.context = context;
        visibilityListener = listener;
        container = rootView.findViewById(R.id.home_my_actors);
        containerStartX = container.getX();
        container.setVisibility(View.GONE);
        container.setOnClickListener(clickListener);
        followsText = (TextView) rootView.findViewById(R.id.line_1);

        firstActorImage = (CircleImageView) rootView.findViewById(R.id.actor1);
        secondActorImage = (CircleImageView) rootView.findViewById(R.id.actor2);
        firstActorImage.setVisibility(View.VISIBLE);
        secondActorImage.setVisibility(View.INVISIBLE);
        baseActorX = firstActorImage.getX();

        // The returned key is kept so release can unregister; until then onResult receives
        // TaskManager events.
        eventKey = TaskManager.getInstance().register(this);
        handler = new Handler(context.getMainLooper());
    }

    /**
     * Repeats for as long as it stays posted, rescheduling itself 5000 ms after each rotation;
     * hide and release stop it by removing it from the handler.
     */
    Runnable rotateTask = new Runnable() {
        @Override
        public void run() {
            animateNextActor();
            handler.removeCallbacks(null);
            handler.postDelayed(this, 5000);
        }
    };

    public void animateNextActor() {
        final RoomNode actor = nextActor();
        // Starts the second image one image-width to the right of the first, so it slides in from
        // the side.
        secondActorImage.setTranslationX(baseActorX + secondActorImage.getWidth());

        Glide.with(KKCommonApplication.getInstance())
                .load(actor.avatarUrl)
                .asBitmap()
                .into(secondActorImage);
        // Keyframes for how far the image has moved, giving a bounce that overshoots and settles
        // at exactly one width; the next-to-last value is in raw pixels, not dp.
        ValueAnimator animator = ValueAnimator.ofInt(0,
                secondActorImage.getWidth() + CommonUtil.dpToPx(4f),
                secondActorImage.getWidth() - CommonUtil.dpToPx(8f),
                secondActorImage.getWidth() + CommonUtil.dpToPx(2f),
                secondActorImage.getWidth() - 4,
                secondActorImage.getWidth());
        animator.setDuration(600);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Translation is the base plus width minus the animated value; with width 100 and
                // 1 dp = 2 px the keyframes 0, 108, 84, 104, 96, 100 put it at base+100, base-8,
                // base+16, base-4, base+4 and finally base.
                secondActorImage.setTranslationX(baseActorX + secondActorImage.getWidth() - (int) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                secondActorImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // After the slide, the same avatar goes into the first image and the overlay is
                // hidden again, so the next rotation can reuse the second image.
                int resId;
                // Gender 1 gets the men's default avatar; every other value gets the women's.
                if (actor.gender == 1) {
                    resId = R.drawable.kk_head_avatar_men;
                } else {
                    resId = R.drawable.kk_head_avatar_women;
                }
                Glide.with(context.getApplicationContext())
                        .load(actor.avatarUrl)
                        .asBitmap()
                        .placeholder(resId)
                        .error(resId)
                        .into(firstActorImage);

                secondActorImage.setVisibility(View.INVISIBLE);
            }
        });

        animator.start();
    }

    private RoomNode nextActor() {
        // Wraps the index before reading, e.g. with 3 actors an index of 3 becomes 0. The list
        // must be non-empty; this is only reached after showActors has been given a non-empty
        // list.
        actorIndex %= actors.size();
        return actors.get(actorIndex++);
    }

    public void hide() {
        container.setVisibility(View.GONE);
        handler.removeCallbacks(rotateTask);
    }

    /**
     * The follow count text is refreshed on every call, but the avatar reset and timer start
     * happen only when the card is not already on screen, so repeated loads do not restart the
     * rotation.
     */
    private void showActors() {
        followsText.setText(ResUtil.getFormattedString(R.string.kk_home_551_15_follows, followCount));
        if (!container.isShown()) {
            actorIndex = 0;
            // Shows actor 0 now and leaves the index at 1, so the first rotation moves to the
            // second actor.
            final RoomNode actor = actors.get(actorIndex++);

            int resId;
            if (actor.gender == 1) {
                resId = R.drawable.kk_head_avatar_men;
            } else {
                resId = R.drawable.kk_head_avatar_women;
            }
            Glide.with(KKCommonApplication.getInstance()).load(actor.avatarUrl).asBitmap().placeholder(resId).into(firstActorImage);

            container.setVisibility(View.VISIBLE);

            // Removing before posting keeps at most one pending rotateTask.
            handler.removeCallbacks(rotateTask);
            handler.postDelayed(rotateTask, 5000);
        }
    }

    public void slideIn() {
        // Moves the card right by its width plus 10 dp minus its height; e.g. width 300 px, height
        // 80 px and 10 dp = 20 px give a shift of 240 px over 300 ms.
        ValueAnimator animator = ValueAnimator.ofFloat(containerStartX,
                containerStartX + container.getWidth() + CommonUtil.dpToPx(10f) - container.getHeight());
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                container.setTranslationX((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    public void slideOut() {
        // Runs the slideIn range backwards, bringing the card back to its starting x.
        ValueAnimator animator = ValueAnimator.ofFloat(containerStartX + container.getWidth() +
                        CommonUtil.dpToPx(10f) - container.getHeight(),
                containerStartX);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                container.setTranslationX((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    public void loadActors() {
        // While login is needed this card is never shown; the listener is told it is hidden and no
        // request is sent.
        if (AppSettings.getInstance().needLogin()) {
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChanged(false);
            }
            return;
        }

        // The callback runs only for this request; a success code with a null list changes
        // nothing, while an empty list or any non-zero code hides the card.
        TaskRegistry.getInstance().submit(new TypeListRequest(
                new ResultCallback<RecommendRoomParser>() {
                    @Override
                    public void onResult(RecommendRoomParser parser) {
                        if (parser.getCode() == 0) {
                            actors = parser.getRecommendRooms();
                            followCount = parser.getRoomTotal();
                            if (actors != null) {
                                if (actors.size() > 0) {
                                    if (visibilityListener != null) {
                                        visibilityListener.onVisibilityChanged(true);
                                    }
                                    showActors();
                                } else {
                                    if (visibilityListener != null) {
                                        visibilityListener.onVisibilityChanged(false);
                                    }
                                    hide();
                                }
                            }
                        } else {
                            if (visibilityListener != null) {
                                visibilityListener.onVisibilityChanged(false);
                            }
                            hide();
                        }
                    }
                },
                0,
                5));
    }

    public void release() {
        // Clears every pending callback on the handler, including rotateTask.
        handler.removeCallbacksAndMessages(null);
        // The null check makes a second release do nothing.
        if (eventKey != null) {
            TaskManager.getInstance().unregister(eventKey);
            eventKey = null;
        }
    }

    @Override
    public void onResult(BaseParser parser) throws Exception {
        if (parser instanceof ParseResult) {
            int code = parser.getStatus();
            switch (code) {
                case -65464:
                    boolean isFollowed = ((ParseResult) parser).getCode2() == 1;
                    updateBottomMargin(isFollowed);
                    break;

            }
        }
    }

    /**
     * Sets only the bottom margin (104 dp when followed, 72 dp otherwise) and zeroes the other
     * three; the container's layout params must be RelativeLayout.LayoutParams, or the cast
     * throws.
     */
    public void updateBottomMargin(boolean isFollowed) {
        if (isFollowed) {
            View v = container;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
            params.setMargins(0, 0, 0, CommonUtil.dpToPxCtx(context, 104f));
            v.setLayoutParams(params);
        } else {
            View v = container;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
            params.setMargins(0, 0, 0, CommonUtil.dpToPxCtx(context, 72f));
            v.setLayoutParams(params);
        }
    }
}
