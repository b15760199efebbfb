/*
 * Lifecycle and UI callbacks for answer preview parts: keyboard changes, visibility, resume,
 * pause, back-press consumption, destroy.
 */
package com.galmeto.meshow.room.answer.preview;

public interface AnswerListener {
    void onKeyboardClosed(int position);

    void onKeyboardOpened(int position, int keyboardHeight);

    void onVisibilityChanged(boolean visibility, int total);

    void onResume();

    void onPause();

    boolean consumeBackPress();//是否需要消费返回键

    void onDestroy();

}
