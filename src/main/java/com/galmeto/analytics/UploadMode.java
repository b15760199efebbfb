package com.galmeto.analytics;

/**
 * When stored events are uploaded.
 */
public enum UploadMode {
    /** Upload the stored events after every event. */
    constantly
}
