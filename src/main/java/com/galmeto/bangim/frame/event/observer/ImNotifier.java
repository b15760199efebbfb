package com.galmeto.bangim.frame.event.observer;

import java.util.Observable;

/**
 * Passes IM system notices (friendship and profile changes) to its observers as NotifyEvents.
 */
public class ImNotifier extends Observable {

    public static class NotifyEvent {
        public final int type;
        public final Object data;

        public NotifyEvent(int type, Object data) {
            this.type = type;
            this.data = data;
        }
    }

    private static ImNotifier instance;

    private ImNotifier() {
    }

    public static synchronized ImNotifier getInstance() {
        if (instance == null) {
            instance = new ImNotifier();
        }
        return instance;
    }

    public void notifyEvent(int type, Object data) {
        setChanged();
        notifyObservers(new NotifyEvent(type, data));
    }
}
