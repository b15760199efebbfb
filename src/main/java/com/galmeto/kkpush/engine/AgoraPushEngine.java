/*
 * Agora-backed push engine that supplies the config, the engine object and the hooks that
 * BasePushEngine's init and startPush2 call. It also adds switching between client role 1 and role
 * 2 by reconfiguring the existing engine. The constructor runs init() right after the base
 * constructor, so the config and engine exist once construction finishes, while the app id and
 * channel arrive later through setWatermark.
 */
package com.galmeto.kkpush.engine;

import android.content.Context;

import com.galmeto.engine.agroa.AgoraEngine_Push;
import com.galmeto.engine.kklivepush.KKLiveEngine;
import com.galmeto.engine.kklivepush.KKLiveEngine_Ex;
import com.galmeto.engine.kklivepush.KKPushConfig;
import com.galmeto.engine.render.KKImageRenderer;
import com.galmeto.kkcommon.util.DebugLog;

public class AgoraPushEngine extends BasePushEngine{

    private static final String TAG = AgoraPushEngine.class.getSimpleName();

    public AgoraPushEngine(Context content, long uid, boolean isRoomOwnerMode, PushEngineCallback callback){
        super(content, uid, isRoomOwnerMode, callback);
        init();
    }

    @Override
    protected KKPushConfig createConfig() {
        DebugLog.info(TAG, "createConfig ** mConfig = " + mConfig);
        // The existing config is reused, so a later call from setWatermark updates the same object
        // that the engine was already configured with.
        if (mConfig == null) {
            mConfig = new KKPushConfig();
        }
        mConfig.setAppID(mAppId);
        mConfig.setClientRole(mClientRole);
        mConfig.setNoVideo(true);
        // The long uid is narrowed to int, so values above Integer.MAX_VALUE wrap around.
        mConfig.setUid((int) mUid);
        mConfig.setChannelName(mChannelId);
        mConfig.setChannelKey(mChannelKey);
        mConfig.setPermissionKey("");
        mConfig.setWapWidthAndHeight(true);
        return mConfig;
    }

    // Switches the client role to 2 and reconfigures the engine
    public void switchToAudience() {
        // Does nothing unless both the config and the engine exist and the role actually changes,
        // so repeated calls do not reconfigure again.
        if(mConfig != null && mEngine != null && mClientRole != 2) {
            mClientRole = 2;
            mConfig.setClientRole(mClientRole);
            mEngine.configEngine(mConfig);
        }
    }

    // Switches the client role back to 1, reconfigures the engine and mutes stream type 1
    public void switchToBroadcaster() {
        if(mConfig != null && mEngine != null && mClientRole != 1) {
            mClientRole = 1;
            mConfig.setClientRole(mClientRole);
            mEngine.configEngine(mConfig);
            setOrientation(0);
        }
    }

    @Override
    protected boolean shouldCreateEngine() {
        // Returning true makes startPush2 call createEngine on every push start.
        return true;
    }

    @Override
    protected KKImageRenderer.OnGetMixTextureListener getMixTextureListener() {
        return null;
    }

    @Override
    protected KKLiveEngine newEngine(){
        return new AgoraEngine_Push(null,mContext, KKLiveEngine_Ex.Engine_Type.agoraengine.ordinal(),false);
    }

    @Override
    public void setOrientation(int value){
        // 0 mutes local stream (1, 2), 1 unmutes it, and any other value changes nothing.
        if(value == 0){
            mEngine.mutedLocalStream(1, 2, true);
        }else if(value == 1){
            mEngine.mutedLocalStream(1, 2, false);
        }
    }

    @Override
    public void onPushResume(){
        // This runs only while pushing with an initialized engine; otherwise the background state
        // is left as it is.
        if (mEngine != null && mIsEngineInited && mIsPushing) {
            mEngine.enterBackGroud(false);
        }
    }

    @Override
    public void onPushPause(){
        if (mEngine != null && mIsEngineInited && mIsPushing) {
            mEngine.enterBackGroud(true);
        }
    }

    @Override
    public void onLastmileQuality(int quality) {

    }
}
