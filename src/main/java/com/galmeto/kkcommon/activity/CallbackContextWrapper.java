/*
 * A context wrapper set as an activity's base context. It serves certain system services from the
 * application context and keeps listeners that run once when destroy is called. isContextDestroyed
 * lets code check, from an activity, whether its wrapper has already been torn down.
 */
package com.galmeto.kkcommon.activity;

import android.content.Context;
import android.content.ContextWrapper;

import com.galmeto.kkcommon.util.DebugLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CallbackContextWrapper extends ContextWrapper {

    /**
     * Listeners added after destroy are stored but are not called unless destroy runs again.
     */
    List<Callback2> callbacks = new ArrayList<>();
    boolean destroyed = false;

    public CallbackContextWrapper(Context base) {
        super(base);
    }

    public void addCallback(Callback2 callback){
        callbacks.add(callback);
    }

    @Override
    public Object getSystemService(String name) {
        // Every lookup is logged, including those served by the normal path.
        DebugLog.debug("hsw", "Service init " + name);
        // these services are taken from the application context
        return (Context.AUDIO_SERVICE.equals(name) || Context.USER_SERVICE.equals(name)
                || Context.ACTIVITY_SERVICE.equals(name) || Context.INPUT_METHOD_SERVICE.equals(name)
                || Context.MEDIA_PROJECTION_SERVICE.equals(name) || Context.WIFI_SERVICE.equals(name)
                ) ?
                getApplicationContext().getSystemService(name) :
                super.getSystemService(name);
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    /**
     * Each listener is called and then removed, so repeated destroy calls from back press, finish
     * and onDestroy notify each listener only once.
     */
    public void destroy() {
        destroyed = true;
        for (Iterator<Callback2> iterator = callbacks.iterator(); iterator.hasNext(); ) {
            Callback2 callback2 = iterator.next();
            callback2.onDestroyed();
            iterator.remove();
        }
    }

    public interface Callback2 {
        void onDestroyed();
    }

    /**
     * Null counts as destroyed. Only a ContextWrapper whose direct base is a destroyed
     * CallbackContextWrapper returns true. Passing the wrapper itself returns false, because its
     * own base is the original context.
     */
    public static boolean isContextDestroyed(Context context) {
        if (context == null) {
            return true;
        } else if (context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext instanceof CallbackContextWrapper &&
                    ((CallbackContextWrapper) baseContext).isDestroyed()) {
                return true;
            }
        }
        return false;
    }
}
