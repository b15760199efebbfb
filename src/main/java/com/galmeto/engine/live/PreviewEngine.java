/*
 * Drives a KKImage camera preview by choosing the image filter that fits the beauty engine and API
 * level, and forwarding camera, rotation, mirror, beauty, sticker, capture and listener calls to
 * that preview. Filters are built from an integer type by createFilterForType and handed to the
 * preview, and later beauty calls adjust whichever filter is current. The two setStickData methods
 * turn a sticker's pixel corner, size and rotation into frame-relative scale and offset values
 * before passing them on. The null-guarded getters return 0, false or null when no preview exists.
 */
package com.galmeto.engine.live;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceView;

import com.galmeto.engine.kklivepush.KKLiveEngine;
import com.galmeto.engine.live.lib.KKImage;
import com.galmeto.engine.live.lib.KKImageArcsoft040117Filter;
import com.galmeto.engine.live.lib.KKImageArcsoftFilter;
import com.galmeto.engine.live.lib.KKImageBluesFilter;
import com.galmeto.engine.live.lib.KKImageContrastFilter;
import com.galmeto.engine.live.lib.KKImageCrossProcessFilter;
import com.galmeto.engine.live.lib.KKImageFaceunityFilter;
import com.galmeto.engine.live.lib.KKImageFilter;
import com.galmeto.engine.live.lib.KKImageFreshFilter;
import com.galmeto.engine.live.lib.KKImageJuicyFilter;
import com.galmeto.engine.live.lib.KKImageLomoFilter;
import com.galmeto.engine.live.lib.KKImageOldMovieFilter;
import com.galmeto.engine.live.lib.KKImageRetroFilter;
import com.galmeto.engine.live.lib.KKImageVioletFilter;
import com.galmeto.engine.live.lib.KKImageVividFilter;
import com.galmeto.engine.live.lib.KKImageWarmFilter;
import com.galmeto.filter.curve.Rotation2;
import com.galmeto.engine.push.PushEngine;
import com.galmeto.engine.render.KKImageRenderer;
import com.galmeto.engine.render.KkGLSurfaceView;

import javax.microedition.khronos.egl.EGLContext;

public class PreviewEngine{
	private static String TAG = "PushEngine";
	private KKImage mPreview;
	private Context mContext;
	private int mCameraId;
	private KKImageFilter mFilter;
	private int mEffectType;
	private int mBeauty_Type = BeautyFlag.ARCSOFT_ENGINE040117;
	private boolean isFilterCreated = false;
	private boolean mbSoftEncode = false;

	public static int PREVIEW_ROTATION_0 = 0;
	public static int PREVIEW_ROTATION_90 = 90;
	public static int PREVIEW_ROTATION_180 = 180;
	public static int PREVIEW_ROTATION_270 = 270;

	/**
	 * On API levels above 18, KK_ENGINE starts with the plain filter (type 0) and
	 * ARCSOFT_ENGINE040117 with type 15, and any other beauty type gets no filter here; on 18 or
	 * below type 0 is used.
	 */
	public PreviewEngine(Context context, KkGLSurfaceView DrawBoard,int beautyType,int effectType,boolean nbsSoftEncode){
		this.mContext = context;
		this.mBeauty_Type =beautyType;
		this.mbSoftEncode = nbsSoftEncode;
		mPreview = new KKImage(mContext,mBeauty_Type, effectType, mbSoftEncode);
		mPreview.setGLSurfaceView(DrawBoard);
		if(Build.VERSION.SDK_INT>18) {
			if (mBeauty_Type == BeautyFlag.KK_ENGINE) {
				setEffectType(0);
			} else if (mBeauty_Type == BeautyFlag.ARCSOFT_ENGINE040117) {
				setEffectType(15);
			}
		}else{
			setEffectType(0);
		}
	}

    public void setCamera(Camera c,int cameraid,int camerarotation,boolean bMirror,int nPreviewFps,boolean needReEdgeCompute){
    	System.out.println("PreviewEngine: setCamera!");
    	Log.i(TAG,"PreviewEngine: setCamera!");
		// The mirror flag is passed inverted, as in setFlipHorizontal.
		mPreview.setUpCamera(c, cameraid, camerarotation, !bMirror,false,mContext,nPreviewFps,needReEdgeCompute);
    	mCameraId = cameraid;
    }
    
    public void setFlipHorizontal(boolean bFlip){
    	mPreview.setFlipHorizontal(!bFlip);
    }
    
    public void releasePreviewEngineMem(Camera c){
    	mPreview.releaseKkimage(c);
    }
    
    public void setPushEngine(PushEngine pushEngine){
		Log.i(TAG,"PreviewEngine: setPushEngine");
    	System.out.println("PreviewEngine: setPushEngine");
    	mPreview.setPushEngine(pushEngine);
    }
    
    public void setRotation(int degree,boolean bMirror,boolean backCamera){
	    if(mPreview!=null)
	    	mPreview.setRotation(Rotation2.fromInt(degree),bMirror,false,backCamera);
    }

	/**
	 * Applies the constructor's filter choice to a new beauty type at run time.
	 */
	public void setEffectType_Ex(int beautyType){
		mBeauty_Type = beautyType;
		if(Build.VERSION.SDK_INT>18) {
			if (mBeauty_Type == BeautyFlag.KK_ENGINE) {
				setEffectType(0);
			} else if (mBeauty_Type == BeautyFlag.ARCSOFT_ENGINE040117) {
				setEffectType(15);
			}
		}else{
			setEffectType(0);
		}
	}
	
	/**
	 * mEffectType is stored before the filter is built, so if createFilterForType throws, the type
	 * changes while mFilter keeps the previous filter.
	 */
	public void setEffectType(int type){
		mEffectType = type;
        mFilter = createFilterForType(type);
        if(mFilter != null)
        	mPreview.setFilter(mFilter);
	}
	
	public void setBeautyPara(double para, int key){
		mPreview.setBeautyPara(para,key);
	}
	
	public void setStickPic(String stickpath){
		mPreview.setStickPic(stickpath);
	}
	
	public void setPreprocess(String path,String[] args,double para,int key){
        Log.d(TAG,"setPreprocess mBeauty_Type="+mBeauty_Type+"  d="+para);
        // Only the KK and Arcsoft 040117 engines act on this. On the KK path, FILTER uses para as
        // a filter type, and BLUR or COLOR switch to the contrast filter with the amount capped at
        // 2 (para 3.5 gives 2.0); other keys do nothing. The Arcsoft path receives every call
        // unchanged.
        if(mBeauty_Type == BeautyFlag.KK_ENGINE) {
            switch (key) {
                case PreprocessFlag.FILTER:
                	setEffectType((int) para);
                	break;
                case PreprocessFlag.BLUR:
                case PreprocessFlag.COLOR:
                    setEffectType(1);
                    setBeauty((float) (para > 2 ? 2 : para));
                    break;
            }
        }
		else if (mBeauty_Type == BeautyFlag.ARCSOFT_ENGINE040117) {
            mPreview.setPreprocess(path, args, para, key);
        }
	}
	 
	 public void setParameter(EffectParam p){
		 if(null == p){
			 Log.e(TAG, "param is null!");
		 }else if(p instanceof EffectParam.BeautyParam){
			 // Only the contrast filter (type 1) takes these values, which is what makes the cast
			 // below hold; other types ignore the parameter.
			 if(mEffectType == 1){
				 EffectParam.BeautyParam pp = (EffectParam.BeautyParam)p;
				 KKImageContrastFilter f = (KKImageContrastFilter)mFilter;
				 f.setBright(pp.bright);
				 f.setRed(pp.red);
				 f.setStrenght(pp.strength);
			 }
		 }
	 }
	 /** 设置磨皮美白滤镜中的"美白"参数 */
	 public void setBright(float p){
		 if(mFilter!=null){
			 mFilter.setBright(p);
		 }
	 }
	 /** 设置磨皮美白滤镜中的"力度"参数 */
	 public void setStrenght(float p){
		if(mFilter!=null){
			mFilter.setStrenght(p);
		}
	 }
	 /** 设置磨皮美白滤镜中的"美颜"参数 */
	 public void setBeauty(float p){
		 if(mFilter!=null){
			 // The beauty amount is applied as the filter's contrast.
			 mFilter.setContrast(p);
		 }
	 }
	 
	 public void openSecondCam(int w , int h , SurfaceView drawBoard2, Context context){
	 	if(mPreview!=null)
	 		mPreview.openSecondCam(w, h , drawBoard2, context);
	 }
	 
	 public void closeSeondCam(){
		if(mPreview!=null)
			mPreview.closeSeondCam();
	 }

	public EGLContext getEglContext(){
		if (mPreview!=null){
			return mPreview.getEglContext();
		}
		return null;
	}

	 public Bitmap getBmp(){
		 if(mPreview != null) {
			 return mPreview.getBmp();
		 }
		 else {
			return null;
		}
	 }

	 /**
      * 设置贴图图片（bitmap）
      */
	 public void setStickPic(Bitmap bitmap){
		mPreview.setStickPic(bitmap);
	 }
	 
    /**
     * 设置贴图位置
     */
	public void setStickData(int[] startTip, int[] sizeRes, int[] sizeFrame, float angle){
		float sticCy =(float)0.25;
	 	float sticCx =(float)0.25;
	 	float scrollX = (float)0.5;
	 	float scrollY = (float)0.5;
	 	float sinS =0;
	 	float cosS=0;
	 	int tipA[] = new int[2];
	 	int tipB[] = new int[2];
	 	int tipC[] = new int[2];
		// Corners of the sticker rotated by angle degrees about startTip: bb lies one width along
		// (cos, sin), tipB one height along (-sin, cos), and tipC is the corner opposite startTip.
		cosS = (float) (Math.cos((angle/180)*3.1415925F));
		sinS = (float) Math.sin((angle/180)*3.1415925F);
		tipA[0] = startTip[0];
		tipA[1] = startTip[1];
		int[] bb = new int[2];
		bb[0] = startTip[0]+(int)(sizeRes[0]*cosS);
		bb[1] = startTip[1]+(int)(sizeRes[0]*sinS);
		tipB[0] = startTip[0]-(int)(sizeRes[1]*sinS) ;
		tipB[1] = startTip[1]+(int)(sizeRes[1]*cosS) ;
		tipC[0] = tipB[0]+(int)(sizeRes[0]*cosS) ;
		tipC[1] = tipB[1]+(int)(sizeRes[0]*sinS) ;
		int[] coordinateX = {tipA[0],tipB[0],tipC[0],bb[0]};
		// The largest X and Y over the four corners give the rotated rectangle's far edges.
		int maxX = coordinateX[0];
		for(int loop = 0 ; loop<coordinateX.length ; loop ++){
			if(coordinateX[loop]>maxX){
				maxX = coordinateX[loop];
			}
		}
		int[] coordinateY = {tipA[1],tipB[1],tipC[1],bb[1]};
		int maxY = coordinateY[0];
		for(int loop = 0 ; loop<coordinateY.length ; loop ++){
			if(coordinateY[loop]>maxY){
				maxY = coordinateY[loop];
			}
		}
		// Offsets are measured back from the far edge with axes swapped. For angle 0, start (100,
		// 200), size (50, 80) and frame (720, 1280), maxX is 150 and maxY is 280, so scrollX = 1 -
		// 280/1280 = 0.78125 and scrollY = 1 - 150/720 ≈ 0.792.
		scrollX = (float)1.0 - (float)maxY/sizeFrame[1];
		scrollY = (float)1.0 - (float)maxX/sizeFrame[0];
		// Bounding-box size of the rotated sticker as a fraction of the frame; in the example
		// tempx is 50 and tempy 80, giving sticCx ≈ 0.069 and sticCy = 0.0625. A frame size of 0
		// yields infinity instead of an exception, because the division is done in float.
		int tempy = (int)(sizeRes[0]*Math.abs(sinS)+sizeRes[1]*Math.abs(cosS));
		int tempx = (int)(sizeRes[0]*Math.abs(cosS) +sizeRes[1]*Math.abs(sinS));
		sticCx = (float)tempx/sizeFrame[0];
		sticCy = (float)tempy/sizeFrame[1];
		// Scale is passed as (Y, X), matching the axis swap of the offsets.
		mPreview.setStickData(new float[]{sticCy,sticCx}, new float[]{scrollX,scrollY}, angle);
	}

    /**
     * 设置贴图位置
     */
	public void setStickData_mirror(int[] startTip, int[] sizeRes, int[] sizeFrame, float angle){

		//最终生成的需要的参数
		float sticCy =(float)0.25;
	 	float sticCx =(float)0.25;
	 	float scrollX = (float)0.5;
	 	float scrollY = (float)0.5;

	 	float sinS =0;
	 	float cosS=0;



	 	int tipA[] = new int[2];
	 	int tipB[] = new int[2];
	 	int tipC[] = new int[2];
		// the mirrored sticker is always placed unrotated
		cosS = (float) (Math.cos((0F/180)*3.1415925F));
		sinS = (float) (Math.sin((0F/180)*3.1415925F));

		// With cos 1 and sin 0 the corners form an axis-aligned rectangle: bb is startTip plus the
		// width in X, and tipB is startTip plus the height in Y.
		tipA[0] = startTip[0];
		tipA[1] = startTip[1];
		int[] bb = new int[2];
		bb[0] = startTip[0]+(int)(sizeRes[0]*cosS);
		bb[1] = startTip[1]+(int)(sizeRes[0]*sinS);
		tipB[0] = startTip[0]-(int)(sizeRes[1]*sinS) ;
		tipB[1] = startTip[1]+(int)(sizeRes[1]*cosS) ;
		tipC[0] = tipB[0]+(int)(sizeRes[0]*cosS) ;
		tipC[1] = tipB[1]+(int)(sizeRes[0]*sinS) ;

		int[] coordinateX = {tipA[0],tipB[0],tipC[0],bb[0]};
		// The nearest X edge is used, so scrollY below is measured from X = 0; with the earlier
		// example minX is 100 and scrollY = 100/720 ≈ 0.139.
		int minX = coordinateX[0];
		for(int loop = 0 ; loop<coordinateX.length ; loop ++){
			if(coordinateX[loop]<minX){
				minX = coordinateX[loop];
			}
		}
		int[] coordinateY = {tipA[1],tipB[1],tipC[1],bb[1]};
		int maxY = coordinateY[0];
		for(int loop = 0 ; loop<coordinateY.length ; loop ++){
			if(coordinateY[loop]>maxY){
				maxY = coordinateY[loop];
			}
		}

		scrollX = (float)1.0 - (float)maxY/sizeFrame[1];
		scrollY = (float)minX/sizeFrame[0];
		int tempy = (int)(sizeRes[0]*Math.abs(sinS)+sizeRes[1]*Math.abs(cosS));
		int tempx = (int)(sizeRes[0]*Math.abs(cosS) +sizeRes[1]*Math.abs(sinS));
		sticCx = (float)tempx/sizeFrame[0];
		sticCy = (float)tempy/sizeFrame[1];

		// The angle is passed as 0 whatever angle the caller gave.
		mPreview.setStickData(new float[]{sticCy,sticCx}, new float[]{scrollX,scrollY}, 0);

	}

     /**
     * 获取textureID的接口
     */
	public void setTextureIdInterface(KKImageRenderer.TextureIdInterface l){
		mPreview.setTextureIdInterface(l);
    }
    
    public void setOnPreviewMessageListener(KKImageRenderer.OnPreviewMessageListener l){
		mPreview.setOnPreviewMessageListener(l);
    }

	/**
	 * 获取纹理（给混屏用）
	 */
	public void setOnGetMixTextureListener(KKImageRenderer.OnGetMixTextureListener l){
		mPreview.setOnGetMixTextureListener(l);
	}
    
    /**
     * Types 0 to 15 are mapped except 12; 12, negative or larger values throw
     * IllegalStateException, which reaches the callers of setEffectType and setPreprocess.
     */
    private KKImageFilter createFilterForType(final int type) {
        switch (type) {
            case 0:
                return new KKImageFilter();

            case 1:
                return new KKImageContrastFilter(1.2F);
                
            case 2:
                return new KKImageOldMovieFilter();   
            case 3:
                return new KKImageJuicyFilter();
            case 4:
                return new KKImageBluesFilter();
            case 5:
                return new KKImageCrossProcessFilter();   
            case 6:
                return new KKImageFreshFilter();   
            case 7:
                return new KKImageLomoFilter();
            case 8:
                return new KKImageRetroFilter();
            case 9:
                return new KKImageVividFilter();
            case 10:
            	return new KKImageVioletFilter();
            case 11:
            	return new KKImageWarmFilter();
			case 13:
            	return new KKImageFaceunityFilter();
			case 14:
				return new KKImageArcsoftFilter();
            case 15:
                return new KKImageArcsoft040117Filter();
            default:
                throw new IllegalStateException("No filter of that type!");
        }
    }

	boolean capture(KKLiveEngine.BitmapReadyCallbacks c,int type){
		boolean ret = false;
		if(mPreview != null) {
			ret = mPreview.capture(c, type);
		}
		return ret;
	}

	public int getFrameWidth(){
		int w = 0;
		if(mPreview != null)
			w = mPreview.getFrameWidth();
		return w;
	}

	public int getFrameHeight(){
		int h = 0;
		if(mPreview != null)
			h = mPreview.getFrameHeight();
		return h;
	}


}
