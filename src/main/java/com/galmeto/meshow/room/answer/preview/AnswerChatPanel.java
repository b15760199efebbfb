/*
 * Shows incoming quiz-room chat in a ListView. Each message is flattened to one line, given
 * emoticon spans, wrapped in a ChatTextMessage and appended through a Handler. A scroll listener
 * tracks whether the list is at its end, and that flag, together with the sender name, decides
 * whether a new message scrolls the list down. Because it is an AnswerListenerAdapter, it receives
 * onDestroy, which drops every queued post.
 */
package com.galmeto.meshow.room.answer.preview;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.room.chat.EmoManager;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.answer.ChatAdapter;
import com.galmeto.meshow.room.chat.ChatMessageItem;
import com.galmeto.meshow.room.chat.ChatTextMessage;

/**
 * 竞答接收聊聊
 */
public class AnswerChatPanel extends AnswerListenerAdapter {
    private Context context;

    private View rootView;
    private ListView listView;
    private ChatAdapter chatAdapter;
    /**
     * Bound to the looper of the thread that builds the panel; every adapter change and scroll
     * runs there.
     */
    private Handler handler = new Handler();

    /**
     * Starts false and is updated only from onScroll; it is read when deciding whether to follow
     * new messages.
     */
    private boolean isAtBottom;

    public AnswerChatPanel(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;

        listView = (ListView) rootView.findViewById(R.id.chat_list);
        chatAdapter = new ChatAdapter(context);
        listView.setAdapter(chatAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: first 5, visible 10, total 15 gives 15, which is not less than 15, so
                // the list counts as at the bottom; with total 16 it would not.
                if (firstVisibleItem + visibleItemCount < totalItemCount) {
                    isAtBottom = false;
                } else {
                    isAtBottom = true;
                }
            }
        });
    }

    public void addChatMessage(final String nickName, String chatMessage, final boolean isMyMessage) {
        if (TextUtils.isEmpty(chatMessage))
            return;
        int textColor = ChatMessageItem.DEFAULT_TEXT_COLOR;

        //过滤聊天信息
        if (!TextUtils.isEmpty(chatMessage)) {
            // Both kinds of line break become spaces, so the message is shown as a single line.
            chatMessage = chatMessage.replace("\n", " ");
            chatMessage = chatMessage.replace("\r", " ");
        }

        //选取使用新版本还是老版表情
        EmoManager emoManager;
        if (CommonSettings.getInstance().isRoomNewAnimEmo())
            emoManager = EmoManager.getAnimated(context);
        else
            emoManager = EmoManager.getStatic(context);

        // Emoticon spans are built on the calling thread; only the adapter add and the scroll are
        // posted to the handler.
        CharSequence msg = emoManager.applyEmoSpans(chatMessage, textColor);
        final ChatTextMessage chatTextMessage = new ChatTextMessage(context, nickName, msg, isMyMessage);
        handler.post(new Runnable() {
            @Override
            public void run() {
                //显示聊天信息
                chatAdapter.addMessage(chatTextMessage);
                //是否滑动列表
                scrollToBottomIfNeeded(nickName);
            }
        });


    }

    /**
     * 消息会加到最后，滑动列表至最底部
     */
    private void scrollToBottomIfNeeded(String nickName) {
        // Scrolls when the sender name equals the value from CommonSettings getProfileBio, or when
        // the list was already at its end; otherwise a user reading older messages keeps their
        // place.
        if ((!TextUtils.isEmpty(nickName) && nickName.equals(CommonSettings.getInstance().getProfileBio())) || isAtBottom) {
            if (handler != null) {
                // Runs 100 ms later, after the add posted earlier on the same handler; selecting
                // position getCount() lands the list at its end.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        listView.setSelection(listView.getCount());
                    }
                }, 100);
            }
        }
    }




    public void clearMessages() {
        if (chatAdapter != null) {
            chatAdapter.clearMessages();
        }
    }

    @Override
    public void onDestroy() {
        // A null token removes every pending runnable, so queued messages and scrolls posted
        // before this call are dropped.
        handler.removeCallbacksAndMessages(null);
    }
}
