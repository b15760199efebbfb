package com.galmeto.kkpush.manager;

import android.content.Context;

import com.galmeto.engine.kklivepush.KKPushConfig;
import com.galmeto.engine.render.KKImageRenderer;
import com.galmeto.engine.render.KkGLSurfaceView;
import com.galmeto.kkcommon.cfg.GlobalConfig;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkpush.PushSettings;

/**
 * An audio-only engine: it has no surface view, no preview or mix listeners, and pause and resume
 * do nothing.
 */
public class DefaultPushEngine extends AbstractPushEngine {

    private static final String TAG = DefaultPushEngine.class.getSimpleName();

    public DefaultPushEngine(Context context, PushStatusListener listener) {
        super(context, listener);
        initialize();
    }

    @Override
    protected KkGLSurfaceView createSurfaceView() {
        return null;
    }

    @Override
    protected KKPushConfig createPushConfig() {
        KKPushConfig config = null;
        // Returns the existing config when there is one, so settings are built only once per
        // engine.
        if(this.pushConfig != null){
            config = this.pushConfig;
        } else {
            config = new KKPushConfig();
            PushResolution resolution = PushSettings.getInstance().getResolution();
            config.setAudioBitRate(40000);
            config.setEncodeType(2);
            config.setCrf(26);
            config.setVideoFormat(17);
            config.setVideoFrameRate(20);
            // Video is disabled; the video fields below still give the encoder a size.
            config.setNoVideo(true);
            int width = resolution.getWidth();
            // The height is derived as 16:9 from the width, and then width and height are passed
            // swapped, giving a portrait frame. Example, P480: width 854 gives 854*9/16 = 480, so
            // the frame is 480 wide and 854 high.
            int height = width * 9 / 16;
            config.setVideoHeight(width);
            config.setVideoWidth(height);
            config.setProfile(3);
            config.setDynamicRate(false);
            if(GlobalConfig.isCompat){
                config.setLogFlag(2);
            }
            DebugLog.debug(TAG, "711=========  pushEngine.createEngineConfig");
        }
        return config;
    }

    @Override
    protected KKImageRenderer.OnPreviewMessageListener createPreviewListener() {
        return null;
    }

    @Override
    protected KKImageRenderer.OnGetMixTextureListener createMixTextureListener() {
        return null;
    }

    @Override
    protected void onCleanup() {

    }

    @Override
    public void onPushPause() {

    }

    @Override
    public void onPushResume() {

    }
}
