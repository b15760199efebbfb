// Stand-in for the iFlytek speech SDK's InitListener: told the result code of engine start-up (0 is success).
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
