/*
 * Builds and runs the profile card popup for one room member: it inflates a layout showing the
 * member's avatar, name, gender, region, id badge, levels, VIP and medal icons and follow counts,
 * and turns each tap into an integer action code sent to an ActionListener. A constructor copies
 * the given UserInfo2 into a PhotoAlbum held in userInfo, and the longer constructor adds the room
 * context (selfInfo, admin and own-room flags). createView reads those fields plus the setter
 * flags once, wires every listener, applies visibility rules and then calls bindData to fill the
 * views; the result is cached. showPkRank, hidePkRank and onAttentionChanged adjust the built view
 * later. Moderation and report menus are ReportContextMenu instances, and a chosen report is
 * submitted through TaskRegistry with a ProfileRequest.
 */
package com.galmeto.meshow.room.poplayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.ProfileRequest;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.kkcommon.popup.PopupContent;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.struct.PhotoAlbum;
import com.galmeto.kkcommon.struct.RecordInfo;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.kkcommon.struct.UserMedal;
import com.galmeto.kkcommon.struct.UserRankMatchInfo;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.ReportContextMenu;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;

import java.io.File;
import java.util.ArrayList;

/**
 * As a PopupContent, createView supplies the card and the remaining overrides give the popup
 * window its size, focus, animation and background.
 */
public class RoomMemMenuPop implements PopupContent {
    protected View rootView;
    private View rootBgView;
    protected Context context;
    protected String userName;
    protected long userId;
    protected boolean isStealth;
    private boolean isSelf;
    /**
     * Set only when the constructor receives the user id -999; it hides most rows and actions, and
     * createView applies it last.
     */
    private boolean isHidden;
    private boolean audienceMode;
    /**
     * True when the source user is a RoomMember with identity 2 or rank 1; it picks the unset or
     * set admin label and sends action code 15 or 14.
     */
    private boolean isAdmin = false;
    private boolean isSelfRoom = false;
    /**
     * Read only inside createView, so setAudioPush has to be called before the view is built.
     */
    private boolean audioPush;
    /**
     * Comes from the isRoomAdmin argument; outside the user's own room it makes the more icon open
     * the kick menu for other users.
     */
    private boolean isOwnerView;
    /**
     * When false, the date icon and date head views are never looked up and stay null; every later
     * use is guarded by the same flag.
     */
    private boolean showDate;

    /**
     * Starts at 1 and is replaced by selfInfo.getPageNo() in the longer constructor; the value 12
     * hides the level row and the public chat button.
     */
    private int roomType;
    private UserInfo2 sourceUser;

    protected FollowListener followListener;
    protected ActionListener actionListener;
    /**
     * Null when no source user was passed; createView then skips bindData, and most click handlers
     * read it without a null check, so taps need a non-null value.
     */
    protected PhotoAlbum userInfo;
    /**
     * Set only by the longer constructor; the more-icon handler dereferences it, and its user id
     * decides whether report and info records are typed as self (1) or other (2).
     */
    protected GiftBundle selfInfo;


    public RoomMemMenuPop() {
    }

    /**
     * Base constructor. isSelf is true when userId equals the logged-in id, or, for a stealth
     * entry, when it equals getSunUserId. Example: logged-in id 500 and userId 500 gives isSelf
     * true whether or not the entry is stealth.
     */
    public RoomMemMenuPop(Context context, String userName, long userId, boolean isStealth, UserInfo2 userInfo) {
        this.context = context;
        this.userName = userName;
        this.userId = userId;
        this.isStealth = isStealth;
        // The id -999 switches the card into hidden mode; it is not otherwise special in this
        // constructor.
        if (userId == -999) {
            isHidden = true;
        }
        this.roomType = 1;
        this.sourceUser = userInfo;
        this.isSelf = (AppSettings.getInstance().getUserId() == userId) || (isStealth && (AppSettings.getInstance().getSunUserId() == userId));
        // The source fields are copied into a new PhotoAlbum so the rest of the class reads only
        // userInfo; with a null source nothing is copied and isAdmin stays false.
        if (this.sourceUser != null) {
            this.userInfo = new PhotoAlbum();
            this.userInfo.setGender(sourceUser.getGender());
            if (!TextUtils.isEmpty(sourceUser.getSignature()))
                this.userInfo.setNickname(sourceUser.getSignature());
            else this.userInfo.setNickname(sourceUser.getAvatarUrl());
            this.userInfo.setUserId(sourceUser.getUserId());
            this.userInfo.setCountry(sourceUser.getCountry());
            this.userInfo.actorLevel = sourceUser.actorLevel;
            this.userInfo.setFollowState(sourceUser.getFollowState());
            this.userInfo.setRichLevel(sourceUser.getRichLevel());
            this.userInfo.setFriendCount(sourceUser.friendCount);
            this.userInfo.setVisitCount(sourceUser.visitCount);
            this.userInfo.setRankScore(sourceUser.rankScore);
            this.userInfo.setRelationCount(sourceUser.relationCount);
            this.userInfo.setLuckLevel(sourceUser.luckLevel);
            this.userInfo.setVipLevel(sourceUser.getVipLevel());
            this.userInfo.setMedals(sourceUser.getMedals());
            this.userInfo.setCoverPhoto(sourceUser.getCoverPhoto());
            this.userInfo.setFansCount(sourceUser.getFansCount());
            this.userInfo.setFollowCount(sourceUser.getFollowCount());
            this.userInfo.setRegionCode(sourceUser.getRegionCode());

            // The linked user is assigned by reference, so the card and the source share that
            // object; bindData and the date head listener read it.
            this.userInfo.linkedUser = sourceUser.linkedUser;
            // The admin flag is derived only for RoomMember instances; a plain UserInfo2 leaves it
            // false.
            if (sourceUser instanceof RoomMember) {
                DebugLog.debug("RoomMemMenuPop", "identity ==" + ((RoomMember) sourceUser).identity);
                if (((RoomMember) sourceUser).identity == 2 || ((RoomMember) sourceUser).rank == 1) {
                    isAdmin = true;
                }
            }

        }
    }

    public void setActionListener(final ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setFollowListener(FollowListener followListener) {
        this.followListener = followListener;
    }

    /**
     * Room-aware constructor. It delegates to the base constructor first, then reads
     * selfInfo.getPageNo(), so selfInfo must be non-null or this throws a NullPointerException.
     */
    public RoomMemMenuPop(Context context, String userName, long userId, boolean isStealth, UserInfo2 userInfo, GiftBundle selfInfo, boolean isRoomAdmin, boolean isSelfRoom, boolean showDate) {
        this(context, userName, userId, isStealth, userInfo);


        this.selfInfo = selfInfo;
        this.roomType = selfInfo.getPageNo();
        this.isOwnerView = isRoomAdmin;
        this.isSelfRoom = isSelfRoom;
        this.showDate = showDate;
    }

    /**
     * Shows three moderation items and a report item. Each moderation item logs a stat, sends its
     * code (1 for no-speak, 2 for the one-minute kick, 3 for kick-out) and dismisses the menu.
     * Returns early without a context.
     */
    private void showKickMenu() {
        if (context == null) return;

        final ReportContextMenu menu = new ReportContextMenu(context);
        menu.addItem(R.string.kk_room_mem_list_no_speak, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatRemark.insertPage(context, "303", "30303");
                if (actionListener != null) {
                    // userInfo is dereferenced when the item is tapped, so the card needs a source
                    // user for these actions.
                    actionListener.onMemberAction(1, userId, userName, isStealth, userInfo.getAvatarUrl(), userInfo.isVip());
                }
                menu.dismiss();
            }
        });
        menu.addItem(R.string.kk_room_mem_list_kick_one_minute, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatRemark.insertPage(context, "303", "30304");
                if (actionListener != null) {
                    actionListener.onMemberAction(2, userId, userName, isStealth, userInfo.getAvatarUrl(), userInfo.isVip());
                }
                menu.dismiss();
            }
        });
        menu.addItem(R.string.kk_room_mem_list_kick_out, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatRemark.insertPage(context, "303", "30304");
                if (actionListener != null) {
                    actionListener.onMemberAction(3, userId, userName, isStealth, userInfo.getAvatarUrl(), userInfo.isVip());
                }
                menu.dismiss();
            }
        });
        menu.addItem(R.string.kk_user_report_title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The report menu is a separate ReportContextMenu, opened before this one is
                // dismissed.
                showReportMenu();
                menu.dismiss();
            }
        });
        menu.show();

    }

    /**
     * Like showKickMenu but without the report item, and with a set/unset admin toggle at the top
     * that is left out for stealth entries.
     */
    private void showAdminMenu() {
        if (context == null) return;

        // Example: with isAdmin true the toggle shows the unset label and sends 15; with false it
        // shows the set label and sends 14.
        int strId = isAdmin ? R.string.kk_room_mem_list_unset_admin : R.string.kk_room_mem_list_set_admin;


        final ReportContextMenu menu = new ReportContextMenu(context);
        if (!isStealth) {
            menu.addItem(strId, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        if (isAdmin) {
                            actionListener.onMemberAction(15, userId, userName, isStealth, userInfo.getAvatarUrl(), userInfo.isVip());
                        } else {
                            actionListener.onMemberAction(14, userId, userName, isStealth, userInfo.getAvatarUrl(), userInfo.isVip());
                        }
                    }
                    menu.dismiss();
                }
            });
        }
        menu.addItem(R.string.kk_room_mem_list_no_speak, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatRemark.insertPage(context, "303", "30303");
                if (actionListener != null) {
                    actionListener.onMemberAction(1, userId, userName, isStealth, userInfo.getAvatarUrl(), userInfo.isVip());
                }
                menu.dismiss();
            }
        });
        menu.addItem(R.string.kk_room_mem_list_kick_one_minute, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatRemark.insertPage(context, "303", "30304");
                if (actionListener != null) {
                    actionListener.onMemberAction(2, userId, userName, isStealth, userInfo.getAvatarUrl(), userInfo.isVip());
                }
                menu.dismiss();
            }
        });
        menu.addItem(R.string.kk_room_mem_list_kick_out, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatRemark.insertPage(context, "303", "30304");
                if (actionListener != null) {
                    actionListener.onMemberAction(3, userId, userName, isStealth, userInfo.getAvatarUrl(), userInfo.isVip());
                }
                menu.dismiss();
            }
        });
        menu.show();
    }

    /**
     * Builds a RecordInfo and passes it to onSelfInfoClick or onOtherInfoClick; does nothing when
     * selfInfo or userInfo is null. Example: selfInfo id 100 and userInfo id 200 give type 2,
     * level 100, timestamp 200, and onOtherInfoClick.
     */
    private void sendUserInfo() {
        if (selfInfo != null && userInfo != null) {

            final RecordInfo recordInfo = new RecordInfo();
            if (selfInfo.getUserId() == userInfo.getUserId()) {
                recordInfo.setType(1);
            } else {
                recordInfo.setType(2);
            }
            // The level field carries selfInfo's user id, the timestamp field carries the shown
            // user's id only when positive, and the title carries the country only when non-empty.
            recordInfo.setLevel(selfInfo.getUserId());
            if (userInfo.getUserId() > 0) {
                recordInfo.setTimestamp(userInfo.getUserId());
            }
            if (!TextUtils.isEmpty(userInfo.getCountry())) {
                recordInfo.setTitle(userInfo.getCountry());
            }
            if (this.actionListener != null) {
                if (selfInfo.getUserId() == userInfo.getUserId())
                    actionListener.onSelfInfoClick(recordInfo);
                else actionListener.onOtherInfoClick(recordInfo);

            }
        }
    }

    /**
     * Builds the same record that sendUserInfo builds, once, before the menu; every item captures
     * it and passes report type 1, 2, 3 or 4 to submitReport. Returns early when selfInfo or
     * userInfo is missing.
     */
    private void showReportMenu() {
        if (selfInfo == null || userInfo == null)
            return;

        final RecordInfo recordInfo = new RecordInfo();
        if (selfInfo.getUserId() == userInfo.getUserId()) {
            recordInfo.setType(1);
        } else {
            recordInfo.setType(2);
        }
        recordInfo.setLevel(selfInfo.getUserId());
        if (userInfo.getUserId() > 0) {
            recordInfo.setTimestamp(userInfo.getUserId());
        }
        if (!TextUtils.isEmpty(userInfo.getCountry())) {
            recordInfo.setTitle(userInfo.getCountry());
        }
        final ReportContextMenu menu = new ReportContextMenu(context);
        menu.addItem(R.string.kk_user_report_red, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReport(1, recordInfo);
                menu.dismiss();
            }
        });
        menu.addItem(R.string.kk_user_report_yellow, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReport(2, recordInfo);
                menu.dismiss();
            }
        });
        menu.addItem(R.string.kk_user_report_green, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReport(3, recordInfo);
                menu.dismiss();
            }
        });
        menu.addItem(R.string.kk_user_report_other, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReport(4, recordInfo);
                menu.dismiss();
            }
        });

        // The title row is turned on before show so it is part of the displayed menu.
        menu.showTitle();
        menu.show();
    }

    /**
     * Writes the report type into the shared record, then queues a ProfileRequest through
     * TaskRegistry. The callback reports the stat with the record's level value and shows the
     * success toast only when the parser reports success; otherwise it returns without any UI.
     */
    private void submitReport(final int nReportType, final RecordInfo info) {
        {
            info.setReportType(nReportType);
            TaskRegistry.getInstance().submit(
                    new ProfileRequest(new ResultCallback<SimpleParser>() {
                        @Override
                        public void onResult(SimpleParser simpleParser) throws Exception {
                            if (!simpleParser.isSuccess())
                                return;
                            CommonUtil.reportStat(context, info.getLevel());
                            CommonUtil.showShortToastById(context, R.string.kk_user_report_success);

                        }
                    }, info)
            );
        }
    }

    /**
     * Subclasses can supply another layout, but createView looks up many ids in it without null
     * checks, so a replacement must contain them.
     */
    protected int getLayoutId() {
        return R.layout.kk_room_mem_pop_new;
    }

    /**
     * Static, so all instances share these; both start at -1 and become 0 on the first getWidth or
     * getHeight call.
     */
    protected static int popWidth = -1;
    protected static int popHeight = -1;

    private TextView medalImg;

    protected TextView nameText;
    private ImageView sexIcon;
    private TextView luckIdText;
    private ImageView anchorHeadImg;
    private ImageView dateHeadImg;
    private ImageView vipImg;
    private ImageView rankImg;
    private LinearLayout levelLayout;
    protected ImageView actorLevelImg;
    private ImageView richImg;
    private TextView fansCountText;
    private TextView followsCountText;
    private ImageView moreIcon;
    private ImageView closeIcon;
    protected LinearLayout infoLayout;
    protected LinearLayout audioPushControlLayout;
    private TextView leaveAsAudienceText;
    private ImageView nobilityBg;
    private ImageView activityMedalOne;
    private ImageView activityMedalTwo;
    private ImageView activityMedalThree;
    private TextView cityText;
    private TextView fansPushCountText;
    private TextView followsPushCountText;
    protected LinearLayout pushInfoLayout;
    private TextView attentionButton;

    private View pkArea;
    private ImageView pkBgImg;
    private TextView pkRankText;
    private TextView pkDanText;

    private View dateIcon;

    /**
     * highlightColor is the default for positive lucky ids; normalColor is used for ids without a
     * known luck type and for the plain id text.
     */
    private int highlightColor = Color.parseColor("#ffaf12");
    private int normalColor = Color.parseColor("#898888");

    /**
     * Read once in createView to choose the top margin of the card background.
     */
    private boolean topInset;

    /**
     * Returns the cached view on repeat calls, so fields or setters changed afterwards do not
     * reach the layout. Order of work: identity swap for a stealthed self, inflation and margin,
     * PK area, header buttons, info rows, action buttons, room and audio rules, stealth masking,
     * bindData, and finally hidden-mode masking so it overrides what bindData set. Inflating with
     * a null parent is why the InflateParams lint check is suppressed.
     */
    @SuppressLint("InflateParams")
    @Override
    public View createView() {
        if (rootView != null) return rootView;
        // A stealth entry that is really the logged-in user is switched to that account's id and
        // nickname, so the card and every later action code carry the real account.
        if (isStealth && isSelf) {
            userId = AppSettings.getInstance().getUserId();
            userName = AppSettings.getInstance().getNickname();
            if (userInfo != null) userInfo.setUserId(userId);
        }
        DebugLog.info("RoomMemMenuPop", "getView init");
        rootView = LayoutInflater.from(context).inflate(getLayoutId(), null);
        rootView.setFocusable(true);
        DebugLog.info("RoomMemMenuPop", "inflate ok");

        rootBgView = rootView.findViewById(R.id.root_bg);
        // The cast requires root_bg to sit inside a RelativeLayout; the params are set back so the
        // new top margin takes effect.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rootBgView.getLayoutParams();
        if (topInset)
            lp.topMargin = -CommonUtil.dpToPx(20);
        else lp.topMargin = CommonUtil.dpToPx(60);
        rootBgView.setLayoutParams(lp);

        pkArea = rootView.findViewById(R.id.pk_area);
        // The PK area starts hidden and is shown only by showPkRank with a positive dan.
        pkArea.setVisibility(View.GONE);
        pkBgImg = (ImageView) rootView.findViewById(R.id.pk_bg);
        pkRankText = (TextView) rootView.findViewById(R.id.pk_rank);
        pkDanText = (TextView) rootView.findViewById(R.id.pk_rank_dan_tv);
        if (pkArea != null) {
            // A PK tap is forwarded only when the listener is a PkActionListener or a
            // DelegatingActionListener; a plain ActionListener ignores it.
            pkArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        if (actionListener instanceof PkActionListener) {
                            ((PkActionListener) actionListener).onPkAreaClick(userId);
                        }
                        if (actionListener instanceof DelegatingActionListener) {
                            ((DelegatingActionListener) actionListener).onPkAreaClick(userId);
                        }
                    }
                }
            });
        }
        // Looked up only when showDate is set; bindData and the date head listener use these under
        // the same flag.
        if (showDate) {
            dateIcon = rootView.findViewById(R.id.date_icon);
            dateHeadImg = (ImageView) rootView.findViewById(R.id.date_head);
        }
        moreIcon = (ImageView) rootView.findViewById(R.id.more_icon);
        // The more icon is hidden on one's own card.
        moreIcon.setVisibility(isSelf ? View.GONE : View.VISIBLE);
        // Tapping the card root sends code 8, the same code as the close icon, but only when
        // userInfo is present.
        rootView.findViewById(R.id.room_mem_pop_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null && userInfo != null) {
                    actionListener.onMemberAction(8, userId, userName, isStealth, userInfo.getAvatarUrl(), userInfo.isVip());
                }
            }
        });
        // Routing: in the user's own room, the admin menu opens when selfInfo's id is the
        // logged-in id, otherwise sendUserInfo runs. Elsewhere, owners viewing another user get
        // the kick menu and everyone else gets sendUserInfo. Example: isSelfRoom false,
        // isOwnerView true, selfInfo id 10, shown id 20 → showKickMenu. selfInfo must be set by
        // the longer constructor.
        moreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSelfRoom) {
                    if (selfInfo.getUserId() == AppSettings.getInstance().getUserId()) {
                        showAdminMenu();
                    } else {
                        sendUserInfo();
                    }
                } else {

                    if (isOwnerView) {
                        // room admins get the kick menu for other users
                        if (selfInfo.getUserId() == userInfo.getUserId()) {
                            sendUserInfo();
                        } else {
                            showKickMenu();
                        }

                    } else {
                        sendUserInfo();
                    }
                }
                // The stat is logged after whichever branch ran.
                StatRemark.insertPage(context, "303", "30314");
            }
        });
        // The row of member actions is hidden on one's own card.
        rootView.findViewById(R.id.mem_action_layout).setVisibility(isSelf ? View.GONE : View.VISIBLE);
        closeIcon = (ImageView) rootView.findViewById(R.id.close_icon);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    // This is the one handler that tolerates a null userInfo, passing a null
                    // avatar and false.
                    actionListener.onMemberAction(8, userId, userName, isStealth, userInfo != null ? userInfo.getAvatarUrl() : null, userInfo != null ? userInfo.isVip() : false);
                }
            }
        });
        nameText = (TextView) rootView.findViewById(R.id.name);
        // Starts with the constructor name; bindData replaces it with the logged-in nickname on
        // one's own card.
        nameText.setText(userName);

        sexIcon = (ImageView) rootView.findViewById(R.id.sex_icon);
        cityText = (TextView) rootView.findViewById(R.id.city);
        luckIdText = (TextView) rootView.findViewById(R.id.luck_id);

        levelLayout = (LinearLayout) rootView.findViewById(R.id.level_layout);
        actorLevelImg = (ImageView) rootView.findViewById(R.id.actor_level_img);
        richImg = (ImageView) rootView.findViewById(R.id.rich_img);

        medalImg = (TextView) rootView.findViewById(R.id.model_img);
        // The tag is an Integer medal level set by bindData; a tap sends code 9 with that level in
        // the user id slot, and is ignored in the user's own room or before a tag exists.
        medalImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null && v.getTag() != null) {
                    if (!isSelfRoom) {
                        StatRemark.insertFamilyRemark(context, "303", "30310", (long) ((Integer) v.getTag()).intValue());
                        actionListener.onMemberAction(9, ((Integer) v.getTag()).intValue(), userName, isStealth, userInfo.getAvatarUrl(), userInfo.isVip());
                    }
                }
            }
        });

        vipImg = (ImageView) rootView.findViewById(R.id.vip_img);
        rankImg = (ImageView) rootView.findViewById(R.id.rank_img);
        nobilityBg = (ImageView) rootView.findViewById(R.id.nobility_bg);

        activityMedalOne = (ImageView) rootView.findViewById(R.id.activity_medal_one);
        activityMedalTwo = (ImageView) rootView.findViewById(R.id.activity_medal_two);
        activityMedalThree = (ImageView) rootView.findViewById(R.id.activity_medal_three);

        followsCountText = (TextView) rootView.findViewById(R.id.follows_count);
        fansCountText = (TextView) rootView.findViewById(R.id.fans_count);

        followsPushCountText = (TextView) rootView.findViewById(R.id.follows_push_count);
        fansPushCountText = (TextView) rootView.findViewById(R.id.fans_push_count);

        pushInfoLayout = (LinearLayout) rootView.findViewById(R.id.me_info_push_ly);
        infoLayout = (LinearLayout) rootView.findViewById(R.id.me_info_ly);
        audioPushControlLayout = (LinearLayout) rootView.findViewById(R.id.me_control_audio_push_ly);
        // With a source user, the push info row is hidden and the regular info row is shown only
        // on one's own card; without one the layout's defaults stay.
        if (userInfo != null) {
            pushInfoLayout.setVisibility(View.GONE);
            if (isSelf) {
                infoLayout.setVisibility(View.VISIBLE);
            } else {
                infoLayout.setVisibility(View.GONE);
            }
        }

        anchorHeadImg = (ImageView) rootView.findViewById(R.id.anchorinfo_head);
        // Opens the profile (code -1) only for a non-stealth user or oneself, and not in the
        // user's own room or in hidden mode; the stealth flag is sent as false for oneself.
        anchorHeadImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isStealth || isSelf) {
                    if (actionListener != null && !isSelfRoom && !isHidden) {
                        StatRemark.insertProfileRemark(context, "303", "30302", userId);
                        actionListener.onMemberAction(-1, userId, userName, isSelf ? false : isStealth, userInfo.getAvatarUrl(), userInfo.isVip());
                    }
                }
            }
        });

        if (showDate) {
            // Opens the linked user's profile with that user's id, avatar and VIP flag; the
            // stealth flag is false when the linked user is the logged-in account. Nothing happens
            // without a linked user.
            dateHeadImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (userInfo.linkedUser != null) {
                        actionListener.onMemberAction(-1, userInfo.linkedUser.getUserId(),
                                userInfo.linkedUser.getCountry(), AppSettings.getInstance().getUserId() == userInfo.linkedUser.getUserId() ? false : isStealth,
                                userInfo.linkedUser.getAvatarUrl(), userInfo.linkedUser.isVip());
                        StatRemark.insertPage("303", "30313");
                    }
                }
            });
        }
        // Gift, private chat and public chat each log a stat and then send codes 5, 6 and 7 with
        // the card's user.
        TextView giftView = (TextView) rootView.findViewById(R.id.gift_view);
        giftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatRemark.insertPage(context, "303", "30306");
                if (actionListener != null) {
                    actionListener.onMemberAction(5, userId, userName, isStealth, userInfo.getAvatarUrl(), userInfo.isVip());
                }
            }
        });
        TextView privateChatView = (TextView) rootView.findViewById(R.id.private_chat_view);
        privateChatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatRemark.insertPage(context, "303", "30311");
                if (actionListener != null) {
                    actionListener.onMemberAction(6, userId, userName, isStealth, userInfo.getAvatarUrl(), userInfo.isVip());
                }
            }
        });
        TextView publicChatView = (TextView) rootView.findViewById(R.id.public_chat_view);
        publicChatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatRemark.insertPage(context, "303", "30312");
                if (actionListener != null) {
                    actionListener.onMemberAction(7, userId, userName, isStealth, userInfo.getAvatarUrl(), userInfo.isVip());
                }
            }
        });
        TextView userProfileView = (TextView) rootView.findViewById(R.id.user_profile);
        // The profile button is optional in the layout, so it is null-checked here and each time
        // it is hidden later.
        if (userProfileView != null) {
            userProfileView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatRemark.insertPage(context, "303", "30315");
                    actionListener.onMemberAction(-1, userId, userName,
                            isSelf ? false : isStealth, userInfo.getAvatarUrl(), userInfo.isVip());
                }
            });
        }

        attentionButton = (TextView) rootView.findViewById(R.id.user_attention);
        // Hidden for oneself and for stealth entries. The initial label comes from the follow
        // state held in AppSettings, not from userInfo; onAttentionChanged updates it later.
        attentionButton.setVisibility((isSelf || isStealth) ? View.GONE : View.VISIBLE);
        if (AppSettings.getInstance().isFollowing(userId))
            attentionButton.setText(context.getString(R.string.kk_dynamic_status_attentioned));
        else attentionButton.setText(context.getString(R.string.kk_add_attention));
        attentionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This branch runs when no login is needed and a session token exists; then
                // the follow listener handles it. Every other case sends action code 10.
                if (!AppSettings.getInstance().needLogin() && !TextUtils.isEmpty(AppSettings.getInstance().getSessionToken())) {
                    if (followListener != null) followListener.onFollowClick(userId);
                } else {
                    if (actionListener != null) {
                        actionListener.onMemberAction(10, userId, userName, isStealth, userInfo.getAvatarUrl(), userInfo.isVip());
                    }
                }
            }
        });
        // Room type 12 hides the level row and public chat; hidden mode later shows the level row
        // again.
        if (roomType == 12) {
            levelLayout.setVisibility(View.GONE);
            publicChatView.setVisibility(View.GONE);
        }

        if (this.isSelfRoom) {
            // In the user's own room the profile button is removed.
            if (userProfileView != null) userProfileView.setVisibility(View.GONE);
        }

        // Only with audio push on: one's own card swaps the push info row for the audio control
        // row, which is hidden again in one's own room, and leave-as-audience sends code 16.
        leaveAsAudienceText = (TextView) rootView.findViewById(R.id.me_audio_push_leave_as_audience);
        if (audioPush) {
            if (isSelf) {
                pushInfoLayout.setVisibility(View.GONE);
                audioPushControlLayout.setVisibility(View.VISIBLE);
            }
            if (this.isSelfRoom) {
                audioPushControlLayout.setVisibility(View.GONE);
            }
            leaveAsAudienceText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onMemberAction(16, userId, userName, isStealth, userInfo.getAvatarUrl(), userInfo.isVip());
                    }
                }
            });
        }

        // Masks a stealthed other user or a hidden user before bindData: stealth avatar, stealth
        // badge with blank id text, and hides rank, activity medals, follow, profile, private chat
        // and level row.
        if ((!isSelf && isStealth) || isHidden) {
            anchorHeadImg.setImageResource(R.drawable.kk_room_stealth_icon);
            rankImg.setVisibility(View.GONE);
            Drawable drawable = context.getResources().getDrawable(R.drawable.kk_room_stealth_v_icon);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            luckIdText.setCompoundDrawables(drawable, null, null, null);
            luckIdText.setText(" ");
            luckIdText.setTextColor(context.getResources().getColor(R.color.kk_E562B2));

            activityMedalOne.setVisibility(View.GONE);
            activityMedalTwo.setVisibility(View.GONE);
            activityMedalThree.setVisibility(View.GONE);
            attentionButton.setVisibility(View.GONE);
            if (userProfileView != null) userProfileView.setVisibility(View.GONE);
            privateChatView.setVisibility(View.GONE);
            levelLayout.setVisibility(View.GONE);
        }

        // Without a source user the views keep their layout defaults apart from the rules applied
        // above.
        if (userInfo != null) {
            bindData();
        }

        // Runs after bindData so hidden mode wins; it shows the level row again while hiding the
        // more icon, public chat, gender, action row and id text.
        if (this.isHidden) {
            levelLayout.setVisibility(View.VISIBLE);
            moreIcon.setVisibility(View.GONE);
            publicChatView.setVisibility(View.GONE);
            sexIcon.setVisibility(View.GONE);
            rootView.findViewById(R.id.mem_action_layout).setVisibility(View.GONE);
            luckIdText.setVisibility(View.GONE);
        }

        return rootView;
    }


    @Override
    public void release() {

    }

    /**
     * Example: the first call finds -1, stores 0 and returns 0; every later call on any instance
     * returns 0 as well.
     */
    @Override
    public int getWidth() {
        if (popWidth == -1) {
            popWidth = 0;
        }
        return popWidth;
    }

    @Override
    public int getHeight() {
        if (popHeight == -1) {
            popHeight = 0;
        }
        return popHeight;
    }

    /**
     * The default width is the screen width taken from AppConfig.
     */
    @Override
    public int getDefaultWidth() {
        return AppConfig.screenWidth;
    }

    @Override
    public int getDefaultHeight() {
        return AppConfig.fallbackWidth;
    }

    @Override
    public int getAnimationStyle() {
        return 0;
    }

    @Override
    public boolean isFocusable() {
        return true;
    }

    /**
     * A transparent background, so only the inflated layout's own background is visible.
     */
    @Override
    public Drawable getBackground() {
        return context.getResources().getDrawable(R.color.transparent);
    }

    /**
     * Maps dan 1 to 6 to bronze, silver, gold, platinum, diamond and king, and 7 or more to king;
     * values below 1 keep the bronze default. Example: dan 9 → king, dan 0 → bronze.
     */
    private int getPkRankBg(int dan) {
        int imgId = R.drawable.kk_pk_rank_bronze_bangs_bg;
        if (dan == 1) {
            imgId = R.drawable.kk_pk_rank_bronze_bangs_bg;
        } else if (dan == 2) {
            imgId = R.drawable.kk_pk_rank_silver_bangs_bg;
        } else if (dan == 3) {
            imgId = R.drawable.kk_pk_rank_gold_bangs_bg;
        } else if (dan == 4) {
            imgId = R.drawable.kk_pk_rank_platinum_bangs_bg;
        } else if (dan == 5) {
            imgId = R.drawable.kk_pk_rank_diamond_bangs_bg;
        } else if (dan == 6) {
            imgId = R.drawable.kk_pk_rank_king_bangs_bg;
        }
        if (dan >= 7) {
            imgId = R.drawable.kk_pk_rank_king_bangs_bg;
        }
        return imgId;
    }

    /**
     * Does nothing before createView, for a null info, or for stealth entries. Example: gameDan 3
     * and integral 1520 show the gold background and the text "1520"; a dan of 0 or less hides the
     * area.
     */
    public void showPkRank(UserRankMatchInfo pkRankMatchInfo) {
        if ((pkRankMatchInfo != null) && (pkArea != null) && !isStealth) {
            if (pkRankMatchInfo.gameDan > 0) {
                pkBgImg.setBackgroundResource(getPkRankBg(pkRankMatchInfo.gameDan));
                pkDanText.setText(pkRankMatchInfo.gameDanName);
                pkRankText.setText(pkRankMatchInfo.integral + "");
                pkArea.setVisibility(View.VISIBLE);
            } else {
                pkArea.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does nothing before createView because pkArea is still null.
     */
    public void hidePkRank() {
        if (pkArea != null) {
            pkArea.setVisibility(View.GONE);
        }
    }

    /**
     * Must be called after createView, since attentionButton is read directly; updates the label
     * only when linkUserId matches the card's user.
     */
    public void onAttentionChanged(boolean isFllowed, long linkUserId) {
        if (userId == linkUserId) {
            if (isFllowed) {
                attentionButton.setText(context.getString(R.string.kk_dynamic_status_attentioned));
            } else {
                attentionButton.setText(context.getString(R.string.kk_add_attention));
            }
        }
    }

    /**
     * Three cases: a stealthed other user gets the badge only; a positive lucky id gets a color
     * and icon chosen by luck type; otherwise the text shows the id prefix plus userId in
     * normalColor. Example: type 3, mode 1, luckLevel 2 and lucky id 12345 give the purple icon,
     * purple text and " 12345".
     */
    private void updateLuckId() {
        int luckId = userInfo.getLuckId();
        if ((!isSelf) && (isStealth)) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.kk_room_stealth_v_icon);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            luckIdText.setCompoundDrawables(drawable, null, null, null);
            luckIdText.setText(" ");
            luckIdText.setTextColor(context.getResources().getColor(R.color.kk_E562B2));
        } else if (luckId > 0) {
            int luckIdTextColor = highlightColor;
            Drawable drawable2 = null;
            switch (userInfo.getLuckType()) {
                case 1:
                case 3:
                case 4:
                    // For types 1, 3 and 4 with mode 1, luckLevel 1 to 4 picks the icon and color,
                    // and other levels keep the orange defaults; with any other mode the text view
                    // is hidden.
                    if (userInfo.getLuckMode() == 1) {
                        luckIdTextColor = context.getResources().getColor(R.color.kk_ff9600);
                        drawable2 = context.getResources().getDrawable(R.drawable.kk_lucky_id_orange);
                        switch (userInfo.luckLevel) {
                            case 4:
                                luckIdTextColor = context.getResources().getColor(R.color.kk_ff9600);
                                drawable2 = context.getResources().getDrawable(R.drawable.kk_lucky_id_orange);
                                break;
                            case 3:
                                luckIdTextColor = context.getResources().getColor(R.color.kk_ff2424);
                                drawable2 = context.getResources().getDrawable(R.drawable.kk_lucky_id_red);
                                break;
                            case 2:
                                luckIdTextColor = context.getResources().getColor(R.color.kk_9d12ff);
                                drawable2 = context.getResources().getDrawable(R.drawable.kk_lucky_id_purple);
                                break;
                            case 1:
                                luckIdTextColor = context.getResources().getColor(R.color.kk_343434);
                                drawable2 = context.getResources().getDrawable(R.drawable.kk_lucky_id_black);
                                break;
                        }
                        drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
                    } else {
                        luckIdText.setVisibility(View.GONE);
                    }
                    break;
                // Types 40 to 45 share one icon and red text.
                case 40:
                case 41:
                case 42:
                case 43:
                case 44:
                case 45:
                    drawable2 = context.getResources().getDrawable(R.drawable.kk_meshow_icon_sheng);
                    luckIdTextColor = Color.RED;
                    drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
                    break;

                default:
                    luckIdTextColor = normalColor;
                    break;
            }
            luckIdText.setCompoundDrawables(drawable2, null, null, null);
            luckIdText.setTextColor(luckIdTextColor);
            luckIdText.setText(" " + luckId);
        } else {
            luckIdText.setCompoundDrawables(null, null, null, null);
            luckIdText.setText(context.getString(R.string.kk_meshow_id_) + userId);
            luckIdText.setTextColor(normalColor);
        }
    }

    /**
     * Fills the views from userInfo; requires createView to have looked the views up and userInfo
     * to be non-null. Protected so subclasses can extend it.
     */
    protected void bindData() {
        if (isSelf) {

        }

        String url = userInfo.getAvatarUrl();
        DebugLog.info("RoomMemMenuPop", "avatarUrl=" + url);
        // A stealthed other user gets the stealth icon; everyone else has the avatar loaded by
        // Glide through the application context, with gender 1 choosing the men placeholder and
        // error image and any other value the women one.
        if (this.isStealth && !isSelf) {
            anchorHeadImg.setImageResource(R.drawable.kk_room_stealth_icon);

        } else {
            int defId = userInfo.getGender() == 1 ? R.drawable.kk_head_avatar_men : R.drawable.kk_head_avatar_women;

            Glide.with(KKCommonApplication.getInstance()).load(url).asBitmap().placeholder(defId).error(defId).into(anchorHeadImg);
        }
        if (isSelf) {
            nameText.setText(AppSettings.getInstance().getNickname());
        }

        // The date row appears only with showDate, a non-stealth entry and a linked user; the
        // showDate check guarantees the date views were looked up.
        if (showDate && !isStealth && userInfo.linkedUser != null) {
            dateIcon.setVisibility(View.VISIBLE);
            dateHeadImg.setVisibility(View.VISIBLE);
            int defId = userInfo.linkedUser.getGender() == 1 ? R.drawable.kk_head_avatar_men : R.drawable.kk_head_avatar_women;

            Glide.with(KKCommonApplication.getInstance()).load(userInfo.linkedUser.getAvatarUrl()).asBitmap().placeholder(defId).error(defId).into(dateHeadImg);
        }
        // Gender 1 gets the man icon, anything else the woman icon; the icon is hidden for any
        // stealth entry, including one's own.
        sexIcon.setImageResource(userInfo.getGender() == 1 ? R.drawable.kk_namecard_man : R.drawable.kk_namecard_woman);
        sexIcon.setVisibility(isStealth ? View.GONE : View.VISIBLE);
        updateLuckId();
        int countryId = userInfo.getRegionCode();
        // A region code of 0 clears the city text instead of looking up a name.
        if (countryId != 0) {
            cityText.setText(CommonUtil.getRegionName(KKCommonApplication.getInstance(), countryId, false));
        } else {
            cityText.setText("");
        }

        // The actor level image is shown only for VIP users; the rich level image is shown
        // whenever scaleDimen returns anything other than -1.
        int actorLevelId = CommonUtil.scaleDimenAlt(userInfo.actorLevel);
        int richLevelId = CommonUtil.scaleDimen(userInfo.getRichLevel());
        if (userInfo.isVip()) {
            actorLevelImg.setImageResource(actorLevelId);
            actorLevelImg.setVisibility(View.VISIBLE);
        } else {
            actorLevelImg.setVisibility(View.GONE);
        }

        if (richLevelId != -1) {
            richImg.setImageResource(richLevelId);
            richImg.setVisibility(View.VISIBLE);
        } else {
            richImg.setVisibility(View.GONE);
        }

        //vip
        if (userInfo.getVipLevel() > 0) {
            // VIP level 100001 gets the normal icon and 100004 the super icon; any other value
            // hides the view. No branch sets it visible, so the shown cases rely on the layout's
            // own visibility.
            switch (userInfo.getVipLevel()) {
                case 100001:
                    vipImg.setImageResource(R.drawable.kk_nomal_vip_icon);
                    break;
                case 100004:
                    vipImg.setImageResource(R.drawable.kk_super_vip_icon);
                    break;

                default:
                    vipImg.setVisibility(View.GONE);
                    break;
            }
        } else {
            vipImg.setVisibility(View.GONE);
        }

        // The name color resets to the default first, then switches to the highlight color for
        // stealth entries or VIP level 100004.
        nameText.setTextColor(ResUtil.getColor2(R.color.kk_474747));
        if ((userInfo.getVipLevel() == 100004 && !isStealth) || isStealth) {
            nameText.setTextColor(ResUtil.getColor2(R.color.kk_ff0084));
        }

        // Medal type 1 fills the text badge and its tag, type 2 decides the rank badge, card
        // background and more/close icons, and types 3 to 5 fill up to three activity slots.
        if (userInfo.getMedals() != null) {
            UserMedal arModel = UserMedal.findByMedalType(userInfo.getMedals(), 1);
            if (arModel != null) {
                medalImg.setVisibility(View.VISIBLE);
                medalImg.setText(arModel.getName());
                medalImg.setTag(arModel.getMedalLevel());
            }

            UserMedal nobilityMedal = UserMedal.findByMedalType(userInfo.getMedals(), 2);
            String iconMedel = null;
            if (nobilityMedal != null) {
                iconMedel = nobilityMedal.getIconUrl();
            }
            // The background is reset to level 0 first, so a card without a usable nobility medal
            // shows the base background.
            nobilityBg.setImageResource(R.drawable.kk_nobility_card_bg_0);
            // The empty-icon check runs first, so getName is reached only when the nobility medal
            // exists, because the icon stays null otherwise.
            if (TextUtils.isEmpty(iconMedel) || TextUtils.isEmpty(nobilityMedal.getName()) || nobilityMedal.getMaxLevel() != 1) {
                rankImg.setVisibility(View.GONE);
                moreIcon.setImageResource(R.drawable.kk_room_mem_pop_more_selector);
                closeIcon.setImageResource(R.drawable.kk_room_mem_pop_close_selector);
            } else {
                rankImg.setVisibility(View.VISIBLE);
                // Example: progress 3 looks up the drawable named "kk_nobility_card_bg_3"; an
                // exception from the load or lookup is swallowed, and the nobility more and close
                // icons are still set afterwards.
                int level = nobilityMedal.getProgress();
                if (level >= 1) {
                    try {
                        Glide.with(KKCommonApplication.getInstance()).load(nobilityMedal.getIconUrl()).asBitmap().into(rankImg);
                        nobilityBg.setImageResource(ResUtil.getDrawableId("kk_nobility_card_bg_" + level));
                    } catch (Exception e) {
                        //skip icon exception
                    }
                    moreIcon.setImageResource(R.drawable.kk_mem_pop_nobility_more_selector);
                    closeIcon.setImageResource(R.drawable.kk_mem_pop_nobility_close_selector);
                }
            }

            if (userInfo != null) {
                if (userInfo.getMedals() != null && userInfo.getMedals().size() > 0) {
                    ArrayList<UserMedal> lUserMedal = userInfo.getMedals();
                    UserMedal iUserMedal = null;
                    int iM = 0;
                    // Counts only activity medals (types 3 to 5) with max level 1 and a non-empty
                    // icon and name; the first three counted fill slots one, two and three in list
                    // order, and later ones are ignored. Example: type 3 ok, type 4 with max level
                    // 2, type 5 ok → slots one and two.
                    for (int i = 0; i < lUserMedal.size(); i++) {
                        iUserMedal = lUserMedal.get(i);
                        if (null != iUserMedal) {
                            if (iUserMedal.getMedalType() == 3 || iUserMedal.getMedalType() == 4 || iUserMedal.getMedalType() == 5) {
                                String activityMedalIconUrl;
                                if (iUserMedal.getMaxLevel() == 1) {
                                    activityMedalIconUrl = iUserMedal.getIconUrl();
                                    if (TextUtils.isEmpty(activityMedalIconUrl) || TextUtils.isEmpty(iUserMedal.getName())) {
                                        continue;
                                    }
                                } else {
                                    continue;
                                }
                                iM++;
                                // cached copy of the icon, keyed by the url's hash
                                String path = AppConfig.avatarCacheDir + activityMedalIconUrl.hashCode();
                                // When the cached file exists it is shown straight from its path;
                                // otherwise Glide fetches the URL at 16dp times density, e.g.
                                // density 3 gives a 48-pixel square.
                                File picture = new File(path);
                                if (iM == 1) {
                                    activityMedalOne.setVisibility(View.VISIBLE);
                                    if (picture.exists()) {
                                        activityMedalOne.setImageURI(Uri.parse(path));
                                    } else {
                                        Glide.with(context.getApplicationContext()).load(activityMedalIconUrl).asBitmap().override((int) (16 * AppConfig.density), (int) (16 * AppConfig.density)).into(activityMedalOne);
                                    }
                                }
                                if (iM == 2) {
                                    activityMedalTwo.setVisibility(View.VISIBLE);
                                    if (picture.exists()) {
                                        activityMedalTwo.setImageURI(Uri.parse(path));
                                    } else {
                                        Glide.with(context.getApplicationContext()).load(activityMedalIconUrl).asBitmap().override((int) (16 * AppConfig.density), (int) (16 * AppConfig.density)).into(activityMedalTwo);
                                    }
                                }
                                if (iM == 3) {
                                    activityMedalThree.setVisibility(View.VISIBLE);
                                    if (picture.exists()) {
                                        activityMedalThree.setImageURI(Uri.parse(path));
                                    } else {
                                        Glide.with(context.getApplicationContext()).load(activityMedalIconUrl).asBitmap().override((int) (16 * AppConfig.density), (int) (16 * AppConfig.density)).into(activityMedalThree);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // Without a medal list only the text badge is hidden; the other medal views keep
            // whatever was set earlier.
            medalImg.setVisibility(View.GONE);
        }

        // All activity slots and the rank badge are hidden again here for a stealthed other user
        // or a hidden user.
        if (((!isSelf) && (isStealth)) || isHidden) {
            rankImg.setVisibility(View.GONE);
            activityMedalOne.setVisibility(View.GONE);
            activityMedalTwo.setVisibility(View.GONE);
            activityMedalThree.setVisibility(View.GONE);
        }

        // Both the regular and the push info rows get the counts, whichever of them is visible.
        fansCountText.setText("" + userInfo.getFansCount());
        followsCountText.setText("" + userInfo.getFollowCount());

        fansPushCountText.setText("" + userInfo.getFansCount());
        followsPushCountText.setText("" + userInfo.getFollowCount());
        if (isSelf) {
        }
    }

    /**
     * Codes sent in this class: -1 profile, 1, 2 and 3 moderation, 5 gift, 6 private chat, 7
     * public chat, 8 close, 9 medal, 10 follow without a session, 14 and 15 admin set and unset,
     * 16 leave as audience.
     */
    public interface ActionListener {
        /**
         * @param type     action code
         * @param userId   id of the user the action applies to
         * @param userName name of that user
         */
        void onMemberAction(int type, long userId, String userName, boolean isStealth, String profile, boolean isVip);

        /**
         * Called when the shown user has the same id as the room info.
         */
        void onSelfInfoClick(RecordInfo recordInfo);

        /**
         * Called when the shown user differs from the room info.
         */
        void onOtherInfoClick(RecordInfo recordInfo);


        void onCancel();
    }

    public void setAudienceMode(boolean _audienceMode) {
        audienceMode = _audienceMode;
    }

    /**
     * Must be called before createView, which reads the flag once.
     */
    public void setAudioPush(boolean audioPush) {
        this.audioPush = audioPush;
    }

    /**
     * Raises the card: a top margin of -20dp instead of 60dp.
     *
     * @param _inset
     */
    public void setTopInset(boolean _inset) {
        topInset = _inset;
    }

    /**
     * Listener form that also receives PK area taps; createView checks for this type with
     * instanceof.
     */
    public static abstract class PkActionListener implements ActionListener {
        public abstract void onPkAreaClick(long userId);
    }

    /**
     * Forwards the four ActionListener calls to the wrapped listener, which must be non-null;
     * subclasses add only the PK tap handling.
     */
    public static abstract class DelegatingActionListener implements ActionListener {
        ActionListener delegate;

        public DelegatingActionListener(ActionListener actionListener) {
            this.delegate = actionListener;
        }

        @Override
        public void onMemberAction(int type, long userId, String userName, boolean isStealth, String profile, boolean isVip) {
            delegate.onMemberAction(type, userId, userName, isStealth, profile, isVip);
        }

        @Override
        public void onSelfInfoClick(RecordInfo recordInfo) {
            delegate.onSelfInfoClick(recordInfo);
        }

        @Override
        public void onOtherInfoClick(RecordInfo recordInfo) {
            delegate.onOtherInfoClick(recordInfo);
        }

        @Override
        public void onCancel() {
            delegate.onCancel();
        }

        public abstract void onPkAreaClick(long userId);
    }

    /**
     * onFollowClick receives the card's userId, and only when no login is needed and a session
     * token exists.
     */
    public interface FollowListener {
        void onFollowClick(long roomId);
    }
}
