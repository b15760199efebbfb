/*
 * Turns a batch of room chat messages into displayable chat items. parse reads the optional ui
 * flag, then the l field, which is a string holding a JSON array. Each element is re-read as an
 * object and, when its MsgTag matches the one tag handled here, passed to parseChatMessage, which
 * builds a ChatMessageItem through ChatMessageParser2 and EmoManager. Non-null results are
 * appended to chatList, which getChatList exposes. Nothing here clears the list, so each parse
 * call adds to whatever earlier calls left.
 */
package com.galmeto.meshow.room.sns.date;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.room.parser.ChatMessageParser2;
import com.galmeto.kkcommon.room.parser.JsonBean;
import com.galmeto.kkcommon.room.chat.ChatCallback;
import com.galmeto.kkcommon.room.chat.EmoManager;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.chat.ChatMessageItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DateChatParser extends JsonBean {
    
    private final static String TAG = DateChatParser.class.getSimpleName();
    
    private Context context;
    private ArrayList<ChatCallback> chatList = new ArrayList<ChatCallback>();
    
    private boolean isChatUi;
    private boolean notChatUi;
    
    public ArrayList<ChatCallback> getChatList() {
        return chatList;
    }

    public DateChatParser(Context context, JSONObject json) {
        super(json);
        this.context = context;
    }
    
    public void parse() {
        try {
            // isChatUi is only assigned when ui is present, so a missing key keeps its earlier
            // value, which is false on a fresh instance.
            if (json.has("ui")) {
                isChatUi = "chat".equals(json.getString("ui")); 
            }
            
            // notChatUi is always the plain negation of isChatUi, recomputed on every parse.
            notChatUi = !isChatUi;
            
            // A JSONException anywhere in this block ends the loop, but items already added to
            // chatList stay there.
            if (json.has("l")) {
                String chatMessage = json.getString("l");
                if (!TextUtils.isEmpty(chatMessage)) {
                    JSONArray jsonArray = new JSONArray(chatMessage);
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        Object child = jsonArray.get(i);
                        DebugLog.verbose(TAG, "child:" + child);
                        
                        // Each element is turned into text and parsed again, so elements stored
                        // either as objects or as JSON strings both become a JSONObject.
                        JSONObject jobj = new JSONObject(child + "");
                        if (jobj.has("MsgTag")) {
                            switch (jobj.getInt("MsgTag")) {
                            /* 聊天消息 */
                            case 10010209:
                                ChatCallback chat = parseChatMessage(jobj);
                                if (chat != null) {
                                    chatList.add(chat);
                                }
                                // Only this tag produces an item; elements without MsgTag or with
                                // any other tag are skipped.
                                continue;
                            default:
                                break;
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns null for chat types other than 0 and 1, and parse drops such nulls.
     */
    private ChatCallback parseChatMessage(JSONObject jobj) throws JSONException {
        ChatMessageItem chatMessage = null;
        ChatMessageParser2 parser = new ChatMessageParser2(jobj);
        parser.parse();
        RoomMember senderUser = parser.getSenderUser();
        RoomMember receiverUser = null;
        if (parser.getReceiverUser() != null) {
            receiverUser = parser.getReceiverUser();
        }
        boolean isMySelf = false;
        // The message counts as the user's own when either the sender or the receiver id equals
        // the logged-in user id.
        long userId = AppSettings.getInstance().getUserId();
        if (senderUser != null && senderUser.getUserId() == userId) {
            isMySelf = true;
        }
        if (receiverUser != null && receiverUser.getUserId() == userId) {
            isMySelf = true;
        }
        
        // Text is black by default and switches to the default item colour only for the user's own
        // messages whose chat type is not 2. For example, a type 0 message sent by the user gets
        // DEFAULT_TEXT_COLOR.
        int defcolor = Color.BLACK;
        if (isMySelf && 2 != parser.getChatType()) {
            defcolor = ChatMessageItem.DEFAULT_TEXT_COLOR;
        }
        
        // 把换行\r\n去掉
        if (!TextUtils.isEmpty(parser.getContent())) {
            // Each character is replaced separately, so "a\r\nb" becomes "a  b" with two spaces.
            parser.setContent(parser.getContent().replace("\n", " "));
            parser.setContent(parser.getContent().replace("\r", " "));
        }
        
        CharSequence content;
        // The room setting decides between the animated and the static emoticon set; both colour
        // the plain text with defcolor.
        if (CommonSettings.getInstance().isRoomNewAnimEmo()) {
            content = EmoManager.getAnimated(context).applyEmoSpans(parser.getContent(),
                    defcolor);
        } else {
            content = EmoManager.getStatic(context).applyEmoSpans(parser.getContent(),
                    defcolor);
        }
        
        boolean isEmotion = parser.isSvipEmotion();
        // emotionId is forced to 0 unless the message is a premium emotion.
        int emotionId = isEmotion ? parser.getEmotionId() : 0;
        
        switch (parser.getChatType()) {
            case 0:
            case 1:
                chatMessage = new ChatMessageItem(context, senderUser, receiverUser, content, isEmotion, emotionId,
                        parser.getReplaceMap());
                break;
            default:
                break;
            
        }
        return chatMessage;
    }

}
