// Stand-in for the WeChat SDK's WXMusicObject: a shared piece of music.
package com.tencent.mm.sdk.modelmsg;

public class WXMusicObject implements WXMediaMessage.IMediaObject {
    /** Page of the music. */
    public String musicUrl;
    /** Address of the audio data itself. */
    public String musicDataUrl;
}
