/*
 * Shows one feed entry as a card and turns taps on it into navigation, video play and stop
 * callbacks, and statistics records. The card has a header with avatar, name, time and follow and
 * live buttons, an optional topic-prefixed text body, and an image or video frame. The constructor
 * calls inflateLayout and then initViews, which subclasses override to swap the layout and wire
 * extra views. bindData runs refreshData, which stores userNews and pageType for the click
 * handlers, and then refreshImages. onTouch counts taps on the card and reports them 170 ms after
 * the first one through ClickRunnable and ClickHandler: one tap acts as a content click, and two
 * or more as a long-press notice.
 */
package com.galmeto.meshow.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.ChatKeys;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.RoomPairTask;
import com.galmeto.kkcommon.room.flyway.HighlightSpan;
import com.galmeto.kkcommon.struct.AccountInfo;
import com.galmeto.kkcommon.struct.FeedInfo;
import com.galmeto.kkcommon.struct.LinkInfo;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.account.UserLogin;
import com.galmeto.meshow.dynamic.TextureVideoPlayer;
import com.galmeto.meshow.dynamic.TopicActivity;
import com.galmeto.meshow.dynamic.VideoPlayerHolder;
import com.galmeto.meshow.imageviewer.DynamicPhotoViewer;
import com.galmeto.meshow.room.util.RoomCommonUtils;
import com.galmeto.meshow.struct.ActivityInfo;
import com.galmeto.meshow.struct.ImageInfo;

import java.util.ArrayList;

public class DynamicContentView extends FrameLayout implements View.OnClickListener, View.OnTouchListener {
    protected RelativeLayout headLayout;
    protected ImageView avatarView;
    protected TextView nameView;
    protected TextView timeView;
    protected View attentionBtn;
    protected View livingBtn;
    protected ImageView livingImg;
    protected EllipsizingTextView contentView;
    protected TextView titleView;
    protected DynamicImageFrameView imageFrameView;
    protected ImageView actorLevelView;
    protected ImageView richLevelView;

    /**
     * Set by refreshData and null until then. onClick returns early while it is null, and
     * playVideo checks it before reading it.
     */
    protected FeedInfo userNews;
    /**
     * Assigned in the three-argument constructor before inflateLayout and initViews, so listeners
     * created there can use it.
     */
    protected Context context;
    /**
     * A topic link click sets this. It is cleared after 100 ms or by the next playVideo, so the
     * content click that arrives with the same tap does not also stop the video.
     */
    boolean topicClicked = false;

    /**
     * Selects page-specific behaviour: page 2 shows level icons and unlimited text lines, pages 1
     * and 6 hide the follow button, and getPageCode maps the value to a statistics page code.
     */
    protected int pageType = 0;

    private DynamicClickListener listener;

    /**
     * Reused across binds. refreshImages clears it before filling it and passes the same instance
     * to imageFrameView.bindData each time.
     */
    private ArrayList<ImageInfo> imageList = new ArrayList<ImageInfo>();

    public void setOnDynamicClickListener(DynamicClickListener listener) {
        this.listener = listener;
    }

    public interface DynamicClickListener {
        public void onVideoPlay(long videoId, int from, TextureVideoPlayer dynamicView);

        public void onVideoStop(TextureVideoPlayer dynamicView);

        public void onDataClick(FeedInfo userNewsInfo);

        public void onLongPressNotify();
    }

    /**
     * Also forwards the listener to imageFrameView, because initViews passed the field's value
     * during construction, when it was still null.
     */
    public void setDynamicVideoPlayerListener(VideoPlayerHolder videoPlayerListener) {
        this.videoPlayerListener = videoPlayerListener;
        if (imageFrameView != null) {
            imageFrameView.setOnDynamicClickListener(videoPlayerListener);
        }
    }

    protected VideoPlayerHolder videoPlayerListener;

    public interface AttentionListener {
        public void onAttentionClick(long userId);
    }

    public void setAttentionListener(AttentionListener listener) {
        this.attentionListener = listener;
    }

    public AttentionListener attentionListener;

    public DynamicContentView(Context context) {
        this(context, null);
        this.context = context;
    }

    public DynamicContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    /**
     * Only this constructor inflates and wires the views. The other two delegate to it.
     */
    public DynamicContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // inflateLayout must run before initViews because initViews looks up children of whichever
        // layout was inflated. Subclass overrides of both run here, before the subclass
        // constructor body.
        inflateLayout();
        initViews();
    }

    protected void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.kk_dynamic_content_view, this, true);
    }

    public DynamicImageFrameView getFrameView() {
        return imageFrameView;
    }

    protected void initViews() {
        setOnTouchListener(this);
        setOnClickListener(this);
        headLayout = (RelativeLayout) findViewById(R.id.head);
        avatarView = (ImageView) findViewById(R.id.avatar);
        avatarView.setOnClickListener(this);
        nameView = (TextView) findViewById(R.id.name_txt);
        nameView.setOnClickListener(this);
        timeView = (TextView) findViewById(R.id.time_txt);

        attentionBtn = findViewById(R.id.attention_btn);
        attentionBtn.setOnClickListener(this);
        livingBtn = findViewById(R.id.living_btn);
        livingBtn.setOnClickListener(this);
        livingImg = (ImageView) findViewById(R.id.living_img);
        // The live indicator's drawable is cast to AnimationDrawable and started once here. It is
        // not stopped anywhere in this class.
        AnimationDrawable animationDrable = (AnimationDrawable) livingImg.getDrawable();
        if (animationDrable != null) {
            animationDrable.start();
        }

        titleView = (TextView) findViewById(R.id.dynamic_title);
        contentView = (EllipsizingTextView) findViewById(R.id.dynamic_content);
        contentView.setOnClickListener(this);
        imageFrameView = (DynamicImageFrameView) findViewById(R.id.image_frame_view);
        // videoPlayerListener is still null here, and setDynamicVideoPlayerListener supplies it
        // later.
        imageFrameView.setOnDynamicClickListener(videoPlayerListener);
        imageFrameView.setDynamicImageListen(new DynamicImageFrameView.DynamicImageListener() {
            @Override
            public void onImageClick(ArrayList<ImageInfo> imageList, int position) {
                // Opens DynamicPhotoViewer at the tapped index, recording 8011 first, but only for
                // a non-empty list.
                if (imageList != null && imageList.size() != 0) {
                    StatRemark.insertPage(context, getPageCode(pageType), "8011");
                    Intent intent = new Intent(context, DynamicPhotoViewer.class);
                    intent.putExtra("dynamic_img", imageList);
                    intent.putExtra("viewStart", position);
                    context.startActivity(intent);
                }
            }

            @Override
            public void onVideoClick(long itemId) {
                // Video play is reported only when a DynamicClickListener is set. The statistic is
                // recorded only for pages 0 and 1, together with the entry's timestamp.
                if (listener != null) {
                    listener.onVideoPlay(itemId, pageType, imageFrameView.getDynamicVideoPlayer());
                    if(pageType == 0){
                        StatRemark.insertDynamicRemark(context, getPageCode(pageType), "19509", userNews.timestamp);
                    }else if(pageType == 1){
                        StatRemark.insertDynamicRemark(context, getPageCode(pageType), "19602", userNews.timestamp);
                    }
                }
            }

            @Override
            public void onGifClick() {
                if (listener != null) {
                    listener.onDataClick(userNews);
                }
            }
        });
        actorLevelView = (ImageView) findViewById(R.id.actor_level);
        richLevelView = (ImageView) findViewById(R.id.rich_level);
    }

    public FeedInfo getUserNews() {
        return userNews;
    }

    public void bindData(FeedInfo userNews, int pageType) {
        refreshData(userNews, pageType);
        refreshImages(userNews, pageType);
    }

    /**
     * Chooses the media source. A non-null detail becomes one image entry carrying its media URL,
     * size and flags: enabled for type two, selected for video. Otherwise a non-empty imageItems
     * list supplies the images. With neither, the frame is hidden. A null userNews leaves the
     * frame as it was.
     */
    public void refreshImages(FeedInfo userNews, int pageType) {
        if (userNews != null) {
            if(userNews.detail != null){
                imageFrameView.setVisibility(View.VISIBLE);
                imageList.clear();
                AccountInfo detail = userNews.detail;
                ImageInfo imageInfo = new ImageInfo(detail.imageUrl, detail.mediaUrl, 0, 0);
                imageInfo.setPosition(detail.level);
                imageInfo.setTag(detail.name);
                imageInfo.setWidth(detail.width);
                imageInfo.setHeight(detail.height);
                if(userNews.isTypeTwo()){
                    imageInfo.setEnabled(true);
                }else if(userNews.isVideo()){
                    imageInfo.setSelected(true);
                }
                imageList.add(imageInfo);
                imageFrameView.bindData(imageList, userNews);
            }else if (userNews.imageItems != null && userNews.imageItems.size() > 0) {
                imageFrameView.setVisibility(View.VISIBLE);
                imageList.clear();
                // A single image uses the 720 image, while two or more use the 272 one.
                if (userNews.imageItems.size() == 1) {
                    ImageInfo imageInfo = new ImageInfo(userNews.imageItems.get(0).imageUrl720, userNews.imageItems.get(0).imageUrl1280, 0, 0);
                    imageInfo.setSelected(false);
                    imageList.add(imageInfo);
                } else {
                    for (LinkInfo imageItem : userNews.imageItems) {
                        ImageInfo imageInfo = new ImageInfo(imageItem.imageUrl272, imageItem.imageUrl1280, 0, 0);
                        imageInfo.setSelected(false);
                        imageList.add(imageInfo);
                    }
                }

                imageFrameView.bindData(imageList, userNews);
            } else {
                imageFrameView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stores userNews and pageType for later clicks, then fills the header and text. A null
     * userNews changes nothing, so content from an earlier bind stays visible.
     */
    public void refreshData(FeedInfo userNews, int pageType) {
        if (userNews != null) {
            DebugLog.info("DynamicContentView", "refreshData from " + pageType);
            this.userNews = userNews;
            this.pageType = pageType;

            // set avatar
            int defRes;
            // userNews.width picks the placeholder: kk_head_avatar_women for 0, kk_head_avatar_men
            // for 1, and kk_channel_default for any other value.
            if(userNews.width == 0){
                defRes = R.drawable.kk_head_avatar_women;
            }else if(userNews.width ==1){
                defRes = R.drawable.kk_head_avatar_men;
            }else {
                defRes = R.drawable.kk_channel_default;
            }
            // The avatar is loaded from userNews.caption as a bitmap sized to 50 dp square, with
            // the placeholder shown until it loads.
            Glide.with(context).load(userNews.caption).asBitmap().
                    override(CommonUtil.dpToPxCtx(getContext(), 50.0F), CommonUtil.dpToPxCtx(getContext(), 50.0F))
                    .placeholder(defRes).into(avatarView);

            if (userNews.url == null) {
                nameView.setText("");
            } else {
                nameView.setText(userNews.url);
            }
            if (userNews.endTime > 0L) {
                timeView.setText(CommonUtil.formatRelativeTime(context, userNews.endTime));
            } else {
                timeView.setText("");
            }
            // color is rewritten on each bind from isProfileMatched(ownerId). A value of 1 hides
            // the follow button on pages other than 1 and 6, and those two pages hide it anyway.
            userNews.color = (CommonSettings.getInstance().isProfileMatched(userNews.ownerId)) ? 1 : 0;
            if (this.pageType == 1  ||this.pageType == 6) {
                attentionBtn.setVisibility(View.GONE);
            } else {
                if (userNews.color == 1) {
                    attentionBtn.setVisibility(View.GONE);
                } else {
                    attentionBtn.setVisibility(View.VISIBLE);
                }
            }

            // Visibility is settled in order. First, sequence 1 shows the live button and hides
            // follow. Then an owner equal to getProfileC() hides both, overriding the earlier
            // steps.
            if(userNews.sequence == 1){
                livingBtn.setVisibility(View.VISIBLE);
                attentionBtn.setVisibility(View.GONE);
            } else {
                livingBtn.setVisibility(View.GONE);
            }
            if(userNews.ownerId==CommonSettings.getInstance().getProfileC()){
                attentionBtn.setVisibility(View.GONE);
                livingBtn.setVisibility(View.GONE);
            }

            // Only page 2 sets a level icon: the actor level from height when enabled is 1,
            // otherwise the rich level from duration. Pages 0 and 1 leave both icons as they were,
            // and any other page hides both.
            switch (this.pageType) {
                case 0:
                case 1:
                    break;
                case 2:
                    if (userNews.enabled == 1) {
                        int actorLevelResId = CommonUtil.scaleDimenAlt(userNews.height);
                        actorLevelView.setVisibility(View.VISIBLE);
                        richLevelView.setVisibility(View.GONE);
                        actorLevelView.setImageResource(actorLevelResId);
                    } else {
                        int richLevelResId = CommonUtil.scaleDimen(userNews.duration);
                        richLevelView.setVisibility(View.VISIBLE);
                        actorLevelView.setVisibility(View.GONE);
                        richLevelView.setImageResource(richLevelResId);
                    }
                    break;
                default:
                    actorLevelView.setVisibility(View.GONE);
                    richLevelView.setVisibility(View.GONE);
                    break;
            }

            if (CommonUtil.isStatusOk(userNews) && !TextUtils.isEmpty(userNews.sourceUrl)) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(userNews.sourceUrl);
            } else {
                titleView.setVisibility(View.GONE);
            }

            // Page 2 shows the whole text. Every other page caps it at 7 lines.
            if (this.pageType == 2) {
                contentView.setMaxLines(Integer.MAX_VALUE);
            } else {
                contentView.setMaxLines(7);
            }

            String description = "";
            if (userNews.getDescriptionText() != null) {
                description = userNews.getDescriptionText();
            }

            // With a non-empty summary, the wrapped topic is shown as a clickable prefix before
            // the description, even when the description is empty. Without a summary, an empty
            // description hides the text view.
            if (!TextUtils.isEmpty(userNews.getSingleLineSummary())) {
                StringBuilder sb = new StringBuilder();
                String title = RoomCommonUtils.wrapTopic(userNews.getSingleLineSummary());
                sb.append(title).append(" ").append(description);
                HighlightSpan span = new HighlightSpan() {

                    @Override
                    public void onClick(View widget) {

                        // the content click that follows a topic click is skipped once
                        topicClicked = true;
                        // The flag is cleared on the main looper after 100 ms, so only the content
                        // click delivered with this tap is skipped.
                        new Handler(context.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                topicClicked = false;
                            }
                        }, 100L);
                        // TopicActivity receives an ActivityInfo built from the entry's startTime
                        // and summary under key_data, and statistic 8102 is then recorded with the
                        // same values.
                        Intent intent = new Intent(context, TopicActivity.class);
                        ActivityInfo topic = new ActivityInfo();
                        topic.startTime = userNews.startTime;
                        topic.title = userNews.getSingleLineSummary();
                        intent.putExtra("key_data", topic);
                        context.startActivity(intent);
                        StatRemark.insertTopicRemark(context, getPageCode(pageType), "8102", topic.startTime, topic.title, null);
                    }
                };
                span.setColor(getResources().getColor(R.color.kk_style_color));
                contentView.setVisibility(View.VISIBLE);
                // LinkMovementMethod is needed for the span's onClick to receive taps on the text.
                contentView.setMovementMethod(LinkMovementMethod.getInstance());
                contentView.setPrefixedText(description, title, span);
            } else if (TextUtils.isEmpty(description)) {
                contentView.setVisibility(View.GONE);
            } else {
                contentView.setVisibility(View.VISIBLE);
                contentView.setPrefixedText(description, null, null);
            }
        }
    }

    /**
     * Maps pageType to the page code given to StatRemark. Types 0 to 5 each have their own code,
     * and any other value, including 6, falls back to 80.
     */
    protected String getPageCode(int pageType) {
        String code;
        switch (pageType) {
            case 0:
                code = "195";
                break;
            case 1:
                code = "196";
                break;
            case 2:
                code = "199";
                break;
            case 3:
                code = "83";
                break;
            case 4:
                code = "198";
                break;
            case 5:
                code = "89";
                break;
            default:
                code = "80";
                break;
        }
        return code;
    }

    /**
     * Builds the channel path passed to enterRoom. Page 3 and unknown types share the Hot path
     * with page 0.
     */
    private String getPageTitle(int pageType) {
        String title;
        switch (pageType) {
            case 0:
                title = CommonUtil.buildChannelPath(null, "DongTai.Hot");
                break;
            case 1:
                title = CommonUtil.buildChannelPath(null, "DongTai.Follow");
                break;
            case 2:
                title = CommonUtil.buildChannelPath(null, "DongTai.Spec");
                break;
            case 4:
                title = CommonUtil.buildChannelPath(null, "DongTai.Hot.Topic");
                break;
            case 5:
                title = CommonUtil.buildChannelPath(null, ChatKeys.HOT_COMMENT_TAG);
                break;
            default:
                title = CommonUtil.buildChannelPath(null, "DongTai.Hot");
        }
        return title;
    }

    /**
     * Video entries trigger the frame's video click, and type-two entries go to onDataClick when a
     * listener exists. Everything else, including a type-two entry with no listener or an unbound
     * view, falls through to playVideo.
     */
    private void onContentClick() {
        if (userNews != null && imageFrameView != null) {
            if(userNews.isVideo()){
                imageFrameView.clickVideo();
            }else if(userNews.isTypeTwo() && listener != null){
                listener.onDataClick(userNews);
            }else {
                playVideo();
            }
        } else {
            playVideo();
        }
    }

    /**
     * Created with the thread that builds the view, so onContentClick and onLongPress run on that
     * thread's looper.
     */
    public class ClickHandler extends Handler {

        // arg1 carries the number of taps counted before the delayed run
        @Override
        public void handleMessage(Message msg) {
            // Example: two taps within 170 ms give arg1 = 2 and a long-press notice, while a
            // single tap gives 1 and a content click. A count of 0 does nothing.
            if (msg.arg1 == 1) {
                onContentClick();
            } else if (msg.arg1 >= 2) {
                onLongPress();
            }
        }
    }

    /**
     * One instance per view holds the tap count. onTouch raises clickCount, and run reports it and
     * resets it.
     */
    public class ClickRunnable implements Runnable {
        public int clickCount = 0;

        @Override
        public void run() {
            Message msg = new Message();
            msg.arg1 = clickCount;
            clickHandler.sendMessage(msg);
            // Resetting after sending lets the next tap start a new 170 ms window in onTouch.
            clickCount = 0;
        }
    }

    ClickRunnable clickRunnable = new ClickRunnable();
    ClickHandler clickHandler = new ClickHandler();

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // the first tap schedules the report; later taps within the delay are counted
                if(clickRunnable.clickCount == 0){
                    postDelayed(clickRunnable, 170);
                }
                clickRunnable.clickCount++;
                break;

            default:
                break;
        }
        // Passing the event to onTouchEvent keeps the normal click handling. A click on the card
        // itself matches no case in onClick, so the counted taps are the card's only route.
        return super.onTouchEvent(event);
    }

    protected void playVideo() {
        // On page 2, or right after a topic tap, this only clears topicClicked. Otherwise it saves
        // the frame's current play position into createTime, tells the listener to stop the
        // frame's player, and records a statistic for pages 4, 0 and 1.
        if (pageType != 2 && !topicClicked) {
            if (imageFrameView != null) {
                if(userNews != null){
                    userNews.createTime = imageFrameView.getVideoPlayTime();
                }
            }
            if(null != listener){
                listener.onVideoStop(imageFrameView.getDynamicVideoPlayer());
            }
            if(userNews == null){
                // nothing to record before a feed entry is bound
            }else if(pageType == 4){
                StatRemark.insertDynamicRemark(context, getPageCode(pageType), "19807", userNews.timestamp);
            }else if(pageType == 0){
                StatRemark.insertDynamicRemark(context, getPageCode(pageType), "19508", userNews.timestamp);
            }else if(pageType == 1){
                StatRemark.insertDynamicRemark(context, getPageCode(pageType), "19601", userNews.timestamp);
            }

        } else {
            topicClicked = false;
        }
    }

    /**
     * Overridable hook. The base only forwards to onLongPressNotify when a listener is set.
     */
    protected void onLongPress() {
        if (listener != null) {
            listener.onLongPressNotify();
        }

    }

    @Override
    public void onClick(View v) {
        if (userNews == null)
            return;

        Integer pos = (Integer)getTag(R.string.meshow_room_pos_tag);

        switch (v.getId()) {
            case R.id.avatar:
            case R.id.name_txt:
                // Page 6 ignores avatar and name taps. Page 1 records 19603, and other pages
                // record a profile remark with the owner id.
                if(pageType != 6) {
                    CommonUtil.startUserCard(context, userNews.ownerId, false, false, userNews.caption, userNews.isEnabled());
                    if(pageType == 1){
                        StatRemark.insertPage(context, getPageCode(pageType), "19603");
                    }else {
                        StatRemark.insertProfileRemark(context, getPageCode(pageType), "8013", userNews.ownerId);
                    }
                }
                break;
            case R.id.dynamic_content:
                onContentClick();
                break;
            case R.id.living_btn:
                if(pageType == 2){
                    StatRemark.insertPage(context, "199", "19906");
                }else if(pageType == 0){
                StatRemark.insertPage(context, "195", "19504");
                }
                AppConfig.loginCount = 9;
                // Enters the owner's room with the entry's count and total and the channel path
                // for the current page.
                CommonUtil.enterRoom(getContext(), userNews.ownerId, userNews.ownerId, userNews.count, userNews.total, getPageTitle(pageType));
                break;
            case R.id.attention_btn:
                // Visitors are sent to UserLogin instead of following, and the break skips the
                // request and statistics.
                if (AppSettings.getInstance().isVisitor()) {
                    Intent userLoginIntent = new Intent(context, UserLogin.class);
                    getContext().startActivity(userLoginIntent);
                    break;
                }
                // The request is submitted with the owner id and 0. This handler does not change
                // the follow button's visibility.
                TaskRegistry.getInstance().submit(new RoomPairTask(getContext(), userNews.ownerId, 0L));
                if(pageType == 4){
                    StatRemark.insertPage(context, getPageCode(pageType), "19803");
                }else if(pageType == 2){
                    StatRemark.insertPage(context, getPageCode(pageType), "19901");
                }else if(pageType == 0){
                    StatRemark.insertPage(context, getPageCode(pageType), "19503");
                }
                break;
        }
    }

}
