package com.galmeto.meshow.push.bottombar;

import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.meshow.push.R;

import java.util.HashMap;

/**
 * Holds the video surfaces of a dance PK inside the dance video layout: the local pusher on the
 * left half, the opponent on the right half (each half the screen wide, 3:4 portrait), with the
 * opponent's nickname shown over the stream.
 */
public class DanceSurfaceManager {

    private final View videoLayout;
    private final ViewGroup surfaceLayout;
    private final TextView nickNameView;
    private final HashMap<Long, SurfaceView> surfaces = new HashMap<Long, SurfaceView>();

    public DanceSurfaceManager(View videoLayout) {
        this.videoLayout = videoLayout;
        View container = videoLayout.findViewById(R.id.dance_pk_surface_layout);
        surfaceLayout = container instanceof ViewGroup ? (ViewGroup) container : (ViewGroup) videoLayout;
        nickNameView = (TextView) videoLayout.findViewById(R.id.dance_pk_nick_name);
    }

    /** Adds the first surface of a user; a later surface for the same user is ignored. */
    public void addSurface(long userId, SurfaceView surfaceView) {
        if (surfaces.containsKey(userId))
            return;
        surfaces.put(userId, surfaceView);
        attach(userId, surfaceView);
    }

    /** Puts surfaceView in place of the user's earlier surface. */
    public void replaceSurface(long userId, SurfaceView surfaceView) {
        SurfaceView old = surfaces.put(userId, surfaceView);
        if (old != null && old != surfaceView)
            detach(old);
        attach(userId, surfaceView);
    }

    /**
     * Takes every surface off the screen after a PK ends; the users stay known, so the next
     * surface of each is a replacement.
     */
    public void resetSurfaces() {
        for (SurfaceView v : surfaces.values())
            detach(v);
        if (nickNameView != null)
            nickNameView.setVisibility(View.GONE);
    }

    /** Shows the opponent's stream with his nickname. */
    public void showStream(String nickname) {
        videoLayout.setVisibility(View.VISIBLE);
        if (nickNameView != null) {
            nickNameView.setText(nickname);
            nickNameView.setVisibility(View.VISIBLE);
        }
    }

    public void release() {
        resetSurfaces();
        surfaces.clear();
    }

    private void attach(long userId, SurfaceView surfaceView) {
        if (surfaceView.getParent() == surfaceLayout)
            return;
        if (surfaceView.getParent() instanceof ViewGroup)
            ((ViewGroup) surfaceView.getParent()).removeView(surfaceView);
        int width = AppConfig.screenWidth / 2;
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(width, width * 4 / 3);
        boolean self = userId == CommonSettings.getInstance().getProfileC();
        params.leftMargin = self ? 0 : width;
        surfaceLayout.addView(surfaceView, params);
    }

    private void detach(SurfaceView surfaceView) {
        if (surfaceView.getParent() == surfaceLayout)
            surfaceLayout.removeView(surfaceView);
    }
}
