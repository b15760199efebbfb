/*
 * Five status arrays, each with four int slots that start at zero when constructed;
 * ArcSpotlightSticker.process takes an instance of this class.
 */
package com.arcsoft.livebroadcast;

public class ArcSpotlightFaceStatus
{
    public int[] eyeBlinkStatus;
    public int[] eyebrowRaiseStatus;
    public int[] headNodStatus;
    public int[] headShakeStatus;
    public int[] mouthOpenStatus;
    
    public ArcSpotlightFaceStatus() {
        this.mouthOpenStatus = new int[4];
        this.eyeBlinkStatus = new int[4];
        this.eyebrowRaiseStatus = new int[4];
        this.headNodStatus = new int[4];
        this.headShakeStatus = new int[4];
    }
}
