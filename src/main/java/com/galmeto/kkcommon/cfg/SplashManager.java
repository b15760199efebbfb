/*
 * Holds the splash screen schedule parsed from JSON. loadFromJson uses Gson to turn a JSON array
 * into a list of SplashRoot objects, each a time window with picture nodes and an optional video
 * node. A parse failure is only logged and leaves the previous list in place.
 */
package com.galmeto.kkcommon.cfg;

import android.support.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galmeto.kkcommon.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 闪屏管理类
 * 管理一个列表的splash
 */
public class SplashManager {

    @Keep
    public static class SplashRoot {

        public long splashStart;

        public long splashEnd;

        public List<SplashNode> splashUrlList;

        public SplashNode splashVideo;

        @Override
        public String toString() {
            return "SplashNode{" +
                    "splashStart=" + splashStart +
                    ", splashEnd=" + splashEnd +
                    ", splashUrlList=" + splashUrlList +
                    '}';
        }
    }

    @Keep
    public static class SplashNode {

        /**
         * These are the values of type; a node starts as PIC, which Gson keeps when the JSON
         * leaves type out, because the class has a no-argument constructor.
         */
        public static final int VIDEO = 2;

        public static final int PIC = 1;

        /**
         * 闪屏url
         */
        public String splashUrl;

        /**
         * 闪屏点击跳转url
         */
        public String splashJumpUrl;

        /**
         * 闪屏点击跳转按钮文字
         */
        public String splashClickButton;

        /**
         * 闪屏点击跳转标题
         */
        public String splashJumpTitle;

        /**
         * 闪屏类型 1:图片  2:视频
         */
        public int type = PIC;


    }


    private List<SplashRoot> splashRoots;

    private final SplashHost host;

    public SplashManager(SplashHost host) {
        this.host = host;
    }


    public void loadFromJson(String jsonString) {
        // Parsing and assignment run under the instance lock. A null or empty JSON string makes
        // Gson return null, which clears the list.
        synchronized (this) {
            try {
                Gson gson = new Gson();
                splashRoots = gson.fromJson(jsonString, new TypeToken<ArrayList<SplashRoot>>() {
                }.getType());
            } catch (Exception e) {
                DebugLog.info("devlog",  e.toString());
            }

        }
    }


    public interface SplashHost {

    }
}
