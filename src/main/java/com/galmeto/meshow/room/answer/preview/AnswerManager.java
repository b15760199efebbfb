/*
 * A process-wide singleton that relays every AnswerListener callback to each registered listener,
 * in the order they were added, so one source of keyboard, visibility, pause, resume and destroy
 * events reaches all interested components. ChatInputController reports its input visibility
 * changes through it. onDestroy forwards to every listener and then empties the list, so listeners
 * must register again afterwards. consumeBackPress stops at the first listener that claims the
 * press.
 */
package com.galmeto.meshow.room.answer.preview;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class AnswerManager implements AnswerListener {

    private static AnswerManager instance;
    private List<AnswerListener> listeners = new ArrayList<AnswerListener>();

    private AnswerManager() {
    }

    /**
     * Creates the single instance lazily; the outer null check lets later calls return it without
     * taking the class lock.
     */
    public static AnswerManager getInstance() {
        if (instance == null) {
            synchronized (AnswerManager.class) {
                if (instance == null) {
                    instance = new AnswerManager();
                }
            }
        }
        return instance;
    }

    /**
     * There is no duplicate check, so adding the same listener twice makes it receive every event
     * twice.
     */
    public void addListener(@NonNull AnswerListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    private void clearListeners() {
        listeners.clear();
    }

    @Override
    public void onKeyboardOpened(int position, int keyboardHeight) {
        for (AnswerListener listener : listeners) {
            if (listener != null) {
                listener.onKeyboardOpened(position, keyboardHeight);
            }
        }
    }

    @Override
    public void onKeyboardClosed(int position) {
        for (AnswerListener listener : listeners) {
            if (listener != null) {
                listener.onKeyboardClosed(position);
            }
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible, int height) {
        for (AnswerListener listener : listeners) {
            if (listener != null) {
                listener.onVisibilityChanged(visible, height);
            }
        }
    }

    @Override
    public void onDestroy() {
        for (AnswerListener listener : listeners) {
            if (listener != null) {
                listener.onDestroy();
            }
        }

        // The list is cleared only after the loop, so it is not modified while it is being
        // iterated.
        clearListeners();
    }

    @Override
    public boolean consumeBackPress() {
        // Listeners are asked in registration order, and later ones are not asked once one returns
        // true; with no listeners the result is false.
        for (AnswerListener listener : listeners) {
            if (listener != null) {
                if (listener.consumeBackPress()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onPause() {
        for (AnswerListener listener : listeners) {
            if (listener != null) {
                listener.onPause();
            }
        }
    }

    @Override
    public void onResume() {
        for (AnswerListener listener : listeners) {
            if (listener != null) {
                listener.onResume();
            }
        }
    }
}
