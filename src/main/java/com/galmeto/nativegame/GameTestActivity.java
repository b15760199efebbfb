/*
 * A test screen that hosts the native game in a Cocos2dxGLSurfaceView and drives the catch-doll
 * game with a local random outcome. onCreate loads the native library named in the manifest
 * meta-data and registers the catch-doll config and listener through GameHelper. It then builds
 * the edit box and GL view, wires them to a renderer sized to the display, and initializes the
 * engine data manager. The listener accepts every start request, decides each prize by a random
 * roll scaled by the claw power, and shows results as toasts on the main thread.
 */
package com.galmeto.nativegame;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.galmeto.lib.Cocos2dxEditBox;
import com.galmeto.lib.Cocos2dxEngineDataManager;
import com.galmeto.lib.Cocos2dxGLSurfaceView;
import com.galmeto.lib.Cocos2dxHelper;
import com.galmeto.lib.Cocos2dxRenderer;
import com.galmeto.nativegame.catchdoll.CatchDollListener;

import java.util.Random;

public class GameTestActivity extends Activity implements Cocos2dxHelper.Cocos2dxHelperListener {
    private Cocos2dxGLSurfaceView glView;
    private FrameLayout gameLayout;
    /**
     * Set by setClaw to 100, 1000 or 10000. It starts at 100, which is the value for tag "0".
     */
    int clawPower = 100;
    Random random = new Random();

    private void setupCatchDoll() {
        // The value goes to native code as one string. Levels are separated by ";", and each has
        // an "lvN:" prefix followed by a comma-separated list.
        GameHelper.getInstance().addConfigPair("GameCatchDoll",
                "lv1:" + "200,300,500,800,1000,1500,2000,3000,4000,6666,8888,10000" +
                        ";lv2:" + "1000,2000,3000,5000,8000,10000,15000,20000,30000,40000,66666,88888,100000" +
                        ";lv3:" + "20000,30000,50000,80000,100000,150000,200000,300000,400000,666666,888888,1000000");
        GameHelper.getInstance().initCatchDollGame(new CatchDollListener() {
            @Override
            public void onStartRequest(long lv) {
                // Every start request is accepted at once, whatever lv is.
                GameHelper.getInstance().getCatchDallHelper().setCatching(true);

            }

            @Override
            public void onPrize(int id, long value) {
                // Wins when a roll in 0..99 is below clawPower*100/value, using integer division.
                // Power 100 with value 500 gives 20, a 20% chance. Value 10000 gives 1. Power
                // 10000 with value 200 gives 5000, which always wins. A value of 0 throws
                // ArithmeticException.
                if (random.nextInt(100) < clawPower * 100 / value) {
                    GameHelper.getInstance().getCatchDallHelper().sendCatchResult(true);
                } else {
                    GameHelper.getInstance().getCatchDallHelper().sendCatchResult(false);
                }
            }

            @Override
            public void onCatchResult(final int id, final long value, final boolean success) {
                // Posted to the main looper so the toast is shown on the UI thread, whichever
                // thread delivers the callback.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(GameTestActivity.this, "id=" + id + "value=" + value + (success ? "success" : "fail"), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onClawChanged(final boolean success) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(GameTestActivity.this, "setClawType " + (success ? "success" : "fail"), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    public void setClaw(View v) {
        // Tags are compared as strings, and any tag other than "0" or "1" picks claw 2. A view
        // with no tag throws NullPointerException here.
        if (v.getTag().equals("0")) {
            clawPower = 100;
            GameHelper.getInstance().getCatchDallHelper().setClaw(0);
        } else if (v.getTag().equals("1")) {
            clawPower = 1000;
            GameHelper.getInstance().getCatchDallHelper().setClaw(1);
        } else {
            clawPower = 10000;
            GameHelper.getInstance().getCatchDallHelper().setClaw(2);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing the helper drops the listener, which holds a reference to this activity.
        GameHelper.getInstance().unInitCatchDollGame();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        random.setSeed(System.currentTimeMillis());
        setContentView(R.layout.game_test_activity);
        // The library must be loaded before setupCatchDoll, because addConfigPair is a native
        // method.
        loadNativeLibrary();

        setupCatchDoll();
        Cocos2dxHelper.init(this);
        gameLayout = (FrameLayout) this.findViewById(R.id.game_layout);
        createGLSurfaceView();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Cocos2dxEditBox mFo = new Cocos2dxEditBox(this);
        mFo.setLayoutParams(params);
        // In a FrameLayout, later children draw on top, so the GL view added below covers this
        // edit box.
        gameLayout.addView(mFo);
        glView = createGLSurfaceView();
        gameLayout.addView(glView);

        // Asks for 8 bits each of red, green, blue and alpha, a 16-bit depth buffer and no
        // stencil.
        glView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        Cocos2dxRenderer mRenderer = new Cocos2dxRenderer();
        DisplayMetrics dm = getResources().getDisplayMetrics();

        // The renderer gets the full display size in pixels.
        mRenderer.setScreenWidthAndHeight(dm.widthPixels, dm.heightPixels);
        glView.setCocos2dxRenderer(mRenderer);
        glView.setCocos2dxEditText(mFo);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        Cocos2dxEngineDataManager.init(this, glView);
    }


    public Cocos2dxGLSurfaceView createGLSurfaceView() {
        Cocos2dxGLSurfaceView layout = new Cocos2dxGLSurfaceView(this);
        // A translucent surface format keeps alpha, so views underneath show through wherever the
        // GL view draws transparent pixels.
        layout.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        return layout;
    }

    /**
     * Dialog requests from the helper are ignored on this screen.
     */
    @Override
    public void showDialog(String message, String title) {

    }

    @Override
    public void runOnGLThread(Runnable r) {
        // The runnable runs on the GL view's render thread. glView is only set in onCreate, so
        // this needs onCreate to have finished.
        glView.queueEvent(r);
    }

    // 按meta-data中配置的库名加载so
    protected void loadNativeLibrary() {
        // Any Exception here, such as a missing meta-data bundle, is printed, and onCreate carries
        // on.
        try {
            PackageManager pm = this.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            String libName = bundle.getString("com.galmeto.nativegame");
            System.loadLibrary(libName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Cocos2dxEngineDataManager.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pausing the GL view stops its rendering while the activity is in the background.
        glView.onPause();
    }

}
