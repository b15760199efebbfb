// Stand-in for the Agora RTC SDK's IRtcEngineEventHandler: the base of the app's RTC event handler and the data types its callbacks carry.
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {

    /**
     * Volume of one speaker; uid 0 is the local user.
     */
    public static class AudioVolumeInfo {
        public int uid;
        public int volume;
    }

    /**
     * Call statistics of a session.
     */
    public static class RtcStats {
    }
}
