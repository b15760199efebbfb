// Stand-in for the IM SDK's TIMManager: an in-process store of conversations and messages, one for each user who signs in on the phone, kept past her
// logout as the SDK keeps each user's, that hands sent messages to the registered listeners;
// from login to logout it asks the server stand-in (stubs/server, at the server address setting) for the messages waiting for the user and hands them on
// as from their senders, and hands it the user's own messages to another user (text or custom data), which it keeps for their peer.
package com.tencent;

import android.os.Handler;
import android.os.Looper;

import com.galmeto.kkcommon.net.ServerUrlEnv;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TIMManager {
    /** Error code of a send whose image could not be uploaded. */
    static final int ERR_UPLOAD = 1;
    /** The IM server's address for the messages waiting for a user; the server address setting gives its host. */
    private static final String IM_SERVER = "http://im.invalid/im/messages?identifier=";

    private static final TIMManager INSTANCE = new TIMManager();

    /** Each user's store by her identifier. */
    private final Map<String, Store> stores = new HashMap<String, Store>();
    /** The store of the user who signed in last (before any login, nobody's). */
    private Store store = new Store();
    private final List<TIMMessageListener> listeners = new CopyOnWriteArrayList<TIMMessageListener>();
    /** The signed-in user's identifier; null when nobody is signed in. */
    private volatile String user;

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    /** The stored conversation of that type and peer, made on first use. */
    public synchronized TIMConversation getConversation(TIMConversationType type, String peer) {
        return store.conversation(type, peer);
    }

    /** Every stored conversation, in the order they were made. */
    public synchronized List<TIMConversation> getConversationList() {
        return new ArrayList<TIMConversation>(store.conversations.values());
    }

    public void addMessageListener(TIMMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(TIMMessageListener listener) {
        listeners.remove(listener);
    }

    /**
     * Signs the user in: from then on, until logout, the messages that the IM server (the server stand-in, when the server
     * address setting names one) holds for them are stored in their conversations and handed to the registered
     * listeners, as the IM's connection brings them.
     */
    public void login(final String identifier, String userSig, final TIMCallBack callback) {
        final String url = ServerUrlEnv.applyServerAddress(IM_SERVER + identifier);
        user = identifier;
        synchronized (this) {
            store = storeOf(identifier);
        }
        Thread connection = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean first = true;
                while (identifier.equals(user)) {
                    fetch(url, identifier, first ? callback : null);
                    first = false;
                    if (url.startsWith(IM_SERVER)) { // with no server set there is nobody to ask
                        return;
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
        connection.setDaemon(true);
        connection.start();
    }

    /** Signs the user out: no more messages come in. */
    public void logout(TIMCallBack callback) {
        user = null;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /** One look at the IM server: what it holds for the user, stored and handed on. */
    private void fetch(String url, String identifier, final TIMCallBack callback) {
        final List<TIMMessage> waiting = new ArrayList<TIMMessage>();
        try {
            if (!url.startsWith(IM_SERVER)) {
                JSONArray list = new JSONArray(read(url));
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.getJSONObject(i);
                    String sender = item.getString("sender");
                    TIMMessage msg = TIMMessage.received(sender, sender.equals(identifier), item.optLong("time"));
                    if (item.has("custom")) {
                        TIMCustomElem custom = new TIMCustomElem();
                        custom.setData(item.getString("custom").getBytes("UTF-8"));
                        msg.addElement(custom);
                    } else {
                        TIMTextElem text = new TIMTextElem();
                        text.setText(item.getString("text"));
                        msg.addElement(text);
                    }
                    msg.setConversation(conversationOf(identifier, item.optString("peer", sender)));
                    waiting.add(msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        synchronized (this) {
            Store hers = storeOf(identifier); // hers, though another user may have signed in since the look began
            for (TIMMessage msg : waiting) {
                List<TIMMessage> list = hers.messages.get(msg.getConversation().key());
                if (list == null) {
                    list = new ArrayList<TIMMessage>();
                    hers.messages.put(msg.getConversation().key(), list);
                }
                list.add(msg);
            }
        }
        if (callback == null && waiting.isEmpty()) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess();
                }
                if (!waiting.isEmpty()) {
                    for (TIMMessageListener listener : listeners) {
                        if (listener.onNewMessages(waiting)) {
                            break;
                        }
                    }
                }
            }
        });
    }

    private static String read(String url) throws java.io.IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    void send(TIMConversation target, final TIMMessage msg, final TIMValueCallBack<TIMMessage> callback) {
        boolean uploaded = true;
        synchronized (this) {
            TIMConversation conversation = getConversation(target.getType(), target.getPeer());
            msg.setConversation(conversation);
            msg.setStatus(TIMMessageStatus.Sending);
            for (TIMElem elem : msg.elements()) {
                if (elem instanceof TIMImageElem && !((TIMImageElem) elem).upload()) {
                    uploaded = false;
                }
            }
            List<TIMMessage> list = store.messages.get(conversation.key());
            if (list == null) {
                list = new ArrayList<TIMMessage>();
                store.messages.put(conversation.key(), list);
            }
            if (!list.contains(msg)) {
                list.add(msg);
            }
        }
        final boolean ok = uploaded;
        if (ok) {
            deliver(target, msg);
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (!ok) {
                    msg.setStatus(TIMMessageStatus.SendFail);
                    if (callback != null) {
                        callback.onError(ERR_UPLOAD, "image file cannot be read");
                    }
                    return;
                }
                msg.setStatus(TIMMessageStatus.SendSucc);
                if (callback != null) {
                    callback.onSuccess(msg);
                }
                List<TIMMessage> delivered = Collections.singletonList(msg);
                for (TIMMessageListener listener : listeners) {
                    if (listener.onNewMessages(delivered)) {
                        break;
                    }
                }
            }
        });
    }

    /**
     * Hands a message that the signed-in user sends to another user (its text or custom data) to the IM server (the server
     * stand-in, when the server address setting names one), which keeps it for the peer until the peer's IM asks.
     */
    private void deliver(TIMConversation conversation, TIMMessage msg) {
        final String url = ServerUrlEnv.applyServerAddress(IM_SERVER + user);
        if (user == null || url.startsWith(IM_SERVER) || conversation.getType() != TIMConversationType.C2C) {
            return;
        }
        final JSONObject sent = new JSONObject();
        try {
            sent.put("peer", conversation.getPeer());
            for (TIMElem elem : msg.elements()) {
                if (elem instanceof TIMTextElem) {
                    sent.put("text", ((TIMTextElem) elem).getText());
                } else if (elem instanceof TIMCustomElem) {
                    sent.put("custom", new String(((TIMCustomElem) elem).getData(), "UTF-8"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!sent.has("text") && !sent.has("custom")) { // a picture: the IM server here keeps none
            return;
        }
        Thread connection = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection post = (HttpURLConnection) new URL(url).openConnection();
                    post.setRequestMethod("POST");
                    post.setDoOutput(true);
                    post.getOutputStream().write(sent.toString().getBytes("UTF-8"));
                    post.getInputStream().close();
                    post.disconnect();
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
            }
        });
        connection.setDaemon(true);
        connection.start();
    }

    void deleteMessages(TIMConversation conversation, final TIMCallBack callback) {
        synchronized (this) {
            List<TIMMessage> list = store.messages.remove(conversation.key());
            if (list != null) {
                for (TIMMessage msg : list) {
                    msg.setStatus(TIMMessageStatus.HasDeleted);
                }
            }
            store.readCounts.remove(conversation.key());
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * Drops the conversation with its messages; false when there was none. The next
     * getConversation for that peer makes a new, empty one.
     */
    public synchronized boolean deleteConversation(TIMConversationType type, String peer) {
        String key = type + ":" + peer;
        store.messages.remove(key);
        store.readCounts.remove(key);
        return store.conversations.remove(key) != null;
    }

    /** Up to count stored messages sent before last (null: the newest ones), newest first. */
    void localMessages(TIMConversation conversation, int count, TIMMessage last,
                       final TIMValueCallBack<List<TIMMessage>> callback) {
        final List<TIMMessage> result = new ArrayList<TIMMessage>();
        synchronized (this) {
            List<TIMMessage> list = store.messages.get(conversation.key());
            if (list != null) {
                int end = last == null ? list.size() : list.indexOf(last);
                for (int i = end - 1; i >= 0 && result.size() < count; i--) {
                    result.add(list.get(i));
                }
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }

    synchronized long unreadCount(TIMConversation conversation) {
        List<TIMMessage> list = store.messages.get(conversation.key());
        if (list == null) {
            return 0;
        }
        Integer read = store.readCounts.get(conversation.key());
        long unread = 0;
        for (int i = read == null ? 0 : read; i < list.size(); i++) {
            if (!list.get(i).isSelf()) {
                unread++;
            }
        }
        return unread;
    }

    synchronized void markRead(TIMConversation conversation) {
        List<TIMMessage> list = store.messages.get(conversation.key());
        store.readCounts.put(conversation.key(), list == null ? 0 : list.size());
    }

    /** The user's stored conversation with that peer, made on first use. */
    private synchronized TIMConversation conversationOf(String identifier, String peer) {
        return storeOf(identifier).conversation(TIMConversationType.C2C, peer);
    }

    private Store storeOf(String identifier) {
        Store hers = stores.get(identifier);
        if (hers == null) {
            hers = new Store();
            stores.put(identifier, hers);
        }
        return hers;
    }

    /** One user's conversations, their messages and how many of each she has read. */
    private static final class Store {
        final Map<String, TIMConversation> conversations = new LinkedHashMap<String, TIMConversation>();
        final Map<String, List<TIMMessage>> messages = new HashMap<String, List<TIMMessage>>();
        final Map<String, Integer> readCounts = new HashMap<String, Integer>();

        TIMConversation conversation(TIMConversationType type, String peer) {
            String key = type + ":" + peer;
            TIMConversation conversation = conversations.get(key);
            if (conversation == null) {
                conversation = new TIMConversation(type, peer);
                conversations.put(key, conversation);
            }
            return conversation;
        }
    }

    /** Runs on the main thread when there is one, else at once. */
    private static void post(Runnable task) {
        Looper main = Looper.getMainLooper();
        if (main != null) {
            new Handler(main).post(task);
        } else {
            task.run();
        }
    }
}
