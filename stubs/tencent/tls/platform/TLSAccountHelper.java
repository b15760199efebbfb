// Stand-in for the IM login SDK's TLSAccountHelper: keeps its settings; it registers no account and reaches no server.
package tencent.tls.platform;

import android.content.Context;

public class TLSAccountHelper {
    private static final TLSAccountHelper INSTANCE = new TLSAccountHelper();

    private Context context;
    private long sdkAppId;
    private int accountType;
    private String appVersion;
    private int country;
    private int timeout;
    private int localId;
    private String testHost;
    private boolean testHostOn;

    public static TLSAccountHelper getInstance() {
        return INSTANCE;
    }

    public TLSAccountHelper init(Context context, long sdkAppId, int accountType, String appVersion) {
        this.context = context;
        this.sdkAppId = sdkAppId;
        this.accountType = accountType;
        this.appVersion = appVersion;
        return this;
    }

    /** Country calling code, e.g. 86. */
    public void setCountry(int country) {
        this.country = country;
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
}
