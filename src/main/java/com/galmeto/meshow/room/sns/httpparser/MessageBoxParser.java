/*
 * Parses a message box response into one of three public lists, chosen by the messageType given to
 * the constructor. Types 3 and 9 fill messages with MessageItem, 4 fills newsList with
 * OrderProduct, and 6 fills activityList with ActivityItem; any other type leaves all three lists
 * untouched. Top-level total, pathPrefix, lastReadTime and startTime are copied into public fields
 * before the list is read. Nothing is read unless TagCode parses to 0, and callers read the public
 * fields after parse returns.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.room.struct.ActivityItem;
import com.galmeto.meshow.room.struct.MessageItem;
import com.galmeto.meshow.room.struct.OrderProduct;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageBoxParser extends BaseParser {

    /**
     * Log tag. The full response is logged at info level on every parse call.
     */
    private final String TAG = "MessageBoxParser";

    private final String totalKey = "total";
    private final String pathPrefixKey = "pathPrefix";
    /**
     * Public results. Each is assigned only when its key is present, so an absent key leaves the
     * field's previous value, which is 0 or null on a new parser.
     */
    public int total;
    public long lastReadTime;
    public long startTime;
    public String pathPrefix;
    private final String messageListKey = "messageList";
    /**
     * Key names shared by the item kinds. idKey, msgTimeKey, isNewKey and nicknameKey are each
     * read by more than one case.
     */
    private final String idKey = "id", msgTimeKey = "msgtime", isNewKey = "isnew", nicknameKey = "nickname",
            genderKey = "gender", portraitPathKey = "portrait_path", portraitPath128Key = "portrait_path_128",
            userIdKey = "userId", targetKey = "target", messageKey = "message", commentContentKey = "commentContent",
            newsIdKey = "newsId";
    /**
     * Created anew only for types 3 and 9, and only when the list array is non-empty. Otherwise it
     * keeps its previous value.
     */
    public ArrayList<MessageItem> messages;

    private final String titleKey = "title", describeKey = "describe", imgKey = "img";
    /**
     * Same lifecycle as messages, for type 4.
     */
    public ArrayList<OrderProduct> newsList;

    private final String activityUrlKey = "activityURL", topMobileUrlKey = "topMobileURL", etKey = "et";
    /**
     * Same lifecycle, for type 6.
     */
    public ArrayList<ActivityItem> activityList;

    /**
     * Read only by type 9.
     */
    private final String commentIdKey = "commentId";

    private final String lastReadTimeKey = "lastReadTime";
    private final String typeKey = "type";

    private final String startTimeKey = "startTime";

    /**
     * Selects the switch case in parse. It is -1 until the constructor sets it and is not changed
     * afterwards.
     */
    private int messageType = -1;

    /**
     * messageType picks which list parse fills, so one instance serves one kind of message box;
     * another kind needs another parser.
     */
    public MessageBoxParser(int messageType) {
        this.messageType = messageType;
    }

    @Override
    public long parse(String jsonString) {
        // Stays -1 when TagCode is missing. The catch also forces -1, so a failure part way
        // through reports -1 even though some fields may already be set.
        long tagCode = -1;
        JSONArray messageListJa;
        // Logged before the try, so even unparsable input appears in the log.
        DebugLog.info(TAG, "jsonStr->" + jsonString);
        try {
            json = new JSONObject(jsonString);
            if (json.has("TagCode")) {
                String tagCodeStr = json.getString("TagCode");
                if (tagCodeStr != null) {
                    tagCode = Long.parseLong(tagCodeStr);
                } else {
                    tagCode = -1;
                }
                // Any nonzero code is returned as is, with no fields touched.
                if (tagCode == 0) {
                    if (json.has(totalKey)) {
                        // optInt after has: the key exists, and a value that is not a number
                        // yields 0 rather than an exception.
                        total = json.optInt(totalKey);
                    }

                    if (json.has(pathPrefixKey)) {
                        // Read before the list because the portrait paths below are built as
                        // pathPrefix plus the item's own path.
                        pathPrefix = json.optString(pathPrefixKey);
                    }

                    if (json.has(lastReadTimeKey)) {
                        lastReadTime = json.optLong(lastReadTimeKey);
                    }

                    if (json.has(startTimeKey)) {
                        startTime = json.optLong(startTimeKey);
                    }
                    // A missing messageList leaves all three lists as they were, while total and
                    // the other top-level fields are still set.
                    if (json.has(messageListKey)) {
                        // optJSONArray returns null if the value is not an array. The next check
                        // skips that case the same way as an empty array.
                        messageListJa = json.optJSONArray(messageListKey);
                        if (messageListJa != null && messageListJa.length() > 0) {
                            // Example: a parser built with 4, given a response with two list
                            // entries, ends with a newsList of size 2, while messages and
                            // activityList are not touched.
                            switch (messageType) {
                                case 3:
                                    messages = new ArrayList<>();
                                    for (int i = 0; i < messageListJa.length(); i++) {
                                        // getJSONObject throws if an element is not an object. The
                                        // outer catch then returns -1, and the list keeps the
                                        // items added before it.
                                        JSONObject messageDetail = messageListJa.getJSONObject(i);
                                        if (messageDetail != null) {
                                            MessageItem messageItem = new MessageItem();
                                            if (messageDetail.has(idKey)) {
                                                // optLong after has: a present but non-numeric id
                                                // becomes 0 instead of throwing.
                                                messageItem.id = messageDetail.optLong(idKey);
                                            }

                                            if (messageDetail.has(msgTimeKey)) {
                                                messageItem.msgTime = messageDetail.optLong(msgTimeKey);
                                            }

                                            if (messageDetail.has(isNewKey)) {
                                                messageItem.isNew = messageDetail.optInt(isNewKey);
                                            }

                                            if (messageDetail.has(nicknameKey)) {
                                                messageItem.nickname = messageDetail.optString(nicknameKey);
                                            }

                                            if (messageDetail.has(genderKey)) {
                                                messageItem.gender = messageDetail.optInt(genderKey);
                                            }

                                            if (messageDetail.has(portraitPathKey)) {
                                                // Example: pathPrefix "p/" and portrait_path "a.jpg"
                                                // give "p/a.jpg". No separator is inserted between
                                                // them.
                                                messageItem.portraitPath = pathPrefix + messageDetail.optString(portraitPathKey);
                                            }

                                            if (messageDetail.has(portraitPath128Key)) {
                                                // Same prefixing for the 128 variant.
                                                messageItem.portraitPath128 = pathPrefix + messageDetail.optString(portraitPath128Key);
                                            }

                                            if (messageDetail.has(userIdKey)) {
                                                messageItem.userId = messageDetail.optLong(userIdKey);
                                            }

                                            if (messageDetail.has(targetKey)) {
                                                // target, like userId, is read as a long. A missing
                                                // key leaves it at the MessageItem default.
                                                messageItem.target = messageDetail.optLong(targetKey);
                                            }

                                            if (messageDetail.has(messageKey)) {
                                                messageItem.message = messageDetail.optString(messageKey);
                                            }

                                            if (messageDetail.has(newsIdKey)) {
                                                messageItem.newsId = messageDetail.optLong(newsIdKey);
                                            }

                                            if (messageDetail.has(commentContentKey)) {
                                                messageItem.commentContent = messageDetail.optString(commentContentKey);
                                            }

                                            // Every object element yields an item, even one with
                                            // none of the keys; its fields then stay at their
                                            // defaults.
                                            messages.add(messageItem);
                                        }
                                    }
                                    break;
                                // Same mapping as case 3 plus commentId. Only the order of
                                // commentContent and newsId differs, which has no effect because
                                // each writes its own field.
                                case 9:
                                    messages = new ArrayList<>();
                                    for (int i = 0; i < messageListJa.length(); i++) {
                                        JSONObject messageDetail = messageListJa.getJSONObject(i);
                                        if (messageDetail != null) {
                                            MessageItem messageItem = new MessageItem();
                                            if (messageDetail.has(idKey)) {
                                                messageItem.id = messageDetail.optLong(idKey);
                                            }

                                            if (messageDetail.has(msgTimeKey)) {
                                                messageItem.msgTime = messageDetail.optLong(msgTimeKey);
                                            }

                                            if (messageDetail.has(isNewKey)) {
                                                messageItem.isNew = messageDetail.optInt(isNewKey);
                                            }

                                            if (messageDetail.has(nicknameKey)) {
                                                messageItem.nickname = messageDetail.optString(nicknameKey);
                                            }

                                            if (messageDetail.has(genderKey)) {
                                                messageItem.gender = messageDetail.optInt(genderKey);
                                            }

                                            if (messageDetail.has(portraitPathKey)) {
                                                messageItem.portraitPath = pathPrefix + messageDetail.optString(portraitPathKey);
                                            }

                                            if (messageDetail.has(portraitPath128Key)) {
                                                messageItem.portraitPath128 = pathPrefix + messageDetail.optString(portraitPath128Key);
                                            }

                                            if (messageDetail.has(userIdKey)) {
                                                messageItem.userId = messageDetail.optLong(userIdKey);
                                            }

                                            if (messageDetail.has(targetKey)) {
                                                messageItem.target = messageDetail.optLong(targetKey);
                                            }

                                            if (messageDetail.has(messageKey)) {
                                                messageItem.message = messageDetail.optString(messageKey);
                                            }

                                            if (messageDetail.has(commentIdKey)) {
                                                // commentId is the one field that type 9 reads and
                                                // type 3 does not.
                                                messageItem.commentId = messageDetail.optLong(commentIdKey);
                                            }

                                            if (messageDetail.has(commentContentKey)) {
                                                messageItem.commentContent = messageDetail.optString(commentContentKey);
                                            }

                                            if (messageDetail.has(newsIdKey)) {
                                                messageItem.newsId = messageDetail.optLong(newsIdKey);
                                            }

                                            messages.add(messageItem);
                                        }
                                    }
                                    break;
                                case 4:
                                    // Type 4 entries carry title, describe, img and type instead
                                    // of user and portrait data, so pathPrefix is not applied
                                    // here.
                                    newsList = new ArrayList<>();
                                    for (int i = 0; i < messageListJa.length(); i++) {
                                        JSONObject messageDetail = messageListJa.getJSONObject(i);
                                        if (messageDetail != null) {
                                            OrderProduct orderInfo = new OrderProduct();
                                            if (messageDetail.has(idKey)) {
                                                orderInfo.id = messageDetail.optLong(idKey);
                                            }
                                            // msgTime is copied as sent, with no conversion.
                                            if (messageDetail.has(msgTimeKey)) {
                                                orderInfo.msgTime = messageDetail.optLong(msgTimeKey);
                                            }
                                            if (messageDetail.has(isNewKey)) {
                                                orderInfo.isNew = messageDetail.optInt(isNewKey);
                                            }
                                            if (messageDetail.has(titleKey)) {
                                                orderInfo.title = messageDetail.optString(titleKey);
                                            }
                                            if (messageDetail.has(describeKey)) {
                                                orderInfo.describe = messageDetail.optString(describeKey);
                                            }
                                            if (messageDetail.has(nicknameKey)) {
                                                orderInfo.nickname = messageDetail.optString(nicknameKey);
                                            }
                                            if (messageDetail.has(imgKey)) {
                                                orderInfo.img = messageDetail.optString(imgKey);
                                            }
                                            if (messageDetail.has(typeKey)) {
                                                orderInfo.type = messageDetail.optInt(typeKey);
                                            }
                                            // Added for each object element, in array order.
                                            newsList.add(orderInfo);
                                        }
                                    }
                                    break;
                                case 6:
                                    // Type 6 reads title, message, the two URL keys, img and et.
                                    // img is stored as sent, without pathPrefix.
                                    activityList = new ArrayList<>();
                                    for (int i = 0; i < messageListJa.length(); i++) {
                                        JSONObject messageDetail = messageListJa.getJSONObject(i);
                                        if (messageDetail != null) {
                                            ActivityItem orderInfo = new ActivityItem();
                                            if (messageDetail.has(idKey)) {
                                                orderInfo.id = messageDetail.optLong(idKey);
                                            }
                                            if (messageDetail.has(msgTimeKey)) {
                                                orderInfo.msgTime = messageDetail.optLong(msgTimeKey);
                                            }
                                            if (messageDetail.has(isNewKey)) {
                                                orderInfo.isNew = messageDetail.optInt(isNewKey);
                                            }
                                            if (messageDetail.has(titleKey)) {
                                                orderInfo.title = messageDetail.optString(titleKey);
                                            }
                                            if (messageDetail.has(messageKey)) {
                                                orderInfo.message = messageDetail.optString(messageKey);
                                            }
                                            // The URLs are copied as sent; only portraits in types
                                            // 3 and 9 get pathPrefix.
                                            if (messageDetail.has(activityUrlKey)) {
                                                orderInfo.activityUrl = messageDetail.optString(activityUrlKey);
                                            }
                                            if (messageDetail.has(topMobileUrlKey)) {
                                                orderInfo.topMobileUrl = messageDetail.optString(topMobileUrlKey);
                                            }
                                            if (messageDetail.has(imgKey)) {
                                                orderInfo.img = messageDetail.optString(imgKey);
                                            }
                                            if (messageDetail.has(etKey)) {
                                                orderInfo.et = messageDetail.optLong(etKey);
                                            }
                                            activityList.add(orderInfo);
                                        }
                                    }
                                    // For any messageType other than 3, 9, 4 or 6, the switch
                                    // builds no list, yet tagCode 0 is still returned.
                                    break;
                            }
                        }
                    }
                }
            } else {
                // Without TagCode nothing else is read.
                tagCode = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Overrides any code already parsed, so callers see -1 for every caught failure.
            tagCode = -1;
        }

        return tagCode;
    }

}
