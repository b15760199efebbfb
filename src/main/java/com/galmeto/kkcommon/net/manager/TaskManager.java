/*
 * Routes finished HttpTasks to result callbacks, either a task's own callback or every callback
 * registered here. Callbacks are registered under random tokens, optionally reachable through an
 * alias, and all map access goes through lock. dispatch() either posts the task to a Handler,
 * whose handleMessage calls deliver(), or delivers at once on the calling worker thread. init5()
 * must run before getInstance(), which otherwise throws MustOverrideException.
 */
package com.galmeto.kkcommon.net.manager;

import android.os.Handler;
import android.os.Message;

import com.galmeto.kkcommon.exception.MustOverrideException;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.net.manager.callback.BaseRequest;
import com.galmeto.kkcommon.util.DebugLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class TaskManager {
    private static TaskManager instance = null;

    /**
     * Token to callback; the target of broadcast delivery and alias lookups.
     */
    private HashMap<String, ResultCallback<BaseParser>> tasks = new HashMap<String, ResultCallback<BaseParser>>();
    private Object lock = new Object();

    /**
     * Created with the no-argument constructor, this Handler binds to the Looper of the thread
     * that calls init5(), so main-thread delivery needs init5() on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null && lock != null && tasks != null) {

                switch (msg.what) {
                    case 1:
                        HttpTask task = (HttpTask) msg.obj;
                        deliver(task);
                        break;

                    default:
                        break;
                }
            }
        }
    };

    /**
     * Alias to token; registering the same alias again points it at the new token, while the old
     * token's callback stays registered.
     */
    HashMap<String, String> aliases = new HashMap<String, String>();

    private TaskManager() {

    }

    public static void init5() {
        if (instance == null) {
            synchronized (TaskManager.class) {
                if (instance == null)
                    instance = new TaskManager();
            }
        }
    }

    public static TaskManager getInstance() {
        if (instance == null)
            throw new MustOverrideException("init()", TaskManager.class.getSimpleName());
        return instance;
    }

    /**
     * Pending handler messages and posted runnables are dropped too, so queued deliveries never
     * run; aliases are kept.
     */
    public void clearAll(){
        synchronized (lock) {
            if (tasks != null) {
                tasks.clear();
            }
            handler.removeCallbacksAndMessages(null);
        }
    }

    public String register(ResultCallback<BaseParser> request) {
        String token;
        synchronized (lock) {
            token = generateToken();
            // Each generateToken() call reseeds from the millisecond clock, so a clash is retried
            // until a later millisecond gives a different token.
            while (tasks.containsKey(token)) {
                token = generateToken();
            }
            tasks.put(token, request);
        }

        return token;
    }

    public String registerWithAlias(ResultCallback<BaseParser> request,String alias) {
        synchronized (lock) {
            String token;
            token = generateToken();
            while (tasks.containsKey(token)) {
                token = generateToken();
            }
            tasks.put(token, request);
            aliases.put(alias,token);
            return token;
        }

    }


    /**
     * Does nothing when no callback is registered; otherwise removes the callback and the first
     * alias that points to the token.
     */
    public void unregister(String key) {
        synchronized (lock) {
            if(tasks != null && tasks.size()>0){
                tasks.remove(key);
                if (aliases.containsValue(key)) {
                    for(String alia : aliases.keySet()){
                        if(aliases.get(alia).equals(key)){
                            aliases.remove(alia);
                            break;
                        }
                    }
                }
            }

        }
    }

    /**
     * Always returns 0; the message carries the task as obj with what 1, the only value
     * handleMessage acts on.
     */
    public int dispatch(HttpTask task) {

        if (task.shouldDeliverOnMain()) {
            Message msg = handler.obtainMessage(1);

            msg.what = 1;
            msg.obj = task;
            if (handler != null) {
                handler.sendMessage(msg);
            }
        } else {

            deliver(task);
        }
        return 0;
    }

    /**
     * Any exception from onResult is logged and swallowed, so one failing callback does not stop a
     * broadcast loop.
     */
    private void invokeCallback(ResultCallback<BaseParser> callback, HttpTask task ){
        try {
            callback.onResult(task.getResult());
        } catch (Exception e) {
            DebugLog.debug("hsw", " parent destroy before callback is called " + e);
            return;
        }
    }

    /**
     * In "single" mode only the task's own callback is called, and only when it exists and
     * getResult() is non-null; otherwise every registered callback gets the same result, iterated
     * over a copy while lock is held.
     */
    private void deliver(HttpTask task) {

        try {
            if ("single".equals(task.getMode())) {
                ResultCallback<BaseParser> callback = task.getCallback();
                if(callback != null) {
                    if (task.getResult() != null) {
                        invokeCallback(callback,task);
                    }
                }
            } else {
                synchronized (lock) {
                    for (ResultCallback<BaseParser> callback : new ArrayList<ResultCallback<BaseParser>>(tasks.values())) {
                        if (callback != null) {
                            invokeCallback(callback,task);
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The request is cast to HttpTask, so a BaseRequest that is not one throws ClassCastException.
     */
    public void dispatchEvent(BaseRequest request) {

        dispatch((HttpTask) request);

    }

    /**
     * The alias leads to a token and then a callback. On the main path a missing callback makes
     * invokeCallback throw inside its try, which only logs; the direct path skips a missing
     * callback.
     */
    public void deliverEvent(final String alias, final BaseRequest request) {

        if (request.shouldDeliverOnMain()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ResultCallback<BaseParser> callback;
                    synchronized (lock) {
                        callback = tasks.get(aliases.get(alias));
                    }
                    invokeCallback(callback,request);
                }
            });
        } else {
            ResultCallback<BaseParser> callback;
            synchronized (lock) {
                callback = tasks.get(aliases.get(alias));
            }
            if (callback != null) {
                invokeCallback(callback,request);
            }
        }

    }

    /**
     * The result is 32 hex characters with dashes after characters 8, 12, 16 and 20, shaped like a
     * UUID. nextInt(16) keeps each character within 0-9a-f.
     */
    private String generateToken() {
        String token = "";
        Random r = new Random(new Date().getTime());
        // Each value v from 0 to 15 becomes v+48 for '0' to '9' or v+87 for 'a' to 'f'; for
        // example 11 becomes 98, which is 'b'.
        for (int n = 0; n < 32; n++) {
            // generate char
            char ch = (char) r.nextInt(16);
            // append char
            if (ch < 10)
                ch += 48;
            else
                ch += 87;
            token += ch;
            // formatting
            if (n == 7 || n == 11 || n == 15 || n == 19)
                token += "-";
        }

        return token;
    }

    /**
     * Removes the callback but leaves the alias entry, so the alias then resolves to a token with
     * no callback.
     */
    public void unregisterAlias(String alias) {
        synchronized (lock) {

            String key = aliases.get(alias);
            if(key!=null)
                tasks.remove(key);

        }
    }

}
