/*
 * Builds the entry banner shown when a user joins the room, from a RoomMember and an optional car.
 * The constructor copies the member's fields and then calls buildDisplay, which works out the
 * identity icon, the source icon and the styled entry text once. onBind then picks one of three
 * layouts (sponsor, normal tiers or potential) from those precomputed values. It also loads remote
 * images through Glide and forwards taps to the registered listener.
 */
package com.galmeto.meshow.room.chat;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.room.chat.ChatCallback;
import com.galmeto.kkcommon.shop.Car;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.UserMedal;
import com.galmeto.kkcommon.util.DeviceUtils;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.util.RoomCommonUtils;
import com.galmeto.meshow.room.widget.UserInLayout;

import java.util.ArrayList;

public class UserInEnterBinder implements ChatCallback<UserInLayout> {
    private static final String TAG = UserInEnterBinder.class.getSimpleName();

    /**
     * Kept as well as the copied fields because onBind rereads the nickname and stealth flag from
     * it and passes it to the click listener.
     */
    private final RoomMember user;
    private Context appContext;
    private SpannableStringBuilder emptyText = new SpannableStringBuilder();

    /**
     * Set to true only for roleType 10 in buildDisplay.
     */
    boolean guard;
    public boolean isMine;
    private String nickname;
    /**
     * Drawable for the third identity icon, or 0 for none; onBind shows it only when it is
     * positive.
     */
    int sourceIconRes;
    private int wealthLevel;
    private int carLevel;
    private boolean stealth = false;
    private int vipLevel = 0;
    private int rankLevel = 0;
    private int roleType = 0;
    private int cardLevel = 4;
    /**
     * Filled once by buildDisplay; the sponsor branch of onBind replaces it with the bare
     * nickname.
     */
    private SpannableStringBuilder enterText = new SpannableStringBuilder();
    public UserInLevel userLevel = UserInLevel.none;
    /**
     * Taken from isSponsor(), not isPotential(); it selects the sponsor layout, which takes
     * precedence over userLevel in onBind.
     */
    public boolean potential = false;
    /**
     * Role drawable for the first identity icon; 0 means no icon.
     */
    int levelIconRes;
    private int userRole;
    UserMedal medal;
    private int medalIndex;
    private ArrayList<UserMedal> medals;
    private Car car;
    UserInLayout layout;

    private ChatCallback.ItemListener clickListener;
    private static final int highlightColor = Color.parseColor("#FFC240");

    /**
     * The member's fields must all be read before buildDisplay runs, because it depends on
     * roleType, userRole, wealthLevel, carLevel, stealth and userLevel.
     */
    public UserInEnterBinder(Context context, RoomMember user, Car car, boolean showFlower, int role) {
        this.appContext = context.getApplicationContext();
        this.nickname = user.getDisplayName();
        this.wealthLevel = user.getWealthLevel();
        this.carLevel = user.carLevel;
        this.user = user;
        this.userRole = user.getUserRole();
        this.stealth = user.isStealth();
        this.isMine = AppSettings.getInstance().bindingMarket() == user.getUserId();

        // medalIndex is stored on the shared enum constant, so it is copied into this object's own
        // field on the next line, right after resolve.
        this.userLevel = UserInLevel.resolve(user.getMedals(), stealth, user.isPotential());
        this.medalIndex = userLevel.medalIndex;
        this.vipLevel = user.vipLevel;
        this.rankLevel = user.rankLevel;
        this.cardLevel = user.cardLevel;
        this.roleType = user.identity;
        this.medals = user.getMedals();
        this.potential = user.isSponsor();

        this.car = car;

        buildDisplay();
    }

    /**
     * Runs once per instance and appends to enterText, so calling it again would duplicate the
     * text.
     */
    private void buildDisplay() {
        // roleType comes from user.identity. Types 1 and 6, and any unlisted value, get no role
        // icon.
        switch (roleType) {
            case 1:
                levelIconRes = 0;
                break;
            case 2:
                // Within the admin type, userRole picks one of three admin icons: 100001 gives
                // admin2, 100004 gives admin3, and any other value gives admin1.
                if (userRole == 100001) {
                    levelIconRes = R.drawable.kk_room_admin2_icon;
                } else if (userRole == 100004) {
                    levelIconRes = R.drawable.kk_room_admin3_icon;
                } else {
                    levelIconRes = R.drawable.kk_room_admin1_icon;
                }
                break;
            case 3:
                levelIconRes = R.drawable.kk_room_owner_icon;
                break;
            case 4:
                levelIconRes = R.drawable.kk_room_offical_icon;
                break;
            case 5:
                levelIconRes = R.drawable.kk_room_agency_icon;
                break;
            case 6:
                levelIconRes = 0;
                break;
            case 7:
                levelIconRes = R.drawable.kk_room_inspector_icon;
                break;
            case 8:
                levelIconRes = R.drawable.kk_room_training_icon;
                break;
            case 9:
                levelIconRes = R.drawable.kk_room_operating_icon;
                break;
            case 10:
                levelIconRes = R.drawable.kk_room_guard_icon;
                guard = true;
                break;
            default:
                levelIconRes = 0;
                break;
        }

        // The shortened name's length is reused below as the end of the highlight span, so the
        // span covers only the name.
        String displayed = TextTruncator.truncate(user.getNickname(), 10);
        String enterFrom = user.getEnterFrom();
        // The sources are tested in order and the first substring match wins; a null or unmatched
        // source adds no suffix.
        if (enterFrom != null && enterFrom.indexOf("DongTai") != -1) {
            enterText.append(displayed + ResUtil.getStringById(R.string.kk_enterfrom_video));
        } else if (enterFrom != null && enterFrom.indexOf("Bulletin") != -1) {
            enterText.append(displayed + ResUtil.getStringById(R.string.kk_enterfrom_bulletin));
        } else if (enterFrom != null && enterFrom.indexOf("H5") != -1) {
            enterText.append(displayed + ResUtil.getStringById(R.string.kk_enterfrom_h5_share));
        } else if (enterFrom != null && enterFrom.indexOf("kktv.im") != -1) {
            enterText.append(displayed + ResUtil.getStringById(R.string.kk_enterfrom_im));
        } else {
            enterText.append(displayed);
        }
        // Potential-level entries drop the "come in" suffix because their layout shows the name on
        // its own.
        if (userLevel != UserInLevel.potential) {
            enterText.append(ResUtil.getStringById(R.string.kk_come_in));
        }


        // For userRole 100004 the nickname is coloured; for example, a 6-character name gets the
        // colour on characters 0 to 5, and the suffix keeps the default colour.
        if (user.getUserRole() == 100004) {
            ForegroundColorSpan foreSpan = new ForegroundColorSpan(appContext.getResources().getColor(R.color.kk_ff0084));
            enterText.setSpan(foreSpan, 0, displayed.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }


        // Both helpers return -1 when there is no icon for a level; that value is mapped to 0
        // below.
        int wealthIcon = RoomCommonUtils.getSmallRankIcon(wealthLevel);
        int carIcon = RoomCommonUtils.getActorLevelIcon(carLevel);

        // Room owners (type 3) show the car-level icon. Everyone else shows the wealth icon, but
        // only when the user is not stealthed.
        if (roleType == 3) {
            if (carIcon != -1) {
                sourceIconRes = carIcon;
            } else {
                sourceIconRes = 0;
            }
        } else if (wealthIcon != -1 && !stealth) {
            sourceIconRes = wealthIcon;
        } else {
            sourceIconRes = 0;
        }

        if (car != null) {
            // preload
            Glide.with(appContext.getApplicationContext()).load(car.thumb);
        }

    }

    /**
     * Signals low memory to Glide so it can release cached images, and clears the shared text line
     * cache.
     */
    @Override
    public void onClear() {
        Glide.with(appContext.getApplicationContext()).onLowMemory();
        if (emptyText != null) {
            emptyText.clear();
        }
        DeviceUtils.clearTextLineCache();
    }


    /**
     * Views are recycled, so every optional part is hidden first and then shown again only by the
     * branch that needs it.
     */
    @Override
    public void onBind(UserInLayout viewHolder) {
        this.layout = viewHolder;

        viewHolder.potentialLayout.setVisibility(View.GONE);
        viewHolder.starIcon.setVisibility(View.GONE);
        viewHolder.medalPadding.setVisibility(View.GONE);
        viewHolder.normalLayout.setVisibility(View.GONE);
        // Sponsors get the potential-style layout with the sponsor title, and take priority over
        // every userLevel value.
        if (potential) {
            // Resets the entry text to the bare truncated nickname, dropping any source and "come
            // in" suffixes.
            enterText.clear();
            enterText.append(TextTruncator.truncate(user.getNickname(), 10));
            viewHolder.normalLayout.setVisibility(View.GONE);
            viewHolder.potentialLayout.setVisibility(View.VISIBLE);
            viewHolder.setBackgroundResource(R.drawable.kk_user_in_bg_shape_potential);
            viewHolder.identifyText4.setText(R.string.kk_sponsor_title);
            viewHolder.nicknameText.setText("");
            viewHolder.nicknameText.setText(enterText);
            if (car != null) {
                Glide.with(appContext.getApplicationContext()).load(car.thumb).asBitmap().into(viewHolder.potentialCarIcon);
            }
        } else if (userLevel != UserInLevel.potential) {
            viewHolder.normalLayout.setVisibility(View.VISIBLE);
            if (userLevel == UserInLevel.high) {
                viewHolder.setBackgroundResource(R.drawable.kk_user_in_bg_shape_high);
                viewHolder.starIcon.setImageResource(R.drawable.kk_user_in_star_high);
                viewHolder.starIcon.setVisibility(View.VISIBLE);
            } else if (userLevel == UserInLevel.low) {
                viewHolder.setBackgroundResource(R.drawable.kk_user_in_bg_shape_low);
            } else if (userLevel == UserInLevel.normal) {
                viewHolder.setBackgroundResource(R.drawable.kk_user_in_bg_shape_normal);
                viewHolder.starIcon.setImageResource(R.drawable.kk_user_in_star_normal);
                viewHolder.starIcon.setVisibility(View.VISIBLE);
            } else if (userLevel == UserInLevel.medal) {
                viewHolder.medalPadding.setVisibility(View.VISIBLE);
                // The medal background is found by name; for example, medalIndex 3 gives the
                // drawable "kk_user_in_medal_3".
                viewHolder.setBackgroundResource(ResUtil.getDrawableId("kk_user_in_medal_" + medalIndex));
            } else {
                viewHolder.setBackgroundResource(R.drawable.kk_user_in_bg_shape_none);
            }
            // Clears the content text and hides the identity and car icons before refilling them,
            // so a recycled view never keeps stale icons.
            viewHolder.contentText.setText("");
            viewHolder.identifyIcon1.setVisibility(View.GONE);
            viewHolder.identifyIcon2.setVisibility(View.GONE);
            viewHolder.identifyIcon3.setVisibility(View.GONE);
            viewHolder.carIcon.setVisibility(View.GONE);
            viewHolder.contentText.setText(enterText);

            // stealth and medals
            if (user.isStealth()) {
                viewHolder.identifyIcon1.setVisibility(View.VISIBLE);
                viewHolder.identifyIcon1.setImageResource(R.drawable.kk_room_stealth_v_icon);
            } else {
                if (levelIconRes > 0) {
                    viewHolder.identifyIcon1.setVisibility(View.VISIBLE);
                    viewHolder.identifyIcon1.setImageResource(levelIconRes);
                }
                // The medal icon is loaded from its URL in the background into the second identity
                // slot.
                if (medal != null) {
                    viewHolder.identifyIcon2.setVisibility(View.VISIBLE);
                    Glide.with(appContext.getApplicationContext()).load(medal.getIconUrl()).asBitmap().into(viewHolder.identifyIcon2);
                }
                if (sourceIconRes > 0) {
                    viewHolder.identifyIcon3.setVisibility(View.VISIBLE);
                    viewHolder.identifyIcon3.setImageResource(sourceIconRes);
                }
            }
            if (car != null) {
                viewHolder.carIcon.setVisibility(View.VISIBLE);
                Glide.with(appContext.getApplicationContext()).load(car.thumb).asBitmap().into(viewHolder.carIcon);
            }
        } else {
            viewHolder.potentialLayout.setVisibility(View.VISIBLE);
            viewHolder.setBackgroundResource(R.drawable.kk_user_in_bg_shape_potential);
            viewHolder.identifyText4.setText(R.string.kk_potential);
            viewHolder.nicknameText.setText("");
            viewHolder.nicknameText.setText(enterText);
            if (car != null) {
                Glide.with(appContext.getApplicationContext()).load(car.thumb).asBitmap().into(viewHolder.potentialCarIcon);
            }
        }

        // The listener is read at click time, so one set with setClickListener after binding still
        // receives the event.
        viewHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onUserEvent(user);
                }
            }
        });
    }

    public void setClickListener(ChatCallback.ItemListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Entry styling tiers, each with a numeric level. medalIndex holds the progress of the winning
     * medal when the tier is medal.
     */
    public enum UserInLevel {
        none(0), low(1), normal(2), high(3), potential(4), medal(5);
        public int level;
        public int medalIndex;

        UserInLevel(int level) {
            this.level = level;
        }

        /**
         * Stealth always yields high, and medals are then ignored. Otherwise a type-2 medal yields
         * medal. The potential flag only counts when no medal matched.
         */
        public static UserInLevel resolve(ArrayList<UserMedal> medals, boolean stealth, boolean potential) {
            UserInLevel ret = UserInLevel.none;
            // Resets the index on the none constant so an earlier resolve does not leave a stale
            // value behind.
            ret.medalIndex = 0;
            if (stealth) {
                ret = UserInLevel.high;
            } else {
                if (medals != null && medals.size() > 0) {
                    for (int i = 0; i < medals.size(); i++) {
                        // Each type-2 medal overwrites the result, so the last one in the list
                        // decides medalIndex.
                        if (medals.get(i).getMedalType() == 2) {
                            UserMedal fusedMedal = medals.get(i);
                            ret = UserInLevel.medal;
                            ret.medalIndex = fusedMedal.getProgress();
                        }
                    }
                }
                if (potential && ret.equals(UserInLevel.none)) {
                    ret = UserInLevel.potential;
                }
            }
            return ret;
        }
    }
}
