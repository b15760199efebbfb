// Stand-in for the Cocos2d-x gift engine's GiftPlayHandler: the handle GiftPlayCenter returns for one running gift animation.
package org.cocos2dx.lib;

public interface GiftPlayHandler {
    void cancelGiftAnimation();
}
