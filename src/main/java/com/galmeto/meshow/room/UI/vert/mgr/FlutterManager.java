/*
 * Plays a FlutterView animation when a gift name matches a configured activity. fetchFlutterConfig
 * submits an SnsStatusRequest through TaskRegistry, keeps the returned TagGroup list in
 * activities, preloads each group's item images with Glide, and records today's date in
 * AppSettings. onNewRoom skips that request when a list is already held and the recorded date is
 * today. showActivity finds the first group whose keyword occurs in the gift name and checks that
 * group's time window. It then inflates the FlutterView from its ViewStub on first use and starts
 * it unless it is already running.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.sns.httpparser.EmoticonParser;
import com.galmeto.meshow.room.sns.request.SnsStatusRequest;
import com.galmeto.meshow.room.widget.FlutterView;
import com.galmeto.meshow.struct.TagGroup;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FlutterManager extends BaseRoomPresenter {
    protected Context context;
    protected View rootView;
    protected FlutterView flutterView;
    private List<TagGroup> activities;
    private String tag = FlutterManager.class.getSimpleName();

    public FlutterManager(View rootView, Context context) {
        this.rootView = rootView;
        this.context = context;
    }

    public void showActivity(String giftName) {
        TagGroup tagGroup = findActivityByText(giftName);
        if (tagGroup != null) {
            long now = System.currentTimeMillis();
            // The call is dropped when now is before startTime. Only for groups where hasCount()
            // is true, it is also dropped when now exceeds count. With startTime 1000 and now 500,
            // nothing plays.
            if (now < tagGroup.startTime || (tagGroup.hasCount() && now > tagGroup.count)) {
                DebugLog.warn(tag, "当前不在活动区间内");
                return;
            }

            // ViewStub.inflate replaces the stub in the hierarchy, so a second lookup of
            // stub_flutter would return null; the inflated view is kept in flutterView and reused.
            if (flutterView == null) {
                ViewStub stub = (ViewStub) rootView.findViewById(R.id.stub_flutter);
                if (stub == null) {
                    return;
                }
                flutterView = (FlutterView) stub.inflate().findViewById(R.id.flutter_view);
            }

            // A request that arrives while an animation runs is discarded, not queued.
            if (flutterView.isRunning()) {
                DebugLog.info(tag, "FlutterView isPlaying");
                return;
            } else {
                flutterView.startFlutter(tagGroup);
            }
        }
    }

    public void refreshFlutterConfig() {
        fetchFlutterConfig();
    }

    @Override
    public void onNewRoom(GiftBundle config) {
        // Both conditions are needed. A new manager starts with activities null, so it fetches
        // even if today's date is already stored.
        if (activities != null && isFetchedToday()) {
            return;
        }

        fetchFlutterConfig();
    }

    private void fetchFlutterConfig() {
        DebugLog.warn(tag, "getFlutterConfig");
        TaskRegistry.getInstance().submit(new SnsStatusRequest(context, new ResultCallback<EmoticonParser>() {
            @Override
            public void onResult(EmoticonParser result) throws Exception {
                // A non-zero error code leaves the previous list and the stored date untouched, so
                // the next onNewRoom tries again.
                if (result.getErrorCode() == 0L) {
                    activities = result.getEmoticons();
                    if (activities != null) {
                        for (TagGroup tagGroup : activities) {
                            if (tagGroup.items != null) {
                                for (String picUrl : tagGroup.items) {
                                    // 预加载图片
                                    Glide.with(context)
                                            .load(picUrl)
                                            .asBitmap()
                                            .into(new SimpleTarget<Bitmap>(FlutterView.ICON_SIZE, FlutterView.ICON_HEIGHT) {
                                                // The bitmap is not used here; the load only has
                                                // Glide fetch each image at FlutterView's icon size
                                                // before showActivity needs it.
                                                @Override
                                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                                }
                                            });
                                }
                            }
                        }
                    }
                    // The date is stored even when getEmoticons returned null, but onNewRoom still
                    // refetches then, because activities is null.
                    AppSettings.getInstance().setLastFlutterTime(todayDate());
                }
            }
        }));
    }

    /**
     * Matching is by substring in list order. For the text "big rocket x1", the first group with
     * the keyword "rocket" is returned. A null list or empty text gives null.
     */
    public TagGroup findActivityByText(String text) {
        if (activities == null || TextUtils.isEmpty(text)) {
            return null;
        }
        for (TagGroup activity : activities) {
            if (activity.getTagArray() != null) {
                String[] keywords = activity.getTagArray();
                for (String keyword : keywords) {
                    if (text.contains(keyword)) {
                        return activity;
                    }
                }
            }
        }
        return null;
    }

    /**
     * False when nothing is stored yet; otherwise true only if the stored yyyy-MM-dd string equals
     * today's.
     */
    private boolean isFetchedToday() {
        String lastFlutter = AppSettings.getInstance().getLastFlutterTime();
        return !TextUtils.isEmpty(lastFlutter) && lastFlutter.equals(todayDate());
    }

    /**
     * Formats in the device's default time zone, so the day boundary follows local time.
     */
    private String todayDate() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }
}
