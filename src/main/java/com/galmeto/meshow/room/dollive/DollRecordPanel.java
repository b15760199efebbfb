/*
 * Shows a two-tab panel of catch records and one doll's detail image, using a single ListView for
 * both tabs. Records come from a UserSnsDetailRequest and reach the list through showRecords,
 * while showDetail supplies the detail from outside. Switching tabs swaps which adapter the list
 * uses and recolours the tab texts and cursors. Opening the records tab always re-requests the
 * records. Opening the detail tab first measures the list's visible height, and detail rows use
 * that height to size their image placeholder.
 */
package com.galmeto.meshow.room.dollive;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.sns.httpparser.CatchRecordParser;
import com.galmeto.meshow.room.sns.request.UserSnsDetailRequest;
import com.galmeto.meshow.room.struct.DollRoomDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * 抓娃娃记录面板
 */
public class DollRecordPanel extends BaseDollView {
    private TextView recordText;
    private TextView detailText;
    private ImageView recordCursor;
    private ImageView detailCursor;
    private LinearLayout recordLayout;
    private LinearLayout detailLayout;
    private ListView recordList;
    private DollRecordAdapter recordAdapter; // 抓中记录
    private DollDetailAdapter detailAdapter; // 抓中详情
    private TextView noRecordText;
    /**
     * Reused each time the detail tab opens, so measuring the visible area does not allocate a new
     * Rect on every switch.
     */
    private Rect visibleRect;
    /**
     * Set from the list's visible rectangle each time the detail tab opens, and read only when a
     * detail row is inflated.
     */
    private int listHeight; // 列表高度

    /**
     * initViews must run first because it creates both adapters, and showRecords ignores results
     * while recordAdapter is null. initViews ends with switchTab(true), which itself calls
     * loadRecords, so constructing the panel submits the record request twice.
     */
    public DollRecordPanel(Context context, View container, DollAdapter adapter, long roomId) {
        super(context, container, adapter, roomId);
        initViews();
        loadRecords();
    }

    /**
     * 加载抓中记录
     */
    public void loadRecords() {
        TaskRegistry.getInstance().submit(new UserSnsDetailRequest(context, roomId, new ResultCallback<CatchRecordParser>() {
            @Override
            public void onResult(CatchRecordParser result) throws Exception {
                // Only a successful result reaches showRecords; on failure the list keeps whatever
                // it showed before.
                if (result.isSuccess()) {
                    showRecords(result.getCatchRecords());
                }
            }
        }));
    }

    /**
     * 显示抓中记录
     */
    public void showRecords(List<DollTextInfo> records) {
        // A non-empty result always shows the list. An empty one swaps to the empty text only when
        // the record adapter is the one attached, so an empty reply that arrives while the detail
        // tab is open leaves the detail visible.
        if (recordAdapter != null) {
            if (records.size() > 0) {
                recordList.setVisibility(View.VISIBLE);
                noRecordText.setVisibility(View.GONE);
                recordAdapter.setItems(records);
            } else {
                recordAdapter.setItems(records);
                if (recordList.getAdapter() == recordAdapter) {
                    recordList.setVisibility(View.GONE);
                    noRecordText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 显示抓中娃娃详情
     */
    public void showDetail(DollRoomDetail detail) {
        if (detailAdapter != null) {
            // The detail tab always holds a single row, and each call replaces the previous
            // detail. A null detail still yields one row, which getView leaves unbound.
            List<DollRoomDetail> details = new ArrayList<>();
            details.add(detail);
            detailAdapter.setItems(details);
        }
    }

    protected void initViews() {
        recordText = (TextView) findView(R.id.record_text);
        detailText = (TextView) findView(R.id.doll_detail);
        recordCursor = (ImageView) findView(R.id.iv_record_cursor);
        detailCursor = (ImageView) findView(R.id.iv_detail_cursor);
        recordLayout = (LinearLayout) findView(R.id.ll_record_text);
        detailLayout = (LinearLayout) findView(R.id.ll_doll_detail);
        noRecordText = (TextView) findView(R.id.tv_no_record);

        recordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(true);
            }
        });
        detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(false);
            }
        });
        recordList = (ListView) findView(R.id.list);
        recordAdapter = new DollRecordAdapter();
        detailAdapter = new DollDetailAdapter();
        switchTab(true);
    }

    /**
     * 切换记录和详情
     */
    private void switchTab(boolean isRecord) {
        if (isRecord) {
            // The adapter is attached before the visibility check, so the empty-text choice uses
            // the records already held; the new request then updates them through showRecords.
            recordList.setAdapter(recordAdapter);
            recordText.setTextColor(context.getResources().getColor(R.color.kk_333333));
            recordCursor.setVisibility(View.VISIBLE);
            detailText.setTextColor(context.getResources().getColor(R.color.kk_999999));
            detailCursor.setVisibility(View.GONE);
            if (recordAdapter.getCount() > 0) {
                recordList.setVisibility(View.VISIBLE);
                noRecordText.setVisibility(View.GONE);
            } else {
                recordList.setVisibility(View.GONE);
                noRecordText.setVisibility(View.VISIBLE);
            }
            loadRecords();
        } else {
            if (visibleRect == null) {
                visibleRect = new Rect();
            }
            // Measured before the adapter swap, while the list still has its record-tab layout.
            // The rectangle is in the list's own coordinates, so bottom equals the visible height
            // when the top is not clipped; a list showing 600 px gives detail placeholders 600 px
            // tall.
            recordList.getLocalVisibleRect(visibleRect);
            listHeight = visibleRect.bottom;
            // The list is shown and the empty text hidden no matter how many details are loaded.
            recordList.setVisibility(View.VISIBLE);
            noRecordText.setVisibility(View.GONE);
            recordList.setAdapter(detailAdapter);
            recordText.setTextColor(context.getResources().getColor(R.color.kk_999999));
            recordCursor.setVisibility(View.GONE);
            detailText.setTextColor(context.getResources().getColor(R.color.kk_333333));
            detailCursor.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 抓中娃娃详情
     */
    private class DollDetailAdapter extends BaseAdapter {
        private List<DollRoomDetail> items = new ArrayList<>();

        public DollDetailAdapter() {

        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * A null list is ignored and the old rows stay. Otherwise the rows are copied into the
         * adapter's own list and the view is refreshed.
         */
        public void setItems(List<DollRoomDetail> list) {
            if (list != null) {
                items.clear();
                items.addAll(list);
                notifyDataSetChanged();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DollDetailHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.kk_doll_detail_item, parent, false);
                holder = new DollDetailHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.imageHolder = convertView.findViewById(R.id.image_holder);
                convertView.setTag(holder);
                // The placeholder height is applied only when a row is inflated, so a recycled row
                // keeps the listHeight measured when it was created rather than the latest one.
                ViewGroup.LayoutParams layoutParams = holder.imageHolder.getLayoutParams();
                layoutParams.height = listHeight;
                holder.imageHolder.setLayoutParams(layoutParams);
            } else {
                holder = (DollDetailHolder) convertView.getTag();
            }

            DollRoomDetail detail = items.get(position);
            if (detail != null) {
                // The image spans the screen width with a wrapping height, capped at five widths
                // tall; on a 1080 px screen the cap is 5400 px. fitCenter scales the bitmap loaded
                // from dollDesc within those bounds.
                int width = AppConfig.screenWidth;
                ViewGroup.LayoutParams layoutParams = holder.image.getLayoutParams();
                layoutParams.width = width;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                holder.image.setLayoutParams(layoutParams);
                holder.image.setMaxWidth(width);
                holder.image.setMaxHeight(width * 5); // 娃娃详情图最大高度
                Glide.with(context).load(detail.dollDesc).asBitmap().fitCenter().into(holder.image);
                holder.name.setVisibility(View.GONE);
            }
            return convertView;
        }

        class DollDetailHolder {
            public ImageView image;
            public TextView name;
            public View imageHolder;
        }
    }

    /**
     * 抓中记录
     */
    private class DollRecordAdapter extends BaseAdapter {
        private List<DollTextInfo> items = new ArrayList<>();

        public DollRecordAdapter() {

        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Same replace-and-refresh rule as the detail adapter: a null list keeps the current
         * records.
         */
        public void setItems(List<DollTextInfo> list) {
            if (list != null) {
                items.clear();
                items.addAll(list);
                notifyDataSetChanged();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DollRecordHolder holder;
            // Rows are recycled through the holder stored in the view tag, so the view lookups run
            // once per inflated row.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.kk_grab_doll_record, parent, false);
                holder = new DollRecordHolder();
                holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
                holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                convertView.setTag(holder);
            } else {
                holder = (DollRecordHolder) convertView.getTag();
            }
            DollTextInfo info = items.get(position);
            if (info != null) {
                // The title field is loaded as the avatar and decoded at a 44 dp square, with a
                // default avatar shown until it arrives. subtitle and detail fill the nickname and
                // time lines.
                Glide.with(context).load(info.title).asBitmap().placeholder(R.drawable.kk_head_avatar_nosex)
                        .override(CommonUtil.dpToPx(44.0F), CommonUtil.dpToPx(44.0F)).into(holder.avatar);
                holder.nickname.setText(info.subtitle);
                holder.time.setText(info.detail);
            }
            return convertView;
        }

        class DollRecordHolder {
            public CircleImageView avatar;
            public TextView nickname;
            public TextView time;
        }
    }
}
