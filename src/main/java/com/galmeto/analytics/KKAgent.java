package com.galmeto.analytics;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

/**
 * Analytics 静态接口公开类，包括初始化和事件统计两个接口
 */
public class KKAgent {
    /**
     * Created once by init and never replaced; every event call below dereferences it without a
     * null check, so init must run first.
     */
    private static AnalyticsService s_analyticsService;

    /**
     * 统计服务初始化
     *
     * @param context    调用统计服务的Activity等上下文运行环境
     * @param uploadMode 方式
     */
    public static void init(Context context, UploadMode uploadMode) {
        if (s_analyticsService == null) {
            s_analyticsService = new AnalyticsService(context, uploadMode);
        }
    }

    /**
     * 判断SDK是否已经初始化
     *
     * @return true为已经初始化
     */
    public static boolean isInit() {
        return (s_analyticsService != null);
    }

    /**
     * 返回调用sdk初始化的context
     */
    public static Context getContext() {
        return s_analyticsService.getContext();
    }

    /**
     * 调用此接口进行事件统计
     *
     * @param eventId   事件名称
     * @param eventData 事件数据
     */
    public static void onEvent(String eventId, String eventData) {
        s_analyticsService.onEvent(eventId, eventData, false);
    }

    /**
     * 调用此接口进行事件统计
     *
     * @param eventId   事件名称
     * @param eventData 事件数据
     */
    public static void onEvent(String eventId, JSONObject eventData) {
        s_analyticsService.onEvent(eventId, eventData, false);
    }

    /**
     * 调用此接口进行事件统计
     *
     * @param eventId   事件名称
     * @param eventData 事件参数
     */
    public static void onEvent(String eventId, Map<String, String> eventData) {
        s_analyticsService.onEvent(eventId, eventData, false);
    }

    /**
     * 调用此接口进行事件统计
     *
     * @param eventId   事件名称
     * @param eventData 事件数据
     */
    public static void onEventInTime(String eventId, String eventData) {
        s_analyticsService.onEvent(eventId, eventData, true);
    }

    /**
     * 调用此接口进行事件统计
     *
     * @param eventId   事件名称
     * @param eventData 事件数据
     */
    public static void onEventInTime(String eventId, JSONObject eventData) {
        s_analyticsService.onEvent(eventId, eventData, true);
    }

    /**
     * 调用此接口进行事件统计
     *
     * @param eventId   事件名称
     * @param eventData 事件参数
     */
    public static void onEventInTime(String eventId, Map<String, String> eventData) {
        s_analyticsService.onEvent(eventId, eventData, true);
    }

    /**
     * Fails with a NullPointerException if init has not been called.
     */
    public static void sendAllData() {
        s_analyticsService.sendAllData();
    }

    /**
     * 销毁生命周期
     */
    public static void onDestroy() {
        if (s_analyticsService != null)
            s_analyticsService.onDestroy();
    }

    /**
     * 判断是否开启测试模式
     *
     * @return true为已开启测试模式
     */
    public static boolean isDebugOn() {
        return AnalyticsConfig.isDebug();
    }

    /**
     * 开启或关闭测试模式的调试log
     *
     * @param isDebugLogOn 是否开启调试日志
     */
    public static void setDebugLogOn(boolean isDebugLogOn) {
        AnalyticsConfig.setDebugLog(isDebugLogOn);
    }

    /**
     * 当前是否开启调试日志
     */
    public static boolean isDebugLogOn() {
        return AnalyticsConfig.isDebugLog();
    }

    /**
     * 设置Debug模式开关
     *
     * @param debugOn 是否开启debug模式
     */
    public static void setDebugOn(boolean debugOn) {
        AnalyticsConfig.setDebug(debugOn);
    }

    public static void setServerUrl(String serverUrl) {
        AnalyticsConfig.setServerUrl(serverUrl);
    }

    public static String getServerUrl() {
        return AnalyticsConfig.getServerUrl();
    }

    public static boolean isAnalyticOn() {
        return AnalyticsConfig.isAnalyticOn();
    }

    public static void setAnalyticOn(boolean isAnalyticOn) {
        AnalyticsConfig.setAnalyticOn(isAnalyticOn);
    }
}
