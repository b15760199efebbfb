package com.galmeto.meshow.room.dollive;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ImageLoaderHelper;
import com.galmeto.meshow.main.DeliverDollActivity;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.sns.httpparser.DollExchangedParser;
import com.galmeto.meshow.room.sns.httpparser.ResultCheckParser;
import com.galmeto.meshow.room.sns.httpparser.UnExchangesParser;
import com.galmeto.meshow.room.sns.request.BadgeRequest;
import com.galmeto.meshow.room.sns.request.TwoIntSnsDetailRequest;
import com.galmeto.meshow.room.sns.request.TwoIntSnsListRequest;
import com.galmeto.meshow.room.struct.DollExchangedBean;
import com.galmeto.meshow.room.struct.UnExchangesBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The two doll groups of "my dolls", each under its tab: dolls still to exchange (51060206) and
 * dolls already exchanged (51060207). The counts come from the doll info of the activity; the lists
 * are loaded page by page. A doll still to exchange is exchanged for doll tickets (51060209, once
 * the convert dialog is confirmed) or sent to DeliverDollActivity with its record, where it is asked
 * to be delivered; an exchanged one shows its tickets or where it goes. When a list loaded from the
 * server no longer matches the counts shown, the dolls were exchanged meanwhile and the listener is
 * told so that the counts are loaded again.
 */
public class DollExchangeManager {
    private static final int PAGE_SIZE = 20;

    private Activity activity;
    private TextView unExchangedTab;
    private TextView exchangedTab;
    private LinearLayout unExchangedList;
    private LinearLayout exchangedList;
    private ExchangeListener listener;
    private int unExchangedCount, exchangedCount;
    private List<UnExchangesBean> unExchanged = new ArrayList<UnExchangesBean>();
    private List<DollExchangedBean> exchanged = new ArrayList<DollExchangedBean>();

    public DollExchangeManager(Activity activity, LinearLayout rootLayout) {
        this.activity = activity;
        unExchangedTab = (TextView) rootLayout.findViewById(R.id.tv_not_convert);
        exchangedTab = (TextView) rootLayout.findViewById(R.id.tv_converted);
        unExchangedList = (LinearLayout) rootLayout.findViewById(R.id.ll_not_convert);
        exchangedList = (LinearLayout) rootLayout.findViewById(R.id.ll_converted);
        unExchangedTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unExchangedList.setVisibility(View.VISIBLE);
                exchangedList.setVisibility(View.GONE);
            }
        });
        exchangedTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exchangedList.setVisibility(View.VISIBLE);
                unExchangedList.setVisibility(View.GONE);
            }
        });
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
                    showUnExchanged();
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
                    showExchanged();
                    checkCounts(unExchangedCount, result.getCount());
                }
            }
        }));
    }

    private void showUnExchanged() {
        unExchangedList.removeAllViews();
        for (final UnExchangesBean doll : unExchanged) {
            View item = dollItem(R.layout.kk_not_convert_item, unExchangedList, doll);
            item.findViewById(R.id.btn_not_convert_to_doll).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, DeliverDollActivity.class);
                    intent.putExtra("record_id", doll.getCatchDollRecordId());
                    activity.startActivity(intent);
                }
            });
            item.findViewById(R.id.btn_not_convert_to_doll_ticket).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DollResultDialog.showConvertDialog(activity, new DollResultDialog.ConvertListener() {
                        @Override
                        public void onConvert() {
                            exchange(doll.getCatchDollRecordId());
                        }
                    });
                }
            });
        }
    }

    private void showExchanged() {
        exchangedList.removeAllViews();
        for (DollExchangedBean doll : exchanged) {
            if (doll.getType() == 2) {
                View item = dollItem(R.layout.kk_converted_send_item, exchangedList, doll);
                ((TextView) item.findViewById(R.id.tv_name)).setText(activity.getString(R.string.kk_converted_send_person, doll.getConsignee()));
                ((TextView) item.findViewById(R.id.tv_phone)).setText(activity.getString(R.string.kk_converted_send_phone, doll.getMobile()));
                ((TextView) item.findViewById(R.id.tv_address)).setText(activity.getString(R.string.kk_converted_send_address, doll.getAddress()));
            } else {
                View item = dollItem(R.layout.kk_converted_item, exchangedList, doll);
                ((TextView) item.findViewById(R.id.tv_count)).setText(activity.getString(R.string.kk_converted_ticket_num, String.valueOf(doll.getDollTicketCount())));
            }
        }
    }

    /** A row of the layout for the doll, with its picture and when it was caught, added to the list. */
    private View dollItem(int layout, LinearLayout list, UnExchangesBean doll) {
        View item = LayoutInflater.from(activity).inflate(layout, list, false);
        ImageLoaderHelper.loadSquareImage(activity, CommonUtil.dpToPx(40.0F), doll.getDollPictureUrl(), (ImageView) item.findViewById(R.id.doll_img));
        ((TextView) item.findViewById(R.id.time)).setText(activity.getString(R.string.kk_converted_catch, doll.getCatchEndTime()));
        list.addView(item);
        return item;
    }

    /** Exchanges the doll of the play record for doll tickets; once done, both groups are loaded again. */
    private void exchange(long recordId) {
        TaskRegistry.getInstance().submit(new BadgeRequest(activity, recordId, new ResultCallback<ResultCheckParser>() {
            @Override
            public void onResult(ResultCheckParser result) throws Exception {
                if (result.isSuccess() && result.getResultFlag()) {
                    CommonUtil.showToastSafely(activity.getString(R.string.kk_dialog_convert_success));
                    refresh();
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
