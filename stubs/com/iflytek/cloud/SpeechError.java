// Stand-in for the iFlytek speech SDK's SpeechError: an error code with its description.
package com.iflytek.cloud;

public class SpeechError extends Exception {
    private final int errorCode;
    private final String description;

    public SpeechError(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
        this.description = description;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * The description, with the error code appended when withCode is true.
     */
    public String getPlainDescription(boolean withCode) {
        return withCode ? description + "(code:" + errorCode + ")" : description;
    }
}
