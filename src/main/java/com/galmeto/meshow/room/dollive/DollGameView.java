package com.galmeto.meshow.room.dollive;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.struct.Region;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.ImageLoaderHelper;
import com.galmeto.kkpush.engine2.DollEngineWrapper;
import com.galmeto.kkpush.engine2.PushListener;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.sns.httpparser.CameraIdParser;
import com.galmeto.meshow.room.sns.request.UserSnsRequest;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * The machine's video and the current player over the doll video panel. The machine's two cameras
 * come from one RTC channel (ids from the catch-sign request); the switch button flips between
 * them. The active player's own camera ("face") is published through the same channel.
 */
public class DollGameView implements View.OnClickListener {

    private static final String TAG = "DollGameView";

    private Context context;
    private View rootView;
    private long roomId;
    private DollGameViewListener listener;
    private DollEngineWrapper engine;
    private ViewGroup videoLayout;
    private View switchButton;
    private View countdownLayout;
    private TextView nickText;
    private ImageView avatarView;
    /** Current player on the machine, 0 when idle. */
    private long playerId;
    /** True while this user plays a paid round. */
    private boolean controllable;
    /** True once the view has been released. */
    private boolean released;

    public DollGameView(Context context, View rootView, long roomId) {
        this.context = context;
        this.rootView = rootView;
        this.roomId = roomId;
        videoLayout = (ViewGroup) rootView.findViewById(R.id.video_area);
        switchButton = rootView.findViewById(R.id.camera_switch_btn);
        countdownLayout = rootView.findViewById(R.id.count_down_layout);
        nickText = (TextView) rootView.findViewById(R.id.nickname);
        avatarView = (ImageView) rootView.findViewById(R.id.user_avatar);
        if (switchButton != null) {
            switchButton.setOnClickListener(this);
        }
        joinMachine();
    }

    public void setListener(DollGameViewListener listener) {
        this.listener = listener;
    }

    private void joinMachine() {
        TaskRegistry.getInstance().submit(new UserSnsRequest(context, roomId, new ResultCallback<CameraIdParser>() {
            @Override
            public void onResult(CameraIdParser result) throws Exception {
                if (released || !result.isSuccess() || engine != null) {
                    return;
                }
                engine = new DollEngineWrapper(engineListener);
                engine.setFirstUid(result.getPrimaryCameraId());
                engine.setSecondUid(result.getSecondaryCameraId());
                long uid = CommonSettings.getInstance().getProfileC();
                // Logged-out viewers have no id; the clock gives them a channel uid.
                if (uid <= 0) {
                    uid = System.currentTimeMillis();
                }
                engine.setup(context, result.getAppId(), result.getChannelId(), "", uid);
                engine.startPush();
            }
        }));
    }

    private final PushListener engineListener = new PushListener() {
        @Override
        public void onFrameCaptured(Bitmap bitmap) {
        }

        @Override
        public void onRemoteSurfaceReady(long uid, SurfaceView surface) {
            if (videoLayout != null) {
                videoLayout.removeAllViews();
                videoLayout.addView(surface, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }

        @Override
        public Region getRegion(long uid) {
            return null;
        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid) {
            DebugLog.info(TAG, "joined machine channel " + channel);
            // A rejoin during this user's round puts the face state back on the server.
            if (controllable && listener != null) {
                listener.onGameReset();
            }
        }

        @Override
        public void onUserStateChanged(long uid, int status) {
            // The player's own camera leaving the channel means the player left.
            if (status == USER_OFFLINE && uid == playerId && playerId > 0 && listener != null) {
                listener.onUserLeft();
            }
        }

        @Override
        public void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.camera_switch_btn && engine != null) {
            engine.switchDollView();
            // The side camera sees the machine turned, so the direction keys turn with it.
            if (listener != null) {
                listener.onDirectionToggle();
            }
        }
    }

    public boolean isControllable() {
        return controllable;
    }

    /**
     * A player is on the machine.
     */
    public boolean isActive() {
        return playerId > 0;
    }

    /**
     * This user's round has started: the controls belong to this user.
     */
    public void showControls() {
        controllable = true;
        playerId = CommonSettings.getInstance().getProfileC();
    }

    /**
     * Publishes this user's own camera to the room.
     */
    public void resetGame() {
        if (engine != null && controllable) {
            engine.setAnchor();
        }
    }

    /**
     * Stops publishing this user's own camera.
     */
    public void resetFace() {
        if (engine != null) {
            engine.setAudience();
        }
    }

    /**
     * The round of userId is over: the shown player, if it is userId, goes (name and avatar), and this user loses the
     * controls and stops the face camera.
     */
    public void setUserId(long userId) {
        if (userId == playerId) {
            playerId = 0;
            if (nickText != null) {
                nickText.setText(null);
            }
            if (avatarView != null) {
                Glide.clear(avatarView);
                avatarView.setImageDrawable(null);
            }
        }
        if (controllable) {
            controllable = false;
            resetFace();
        }
        hideCountdown();
    }

    public void setUser(long userId, String nickname, String portrait) {
        playerId = userId;
        if (nickText != null) {
            nickText.setText(nickname);
        }
        if (avatarView != null) {
            // No gender comes with the player, so the default avatar is the first one.
            ImageLoaderHelper.loadAvatar(context, 0, CommonUtil.dpToPx(36.0F), portrait, avatarView);
        }
    }

    public void showCountdown() {
        if (countdownLayout != null) {
            countdownLayout.setVisibility(View.VISIBLE);
        }
    }

    public void hideCountdown() {
        if (countdownLayout != null) {
            countdownLayout.setVisibility(View.GONE);
        }
    }

    public void release() {
        released = true;
        if (engine != null) {
            engine.releaseEngine2();
            engine = null;
        }
        if (videoLayout != null) {
            videoLayout.removeAllViews();
        }
    }

    public interface DollGameViewListener {
        void onDirectionToggle();

        void onGameReset();

        void onUserLeft();
    }
}
