// Stand-in for the Agora RTC SDK's RtcEngineEx: the extended engine type; create() is RtcEngine's.
package io.agora.rtc;

public abstract class RtcEngineEx extends RtcEngine {
}
