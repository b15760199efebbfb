/*
 * Maps each PK user id to a layout region from one mic template, looked up by a fixed template id.
 * The template is fetched at construction, either at once or through a pending callback on
 * MicTemplateManager. addPKPos records a user's region by matching the position flag, and getPKPos
 * returns it as fractions. reset and onDestroy2 clear the map and the template, so addPKPos does
 * nothing until loadPKTemplate runs again.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.DelayedTask;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.struct.Region;
import com.galmeto.meshow.room.onmic.MicTemplateManager;

import java.util.HashMap;

/**
 * 竖屏PK位置管理器。
 */
public class PKPosManager extends BaseRoomPresenter {
    private static final String TAG = PKPosManager.class.getSimpleName();

    /**
     * The values are the template's own Region objects, kept in percent units.
     */
    protected HashMap<Long, MicTemplateManager.Region> regionsByUid = new HashMap<>();

    // 当前正在用的模板
    private MicTemplateManager.Template currentTemplate;

    public PKPosManager() {
        loadPKTemplate();
    }

    @Override
    public void onNewRoom(GiftBundle bundle) {//目前不需要该信息
    }

    @Override
    public void onDestroy2() {
        super.onDestroy2();
        reset();
    }

    /**
     * If the template manager is requesting, the fetch is queued. If it is done, the fetch runs at
     * once. If it is none, the fetch is queued and a default load is started. Until the fetch
     * runs, currentTemplate is null and addPKPos ignores every call.
     */
    public void loadPKTemplate() {
        DebugLog.info(TAG, "setPKTemplate ");
        DelayedTask callback = new DelayedTask() {
            @Override
            public void execute() {
                currentTemplate = MicTemplateManager.getInstance().getTemplate(50403);
                DebugLog.info(TAG, "initPKTemplate after execute  mCurTemplate = " + currentTemplate);
            }
        };

        if (MicTemplateManager.getInstance().getState() == MicTemplateManager.LoadState.requesting) {
            MicTemplateManager.getInstance().addPendingCallback(callback);
        } else if (MicTemplateManager.getInstance().getState() == MicTemplateManager.LoadState.done) {
            callback.execute();
        } else if (MicTemplateManager.getInstance().getState() == MicTemplateManager.LoadState.none) {
            MicTemplateManager.getInstance().addPendingCallback(callback);
            MicTemplateManager.getInstance().loadDefault();
        }
    }

    public void addPKPos(long userId, int pkMicFlag) {
        DebugLog.info(TAG, "addPKPos userId = " + userId + "  pos = " + pkMicFlag);
        // A non-positive id, a negative flag or a missing template is ignored. The first region
        // whose pos matches wins. With no match, any earlier entry for the user stays.
        if (userId <= 0 || pkMicFlag < 0 || currentTemplate == null) {
            return;
        }

        for (MicTemplateManager.Region region : currentTemplate.regions) {
            if (pkMicFlag == region.pos) {
                regionsByUid.put(userId, region);
                break;
            }
        }
    }

    public void clearPKPos() {
        DebugLog.info(TAG, "clearPKPos");
        if (regionsByUid != null && regionsByUid.size() != 0) {
            regionsByUid.clear();
        }
    }

    /**
     * Builds a new Region each call, turning percent values into fractions, so x=25 becomes 0.25.
     * The user id is narrowed to int, and sortIndex takes the template's z.
     */
    public Region getPKPos(long userId) {
        DebugLog.info(TAG, "getPKPos userId = " + userId);
        if (userId <= 0) return null;
        MicTemplateManager.Region source = regionsByUid.get(userId);
        if (source == null) return null;

        Region region = new Region();
        region.uid = (int) userId;
        region.x = source.x * 1.f / 100f;
        region.y = source.y * 1.f / 100f;
        region.width = source.w * 1.f / 100f;
        region.height = source.h * 1.f / 100f;
        region.sortIndex = source.z;

        return region;
    }

    /**
     * Unlike getPKPos, this returns the template's region object itself, still in percent units.
     */
    public MicTemplateManager.Region getRegionByUid(long userId) {
        DebugLog.info(TAG, "getRegionFromUid userId = " + userId);
        if (userId <= 0) return null;
        return regionsByUid.get(userId);
    }

    public void reset() {
        clearPKPos();
        currentTemplate = null;
    }
}
