package com.galmeto.meshow.room.dollive;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.sns.httpparser.DollExchangedParser;
import com.galmeto.meshow.room.sns.httpparser.UnExchangesParser;
import com.galmeto.meshow.room.sns.request.TwoIntSnsDetailRequest;
import com.galmeto.meshow.room.sns.request.TwoIntSnsListRequest;
import com.galmeto.meshow.room.struct.DollExchangedBean;
import com.galmeto.meshow.room.struct.UnExchangesBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The two doll groups of "my dolls": dolls still to exchange and dolls already exchanged. The
 * counts come from the doll info of the activity; the lists are loaded page by page. When a list
 * loaded from the server no longer matches the counts shown, the dolls were exchanged meanwhile
 * and the listener is told so that the counts are loaded again.
 */
public class DollExchangeManager {
    private static final int PAGE_SIZE = 20;

    private Activity activity;
    private TextView unExchangedTab;
    private TextView exchangedTab;
    private ExchangeListener listener;
    private int unExchangedCount, exchangedCount;
    private List<UnExchangesBean> unExchanged = new ArrayList<UnExchangesBean>();
    private List<DollExchangedBean> exchanged = new ArrayList<DollExchangedBean>();

    public DollExchangeManager(Activity activity, LinearLayout rootLayout) {
        this.activity = activity;
        unExchangedTab = (TextView) rootLayout.findViewById(R.id.btn_not_convert_to_doll);
        exchangedTab = (TextView) rootLayout.findViewById(R.id.btn_not_convert_to_doll_ticket);
    }

    public void setExchangeListener(ExchangeListener listener) {
        this.listener = listener;
    }

    public void setDollCounts(int unExchangedCount, int exchangedCount) {
        this.unExchangedCount = unExchangedCount;
        this.exchangedCount = exchangedCount;
        if (unExchangedTab != null) {
            unExchangedTab.setText(activity.getString(R.string.kk_wish_tab_not_convert) + "(" + unExchangedCount + ")");
        }
        if (exchangedTab != null) {
            exchangedTab.setText(activity.getString(R.string.kk_converted_exchange) + "(" + exchangedCount + ")");
        }
    }

    /**
     * Loads the first page of both groups again.
     */
    public void refresh() {
        TaskRegistry.getInstance().submit(new TwoIntSnsDetailRequest(activity, 0, PAGE_SIZE, new ResultCallback<UnExchangesParser>() {
            @Override
            public void onResult(UnExchangesParser result) throws Exception {
                if (result.isSuccess()) {
                    unExchanged.clear();
                    unExchanged.addAll(result.getUnExchangesList());
                    checkCounts(result.getCount(), exchangedCount);
                }
            }
        }));
        TaskRegistry.getInstance().submit(new TwoIntSnsListRequest(activity, 0, PAGE_SIZE, new ResultCallback<DollExchangedParser>() {
            @Override
            public void onResult(DollExchangedParser result) throws Exception {
                if (result.isSuccess()) {
                    exchanged.clear();
                    exchanged.addAll(result.getExchangedList());
                    checkCounts(unExchangedCount, result.getCount());
                }
            }
        }));
    }

    private void checkCounts(int unExchangedNow, int exchangedNow) {
        if (unExchangedNow != unExchangedCount || exchangedNow != exchangedCount) {
            setDollCounts(unExchangedNow, exchangedNow);
            if (listener != null) {
                listener.onExchanged();
            }
        }
    }

    public interface ExchangeListener {
        void onExchanged();
    }
}
