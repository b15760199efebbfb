/*
 * Hosts an audio list page inside PlayActivity: it reads the category, title and type from its
 * arguments, sets up the title bar, and hands the audio_root view to an AudioPagerController. That
 * controller is told when the page resumes, pauses and is destroyed. The inflated view is cached
 * across onCreateView calls so it can be reattached rather than rebuilt.
 */
package com.galmeto.meshow.main.playtogether;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.main.playtogether.audio.AudioPagerController;

/**
 * 音频派
 */

public class AudioSubFragment extends Fragment {

    private int cataId;
    private String title;
    private String post;
    private int type;

    /**
     * 控制
     */
    private AudioPagerController presenter;

    protected View view;
    /**
     * True when onCreateView reattached the cached view; onActivityCreated then skips reading
     * arguments and building a new controller.
     */
    private boolean reused;

    public static AudioSubFragment newInstance(Bundle bundle) {
        AudioSubFragment fragment = new AudioSubFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        DebugLog.info("AudioSubFragment", "===== onCreateView =====  mView = " + view);
        // A cached view that still has a parent is detached from it and reused; a view with no
        // parent, or no view at all, is inflated anew.
        if (view == null || view.getParent() == null) {
            view = inflater.inflate(R.layout.kk_fragment_audio_sub, container, false);
            reused = false;
        } else {
            ((ViewGroup) view.getParent()).removeView(view);
            reused = true;
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DebugLog.info("AudioSubFragment", "===== onActivityCreated =====  isReuse = " + reused);
        if (!reused) {
            readArguments();
            initViews();
        }
    }

    /**
     * 获取参数
     */
    private void readArguments() {
        // Expects arguments set through newInstance, with the keys PlayActivity.buildArguments
        // writes. getString with a default also returns the default when the stored value is null,
        // so a missing title or post becomes an empty string; cataId falls back to 26.
        Bundle arguments = getArguments();
        post = arguments.getString("data_post", "");
        cataId = arguments.getInt("data_cataid", 26);
        title = arguments.getString("data_title", "");
        type = arguments.getInt("data_type", 0);
    }

    /**
     * 界面初始化
     */
    private void initViews() {

        TextView titleView = (TextView) view.findViewById(R.id.kk_title_text);
        titleView.setText(title);
        ImageView backButton = (ImageView) view.findViewById(R.id.left_bt);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).finish();
            }
        });
        // INVISIBLE hides the right button but keeps its space in the title bar.
        view.findViewById(R.id.right_bt).setVisibility(View.INVISIBLE);
        // Releases an earlier controller before replacing it.
        if (presenter != null) {
            presenter.release();
        }
        presenter = new AudioPagerController(getContext(), view.findViewById(R.id.audio_root), cataId, type);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != presenter) {
            presenter.onShow();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.onHide();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != presenter) {
            presenter.release();
        }
    }
}
