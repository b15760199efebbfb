/*
 * Owns the GL side of the preview. It checks for OpenGL ES 2.0, creates a KKImageRenderer2 seeded
 * with a plain GlFilter, and attachView installs that renderer on a GLSurfaceView. Later calls for
 * camera binding, rotation, filters, parameters, recording and frame callbacks are forwarded to
 * the renderer, and a redraw is requested where a change needs one. attachView has to run before
 * configureCamera, because configureCamera and bindCameraTexture use glView without a null check.
 */
package com.galmeto.filter.curve;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Build;

import com.example.render.KKImageRenderer2;
import com.galmeto.audio.PushEngine2;
import com.galmeto.engine.core.EngineFacade;
import com.galmeto.engine.push2.CameraMode;

public class KKImage2 {
	private GlFilter filter;
	private final KKImageRenderer2 renderer;
	private final Context context;
	private GLSurfaceView glView;
	private ScaleType scaleType = ScaleType.CENTER_CROP;
	private int engineKind = CameraMode.MODE_CURVE;
    private int engineId = EngineFacade.EngineType.kkengine.ordinal();

	public KKImage2( Context context, int eAtomPushEngineType, int preProcessEngineType)
	{
		System.out.println("KKImage");
		
		// Fails before any field is set, so no renderer is created on devices without GLES 2.0.
		if (!isGlEs2Supported(context)) {
			System.out.println("OpenGL ES 2.0 is not supported on this phone.");
			throw new IllegalStateException("OpenGL ES 2.0 is not supported on this phone.");
		}

		
        this.context = context;
		
		filter = new GlFilter();
		renderer = new KKImageRenderer2(filter, this, context, eAtomPushEngineType,preProcessEngineType);
		engineKind = eAtomPushEngineType;
        engineId = preProcessEngineType;
	}
	 
	
	private boolean isGlEs2Supported(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		// reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 means 2.0, and
		// higher versions such as 0x30000 also pass.
		return info.reqGlEsVersion >= 0x20000;
	}

	public void attachView(GLSurfaceView glView)
	{
		System.out.println("KKImage: setGLSurfaceView");
		this.glView = glView;
		// GLSurfaceView accepts the client version and config chooser only before setRenderer, so
		// these calls must stay ahead of it. The chooser asks for 8-bit RGBA with a 16-bit depth
		// buffer and no stencil.
		this.glView.setEGLContextClientVersion(2);
		this.glView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		this.glView.setRenderer(renderer);
		// In RENDERMODE_WHEN_DIRTY a frame is drawn only when requestRender is called, which is
		// why filter changes and camera binding each request one.
		this.glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		// The translucent surface format keeps the alpha channel of the rendered pixels.
		this.glView.getHolder().setFormat( PixelFormat.TRANSLUCENT );
        this.glView.requestRender();
	}
	
	public void requestRender() {
		if (glView != null) {
			glView.requestRender();
		}
	}

	public void configureCamera(Camera mCamera, int snapshotWidth, int mCameraOrientation, boolean lastIsBackCamera,
			boolean backCamera, Context context,int snapshotHeight)
    {
		glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		// The camera texture is bound only above API 10, which matches the Honeycomb target of
		// bindCameraTexture.
		if(Build.VERSION.SDK_INT > 10) {
			bindCameraTexture(mCamera,context);
		}

		Rotation2 rotation = Rotation2.NORMAL;
		// Only 90, 180 and 270 map to rotations; 0 and any other value keep NORMAL, e.g. 45
		// renders unrotated.
		switch (mCameraOrientation) {
            case 90:
                rotation = Rotation2.ROTATION_90;
                break;
            case 180:
                rotation = Rotation2.ROTATION_180;
                break;
            case 270:
                rotation = Rotation2.ROTATION_270;
                break;
        }

        renderer.setRotationWithCamera(rotation, lastIsBackCamera, backCamera,snapshotWidth,snapshotHeight);
	}
	
	public void setPushEngine( PushEngine2 e )
	{
		renderer.setRecorder( e );
	}
	
	public void setCamera( Camera c )
	{
		// The camera goes to the renderer's release method; CameraPreviewer passes null here to
		// detach.
		renderer.release( c );
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB) private void bindCameraTexture(Camera mCamera, Context context)
	{
		renderer.setupPreview(mCamera,context);
		glView.requestRender();
	}
	
	public void setFilter(final GlFilter filter) {
		this.filter = filter;
		// Swaps the filter on the renderer and requests a redraw, so the change shows without
		// waiting for another trigger.
		renderer.setRenderer(filter);
		requestRender();
	}

	public void setFilterValue(double value,int userdata){
		renderer.setNumericParam(value,userdata);
	}

	public void setPreprocess(String  name,String[] aryStrValue, double value,int userdata){
		renderer.setStringParam(name,aryStrValue,value,userdata);
	}
	
	public void  setRendererCallback( KKImageRenderer2.FrameCallback callback )
	{
		renderer.setFrameCallback(callback);
	}
	
	public void setSurfaceCallback(KKImageRenderer2.FrameListener l){
		renderer.setFrameListener(l);
	}
	
	/**
	 * Scale type to fit the image to the GLSurfaceView.
	 */
	public enum ScaleType {
		CENTER_INSIDE, CENTER_CROP,
	}
}
