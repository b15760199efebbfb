package com.galmeto.meshow.room.mode;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.meshow.AppSettings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Keeps the user's news posts that are not fully published yet. They are saved per user (as the
 * JSON of NewsMessage.toJsonString) so that a restart or a logout does not lose them, and read
 * back by loadMessages.
 */
public class ChatMessageManager {

    private static final String PREFS = "pending_news";

    private static ChatMessageManager instance;

    private Context context;
    private final ArrayList<NewsMessage> messages = new ArrayList<NewsMessage>();

    public static synchronized ChatMessageManager getInstance() {
        if (instance == null) {
            instance = new ChatMessageManager();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    private String userKey() {
        return String.valueOf(AppSettings.getInstance().getUserId());
    }

    /** Reads the signed-in user's saved posts in place of the ones in memory. */
    public synchronized void loadMessages() {
        messages.clear();
        if (context == null) {
            return;
        }
        String saved = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(userKey(), null);
        if (TextUtils.isEmpty(saved)) {
            return;
        }
        try {
            JSONArray array = new JSONArray(saved);
            for (int i = 0; i < array.length(); i++) {
                NewsMessage msg = create(array.getJSONObject(i));
                if (msg != null) {
                    messages.add(msg);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static NewsMessage create(JSONObject json) {
        JSONObject media = json.optJSONObject("mediaSource");
        switch (media == null ? 0 : media.optInt("mediaType")) {
            case 1:
                return new ImageNews(json);
            case 2:
                return new VideoNews(json);
            case 3:
                return new AudioNews(json);
            case 4:
                return new MixedMediaNews(json);
            default:
                return null;
        }
    }

    /** Saves the posts in memory for the signed-in user. */
    public synchronized void persistPendingMessages() {
        if (context == null) {
            return;
        }
        JSONArray array = new JSONArray();
        for (NewsMessage msg : messages) {
            String json = msg.toJsonString();
            if (json == null) {
                continue;
            }
            try {
                array.put(new JSONObject(json));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        if (array.length() == 0) {
            editor.remove(userKey());
        } else {
            editor.putString(userKey(), array.toString());
        }
        editor.apply();
    }

    /** Forgets the posts in memory; what was saved stays. */
    public synchronized void clearMessages() {
        messages.clear();
    }

    /**
     * The user's own news list came in (hparam holds the owner's id): posts whose files are all
     * up are in that list now, so they are no longer pending.
     */
    public void onMessageUpdated(AppMessage msg) {
        if (msg == null || msg.getRc() != 0L || !userKey().equals(msg.getHParam())) {
            return;
        }
        boolean changed = false;
        synchronized (this) {
            Iterator<NewsMessage> it = messages.iterator();
            while (it.hasNext()) {
                if (it.next().isUploaded()) {
                    it.remove();
                    changed = true;
                }
            }
        }
        if (changed) {
            persistPendingMessages();
        }
    }
}
