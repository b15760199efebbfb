package com.galmeto.meshow.room.struct;

public class AudioListBean {
    public static class NewsListBean {
    }
}
