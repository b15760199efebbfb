/*
 * Keeps one shared copy of home-screen settings, read from ConfigHolder, together with a login
 * user id taken from AppSettings. init creates the instance through InstanceFactory, and the
 * constructor registers with TaskManager and then calls loadConfig. getInstance returns null
 * before init and after release, since release unregisters and clears the static field. onResult
 * keeps the user id and its stored copy in line with login-related status events.
 */
package com.galmeto.meshow.main.homeFrag;

import com.galmeto.kkcommon.cfg.ConfigHolder;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.ParseResult;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.struct.SelectItem;

import java.util.ArrayList;
import java.util.List;

public class HomeConfig implements ResultCallback<BaseParser> {

    private final String listenerKey;
    private int refreshInterval;
    private int maxRetry;
    private String[] iconUrls;
    private int liveLimit;
    private String[] bannerUrls;
    private String[] tagNames;
    private List<SelectItem> items;
    private long userId;

    private HomeConfig() {
        listenerKey = TaskManager.getInstance().register(this);
        loadConfig();
    }

    public void loadConfig() {
        liveLimit = ConfigHolder.getInstance().getConfig().getLiveLimit();

        refreshInterval = ConfigHolder.getInstance().getConfig().getRefreshInterval();

        maxRetry = ConfigHolder.getInstance().getConfig().getMaxRetry();

        userId = AppSettings.getInstance().getLoginWithoutLogout();

        // The list is created once and then cleared on every load, so callers holding it see it
        // emptied rather than replaced.
        if (items == null) {
            items = new ArrayList<>();
        }
        items.clear();

        bannerUrls = ConfigHolder.getInstance().getConfig().getBannerUrls();

        tagNames = ConfigHolder.getInstance().getConfig().getTagNames();

        iconUrls = ConfigHolder.getInstance().getConfig().getIconUrls();
    }

    static HomeConfig instance;

    public static HomeConfig getInstance() {
        return instance;
    }

    public static void init() {
        instance = InstanceFactory.create();
    }

    /**
     * Items is null afterwards, so clearItems, setItems and the list-handling code must not be
     * used on a released instance.
     */
    public void release() {
        TaskManager.getInstance().unregister(listenerKey);
        items.clear();
        items = null;
        bannerUrls = null;
        instance = null;
    }

    public void clearItems() {
        items.clear();
    }

    @Override
    public void onResult(BaseParser parser) throws Exception {
        if (parser instanceof ParseResult) {
            int code = parser.getStatus();
            switch (code) {
                // This status resets the user id to 0 and saves that value.
                case -65516:
                    userId = 0;
                    AppSettings.getInstance().setLoginWithoutLogout(userId);
                    break;
                case -65501:
                case -65495:
                    // These two statuses take the current user's id only while the stored id is 0,
                    // so an id that is already set is kept.
                    if (userId == 0) {
                        userId = AppSettings.getInstance().getCurrentUserId();
                        AppSettings.getInstance().setLoginWithoutLogout(userId);
                    }
                    break;
            }
        }
    }

    public int getLiveLimit() {
        return liveLimit;
    }

    public List<SelectItem> getItems() {
        return items;
    }

    public void setItems(List<SelectItem> items) {
        // Null or empty input is ignored and the old items stay; otherwise the contents are copied
        // into the existing list.
        if (items != null && items.size() != 0) {
            this.items.clear();
            this.items.addAll(items);
        }
    }

    static class InstanceFactory {
        static HomeConfig create() {
            return new HomeConfig();
        }
    }
}
