package com.galmeto.kkpush.manager;

import com.galmeto.kkpush.engine.PushEngineControl;

/**
 * Gathers the engine-control, stream and view callback interfaces into one type for a single
 * handler to implement.
 */
public abstract class CombinedPushHandler implements PushEngineControl, StreamListener, PushViewListener{


}
