// Stand-in for the IM login SDK's TLSErrInfo: why a sign-in or refresh failed. No caller reads it.
package tencent.tls.platform;

public class TLSErrInfo {
}
