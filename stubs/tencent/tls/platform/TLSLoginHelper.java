// Stand-in for the IM login SDK's TLSLoginHelper: keeps its settings; it signs nobody in and reaches no server.
package tencent.tls.platform;

import android.content.Context;

public class TLSLoginHelper {
    private static final TLSLoginHelper INSTANCE = new TLSLoginHelper();

    private Context context;
    private long sdkAppId;
    private int accountType;
    private String appVersion;
    private int timeout;
    private int localId;
    private String testHost;
    private boolean testHostOn;

    public static TLSLoginHelper getInstance() {
        return INSTANCE;
    }

    public TLSLoginHelper init(Context context, long sdkAppId, int accountType, String appVersion) {
        this.context = context;
        this.sdkAppId = sdkAppId;
        this.accountType = accountType;
        this.appVersion = appVersion;
        return this;
    }

    /** timeout in milliseconds. */
    public void setTimeOut(int timeout) {
        this.timeout = timeout;
    }

    public void setLocalId(int localId) {
        this.localId = localId;
    }

    public void setTestHost(String host, boolean on) {
        this.testHost = host;
        this.testHostOn = on;
    }

    /** Drops the stored signature of the account; this stand-in stores none, as it signs nobody in. */
    public void clearUserInfo(String identifier) {
    }
}
