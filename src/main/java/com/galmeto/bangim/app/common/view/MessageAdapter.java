/*
 * Drives a chat message list view: it keeps its own ordered list of Message2 objects, sorts each
 * into one of fourteen row types, and inflates or reuses a row layout per type, with a holder
 * object stored in the row's tag. getView picks the layout, then the holder's bind fills the row
 * from the message and wires avatar, resend, copy, preview, order and family clicks to listeners
 * the owner sets. Adding messages runs checkExpired against an anchor message, lastMessage, and
 * the holders read isExpired to decide whether a row shows its time. Sending image rows start a
 * polling loop on a Handler that rewrites the upload percentage every 100 ms while the row still
 * carries that message's id in its tag. List reads and changes are synchronized on the adapter,
 * and subclasses provide the placeholder avatar for each gender.
 */
package com.galmeto.bangim.app.common.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.galmeto.bangim.ImAccountRange;
import com.galmeto.bangim.R;
import com.galmeto.bangim.app.common.ChatUtils;
import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.bangim.app.common.UserInfoCache;
import com.galmeto.bangim.app.common.gift.GiftMessageInfo;
import com.galmeto.bangim.app.common.popup.PopupMenuDialog;
import com.galmeto.bangim.frame.model.CustomMessage;
import com.galmeto.bangim.frame.model.ImageMessage;
import com.galmeto.bangim.frame.model.Message2;
import com.galmeto.bangim.frame.model.TextMessage;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.cfg.GlobalConfig;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ImageLoaderHelper;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.tencent.TIMImage;
import com.tencent.TIMImageElem;
import com.tencent.TIMImageType;
import com.tencent.TIMMessageStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 展示消息列表的Adapter
 */
public abstract class MessageAdapter extends ArrayAdapter {
    private final String TAG = MessageAdapter.class.getSimpleName();

    /**
     * Host context; it formats times and opens user pages, and only when it is an Activity does it
     * launch the image preview or end the progress loop once that Activity is finishing.
     */
    private Context context;

    /**
     * Notified right before the user page opens from the avatar of text and gift rows; video-end,
     * text-image and order rows do not call it.
     */
    private HeadClickListener headClickListener;

    private ResendListener resendListener;
    private FamilyClickListener familyClickListener;
    private ItemClickListener itemClickListener;
    /**
     * Backing store for getCount, getItem, getMessage and remove, which are overridden to use it
     * in place of ArrayAdapter's own storage; after sortByTime it is ordered earliest timestamp
     * first.
     */
    private ArrayList<Message2> messages = new ArrayList();

    private LayoutInflater inflater;

    /**
     * Anchor for time flags: the first message, then each message whose checkExpired against the
     * previous anchor returned true. Null means there is no anchor yet (new or cleared adapter),
     * which makes appendMessage run a full updateTimeFlags pass.
     */
    private Message2 lastMessage;

    /**
     * Read at click time by every avatar handler; while false they return at once, so no user page
     * opens and no listener is called.
     */
    private boolean liveEnabled = false;

    private final int systemTipColor = Color.parseColor("#ff8582");

    /**
     * The layout resource -1 is never used because getView inflates its own layouts; the inflater
     * is created once and shared by all rows.
     */
    public MessageAdapter(Context context) {
        super(context, -1);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public Object getItem(int position) {
        // Goes through the synchronized getMessage, so an out-of-range position throws
        // IndexOutOfBoundsException from the backing list.
        return getMessage(position);
    }


    // 发送消息Item
    public int getSendLayoutId() {
        return R.layout.kk_base_im_detail_send_item;
    }

    // 接收到的消息Item
    public int getRecLayoutId() {
        return R.layout.kk_base_im_detail_rec_item;
    }

    // 时间提示
    public int getTimeLayoutId() {
        return R.layout.kk_base_im_detail_time_item;
    }

    //  视频通话的结束消息
    public int getVideoEndSendLayoutId() {
        return R.layout.kk_base_im_video_end_send;
    }

    //  视频通话的结束消息
    public int getVideoEndRecLayoutId() {
        return R.layout.kk_base_im_video_end_rec;
    }

    /**
     * Layout getters are overridable so a subclass can swap row layouts, but any replacement must
     * contain the view ids the matching holder looks up, because holder constructors and bind
     * methods mostly use those views without null checks.
     */
    public int getFamilyMgrLayoutId() {
        return R.layout.kk_base_im_family_mgr_item;
    }

    public int getTextImageSendLayoutId() {
        return R.layout.kk_base_im_text_image_send;
    }

    public int getTextImageRecLayoutId() {
        return R.layout.kk_base_im_text_image_rec;
    }

    /**
     * The order layouts back types 12 and 13; OrderSendHolder tolerates a send layout without its
     * content root id, while OrderRecHolder expects its root to exist.
     */
    public int getOrderSendLayoutId() {
        return R.layout.kk_base_im_order_send;
    }

    public int getOrderRecLayoutId() {
        return R.layout.kk_base_im_order_receive;
    }

    /**
     * Any listener may stay null; each use checks for null first, and because the fields are read
     * when a click happens, setting a listener later also affects rows already on screen.
     */
    public void setResendListener(ResendListener resendListener) {
        this.resendListener = resendListener;
    }

    public void setHeadClickListener(HeadClickListener headClickListener) {
        this.headClickListener = headClickListener;
    }

    public void setFamilyClickListener(FamilyClickListener familyClickListener) {
        this.familyClickListener = familyClickListener;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Empties both ArrayAdapter's storage and the backing list and drops the anchor, so the next
     * appendMessage recomputes flags from scratch instead of comparing with a message no longer
     * shown.
     */
    @Override
    public synchronized void clear() {
        super.clear();
        messages.clear();
        lastMessage = null;
        notifyDataSetChanged();
    }

    /**
     * An empty list counts as all-system and returns true; otherwise the loop stops at the first
     * non-system message, so [system, text, system] returns false at the second entry.
     */
    public boolean isAllSystem() {
        if (messages.size() == 0) {
            return true;
        }
        for (Message2 message : messages) {
            if (!message.system) {
                return false;
            }
        }
        return true;
    }

    // 每100ms刷新一次图片上传进度，直到上传完成、所在行改绑其他消息或页面关闭
    Handler progressHandler = new Handler() {
        // Runs on the looper of the thread that created the adapter; each message it receives is
        // one tick of one image's upload-progress loop.
        @Override
        public void handleMessage(Message msg) {
            // msg.obj is the ProgressInfo posted from SendTextHolder.showImage, and msg.what is
            // that message's unique id cast to int, the same value bind stores as the progress
            // text's tag.
            ProgressInfo progressInfo = (ProgressInfo) msg.obj;
            // The row still shows this message only while its progress view carries this id.
            boolean sameRow = progressInfo != null && progressInfo.progressView != null
                    && Integer.valueOf(msg.what).equals(progressInfo.progressView.getTag());
            // Only values below 100 are written, so the text keeps its last shown percentage once
            // the upload reports 100.
            if (sameRow) {
                if (progressInfo.imageElement.getUploadingProgress() < 100) {
                    progressInfo.progressView.setText(progressInfo.imageElement.getUploadingProgress() + "%");
                }
            }
            DebugLog.debug(TAG, "-- msg.what " + msg.what + "; getUploadingProgress() " + progressInfo.imageElement.getUploadingProgress());
            // The tick reschedules itself 100 ms later only while the row still shows this
            // message, the upload is under 100 and the host Activity is not finishing; once any of
            // these fails the loop ends. A new Message is built because the Looper recycles the
            // delivered one after handleMessage returns, so that one must not be sent again.
            if (sameRow && progressInfo.imageElement.getUploadingProgress() < 100
                    && !(context instanceof Activity && ((Activity) context).isFinishing())) {
                Message msg1 = new Message();
                msg1.what = msg.what;
                msg1.obj = msg.obj;
                progressHandler.sendMessageDelayed(msg1, 100);
            }
        }
    };

    /**
     * 批量添加消息
     */
    public synchronized void prependMessages(List<Message2> messageList) {
        // Inserts the batch ahead of the current list in its given order, e.g. [C, D] plus [A, B]
        // gives [A, B, C, D], then recomputes every flag because new leading messages change which
        // later messages start a time group.
        messages.addAll(0, messageList);
        updateTimeFlags();
        notifyDataSetChanged();
    }

    /**
     * With an anchor in place only the new message is checked against it; e.g. with anchor A, if
     * checkExpired of new message E against A returns true, E becomes the anchor the next append
     * is compared with. Without an anchor a full pass runs instead.
     */
    public synchronized void appendMessage(Message2 message) {
        messages.add(message);
        if (lastMessage == null) {
            updateTimeFlags();
        } else if (message.checkExpired(lastMessage.getTimMessage())) {
            lastMessage = message;
        }
        notifyDataSetChanged();
    }

    /**
     * Sorts the backing list in place by TIM timestamp, earliest first; Collections.sort is
     * stable, so equal timestamps keep their current order. Time flags and the anchor are left as
     * they were.
     */
    public synchronized void sortByTime() {
        Collections.sort(messages, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByTime((Message2) o1, (Message2) o2);
            }

            public int compareByTime(Message2 msg1, Message2 msg2) {
                // The sign of the timestamp difference decides the order, e.g. 1000 against 1005
                // gives -5, so the first message sorts ahead.
                return (int) (msg1.timMessage.timestamp() - msg2.timMessage.timestamp());
            }
        });
        notifyDataSetChanged();
    }

    /**
     * 是否展示时间戳消息
     */
    private void updateTimeFlags() {
        // Recomputes every flag in list order: the first message is checked against null and
        // becomes the anchor, then each later one is checked against the current anchor and
        // replaces it when that check returns true. For [A, B, C] where B fails against A and C
        // passes against A, the anchor goes A, A, C and lastMessage ends as C.
        DebugLog.info(TAG, "setTimeFlag");
        lastMessage = null;
        for (Message2 message : messages) {
            if (lastMessage == null) {
                message.checkExpired(null);
                lastMessage = message;
            } else if (message.checkExpired(lastMessage.getTimMessage())) {
                lastMessage = message;
            }
        }
    }

    /**
     * Returns the live backing list rather than a copy; changes made through it skip the adapter's
     * locking, flag updates and notifyDataSetChanged.
     */
    public List<Message2> getMessages() {
        return messages;
    }

    /**
     * ListView uses this count to bound the positions it passes to getItemViewType and getView.
     */
    @Override
    public synchronized int getCount() {
        return messages.size();
    }

    /**
     * A system flag wins over every other property and gives type 2. Custom types 2, 3, 4, 6 and 7
     * each give a sent/received pair, custom type 5 gives 9 for either side, and any other
     * message, including unknown custom types, falls back to 0 or 1. For example, a received
     * custom type 4 gives 8 and a sent custom type 6 gives 10.
     */
    @Override
    public synchronized int getItemViewType(int position) {
        Message2 message = messages.get(position);
        if (message.system) {
            return 2;
        }

        if (message instanceof CustomMessage) {
            int messageType = ((CustomMessage) message).getCustomType();
            if (messageType == 2) {

                return message.isSelf() ? 3 : 4;

            } else if (messageType == 3) {
                return message.isSelf() ? 5 : 6;
            } else if (messageType == 4) {
                return message.isSelf() ? 7 : 8;
            } else if (messageType == 5) {
                return 9;
            } else if (messageType == 6) {
                return message.isSelf() ? 10 : 11;
            } else if (messageType == 7) {
                return message.isSelf() ? 12 : 13;
            }
        }
        return message.isSelf() ? 0 : 1;
    }

    /**
     * Must stay one above the highest type returned, 13, because ListView keeps one recycle bin
     * per type and a type at or above this count is out of range.
     */
    @Override
    public int getViewTypeCount() {
        return 14;
    }

    /**
     * Synchronized like the mutators so a read does not interleave with an add, sort or clear on
     * another thread.
     */
    public synchronized Message2 getMessage(int i) {
        return messages.get(i);
    }

    /**
     * Removes the first element equal to the argument from the backing list only; it neither calls
     * notifyDataSetChanged nor moves the time anchor, so callers refresh the view themselves.
     */
    @Override
    public synchronized void remove(Object object) {
        messages.remove(object);
    }

    /**
     * Each case reuses convertView only when its tag is a holder reporting the expected type;
     * otherwise it inflates a fresh row and stores a new holder in the tag, and the holder then
     * binds the message at this position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);

        //根据TYPE确定ViewHolder的类型
        switch (viewType) {
            case 0:
                if (convertView == null || !matchesViewType(convertView.getTag(), 0)) {
                    convertView = inflater.inflate(getSendLayoutId(), null);
                    convertView.setTag(new SendTextHolder(convertView));
                }
                break;
            case 1:
                if (convertView == null || !matchesViewType(convertView.getTag(), 1)) {
                    convertView = inflater.inflate(getRecLayoutId(), null);
                    convertView.setTag(new RecTextHolder(convertView));
                }
                break;
            case 2:
                if (convertView == null || !matchesViewType(convertView.getTag(), 2)) {
                    // Time rows are inflated on every call because matchesViewType never accepts
                    // type 2.
                    convertView = inflater.inflate(getTimeLayoutId(), null);
                    convertView.setTag(new TimeHolder(convertView));
                }
                break;
            case 3:
                if (convertView == null || !matchesViewType(convertView.getTag(), 3)) {
                    convertView = inflater.inflate(R.layout.kk_base_im_detail_send_gift, null);
                    convertView.setTag(new SendGiftHolder(convertView));
                }
                break;
            case 4:
                if (convertView == null || !matchesViewType(convertView.getTag(), 4)) {
                    convertView = inflater.inflate(R.layout.kk_base_im_detail_rec_gift, null);
                    convertView.setTag(new RecGiftHolder(convertView));
                }
                break;
            case 5:
            // Types 7 and 8 share the video-end layouts with 5 and 6; reuse is checked against 5
            // and 6 because those are the types the two holders report, so sent and received rows
            // never swap layouts.
            case 7:
                if (convertView == null || !matchesViewType(convertView.getTag(), 5)) {
                    convertView = inflater.inflate(getVideoEndSendLayoutId(), null);
                    convertView.setTag(new SendVideoEndHolder(convertView));
                }
                break;
            case 6:
            case 8:
                if (convertView == null || !matchesViewType(convertView.getTag(), 6)) {
                    convertView = inflater.inflate(getVideoEndRecLayoutId(), null);
                    convertView.setTag(new RecVideoEndHolder(convertView));
                }
                break;
            case 9:
                if (convertView == null || !matchesViewType(convertView.getTag(), 9)) {
                    convertView = inflater.inflate(getFamilyMgrLayoutId(), null);
                    convertView.setTag(new FamilyMgrHolder(convertView));
                }
                break;
            case 10:
                if (convertView == null || !matchesViewType(convertView.getTag(), 10)) {
                    convertView = inflater.inflate(getTextImageSendLayoutId(), null);
                    convertView.setTag(new SendTextImageHolder(convertView));
                }
                break;
            case 11:
                if (convertView == null || !matchesViewType(convertView.getTag(), 11)) {
                    convertView = inflater.inflate(getTextImageRecLayoutId(), null);
                    convertView.setTag(new RecTextImageHolder(convertView));
                }
                break;
            case 12:
                if (convertView == null || !matchesViewType(convertView.getTag(), viewType)) {
                    convertView = inflater.inflate(getOrderSendLayoutId(), null);
                    convertView.setTag(new OrderSendHolder(convertView));
                }
                break;
            case 13:
                if (convertView == null || !matchesViewType(convertView.getTag(), viewType)) {
                    convertView = inflater.inflate(getOrderRecLayoutId(), null);
                    convertView.setTag(new OrderRecHolder(convertView));
                }
                break;
        }

        // bind runs on every call, whether the row was reused or inflated, so each holder's bind
        // has to reset every view it touches or the previous message's state stays visible.
        if (convertView.getTag() instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.bind(getMessage(position));
        }
        return convertView;
    }

    // 时间提示(type 2)的View不复用
    private boolean matchesViewType(Object tagObj, int type) {
        // A row matches only when its tag is a holder whose getType equals the requested type; a
        // null tag and type 2 both end in false.
        if (tagObj == null) return false;

        switch (type) {
            case 0:
            case 1:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                return (tagObj instanceof ViewHolder && ((ViewHolder) tagObj).getType() == type);
            default:
                return false;
        }
    }

    /**
     * Takes effect on rows already bound, since avatar handlers read the field when clicked.
     */
    public void setLiveEnabled(boolean liveEnabled) {
        this.liveEnabled = liveEnabled;
    }


    /**
     * Contract for the objects stored in row tags: getType has to equal the value getView passes
     * to matchesViewType for that layout, and bind fills the row for the given message.
     */
    interface ViewHolder {
        int getType();

        void bind(Message2 message);
    }


    /**
     * 系统时间消息
     */
    private class TimeHolder implements ViewHolder {
        /**
         * Row for system messages, type 2; it holds only a single text view showing the summary.
         */
        private TextView timeView;

        public TimeHolder(View v) {
            timeView = v.findViewById(R.id.time);
        }

        @Override
        public int getType() {
            return 2;
        }

        @Override
        public void bind(Message2 parentView) {
            // Shows the message summary and sets LinkMovementMethod so clickable spans inside it
            // respond to taps.
            timeView.setText(parentView.getSummary());
            timeView.setMovementMethod(LinkMovementMethod.getInstance());
        }

    }

    /**
     * 发送的文本消息
     */
    private class SendTextHolder implements ViewHolder {
        /**
         * Row for messages sent by this user, type 0: plain text, or for an ImageMessage an image
         * with an upload mask and percentage.
         */
        private TextView timeView;
        private CircleImageView headView;
        private TextView contentView;
        private ImageView stateView;
        private ProgressBar sendingProgress;

        /**
         * Image section shown in place of contentView for image messages; imageMask covers the
         * image while it uploads, and progressText carries the polling loop's id in its tag.
         */
        private RelativeLayout imageLayer;
        private ImageView imageView;
        private RelativeLayout imageMask;
        private TextView progressText;


        public SendTextHolder(View v) {
            timeView = v.findViewById(R.id.time);
            headView = v.findViewById(R.id.head);
            headView.setDrawBackground(false);
            contentView = v.findViewById(R.id.content);
            stateView = v.findViewById(R.id.state);
            sendingProgress = v.findViewById(R.id.sending);

            imageLayer = v.findViewById(R.id.rlImageLayer);
            imageView = v.findViewById(R.id.ivImage);
            imageMask = v.findViewById(R.id.rlLoadingMask);
            progressText = v.findViewById(R.id.tvProgress);
        }

        @Override
        public int getType() {
            return 0;
        }

        @Override
        public void bind(Message2 message) {
            timeView.setVisibility(message.isExpired() ? View.VISIBLE : View.GONE);
            if (timeView.getVisibility() == View.VISIBLE) {
                String str = ChatUtils.formatTime(context, message.getTimMessage().timestamp());
                DebugLog.info(TAG, "llll time str = " + str+ "time stamp = " + message.getTimMessage().timestamp());
                timeView.setText(ChatUtils.formatTime(context, message.getTimMessage().timestamp()));
            }

            // The progress text is tagged with this message's unique id on every bind, so when the
            // row is rebound to another message the tag changes and any polling loop for the old
            // message stops at its next tick.
            progressText.setTag((int) message.getTimMessage().getMsgUniqueId());
            // Image messages take the image path and set their own status views; all other
            // messages show their summary as text with a copy menu on long press.
            if (message instanceof ImageMessage) {
                showImage(message);
            } else {
                contentView.setVisibility(View.VISIBLE);
                imageLayer.setVisibility(View.GONE);
                contentView.setText(message.getSummary());
                contentView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        showCopyMenu(contentView, message);
                        return true;
                    }
                });
                // Sending shows the spinner, SendSucc hides both indicators, and SendFail,
                // HasDeleted and Invalid show the state icon, though only SendFail makes that icon
                // trigger a resend.
                switch (message.getTimMessage().status()) {
                    case Sending:
                        stateView.setVisibility(View.GONE);
                        sendingProgress.setVisibility(View.VISIBLE);
                        break;
                    case SendSucc:
                        stateView.setVisibility(View.GONE);
                        sendingProgress.setVisibility(View.GONE);
                        break;
                    case SendFail:
                        stateView.setVisibility(View.VISIBLE);
                        sendingProgress.setVisibility(View.GONE);
                        break;
                    case HasDeleted:
                    case Invalid:
                        stateView.setVisibility(View.VISIBLE);
                        sendingProgress.setVisibility(View.GONE);
                }
            }

            // Loads the sender's avatar through UserInfoCache into the head view, with the
            // subclass's placeholder for the sender's gender; Glide is given the application
            // context, so the request is not tied to the host Activity's lifecycle.
            UserInfoCache.getInstance().getUserInfo(message.getSender(), new UserInfoCache.UserInfoCallback() {
                @Override
                public void onUserInfoLoaded(UserInfo2 userInfo2) {
                    if (userInfo2 != null) {
                        Glide.with(KKCommonApplication.getInstance().getApplicationContext())
                                .load(userInfo2.getName())
                                .asBitmap()
                                .placeholder(getDefaultAvatarRes(userInfo2.getGender()))
                                .into(headView);
                    }
                }
            });

            // The avatar opens a user page only when live is enabled, the message has a
            // conversation, and the parsed id is not in ImAccountRange; this sent row parses the
            // conversation identifier, while the received text row parses the peer.
            headView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //直播未开启
                    if (!liveEnabled) return;
                    if (message.timMessage == null || message.timMessage.getConversation() == null) return;
                    long userId = ChatUtils.parseImId(message.timMessage.getConversation().getIdentifer());
                    if (ImAccountRange.isInRange(userId)) return;
                    if (headClickListener != null) {
                        headClickListener.onHeadClick();
                    }
                    CommonUtil.openUserPage(context, userId, false, false, "", false);
                    if (GlobalConfig.versionCode == 1) {
                        StatRemark.onEvent(context, "190", "19004");
                    }
                }
            });

            // The state icon resends only while the message status is SendFail at click time; in
            // every other status the click does nothing.
            stateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (message.getTimMessage().status() == TIMMessageStatus.SendFail) {
                        if (resendListener != null) {
                            resendListener.onResend(message);
                        }
                    }
                }
            });

        }

        /**
         * Resets the image row first, hiding text, state icon, spinner and mask, because the row
         * may have shown another message; the status switch below turns the needed ones back on.
         */
        private void showImage(Message2 message) {
            contentView.setVisibility(View.GONE);
            imageLayer.setVisibility(View.VISIBLE);
            stateView.setVisibility(View.GONE);
            sendingProgress.setVisibility(View.GONE);
            imageMask.setVisibility(View.GONE);
            TIMImageElem imageElement = (TIMImageElem) message.getTimMessage().getElement(0);
            String bigImgUrl = "";
            // When the image element has a local path, only its bounds are decoded
            // (inJustDecodeBounds), so the frame can be sized without loading the pixels.
            if (imageElement.getPath() != null && !imageElement.getPath().isEmpty()) {
                final BitmapFactory.Options optsDownSize = new BitmapFactory.Options();
                optsDownSize.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imageElement.getPath(), optsDownSize);
                // Taller-than-wide images get a frame 104 dp wide by 140 dp high and all others
                // 137 dp wide by 105 dp high; e.g. a file 600 wide by 800 high takes the first
                // branch, and a square one the second.
                if (optsDownSize.outHeight > optsDownSize.outWidth) {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageLayer.getLayoutParams();
                    params.height = CommonUtil.dip2px(context, 140f);
                    params.width = CommonUtil.dip2px(context, 104f);
                    imageLayer.setLayoutParams(params);
                } else {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageLayer.getLayoutParams();
                    params.height = CommonUtil.dip2px(context, 105f);
                    params.width = CommonUtil.dip2px(context, 137f);
                    imageLayer.setLayoutParams(params);
                }
                Glide.with(KKCommonApplication.getInstance().getApplicationContext())
                        .load(imageElement.getPath())
                        .asBitmap()
                        .placeholder(R.drawable.kk_base_im_default_image)
                        .into(imageView);

                // The local file is used for the full-size preview only if it still exists on
                // disk.
                if (new File(imageElement.getPath()).exists()) {
                    bigImgUrl = imageElement.getPath();
                }
            }

            // SendFail and SendSucc stop this message's polling loop, Sending shows the mask and
            // starts or restarts it, and other statuses leave any loop alone.
            switch (message.getTimMessage().status()) {
                case SendFail:
                    progressHandler.removeMessages((int) message.getTimMessage().getMsgUniqueId());
                    stateView.setVisibility(View.VISIBLE);
                    break;
                case Sending:
                    imageMask.setVisibility(View.VISIBLE);
                    // Any loop already running for this id is replaced by one that writes into
                    // this row's view, so one polling loop per message id remains.
                    progressHandler.removeMessages((int) message.getTimMessage().getMsgUniqueId());
                    // A loop is posted for any progress up to 100, and the text is also set here
                    // for values under 100 so the row shows a percentage before the first tick
                    // runs.
                    if (imageElement.getUploadingProgress() <= 100) {
                        ProgressInfo progressInfo = new ProgressInfo();
                        progressInfo.progressView = progressText;
                        progressInfo.imageElement = imageElement;
                        Message msg = new Message();
                        msg.what = (int) message.getTimMessage().getMsgUniqueId();
                        msg.obj = progressInfo;
                        progressHandler.sendMessage(msg);
                    }
                    if (imageElement.getUploadingProgress() < 100) {
                        progressText.setText(imageElement.getUploadingProgress() + "%");
                    }
                    break;
                case SendSucc:
                    progressHandler.removeMessages((int) message.getTimMessage().getMsgUniqueId());
                    // Without a local path the server copies are used: the Thumb entry sizes the
                    // frame and is displayed, and the first Original entry's URL becomes the
                    // preview source.
                    if (imageElement.getPath() == null || imageElement.getPath().isEmpty()) {
                        for (TIMImage timImage : imageElement.getImageList()) {
                            if (timImage.getType() == TIMImageType.Thumb) {
                                if (timImage.getHeight() > timImage.getWidth()) {
                                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageLayer.getLayoutParams();
                                    params.height = CommonUtil.dip2px(context, 140f);
                                    params.width = CommonUtil.dip2px(context, 104f);
                                    imageLayer.setLayoutParams(params);
                                } else {
                                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageLayer.getLayoutParams();
                                    params.height = CommonUtil.dip2px(context, 105f);
                                    params.width = CommonUtil.dip2px(context, 137f);
                                    imageLayer.setLayoutParams(params);
                                }
                                Glide.with(KKCommonApplication.getInstance().getApplicationContext())
                                        .load(timImage.getUrl())
                                        .asBitmap()
                                        .placeholder(R.drawable.kk_base_im_default_image)
                                        .into(imageView);
                            }
                            if (timImage.getType() == TIMImageType.Original && bigImgUrl.isEmpty()) {
                                bigImgUrl = timImage.getUrl();
                            }
                        }
                    }
                    break;
            }

            // Copied into an effectively final local so the click listener can capture it; it is
            // empty when no existing local file or Original URL was found.
            String finalBigImgUrl = bigImgUrl;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The preview opens only when the host context is an Activity, which the start
                    // method takes.
                    if (context instanceof Activity) {
                        BaseIMImagePreviewActivity.start((Activity) context, finalBigImgUrl);
                    }
                }
            });

            stateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (message.getTimMessage().status() == TIMMessageStatus.SendFail) {
                        if (resendListener != null) {
                            resendListener.onResend(message);
                        }
                    }
                }
            });
        }
    }

    /**
     * 接收的文本消息
     */
    private class RecTextHolder implements ViewHolder {
        /**
         * Row for messages received from the other side, type 1: text, image, or a fixed
         * not-supported notice.
         */
        private TextView timeView;
        private CircleImageView headView;
        private TextView contentView;
        private RelativeLayout imageLayer;
        private ImageView imageLayerImage;

        public RecTextHolder(View v) {
            timeView = v.findViewById(R.id.time);
            headView = v.findViewById(R.id.head);
            headView.setDrawBackground(false);
            contentView = v.findViewById(R.id.content);
            imageLayerImage = v.findViewById(R.id.ivImage);
            imageLayer = v.findViewById(R.id.rlImageLayer);
        }

        @Override
        public int getType() {
            return 1;
        }

        @Override
        public void bind(Message2 message) {
            timeView.setText(ChatUtils.formatTime(context, message.getTimMessage().timestamp()));
            timeView.setVisibility(message.isExpired() ? View.VISIBLE : View.GONE);

            // Text is shown and the image hidden before branching, so a reused row that last held
            // an image returns to text unless this message is an image too.
            contentView.setText(message.getSummary());
            contentView.setVisibility(View.VISIBLE);
            imageLayer.setVisibility(View.GONE);

            if (message instanceof ImageMessage) {
                showImage(message);
            } else if (message instanceof TextMessage) {
                contentView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        showCopyMenu(contentView, message);
                        return true;
                    }
                });
            } else {
                // Messages that are neither image nor text replace the summary with the
                // not-supported string.
                contentView.setText(context.getString(R.string.kk_im_not_support));
            }

            UserInfoCache.getInstance().getUserInfo(message.getSender(), new UserInfoCache.UserInfoCallback() {
                @Override
                public void onUserInfoLoaded(UserInfo2 userInfo2) {
                    if (userInfo2 != null) {
                        Glide.with(KKCommonApplication.getInstance().getApplicationContext())
                                .load(userInfo2.getName())
                                .asBitmap()
                                .placeholder(getDefaultAvatarRes(userInfo2.getGender()))
                                .into(headView);
                    }
                }
            });

            headView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //直播未开启
                    if (!liveEnabled) return;
                    if (message.timMessage == null || message.timMessage.getConversation() == null) return;
                    // Received rows open the page of the conversation peer.
                    long userId = ChatUtils.parseImId(message.timMessage.getConversation().getPeer());
                    if (ImAccountRange.isInRange(userId)) return;
                    if (headClickListener != null) {
                        headClickListener.onHeadClick();
                    }
                    CommonUtil.openUserPage(context,userId, false, false, "", false);
                    if (GlobalConfig.versionCode == 1) {
                        StatRemark.onEvent(context, "190", "19004");
                    }
                }
            });
        }

        /**
         * Here imageLayer's layout params are cast to RelativeLayout.LayoutParams, unlike the send
         * row's FrameLayout cast; each cast follows the parent view in its layout and throws
         * ClassCastException if that parent's type changes.
         */
        private void showImage(Message2 message) {
            contentView.setVisibility(View.GONE);
            imageLayer.setVisibility(View.VISIBLE);
            TIMImageElem imageElement = (TIMImageElem) message.getTimMessage().getElement(0);
            String bigImgUrl = "";
            // Sizes the frame from the Thumb entry with the same rule as the send row, e.g. a
            // thumb 200 wide by 300 high gets the 104 by 140 dp frame.
            for (TIMImage timImage : imageElement.getImageList()) {
                if (timImage.getType() == TIMImageType.Thumb) {
                    if (timImage.getHeight() > timImage.getWidth()) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageLayer.getLayoutParams();
                        params.height = CommonUtil.dip2px(context, 140f);
                        params.width = CommonUtil.dip2px(context, 104f);
                        imageLayer.setLayoutParams(params);
                    } else {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageLayer.getLayoutParams();
                        params.height = CommonUtil.dip2px(context, 105f);
                        params.width = CommonUtil.dip2px(context, 137f);
                        imageLayer.setLayoutParams(params);
                    }
                    Glide.with(KKCommonApplication.getInstance().getApplicationContext())
                            .load(timImage.getUrl())
                            .asBitmap()
                            .placeholder(R.drawable.kk_base_im_default_image)
                            .into(imageLayerImage);
                }
                // With no emptiness check here, the last Original entry in the list supplies the
                // preview URL.
                if (timImage.getType() == TIMImageType.Original) {
                    bigImgUrl = timImage.getUrl();
                }
            }

            String finalBigImgUrl = bigImgUrl;
            imageLayerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (context instanceof Activity) {
                        BaseIMImagePreviewActivity.start((Activity) context, finalBigImgUrl);
                    }
                }
            });
        }
    }

    /**
     * 送礼物消息
     */
    private class SendGiftHolder implements ViewHolder {
        /**
         * Row for gifts this user sent, custom type 2 shown as type 3, with a state icon that
         * resends on failure.
         */
        private TextView timeView;
        private CircleImageView headView;
        private ImageView stateView;
        private ImageView giftImage;
        private TextView giftNameView;
        private TextView giftMoneyView;

        public SendGiftHolder(View v) {
            timeView = v.findViewById(R.id.time);
            headView = v.findViewById(R.id.head);
            headView.setDrawBackground(false);
            stateView = v.findViewById(R.id.state);
            giftImage = v.findViewById(R.id.ivGift);
            giftNameView = v.findViewById(R.id.tvGiftName);
            giftMoneyView = v.findViewById(R.id.tvGiftMoney);
        }

        @Override
        public int getType() {
            return 3;
        }

        @Override
        public void bind(Message2 message) {
            timeView.setVisibility(message.isExpired() ? View.VISIBLE : View.GONE);
            timeView.setText(ChatUtils.formatTime(context, message.getTimMessage().timestamp()));
            UserInfoCache.getInstance().getUserInfo(message.getSender(), new UserInfoCache.UserInfoCallback() {
                @Override
                public void onUserInfoLoaded(UserInfo2 userInfo2) {
                    if (userInfo2 != null) {
                        Glide.with(KKCommonApplication.getInstance().getApplicationContext())
                                .load(userInfo2.getName())
                                .asBitmap()
                                .placeholder(getDefaultAvatarRes(userInfo2.getGender()))
                                .into(headView);
                    } else {
                        headView.setImageResource(getDefaultAvatarRes(userInfo2.getGender()));
                    }
                }
            });
            headView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //直播未开启
                    if (!liveEnabled) return;
                    if (message.timMessage == null || message.timMessage.getConversation() == null) return;
                    long userId = ChatUtils.parseImId(message.timMessage.getConversation().getIdentifer());
                    if (ImAccountRange.isInRange(userId)) return;
                    if (headClickListener != null) {
                        headClickListener.onHeadClick();
                    }
                    CommonUtil.openUserPage(context, userId, false, false, "", false);
                    if (GlobalConfig.versionCode == 1) {
                        StatRemark.onEvent(context, "190", "19004");
                    }
                }
            });

            // GiftMessageInfo reads the gift image, name and amount from the TIM message; the name
            // line starts with the send string, and the amount line is the consumed amount, a
            // space, then the string resource named kk_money, e.g. an amount of 10 becomes "10 "
            // followed by that string.
            GiftMessageInfo giftInfo = new GiftMessageInfo(message.getTimMessage());
            Glide.with(KKCommonApplication.getInstance().getApplicationContext())
                    .load(giftInfo.getGiftImg())
                    .asBitmap()
                    .into(giftImage);
            giftNameView.setText(context.getString(R.string.kk_im_gift_send) + giftInfo.getGiftName());
            giftMoneyView.setText(giftInfo.getConsumeMoney() + " " + ResUtil.getStringByName("kk_money"));

            stateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (message.getTimMessage().status() == TIMMessageStatus.SendFail) {
                        if (resendListener != null) {
                            resendListener.onResend(message);
                        }
                    }
                }
            });
        }
    }


    /**
     * 接收的礼物消息
     */
    private class RecGiftHolder implements ViewHolder {
        /**
         * Row for gifts received, type 4; it mirrors the sent gift row but uses the receive
         * prefix, opens the conversation peer's page and has no state icon.
         */
        private TextView timeView;
        private CircleImageView headView;
        private ImageView giftImage;
        private TextView giftNameView;
        private TextView giftMoneyView;

        public RecGiftHolder(View v) {
            timeView = v.findViewById(R.id.time);
            headView = v.findViewById(R.id.head);
            headView.setDrawBackground(false);
            giftImage = v.findViewById(R.id.ivGift);
            giftNameView = v.findViewById(R.id.tvGiftName);
            giftMoneyView = v.findViewById(R.id.tvGiftMoney);
        }

        @Override
        public int getType() {
            return 4;
        }

        @Override
        public void bind(Message2 message) {
            timeView.setVisibility(message.isExpired() ? View.VISIBLE : View.GONE);
            timeView.setText(ChatUtils.formatTime(context, message.getTimMessage().timestamp()));
            UserInfoCache.getInstance().getUserInfo(message.getSender(), new UserInfoCache.UserInfoCallback() {
                @Override
                public void onUserInfoLoaded(UserInfo2 userInfo2) {
                    if (userInfo2 != null) {
                        Glide.with(KKCommonApplication.getInstance().getApplicationContext())
                                .load(userInfo2.getName())
                                .asBitmap()
                                .placeholder(getDefaultAvatarRes(userInfo2.getGender()))
                                .into(headView);
                    } else {
                        headView.setImageResource(getDefaultAvatarRes(userInfo2.getGender()));
                    }
                }
            });

            headView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //直播未开启
                    if (!liveEnabled) return;
                    if (message.timMessage == null || message.timMessage.getConversation() == null) return;
                    long userId = ChatUtils.parseImId(message.timMessage.getConversation().getPeer());
                    if (ImAccountRange.isInRange(userId)) return;
                    if (headClickListener != null) {
                        headClickListener.onHeadClick();
                    }
                    CommonUtil.openUserPage(context,userId, false, false, "", false);
                    if (GlobalConfig.versionCode == 1) {
                        StatRemark.onEvent(context, "190", "19004");
                    }
                }
            });

            GiftMessageInfo giftInfo = new GiftMessageInfo(message.getTimMessage());
            Glide.with(KKCommonApplication.getInstance().getApplicationContext())
                    .load(giftInfo.getGiftImg())
                    .asBitmap()
                    .into(giftImage);
            giftNameView.setText(context.getString(R.string.kk_im_gift_receive) + giftInfo.getGiftName());
            giftMoneyView.setText(giftInfo.getConsumeMoney() + " " + ResUtil.getStringByName("kk_money"));
        }
    }

    /**
     * 发送的视频通话结束消息
     */
    private class SendVideoEndHolder implements ViewHolder {
        /**
         * Row for a video call end notice, type 5, also used for sent custom type 4 messages
         * through type 7.
         */
        private TextView timeView;
        private CircleImageView headView;
        private TextView contentView;

        public SendVideoEndHolder(View v) {
            timeView = v.findViewById(R.id.time);
            headView = v.findViewById(R.id.head);
            headView.setDrawBackground(false);
            contentView = v.findViewById(R.id.content);
        }

        @Override
        public int getType() {
            return 5;
        }

        @Override
        public void bind(Message2 message) {
            timeView.setText(ChatUtils.formatTime(context, message.getTimMessage().timestamp()));
            timeView.setVisibility(message.isExpired() ? View.VISIBLE : View.GONE);

            contentView.setText(message.getSummary());
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(message.getSummary());

            UserInfoCache.getInstance().getUserInfo(message.getSender(), new UserInfoCache.UserInfoCallback() {
                @Override
                public void onUserInfoLoaded(UserInfo2 userInfo2) {
                    if (userInfo2 != null) {
                        Glide.with(KKCommonApplication.getInstance().getApplicationContext())
                                .load(userInfo2.getName())
                                .asBitmap()
                                .placeholder(getDefaultAvatarRes(userInfo2.getGender()))
                                .into(headView);
                    }
                }
            });

            // Unlike the text and gift rows, this avatar click does not call headClickListener
            // before opening the page, and it parses the conversation peer.
            headView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //直播未开启
                    if (!liveEnabled) return;
                    if (message.timMessage == null || message.timMessage.getConversation() == null) return;
                    long userId = ChatUtils.parseImId(message.timMessage.getConversation().getPeer());
                    if (ImAccountRange.isInRange(userId)) return;
                    CommonUtil.openUserPage(context, userId, false, false, "", false);
                    if (GlobalConfig.versionCode == 1) {
                        StatRemark.onEvent(context, "190", "19004");
                    }
                }
            });
        }
    }

    /**
     * 接收的视频通话结束消息
     */
    private class RecVideoEndHolder extends SendVideoEndHolder {
        /**
         * Reuses the sent row's view lookups and binding entirely on the received layout; only the
         * reported type differs, which keeps received and sent rows apart in the reuse check.
         */
        public RecVideoEndHolder(View v) {
            super(v);
        }

        @Override
        public int getType() {
            return 6;
        }
    }

    /**
     * Row for custom type 5, type 9, used whoever the sender is; it shows a name and avatar and
     * reports the family id when tapped.
     */
    private class FamilyMgrHolder implements ViewHolder {
        private LinearLayout layout;
        private ImageView avatarView;
        private TextView nameView;
        private TextView timeView;

        public FamilyMgrHolder(View v) {
            layout = v.findViewById(R.id.kk_family_mgr_layout);
            avatarView = v.findViewById(R.id.kk_family_mgr_item_avatar);
            nameView = v.findViewById(R.id.kk_family_mgr_item_name);
            timeView = v.findViewById(R.id.time);
        }

        @Override
        public int getType() {
            return 9;
        }

        @Override
        public void bind(Message2 message) {
            if (message == null) return;
            // The time text is set without the isExpired check the other rows use, so its
            // visibility stays as the layout defines it.
            timeView.setText(ChatUtils.formatTime(context, message.getTimMessage().timestamp()));
            nameView.setText(message.getSummary());
            // The casts to CustomMessage hold because getItemViewType gives type 9 only to
            // CustomMessage objects; the avatar is loaded at 44 dp with the message's gender and
            // portrait.
            ImageLoaderHelper.loadAvatar(KKCommonApplication.getInstance().getApplicationContext(),
                    ((CustomMessage)message).getGender(),
                    CommonUtil.dpToPx(44.0F),
                    ((CustomMessage)message).getPortrait(),
                    avatarView);

            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (familyClickListener != null) {
                        // The family id is read from the message when the row is tapped, not when
                        // it is bound.
                        familyClickListener.onFamilyClick(((CustomMessage)message).getFamilyId());
                    }
                }
            });
        }
    }

    /**
     * Row for custom type 6 sent by this user, type 10: optional text plus an optional thumbnail
     * that opens the full image.
     */
    private class SendTextImageHolder implements ViewHolder {
        private TextView timeView;
        private CircleImageView headView;
        private TextView contentView;

        private ImageView imageView;

        public SendTextImageHolder(View v) {
            timeView = v.findViewById(R.id.time);
            headView = v.findViewById(R.id.head);
            headView.setDrawBackground(false);
            contentView = v.findViewById(R.id.content);
            imageView = v.findViewById(R.id.image);
            // Center crop scales the thumbnail to fill its box, cropping the overflow, once the
            // target below fixes one side at 140 dp.
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        @Override
        public int getType() {
            return 10;
        }

        @Override
        public void bind(Message2 message) {
            // Rows bound to any other message class are left exactly as they were.
            if (message instanceof CustomMessage) {
                CustomMessage customMessage = (CustomMessage)message;

                timeView.setText(ChatUtils.formatTime(context, message.getTimMessage().timestamp()));
                timeView.setVisibility(message.isExpired() ? View.VISIBLE : View.GONE);
                UserInfoCache.getInstance().getUserInfo(message.getSender(), new UserInfoCache.UserInfoCallback() {
                    @Override
                    public void onUserInfoLoaded(UserInfo2 userInfo2) {
                        if (userInfo2 != null) {
                            Glide.with(KKCommonApplication.getInstance().getApplicationContext())
                                    .load(userInfo2.getName())
                                    .asBitmap()
                                    .placeholder(getDefaultAvatarRes(userInfo2.getGender()))
                                    .into(headView);
                        }
                    }
                });

                headView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //直播未开启
                        if (!liveEnabled) return;
                        if (message.timMessage == null || message.timMessage.getConversation() == null) return;
                        // The page opened is the conversation peer's, for both sent and received
                        // rows, since RecTextImageHolder inherits this bind.
                        long myself = ChatUtils.parseImId(message.timMessage.getConversation().getPeer());
                        if (ImAccountRange.isInRange(myself)) return;
                        CommonUtil.openUserPage(context, myself, false, false, "", false);
                        if (GlobalConfig.versionCode == 1) {
                            StatRemark.onEvent(context, "190", "19004");
                        }
                    }
                });
                String text = customMessage.getText();
                String url = customMessage.getThumbnail();
                final String image = customMessage.getImage();
                // Null or empty text hides the text view, as TextUtils.isEmpty covers both.
                if (TextUtils.isEmpty(text)) {
                    contentView.setVisibility(View.GONE);
                } else {
                    contentView.setText(text);
                    contentView.setVisibility(View.VISIBLE);
                }

                // Without a thumbnail URL the image view is hidden and no click listener is set.
                if (TextUtils.isEmpty(url)) {
                    imageView.setVisibility(View.GONE);
                } else {
                    // Loads into a SimpleTarget so the bitmap's size is known before the view is
                    // sized; the context here is the adapter's getContext, not the application
                    // context used elsewhere.
                    Glide.with(getContext()).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(final Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            if (bitmap == null) {
                                return;
                            }
                            if (bitmap == null) return;
                            final int sourceWidth = bitmap.getWidth();
                            final int sourceHeight = bitmap.getHeight();
                            if (sourceWidth == 0 || sourceHeight == 0) return;

                            ViewGroup.LayoutParams params = imageView.getLayoutParams();
                            // Wider-than-tall bitmaps are fixed at 140 dp wide with height
                            // wrapping, others at 140 dp high with width wrapping; e.g. a 400 by
                            // 300 bitmap gets a 140 dp width, while a 300 by 400 or a square one
                            // gets a 140 dp height.
                            if (sourceWidth > sourceHeight) {
                                params.width = CommonUtil.dip2px(context, 140f);
                                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                imageView.setLayoutParams(params);
                            } else {
                                params.height = CommonUtil.dip2px(context, 140f);
                                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                                imageView.setLayoutParams(params);
                            }
                            imageView.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            // A failed load shows the default image in place of the thumbnail.
                            imageView.setImageResource(R.drawable.kk_base_im_default_image);
                        }
                    });
                    imageView.setVisibility(View.VISIBLE);

                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (context instanceof Activity) {
                                // The preview opens the full image URL, not the thumbnail, and
                                // only when that URL is non-empty.
                                if (!TextUtils.isEmpty(image)) {
                                    BaseIMImagePreviewActivity.start((Activity) context, image);
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Received variant of the text-image row, type 11; only the reported type differs.
     */
    private class RecTextImageHolder extends SendTextImageHolder {
        public RecTextImageHolder(View v) {
            super(v);
        }

        @Override
        public int getType() {
            return 11;
        }
    }

    /**
     * Shared binding for order rows; subclasses supply the type, the id of the user whose page the
     * avatar opens, and a click on their content root.
     */
    abstract class OrderHolder implements ViewHolder {
        private final TextView timeView;
        private CircleImageView headView;
        private final ImageView productImage;
        private final TextView productNameView;
        private final TextView info1View;
        private final TextView info2View;

        public OrderHolder(View v) {
            timeView = v.findViewById(R.id.time);
            headView = v.findViewById(R.id.head);

            productImage = v.findViewById(R.id.product_pic);
            productNameView = v.findViewById(R.id.product_name);
            info1View = v.findViewById(R.id.info_line1);
            info2View = v.findViewById(R.id.info_line2);
        }

        @Override
        public void bind(Message2 message) {
            // The whole bind runs inside a catch that ignores any exception, such as a failed cast
            // to CustomMessage or a null bill, so binding simply stops at the failing step with
            // nothing logged.
            try {
                CustomMessage customMessage = (CustomMessage) message;
                timeView.setText(ChatUtils.formatTime(context, message.getTimMessage().timestamp()));
                timeView.setVisibility(message.isExpired() ? View.VISIBLE : View.GONE);

                UserInfoCache.getInstance().getUserInfo(message.getSender(), new UserInfoCache.UserInfoCallback() {
                    @Override
                    public void onUserInfoLoaded(UserInfo2 userInfo2) {
                        if (userInfo2 != null) {
                            Glide.with(KKCommonApplication.getInstance().getApplicationContext())
                                    .load(userInfo2.getName())
                                    .asBitmap()
                                    .placeholder(getDefaultAvatarRes(userInfo2.getGender()))
                                    .into(headView);
                        }
                    }
                });

                headView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //直播未开启
                        if (!liveEnabled) return;
                        if (message.timMessage == null || message.timMessage.getConversation() == null) return;
                        // getPeerId picks the id source: the conversation identifier for sent
                        // rows, the peer for received rows.
                        long myself = getPeerId(message);
                        if (ImAccountRange.isInRange(myself)) return;
                        CommonUtil.openUserPage(context, myself, false, false, "", false);
                        if (GlobalConfig.versionCode == 1) {
                            StatRemark.onEvent(context, "190", "19004");
                        }

                    }
                });
                Glide.with(KKCommonApplication.getInstance().getApplicationContext())
                        .load(customMessage.bill.productUrl)
                        .asBitmap()
                        .placeholder(R.drawable.kk_product_default)
                        .into(productImage);

                productNameView.setText(customMessage.bill.getProductName());

                SpannableStringBuilder info1SB = new SpannableStringBuilder();
                info1SB.append(ResUtil.getString(R.string.im_real_pay));
                // Total and postage are divided by 100 and shown with two decimals, e.g. a total
                // of 12345 prints as ¥123.45 and a postage of 500 as 5.00; String.format uses the
                // default locale, so the decimal separator follows it.
                SpannableString price = new SpannableString("¥" + String.format("%.2f", customMessage.bill.getTotal() / 100f));
                // Only the price span is colored, leaving the label and postage text in the view's
                // own color.
                price.setSpan(new ForegroundColorSpan(Color.parseColor("#FF8400")), 0, price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                info1SB.append(price);
                info1SB.append(",");
                info1SB.append(ResUtil.getString(R.string.bill_contains_postage) + String.format("%.2f", customMessage.bill.getPostage() / 100f));
                info1View.setText(info1SB);

                SpannableStringBuilder info2SB = new SpannableStringBuilder();
                info2SB.append(ResUtil.getString(R.string.im_merchant_phone));
                SpannableString phone = new SpannableString(customMessage.bill.getMerchantPhone());
                // The merchant phone gets its own color span over its whole length, after the
                // plain label.
                phone.setSpan(new ForegroundColorSpan(Color.parseColor("#4A90E2")), 0, phone.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                info2SB.append(phone);
                info2View.setText(info2SB);
            } catch (Exception e) {

            }
        }

        /**
         * Returns the user id whose page the avatar opens; it is called only after the
         * conversation was checked non-null.
         */
        abstract long getPeerId(Message2 message);
    }

    private class OrderSendHolder extends OrderHolder {
        private View contentRoot;

        public OrderSendHolder(View v) {
            super(v);
            // The content root may be absent from the send layout, so its click is wired only when
            // the view is found.
            contentRoot = v.findViewById(R.id.kk_base_im_send_content_root);
        }

        @Override
        public int getType() {
            return 12;
        }

        @Override
        public void bind(Message2 message) {
            super.bind(message);
            if (contentRoot != null) {
                contentRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (itemClickListener != null) {
                            // Reports a tap on the order with isSend true; the received order row
                            // reports false.
                            itemClickListener.onItemClick(true, (CustomMessage) message);
                        }
                    }
                });
            }
        }

        @Override
        long getPeerId(Message2 message) {
            return ChatUtils.parseImId(message.timMessage.getConversation().getIdentifer());
        }
    }

    private class OrderRecHolder extends OrderHolder {
        private final View contentRoot;

        public OrderRecHolder(View v) {
            super(v);
            contentRoot = v.findViewById(R.id.kk_base_im_receive_content_root);
        }

        @Override
        public int getType() {
            return 13;
        }

        @Override
        long getPeerId(Message2 message) {
            return ChatUtils.parseImId(message.timMessage.getConversation().getPeer());
        }

        @Override
        public void bind(Message2 message) {
            super.bind(message);
            contentRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(false, (CustomMessage) message);
                    }
                }
            });
        }
    }


    /**
     * 头像点击事件
     */
    public interface HeadClickListener {
        void onHeadClick();
    }

    public interface FamilyClickListener {
        /**
         * Receives the family id of a tapped family row.
         */
        void onFamilyClick(long familyId);
    }

    /**
     * 重发监听器
     */
    public interface ResendListener {
        /**
         * Called with the message whose state icon was tapped while its status was SendFail.
         */
        void onResend(Message2 message);
    }

    public interface ItemClickListener {
        /**
         * isSend is true from the sent order row and false from the received one.
         */
        void onItemClick(boolean isSend, CustomMessage message);
    }

    /**
     * Pairs a row's progress text with the image element being polled; it rides in Message.obj, so
     * the Handler holds the view until the loop ends or its messages are removed.
     */
    private static class ProgressInfo {
        public TextView progressView;
        public TIMImageElem imageElement;
    }

    private void showCopyMenu(final View v, final Message2 message) {
        // Anchors a popup at the long-pressed view; its first click listener shows the copied
        // toast, copies the message summary as plain text, then dismisses the popup.
        final PopupMenuDialog menu = new PopupMenuDialog(context);
        menu.showAt(v, new View.OnClickListener() {
            //复制
            @Override
            public void onClick(View view) {
                CommonUtil.showToast(context, R.string.kk_im_copy_success);
                ChatUtils.copyText(context, message.getSummary().toString());
                menu.dismiss();
            }
        }, null);
    }

    /**
     * Subclasses supply the placeholder avatar resource for a gender. It is used while the avatar
     * loads and when it fails.
     */
    public abstract int getDefaultAvatarRes(int gender);
}
