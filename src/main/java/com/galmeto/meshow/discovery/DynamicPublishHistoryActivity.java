/*
 * Shows the user's queued and sent dynamics as a list and keeps each row's status and upload
 * progress current. On create it registers with the DynamicPublishManager singleton as listener
 * and context, loads the task list and each task's media into records and mediaMap, then resumes
 * publishing and asks the server about tasks in status 3. Manager callbacks are posted to the
 * main-thread handler, where they update progressMap and task status and redraw the list through
 * the shared adapter. A long press opens a delete menu that refuses tasks in status 3 or 4.
 * onDestroy undoes the registration and drops pending posts.
 */
package com.galmeto.meshow.discovery;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.struct.AccountInfo;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.ContextMenu;
import com.galmeto.meshow.room.sns.httpparser.NewsStateParser;
import com.galmeto.meshow.room.sns.request.RoomDetailRequest;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class DynamicPublishHistoryActivity extends BaseActivity implements DynamicPublishManager.PublishListener {
    private ListView historyList;
    /**
     * Created during field initialization, before records is set; the adapter reports zero rows
     * while records is still null.
     */
    BaseAdapter adapter = new PublishHistoryAdapter(this);
    List<DynamicPublishTask> records;
    /**
     * Media lists keyed by dynamicId, filled once in setupViews; the adapter reads it to pick the
     * thumbnail, the photo count and the play button.
     */
    HashMap<Long, List<PublishMedia>> mediaMap = new HashMap<>();
    /**
     * Upload percentage (0 to 100) per dynamicId; onProgress sets it and publish or failure resets
     * it to 0, which hides that row's progress bar.
     */
    HashMap<Long, Float> progressMap = new HashMap<>();
    /**
     * Created with the activity on the main thread, so runnables posted from manager callbacks run
     * on the UI thread.
     */
    Handler handler = new Handler();
    ContextMenu deleteDialog;
    private View emptyView;
    /**
     * Row index of the last long press, read later by the delete menu's click handler.
     */
    public int selectedPosition;

    /**
     * Linear search by dynamicId; returns null when the task is no longer in records, for example
     * after it was deleted, and every caller checks for that.
     */
    public DynamicPublishTask findRecord(long id) {
        for (int i = 0; i < records.size(); i++) {
            if (records.get(i).dynamicId == id) return records.get(i);
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_dynamic_publish_history);
        // The listener is added before publishNext, so this screen is already registered when
        // publishing resumes.
        DynamicPublishManager.getInstance().addListener(this);
        DynamicPublishManager.getInstance().pushContext(this);
        setupViews();
        DynamicPublishManager.getInstance().publishNext();
    }

    private void setupViews() {
        initTitleBar(getString(R.string.kk_my_publish), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the base back handling directly and skips this class's onBackPressed, so
                // the title-bar back logs page 98 instead of 97.
                DynamicPublishHistoryActivity.super.onBackPressed();
                StatRemark.insertPage(DynamicPublishHistoryActivity.this, "83", "98");
            }
        }, null);

        createDeleteDialog();

        historyList = (ListView) findViewById(R.id.dynamic_history_list);
        emptyView = findViewById(R.id.dynamic_no_data);
        historyList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPosition = position;
                deleteDialog.showDialog();
                return false;
            }
        });
        // records is the list returned by the manager; deletions below call remove on it as well
        // as removeDynamic.
        records = DynamicPublishManager.getInstance().getPublishTasks();
        updateEmptyView();
        for (int i = 0; i < records.size(); i++) {
            DynamicPublishTask task = records.get(i);
            List<PublishMedia> files = DynamicPublishManager.getInstance().getPublishFiles(task.dynamicId);
            mediaMap.put(records.get(i).dynamicId, files);
            // For media type 3 the first file's location is copied into detail: the remote url
            // when isRemote is set, otherwise the local path, with its duration going into
            // lastLogin.
            if (task.dynamic.type == 3 && files != null && files.size() != 0) {
                if (task.dynamic.detail == null) {
                    task.dynamic.detail = new AccountInfo();
                }
                PublishMedia f = files.get(0);
                task.dynamic.detail.name = f.isRemote ? f.url : f.path;
                task.dynamic.detail.lastLogin = f.duration;
                task.dynamic.detail.enabled = f.isRemote;
            }
        }
        // The adapter is attached only after mediaMap and the type 3 details are filled, so the
        // first draw sees them.
        historyList.setAdapter(adapter);
        // Runs last because it reads the records loaded above.
        queryPublishStatus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatRemark.insertPage(this, "83", "99");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        StatRemark.insertPage(this, "83", "97");
    }

    private void createDeleteDialog() {
        if (deleteDialog == null) {
            deleteDialog = new ContextMenu(this);
            deleteDialog.addItemWithColor(
                    R.string.kk_dynamic_del,
                    R.color.kk_style_color,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // selectedPosition comes from the last long press; tasks in status 3
                            // or 4 are kept, with a toast explaining why.
                            DynamicPublishTask task = records.get(selectedPosition);
                            if (task.status == 3) {
                                CommonUtil.showShortToast((Context) DynamicPublishHistoryActivity.this, getString(R.string.kk_dynamic_checking_cant_del));
                                deleteDialog.dismiss();
                                return;
                            }
                            if (task.status == 4) {
                                CommonUtil.showShortToast((Context) DynamicPublishHistoryActivity.this, getString(R.string.kk_dynamic_publishing_cant_del));
                                deleteDialog.dismiss();
                                return;
                            }
                            if (task != null) {
                                DynamicPublishManager.getInstance().removeDynamic(task.dynamicId);
                            }
                            // The row is dropped locally as well as in the manager, then the empty
                            // view and the list are refreshed.
                            records.remove(task);
                            updateEmptyView();
                            adapter.notifyDataSetChanged();
                            deleteDialog.dismiss();
                            StatRemark.insertPage(DynamicPublishHistoryActivity.this, "83", "9102");
                        }
                    });
            deleteDialog.prepare();
        }
    }

    private void updateEmptyView() {
        if (records.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            historyList.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            historyList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Collects the positive timestamps of status 3 tasks into a comma-separated list, e.g. 101 and
     * 205 build "101,205," and the last character is cut to give "101,205". With no such task no
     * request is sent.
     */
    private void queryPublishStatus() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < records.size(); i++) {
            DynamicPublishTask task = records.get(i);
            if (task.status == 3) {
                if (task.dynamic.timestamp > 0) {
                    sb.append(task.dynamic.timestamp).append(",");
                }
            }
        }
        if (sb.length() == 0) return;
        String noStr = sb.substring(0, sb.length() - 1);
        RoomDetailRequest request = new RoomDetailRequest(this, noStr, new ResultCallback<NewsStateParser>() {
            @Override
            public void onResult(NewsStateParser newsStateParser) {
                if (newsStateParser.isSuccess()) {
                    HashMap<Long, Integer> states = newsStateParser.getStateMap();
                    // Walks backwards so removing an entry does not shift the ones still to visit.
                    // Each task takes its state from the map by timestamp; states 0, 1 and 2
                    // remove it from the manager and the list, and any exception for a task leaves
                    // it where it is.
                    for (int i = records.size() - 1; i >= 0; i--) {
                        DynamicPublishTask task = records.get(i);
                        try {
                            task.status = states.get(task.dynamic.timestamp);
                            if (task.status == 1 || task.status == 2 || task.status == 0) {//delete
                                DynamicPublishManager.getInstance().removeDynamic(task.dynamicId);
                                records.remove(task);
                            }
                        } catch (Exception e) {
                        }
                    }
                    updateEmptyView();
                    adapter.notifyDataSetChanged();
                }
            }
        });
        TaskRegistry.getInstance().submit(request);
    }

    @Override
    public void onProgress(final Long nBytesWritten, final Long totalSize, final Long dynamicId) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                // For 512 of 2048 bytes this gives 512 / 2048 * 100 = 25.0; the adapter shows the
                // bar once the value reaches 0.1.
                float percent = nBytesWritten * 1.0f / totalSize * 100;
                progressMap.put(dynamicId, percent);
                DynamicPublishTask task = findRecord(dynamicId);
                // Any progress marks the task as status 4, which the adapter shows as uploading.
                if (task != null) task.status = 4;
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onUploaded(JSONObject result) {

    }

    @Override
    public void onError(Throwable error, JSONObject errorResp) {

    }

    @Override
    public void onPublished(final Long dynamicId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Resetting to 0 hides the progress bar, and status 3 makes the row show the
                // checking text.
                progressMap.put(dynamicId, 0.0f);
                DynamicPublishTask task = findRecord(dynamicId);
                if (task != null) {
                    task.status = 3;
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onPublishFailed(final Long dynamicId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (dynamicId != null) {
                    progressMap.put(dynamicId, 0.0f);
                    DynamicPublishTask task = findRecord(dynamicId);
                    if (task != null) {
                        // Status 0 here; on redraw the adapter turns it into 5 (retry) unless the
                        // manager still reports the task as publishing.
                        task.status = 0;
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DynamicPublishManager.removeListener(this);
        DynamicPublishManager.popContext(this);
        // Drops runnables still queued from callbacks so they do not touch the list after destroy.
        handler.removeCallbacksAndMessages(null);
    }
}
