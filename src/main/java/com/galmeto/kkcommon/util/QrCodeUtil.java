/*
 * Renders text as a QR code image, optionally with a logo shrunk into its centre, and writes it as
 * a JPEG; it also composes watermarks onto images. saveQrCode and saveQrCodeScaled only pick the
 * pixel size and delegate to encodeQrCode. encodeQrCode builds the black and white pixels, calls
 * overlayCenter when a logo is given, prepares the target path and compresses. The two watermark
 * methods copy a background, draw the watermark at a fixed spot, recycle it and optionally save a
 * JPEG.
 */
package com.galmeto.kkcommon.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class QrCodeUtil {
	/**
	 * Side length in pixels used by saveQrCode. It is public and non-final, so changing it resizes
	 * every later code.
	 */
	public static int defaultSize = 320;
	
  public static boolean saveQrCode(String qrcontent, Bitmap logo,String filePath) {
	
        return encodeQrCode(qrcontent,defaultSize,defaultSize, logo,filePath);
  }
  
  public static boolean saveQrCodeScaled(String qrcontent, Bitmap logo,String filePath,float widthDp,float heightDp) {
	  // Sizes are given in dp and converted to pixels with CommonUtil.dpToPx.
	  return encodeQrCode(qrcontent,CommonUtil.dpToPx(widthDp),CommonUtil.dpToPx(heightDp), logo,filePath);
  }


  /**
   * Returns true only when the JPEG was written. Null or empty content, encoding errors and I/O
   * errors all give false.
   */
  private static boolean encodeQrCode(String qrcontent, int qrWidth, int qrHeight, Bitmap logo,String filePath) {
    boolean flag = false;
    
    try {
      if (qrcontent != null && !"".equals(qrcontent)) {
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // Level H keeps the most redundancy, which leaves room for a logo drawn over the centre.
        hints.put(EncodeHintType.ERROR_CORRECTION, com.google.zxing.qrcode.decoder.ErrorCorrectionLevel.H);
        // Asks for a quiet zone of one module around the code.
        hints.put(EncodeHintType.MARGIN, 1);

        QRCodeWriter writer = new QRCodeWriter();

        BitMatrix matrix = writer.encode(qrcontent, BarcodeFormat.QR_CODE, qrWidth, qrHeight, hints);

        int width  = qrWidth;
        int height = qrHeight;
        // Row-major buffer: pixel (x, y) sits at y * width + x. Set modules are opaque black and
        // all others opaque white.
        int[] pixels = new int[width * height];

        for (int y = 0; y < height; ++y) {
          for (int x = 0; x < width; ++x) {
            if (matrix.get(x, y)) {
              pixels[y * width + x] = 0xff000000;
            } else {
              pixels[y * width + x] = 0xffffffff;
            }
          }
        }

        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        bmp.setPixels(pixels, 0, width, 0, 0, width, height);
         
        if(logo!=null){
        	bmp=overlayCenter(bmp,logo);
        }
        
        File f = new File(filePath);
        // An existing file is deleted first. Otherwise the directories up to the last "/" are
        // created and any failure there is ignored, so a missing directory shows up later as an
        // IOException from FileOutputStream.
        if(new File(filePath).exists()){
        	f.delete();
        }else{
	       	try{
	       		String dirPath=filePath.substring(0,filePath.lastIndexOf("/")+1);
	        	File fd=new File(dirPath);
	        	fd.mkdirs();
        	}catch(Exception e){}
        }
        
        if (bmp != null) {
          try (FileOutputStream out = new FileOutputStream(filePath)) {
            flag = bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
          }
        }
      }
    } catch (WriterException e) {
      ThrowableExtension.printStackTrace(e);
    } catch (IOException e) {
      ThrowableExtension.printStackTrace(e);
    }
    return flag;
  }

  
  /**********
   * 在图1的中心小于图1一半画图2
   */
  private static Bitmap overlayCenter(Bitmap bitmap1, Bitmap bitmap2) {
      Bitmap bitmap = null;
      // Returns null for a missing or zero-sized base, and the base unchanged for a missing or
      // zero-sized logo.
      if (bitmap1 == null) return null; 
      if (bitmap2 == null) return bitmap1;
      int bitmap1_Width = bitmap1.getWidth(); 
      int bitmap1_Height = bitmap1.getHeight(); 
      int bitmap2_Width = bitmap2.getWidth(); 
      int bitmap2_Height = bitmap2.getHeight(); 
      if(bitmap1_Width==0||bitmap1_Height==0) return null;
      if(bitmap2_Width==0||bitmap2_Height==0)  return bitmap1;
      // Scale factor that makes the logo one fifth of the code's width. For a 320 px code and a
      // 160 px logo, 320/5/160 = 0.4, so the logo is drawn 64 px wide.
      float b=bitmap1_Width*1.0F/5.0F/bitmap2_Width;
      bitmap = Bitmap.createBitmap(bitmap1_Width,bitmap1_Height, Bitmap.Config.ARGB_8888);
      try {
     	 Canvas canvas = new Canvas(bitmap);   
          canvas.drawBitmap(bitmap1, 0,0, null);  
         
          // The logo is placed centred in unscaled coordinates, and scaling about the centre point
          // keeps it centred after shrinking.
          canvas.scale(b,b,bitmap1_Width/2,bitmap1_Height/2);  
          canvas.drawBitmap(bitmap2, (bitmap1_Width - bitmap2_Width) / 2, (bitmap1_Height - bitmap2_Height) / 2, null);   
          canvas.save(Canvas.ALL_SAVE_FLAG );   
          canvas.restore(); 
      }catch(Exception ex){
     	 ex.getStackTrace();
     	  bitmap=null;
      }
      return bitmap;
  }
  
  /**
   * Places the watermark's bottom-right corner 20 dp from the right edge and 65 dp from the
   * bottom. The file is written at JPEG quality 70 only for a non-empty path, and write errors are
   * dropped, so the returned bitmap does not show whether saving worked.
   */
  public static Bitmap drawWatermarkBottomRight(Bitmap bg, Bitmap watermark,String filePath) {
	        //跟原图一样大小的图片  
	        Bitmap newb = Bitmap.createBitmap(bg.getWidth(), bg.getHeight(), bg.getConfig());  
	        Canvas canvas = new Canvas(newb);  
	        //在0,0坐标开始画入src  
	        canvas.drawBitmap(bg, new Matrix(), null);  
	        canvas.drawBitmap(watermark, bg.getWidth() - watermark.getWidth() - CommonUtil.dpToPx(20.0f),bg.getHeight() - watermark.getHeight() - CommonUtil.dpToPx(65.0f), null);  
	        // The caller's watermark bitmap is recycled here and must not be used afterwards.
	        watermark.recycle();
	        //watermak 是水印图片   
	         //存储新合成的图片  
	       try{
		       if(!TextUtils.isEmpty(filePath)){
		    	   try(FileOutputStream out = new FileOutputStream(filePath)){
		    		   newb.compress(Bitmap.CompressFormat.JPEG, 70, out);
		    	   }
		       }
	       }catch(IOException fn){}
	        return newb;  
   } 
    
   /**
    * Same steps as drawWatermarkBottomRight, but the watermark is centred horizontally with its
    * bottom 20 dp above the image's bottom edge.
    */
   public static Bitmap drawWatermarkCentered(Bitmap bg, Bitmap watermark,String filePath) {
	        //跟原图一样大小的图片  
	        Bitmap newb = Bitmap.createBitmap(bg.getWidth(), bg.getHeight(), bg.getConfig());  
	        Canvas canvas = new Canvas(newb);  
	        
	        canvas.drawBitmap(bg, new Matrix(), null);  
	        
	        canvas.drawBitmap(watermark, (bg.getWidth() - watermark.getWidth()) / 2, bg.getHeight() - watermark.getHeight()-CommonUtil.dpToPx(20.0f), null);  
	        watermark.recycle();
	       try{
		       if(!TextUtils.isEmpty(filePath)){
		    	   try(FileOutputStream out = new FileOutputStream(filePath)){
		    		   newb.compress(Bitmap.CompressFormat.JPEG, 70, out);
		    	   }
		       }
	       }catch(IOException fn){}
	        return newb;  
  } 
}
