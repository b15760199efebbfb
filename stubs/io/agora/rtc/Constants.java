// Stand-in for the Agora RTC SDK's Constants: the profile and role codes the app passes to RtcEngine.
package io.agora.rtc;

public class Constants {
    public static final int CHANNEL_PROFILE_LIVE_BROADCASTING = 1;
    public static final int AUDIO_PROFILE_DEFAULT = 0;
    public static final int CLIENT_ROLE_BROADCASTER = 1;
}
