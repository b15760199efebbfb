// Stand-in for the IM login SDK's TLSUserInfo: the account a sign-in or refresh was for. No caller reads it.
package tencent.tls.platform;

public class TLSUserInfo {
}
