// Stand-in for the iFlytek speech SDK's RecognizerResult: one result, as the text (JSON when result_type is json) the engine sent.
package com.iflytek.cloud;

public class RecognizerResult {
    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
