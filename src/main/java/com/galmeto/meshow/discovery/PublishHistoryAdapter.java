/*
 * Builds the rows of the publish history list from the activity's records, mediaMap and
 * progressMap, which it reads directly through the activity reference. Each row shows the
 * topic-prefixed text, a thumbnail, a photo count or play button, a relative time, and either a
 * status label or a progress bar. Type 1 thumbnails are decoded on the UI thread and other types
 * load through BitmapLoadTask in the background; both go through BitmapCache keyed by file path.
 * getView also rewrites record.status for tasks not in status 3 or 4, and the retry label hands
 * the task back to DynamicPublishManager.
 */
package com.galmeto.meshow.discovery;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.bangim.frame.util.ImLogger;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.cache.BitmapCache;
import com.galmeto.meshow.room.util.RoomCommonUtils;

import java.io.File;

import org.lasque.tusdk.core.utils.image.BitmapHelper;

class PublishHistoryAdapter extends BaseAdapter {
    /**
     * Shared with the activity: records, mediaMap and progressMap are its fields, so changes made
     * there show after notifyDataSetChanged.
     */
    final DynamicPublishHistoryActivity activity;

    PublishHistoryAdapter(DynamicPublishHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object getItem(int position) {
        return getRecord(position);
    }

    @Override
    public int getCount() {
        return activity.records == null ? 0 : activity.records.size();
    }

    /**
     * Holds a row's views and is stored as the row's tag, so recycled rows skip findViewById.
     */
    class ViewHolder{
        ImageView thumbnail;//缩略图
        TextView infoText;//文字信息
        TextView timeText;//时间
        TextView actionText;//动作
        ProgressBar progressBar;
        TextView countText;
        ImageView playIcon;
    }

    public DynamicPublishTask getRecord(int position) {
        return activity.records.get(position);
    }
    @Override
    public long getItemId(int position) {
        // Positions double as ids; rows have no stable id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(activity);
            convertView = inflater.inflate(R.layout.kk_my_publish_dynamic_item, parent, false);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.dynamic_pic);
            holder.countText = (TextView) convertView.findViewById(R.id.dynamic_pic_count);
            holder.infoText = (TextView) convertView.findViewById(R.id.dynamic_info);
            holder.timeText = (TextView) convertView.findViewById(R.id.dynamic_time);
            holder.actionText = (TextView) convertView.findViewById(R.id.dynamic_action);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.dynamic_progress);
            holder.playIcon = (ImageView) convertView.findViewById(R.id.dynamic_play);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final DynamicPublishTask record = activity.records.get(position);
        String title = record.dynamic.topic;
        String content = record.dynamic.content;
        SpannableString ssb = null;
        if (!TextUtils.isEmpty(title)) {
            title = RoomCommonUtils.wrapTopic(title);
            // With a topic the text becomes the wrapped topic, two spaces, then the content, and
            // the span colours only the first title.length() characters, that is the wrapped
            // topic.
            content = title + "  " + content;
            ssb = new SpannableString(content);
            ForegroundColorSpan color = new ForegroundColorSpan(ResUtil.getColor2(R.color.kk_style_color));
            ssb.setSpan(color, 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (ssb == null) {
            holder.infoText.setText(content);
        } else {
            holder.infoText.setText(ssb);
        }
        // Recycled rows keep the last image and tag, so both are reset before this record's media
        // is looked up; rows without media keep the default image.
        holder.thumbnail.setImageResource(R.drawable.kk_dynamic_img_default);
        holder.thumbnail.setTag(null);
        // mediaMap.get can return null for a dynamicId that has no entry, so that case is checked
        // before the size() call.
        if (activity.mediaMap.size() >= 1 && activity.mediaMap.get(record.dynamicId) != null && activity.mediaMap.get(record.dynamicId).size() > 0) {
            // Type 1: the first file is decoded here on the UI thread, rotated when its EXIF
            // rotation is positive, compressed, and cached under its path.
            if (record.dynamic.type == 1) {
                final String path = activity.mediaMap.get(record.dynamicId).get(0).path;
                Bitmap bitmap = BitmapCache.getInstance(activity).get(path);
                if (bitmap == null) {
                    File imgFile = new File(path);
                    if (imgFile.exists()) {
                        bitmap = BitmapHelper.getBitmap(imgFile);
                        if (bitmap != null) {
                            int rotation = CommonUtil.readExifRotation(path);
                            if (rotation > 0) {
                                bitmap = CommonUtil.rotateBitmap(CommonUtil.compressBitmap(bitmap), rotation);
                            } else {
                                bitmap = CommonUtil.compressBitmap(bitmap);
                            }
                            BitmapCache.getInstance(activity).put(path, bitmap);
                        }
                    }
                }
                holder.thumbnail.setImageBitmap(bitmap);
            } else {
                // Other types load a thumbnail in the background; the path is stored in the tag
                // first so the callback can check it.
                final String path = activity.mediaMap.get(record.dynamicId).get(0).path;
                Bitmap bitmap = BitmapCache.getInstance(activity).get(path);
                if (bitmap == null) {
                    holder.thumbnail.setTag(path);
                    new BitmapLoadTask() {
                        @Override
                        protected void onPostExecute(Object o) {
                            // The holder belongs to a recycled row, so a late result is shown only
                            // while the row still waits for this path.
                            if (path.equals(holder.thumbnail.getTag())) {
                                showBitmap((Bitmap) o);
                            }
                        }

                        protected void showBitmap(Bitmap bitmap) {
                            holder.thumbnail.setImageBitmap(bitmap);
                        }
                    }.execute(new String[]{path});
                } else {
                    holder.thumbnail.setImageBitmap(bitmap);
                }
            }
        }
        // Both are hidden first and shown only when this record needs them, since rows are reused.
        holder.playIcon.setVisibility(View.GONE);
        holder.countText.setVisibility(View.GONE);
        if (record.dynamic.type == 1) {
            // More than one file shows a count, e.g. three photos give "+3"; a single photo shows
            // none.
            if (activity.mediaMap.get(record.dynamicId) != null && activity.mediaMap.get(record.dynamicId).size() > 1) {
                holder.countText.setVisibility(View.VISIBLE);
                holder.countText.setText("+" + activity.mediaMap.get(record.dynamicId).size());
            }
        } else {
            holder.countText.setVisibility(View.GONE);
            // Only type 3 with at least one file gets a play button, which opens the first file's
            // path in the video player.
            if (activity.mediaMap.get(record.dynamicId) != null && activity.mediaMap.get(record.dynamicId).size() >= 1 && record.dynamic.type == 3) {
                holder.playIcon.setVisibility(View.VISIBLE);
                holder.playIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String path = activity.mediaMap.get(record.dynamicId).get(0).path;
                        if (!TextUtils.isEmpty(path)) {
                            RoomCommonUtils.openNewsVideoPlayer(activity, 0, path, null, 3);
                        }
                    }
                });
            }
        }

        String timeStr = CommonUtil.formatRelativeTime(activity, record.createTime);
        holder.timeText.setText(timeStr);

        // Colour, visibility and click listener are reset because a recycled row may still carry
        // the retry styling or a hidden label.
        holder.actionText.setTextColor(ResUtil.getColor2(R.color.kk_999999));
        holder.actionText.setVisibility(View.VISIBLE);
        holder.actionText.setOnClickListener(null);
        // Any status other than 3 or 4 is rewritten each time the row is drawn: 0 (waiting) while
        // isPublishing returns true for the task, else 5 (retry), so a 0 set elsewhere becomes 5
        // unless the manager still reports it.
        if (record.status != 3 && record.status != 4) {
            if (DynamicPublishManager.getInstance().isPublishing(record.dynamicId)) {
                ImLogger.debug("hsw","waiting +" + record.dynamicId);
                record.status = 0;
            } else {
                record.status = 5;
            }
        }
        if (record.status == 3) {
            holder.actionText.setText(R.string.kk_dynamic_checking);
        } else if (record.status == 5) {//重试
            holder.actionText.setTextColor(ResUtil.getColor2(R.color.kk_style_color));
            holder.actionText.setText(R.string.kk_dynamic_publish_retry);
            holder.actionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry marks the task uploading (4), or waiting (0) when the manager's
                    // publishing flag is set, before queueing it again with addTask and redrawing.
                    record.status = 4;
                    if (DynamicPublishManager.getInstance().publishing) {
                        record.status = 0;
                    }
                    DynamicPublishManager.getInstance().addTask(record);
                    notifyDataSetChanged();
                }
            });
        } else if (record.status == 0) {
            holder.actionText.setText(R.string.kk_dynamic_waiting);
        } else if (record.status == 4) {
            holder.actionText.setText(R.string.kk_dynamic_uploading);
        }

        // A missing value or one under 0.1 percent hides the bar; otherwise the label is hidden
        // and the bar shows the whole-number part, e.g. 37.8 shows 37.
        Float progress = activity.progressMap.get(record.dynamicId);
        if (progress != null && progress >= 0.1) {
            holder.actionText.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setProgress(progress.intValue());
        } else {
            holder.progressBar.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Raw AsyncTask: execute is given a String[] as its varargs array, so doInBackground's params
     * is that array and the cast to String[] holds.
     */
    class BitmapLoadTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return loadBitmap((String[]) params);
        }

        /**
         * Uses only data[0]; the thumbnail is cached under the path when the file exists, and null
         * is returned when it does not.
         */
        protected Bitmap loadBitmap(String... data) {
            File imgFile = new File(data[0]);
            Bitmap temp = null;
            if (imgFile.exists()) {
                temp = CommonUtil.loadThumbnail(data[0]);
                BitmapCache.getInstance(activity).put(data[0], temp);
            }
            return temp;
        }
    }
}
