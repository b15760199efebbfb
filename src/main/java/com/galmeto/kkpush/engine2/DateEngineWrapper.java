/*
 * Extends the base wrapper for a single remote peer. When the uid set through setRemoteUid decodes
 * its first video frame, a render view is created, bound to that uid and handed to the listener on
 * the handler thread. Frames from other uids are only logged.
 */
package com.galmeto.kkpush.engine2;

import android.content.Context;
import android.view.SurfaceView;

import com.galmeto.kkcommon.util.DebugLog;

public class DateEngineWrapper extends AgoraEngineWrapper {

    private int remoteUid;

    public DateEngineWrapper(PushListener listener) {
        super(listener);
    }

    @Override
    protected void createEngine(Context context) {
        super.createEngine(context);
    }

    public void setRemoteUid(int remoteUid) {
        this.remoteUid = remoteUid;
    }

    /**
     * engine is checked again inside the posted task because releaseEngine2 may null it first.
     * Example: after setRemoteUid(42), uid 42 yields onRemoteSurfaceReady(42, view) while uid 7 is
     * only logged.
     */
    @Override
    public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
        super.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
        if (remoteUid == uid) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (engine != null) {
                        SurfaceView view = engine.createRenderView(context);
                        DebugLog.info("DateAgoraEngine", "");
                        engine.doRenderRemote(uid, view, 1);
                        if (listener != null) {
                            listener.onRemoteSurfaceReady(uid, view);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void releaseEngine2() {
        // Cleared before the shared teardown, so a later session must call setRemoteUid again.
        remoteUid = 0;
        super.releaseEngine2();
    }
}
