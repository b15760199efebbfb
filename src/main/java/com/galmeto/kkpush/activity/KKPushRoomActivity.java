package com.galmeto.kkpush.activity;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.galmeto.kkpush.R;
import com.galmeto.kkpush.room.BaseKKPushRoom;
import com.galmeto.kkpush.room.BaseRoomFragment;
import com.galmeto.kkpush.room.FragmentFactory;

import java.lang.reflect.Constructor;

public class KKPushRoomActivity extends BaseKKPushRoom {

    FragmentFactory roomFactory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so this and the keep-screen-on
        // flag come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉窗口标题
        super.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.kk_push_room_activity);
        //创建推流页面工厂
        roomFactory = initPushManager();
        super.onCreate(savedInstanceState);
    }

    /**
     * Loads the factory class by name and calls its first public constructor with this activity.
     * Any failure is logged and null is returned, and createPushPage and createDefaultPage then
     * throw a NullPointerException.
     */
    public FragmentFactory initPushManager(){ // 通过反射创建推流页面工厂
        FragmentFactory factory = null;
        try {
            Class<?> cls = Class.forName("com.galmeto.meshow.PushFragmentFactory");
            Constructor<?> constructor = cls.getConstructors()[0];
            factory = (FragmentFactory)constructor.newInstance(this);
        } catch (Exception e){
            e.printStackTrace();
        }
        return factory;
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // roomFactory is null when reflection failed.
        if(roomFactory != null){
            roomFactory.release();
        }
    }

    @Override
    public BaseRoomFragment createPushPage(int type) {
        return roomFactory.newFragment(type);
    }

    @Override
    public BaseRoomFragment createDefaultPage() {
        return roomFactory.newPreviewFragment();
    }

    @Override
    public int getSurfaceLayoutId() {
        return R.id.push_surface_layout;
    }

    @Override
    protected int getRootViewId() {
        return R.id.push_main_view;
    }

    @Override
    public int getFragmentContainerId() {
        return R.id.push_frag_layout;
    }

    @Override
    public boolean isLandscape() {
        return false;
    }
}
