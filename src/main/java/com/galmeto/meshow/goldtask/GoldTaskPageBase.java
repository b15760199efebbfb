/*
 * Base page for the sign-in reward grid. It finds the body layout and a RecyclerView, lets
 * subclasses customise both, and lays out the adapter's header, day cells and footer on a
 * four-column grid with computed side margins. Subclasses provide the adapter and the background
 * color, and the page passes LiveStats and status lists on to that adapter. Footer taps that the
 * adapter reports for status 0 open a recharge dialog, while a SignInListener set on the page is
 * handed to the adapter for status-1 taps. The page registers with TaskManager on construction and
 * drops that registration in onInit.
 */
package com.galmeto.meshow.goldtask;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.struct.LiveStats;
import com.galmeto.kkcommon.struct.RankedItem;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.CustomDialog;
import com.galmeto.meshow.room.R;

import java.util.ArrayList;
import java.util.List;

public abstract class GoldTaskPageBase extends GoldTaskViewBase implements ResultCallback {
    protected Context context;
    private LinearLayout bodyLayout;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private GoldTaskStyleBase adapter;
    private String subscribeId;
    private SignInListener listener;

    /**
     * Stores the listener and forwards it to the adapter if one exists. initViews also forwards a
     * listener that was stored before the adapter was created, so either order works.
     */
    public void setListener(SignInListener listener) {
        this.listener = listener;
        if (adapter != null) adapter.setListener(listener);
    }

    public GoldTaskPageBase(Context context, View parent) {
        super(context, parent);
        // The id is kept so onInit can unregister it and clear it exactly once.
        subscribeId = TaskManager.getInstance().register(this);
        this.context = context;
        initViews();
    }

    protected abstract void initBody(LinearLayout body);

    protected abstract void initRecycler(RecyclerView recyclerView);

    /**
     * Subclasses customise the body and the recycler before the layout manager, the decoration and
     * the adapter are attached. The span lookup and the footer listener read the adapter field, so
     * it is assigned here before being set on the RecyclerView.
     */
    protected void initViews() {
        bodyLayout = (LinearLayout) findViewById(R.id.body_ll);
        initBody(bodyLayout);
        recyclerView = (RecyclerView) findViewById(R.id.pay_recycler_view);
        initRecycler(recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        layoutManager = new GridLayoutManager(context, 4);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The header (position 0) fills all 4 columns, the footer (last position) takes 2,
                // and each day cell takes 1. With 10 days that gives the header, two full rows of
                // 4, and then days 9 and 10 sharing the last row with the footer.
                return (position == 0) ? 4 : adapter!=null && position == adapter.getItemCount() - 1 ? 2 : 1;
            }
        });
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int pos = parent.getChildAdapterPosition(view);
                // Spreads the width left over by four 76dp cells across five gaps. For example, a
                // 1080px screen at 3x density gives (1080 - 228 * 4) / 5 = 33px.
                int margin = (AppConfig.screenWidth - CommonUtil.dpToPx(76.0F) * 4) / 5;
                if (pos == 0) {
                    outRect.left = margin;
                    outRect.right = margin;
                } else {
                    // After shifting by one for the header, positions 1, 5, 9 and so on start a
                    // row and also get a left margin; the other positions get only a right margin.
                    int tag = pos - 1;
                    if (tag % 4 == 0) {
                        outRect.left = margin;
                        outRect.right = margin;
                    } else {
                        outRect.left = 0;
                        outRect.right = margin;
                    }
                }
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                c.drawColor(getBgColor());
            }
        });
        adapter = createAdapter();
        // Footer taps that the adapter routes here (status 0) always open the recharge dialog,
        // whatever the task id or day.
        adapter.setAdapterListener(new GoldTaskStyleBase.OnTakeClickListener() {
            @Override
            public void onTake(long taskId, int index) {
                showChargeDialog(context);
            }
        });
        if (listener!=null) adapter.setListener(listener);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Static so it can be shown from any context. Back presses and outside touches do not close
     * it; only its two buttons do.
     */
    public static void showChargeDialog(final Context context){
        CustomDialog.AlertDialogBuilder builderCtrl = new CustomDialog.AlertDialogBuilder(context);
        builderCtrl.setMessage(context.getString(R.string.kk_pay_one_can_take_gold)).setMessageGravity(Gravity.CENTER).setCancelable(false);
        builderCtrl.setNegativeButton(context.getString(R.string.kk_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).setPositiveButton(context.getString(R.string.kk_charge_immediately),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stores a pending tag and sets an app-wide attribute before opening the payment
                // screen, then closes the dialog.
                CommonSettings.getInstance().setPendingTag("632");
                CommonUtil.startPaymentMethods(context);
                KKCommonApplication.getInstance().putAttribute("key_from_recharge_page",true);
                dialog.cancel();
            }
        });
        Dialog customDialog = builderCtrl.create();
        customDialog.setCanceledOnTouchOutside(false);
        customDialog.show();
    }

    protected abstract GoldTaskStyleBase createAdapter();

    protected abstract int getBgColor();


    /**
     * Null data is ignored. When level - 1 is a valid index into seatIds, the grid scrolls that
     * adapter position to the top; for example, level 3 scrolls to position 2.
     */
    public void bindData(final LiveStats data) {
        if (data != null) {
            ArrayList<Integer> list = data.seatIds;
            int signedCount = data.count;
            if (adapter != null) {
                adapter.setData(data);
            }
            if (recyclerView!=null && data.level-1 >= 0 && data.level-1 < data.seatIds.size()) {
                if (layoutManager != null)
                    layoutManager.scrollToPositionWithOffset(data.level-1, 0);
            }
        }

    }

    /**
     * Null or empty lists are ignored, so an empty update never changes the adapter's status.
     */
    public void updateStatus(List<RankedItem> status) {
        if (status != null && status.size() != 0 && adapter != null) {
            adapter.updateTaskStatus(status);
        }
    }


    @Override
    protected void onHide() {
        super.onHide();
    }

    @Override
    protected void onShow() {
        super.onShow();
    }

    @Override
    protected void onInit() {
        super.onInit();
        // Guarded and cleared, so repeated onInit calls unregister only once.
        if (subscribeId != null) {
            TaskManager.getInstance().unregister(subscribeId);
            subscribeId = null;
        }
    }


    @Override
    public void onResult(BaseParser obj) {

    }


    public interface SignInListener {
        void onTake(long taskId, int dayCount);
    }

}
