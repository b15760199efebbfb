/*
 * Wraps a KKImage2 preview pipeline for a camera stream. The constructor builds KKImage2, attaches
 * it to the given GLSurfaceView and, above API 18, installs a default filter chosen by the engine
 * mode. Filter numbers go through createFilter, and each new filter is kept in the filter field
 * and also handed to KKImage2, so setIntensity and setPosition tune the same object the renderer
 * draws with. Camera, push engine, callbacks and preprocess parameters are forwarded to KKImage2,
 * which routes them to its renderer; setPreprocess first reshapes values by engine mode.
 */
package com.galmeto.engine.push2;

import android.content.Context;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.Log;

import com.example.render.KKImageRenderer2;
import com.galmeto.audio.PushEngine2;
import com.galmeto.filter.curve.BeautyFilter;
import com.galmeto.filter.curve.CurveFilter;
import com.galmeto.filter.curve.CurveFilter2;
import com.galmeto.filter.curve.CurveFilter3;
import com.galmeto.filter.curve.GaussCurveFilter;
import com.galmeto.filter.curve.GlFilter;
import com.galmeto.filter.curve.IdentityFilter;
import com.galmeto.filter.curve.KKImage2;
import com.galmeto.filter.curve.OverlayFilter;
import com.galmeto.filter.curve.SepiaFilter;
import com.galmeto.filter.curve.TextureCurveFilter;
import com.galmeto.filter.curve.ToneCurveFilter;
import com.galmeto.filter.curve.ToneCurveFilter2;
import com.galmeto.filter.curve.ToonFilter;
import com.galmeto.filter.curve.VignetteFilter;
import com.galmeto.filter.curve.YuvOverlayFilter;

/**
 * 摄像头预览引擎。
 */
public class CameraPreviewer
{
	private static String TAG = "PushEngine";
	private int engineType = CameraMode.MODE_CURVE;
	private KKImage2 kkImage;

	private int filterType;
	/**
	 * The filter most recently built by setFilterType. It is null until a type is set and after
	 * release, and while null, setPosition and setIntensity do nothing.
	 */
	private GlFilter filter;
	private boolean flipped = false;
	public static int ROTATION_0 = 0;
	public static int ROTATION_90 = 90;
	public static int ROTATION_180 = 180;
	public static int ROTATION_270 = 270;
	/** Flip modes for configureCamera: unmirrored or mirrored preview. */
	public static final int FLIP_NORMAL = 0;
	public static final int FLIP_MIRROR = 1;
	private int cameraRotation;
	private Context context;
	/**
	 * 构造函数。
	 * 
	 * @param context
	 * @param container
	 * @param eAtomPushEngineType
	 * @param preProcessEngineType
	 */
	public CameraPreviewer(Context context, GLSurfaceView container, int eAtomPushEngineType, int preProcessEngineType)
	{
		kkImage = new KKImage2( context, eAtomPushEngineType, preProcessEngineType);
		kkImage.attachView(container);
		this.context = context;
		engineType = eAtomPushEngineType;
		
		// Defaults are installed only above API 18. Otherwise, and for any other engine mode, the
		// renderer keeps the plain GlFilter that KKImage2 starts with, and the filter field stays
		// null.
		if( Build.VERSION.SDK_INT > 18){
			if(engineType == CameraMode.MODE_CURVE){
				// Type 1 builds a GaussCurveFilter; types 13, 14 and 15 below build the identity,
				// YUV overlay and overlay filters.
				setFilterType(1);
			}
			else if(engineType == CameraMode.MODE_IDENTITY){
				setFilterType(13);
			}
			else if(engineType == CameraMode.MODE_YUV_OVERLAY){
				setFilterType(14);
			}
			else if(engineType == CameraMode.MODE_OVERLAY){
				setFilterType(15);
			}
		}
	}
	
	/**
	 * Binds the camera to the preview renderer and applies its rotation.
	 * @param camera
	 * @param snapshotWidth
	 * @param cameraFace
	 * @param cameraAutoFocus
	 * @param snapshotHeight
	 */
	public void configureCamera(Camera camera, int snapshotWidth, int cameraFace, boolean cameraAutoFocus, int snapshotHeight)
	{
		System.out.println("PreviewEngine: setCamera!");
		Log.i(TAG, "PreviewEngine: setCamera!");
		
		// cameraFace fills the orientation slot, where KKImage2 maps 90, 180 and 270 to rotations
		// and any other value to none. The autofocus flag is passed negated, and the following
		// flag is the literal false.
		kkImage.configureCamera(camera, snapshotWidth, cameraFace, !cameraAutoFocus,false,context,snapshotHeight);
		cameraRotation = snapshotWidth;
	}
	
	/**
	 * Hands a camera to the renderer.
	 * 
	 * @param camera
	 */
	public void setCameraDevice(Camera camera )
	{
		// KKImage2.setCamera hands the camera to the renderer's release method.
		kkImage.setCamera( camera );
	}
	
	/**
	 * Detaches the camera from the renderer and drops the filter.
	 */
	public void release()
	{
		kkImage.setCamera(null);
		// With the reference dropped, setPosition and setIntensity are no-ops until setFilterType
		// runs again.
		filter = null;
	}

	/**
	 * Detaches the given camera from the preview texture.
	 */
	public void releaseCamera(Camera camera)
	{
		kkImage.setCamera(null);
	}

	/**
	 * Moves the overlay of the overlay filters to (x, y) in output pixels.
	 */
	public void setPosition(int x, int y)
	{
		if( filter != null )
			filter.setOverlayPosition(x, y);
	}

	public void setPushEngine(PushEngine2  AVCapturer)
	{
		Log.i(TAG,"PreviewEngine: setPushEngine");
		System.out.println("PreviewEngine: setPushEngine");
		kkImage.setPushEngine( AVCapturer );
	}

	public void setFilterType(int filterType) {
		this.filterType = filterType;
		// For an unknown type, createFilter throws before the assignment, so the filter field and
		// the renderer keep their previous filter; filterType has already been assigned at that
		// point.
		if( (filter = createFilter(filterType)) != null )
		{
			kkImage.setFilter(filter);
		}
	}

	public void setFilterValue(double value,int userdata){
		kkImage.setFilterValue(value,userdata);
	}

	public void setPreprocess(String  name,String[] aryStrValue, double value,int userdata){
		Log.d(TAG,"setPreprocess mPPEngine="+engineType+"  d="+value);
		// In curve mode only userdata 6, 7 and 8 have an effect; any other userdata changes
		// nothing and reaches no renderer.
		if(engineType == CameraMode.MODE_CURVE){
			switch (userdata) {
				case 6:
					// The value is truncated to a filter number, e.g. 3.7 becomes 3 and selects
					// SepiaFilter; a number with no case makes createFilter throw.
					setFilterType((int)value);
					break;
				case 7:
				case 8:
					// Rebuilds the Gaussian curve filter, then applies value as its strength,
					// capped above at 2.0: 3.5 becomes 2.0, while 0.8 passes unchanged.
					setFilterType(1);
					if(value>2.0){
						value = 2.0;
					}
					this.setIntensity((float)value);
					break;
			}
		}
		else if(engineType == CameraMode.MODE_IDENTITY){
			// Identity mode scales the value by 0.06 and caps it at 6.0 before forwarding. So 50
			// becomes about 3.0, and anything above 100 ends at 6.0.
			value = value * 0.06f;
			if(value > 6.0){
				value = 6.0f;
			}
			kkImage.setPreprocess(name,aryStrValue,value,userdata);
		}
		else if(engineType == CameraMode.MODE_YUV_OVERLAY){
			// The YUV overlay and overlay modes forward the value unchanged.
			kkImage.setPreprocess(name,aryStrValue,value,userdata);
		}
		else if(engineType == CameraMode.MODE_OVERLAY){
			kkImage.setPreprocess(name,aryStrValue,value,userdata);
		}
	}
	
	/**
	 * 重置。
	 */
	public void reset()
	{
	}

	public void setIntensity( float t )
	{
		if( filter != null )
			filter.setStrength(t);
	}
	
	public void setSurfaceCallback( KKImageRenderer2.FrameListener l ){
		kkImage.setSurfaceCallback(l);
	}
	public void setRendererCallback(KKImageRenderer2.FrameCallback callback){
		kkImage.setRendererCallback(callback);
	}

	/**
	 * Returns a new instance on every call. 12, negative numbers and numbers above 15 reach
	 * default and throw, so null is never returned.
	 */
	private GlFilter createFilter(int type) {
		GlFilter filter;
		switch (type) {
		case 0:
			filter = new GlFilter();
			break;
		case 1:
			filter = new GaussCurveFilter(1.2f);
			break;
		case 2:
			filter = new CurveFilter();
			break;
		case 3:
			filter = new SepiaFilter();
			break;
		case 4:
			filter = new TextureCurveFilter();
			break;
		case 5:
			filter = new CurveFilter2();
			break;
		case 6:
            filter = new ToneCurveFilter();
            break;
		case 7:
			filter = new VignetteFilter();
			break;
		case 8:
			filter = new ToneCurveFilter2();
			break;
		case 9:
			filter = new BeautyFilter();
			break;
		case 10:
			filter = new CurveFilter3();
			break;
		case 11:
			filter = new ToonFilter();
			break;
        case 13:
            filter = new IdentityFilter();
			break;
		case 14:
			filter = new YuvOverlayFilter();
			break;
		case 15:
			filter = new OverlayFilter();
			break;
		default:
			throw new IllegalStateException("No filter of that type!");
		}

		return filter;
	}
	
}
