// Stand-in for the Aliyun OSS SDK's ClientException: a failure on this side, such as a file that cannot be read.
package com.alibaba.sdk.android.oss;

public class ClientException extends Exception {
    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
