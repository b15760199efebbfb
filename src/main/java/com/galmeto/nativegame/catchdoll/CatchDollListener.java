package com.galmeto.nativegame.catchdoll;

/**
 * Events raised by CatchDollHelper from the callbacks it registers.
 */
public interface CatchDollListener {
    /**
     * 注册回调，抓手设置完成
     * @param hasReady 是否就绪
     */
    void onClawChanged(boolean hasReady);
    /**
     * 注册回调，是否抓中
     * @param claw 抓手id
     * @param price 价格
     * @param success 是否抓中
     */
    void onCatchResult(int claw, long price, boolean success);

    /**
     * 注册回调，请求判定是否抓中
     * @param claw 抓手id
     * @param price 价格
     */
    void onPrize(int claw, long price);

    /**
     * 抓手开始按下按钮，请求开始
     * @param price 价格
     */
    void onStartRequest(long price);
}
