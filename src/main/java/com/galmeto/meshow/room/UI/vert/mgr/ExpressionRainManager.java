/*
 * Plays an expression rain on a view inflated lazily from a ViewStub. The first content item
 * becomes a one-item TagGroup that is handed to the FlutterView, and showActivity is passed
 * through only when canShowRain allows it, which it always does here.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewStub;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.widget.FlutterView;
import com.galmeto.meshow.struct.ExpressionRainBean;
import com.galmeto.meshow.struct.TagGroup;

import java.util.ArrayList;
import java.util.UUID;

/**
 * 表情雨
 */
public class ExpressionRainManager extends FlutterManager {
    private static final String TAG = "ExpressionRainManager";

    public ExpressionRainManager(View rootView, Context context) {
        super(rootView, context);
    }

    public boolean canShowRain() {
        return true;
    }

    @Override
    public void showActivity(String message) {
        if (canShowRain()) {
            super.showActivity(message);
        }
    }

    public void playExpressionRain(ExpressionRainBean expressionRainParser) {
        DebugLog.info(TAG, "onExpressionRain");
        TagGroup tagGroup = new TagGroup();
        // Only the first content entry is used; null or empty contents do nothing. Its duration
        // goes into sort and a random UUID into tagsCsv, so each rain gets a fresh tag.
        if (expressionRainParser.getContents() != null && expressionRainParser.getContents().size() > 0) {
            tagGroup.items = new ArrayList<>();
            tagGroup.items.add(expressionRainParser.getContents().get(0).getSource());
            tagGroup.sort = expressionRainParser.getContents().get(0).getDuration();
            tagGroup.tagsCsv = UUID.randomUUID().toString();
            //预缓存
            Glide.with(context)
                    .load(tagGroup.items.get(0))
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>(FlutterView.ICON_SIZE, FlutterView.ICON_HEIGHT) {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            DebugLog.info(TAG, "预缓存成功");
                        }
                    });

            // The stub is inflated only once; after inflation it leaves the view tree, so a later
            // lookup would find nothing and the cached flutterView is used instead.
            if (flutterView == null) {
                ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.stub_flutter);
                if (viewStub == null) {
                    DebugLog.info(TAG, "viewStub is null");
                    return;
                }
                View view = viewStub.inflate();
                flutterView = (FlutterView) view.findViewById(R.id.flutter_view);
            }
            // A rain that arrives while one is running is logged and dropped, not queued.
            if (flutterView.isRunning()) {
                DebugLog.info(TAG, "FlutterView isPlaying");
            } else {
                flutterView.startFlutter(tagGroup);
            }
        }
    }
}
