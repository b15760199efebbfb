package com.galmeto.audio;

/**
 * Pause and stop state of the software (ffmpeg) audio path of PushEngine2: a stopped handler
 * stays stopped, and pausing is ignored once stopped.
 */
public class FfmpegHandler {
    private volatile boolean paused = false;
    private volatile boolean stopped = false;

    public void setPaused(boolean paused) {
        if (!stopped) {
            this.paused = paused;
        }
    }

    public void stop() {
        stopped = true;
        paused = false;
    }
}
