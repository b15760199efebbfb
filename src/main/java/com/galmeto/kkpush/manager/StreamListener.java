package com.galmeto.kkpush.manager;

/**
 * Stream lifecycle callbacks: a ready signal, the push URL, closing, elapsed seconds and bytes
 * sent.
 */
public interface StreamListener {

    void onStreamReady();

    void onStreamUrl(String pushUrl);

    void onStreamClosed();

    void onDuration(long seconds);

    void onBytesSent(long bytes);

}
