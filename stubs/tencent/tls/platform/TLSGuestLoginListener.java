// Stand-in for the IM login SDK's TLSGuestLoginListener: outcome of a guest sign-in.
package tencent.tls.platform;

public interface TLSGuestLoginListener {
    void OnGuestLoginSuccess(TLSUserInfo userInfo);

    void OnGuestLoginFail(TLSErrInfo errInfo);

    void OnGuestLoginTimeout(TLSErrInfo errInfo);
}
