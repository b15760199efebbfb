/*
 * Presenter that builds the home screen's channel tabs. When no channels are cached, loadChannels
 * shows a list holding only the recommend channel right away, then fetches the ranked channel
 * list. Each ranked channel takes its score from the saved score map, channels not yet listed are
 * appended, and those past the fixed leading count are sorted by score. The result is cached in
 * HomeConfig and sent to the view. It also resolves the user's city from GPS, reports it to the
 * view, and stores tab scores and the selected tab through PlayTogetherConfig.
 */
package com.galmeto.meshow.main.homeFrag.m;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.util.BackgroundExecutor;
import com.galmeto.kkcommon.util.CityIdStore;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.main.homeFrag.HomeConfig;
import com.galmeto.meshow.main.homeFrag.i.HomeInterface;
import com.galmeto.meshow.main.playtogether.config.PlayTogetherConfig;
import com.galmeto.meshow.room.sns.httpparser.TitleListParser;
import com.galmeto.meshow.room.sns.request.RankRequest;
import com.galmeto.meshow.struct.SelectItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeModel extends HomeInterface.IModel<HomeInterface.HomeView> {
    /**
     * Local store for channel scores and the selected tab index.
     */
    private final PlayTogetherConfig playTogetherRepo = new PlayTogetherConfig();
    /**
     * Scores saved by an earlier run, read once when the model is created; scores cached during
     * this run are not read back into it.
     */
    private final Map<String, Integer> rankMap = playTogetherRepo.loadScores();
    /**
     * Scores derived from the first ranked list; built only once per model.
     */
    Map<String, Integer> scoreMap;

    public void loadChannels() {
        if (HomeConfig.getInstance() != null) {
            List<SelectItem> items = HomeConfig.getInstance().getItems();
            // Loads only when no channels are cached or only one is; otherwise the view receives
            // nothing from this call.
            if (items == null || items.size() <= 1) {
                // Shows the recommend channel alone before the network result arrives.
                mergeChannels(null);
                TaskRegistry.getInstance().submit(new RankRequest(new ResultCallback<TitleListParser>() {
                    @Override
                    public void onResult(TitleListParser result) {
                        if (result.getCode() == 0) {
                            cacheScores(result.getTitles());
                            mergeChannels(result.getTitles());
                        }
                    }
                }));
            }
        }
    }

    private void cacheScores(List<SelectItem> scores) {
        // Runs only on the first call; later ranked lists leave the map and the saved scores
        // unchanged.
        if (scoreMap == null) {
            scoreMap = new HashMap<>();
            if (scores != null) {
                for (int i = 0; i < scores.size(); i++) {
                    // The score is 100 minus the sort key, e.g. sortKey 3 gives 97, so a smaller
                    // key means a higher score.
                    scoreMap.put(String.valueOf(scores.get(i).itemId), 100 - scores.get(i).sortKey);
                }
            }
            if (scoreMap.size() > 0) {
                // Saved off the main thread, and only when at least one score was added.
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        playTogetherRepo.saveScores(scoreMap);
                    }
                });
            }
        }
    }

    private void mergeChannels(List<SelectItem> rankList) {
        List<SelectItem> allList = recommendChannel();

        // Called for its side effect: with no area selected and no known location, it starts a
        // location request.
        cityChannel();
        if (rankList != null && rankList.size() != 0) {
            for (int m = 0; m < rankList.size(); m++) {
                SelectItem item = rankList.get(m);
                // Channels without a saved score get 0.
                Integer score = rankMap.get("" + item.itemId);
                if (score == null) {
                    score = 0;
                }
                item.count = score;
                // contains uses SelectItem.equals, so a ranked channel equal to one already listed
                // is not added twice.
                if (!allList.contains(item)) {
                    allList.add(item);
                }
            }

            // Sorting the subList reorders the backing list in place. With liveLimit 1 and counts
            // [recommend, 5, 9] the result is [recommend, 9, 5].
            if (allList.size() >= HomeConfig.getInstance().getLiveLimit()) {
                // sort only the entries after the fixed leading channels, highest count first
                Collections.sort(
                        allList.subList(HomeConfig.getInstance().getLiveLimit(), allList.size())
                        , new Comparator<SelectItem>() {
                    @Override
                    public int compare(SelectItem lhs, SelectItem rhs) {

                        return rhs.count - lhs.count;
                    }
                });
            }
        }
        HomeConfig.getInstance().setItems(allList);

        getView().showChannels(allList);
    }

    @NonNull
    private List<SelectItem> recommendChannel() {
        List<SelectItem> allList = new ArrayList<>();

        // The recommend channel has id 16 and its own icon.
        SelectItem recommend = new SelectItem(16, ResUtil.getStringById(R.string.kk_meshow_channel_recommend_title));
        recommend.selectedId = R.drawable.kk_meshow_channel_recommond;
        allList.add(recommend);
        return allList;
    }

    @NonNull
    private SelectItem cityChannel() {
        String cityInfo = ResUtil.getStringById(R.string.kk_meshow_channel_city_title);
        DebugLog.debug("devlog", "cityInfo = is area selected=" + AppSettings.getInstance().isAreaSelected());
        if (AppSettings.getInstance().isAreaSelected()) {
            cityInfo = AppSettings.getInstance().getAreaName();
        } else {
            CityIdStore.Location2 location = KKCommonApplication.getInstance().location;
            if (location == null) {
                requestLocation();
            } else if (!TextUtils.isEmpty(location.cityName)) {
                cityInfo = location.cityName;
            }
        }
        DebugLog.debug("devlog", "cityInfo =" + cityInfo);
        SelectItem city = new SelectItem(42, cityInfo);
        city.selectedId = R.drawable.kk_meshow_channel_city;
        return city;
    }

    /**
     * With GPS off, it only sets the GPS prompt flag. With GPS on and no stored longitude, it
     * waits for a fix, stores latitude and longitude and resolves the city. Otherwise it resolves
     * the city from the stored coordinates at once while requesting a new fix with the application
     * as callback, which requires the application to implement LocationCallback. The return value
     * is always false.
     */
    private boolean requestLocation() {
        if (!CommonUtil.isGpsEnabled()) {
            if (!AppSettings.getInstance().isHasShowGps()) {
                AppSettings.getInstance().setHasShowGps(true);
            }
        } else {
            if (KKCommonApplication.getInstance().longitude <= 0) {
                CommonUtil.requestLocation(new CommonUtil.LocationCallback() {
                    @Override
                    public void onLocation(double latitude, double longitude) {
                        KKCommonApplication.getInstance().latitude = latitude;
                        KKCommonApplication.getInstance().longitude = longitude;
                        requestCity(latitude, longitude);
                        StatRemark.insertGpsRemark("41", "4109", latitude, longitude);
                    }
                });
            } else {
                CommonUtil.requestLocation((CommonUtil.LocationCallback) KKCommonApplication.getInstance());
                requestCity(KKCommonApplication.getInstance().latitude, KKCommonApplication.getInstance().longitude);
            }
        }
        return false;
    }

    private void requestCity(double latitude, double longitude) {
        CityIdStore store = new CityIdStore();
        // Errors are ignored; on success the location is stored globally and the view is told the
        // city is resolved.
        store.resolve(latitude, longitude, new CityIdStore.LocationCallback() {
            @Override
            public void onError(String err) {

            }

            @Override
            public void onResolved(CityIdStore.Location2 info) {
                KKCommonApplication.getInstance().location = info;
                getView().onCityResolved();
            }
        });
    }

    /**
     * Stores the tab index as a string tag.
     */
    public void saveTabIndex(int tabIndex) {
        if (playTogetherRepo != null) {
            playTogetherRepo.saveTag("" + tabIndex);
        }
    }

}
