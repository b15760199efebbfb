package com.galmeto.meshow.room.answer.preview;

/**
 * Callbacks delivered to listeners registered with AnswerManager.
 */
public interface AnswerListener {
    void onStageChanged(int questionStatus);

    void onRankUpdated(int rank, int totalMoneny);

    void onVisibilityChanged(boolean visibility, int total);

    void onResume();

    void onPause();

    boolean consumeBackPress();//是否需要消费返回键

    void onDestroy();

}
