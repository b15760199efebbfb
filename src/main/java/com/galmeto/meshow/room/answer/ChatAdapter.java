/*
 * Backs the room's chat list with a bounded list of ChatCallback entries. addMessage appends and
 * trims old entries, getView binds each entry into a recycled ChatItemView, and clearMessages
 * empties the list. Each entry binds its own content through onBind and is told through onClear
 * when trimming removes it.
 */
package com.galmeto.meshow.room.answer;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galmeto.kkcommon.room.chat.ChatCallback;
import com.galmeto.kkcommon.room.chat.ChatItemView;
import com.galmeto.kkcommon.room.chat.ChatItemViewHolder;
import com.galmeto.meshow.room.R;

import java.util.ArrayList;
import java.util.List;

public class ChatAdapter extends BaseAdapter {

    private List<ChatCallback> messages = new ArrayList<>();

    private LayoutInflater inflater;

    private Context context;

    public ChatAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void addMessage(ChatCallback messageObject) {
        if(messageObject != null){
            // Once 60 entries are held, the oldest 30 are dropped before appending, so a list of
            // 60 becomes 31; null messages are ignored and leave the list unchanged.
            if(getCount() >= 60){
                for(int i = 0; i < 30; i ++){
                    ChatCallback chatCallback = messages.remove(0);
                    chatCallback.onClear();
                }
            }

            messages.add(messageObject);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatItemViewHolder holder;
        if (convertView == null) {
            holder = new ChatItemViewHolder();
            convertView = inflater.inflate(R.layout.kk_answer_room_chat_item, parent, false);
            holder.chatItemView = (ChatItemView) convertView.findViewById(R.id.chat_item);
            convertView.setTag(holder);
        }
        else {
            holder = (ChatItemViewHolder) convertView.getTag();
        }
        // Text and colour are reset first because a recycled row still holds the previous
        // message's state.
        holder.chatItemView.setText("");
        holder.chatItemView.setTextColor(Color.parseColor("#474747"));
        ChatCallback messageObject = messages.get(position);
        holder.chatItemView.setCallback(messageObject);
        messageObject.onBind(holder);
        // Click handling and the movement method are turned off after onBind, which overrides
        // anything the entry set on the view.
        holder.chatItemView.setClickable(false);
        holder.chatItemView.setMovementMethod(null);

        return convertView;
    }

    public void clearMessages() {
        messages.clear();
        notifyDataSetChanged();
    }
}
