/*
 * Serves Android's legacy Camera API: a shared instance, made on the first getInstance call, sets
 * the preview's display orientation from screen rotation and lens facing, rotates and mirrors
 * frames, picks near-4:3 preview and picture sizes, and toggles torch mode. Both size pickers sort
 * the caller's list in place and test each size with isRatioClose. The orientation and torch
 * methods act on an open Camera passed in and keep no state in this class.
 */
package com.galmeto.meshow.push.apply;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.view.Surface;

import com.galmeto.kkcommon.util.DebugLog;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraHelper2 {
    private static CameraHelper2 instance;

    private WidthDescComparator widthDescComparator;
    private WidthAscComparator widthAscComparator;

    private CameraHelper2(){
        widthDescComparator =new WidthDescComparator();
		widthAscComparator=new WidthAscComparator();
	}

    public static CameraHelper2 getInstance(){
        if (instance==null){
            instance=new CameraHelper2();
            return instance;
        }
        return instance;
    }

    //设置预览方向
    public void setCameraDisplayOrientation(Activity activity,int cameraId,Camera camera){
        int result=0;

        Camera.CameraInfo info=new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId,info);

        int rotation=activity.getWindowManager().getDefaultDisplay().getRotation();

        switch (rotation){
            case Surface.ROTATION_0: result=0;break;
            case Surface.ROTATION_90:result=90;break;
            case Surface.ROTATION_180:result=180;break;
            case Surface.ROTATION_270:result=270;break;
            default:break;
        }

        // Front lens: the sensor angle and screen angle are added, then negated mod 360 for the
        // mirrored preview; orientation 270 with ROTATION_90 gives (270+90)%360=0, then
        // (360-0)%360=0.
        if (info.facing==Camera.CameraInfo.CAMERA_FACING_FRONT){
            result=(info.orientation+result)%360;
            result=(360-result)%360;
        }else{
            // Back lens: the +360 keeps the value non-negative; orientation 90 with ROTATION_270
            // gives (90-270+360)%360=180.
            result=(info.orientation-result+360)%360;
        }

        camera.setDisplayOrientation(result);
    }

    //根据摄像头id旋转视频帧的方向
    public Bitmap rotateBitmapForCamera(int cameraId, Bitmap bitmap){

        Camera.CameraInfo cameraInfo=new Camera.CameraInfo();

        Camera.getCameraInfo(cameraId , cameraInfo);
        //旋转方向
        int rotate=cameraInfo.orientation;

        // Uses the sensor orientation alone; the screen's rotation is not considered here.
        return rotateBitmapByAngle(cameraId, rotate, bitmap);
    }

    public Bitmap rotateBitmapByAngle(int cameraId, int angle,Bitmap bitmap){
        Matrix matrix=new Matrix();
        matrix.postRotate(angle);
        // Mirrors after rotating, and only when cameraId equals the CAMERA_FACING_FRONT constant;
        // the id itself is compared, not the lens facing.
        if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT){
            matrix.postScale(-1,1);
        }

        // At 90 or 270 degrees the new bitmap's width and height come out swapped.
        return Bitmap.createBitmap(bitmap , 0, 0, bitmap.getWidth() , bitmap.getHeight() , matrix , true);
    }

    public Camera.Size selectPreviewSize(List<Camera.Size> sizes,int width){
        int selectIndex=0;

        // Sorts the caller's list in place by ascending height, so the first match is the smallest
        // fitting size.
        Collections.sort(sizes ,new HeightAscComparator());

        for (int i=0;i<sizes.size();i++){
            Camera.Size size=sizes.get(i);

            // Width must strictly exceed the request and the ratio lie within 0.20 of 4:3; for
            // width 720 and sizes 640x480, 1280x720 and 1280x960, the first fails on width, the
            // second on ratio (1.78), and 1280x960 is picked.
            if (size.width> width && isRatioClose(size,1.33f)){
                selectIndex=i;

                DebugLog.info("getPreviewSize", "最终设置预览尺寸:w = " + size.width + "h = " + size.height);
                break;
            }
        }

        // With no match the smallest-height size is returned; an empty list throws
        // IndexOutOfBoundsException here.
        return sizes.get(selectIndex);
    }

    public Camera.Size selectPictureSize(List<Camera.Size> sizes,int width){
        int selectIndex=0;

        Collections.sort(sizes ,new HeightAscComparator());

        for (int i=0;i<sizes.size();i++){
            Camera.Size size=sizes.get(i);

            if (size.width>width && isRatioClose(size,1.33f)){
                selectIndex=i;

                DebugLog.info("getPictureSize","最终设置图片尺寸:w = "+ size.width +"h = " +size.height);
                break;
            }
        }

        return sizes.get(selectIndex);
    }

    public boolean isRatioClose(Camera.Size size,float ratio){
        float sizeRatio=(float)size.width/size.height;

        // Inclusive: 3:2 (1.5) passes, 16:9 (1.78, 0.45 away) fails; a zero height yields infinity
        // or NaN, which fails.
        return Math.abs(sizeRatio-ratio)<=0.20;
    }

    public void turnOnTorch(Camera camera){
        if (camera==null){
            return;
        }

        Camera.Parameters parameters=camera.getParameters();
        if (parameters==null){
            return;
        }

        List<String> supportedFlashModes=parameters.getSupportedFlashModes();

        String flashMode=parameters.getFlashMode();

        // Skips when the mode already reads FLASH_MODE_ON, supported modes are unknown, or torch
        // is not supported.
        if (supportedFlashModes!=null && !Camera.Parameters.FLASH_MODE_ON.equals(flashMode)){
            if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)){
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
            }
        }
    }

    public void turnOffTorch(Camera camera){
        if (camera==null){
            return;
        }

        Camera.Parameters parameters=camera.getParameters();
        if (parameters==null){
            return;
        }

        List<String> supportedFlashModes=parameters.getSupportedFlashModes();
        String flashOff=Camera.Parameters.FLASH_MODE_OFF;
        String flashMode=parameters.getFlashMode();

        // Only cameras listing torch as supported are switched, and only if the mode is not
        // already off.
        if (supportedFlashModes!=null && !flashOff.equals(flashMode)){
            if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)){
                parameters.setFlashMode(flashOff);
                camera.setParameters(parameters);
            }
        }
    }

    /**
     * Raw Comparator, so elements other than Camera.Size throw ClassCastException; orders by
     * ascending width.
     */
    public class WidthAscComparator implements Comparator{
        @Override
        public int compare(Object lhs,Object rhs){
            return compareWidth((Camera.Size)lhs,(Camera.Size)rhs);
        }

        public int compareWidth(Camera.Size size,Camera.Size size2){
            return size.width==size2.width? 0 : size.width>size2.width? 1 : -1;
        }
    }

    public class HeightAscComparator implements Comparator{

        @Override
        public int compare(Object lhs, Object rhs){
            return compareHeight((Camera.Size)lhs,(Camera.Size)rhs);
        }

        public int compareHeight(Camera.Size size,Camera.Size size2){
            return size.height==size2.height? 0 : size.height>size2.height? 1 : -1;
        }
    }

    /**
     * Widest first.
     */
    public class WidthDescComparator implements Comparator{
        @Override
        public int compare(Object lhs,Object rhs){
            return compareWidth((Camera.Size)lhs,(Camera.Size)rhs);
        }

        public int compareWidth(Camera.Size size,Camera.Size size2){
            return size.width==size2.width? 0 : size.width<size2.width? 1 : -1;
        }
    }
}
