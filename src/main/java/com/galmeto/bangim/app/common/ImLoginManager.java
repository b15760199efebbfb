package com.galmeto.bangim.app.common;

import android.text.TextUtils;

import com.galmeto.bangim.app.common.userinfo.SigResponseParser;
import com.galmeto.bangim.app.common.userinfo.VerifyTokenTask;
import com.galmeto.bangim.frame.core.sync.ConversationSyncManager;
import com.galmeto.bangim.frame.login.TlsConfig;
import com.galmeto.bangim.frame.util.ImLogger;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Signs the app user in to the IM: the app's token is exchanged at the API server for the IM
 * signature, after which the IM's new messages are passed on to ConversationSyncManager.
 */
public class ImLoginManager {

    private static final String TAG = ImLoginManager.class.getSimpleName();

    private static ImLoginManager instance;

    private final List<LoginListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean loggedIn = false;

    private final TIMMessageListener messageListener = new TIMMessageListener() {
        @Override
        public boolean onNewMessages(List<TIMMessage> msgs) {
            for (TIMMessage msg : msgs) {
                ConversationSyncManager.getInstance().syncMessage(msg);
            }
            // Later listeners still get the messages.
            return false;
        }
    };

    public static synchronized ImLoginManager getInstance() {
        if (instance == null) {
            instance = new ImLoginManager();
        }
        return instance;
    }

    public void addListener(LoginListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(LoginListener listener) {
        listeners.remove(listener);
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    /** Signs in with the given account; the listeners hear onLoginSuccess or onLoginFailed. */
    public void login(final LoginInfo info) {
        if (info == null || info.userId <= 0 || TextUtils.isEmpty(info.token)) {
            ImLogger.error(TAG, "login without an account");
            notifyLogin(false);
            return;
        }
        TaskRegistry.getInstance().submit(new VerifyTokenTask(info.userId, new ResultCallback<SigResponseParser>() {
            @Override
            public void onResult(SigResponseParser parser) {
                if (parser.getCode() != 0 || TextUtils.isEmpty(parser.getSig())) {
                    ImLogger.error(TAG, "verify token failed : " + parser.getCode());
                    notifyLogin(false);
                    return;
                }
                TlsConfig.identifier = ChatUtils.toImId(info.userId);
                TlsConfig.userSig = parser.getSig();
                if (!loggedIn) {
                    loggedIn = true;
                    TIMManager.getInstance().addMessageListener(messageListener);
                    TIMManager.getInstance().login(TlsConfig.identifier, TlsConfig.userSig, new TIMCallBack() {
                        @Override
                        public void onError(int code, String desc) {
                            ImLogger.error(TAG, "im login failed : " + code + " " + desc);
                            loggedIn = false;
                            TIMManager.getInstance().removeMessageListener(messageListener);
                            notifyLogin(false);
                        }

                        @Override
                        public void onSuccess() {
                            notifyLogin(true);
                        }
                    });
                    return;
                }
                notifyLogin(true);
            }
        }, info.token));
    }

    public void logout() {
        if (loggedIn) {
            loggedIn = false;
            TIMManager.getInstance().removeMessageListener(messageListener);
            TIMManager.getInstance().logout(null);
        }
        TlsConfig.identifier = "";
        TlsConfig.userSig = "";
    }

    private void notifyLogin(boolean success) {
        for (LoginListener listener : listeners) {
            if (success) {
                listener.onLoginSuccess();
            } else {
                listener.onLoginFailed();
            }
        }
    }

    /** The app account to sign in with. */
    public static class LoginInfo {
        public final long userId;
        public final String token;

        public LoginInfo(long userId, String token) {
            this.userId = userId;
            this.token = token;
        }
    }

    public interface LoginListener {
        void onLoginSuccess();

        void onLoginFailed();

        /** The account was signed in elsewhere and this device was signed out. */
        void onForceOffline2();
    }
}
