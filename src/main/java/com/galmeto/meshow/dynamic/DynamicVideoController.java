package com.galmeto.meshow.dynamic;

/**
 * 视频播放控制 可实现开始、暂停、继续、重置、定位等
 */

public interface DynamicVideoController {

    //开始
    void start();
    //暂停
    void pause();
    //重置
    void reset();
    //定位到指定位置
    void seekTo(long time);
    //继续播放
    void resume();
    //设置状态码
    void setStateCode(int stateCode);
    //时长
    long getDuration();
    //当前播放的位置
    long getCurrentPosition();
    /**
     * Check whether the given player is playing.
     *
     *  正在播放
     * @return true if the given player is playing, otherwise false.
     */
    boolean isPlaying();
    /**
     * Check whether the given player is completed.
     *
     * 播放结束
     * @return true if the given player is completed, otherwise false.
     */
    boolean isCompleted();
    /**
     * Check whether the given player is paused.
     *
     * 是否是暂停状态
     * @return true if the given player is paused, otherwise false.
     */
    boolean isPaused();
    /**
     * Check whether the given player is idle.
     *
     * 空闲状态
     * @return true if the given player is idle, otherwise false.
     */
    boolean isIdle();
    /**
     * Check whether the given player is prepared.
     *
     * 已经准好
     * @return true if the given player is prepared, otherwise false.
     */
    boolean isPrepared();
    /**
     * Check whether the given player is buffering while playing.
     * 播放中缓冲
     *
     * @return true if the given player is buffering while playing, otherwise false.
     */
    boolean isBufferingPlaying();
    /**
     * Check whether the given player is buffering while paused.
     * 暂停中缓冲
     *
     * @return true if the given player is buffering while paused, otherwise false.
     */
    boolean isBufferingPaused();
    /**
     * Check whether the given player stopped on an error.
     * 播放错误
     *
     * @return true if the given player is in the error state, otherwise false.
     */
    boolean isError();

}
