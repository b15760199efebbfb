/*
 * Keeps the live-push and camera preferences in one private shared-preferences file named
 * "setting", and mirrors most of them in memory fields. init() must run before getInstance(). The
 * constructor loads the saved values into the fields, the getters then return those fields, and
 * each setter updates its field and writes the matching key. The video flag, push mode and mode
 * list live in memory only, while the mode-version list is stored as one Gson JSON string.
 */
package com.galmeto.kkpush;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galmeto.kkcommon.UserProfileProxy;
import com.galmeto.kkcommon.exception.PrerequisiteException;
import com.galmeto.kkcommon.struct.Point2;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkpush.manager.PushResolution;

import java.util.ArrayList;
import java.util.List;

public class PushSettings extends UserProfileProxy {
    private final String TAG = PushSettings.class.getSimpleName();
    /**
     * Every key below lives in this one file, so any other PushSettings instance reads and writes
     * the same values.
     */
    private final String prefName = "setting";
    private final String cameraIdKey = "saved_camera_id";
    private int cameraId;

    private final String beautyWhiteKey = "room_beauty_white_level";
    /**
     * These initial values are the fallbacks loadSettings passes to prefs, so white 70, soften 50,
     * ruddy 66, eye 50 and thinning 60 apply until a level has been saved.
     */
    private int beautyWhiteLevel = 70;
    private final String beautySoftenKey = "room_beauty_soften_level";
    private int beautySoftenLevel = 50;
    private final String beautyThinningKey = "room_beauty_thinning_level";
    private final String beautyEyeKey = "room_beauty_eye_enlarging";
    private final String beautyRuddyKey = "room_beauty_ruddy_level";
    private int beautyRuddyLevel = 66;
    private int beautyEyeLevel = 50;
    private int beautyThinningLevel = 60;
    private final String beautyFilterKey = "room_beauty_filter_type";
    private int beautyFilterType = 0;

    private final String flashStateKey = "current_flash_state";
    /**
     * These are the starting values that getFlashState, getMicState and getFlipState return until
     * the matching setter runs on this instance.
     */
    private int flashState = 2;
    private final String micStateKey = "current_mic_state";
    private int micState = 1;
    private final String flipStateKey = "current_flip_state";
    private int flipState = 1;

    private final String shortVideoCameraIdKey = "saved_short_video_camera_id";
    private int shortVideoCameraId;

    /**
     * It is static and public, so every instance shares it and outside code can reassign it;
     * getResolution turns this code back into a PushResolution.
     */
    public static int defaultResolution = PushResolution.P540.getCode();

    /**
     * Each call to init() replaces this instance, and getInstance() refuses to run while it is
     * still null.
     */
    private static PushSettings instance = null;
    private SharedPreferences prefs;
    private static Context appContext;

    private final String ipConfigWayKey = "current_ip_config_way";
    private int ipConfigWay = 1;

    /**
     * -1 means no share item has been saved; loadSettings uses the same default.
     */
    private int selectedShareItem = -1;

    private final String shareSelectedItemKey = "share_selected_item";

    private int pushMicMode = 1;
    private final String pushMicModeKey = "saved_push_mic_mode";

    private boolean liveBuyModeEnabled = false;
    private final String liveBuyModeKey = "key_is_enable_live_buy_mode";


    private boolean firstAudioPush = true;
    private final String firstAudioPushKey = "saved_is_first_audio_push";


    /**
     * setModeList stores the caller's list here by reference, and nothing writes it to prefs.
     */
    private ArrayList<RoomNode> modeList = new ArrayList<>();
    /**
     * Kept in memory only, so each new instance starts with video enabled and push mode 1.
     */
    private boolean videoEnabled = true;
    private int pushMode = 1;

    /**
     * A null context throws before any state changes. Each later call builds a fresh instance that
     * rereads every saved value.
     */
    public static void init(Context context) {
        if (context == null) {
            throw new PrerequisiteException("init()", PushSettings.class);
        }
        PushSettings.appContext = context;
        instance = new PushSettings(context);
    }

    public static PushSettings getInstance() {
        if (instance == null) {
            throw new IllegalStateException("call init() first.");
        }
        return instance;
    }

    /**
     * prefs must be opened before loadSettings, because every read there goes through this field.
     */
    public PushSettings(Context context) {
        prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        prefs.registerOnSharedPreferenceChangeListener(new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

            }
        });
        loadSettings(context);
    }

    /**
     * 加载配置
     */
    protected void loadSettings(Context context) {
        // Both camera ids default to 1, which isFrontCamera treats as the front camera.
        cameraId = prefs.getInt(cameraIdKey, 1);
        shortVideoCameraId = prefs.getInt(shortVideoCameraIdKey, 1);
        // Each default is the field's current value, so a key that was never saved leaves the
        // declared initial level in place.
        beautyWhiteLevel = prefs.getInt(beautyWhiteKey, beautyWhiteLevel);
        beautySoftenLevel = prefs.getInt(beautySoftenKey, beautySoftenLevel);
        beautyRuddyLevel = prefs.getInt(beautyRuddyKey, beautyRuddyLevel);
        beautyThinningLevel = prefs.getInt(beautyThinningKey, beautyThinningLevel);
        beautyEyeLevel = prefs.getInt(beautyEyeKey, beautyEyeLevel);
        beautyFilterType = prefs.getInt(beautyFilterKey, 0);
        ipConfigWay = prefs.getInt(ipConfigWayKey, 1);
        selectedShareItem = prefs.getInt(shareSelectedItemKey, -1);
        pushMicMode = prefs.getInt(pushMicModeKey, 1);
        // On a fresh install this is a first audio push (true) and live-buy mode is off (false).
        firstAudioPush = prefs.getBoolean(firstAudioPushKey, true);
        liveBuyModeEnabled = prefs.getBoolean(liveBuyModeKey, false);
    }

    public int getCameraId() {
        return cameraId;
    }

    public void setCameraId(int cameraId) {
        // apply() queues the disk write asynchronously, and the field is updated right after the
        // write is queued.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(cameraIdKey, cameraId);
        editor.apply();
        this.cameraId = cameraId;
    }

    public boolean isFrontCamera() {
        // Only the id 1 counts as front; any other id, 0 included, returns false.
        return cameraId == 1;
    }

    public void setShortVideoCameraId(int camerId) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(shortVideoCameraIdKey, camerId);
        editor.apply();
        this.shortVideoCameraId = camerId;
    }

    public int getShortVideoCameraId() {
        return shortVideoCameraId;
    }

    public int getDefaultResolutionType() {
        return defaultResolution;
    }

    public PushResolution getResolution() {
        // The code comes from the shared static defaultResolution, not from anything saved in
        // prefs.
        return PushResolution.fromCode(getDefaultResolutionType());
    }

    public int getBeautyWhiteLevel() {
        return beautyWhiteLevel;
    }

    public void setBeautyWhiteLevel(int beautyWhiteLevel) {
        this.beautyWhiteLevel = beautyWhiteLevel;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(beautyWhiteKey, beautyWhiteLevel);
        // commit() writes synchronously and blocks the calling thread until the value is on disk,
        // unlike the apply() used by the camera setters.
        editor.commit();
    }

    public int getBeautySoftenLevel() {
        return beautySoftenLevel;
    }

    public void setBeautySoftenLevel(int beautySoftenLevel) {
        this.beautySoftenLevel = beautySoftenLevel;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(beautySoftenKey, beautySoftenLevel);
        editor.commit();
    }

    public int getBeautyRuddyLevel() {
        return beautyRuddyLevel;
    }

    public void setBeautyRuddyLevel(int beautyRuddyLevel) {
        this.beautyRuddyLevel = beautyRuddyLevel;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(beautyRuddyKey, beautyRuddyLevel);
        editor.commit();
    }

    public int getBeautyThinningLevel() {
        return beautyThinningLevel;
    }

    public void setBeautyThinningLevel(int beautyThinningLevel) {
        this.beautyThinningLevel = beautyThinningLevel;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(beautyThinningKey, beautyThinningLevel);
        editor.commit();
    }

    public int getBeautyEyeLevel() {
        return beautyEyeLevel;
    }

    public void setBeautyEyeLevel(int beautyEyeLevel) {
        this.beautyEyeLevel = beautyEyeLevel;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(beautyEyeKey, beautyEyeLevel);
        editor.commit();
    }

    public int getBeautyFilterType() {
        return beautyFilterType;
    }

    public int getFlashState(){
        return flashState;
    }

    public void setFlashState(int flashState){
        this.flashState = flashState;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(flashStateKey, flashState);
        editor.commit();
    }

    public int getMicState(){
        return micState;
    }

    public void setMicState(int micState){
        this.micState = micState;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(micStateKey, micState);
        editor.commit();
    }

    public int getFlipState(){
        return flipState;
    }

    public void setFlipState(int flipState){
        this.flipState = flipState;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(flipStateKey, flipState);
        editor.commit();
    }

    public void setIpConfigWay(int d) {
        this.ipConfigWay = d;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(ipConfigWayKey, ipConfigWay);
        editor.apply();
    }

    public int getIpConfigWay() {
        return ipConfigWay;
    }

    public void setPushMicMode(int mode){
        // Only 1 and 2 are accepted. A value such as 0 or 3 is silently ignored and leaves both
        // the field and the stored value unchanged.
        if(mode >= 1 && mode <= 2){
            this.pushMicMode = mode;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(pushMicModeKey, this.pushMicMode);
            editor.apply();
        }
    }

    public int getPushMicMode(){
        return this.pushMicMode;
    }

    // What the anchor last chose for the live: stored values, empty or 0 until set.
    public String getPushTitle(){
        // These getters read prefs on every call instead of caching a field, so any write to these
        // keys in the same file shows up at once.
        return prefs.getString("push_title", "");
    }

    public String getPushCountry(){
        return prefs.getString("push_country", "");
    }

    public int getPushLevel(){
        return prefs.getInt("push_level", 0);
    }

    public int getRoomType(){
        return prefs.getInt("push_room_type", 0);
    }

    public String getPushHint(){
        return prefs.getString("push_hint", "");
    }

    public int getLiveType(){
        return prefs.getInt("push_live_type", 0);
    }

    public String getPushDisplayName(){
        return prefs.getString("push_display_name", "");
    }

    public boolean isLiveBuyModeEnabled(){
        return liveBuyModeEnabled;
    }

    public void setLiveBuyModeEnabled(boolean enabled){
        this.liveBuyModeEnabled = enabled;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(liveBuyModeKey,this.liveBuyModeEnabled);
        editor.apply();
    }

    public boolean isFirstAudioPush(){
        return this.firstAudioPush;
    }

    public void setFirstAudioPush(boolean value){
        this.firstAudioPush = value;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(firstAudioPushKey,this.firstAudioPush);
        editor.apply();
    }

    // 模式列表
    public void setModeList(ArrayList<RoomNode> list){
        // A non-empty list replaces the field by reference. A null or empty list clears the
        // current list instead, and if that list was stored by an earlier call, it is the caller's
        // own object.
        if(list != null && list.size() != 0){
            this.modeList = list;
        }else{
            this.modeList.clear();
        }
    }

    public void setVideoEnabled(boolean enable){
        this.videoEnabled = enable;
    }

    public boolean isVideoEnabled(){
        return this.videoEnabled;
    }

    //本次模式
    public void setPushMode(int push_mode){
        // The value is stored as given, with no range check, and resets to 1 with a new instance.
        this.pushMode = push_mode;
    }

    public int getPushMode(){
        return this.pushMode;
    }


    //新增模式的版本缓存

    private final String modeVersionKey = "mode_versino_infos";

    /**
     * The whole list is serialized as JSON under one key, replacing any earlier list; a null list
     * is written as the text "null".
     */
    public void saveModeVersionInfos(List<Point2> datas){
        Gson gson = new Gson();
        String json = gson.toJson(datas);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(modeVersionKey, json);
        editor.apply();
    }

    /**
     * The stored JSON is parsed again on each call and scanned in order, and the first Point2
     * whose x equals mode gives its y. For example, a stored [{x:2,y:5}] with mode 2 returns 5; no
     * match or nothing stored returns -1.
     */
    public int findModeVersion(int mode){
        List<Point2> infos = getModeVersionInfos();
        // This check is needed because Gson reads the stored text "null" back as a null list.
        if(infos != null){
            for(Point2 info : infos){
                if(info.x == mode){
                    return info.y;
                }
            }
        }
        return -1;
    }

    public List<Point2> getModeVersionInfos(){
        List<Point2> result = new ArrayList<>();
        String json = prefs.getString(modeVersionKey, null);
        // A missing or empty string returns the empty list created above rather than null.
        if( ! TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            result = gson.fromJson(json, new TypeToken<List<Point2>>() {
            }.getType());
        }
        return result;
    }

}
