/*
 * The live-room activity. Before the base room setup runs, it sets the layout and reflectively
 * loads a RoomFragmentFactory that builds the room fragments. On resume it moves this page to the
 * top of the application's page list and records a stat entry. Key presses go to the current room
 * first, and the factory is released after the base teardown.
 */
package com.galmeto.kkcommon.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.RoomFragmentFactory;
import com.galmeto.kkcommon.room.BaseKKRoom;
import com.galmeto.kkcommon.room.BaseRoomFragment;
import com.galmeto.kkcommon.room.RoomManager;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.StatRemark;

import java.lang.reflect.Constructor;

public class KKRoomActivity extends BaseKKRoom {

    RoomFragmentFactory fragmentFactory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and the factory are in place before super.onCreate runs, so the base class
        // can already use the view ids and createFragment.
        setContentView(R.layout.kk_room_activity);
        DebugLog.info("hsw", "0104==>KKRoomActivity oncreate()");
        fragmentFactory = loadPoster();
        super.onCreate(savedInstanceState);
    }

    /**
     * This returns null on any failure. createFragment and createFallbackFragment use the factory
     * without a null check, so they need a successful load.
     */
    public RoomFragmentFactory loadPoster() {
        RoomFragmentFactory fragmentFactory = null;
        try {
            Class clazz = Class.forName("com.galmeto.meshow.FragmentFactory");
            Constructor[] constsuct = clazz.getConstructors();
            // This takes the first public constructor and passes this activity as its only
            // argument, so the factory class is expected to expose one such constructor.
            fragmentFactory = (RoomFragmentFactory) constsuct[0].newInstance(this);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return fragmentFactory;
    }

    @Override
    protected void onResume() {
        String name = getClass().getSimpleName();
        // Removing the name and then pushing it moves it to the top without leaving a duplicate
        // entry.
        if (KKCommonApplication.getInstance().isRoomOnTop()) {
            KKCommonApplication.getInstance().removePage(name);
            KKCommonApplication.getInstance().pushPage(name);
        }

        // A room page stat with remark "99" is recorded only once socketConnectTime is positive.
        if (socketConnectTime > 0) {
            String remarkValue = "99";
            StatRemark.insertPage(this, "300", remarkValue);
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public int getFragmentPosition() {
        return R.id.frag_layout;
    }

    @Override
    public int getVideoViewId() {
        return R.id.video_view;
    }

    @Override
    protected int getContentViewId() {
        return R.id.main_view;
    }

    @Override
    public BaseRoomFragment createFragment(int roomSource, int mode) {
        // The main fragment comes from newHoriFragment; createFallbackFragment uses
        // newVertFragment with the same arguments.
        return fragmentFactory.newHoriFragment(roomSource, mode);
    }

    @Override
    public BaseRoomFragment createFallbackFragment(int roomSource, int mode) {
        return fragmentFactory.newVertFragment(roomSource, mode);
    }

    @Override
    protected void onDestroy() {
        DebugLog.info("hsw", "0104==>KKRoomActivity ondestroy()");
        super.onDestroy();
        // This guard covers a failed reflective load in loadPoster.
        if (fragmentFactory != null)
            fragmentFactory.release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The current room can consume the key. This line requires RoomManager to have a current
        // room whenever keys arrive.
        if (RoomManager.getInstance().getCurrentRoom().onRoomKeyDown(keyCode, event)) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
