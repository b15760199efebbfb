/*
 * Shows one user's skill listing, with a picture carousel, price, labels, description and the
 * owner's profile. onCreate takes the user id from the intent, falling back to the signed-in
 * profile id, and submits two independent requests: one for the skill detail and one for the user
 * info. Each reply fills its own part of the screen. The carousel loops by reducing raw pager
 * positions modulo the picture count, and the dot indicator is kept in step through the shared
 * currentPosition. Registration with TaskManager in onCreate is paired with unregistration in
 * onDestroy, and the activity's own onResult handles events delivered through that registration.
 */
package com.galmeto.meshow.main.one2one;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.bang1.R;
import com.galmeto.bangim.app.common.CallLauncher;
import com.galmeto.bangim.app.common.ChatUtils;
import com.galmeto.bangim.app.common.view.BaseImDetailView;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.net.ServerUrlEnv;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.BaseRequest;
import com.galmeto.kkcommon.net.manager.callback.ChannelListRequest;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.kkcommon.parser.VideoDetailParser;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.struct.ContentDetail;
import com.galmeto.kkcommon.struct.ExtraItem;
import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ImageLoaderHelper;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.kkcommon.widget.ContextMenu;
import com.galmeto.kkcommon.widget.CustomDialog;
import com.galmeto.kkcommon.widget.DistanceScrollView;
import com.galmeto.kkcommon.widget.SkillFlowLayout;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.im.MeshowIMDetailActivity;
import com.galmeto.meshow.room.sns.httpparser.UserInfoParser;
import com.galmeto.meshow.room.sns.request.RoomInfoRequest;
import com.galmeto.meshow.room.sns.request.UserInfoRequest2;

import java.util.ArrayList;

/**
 * Serves as the click listener for the chat, video and user-bar views, and as the callback that
 * TaskManager delivers events to once this instance is registered in onCreate.
 */
public class SkillDetailActivity extends BaseActivity implements View.OnClickListener, ResultCallback {

    /**
     * Key returned by TaskManager.register in onCreate; onDestroy passes it to unregister, so it
     * stays null only if registration never ran.
     */
    private String eventRegistrationId = null;

    private TextView titleText;
    private ImageView leftButton, rightButton;
    private TextView manageText;
    private RelativeLayout titleBar;
    private RoomPopper shareHelper;
    private ViewPager viewPager;
    /**
     * Raw ViewPager position, not a list index; reduce it modulo pictures.size() to get the
     * picture index, e.g. with 3 pictures bindSkill sets it to 300 and 300 % 3 = 0 selects the
     * first picture and first dot.
     */
    private int currentPosition = 0;
    private SkillPagerAdapter pagerAdapter;
    /**
     * Built in bindSkill as skill.items followed by skill.extraItems; null before the first bind
     * and again after onDestroy.
     */
    private ArrayList<ExtraItem> pictures;
    private LinearLayout positionLayout;
    private View privateChatView;
    private View videoTalkView;
    private TextView actorStateText;
    private TextView orderCountText;
    private TextView priceText;
    private TextView unitText;
    private SkillFlowLayout skillFlowLayout;
    private TextView contentText;
    private View userInfoBar;
    private CircleImageView headImage;
    private TextView nameText;
    private ImageView genderImage;
    private TextView locationText;
    private TextView constellationText;
    /**
     * Null until the skill request answers; the share button, menu actions and onClick all check
     * it before use.
     */
    private ContentDetail skill;
    private UserInfo2 userInfo;
    private TextView skillNameText;
    /**
     * Taken from userInfo.getSignature() in bindUserInfo and passed on to the user card when the
     * user bar is tapped.
     */
    private String avatarUrl;
    private DistanceScrollView scrollView;
    private TextView statusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_skill_detail);
        initViews();
        // A missing extra yields 0, and any non-positive id is replaced by the signed-in profile
        // id, so the screen then shows the user's own skill.
        long userId = getIntent().getLongExtra("userId", 0);
        if (userId <= 0) {
            userId = CommonSettings.getInstance().getProfileC();
        }
        // The two requests run independently and may answer in either order, so each bind method
        // touches only its own views, and the share button waits until both results are non-null.
        loadSkill(userId);
        loadUserInfo(userId);
        eventRegistrationId = TaskManager.getInstance().register(this);
    }

    /**
     * The reply branches four ways. A status of -2 replaces this screen with
     * SkillCertificationActivity. A finished skill only shows the re-auth dialog and binds
     * nothing. Any other skill is bound. A null skill shows a "not exist" dialog whose button
     * notifies the fragment and closes this screen.
     */
    private void loadSkill(long userId) {
        TaskRegistry.getInstance().submit(new ChannelListRequest(this, userId, new ResultCallback<VideoDetailParser>() {
            @Override
            public void onResult(VideoDetailParser videoDetailParser) throws Exception {
                skill = videoDetailParser.getVideoInfo();
                if (skill != null) {
                    if (skill.status == -2) {
                        Intent intent = new Intent(SkillDetailActivity.this, SkillCertificationActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        if (skill.isFinished()) {
                            CommonUtil.showReAuthDialog(SkillDetailActivity.this);
                        } else {
                            bindSkill();
                        }
                    }
                } else {
                    CommonUtil.createCenteredDialog(SkillDetailActivity.this, null, SkillDetailActivity.this.getString(R.string.kk_skill_not_exist), CommonUtil.getStringRes(R.string.kk_s_i_know),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The event is addressed by the name "One2OneFragment" and
                                    // carries only the id -65451 from the overridden getId.
                                    TaskManager.getInstance().deliverEvent("One2OneFragment", new BaseRequest() {
                                        @Override
                                        public int getId() {
                                            return -65451;
                                        }
                                    });
                                    SkillDetailActivity.this.finish();
                                }
                            }, null, null, false);
                }
            }
        }));
    }

    /**
     * Stores the parsed user and binds it right away; bindUserInfo does nothing when getUserInfo
     * returns null.
     */
    private void loadUserInfo(long userId) {
        TaskRegistry.getInstance().submit(new UserInfoRequest2(this, userId, new ResultCallback<UserInfoParser>() {
            @Override
            public void onResult(UserInfoParser userInfoParser) throws Exception {
                userInfo = userInfoParser.getUserInfo();
                bindUserInfo();
            }
        }));
    }

    /**
     * Must run before the loads start, because both request callbacks write into the views looked
     * up here and the scroll, pager and click listeners are all wired here.
     */
    private void initViews() {
        titleText = (TextView) findViewById(R.id.kk_title_text);
        titleText.setText(getString(R.string.kk_skill_detail));
        // The title starts fully transparent; the scroll listener raises its alpha as the page
        // scrolls.
        titleText.setAlpha(0);

        manageText = (TextView) findViewById(R.id.right_bt_text);
        manageText.setText(getString(R.string.kk_manager));
        manageText.setTextColor(ContextCompat.getColor(this, R.color.kk_white));
        manageText.setPadding(0, 0, CommonUtil.dpToPx(12.0f), 0);
        manageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Header, edit and delete items are added in that order; the header item has a
                // null listener, so tapping it does nothing.
                final ContextMenu menu = new ContextMenu(SkillDetailActivity.this);
                menu.setColorStyle(1);
                menu.addItemWithId(R.string.kk_choose_operating, R.color.kk_999999, null, -1);

                menu.addItemWithId(R.string.kk_edit, R.color.kk_333333, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (skill != null) {
                            Intent intent = new Intent(SkillDetailActivity.this, SkillCertificationActivity.class);
                            Bundle bundle = new Bundle();
                            // The shared skill object is changed to status -1 before it is
                            // serialized. The edit screen is started with request code 1, which
                            // onActivityResult uses to close this screen on RESULT_OK.
                            skill.status = -1;
                            bundle.putSerializable("key_skill", skill);
                            bundle.putBoolean("key_is_manager", true);
                            intent.putExtras(bundle);
                            SkillDetailActivity.this.startActivityForResult(intent, 1);
                            menu.dismiss();
                            StatRemark.insertPage(SkillDetailActivity.this, "512", "50732");
                        }

                    }
                }, -1);
                menu.addItemWithId(R.string.kk_delete, R.color.kk_333333, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // confirmDelete checks for a null skill itself, so no guard is needed
                        // here.
                        confirmDelete();
                        menu.dismiss();
                        StatRemark.insertPage(SkillDetailActivity.this, "512", "50733");
                    }
                }, -1);

                menu.show();
                StatRemark.insertPage(SkillDetailActivity.this, "511", "50722");

            }
        });
        leftButton = (ImageView) findViewById(R.id.left_bt);
        leftButton.setImageResource(R.drawable.title_left_nevigation_white_selector);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish only schedules destruction, so the activity is still a usable context for
                // the stat call that follows.
                SkillDetailActivity.this.finish();
                StatRemark.insertPage(SkillDetailActivity.this, "511", "50721");
            }
        });

        rightButton = (ImageView) findViewById(R.id.right_bt);
        rightButton.setImageResource(R.drawable.kk_skill_detail_share_white_btn);
        rightButton.setPadding(0, 0, CommonUtil.dpToPx(10.0f), 0);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both results are required because the title combines the user's getCountry()
                // value with the skill title.
                if (skill != null && userInfo != null) {
                    // The popper is created on the first share and reused afterwards.
                    if (shareHelper == null) {
                        shareHelper = new RoomPopper(findViewById(R.id.root_view));
                    }
                    String titleStr = CommonUtil.getFormattedString(R.string.kk_skill_share_title, new Object[]{userInfo.getCountry(), skill.title});
                    String contentStr = CommonUtil.getStringRes(R.string.kk_skill_share_content);
                    // The link is the H5 share base URL plus "1v1/" and skill.endTime, the same
                    // value the other actions use as the owner's id.
                    String urlStr = ServerUrlEnv.KK_H5_SHARE_URL.getUrl() + "1v1/" + skill.endTime;
                    CommonUtil.showCommonDialog(SkillDetailActivity.this, shareHelper, titleStr, contentStr, urlStr, skill.cover, 8);
                    StatRemark.insertPage(SkillDetailActivity.this, "511", "50723");
                }

            }
        });

        titleBar = (RelativeLayout) findViewById(R.id.title_bar);
        // The bar starts as fully transparent white, matching the white icons placed over the
        // pictures.
        titleBar.setBackgroundColor(ColorUtils.setAlphaComponent(getResources().getColor(R.color.kk_white), 0));
        scrollView = (DistanceScrollView) findViewById(R.id.scroll_view);
        // The title bar fades in over the first 44dp of scrolling
        scrollView.setOnScrollListener(new DistanceScrollView.OnScrollListener() {
            @Override
            public void onScroll(int y) {
                // Past 44dp the bar becomes opaque white, so the white icons and text are swapped
                // for dark ones to stay visible.
                if (y > CommonUtil.dpToPx(44.0f)) {
                    titleBar.setBackgroundColor(ColorUtils.setAlphaComponent(getResources().getColor(R.color.kk_white), 255));
                    leftButton.setImageResource(R.drawable.title_left_nevigation_selector);
                    titleText.setAlpha(1.0f);
                    titleText.setText(SkillDetailActivity.this.getString(R.string.kk_skill_detail));
                    rightButton.setImageResource(R.drawable.kk_skill_detail_share_black_btn);
                    manageText.setTextColor(ContextCompat.getColor(SkillDetailActivity.this, R.color.kk_333333));
                } else {
                    // Alpha scales linearly with scroll distance, e.g. at density 3 the 44dp limit
                    // is 132px, so y = 66 gives 0.5 * 255 = 127; a negative y clamps to 0.
                    int alpha = (int) ((y * 1.0f / (CommonUtil.dpToPx(44.0f) * 1.0f)) * 255);
                    if (alpha < 0) {
                        alpha = 0;
                    }
                    titleBar.setBackgroundColor(ColorUtils.setAlphaComponent(getResources().getColor(R.color.kk_white), alpha));
                    leftButton.setImageResource(R.drawable.title_left_nevigation_white_selector);
                    titleText.setText(SkillDetailActivity.this.getString(R.string.kk_skill_detail));
                    // The title uses the same ratio, but unscaled, giving an alpha in the range 0
                    // to 1.
                    float titleAlpha = y * 1.0f / (CommonUtil.dpToPx(44.0f) * 1.0f);
                    if (titleAlpha < 0) {
                        titleAlpha = 0;
                    }
                    titleText.setAlpha(titleAlpha);
                    rightButton.setImageResource(R.drawable.kk_skill_detail_share_white_btn);
                    manageText.setTextColor(ContextCompat.getColor(SkillDetailActivity.this, R.color.kk_white));
                }
            }
        });

        viewPager = (ViewPager) findViewById(R.id.skill_view_page);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Both the old and new positions are reduced modulo the list size, and each is
                // checked against the dot count, because the number of dots may not match the list
                // size.
                if (pictures.size() > 0) {
                    int lastPosition = currentPosition % pictures.size();
                    int currPosition = position % pictures.size();
                    if (lastPosition < positionLayout.getChildCount()) {
                        ImageView preView = (ImageView) positionLayout.getChildAt(lastPosition);
                        if (preView != null) {
                            preView.setImageResource(R.drawable.kk_gift_pop_idx_normal_img);
                        }
                    }
                    if (currPosition < positionLayout.getChildCount()) {
                        ImageView curView = (ImageView) positionLayout.getChildAt(currPosition);
                        if (curView != null) {
                            curView.setImageResource(R.drawable.kk_gift_pop_idx_selected_img);
                        }
                    }
                }
                // The raw position is saved so the next selection can clear the previous dot.
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The adapter starts with an empty list, so getCount is 0 until bindSkill supplies
        // pictures.
        pagerAdapter = new SkillPagerAdapter(this);
        pagerAdapter.setItemListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The viewer is started even with an empty list, in which case no extras are
                // attached.
                Intent intent = new Intent(SkillDetailActivity.this, VideoImageShowActivity.class);
                if (pictures != null && pictures.size() > 0) {
                    Bundle extras = new Bundle();
                    extras.putSerializable("key_skillPageList", pictures);
                    // This passes the list index of the tapped picture, not the raw looping
                    // position.
                    extras.putInt("curr_position", position);
                    intent.putExtras(extras);
                }
                startActivity(intent);
            }
        });
        // Set before any data arrives; bindSkill later fills the adapter and moves the pager to
        // its start position.
        viewPager.setAdapter(pagerAdapter);
        positionLayout = (LinearLayout) findViewById(R.id.position_ll);

        privateChatView = findViewById(R.id.private_chat);
        videoTalkView = findViewById(R.id.video_talk_tv);
        actorStateText = (TextView) findViewById(R.id.actor_state);
        orderCountText = (TextView) findViewById(R.id.order_count);
        priceText = (TextView) findViewById(R.id.price);
        unitText = (TextView) findViewById(R.id.unit);
        skillFlowLayout = (SkillFlowLayout) findViewById(R.id.skill_flow);
        contentText = (TextView) findViewById(R.id.content_tv);
        userInfoBar = findViewById(R.id.user_info_bar);
        headImage = (CircleImageView) findViewById(R.id.head_img);
        nameText = (TextView) findViewById(R.id.name_tv);
        genderImage = (ImageView) findViewById(R.id.gender);
        locationText = (TextView) findViewById(R.id.location);
        constellationText = (TextView) findViewById(R.id.xinzuo);
        skillNameText = (TextView) findViewById(R.id.skill_name);
        statusText = (TextView) findViewById(R.id.status_tv);

        // These three views are routed to the activity's own onClick, which ignores all taps until
        // the skill has loaded.
        privateChatView.setOnClickListener(this);
        videoTalkView.setOnClickListener(this);
        userInfoBar.setOnClickListener(this);

    }

    /**
     * Requires initViews to have run. It fills all skill views and then rebuilds the carousel and
     * indicator from the combined picture list.
     */
    private void bindSkill() {
        if (skill != null) {
            // The manage button shows only when the skill's endTime equals the signed-in profile
            // id.
            if (skill.endTime == CommonSettings.getInstance().getProfileC()) {
                manageText.setVisibility(View.VISIBLE);
            } else {
                manageText.setVisibility(View.GONE);
            }
            // The online style is used when the skill is either free or paid; the status text
            // shows only for paid.
            if (skill.isFree() || skill.isPaid()) {
                actorStateText.setText(R.string.kk_onlive_num);
                actorStateText.setTextColor(getResources().getColor(R.color.kk_14C86B));
                actorStateText.setBackgroundResource(R.drawable.kk_skill_on_line_shape);
            } else {
                actorStateText.setText(R.string.kk_offline);
                actorStateText.setTextColor(getResources().getColor(R.color.kk_c5c5c5));
                actorStateText.setBackgroundResource(R.drawable.kk_skill_off_line_shape);
            }

            if (skill.isPaid()) {
                statusText.setVisibility(View.VISIBLE);
            } else {
                statusText.setVisibility(View.GONE);
            }
            if (skill.price != null) {
                // Appending "" converts the amount to a string, so setText(CharSequence) is used
                // rather than treating it as a resource id.
                priceText.setText(skill.price.amount + "");
                unitText.setText(skill.price.getUnitText());
            }
            // The rating value is formatted into the order-count string.
            orderCountText.setText(getString(R.string.kk_order_count, skill.rating + ""));

            if (skill.keyedItems != null && skill.keyedItems.size() > 0) {
                skillFlowLayout.setVisibility(View.VISIBLE);
                skillFlowLayout.setContentLabels(skill.keyedItems);
            } else {
                skillFlowLayout.setVisibility(View.GONE);
            }

            contentText.setText(skill.description);
            skillNameText.setText(skill.title);

            // The list is reused and cleared, so a second bind replaces the pictures instead of
            // appending to them.
            if (pictures == null) {
                pictures = new ArrayList<ExtraItem>();
            }
            pictures.clear();
            if (skill.items != null && skill.items.size() > 0) {
                pictures.addAll(skill.items);
            }
            if (skill.extraItems != null && skill.extraItems.size() > 0) {
                pictures.addAll(skill.extraItems);
            }

            if (pagerAdapter != null) {
                pagerAdapter.setPictures(pictures);
                // Start far from page 0 so the looping pager can also be swiped backwards
                if (pictures.size() == 1) {
                    currentPosition = 0;
                } else {
                    currentPosition = pictures.size() * 100;
                }
                viewPager.setCurrentItem(currentPosition);
                // Runs after currentPosition is set, so the dot for currentPosition % size is the
                // one marked selected.
                updateIndicator((pictures != null) ? pictures.size() : 0);
            }
        }
    }

    /**
     * Called from the user-info callback; it fills only the profile bar.
     */
    private void bindUserInfo() {
        if (userInfo != null) {
            nameText.setText(userInfo.getCountry());
            avatarUrl = userInfo.getSignature();
            // The avatar is loaded at 44dp, with the gender passed along to the loader.
            ImageLoaderHelper.loadAvatar(this, userInfo.getGender(), CommonUtil.dpToPx(44.0f), avatarUrl, headImage);

            String location = CommonUtil.getRegionName(this, userInfo.getLevel(), false);
            // An empty region name falls back to the default city string.
            if (TextUtils.isEmpty(location)) {
                location = CommonUtil.getStringRes(R.string.kk_room_cityname_default);
            }
            locationText.setText(location);

            // Gender 1 shows the man icon; any other value shows the woman icon.
            genderImage.setImageResource(userInfo.getGender() == 1 ? R.drawable.kk_namecard_man : R.drawable.kk_namecard_woman);
            // The same getNickColor() value drives both the label text and its color.
            constellationText.setText(CommonUtil.getRangeText(userInfo.getNickColor()));
            constellationText.setTextColor(CommonUtil.getRangeColor(userInfo.getNickColor()));
        }
    }

    /**
     * Does nothing until the skill has loaded. Confirming submits a RoomInfoRequest keyed by
     * skill.startTime, and the screen closes only when the parser reports success; on failure it
     * stays open with nothing shown here.
     */
    private void confirmDelete() {
        if (skill != null) {
            final CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
            builder.setMessage(getString(R.string.kk_if_delete_curr_skill));
            builder.setNegativeButton(R.string.kk_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The builder keeps the dialog it created, so dismissing through the builder
                    // closes the shown dialog.
                    builder.dismiss();
                    StatRemark.insertPage(SkillDetailActivity.this, "513", "50735");
                }
            });
            builder.setPositiveButton(R.string.kk_delete, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            TaskRegistry.getInstance().submit(new RoomInfoRequest(SkillDetailActivity.this, skill.startTime, new ResultCallback<SimpleParser>() {
                                @Override
                                public void onResult(SimpleParser simpleParser) throws Exception {
                                    if (simpleParser.isSuccess()) {
                                        finish();
                                    }
                                }
                            }));
                            StatRemark.insertPage(SkillDetailActivity.this, "513", "50734");
                        }
                    }
            );
            builder.create().show();
        }
    }

    /**
     * Receives a picture index that has already been reduced modulo the list size, not a raw pager
     * position.
     */
    public interface ItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Keeps its own copy of the pictures, separate from the activity's list, so clearing one does
     * not empty the other.
     */
    class SkillPagerAdapter extends PagerAdapter {
        private Context context;
        private ArrayList<ExtraItem> pictures;
        private ItemClickListener itemListener;

        public SkillPagerAdapter(Context context) {
            this.context = context;
            pictures = new ArrayList<ExtraItem>();
        }

        public void setItemListener(ItemClickListener itemListener) {
            this.itemListener = itemListener;
        }

        /**
         * Copies the elements in and refreshes the pager. A null argument is ignored, as is any
         * call after release has nulled the internal list.
         */
        public void setPictures(ArrayList<ExtraItem> pictures) {
            if (this.pictures != null && pictures != null) {
                this.pictures.clear();
                this.pictures.addAll(pictures);
                notifyDataSetChanged();
            }
        }

        // More than one picture makes the pager loop endlessly
        @Override
        public int getCount() {
            // An empty list gives 0 pages and one picture gives exactly 1, so the pager cannot be
            // swiped in either case.
            return (pictures == null) ? 0 : (pictures.size() <= 1 ? pictures.size() : Integer.MAX_VALUE);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated view itself as the page key, so identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View itemView = LayoutInflater.from(SkillDetailActivity.this).inflate(R.layout.kk_skill_detail_item, container, false);
            ImageView image = (ImageView) itemView.findViewById(R.id.item_img);
            ImageView playIcon = (ImageView) itemView.findViewById(R.id.play_icon);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null && pictures != null && pictures.size() > 0) {
                        // The index is computed at tap time from the current list size, so it
                        // stays in range after the list changes.
                        itemListener.onItemClick(position % pictures.size());
                    }
                }
            });
            // Both views start hidden, so an item with an empty URL leaves a blank page rather
            // than an old image.
            image.setVisibility(View.GONE);
            playIcon.setVisibility(View.GONE);
            if (pictures != null && pictures.size() > 0) {
                int pos = position % pictures.size();
                // pos is already less than the size, so this check only matters for a null
                // element, which leaves the page blank.
                if (pictures.size() > pos && pictures.get(pos) != null) {
                    ExtraItem item = pictures.get(pos);
                    if (item.selected) {
                        if (!TextUtils.isEmpty(item.coverUrl)) {
                            image.setVisibility(View.VISIBLE);
                            Glide.with(context).load(item.coverUrl).asBitmap().into(image);
                        }
                        playIcon.setVisibility(View.VISIBLE);
                    } else {
                        if (!TextUtils.isEmpty(item.label)) {
                            image.setVisibility(View.VISIBLE);
                            Glide.with(context).load(item.label).asBitmap().into(image);
                        }
                        playIcon.setVisibility(View.GONE);
                    }
                }
            }
            // The view must be added to the container before it is returned, since destroyItem
            // removes the same object.
            container.addView(itemView);
            return itemView;
        }

        /**
         * Drops the listener and the list; getCount then returns 0, and setPictures is ignored
         * from then on.
         */
        public void release(){
            itemListener = null;
            if (pictures != null) {
                pictures.clear();
                pictures = null;
            }
        }

    }

    /**
     * Reuses existing dots and adds or removes them to match size, then marks the dot at
     * currentPosition % size. With size 0 or 1 the row is made INVISIBLE, which keeps its layout
     * space, and the existing dots are left in place.
     */
    private void updateIndicator(int size) {
        int childCount = positionLayout.getChildCount();
        if (size <= 1) {
            positionLayout.setVisibility(View.INVISIBLE);
        } else {
            positionLayout.setVisibility(View.VISIBLE);

            // Growing: existing dots are reused and new ones appended, e.g. 2 dots and size 5
            // reuse indices 0 and 1 and create 2 through 4.
            if (size >= childCount) {
                for (int i = 0; i < size; i++) {
                    ImageView indexView = null;
                    if (i < childCount) {
                        indexView = (ImageView) positionLayout.getChildAt(i);
                    } else {
                        indexView = createIndicatorDot();
                        positionLayout.addView(indexView);
                    }
                    if (i == (currentPosition % size)) {
                        indexView.setImageResource(R.drawable.kk_gift_pop_idx_selected_img);
                    } else {
                        indexView.setImageResource(R.drawable.kk_gift_pop_idx_normal_img);
                    }
                }
            } else {
                // Shrinking removes dots from the end, e.g. 5 dots and size 3 removes 2, leaving
                // indices 0 to 2.
                for (int i = childCount - size; i > 0; i--) {
                    positionLayout.removeViewAt(positionLayout.getChildCount() - 1);
                }
                childCount = positionLayout.getChildCount();

                for (int i = 0; i < childCount; i++) {
                    ImageView indexView = (ImageView) positionLayout.getChildAt(i);
                    if (i == (currentPosition % size)) {
                        indexView.setImageResource(R.drawable.kk_gift_pop_idx_selected_img);
                    } else {
                        indexView.setImageResource(R.drawable.kk_gift_pop_idx_normal_img);
                    }
                }
            }
        }
    }

    /**
     * Each dot gets 5dp of horizontal margin on both sides, converted with AppConfig.density. No
     * image is set here; updateIndicator assigns it.
     */
    private ImageView createIndicatorDot() {
        ImageView imageView = new ImageView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins((int) (AppConfig.density * 5), 0, (int) (AppConfig.density * 5), 0);
        imageView.setLayoutParams(lp);
        return imageView;
    }

    /**
     * Every branch reads skill.endTime as the owner's id, so all taps are ignored until the skill
     * has loaded.
     */
    @Override
    public void onClick(View v) {
        if (skill == null) return;
        switch (v.getId()) {
            case R.id.user_info_bar:
                CommonUtil.startUserCard(this, skill.endTime, false, false, avatarUrl, true);
                break;
            case R.id.private_chat:
                // Chat with one's own skill shows a message. A visitor is sent to login. Anyone
                // else opens the IM detail in NEWS mode, using the IM id derived from endTime.
                if (skill.endTime == CommonSettings.getInstance().getProfileC()) {
                    CommonUtil.showMessage((Context) this, getString(R.string.kk_cant_talk_with_self));
                } else {
                    if (AppSettings.getInstance().isVisitor()) {
                        CommonUtil.startLogin(this);
                    } else {
                        StatRemark.insertPage(this, "511", "50724");
                        MeshowIMDetailActivity.start(SkillDetailActivity.this, ChatUtils.toImId(skill.endTime), BaseImDetailView.DetailMode.NEWS, false);
                    }
                }
                break;
            case R.id.video_talk_tv:
                // Same gating as chat: own skill shows a message and visitors go to login,
                // otherwise a call is started to endTime with the value 2.
                if (skill.endTime == CommonSettings.getInstance().getProfileC()) {
                    CommonUtil.showMessage((Context) this, getString(R.string.kk_cant_talk_with_self));
                } else {
                    if (AppSettings.getInstance().isVisitor()) {
                        CommonUtil.startLogin(this);
                    } else {
                        CallLauncher.startCallById(SkillDetailActivity.this, skill.endTime, 2);
                    }
                }

                break;
            default:
                break;
        }

    }

    /**
     * Request code 1 comes from the edit menu item; a RESULT_OK from that screen closes this one
     * instead of reloading it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(pagerAdapter != null){
            pagerAdapter.release();
            pagerAdapter = null;
        }
        if (pictures != null) {
            pictures.clear();
            pictures = null;
        }
        currentPosition = 0;
        userInfo = null;
        TaskManager.getInstance().unregister(eventRegistrationId);
    }

    /**
     * Receives events delivered through the TaskManager registration. A null parser is ignored,
     * and only status -65449 is handled, showing the balance dialog only when
     * CallLauncher.isMode511() returns true.
     */
    @Override
    public void onResult(BaseParser baseParser) throws Exception {
        if (baseParser != null) {
            switch (baseParser.getStatus()) {
                case -65449:
                    if (CallLauncher.isMode511()) {
                        CallLauncher.showBalanceClosedDialog(this);
                    }
                    break;
            }

        }
    }
}
