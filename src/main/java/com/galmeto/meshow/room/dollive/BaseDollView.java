/*
 * Base for doll-room view helpers: it keeps the context, root view, an inflater built from that
 * context, the room id and the shared DollAdapter for subclasses to use.
 */
package com.galmeto.meshow.room.dollive;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public abstract class BaseDollView {
    protected Context context;
    protected View rootView;
    protected LayoutInflater inflater;
    protected long roomId;
    protected DollAdapter adapter;

    public BaseDollView(Context context, View rootView, DollAdapter adapter, long roomId) {
        this.context = context;
        this.rootView = rootView;
        inflater = LayoutInflater.from(context);
        this.roomId = roomId;
        this.adapter = adapter;
    }

    /**
     * Looks up the id only inside rootView, not in the whole window.
     */
    protected View findView(int id) {
        return rootView.findViewById(id);
    }
}
