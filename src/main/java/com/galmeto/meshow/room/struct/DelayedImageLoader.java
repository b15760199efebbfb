package com.galmeto.meshow.room.struct;

public class DelayedImageLoader {
    public interface OnFinishListener {
    }
}
