package com.galmeto.meshow.struct;

public class PlayTogetherBean {
    public static class CataListBean {
    }
}
