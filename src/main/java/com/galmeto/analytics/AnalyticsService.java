package com.galmeto.analytics;

import android.content.Context;

import com.galmeto.analytics.db.DBAccessor;
import com.galmeto.analytics.http.HttpManager;
import com.galmeto.analytics.utils.Log;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stores each event in the analytics database and uploads stored events. An event sent "in time"
 * is uploaded on its own at once; if that fails it joins the batched events.
 */
public class AnalyticsService {
    private static final String TAG = AnalyticsService.class.getSimpleName();

    private final Context context;
    private final UploadMode uploadMode;
    private final DBAccessor dbAccessor;

    public AnalyticsService(Context context, UploadMode uploadMode) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.uploadMode = uploadMode;
        this.dbAccessor = DBAccessor.getInstance(this.context);
    }

    public Context getContext() {
        return context;
    }

    public void onEvent(String eventId, JSONObject eventData, boolean inTime) {
        onEvent(eventId, eventData == null ? null : eventData.toString(), inTime);
    }

    public void onEvent(String eventId, Map<String, String> eventData, boolean inTime) {
        onEvent(eventId, eventData == null ? null : new JSONObject(eventData).toString(), inTime);
    }

    public void onEvent(String eventId, String eventData, final boolean inTime) {
        if (!AnalyticsConfig.isAnalyticOn()) {
            return;
        }
        Log.d(TAG, "onEvent " + eventId + " inTime=" + inTime + " " + eventData);
        dbAccessor.insertAnalyticsData(new DBAccessor.InsertListener() {
            @Override
            public void onInsert(long insertId) {
                if (insertId == -1) {
                    return;
                }
                if (inTime) {
                    sendById(insertId);
                } else if (uploadMode == UploadMode.constantly) {
                    sendAllData();
                }
            }
        }, eventId, eventData, inTime);
    }

    private void sendById(final long id) {
        dbAccessor.queryEventById(new DBAccessor.QueryEventByIdListener() {
            @Override
            public void onQueryEventById(JSONArray jsonArray) {
                upload(jsonArray, new UploadResult() {
                    @Override
                    public void onResult(boolean success) {
                        if (success) {
                            dbAccessor.deleteAnalyticsDataById(null, id);
                        } else {
                            dbAccessor.updateEventBatchedStatus(null, id);
                        }
                    }
                });
            }
        }, id);
    }

    /**
     * Uploads the newest stored events (at most 100) and deletes them once the server took them.
     */
    public void sendAllData() {
        if (!AnalyticsConfig.isAnalyticOn()) {
            return;
        }
        dbAccessor.queryEvents(new DBAccessor.QueryEventsListener() {
            @Override
            public void onQueryEvents(JSONArray jsonArray) {
                upload(jsonArray, new UploadResult() {
                    @Override
                    public void onResult(boolean success) {
                        if (success) {
                            dbAccessor.delete100OrderByTime(null);
                        }
                    }
                });
            }
        });
    }

    private interface UploadResult {
        void onResult(boolean success);
    }

    private void upload(JSONArray jsonArray, final UploadResult result) {
        String data = DataFormat.format(context, jsonArray);
        if (data == null || AnalyticsConfig.getServerUrl() == null) {
            return;
        }
        HttpManager.getInstance().request(data, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "upload failed " + e.getMessage());
                result.onResult(false);
            }

            @Override
            public void onResponse(Call call, Response response) {
                Log.d(TAG, "upload response " + response.code());
                result.onResult(response.isSuccessful());
                response.close();
            }
        });
    }

    public void onDestroy() {
        dbAccessor.closeDB();
    }
}
