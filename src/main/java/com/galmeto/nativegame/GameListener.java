/*
 * Callbacks a game presenter receives for readiness, model updates, end and error.
 */
package com.galmeto.nativegame;

public interface GameListener<G extends GameModel> {
    /**
     * 准备就绪
     */
    void onReady();

    /**
     * model更新
     */
    void onModelUpdated(G model);

    /**
     * 结束
     */
    void onEnd();

    /**
     * 错误
     */
    void onError();
}
