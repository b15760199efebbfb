/*
 * Base for a game feature that ties a controller (model) and a listener (presenter) to a view. The
 * constructor builds both through abstract factory methods. start binds the controller to this
 * module, hands the module to the presenter and registers the controller's message filter. stop
 * undoes those steps and disables the module. Config, session, room and start time are held here
 * for subclasses and callers.
 */
package com.galmeto.nativegame;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.view.View;

import com.galmeto.kkcommon.struct.GiftBundle;

public abstract class GameModule<M extends BaseGameController, U extends GameListener> implements GameModel {
    protected final View view;
    protected final Context context;
    private com.galmeto.kkcommon.room.RoomEventListener room;

    private GiftBundle config;
    public M model;
    public U presenter;
    /**
     * isActive reports this flag, not the public active field that start and stop set.
     */
    boolean enabled;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isActive() {
        return enabled;
    }

    public void setConfig(GiftBundle config) {
        this.config = config;
    }

    GameController session;

    public void setSession(GameController controller) {
        this.session = controller;
    }
    public GameController getSession() {
        return session;
    }

    public interface Listener {
        void onReady();
        void onMessage(com.galmeto.kkcommon.struct.RoomConfig message);
        void onShowRecords();
    }

    protected abstract U createPresenter();
    protected abstract M createModel();

    public GameModule(Context context, View root) {
        this.context = context;
        this.view = root;
        // Both factories run inside this constructor, before any subclass field initializers, so
        // implementations cannot rely on their own instance fields.
        this.model = createModel();
        this.presenter = createPresenter();
    }

    public Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public Listener getListener() {
        return listener;
    }

    public boolean active;

    @CallSuper
    public void start() {
        // The module is attached before the filter is registered, so the controller already holds
        // it when messages can first arrive.
        model.attach(this);
        presenter.onModelUpdated(this);
        // With a ViewPresenter, onEnd creates the main-thread handler that runOnUi posts through,
        // so it must come before any work posted from another thread.
        presenter.onEnd();
        model.registerFilter();
        active = true;
    }

    @CallSuper
    public void stop() {
        active = false;
        presenter.onReady();
        // The filter is removed before detach, so the controller stops receiving messages before
        // its model is cleared.
        model.unregisterFilter();
        model.detach();
        presenter.onError();
        // start never sets enabled, so a restarted module reports inactive until setEnabled(true)
        // is called again.
        setEnabled(false);
    }

    public long startTime;

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setRoom(com.galmeto.kkcommon.room.RoomEventListener room) {
        this.room = room;
    }

    public com.galmeto.kkcommon.room.RoomEventListener getRoom() {
        return room;
    }
}
