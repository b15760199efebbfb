/*
 * Keeps user records keyed by an identify string in one shared LRU cache and fetches missing
 * records with a UserListTask submitted to TaskRegistry. Call init before any lookup that reaches
 * the network, because request results are posted through a Handler on the main looper and that
 * handler is null until init runs. getUserInfo always returns a record at once: the cached one, or
 * a placeholder whose remark is the identify. loadUserInfo returns the cached record or null.
 * Network results reach the callback on the main thread, while a cache hit in getUserInfo calls it
 * directly on the calling thread.
 */
package com.galmeto.bangim.app.common;

import android.content.Context;
import android.os.Handler;

import com.galmeto.bangim.app.common.userinfo.UserListParser;
import com.galmeto.bangim.app.common.userinfo.UserListTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.kkcommon.util.cache.LruCache;

public class UserInfoCache {
    public static final String TAG = UserInfoCache.class.getSimpleName();
    /**
     * Shared by both lookup paths; every read and write goes through the synchronized helpers
     * below.
     */
    LruCache<String, UserInfo2> cache = new LruCache<>(2000);
    /**
     * Set by init and used to post each loaded result, so callbacks run on the main thread.
     */
    private Handler handler;

    private UserInfoCache() {

    }

    private static UserInfoCache instance;
    public void init(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    /**
     * Creates the single instance on first call and reuses it afterwards; init still has to be
     * called on it separately.
     */
    public static UserInfoCache getInstance() {
        if (instance == null) {
            instance = new UserInfoCache();
        }
        return instance;
    }

    /**
     * On a miss, the returned placeholder is not stored, and with a null callback no request is
     * made at all. On a hit, the callback runs synchronously before this method returns.
     */
    public UserInfo2 getUserInfo(final String identify, final UserInfoCallback callback) {
        UserInfo2 info = getCachedUserInfo(identify);
        if (info == null) {
            info = new UserInfo2();
            info.setRemark(identify);
            if (callback != null) {
                ResultCallback<UserListParser> r = new ResultCallback<UserListParser>() {
                    @Override
                    public void onResult(final UserListParser userListParser) {
                        // A non-zero code still calls the callback, with a fresh placeholder. That
                        // placeholder is not cached, so a later call sends a new request.
                        if (userListParser.getCode() != 0) {
                            DebugLog.error("UserInfoCache", "ImUserinfoTask failed : " + userListParser.getCode());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    UserInfo2 nf = new UserInfo2();
                                    nf.setRemark(identify);
                                    callback.onUserInfoLoaded(nf);
                                }
                            });
                        } else {
                            // Every returned user is stored under the same identify key, so with
                            // several users the last one stays cached, and the callback fires once
                            // per user.
                            if (userListParser.getUsers() != null && userListParser.getUsers().size() > 0) {
                                for (final UserInfo2 user : userListParser.getUsers()) {
                                    putUserInfo(identify, user);
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onUserInfoLoaded(user);
                                        }
                                    });
                                }
                            } else {
                                // With a null or empty list the placeholder is cached, inside the
                                // posted runnable. Later lookups for this identify then hit the
                                // cache and send no further request.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        UserInfo2 nf = new UserInfo2();
                                        nf.setRemark(identify);
                                        putUserInfo(identify, nf);
                                        callback.onUserInfoLoaded(nf);
                                    }
                                });
                            }
                        }
                    }
                };

                // The request uses the id that ChatUtils.parseImId derives from identify, but
                // results are cached under the original identify string.
                UserListTask task = new UserListTask(ChatUtils.parseImId(identify), r);
                TaskRegistry.getInstance().submit(task);
            }
        } else {
            if (callback != null) {
                callback.onUserInfoLoaded(info);
            }
        }
        return info;
    }

    /**
     * Sends a request only when the record is missing and a callback is given. Unlike getUserInfo,
     * a failure code caches nothing and never calls the callback, and a miss returns null instead
     * of a placeholder.
     */
    public UserInfo2 loadUserInfo(final String identify, final UserInfoCallback callback) {
        DebugLog.debug(TAG, "loadUserInfo identify = " + identify);
        UserInfo2 impUserInfo = getCachedUserInfo(identify);
        if (impUserInfo == null && callback != null) {
            DebugLog.debug(TAG, "loadUserInfo start load http task = " + identify);
            UserListTask task = new UserListTask(ChatUtils.parseImId(identify), new ResultCallback<UserListParser>() {
                @Override
                public void onResult(UserListParser userListParser) {
                    if (userListParser.getCode() != 0) {
                        DebugLog.error("UserInfoCache", "ImUserinfoTask failed : " + userListParser.getCode());
                    } else {
                        // Each user is cached under identify and posted to the callback, so an
                        // empty list leaves the callback uncalled.
                        for (final UserInfo2 user : userListParser.getUsers()) {
                            putUserInfo(identify, user);
                            if (identify.equals("bang_10025")) {
                                DebugLog.debug(TAG, "equal");
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onUserInfoLoaded(user);
                                }
                            });
                        }
                    }
                }
            });
            TaskRegistry.getInstance().submit(task);
        }
        return impUserInfo;
    }

    /**
     * Synchronized on the instance, like getCachedUserInfo, so cache reads and writes from callers
     * and result callbacks do not interleave.
     */
    private synchronized void putUserInfo(String identify, UserInfo2 info2) {
        DebugLog.debug(TAG, "add identify = " + identify + " info = " + info2.getRemark());
        cache.put(identify, info2);
    }

    private synchronized UserInfo2 getCachedUserInfo(String finake) {
        return cache.get(finake);
    }

    /**
     * May be called several times for one request when the response holds several users.
     */
    public interface UserInfoCallback {
        void onUserInfoLoaded(UserInfo2 user);
    }
}
