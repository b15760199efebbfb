// Stand-in for the Cocos2d-x gift engine's GiftAnimationType: the kinds of gift animation GiftPlayCenter can build a scene for.
package org.cocos2dx.lib;

public enum GiftAnimationType {
    SHAPE,
    PARTICLE,
    GIF,
    SWF,
    THREE_DIMENSION,
    SEQUENCE,
    UNKNOWN
}
