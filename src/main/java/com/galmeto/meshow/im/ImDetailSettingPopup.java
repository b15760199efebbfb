/*
 * Supplies the settings panel for one IM conversation, holding the PhotoAlbum passed in as the
 * panel's user and a detail mode set from outside. The mode only changes the default height: in
 * HORI it is the screen width minus 51dp, otherwise the base panel's height. The other overrides
 * return fixed resource ids.
 */
package com.galmeto.meshow.im;

import android.content.Context;

import com.galmeto.bangim.app.common.view.BaseIMSettingPanel;
import com.galmeto.bangim.app.common.view.BaseImDetailView;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.struct.PhotoAlbum;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.R;

public class ImDetailSettingPopup extends BaseIMSettingPanel {

    private PhotoAlbum settings;
    /**
     * Stays DEFAULT until setViewMode is called, so the base height is used unless HORI is set.
     */
    private BaseImDetailView.DetailMode viewMode = BaseImDetailView.DetailMode.DEFAULT;


    public ImDetailSettingPopup(Context context, String sessionId, PhotoAlbum settings) {
        super(context, sessionId);
        this.settings = settings;
    }


    public void setViewMode(BaseImDetailView.DetailMode mode) {
        viewMode = mode;
    }


    @Override
    public int getDefaultHeight() {

        // Example: with a 1080px screen width and 51dp equal to 153px, HORI gives 927px.
        return BaseImDetailView.DetailMode.HORI.equals(viewMode) ? AppConfig.screenWidth - CommonUtil.dpToPx(51.0f) : super.getDefaultHeight();
    }


    @Override
    public PhotoAlbum getUser() {
        return settings;
    }

    @Override
    public int getLayoutId() {
        return R.layout.kk_meshow_im_detail_setting;
    }

    @Override
    public int getTitleRes() {
        return R.id.dynamic_list_item_delete;
    }

    @Override
    public int getMaxHeight() {
        return R.style.KKRoomPopupLoginAnimation;
    }
}
