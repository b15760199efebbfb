package com.galmeto.meshow.struct;

import java.util.List;

/**
 * An expression-rain message (Gson): the pictures that rain down and how long, in seconds.
 */
public class ExpressionRainBean {

    private List<ContentsBean> contents;

    public List<ContentsBean> getContents() {
        return contents;
    }

    public static class ContentsBean {

        private String source;
        private int duration;

        public String getSource() {
            return source;
        }

        public int getDuration() {
            return duration;
        }
    }
}
