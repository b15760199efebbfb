/*
 * Base for room presenters that run on the main thread. The constructor registers the instance
 * with a group manager chosen by getPageType and then creates a handler on the main looper.
 * postToMain runs a task inline on the main thread or posts it through that handler, and
 * onDestroy2 discards every pending post. Most RoomEventListener callbacks have empty defaults
 * here.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.CallSuper;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.meshow.room.UI.hori.HoriGroupManager;

public abstract class BaseRoomPresenter implements RoomEventListener {

    final protected Handler mainHandler;

    public int getPageType(){
        return 1;
    }

    public boolean isPageTypeOne(){
        return getPageType() == 1;
    }

    public boolean isPageTypeTwo(){
        return getPageType() == 2;
    }

    public Handler getHandler(){
        return mainHandler;
    }

    public BaseRoomPresenter(){
        // registerListener, and through it getPageType, runs before mainHandler is assigned and
        // before subclass fields are set, so overrides must not use either.
        registerListener();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    @CallSuper
    public void onDestroy2(){
        // A null token removes every callback and message queued on this handler.
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The check of the calling thread decides between running the task at once and queueing it;
     * off the main thread, the task runs later.
     */
    protected void postToMain(final Runnable runnable){
        if(CommonUtil.isMainThread()){
            runnable.run();
        }else{
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    runnable.run();
                }
            });
        }
    }

    @CallSuper
    public void registerListener(){
        // Type 1, the default, joins VertGroupManager and type 2 joins HoriGroupManager; any other
        // type registers nowhere.
        if(getPageType() == 1){
            VertGroupManager.getInstance().addManager(this);
        }else if(getPageType() == 2){
            HoriGroupManager.getInstance().addManager(this);
        }else if(getPageType() == 3){
        }
    }

    @Override
    public void onKeyboardShown(int keyboardHeight){}

    @Override
    public void onKeyboardHidden(){}

    /**
     * Holds the last value passed to setHidden; isHidden returns it.
     */
    private boolean dirty;
    @Override
    @CallSuper
    public void setHidden(boolean hidden){
        dirty = hidden;
    }

    public boolean isHidden(){
        return dirty;
    }

    @Override
    public boolean onBackPressed2(boolean handled){return false;}

    @Override
    public void onActivityResult2(long requestCode, int resultCode, Intent data){}

    @Override
    public void onBeforeShow(){}

    @Override
    public void onNewRoom(GiftBundle roomInfo){}

    @Override
    public int getDefaultMode(){
        return 0;
    }

    @Override
    public void onBeforeNewRoom(){
        KKCommonApplication.getInstance().markResumed();
    }

    @Override
    public void onPageEnter(){}

    @Override
    public void onOnline(){}

    @Override
    @CallSuper
    public void onKeyboardChange(int oriHeight, int increasedDelta) {
        // A delta of -1 always counts as shown. Otherwise, the keyboard is shown when the delta
        // exceeds 70% of oriHeight scaled by fallbackWidth over screenWidth. With a fallbackWidth
        // of 720, a screenWidth of 1080 and an oriHeight of 1920, the threshold is 0.7 × 1280 =
        // 896, so a delta of 900 counts as visible.
        if(increasedDelta == -1){
            onKeyboardVisibility(true);
        }else{
            boolean visiable = increasedDelta > 0.7 * (AppConfig.fallbackWidth * oriHeight / AppConfig.screenWidth);
            onKeyboardVisibility(visiable);
        }
    }

    protected void onKeyboardVisibility(boolean visibility){

    }
}
