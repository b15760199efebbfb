/*
 * No-op AnswerListener base: every callback is empty and consumeBackPress returns false, so
 * subclasses override only what they need. Its constructor registers each new instance through
 * AnswerManager.getInstance().addListener.
 */
package com.galmeto.meshow.room.answer.preview;

public class AnswerListenerAdapter implements AnswerListener {


    public AnswerListenerAdapter() {
        AnswerManager.getInstance().addListener(this);
    }


    @Override
    public void onKeyboardClosed(int position) {

    }

    @Override
    public void onKeyboardOpened(int position, int keyboardHeight) {

    }


    @Override
    public void onVisibilityChanged(boolean visibility, int total) {

    }

    @Override
    public void onDestroy() {

    }


    @Override
    public boolean consumeBackPress() {
        return false;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

}
