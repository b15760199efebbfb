/*
 * @Keep holder of prefix and suffix URL strings, one pair for each kind of Android gift resource:
 * animation, icon, small icon, zip archive, GIF and transparent icon.
 */
package com.galmeto.kkcommon.room.gift;

import android.support.annotation.Keep;

@Keep
public class AllGiftListResourceURL{
    private String android_apng_preURL;//	礼物前缀Url
    private String android_apng_sufURL;//	礼物后缀Url
    private String androidIcon_preURL;//	礼物图标前缀Url
    private String androidIcon_sufURL;//	礼物图标后缀Url
    private String androidSmallIcon_preURL;//	礼物小图标前缀Url
    private String androidSmallIcon_sufURL;//	礼物小图标后缀Url
    private String androidZip_preURL;//	礼物Zip前缀Url
    /**
     * The zip and GIF pairs follow the same prefix and suffix split as the pairs commented above.
     */
    private String androidZip_sufURL;
    private String androidGif_preURL;
    private String androidGif_sufURL;
    private String androidTransparentIcon_preURL;//	礼物透明图标前缀Url
    private String androidTransparentIcon_sufURL;//	礼物透明图标后缀Url
}
