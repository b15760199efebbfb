/*
 * Turns a room message list into two queues: fly-screen items shown as marquees, and gift combo
 * messages. parse() reads the MsgList field as a JSON array and dispatches each element by its
 * type. Type 1 goes through parseFlyway and type 7 through parseMarquee, and both land in
 * flywayMessages; type 2 becomes a GiftHitMessage in marqueeMessages. Other types, and elements
 * without a type, are skipped. parseFlyway writes sender, receiver, hit count and gift into
 * instance fields that keep the last values written and passes them to the item it builds. The
 * Context given at construction is handed to every marquee item.
 */
package com.galmeto.kkcommon.room.parser;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.galmeto.kkcommon.parser.ResponseParser;
import com.galmeto.kkcommon.net.message.GiftHitMessage;
import com.galmeto.kkcommon.room.flyway.MarqueeItem;
import com.galmeto.kkcommon.room.flyway.MarqueeMessageItem;
import com.galmeto.kkcommon.room.flyway.NormalRunway;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.DebugLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 飞屏、礼物连击消息
 */
public class FlywayParser extends JsonBean {

    private final String TAG = FlywayParser.class.getSimpleName();
    private Context context;

    private RoomMember sender;
    private RoomMember receiver;
    private int hitTimes; // 第几次连击
    MarqueeMessageItem.MessageContent gift; // 送礼信息

    /**
     * Both queues are null until parse() finds a non-empty MsgList. They are recreated on each
     * such call, so results from an earlier call are dropped.
     */
    private ArrayList<MarqueeItem> flywayMessages; // 飞屏队列
    private ArrayList<GiftHitMessage> marqueeMessages; // 礼物连击队列

    final String unitKey = "unit";
    final String giftNameKey = "giftName";
    final String androidSmallIconKey = "androidSmallIcon";
    final String roomIdKey = "roomId";
    final String roomOwnerNicknameKey = "roomOwnerNickname";
    final String timeKey = "time";
    final String sUserKey = "sUser";
    final String userIdKey = "userId";
    final String nicknameKey = "nickname";
    final String richLevelKey = "richLevel";
    final String actorLevelKey = "actorLevel";
    final String propListKey = "propList";
    final String delayTimeKey = "delayTime";
    final String valueTypeKey = "valueType";
    final String totalMoneyKey = "totalMoney";
    final String countKey = "count";
    final String userNicknameKey = "nickname";
    final String userMedalListKey = "userMedalList";
    final String isMysKey = "isMys";

    public FlywayParser(Context context, JSONObject json) {
        super(json);
        this.context = context;
    }

    public ArrayList<GiftHitMessage> getMarqueeMessages() {
        return marqueeMessages;
    }

    public void parse() {
        // The list arrives as a string field and is parsed into an array here; an empty or missing
        // string leaves both queues untouched.
        String str = getStringField("MsgList");
        DebugLog.verbose(TAG, "fly msg:" + str);
        if (!TextUtils.isEmpty(str)) {
            try {
                flywayMessages = new ArrayList<MarqueeItem>();
                marqueeMessages = new ArrayList<GiftHitMessage>();

                // A malformed array, or a type value that is not an int, throws JSONException.
                // Parsing stops there, and messages already queued are kept.
                final JSONArray jsonArray = new JSONArray(str);
                final int count = jsonArray.length();
                JSONObject jsonObject;
                for (int i = 0; i < count; i++) {
                    jsonObject = (JSONObject) jsonArray.get(i);
                    if (!jsonObject.has("type")) continue;

                    final int type = jsonObject.getInt("type");
                    DebugLog.info(TAG, "type:" + type);
                    switch (type) {
                        case 1: { // 守护飞屏
                            MarqueeMessageItem item = parseFlyway(jsonObject);
                            if (item != null) {
                                flywayMessages.add(item);
                            }
                            break;
                        }
                        case 2: { // 礼物连击
                            // The combo message parses its own fields from the element and is
                            // queued unconditionally.
                            GiftHitMessage giftHitMessage = new GiftHitMessage(jsonObject);
                            giftHitMessage.parse();
                            marqueeMessages.add(giftHitMessage);
                            break;
                        }
                        case 7: { // 变白运营飞屏
                            NormalRunway item = parseMarquee(jsonObject);
                            if (item != null) {
                                flywayMessages.add(item);
                            }
                            break;
                        }
                        default: break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // 解析运营飞屏
    private NormalRunway parseMarquee(JSONObject jsonObject) {
        // Returns null when content is empty or absent, and parse() skips that element. The other
        // fields fall back to 0 or an empty string. The totalMoney value is passed in the orderNo
        // position.
        NormalRunway item = null;

        final String content = jsonObject.optString("content"); // 飞屏内容
        if (!TextUtils.isEmpty(content)) {
            final long roomId = jsonObject.optLong("roomId", 0); // 房间id
            final int roomSource = jsonObject.optInt("roomSource"); // 房间类型
            final int screenType = jsonObject.optInt("screenType"); // 屏幕类型
            final int valueType = jsonObject.optInt("valueType"); // 等级
            final String title = jsonObject.optString("title"); // 标题
            final String imgUrl = jsonObject.optString("url"); // 图片地址
            final long orderNo = jsonObject.optLong("totalMoney");

            item = new NormalRunway(context, roomSource, roomId, screenType, content, valueType, title, imgUrl, orderNo);
        }
        return item;
    }

    // 解析守护飞屏
    private MarqueeMessageItem parseFlyway(JSONObject jsonObject) {
        // Any exception while reading is caught and turns the result into null, so parse() skips
        // the element. This includes a malformed nested user or gift string.
        MarqueeMessageItem item = null;
        try {
            final int roomSource = jsonObject.optInt("roomSource"); // 房间类型
            final int screenType = jsonObject.optInt("screenType"); // screenType 屏幕类型
            final long roomId = jsonObject.optLong("roomId"); // 房间id

            final long timestamp = jsonObject.optLong("time"); // 时间戳

            final int count = jsonObject.optInt("count");
            final int valueType = jsonObject.optInt("valueType");
            final long totalMoney = jsonObject.optLong("totalMoney"); // 飞屏金额
            this.hitTimes = jsonObject.optInt("hitTimes");


            // 送礼者信息
            if (jsonObject.has("sUser")) {
                final String sUser = jsonObject.getString("sUser");
                if (!TextUtils.isEmpty(sUser)) {
                    this.sender = parseUser(sUser);
                }
            }

            // 礼物接收者
            if (jsonObject.has("dUser")) {
                final String dUser = jsonObject.getString("dUser");
                if (!TextUtils.isEmpty(dUser)) {
                    this.receiver = parseUser(dUser);
                }
            }

            // 礼物信息
            if (jsonObject.has("gift")) {
                // The gift is a nested JSON string. Its unit becomes the prefix and its gift name
                // the suffix of the message content.
                final String gift = jsonObject.getString("gift");
                if (!TextUtils.isEmpty(gift)) {
                    this.gift = new MarqueeMessageItem.MessageContent();
                    final JSONObject json = new JSONObject(gift);
                    this.gift.giftId = json.optInt("giftId");
                    this.gift.prefix = json.optString("unit");
                    this.gift.suffix = json.optString("giftName");
                }
            }

            // The item receives the instance fields, which hold the values most recently parsed by
            // this parser.
            item = new MarqueeMessageItem(context, roomSource, roomId, screenType, timestamp, count, this.hitTimes, this.sender, this.receiver, gift);

            // maxCount is valueType + 2 for a positive valueType and 0 otherwise. For example,
            // valueType 3 gives a max count of 5 and priority 3, while 0 or a negative value gives
            // a max count of 0.
            int maxCount = 0;
            if (valueType > 0) {
                maxCount = valueType + 2;
            }
            item.priority = valueType;
            item.setMarqueeMaxCount(maxCount);
            DebugLog.info(TAG, "red setMarqueeMaxCount valueType = " + valueType + ",count=" + maxCount);

            item.setTotalMoney(totalMoney);

        } catch (Exception e) {
            e.printStackTrace();
            item = null;
        }
        return item;
    }

    /**
     * Builds a RoomMember from a JSON string. A malformed string throws JSONException to the
     * caller, but a bad medal list is only logged and the member is returned without medals. isMys
     * counts as true only when the field equals 1.
     */
    @NonNull
    private RoomMember parseUser(String sUser) throws JSONException {
        RoomMember user = new RoomMember();

        final JSONObject json = new JSONObject(sUser);
        user.setNickname(json.optString("nickname"));
        user.setMys(json.optInt("isMys") == 1);
        user.setRichLevel(json.optInt("richLevel"));
        user.setActorTag(json.optInt("actorTag"));
        user.actorLevel = json.optInt("actorLevel");
        // The userId is read as a long, so ids beyond the int range are kept.
        user.setUserId(json.optLong("userId"));
        try {
            if (json.has("userMedalList")) {
                user.setMedals(ResponseParser.parseMedalList(json.getString("userMedalList")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return user;
    }

    public ArrayList<MarqueeItem> getFlywayMessages() {
        return flywayMessages;
    }
}
