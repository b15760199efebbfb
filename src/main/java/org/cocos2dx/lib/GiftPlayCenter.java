/*
 * Bridges the app and the native gift and face-dance engine through static native methods and
 * shared static state: the view, renderer, listener, ID counter and callback map. initCenter must
 * come first, because it builds the GL view and renderer. createGiftAnimate queues native scene
 * creation on the GL thread. finishCallBackWithAnimateID then delivers the end event on the view's
 * UI thread. destroyCocos2d queues the native teardown, and cocosEnded notifies the renderer's
 * listener and clears the state. The face-dance "on" methods pass events to the listener set by
 * beginGame.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.view.SurfaceHolder;

import com.arcsoft.livebroadcast.ArcSpotlightFaceInfo;
import com.galmeto.kkcommon.room.gift.GiftPlayer;
import com.galmeto.kkcommon.util.DebugLog;

import java.util.HashMap;

public class GiftPlayCenter {

	private static final String TAG = GiftPlayCenter.class.getSimpleName();

	public static Cocos2dxRenderer renderer;
	private static Cocos2dxGLSurfaceView glView;
	private static FaceDanceListener s_faceDanceListener;
	/**
	 * Reset to 0 by initCenter, so the first animation gets ID 1. destroyCocos2d also increments
	 * it.
	 */
	private static int animationId;
	/**
	 * Entries are added in createGiftAnimate and are removed only when clear or initCenter empties
	 * the whole map.
	 */
	private static HashMap<Integer, GiftPlayListener> callBacks = new HashMap<>();

	public static native int getVersion(String json);
	public static native int getMixTextureId();
	public static native void nativeDestoryCocos2d();
	public static native int updateFaceInfo(float yaw, float pitch, float roll, int[][] faceRect, int[] faceCenter, int faceCount);

	public static native void initManager(int seatNum, int[] screenSize);

	public static native void changeMode(int isBrother);
	public static native void endGame();

	public static native void beginGame(String sourcePath, String fileName, String background, float scale);
	public static native void removeAnimateNodeById(int ID);

	public static native void createGifScene(String file, int times, int ID);
	public static native void create3dScene(String file, int times, int ID);
	public static native void createSWFScene(String file, int times, int ID);
	public static native void createSequenceScene(String file, int times, int ID);

	/**
	 * One reused buffer of 101 (x, y) rows, overwritten on each updateFaceInfo call.
	 */
	static int[][] faceOutlineArray = new int[101][2];
	/**
	 * The info must hold at least 101 outline points and one face rect, or the array access
	 * throws. Only the first rect is sent.
	 */
	public static void updateFaceInfo(ArcSpotlightFaceInfo faceInfo){
		float[] angle = faceInfo.faceOrientations;
		Point[] face = faceInfo.faceOutlinePoints;
		for(int i =0, size = faceOutlineArray.length; i < size; i++) {
			faceOutlineArray[i][0] = face[i].x;
			faceOutlineArray[i][1] = face[i].y;
		}

		int[] faceRect = new int[] {
				faceInfo.faceRects[0].left,
				faceInfo.faceRects[0].top,
				faceInfo.faceRects[0].right,
				faceInfo.faceRects[0].bottom
		};

		GiftPlayCenter.updateFaceInfo(angle[0], angle[1], angle[2], faceOutlineArray, faceRect, faceInfo.faceCount);
	}

	public static void initManager(int seatNum) {
		// Needs glView to be set, so it must run after initCenter. The size is passed as {0, 0,
		// width, height}.
		initManager(seatNum, new int[] {0, 0, glView.getWidth(), glView.getHeight()});
	}

	public static void onScoreResult(int score, int evasionRatio, boolean mResult) {
		DebugLog.debug(TAG, "onScoreResult score->" + score + "  --combo->" + evasionRatio);
		if(s_faceDanceListener != null) {
			s_faceDanceListener.onScoreResult(score, evasionRatio, mResult);
		}

		// A final result drops the listener, so later events go nowhere until beginGame sets a new
		// one.
		if(mResult) {
			s_faceDanceListener = null;
		}

	}

	public static void onStartMusic(String songPath) {
		DebugLog.debug(TAG, "onStartMusic path->" + songPath);
		if(s_faceDanceListener != null) {
			s_faceDanceListener.onStartMusic(songPath);
		}
	}

	public static void onEndMusic(String songPath) {
		DebugLog.debug(TAG, "onEndMusic path->" + songPath);
		if(s_faceDanceListener != null) {
			s_faceDanceListener.onEndMusic(songPath);
		}
	}

	public static void onPlayEffect(String path) {
		DebugLog.debug(TAG, "onPlayEffect path->" + path);
		if(s_faceDanceListener != null) {
			s_faceDanceListener.onPlayEffect(path);
		}
	}
	//faceDance
	public static void beginGame(String sourcePath, String fileName, String background, float scale, final FaceDanceListener mListener) {
		DebugLog.debug(TAG, "beginGame music->" + background);
		// The native game is started first, and the listener is replaced afterwards.
		beginGame(sourcePath, fileName, background, scale);
		s_faceDanceListener = mListener;
	}

	public static void onCrazyTimeBegin() {
		DebugLog.debug(TAG, "onCrazyTimeBegin");
		if(s_faceDanceListener != null) {
			s_faceDanceListener.onCrazyTimeBegin();
		}
	}

	public static void onBeginGame() {
		DebugLog.debug(TAG, "onBeginGame");
		if(s_faceDanceListener != null) {
			s_faceDanceListener.onBeginGame();
		}
	}

	public static void destroyGame() {
		DebugLog.debug(TAG, "destroyGame");
		s_faceDanceListener = null;
		// Runs the native teardown on the calling thread, unlike destroyCocos2d, which queues it
		// on the GL thread.
		nativeDestoryCocos2d();
	}

	public static void finishCallBackWithAnimateID(int animateID) {
		// The listener is looked up now but called later on the view's thread. Its entry stays in
		// the map. glView must not be null.
		final GiftPlayListener listener = callBacks.get(animateID);
		glView.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGiftPlayEnd();
				}
			}
		});
	}

	public interface FaceDanceListener {
		void onStartMusic(String url);
		void onScoreResult(int score, int emotion, boolean isOver);
		void onEndMusic(String url);
		void onCrazyTimeBegin();
		void onBeginGame();
		void onPlayEffect(String url);
	}

	public static void initCenter(Context context, GiftPlayer player, ViewModel model) {
		animationId = 0;
		callBacks.clear();
		createGLSurfaceView(context, player, model);
		// Scene creation queued while the state is not CREATED is silently dropped.
		setSurfaceState(Cocos2dxRenderer.SurfaceState.CREATING);
	}

	public static void destroyCocos2d() {
		animationId++;
		// Only a CREATED surface is marked DESTROYING; CREATING or NONE are left alone.
		if (getSurfaceState() == Cocos2dxRenderer.SurfaceState.CREATED) {
			setSurfaceState(Cocos2dxRenderer.SurfaceState.DESTROYING);
		}

		if (glView != null) {
			glView.queueEvent(new Runnable() {
				@Override
				public void run() {
					GiftPlayCenter.nativeDestoryCocos2d();
					DebugLog.debug(TAG, " GiftPlayCenter.nativeDestoryCocos2d();");
				}
			});
		}
	}

	public static void cocosEnded() {
		DebugLog.debug(TAG, " cocosEnded");
		if (glView != null) {
			glView.post(new Runnable() {
				@Override
				public void run() {
					if (getRenderer() != null && getRenderer().getSurfaceViewListener() != null) {
						getRenderer().getSurfaceViewListener().onSurfaceViewDestroyed();
					}
					// Runs after the listener notification, because clear() sets the renderer to
					// null.
					clear();
				}
			});
		}
	}

	public interface GiftPlayListener {
		void onGiftPlayEnd();
	}

	public static GiftPlayHandler createGiftAnimate(final GiftAnimationType giftType, final String file, final int count, GiftPlayListener listener) {
		// Returns null when no view exists; in that case no ID is used and no listener is stored.
		if (glView == null) {
			return null;
		}

		animationId++;

		if (listener != null) {
			callBacks.put(animationId, listener);
		}
		// A final copy, so later increments of animationId don't change the ID the queued
		// runnables use.
		final int ID = animationId;

		GiftPlayHandler handler = new GiftPlayHandler() {
			@Override
			public void cancelGiftAnimation() {
				if (glView != null) {
					glView.queueEvent(new Runnable() {
						@Override
						public void run() {
							removeAnimateNodeById(ID);
						}
					});
				}
			}
		};

		glView.queueEvent(new Runnable() {
			@Override
			public void run() {
				// Checked on the GL thread when the runnable runs, not when it was queued. If the
				// check fails, nothing is drawn and the listener stays registered.
				if (getSurfaceState() == Cocos2dxRenderer.SurfaceState.CREATED) {

					switch (giftType) {
						// SHAPE, PARTICLE and GIF all go to the same GIF scene; any other type is
						// ignored.
						case SHAPE:
						case PARTICLE:
						case GIF:
							GiftPlayCenter.createGifScene(file, count, ID);
							break;
						case SWF:
							GiftPlayCenter.createSWFScene(file, count, ID);
							break;
						case THREE_DIMENSION:
							GiftPlayCenter.create3dScene(file, count, ID);
							break;
						case SEQUENCE:
							GiftPlayCenter.createSequenceScene(file, count, ID);
							break;
						default:
							break;
					}
				}
			}
		});

		return handler;
	}

	public static void changeMode(ViewModel model){
		// Sends the enum position (NORMAL 0, VR 1, FACE_DANCE 2), so reordering ViewModel changes
		// the values the native side receives.
		GiftPlayCenter.changeMode(model.ordinal());
	}

	public enum ViewModel{
		NORMAL, VR ,FACE_DANCE
	}

	private static void createGLSurfaceView(Context context, final GiftPlayer player, ViewModel model) {

		final Cocos2dxGLSurfaceView view = new Cocos2dxGLSurfaceView(context);
		// Red, green, blue and alpha at 8 bits each, an 8-bit depth buffer and no stencil.
		view.setEGLConfigChooser(8, 8, 8, 8, 8, 0);

		renderer = new Cocos2dxRenderer(model);
		renderer.setSurfaceViewListener(player);
		view.setCocos2dxRenderer(renderer);

		SurfaceHolder holder = view.getHolder();
		holder.setFormat(PixelFormat.RGBA_8888);
		// NORMAL puts the surface above the window. Other modes use the media-overlay layer, which
		// sits above other surface views but below the window.
		if(model == ViewModel.NORMAL){
			view.setZOrderOnTop(true);
		}else
		view.setZOrderMediaOverlay(true);

		view.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				DebugLog.verbose(TAG, "GL>>>>surfaceDestroyed");
				// Setting NONE makes later queued scene creation skip drawing.
				setSurfaceState(Cocos2dxRenderer.SurfaceState.NONE);
			}
		});

		glView = view;
		glView.setOnTouchListener(null);
	}

	public static void hasSound(boolean play) {
		Cocos2dxHelper.hasSound(play);
	}

	public static void endSound() {
		Cocos2dxHelper.end();
	}

	public static void initHelper(Context context) {
		Cocos2dxHelper.init(context);
	}

	public static Cocos2dxGLSurfaceView getGLView() {
		return glView;
	}

	public static void clear() {
		// animationId and the face-dance listener are not reset here.
		callBacks.clear();
		glView = null;
		renderer = null;
		Cocos2dxGLSurfaceView.mCocos2dxGLSurfaceView = null;
	}

	public static Cocos2dxRenderer getRenderer() {
		return renderer;
	}

	public static Cocos2dxRenderer.SurfaceState getSurfaceState(){
		// Reports NONE when there is no renderer, for example after clear().
		return getRenderer() == null ? Cocos2dxRenderer.SurfaceState.NONE : getRenderer().getSurfaceState();
	}

	public static void setSurfaceState(Cocos2dxRenderer.SurfaceState state) {
		// Does nothing when there is no renderer.
		if (getRenderer() != null) {
			getRenderer().setSurfaceState(state);
		}
	}
}
