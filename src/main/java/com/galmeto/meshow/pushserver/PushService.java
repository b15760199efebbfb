package com.galmeto.meshow.pushserver;

/**
 * The app's own push service: the push SDK is started with this class (PushManager.initialize),
 * and the daemon keeps it in the ":pushservice" process. The SDK's service does all the work.
 */
public class PushService extends com.igexin.sdk.PushService {
}
