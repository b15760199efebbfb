// Stand-in for the ArcSoft Spotlight SDK's ArcSpotlightBase: the native engine handle shared by its engine wrappers.
package com.arcsoft.livebroadcast;

public abstract class ArcSpotlightBase
{
    protected long nativeObjectRef;

    /**
     * Returns an ArcSpotlightVersion for the engine behind the handle.
     */
    public abstract Object nativeGetVersion(final long p0);
}
