/*
 * Shows the media of one feed entry: a single item becomes a cover image that may carry a video
 * player or a play icon, and two or more items go to a nine-slot grid. bindData picks the branch
 * and lazily inflates the matching ViewStub, then sizes the frames. A VideoPlayerHolder can be
 * shared by many frames; it holds one TextureVideoPlayer plus the feed timestamp it plays for, and
 * a frame bound to the same item takes that player over instead of starting a new one. Player
 * status callbacks and resumeVideo switch between cover, play icon and video surface, with
 * playRequested keeping a pending start from being undone by a reset.
 */
package com.galmeto.meshow.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.struct.FeedInfo;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.dynamic.DynamicVideoLayout;
import com.galmeto.meshow.dynamic.TextureVideoPlayer;
import com.galmeto.meshow.dynamic.VideoPlayerHolder;
import com.galmeto.meshow.struct.ImageInfo;

import java.util.ArrayList;

import tv.danmaku.ijk.media.player.KkIMediaPlayer;

public class DynamicImageFrameView extends FrameLayout {

    private ViewStub nineViewStub;
    private ViewStub oneViewStub;
    private ViewStub videoViewStub;
    private NineGridlayout nineGrid;
    private RelativeLayout imageContainer;
    private CustomImageView oneImage;
    private ImageView playView;
    private RelativeLayout videoRoot;
    private TextureVideoPlayer videoPlayer;
    private DynamicImageListener dynamicImageListener;
    private VideoPlayerHolder dynamicVideoProvider;
    /**
     * Kept from the constructor; used for inflation, Glide requests and for building fresh players
     * and controllers.
     */
    private Context context;

    /**
     * Its timestamp is the key compared with, and handed to, the shared VideoPlayerHolder, so it
     * must be non-null whenever a holder is set and a video item is bound.
     */
    private FeedInfo roomInfo;
    private ArrayList<ImageInfo> mediaList;

    /**
     * Set by resumeVideo just before a start and cleared by the preparing, playing and completed
     * callbacks; while it is true, onReset leaves the loading layout alone.
     */
    private boolean playRequested = false;

    public DynamicImageFrameView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public DynamicImageFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public DynamicImageFrameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // In the layout editor nothing is inflated and the three stubs stay null.
        if (isInEditMode()) return;

        LayoutInflater.from(context).inflate(R.layout.kk_dynamic_image_frame_view, this, true);
        nineViewStub = (ViewStub) this.findViewById(R.id.nine_view);
        oneViewStub = (ViewStub) this.findViewById(R.id.one_view);
        videoViewStub = (ViewStub) this.findViewById(R.id.video_view);
    }

    /**
     * Despite the name, this stores the shared player holder that lets several frames hand one
     * player between them.
     */
    public void setOnDynamicClickListener(VideoPlayerHolder dynamicVideoProvider) {
        this.dynamicVideoProvider = dynamicVideoProvider;
    }

    public void setDynamicImageListen(DynamicImageListener dynamicImageListener) {
        this.dynamicImageListener = dynamicImageListener;
    }

    /**
     * Receives clicks on the single item; index is 0 there, and the grid gets the same listener
     * for its own items.
     */
    public interface DynamicImageListener {
        void onImageClick(ArrayList<ImageInfo> images, int index);
        void onGifClick();
        void onVideoClick(long currentPosition);
    }


    /**
     * 绑定动态
     */
    public void bindData(final ArrayList<ImageInfo> takedPic, FeedInfo roomInfo) {
        // Stored before the empty check, so an empty or null list still updates roomInfo but
        // leaves every view as the previous bind left it.
        this.roomInfo = roomInfo;

        if (takedPic == null || takedPic.size() == 0) return;
        this.mediaList = takedPic;

        if (mediaList.size() == 1) {
            setNineViewVisibility(View.GONE);
            ImageInfo image = mediaList.get(0);
            if (image != null) {
                //图片赋值
                if (oneViewStub.getParent() != null) {
                    oneViewStub.inflate();
                }

                if (oneImage == null) {
                    oneImage = (CustomImageView) findViewById(R.id.one_image);
                    oneImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }

                if (imageContainer == null) {
                    imageContainer = (RelativeLayout) findViewById(R.id.image_rl);

                }

                setOneViewVisibility(View.VISIBLE);
                // A plain picture gets a fixed 234dp square; the video and gif branches below
                // overwrite this with an aspect-fitted size. The cast needs imageContainer to sit
                // in a FrameLayout.
                LayoutParams oneViewParm = (LayoutParams) imageContainer.getLayoutParams();
                oneViewParm.width = CommonUtil.dpToPx(234.0F);
                oneViewParm.height = CommonUtil.dpToPx(234.0F);
                imageContainer.setLayoutParams(oneViewParm);


                if (playView == null) {
                    playView = (ImageView) findViewById(R.id.play_view);
                }

                // Hidden first so a recycled frame that showed a video or gif before does not keep
                // its icon for a plain picture.
                setPlayViewVisibility(View.GONE);

                //单张图片支持视频播放和gif
                if (image.getSelected()) {
                    // An item with getSelected() true is set up for video: play icon over the
                    // cover, and the video stub inflated once.
                    setPlayViewVisibility(View.VISIBLE);
                    playView.setImageResource(R.drawable.kk_dynamic_play_icon);
                    if (videoViewStub.getParent() != null) {
                        videoViewStub.inflate();
                    }

                    if (videoRoot == null) {
                        videoRoot = (RelativeLayout) findViewById(R.id.dynamic_video_root);
                    }

                    if (videoPlayer == null) {
                        videoPlayer = (TextureVideoPlayer) findViewById(R.id.dynamic_video);
                        // Settings applied only the first time the inflated player is looked up;
                        // replacement players below get the same settings by hand.
                        videoPlayer.setVolumeOpen(false);
                        videoPlayer.setPlayerFullScreen(false);
                    }

                    setVideoViewVisibility(View.VISIBLE);

                    // A new controller is made on every bind and attached only when a player is
                    // reused or created here.
                    DynamicVideoLayout videoPlayerController = new DynamicVideoLayout(context);

                    // Registered before the reuse check so the inflated player reports to this
                    // frame even when no holder is set.
                    videoPlayer.setVideoPlayerStatusListener(playerStatusListener);
                    if (dynamicVideoProvider != null) {
                        long currentDynamicId = dynamicVideoProvider.getPosition();
                        TextureVideoPlayer dynamicPlayer = dynamicVideoProvider.getVideoPlayer();
                        // The holder's player is taken over only when it already plays this item's
                        // URL and was registered under this entry's timestamp.
                        if (isCurrentVideo(dynamicPlayer) && currentDynamicId == roomInfo.timestamp) {
                            // The frame's own player is dropped, and the shared one is detached
                            // from any other frame first, since a view can have only one parent.
                            videoRoot.removeView(videoPlayer);
                            if (dynamicPlayer.getParent() != null) {
                                ((ViewGroup)dynamicPlayer.getParent()).removeView(dynamicPlayer);
                            }
                            videoPlayer = dynamicPlayer;
                            videoPlayer.setPlayerFullScreen(false);
                            videoPlayer.setVolumeOpen(false);
                            videoPlayer.resetPlayerView();

                            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            videoPlayer.setController(videoPlayerController);
                            videoPlayer.setVideoPlayerStatusListener(playerStatusListener);
                            // Index 0 puts the player beneath the other children of videoRoot.
                            videoRoot.addView(videoPlayer, 0, params);

                            // The shared player's state decides what is shown: states 0 and -1
                            // show the cover with the play icon, 4 and 6 show the video with a
                            // paused frame, 3 and 5 show only the video, 7 shows the cover with
                            // the replay icon, and any other state shows the cover with no icon.
                            if (dynamicPlayer.getCurrentState() == 0 || dynamicPlayer.getCurrentState() == -1) {
                                setOneViewVisibility(View.VISIBLE);
                                setVideoViewVisibility(View.GONE);
                                setPlayViewVisibility(View.VISIBLE);
                                playView.setImageResource(R.drawable.kk_dynamic_play_icon);
                            } else if (dynamicPlayer.getCurrentState() == 4 ||
                                    dynamicPlayer.getCurrentState() == 6) {
                                setOneViewVisibility(View.VISIBLE);
                                setVideoViewVisibility(View.VISIBLE);
                                setPlayViewVisibility(View.GONE);
                                videoPlayer.showPausedFrame();
                            } else if (dynamicPlayer.getCurrentState() == 3 ||
                                    dynamicPlayer.getCurrentState() == 5) {
                                setOneViewVisibility(View.GONE);
                                setVideoViewVisibility(View.VISIBLE);
                            } else if (dynamicPlayer.getCurrentState() == 7) {
                                setOneViewVisibility(View.VISIBLE);
                                setVideoViewVisibility(View.GONE);
                                setPlayViewVisibility(View.VISIBLE);
                                playView.setImageResource(R.drawable.kk_dynamic_replay_icon);
                            } else {
                                setOneViewVisibility(View.VISIBLE);
                                setVideoViewVisibility(View.GONE);
                                setPlayViewVisibility(View.GONE);
                            }
                        }

                        // An empty videoRoot means this frame's player was moved into another
                        // frame by the takeover above, so a new player is built and the holder's
                        // old player is reset.
                        if(videoRoot.getChildCount() == 0) {
                            if (dynamicPlayer != null) {
                                dynamicPlayer.reset();
                            }
                            videoPlayer = new TextureVideoPlayer(context);
                            videoPlayer.setTag(context);
                            videoPlayer.setVolumeOpen(false);
                            videoPlayer.resetPlayerView();

                            videoPlayer.setPlayerFullScreen(false);
                            videoPlayer.setController(videoPlayerController);
                            videoPlayer.setVideoPlayerStatusListener(playerStatusListener);

                            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            videoRoot.addView(videoPlayer, 0, params);
                        }
                    }

                    // This replaces any earlier tag; clickListener reads the ImageInfo back from
                    // it.
                    videoPlayer.setTag(image);
                    videoPlayer.setOnClickListener(clickListener);

                    LayoutParams newVideoParam = (LayoutParams) videoRoot.getLayoutParams();
                    //按宽高比缩放，长边为196dp
                    int imageWidth = image.getWidth();
                    int imageHeight = image.getHeight();
                    int realW, realH;
                    // The long side becomes 196dp and the short side keeps the ratio. For
                    // 1920x1080 with dpToPx(196) returning 588, realW is 588 and realH is
                    // (int)(0.5625 * 588) = 330. A 0-by-0 size gives 0/0.0 = NaN, which the int
                    // cast turns into 0.
                    if (imageWidth >= imageHeight) {
                        realH = (int) ((imageHeight * 1.0 / ( imageWidth * 1.0))*CommonUtil.dpToPx(196.0F));
                        realW = CommonUtil.dpToPx(196.0F);
                    } else {
                        realW = (int) ((imageWidth * 1.0 / (imageHeight * 1.0)) * CommonUtil.dpToPx(196.0F));
                        realH = CommonUtil.dpToPx(196.0F);
                    }

                    newVideoParam.width = realW;
                    newVideoParam.height = realH;
                    videoRoot.setLayoutParams(newVideoParam);


                    LayoutParams imageParam = (LayoutParams) imageContainer.getLayoutParams();
                    imageParam.width = realW;
                    imageParam.height = realH;
                    imageContainer.setLayoutParams(imageParam);

                    //gif
                } else if (image.isEnabled()) {
                    // Gif items keep only the cover with a play icon and no video surface; the
                    // cover gets the same 196dp aspect sizing.
                    setPlayViewVisibility(View.VISIBLE);
                    playView.setImageResource(R.drawable.kk_dynamic_play_icon);
                    LayoutParams imageParam = (LayoutParams) imageContainer.getLayoutParams();
                    //按宽高比缩放，长边为196dp
                    int imageWidth = image.getWidth();
                    int imageHeight = image.getHeight();
                    int realW, realH;
                    if (imageWidth >= imageHeight) {
                        realH = (int) ((imageHeight * 1.0 / ( imageWidth * 1.0))*CommonUtil.dpToPx(196.0F));
                        realW = CommonUtil.dpToPx(196.0F);
                    } else {
                        realW = (int) ((imageWidth * 1.0 / (imageHeight * 1.0)) * CommonUtil.dpToPx(196.0F));
                        realH = CommonUtil.dpToPx(196.0F);
                    }

                    imageParam.width = realW;
                    imageParam.height = realH;
                    imageContainer.setLayoutParams(imageParam);

                } else {
                    //图片
                    setPlayViewVisibility(View.GONE);
                    // Plain picture: no icon and no video surface, leaving the 234dp square from
                    // above.
                    setVideoViewVisibility(View.GONE);
                }

                // The string from getTitle() is what Glide loads as the cover bitmap; an empty one
                // gets the default drawable instead.
                if (!TextUtils.isEmpty(image.getTitle())) {
                    Glide.with(context)
                            .load(image.getTitle())
                            .asBitmap()
                            .placeholder(R.drawable.kk_dynamic_img_default)
                            .into(oneImage);
                } else {
                    oneImage.setImageResource(R.drawable.kk_dynamic_img_default);
                }
                // The cover carries the item in its tag so clickListener can dispatch by item
                // type.
                oneImage.setTag(image);
                oneImage.setOnClickListener(clickListener);
            }
        } else {
            // Two or more items: the grid stub is inflated once, and the single-item views are
            // hidden so a recycled frame shows only the grid.
            if (nineViewStub.getParent() != null) nineViewStub.inflate();

            setNineViewVisibility(View.VISIBLE);
            setOneViewVisibility(View.GONE);
            setVideoViewVisibility(View.GONE);

            if (nineGrid == null) {
                nineGrid = (NineGridlayout) this.findViewById(R.id.nine_grid);
            }
            nineGrid.setDynamicImageListen(dynamicImageListener);
            // With two or more items, the grid takes over click handling through the listener
            // handed to it on each bind. A listener set later reaches the grid on the next bind.
            nineGrid.setImagesData(mediaList);
        }
    }

    /**
     * 播放1张视频时直接响应视频点击事件
     */
    public void clickVideo() {
        // Sends a click through the player's listener, which calls onVideoClick with the current
        // playback position; nothing happens if no video item was ever bound.
        if (videoPlayer != null) {
            videoPlayer.performClick();
        }
    }

    /**
     * Shared by the cover and the player; it dispatches by the flags of the ImageInfo stored in
     * the clicked view's tag and does nothing without a tag or a listener.
     */
    private View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageInfo image = (ImageInfo) v.getTag();
            if (image == null) return;


            if (dynamicImageListener != null) {
                if (image.getSelected()) {
                    // The position is 0 when no player exists, so the listener can start from the
                    // beginning.
                    dynamicImageListener.onVideoClick(videoPlayer == null ? 0 : videoPlayer.getCurrentPosition());
                } else if (image.isEnabled()) {
                    dynamicImageListener.onGifClick();
                } else {
                    // Index 0 because this listener is only attached in the single-item branch.
                    dynamicImageListener.onImageClick(mediaList, 0);
                }
            }
        }
    };

    /**
     * Each callback acts only when this frame's player and, if present, the holder's player both
     * play the first item's URL, so a recycled frame now bound to another entry ignores events
     * meant for its old item.
     */
    private TextureVideoPlayer.PlayerStatusListener playerStatusListener = new TextureVideoPlayer.PlayerStatusListener() {
        @Override
        public void onCompleted(KkIMediaPlayer player) {
            if (isCurrentVideo(videoPlayer)) {
                if (dynamicVideoProvider == null || dynamicVideoProvider.getVideoPlayer() == null || isCurrentVideo(dynamicVideoProvider.getVideoPlayer())) {
                    setVideoViewVisibility(View.GONE);
                    setOneViewVisibility(View.VISIBLE);
                    setPlayViewVisibility(View.VISIBLE);
                    if (playView != null) {
                        playView.setImageResource(R.drawable.kk_dynamic_replay_icon);
                    }

                    // Completion ends any pending start and shows the cover with the replay icon.
                    playRequested = false;
                }
            }
        }

        @Override
        public void onPreparing() {
            if (isCurrentVideo(videoPlayer)) {
                if (dynamicVideoProvider == null || dynamicVideoProvider.getVideoPlayer() == null || isCurrentVideo(dynamicVideoProvider.getVideoPlayer())) {
                    // Preparing means the start got through, so a later reset is allowed to
                    // restore the cover.
                    playRequested = false;
                }
            }
        }

        @Override
        public void onPlaying() {
            if (isCurrentVideo(videoPlayer)) {
                if (dynamicVideoProvider == null || dynamicVideoProvider.getVideoPlayer() == null || isCurrentVideo(dynamicVideoProvider.getVideoPlayer())) {
                    setOneViewVisibility(View.GONE);
                    setPlayViewVisibility(View.GONE);
                    setVideoViewVisibility(View.VISIBLE);

                    playRequested = false;
                }
            }
        }

        @Override
        public void onReset() {
            if (isCurrentVideo(videoPlayer)) {
                if (dynamicVideoProvider == null || dynamicVideoProvider.getVideoPlayer() == null || isCurrentVideo(dynamicVideoProvider.getVideoPlayer())) {
                    // A reset that arrives after resumeVideo asked for playback, but before
                    // preparing, is ignored so the frame keeps the video surface instead of
                    // falling back to the cover.
                    if (playRequested) return;

                    playRequested = false;

                    setOneViewVisibility(View.VISIBLE);
                    setPlayViewVisibility(View.VISIBLE);
                    setVideoViewVisibility(View.GONE);


                    if (playView != null) {
                        playView.setImageResource(R.drawable.kk_dynamic_play_icon);
                    }
                }
            }
        }
    };

    private void setOneViewVisibility(int visibility) {
        // The stub is touched only after inflation, where ViewStub forwards visibility to the
        // inflated layout; on an uninflated stub, setting VISIBLE would inflate it.
        if (oneViewStub.getParent() == null) {
            oneViewStub.setVisibility(visibility);
        }

        if (imageContainer != null) {
            imageContainer.setVisibility(visibility);
        }
    }

    private void setVideoViewVisibility(int visibility) {
        if (videoViewStub.getParent() == null) {
            videoViewStub.setVisibility(visibility);
        }

        if (videoRoot != null) {
            videoRoot.setVisibility(visibility);
        }
    }

    private void setNineViewVisibility(int visibility) {
        if (nineViewStub.getParent() == null) {
            nineViewStub.setVisibility(visibility);
        }

        if (nineGrid != null) {
            nineGrid.setVisibility(visibility);
        }
    }

    private void setPlayViewVisibility(int visibility) {
        if (playView != null) {
            playView.setVisibility(visibility);
        }
    }

    /**
     * Compares the first item's URL with the player's; a null player, null item or empty URL
     * counts as not current.
     */
    private boolean isCurrentVideo(TextureVideoPlayer videoPlayer) {
        if (videoPlayer == null) return false;

        ImageInfo image = mediaList.get(0);
        return image == null || TextUtils.isEmpty(image.getUrl()) ? false : image.getUrl().equals(videoPlayer.getUrl());
    }

    /**
     * Starts or restarts the single video only when there is something to restart: the player
     * holds another URL, the holder's player belongs to another item, or this player is idle, in
     * error or completed. A player already running or paused on this item is left as it is.
     */
    public void resumeVideo(long currentPosition) {
        if (videoPlayer == null) return;

        ImageInfo image = mediaList.get(0);
        // Returns early for a missing item, an empty URL, or a gif item (isEnabled).
        if (image == null || TextUtils.isEmpty(image.getUrl()) || image.isEnabled()) return;

        if (!isCurrentVideo(videoPlayer) || (dynamicVideoProvider != null && dynamicVideoProvider.getVideoPlayer() != null
                && !isCurrentVideo(dynamicVideoProvider.getVideoPlayer())) || videoPlayer.isIdle()
                || videoPlayer.getCurrentState() == TextureVideoPlayer.STATE_ERROR || videoPlayer.isCompleted()) {
            setVideoViewVisibility(View.VISIBLE);
            setPlayViewVisibility(View.GONE);
            setOneViewVisibility(View.VISIBLE);

            // Set before setSource so a reset callback fired during the switch does not bring the
            // cover back.
            playRequested = true;
            videoPlayer.setSource(image.getUrl(), null);
            if (dynamicVideoProvider != null) {
                if (dynamicVideoProvider.getVideoPlayer() != null) {
                    // The holder's previous player is reset before this frame's player is
                    // registered with the entry's timestamp, so only one shared player runs at a
                    // time.
                    dynamicVideoProvider.getVideoPlayer().reset();
                }
                dynamicVideoProvider.setVideoPlayer(videoPlayer, roomInfo.timestamp);
            }
            // A positive position resumes there; 0 or below starts from the beginning.
            if (currentPosition > 0) {
                videoPlayer.playFrom(currentPosition);
            } else {
                videoPlayer.start();
            }
        }
    }

    public long getVideoPlayTime() {
        return videoPlayer != null ? videoPlayer.getCurrentPosition() : 0;
    }

    /**
     * Returns 0 when no player exists, which isVideoPlaying also treats as not playing.
     */
    public int getVideoPlayerStatus() {
        return videoPlayer != null ? videoPlayer.getCurrentState() : 0;
    }

    public TextureVideoPlayer getDynamicVideoPlayer() {
        return videoPlayer;
    }

    /**
     * Any state other than 0, -1 and 7 counts as playing, including the states the bind code shows
     * as paused.
     */
    public boolean isVideoPlaying() {
        if (videoPlayer == null) return false;

        int playState = videoPlayer.getCurrentState();
        return playState != 0
                && playState != -1
                && playState != 7;
    }
}
