/*
 * Hosts a Cocos2dx-based native game inside the room view, keyed by the ID passed to
 * onHostIdChanged. Host changes and visibility requests are each debounced into one ArgRunnable
 * posted a second later on mainHandler. Calls arriving before it runs only replace its argument,
 * so the last value wins. The game-ID task inflates the game layout on first use, starts the
 * selected game for the current room and creates the GL surface view, while the visibility task
 * shows or hides it and wires the touch view. showGame and hideGame share a counter, so keyboard
 * and visibility events pause and resume the game together, and onHide sets a paused flag that
 * blocks both until onShow.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.struct.RoomConfig;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.lib.Cocos2dxGLSurfaceView;
import com.galmeto.lib.Cocos2dxHelper;
import com.galmeto.lib.Cocos2dxRenderer;
import com.galmeto.meshow.room.R;
import com.galmeto.nativegame.GameController;
import com.galmeto.nativegame.GameHelper;
import com.galmeto.nativegame.GameModule;

import java.util.concurrent.atomic.AtomicInteger;

public class NativeGameController extends UserIdManager implements Cocos2dxHelper.Cocos2dxHelperListener, RoomEventListener.VisibilityListener {
    /**
     * Milliseconds before a debounced host or visibility task runs.
     */
    private static final long DELAY = 1000;
    private final Activity activity;
    /**
     * Looked up and given its touch listener once, by the first visibility task that runs with a
     * valid current user.
     */
    View touchView;
    private FrameLayout gameContainer;
    private View rootView;
    private Cocos2dxGLSurfaceView glView;
    private final com.galmeto.kkcommon.room.RoomEventListener roomContext;
    private RoomCallbacks.NativeGameListener gameListener;

    public NativeGameController(Activity hostActivity, View root, com.galmeto.kkcommon.room.RoomEventListener roomEventContext, RoomCallbacks.NativeGameListener listener) {
        activity = hostActivity;
        rootView = root;
        roomContext = roomEventContext;
        nativeGame = new GameController(hostActivity, rootView);
        gameListener = listener;
    }

    /**
     * The ID last accepted by the game-ID task, compared with each new ID so a repeat does
     * nothing; zero until the first task runs.
     */
    private long gameId;

    private final GameController nativeGame;

    public GameController getNativeGame() {
        return nativeGame;
    }

    /**
     * The latest room bundle; its room ID is read when a game starts.
     */
    GiftBundle roomInfo;

    @Override
    public void onNewRoom(GiftBundle gb) {
        roomInfo = gb;
        nativeGame.dispatchMessage(gb);
    }

    @Override
    public void onHostIdChanged(long userId) {
        super.onHostIdChanged(userId);
        DebugLog.debug("kkdev", "changeGameId 1 " + userId);
        // prepare resource
        if (gameIdTask == null) {
            gameIdTask = new ArgRunnable(userId) {
                @Override
                public void run() {
                    try {
                        // arg holds a boxed long, which is parsed back through its string form.
                        long gameId = Long.parseLong(arg.toString());
                        DebugLog.debug("kkdev", "changeGameId 2222 " + gameId);
                        if (NativeGameController.this.gameId == gameId) {
                            return;
                        } else if (!isCurrentUserValid()) {
                            if (checkUserId(NativeGameController.this.gameId)) {
                                nativeGameRoot.setVisibility(View.GONE);
                                destroyGlView();
                            }
                            NativeGameController.this.gameId = gameId;
                            return;
                        }
                        // The ViewStub can inflate only once, so a non-null gameContainer marks
                        // that inflation has already happened.
                        if (gameContainer == null) {
                            ViewStub game = (ViewStub) rootView.findViewById(R.id.room_native_game_layout);
                            game.inflate();
                            nativeGameRoot = (RelativeLayout) rootView.findViewById(R.id.native_game_root);
                            gameContainer = (FrameLayout) rootView.findViewById(R.id.native_game_layout);
                        }
                        // Kept INVISIBLE rather than VISIBLE until setGameDisabled decides to show
                        // it.
                        nativeGameRoot.setVisibility(View.INVISIBLE);
                        GameHelper.getInstance().delayLoadGameSo();
                        // Reads roomInfo, so setRoomInfo must have run first; a null roomInfo ends
                        // here in the catch, which logs it.
                        nativeGame.selectGame(gameId).startGame(roomInfo.getRoomId()).setRoomInfo(roomContext);
                        nativeGame.setGameListener(new GameModule.Listener() {
                            @Override
                            public void onReady() {
                                if (gameListener != null) {
                                    gameListener.onGameReady();
                                }
                            }

                            @Override
                            public void onMessage(RoomConfig config) {
                                if (gameListener != null)
                                    gameListener.onGameMessage(config);
                            }

                            @Override
                            public void onShowRecords() {
                                // The room's native game listener has no records view to open.
                            }
                        });
                        // initGlView does nothing when a GL view already exists, so switching
                        // games reuses the same surface.
                        initGlView();
                        // gameId changes only after every step above succeeds. On an exception the
                        // old value stays, so the same ID can be tried again.
                        NativeGameController.this.gameId = gameId;
                    } catch (Exception e) {
                        DebugLog.debug("kkdev", "changeGameId failed " + e);
                    } finally {
                        // Clearing the task lets the next onHostIdChanged post a new delayed task
                        // instead of editing this one.
                        gameIdTask = null;
                    }
                }
            };
            mainHandler.postDelayed(gameIdTask, DELAY);
        } else {
            gameIdTask.setArg(userId);
        }
    }

    /**
     * The net show count: showGame increments it, hideGame decrements it, and the visibility task
     * resets it to 1 or 0. For example, visible gives 1, keyboard shown gives 0 and hides the
     * view, keyboard hidden gives 1 and shows it again.
     */
    AtomicInteger showCount = new AtomicInteger(0);

    @Override
    public void setGameDisabled(final boolean visible) {
        if (visibilityTask == null) {
            visibilityTask = new ArgRunnable(visible) {
                @Override
                public void run() {
                    try {
                        // Until a game has inflated its layout there is nothing to show or hide,
                        // and the request is dropped.
                        if (gameContainer == null)
                            return;

                        // A true argument shows the root and the game; false hides both and
                        // removes the root from layout.
                        if (Boolean.parseBoolean(arg.toString())) {
                            nativeGameRoot.setVisibility(View.VISIBLE);
                            showGame();
                            // Set after showGame so the counter restarts from a known value,
                            // whatever earlier events left it at.
                            showCount.set(1);
                        } else {
                            hideGame();
                            showCount.set(0);
                            nativeGameRoot.setVisibility(View.GONE);
                        }
                        if (isCurrentUserValid() && touchView == null) {
                            touchView = rootView.findViewById(R.id.native_game_touch);
                            touchView.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    // Touches on the touch view are consumed and reported to the
                                    // listener; touches on any other view pass through.
                                    if (v.getId() == touchView.getId()) {
                                        if (gameListener != null) {
                                            gameListener.onGameTouched();
                                        }
                                        return true;
                                    }
                                    return false;
                                }
                            });
                        }
                    } catch (Exception e) {
                        ;
                    } finally {
                        visibilityTask = null;
                    }

                }
            };
            mainHandler.postDelayed(visibilityTask, DELAY);
        } else {
            visibilityTask.setArg(visible);
        }
    }

    public Cocos2dxGLSurfaceView createGlView() {
        Cocos2dxGLSurfaceView gl = new Cocos2dxGLSurfaceView(activity);
        // Requests 8-bit RGBA channels, 24-bit depth and no stencil. setZOrderOnTop places the
        // surface above the window's other views.
        gl.setEGLConfigChooser(8, 8, 8, 8, 24, 0);
        gl.getHolder().setFormat(PixelFormat.RGBA_8888);
        gl.setZOrderOnTop(true);
        return gl;
    }

    private void initGlView() {
        if (glView == null) {
            // Registers this object as the Cocos2dx helper listener, which routes runOnGLThread
            // and showDialog here.
            Cocos2dxHelper.init(activity, this);
            glView = createGlView();
            gameContainer.addView(glView);
            Cocos2dxRenderer renderer = new Cocos2dxRenderer();
            final DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
            // The renderer is sized to the full display rather than to the container.
            renderer.setScreenWidthAndHeight(displayMetrics.widthPixels, displayMetrics.heightPixels);
            glView.setCocos2dxRenderer(renderer);
        }
    }

    /**
     * Returns true only if a view existed, letting onDestroy2 skip Cocos2dx teardown when no game
     * was ever started.
     */
    private boolean destroyGlView() {
        if (glView != null) {
            glView.setVisibility(View.GONE);
            showCount.set(0);
            glView.destroyDrawingCache();
            if (gameContainer != null)
                gameContainer.removeView(glView);
            glView.destroy();
            glView = null;
            // exitGame runs only when the current game ID passes checkUserId.
            if (checkUserId(gameId)) {
                nativeGame.exitGame(gameId);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy2() {
        super.onDestroy2();
        // Global Cocos2dx teardown runs only when a GL view was live.
        if (destroyGlView()) {
            Cocos2dxHelper.destroy();
        }
        if (nativeGame != null) {
            nativeGame.destroy();
        }
        // GameHelper is ended on every destroy, whether or not a game ran.
        GameHelper.getInstance().end();
    }

    @Override
    public void showDialog(String message, String title) {
    }


    @Override
    public void runOnGLThread(final Runnable runnable) {
        // The game's GL-thread work is queued on the GL view's render thread.
        if (glView != null)
            glView.queueEvent(runnable);
    }

    private boolean paused;

    @Override
    public void onShow() {
        resumeGame();
        paused = false;
    }

    /**
     * Resume and pause reach GameHelper only while isCurrentUserValid holds.
     */
    private void resumeGame() {
        if (isCurrentUserValid()) {
            GameHelper.getInstance().resume();
        }
    }

    @Override
    public void onHide() {
        pauseGame();
        paused = true;
    }

    private void pauseGame() {
        if (isCurrentUserValid()) {
            GameHelper.getInstance().pause();
        }
    }

    @Override
    public void onKeyboardShown(int keyboardHeight) {
        super.onKeyboardShown(keyboardHeight);
        hideGame();
    }

    @Override
    public void onKeyboardHidden() {
        super.onKeyboardHidden();
        showGame();
    }

    public void hideGame() {
        // While the page is hidden, keyboard and visibility events leave the counter untouched.
        if (paused)
            return;

        if (isCurrentUserValid()) {
            int showState = showCount.decrementAndGet();
            DebugLog.debug("kkdev", "native game hide state = " + showState);
            // Repeated hides can push the count below zero, and then as many shows are needed to
            // make it positive. For example, from 1, two hides give -1 and one show gives 0, which
            // stays hidden.
            if (showState <= 0) {
                pauseGame();
                // A valid user may not have a live view yet, so glView is checked first.
                if (glView != null)
                    glView.setVisibility(View.GONE);
            }
        }
    }

    public void showGame() {
        if (paused)
            return;

        if (isCurrentUserValid()) {
            int showState = showCount.incrementAndGet();
            DebugLog.debug("kkdev", "native game show state = " + showState);
            if (showState > 0) {
                resumeGame();
                if (glView != null)
                    glView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Pending debounced tasks. Each is null when nothing is queued and is cleared in its task's
     * finally block.
     */
    ArgRunnable gameIdTask;
    ArgRunnable visibilityTask;

    /**
     * Runnable with argument
     */
    abstract static class ArgRunnable implements Runnable {
        /**
         * Replaced by setArg while the task waits; it is read only when the task runs.
         */
        Object arg;

        public ArgRunnable(Object arg) {
            this.arg = arg;
        }

        public void setArg(Object arg) {
            this.arg = arg;
        }
    }

    /**
     * Set when the game layout is inflated; null before the first game starts.
     */
    private RelativeLayout nativeGameRoot;
}
