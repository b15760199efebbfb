/*
 * Parses a notification-style message list in which the caller chooses, through messageType, which
 * struct every entry becomes. The constructor stores the owner id and the type. parse resets
 * messages and reads TagCode. Only when the code is 0 and both the type and the owner are positive
 * does it read total, lastReadTime and pathPrefix and map each messageList entry into the matching
 * item. The result is the TagCode, or -1 if TagCode is missing or not numeric. clearMessages()
 * releases the list.
 */
package com.galmeto.meshow.room.sns.httpparser;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.struct.BaseItem;
import com.galmeto.kkcommon.struct.ExtendedLetter;
import com.galmeto.kkcommon.struct.GiftWithUrl;
import com.galmeto.kkcommon.struct.StampedMessage;
import com.galmeto.kkcommon.struct.TextMessage;
import com.galmeto.kkcommon.struct.TimedGift;
import com.galmeto.kkcommon.struct.TimedMessage;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.AppSettings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息列表解析，按 messageType 生成对应的消息项
 */
public class MessageListParser extends BaseParser {
    /**
     * From the response's "total" key; it is not the size of messages.
     */
    public int totalCount;
    public Long lastReadTime = 0L;
    //消息列表的参数
    public List<BaseItem> messages;
    /**
     * Stored from the response and placed in front of each "portrait_path_48" value for types 1,
     * 2, 3 and 9.
     */
    public String pathPrefix;
    /**
     * Overwritten by every type 3 or 9 entry, so after parse it holds the target of the last such
     * entry.
     */
    public long targetId;
    public long ownerId;
    public int messageType;

    /**
     * appId is kept as ownerId and copied into each item's ownerId or refId. A value of 0 or less
     * makes parse build no items.
     */
    public MessageListParser(long appId, int messageType) {
        super();
        this.ownerId = appId;
        this.messageType = messageType;
    }

    @Override
    public long parse(String in) {
        long ret = -1;
        try {
            // Created before anything is parsed, so every return leaves a non-null list, empty
            // when nothing was built.
            messages = new ArrayList();
            json = new JSONObject(in);
            if (json.has("TagCode")) {
                String tagCode = json.getString("TagCode");
                if (tagCode != null) {
                    ret = Long.parseLong(tagCode);
                }
                // With TagCode 0 but messageType or ownerId not positive, parse still returns 0
                // and messages stays empty.
                if (ret == 0 && messageType > 0 && ownerId > 0) {
                    totalCount = getInt2("total");
                    lastReadTime = getLong2("lastReadTime");
                    pathPrefix = getString3("pathPrefix");
                    JSONArray list = null;
                    JSONObject tmpJson = null;

                    if (json.has("messageList")) {
                        list = json.getJSONArray("messageList");
                        for (int i = 0; i < list.length(); i++) {
                            tmpJson = list.getJSONObject(i);
                            // The switch uses the parser's messageType, not a field of the entry,
                            // so all entries become the same struct. A type outside 1 to 6 and 9
                            // adds nothing, yet the result is still 0.
                            switch (messageType) {
                                case 1:
                                    StampedMessage laud = new StampedMessage();
                                    laud.ownerId = ownerId;
                                    laud.userId = readLong(tmpJson, "userId");
                                    laud.title = readString(tmpJson, "nickname");
                                    if (tmpJson.has("portrait_path_48")) {
                                        laud.imageUrl = pathPrefix + readString(tmpJson, "portrait_path_48");
                                    }
                                    laud.content = readString(tmpJson, "message");
                                    laud.time = readLong(tmpJson, "msgtime");
                                    // isnew is inverted: isnew 0 gives isRead 1, and any other
                                    // value gives 0. The other types set status with the same
                                    // inversion.
                                    laud.isRead = readInt(tmpJson, "isnew") == 0 ? 1 : 0;
                                    laud.id = readLong(tmpJson, "id");
                                    messages.add(laud);
                                    break;
                                case 2:
                                    TimedGift gift = new TimedGift();
                                    gift.refId = ownerId;
                                    // Fields are filled from keys with different names here:
                                    // "gender" goes into validDays and "userId" into expireTime.
                                    gift.validDays = readInt(tmpJson, "gender");
                                    gift.expireTime = readLong(tmpJson, "userId");
                                    gift.subtitle = readString(tmpJson, "nickname");
                                    if (tmpJson.has("portrait_path_48")) {
                                        gift.title = pathPrefix + readString(tmpJson, "portrait_path_48");
                                    }
                                    gift.icon = readString(tmpJson, "message");
                                    gift.startTime = readLong(tmpJson, "msgtime");
                                    gift.status = readInt(tmpJson, "isnew") == 0 ? 1 : 0;
                                    gift.sourceId = readLong(tmpJson, "id");
                                    messages.add(gift);
                                    break;
                                case 3:
                                case 9:
                                    TimedMessage message = new TimedMessage();
                                    // Likewise "gender", "userId" and "newsid" go into status3,
                                    // readTime and sendTime, and "target" goes into serverTime
                                    // below.
                                    message.status3 = readInt(tmpJson, "gender");
                                    message.refId = ownerId;
                                    message.readTime = readLong(tmpJson, "userId");
                                    message.sendTime = readLong(tmpJson, "newsid");
                                    message.subtitle = readString(tmpJson, "nickname");
                                    if (tmpJson.has("portrait_path_48")) {
                                        message.title = pathPrefix + readString(tmpJson, "portrait_path_48");
                                    }
                                    targetId = readLong(tmpJson, "target");
                                    message.serverTime = targetId;
                                    String msgContent = readString(tmpJson, "message");
                                    // When the entry targets the signed-in user and has text, the
                                    // text goes through CommonUtil.replaceFirst with the user's
                                    // nickname and the dynamic-me title. Otherwise the raw
                                    // "message" value is used.
                                    if (targetId == AppSettings.getInstance().getUserId() && !TextUtils.isEmpty(msgContent)) {
                                        message.icon = CommonUtil.replaceFirst(msgContent, AppSettings.getInstance().getNickname(),
                                                AppSettings.getInstance().getDynamicMeTitle());
                                    } else {
                                        message.icon = readString(tmpJson, "message");
                                    }
                                    message.startTime = readLong(tmpJson, "msgtime");
                                    message.status = readInt(tmpJson, "isnew") == 0 ? 1 : 0;
                                    message.sourceId = readLong(tmpJson, "id");
                                    messages.add(message);
                                    break;
                                case 4:
                                    GiftWithUrl gifts = new GiftWithUrl();
                                    gifts.refId = ownerId;
                                    // Types 4, 5 and 6 take their title and optional image from
                                    // "title" and "img" and add no pathPrefix, so "img" is used as
                                    // given.
                                    gifts.subtitle = readString(tmpJson, "title");
                                    if (tmpJson.has("img"))
                                        gifts.title = readString(tmpJson, "img");
                                    if (tmpJson.has("img_large"))
                                        gifts.url = readString(tmpJson, "img_large");
                                    gifts.icon = readString(tmpJson, "describe");
                                    gifts.startTime = readLong(tmpJson, "msgtime");
                                    gifts.status = readInt(tmpJson, "isnew") == 0 ? 1 : 0;
                                    gifts.sourceId = readLong(tmpJson, "id");
                                    messages.add(gifts);
                                    break;
                                case 5:
                                    TextMessage textMessage = new TextMessage();
                                    textMessage.refId = ownerId;
                                    textMessage.subtitle = readString(tmpJson, "title");
                                    if (tmpJson.has("img"))
                                        textMessage.title = readString(tmpJson, "img");
                                    textMessage.icon = readString(tmpJson, "message");
                                    textMessage.startTime = readLong(tmpJson, "msgtime");
                                    textMessage.status = readInt(tmpJson, "isnew") == 0 ? 1 : 0;
                                    textMessage.sourceId = readLong(tmpJson, "id");
                                    // The activity link goes into content here and into note for
                                    // type 6.
                                    textMessage.content = readString(tmpJson, "activityURL");
                                    messages.add(textMessage);
                                    break;
                                case 6:
                                    ExtendedLetter letter = new ExtendedLetter();
                                    letter.refId = ownerId;
                                    letter.subtitle = readString(tmpJson, "title");
                                    if (tmpJson.has("img"))
                                        letter.title = readString(tmpJson, "img");
                                    letter.icon = readString(tmpJson, "message");
                                    letter.startTime = readLong(tmpJson, "msgtime");
                                    letter.status = readInt(tmpJson, "isnew") == 0 ? 1 : 0;
                                    letter.sourceId = readLong(tmpJson, "id");
                                    letter.note = readString(tmpJson, "activityURL");
                                    messages.add(letter);
                                    break;
                            }
                        }
                    }
                    ret = 0;
                }
            }
        } catch (Exception e) {
            // An exception after TagCode was read keeps that code, so 0 can be returned with only
            // the entries added before the failure.
            ThrowableExtension.printStackTrace(e);
        }
        return ret;
    }

    /**
     * Only messages is released; totalCount, lastReadTime and the other fields keep their values.
     */
    public void clearMessages() {
        if (messages != null) {
            messages.clear();
        }
        messages = null;
    }
}
// end of class MessageListParser
