/*
 * Extends DateWave with sizing that sets the drawing area around the circle, a color chosen by
 * gender, and a start that builds three stroked waves. The color set by setCicleGender applies
 * both to the existing waves and to waves created by later start calls.
 */
package com.galmeto.meshow.room.UI.vert.mgr.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.UI.vert.mgr.date.DateWave;

public class AudioWave extends DateWave {
  public  static final int DEFAULT_SIZE =  CommonUtil.dpToPx(110);
  private int waveColor = 0;

  public AudioWave(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * The width is used as pixels, while the paddings are converted from dp; setSize runs first and
   * its 50dp margin area is then replaced by the padded one.
   */
  public void setSizes(int width,int horizontalPadding,int verticalPadding){
    setSize(width);
    offsetX=CommonUtil.dpToPx(horizontalPadding);
    topGap=CommonUtil.dpToPx(verticalPadding);
    // Padding goes on both sides: width 300 with horizontal padding 10 gives an area width of 300
    // plus twice dpToPx(10).
    areaWidth=size+offsetX*2;
    areaHeight=size+topGap*2;
  }

  @Override
  public void setSize(int size) {
    this.size=size;
    radius=size/2;
    areaWidth=size+CommonUtil.dpToPx(50);
    areaHeight=size+CommonUtil.dpToPx(50);
    // Centers the circle horizontally by splitting the extra width, 25dp per side for the 50dp
    // margin.
    offsetX= (int) ((areaWidth-size)/2f);
  }

  @Override
  public void setCicleGender(int gender) {
    // Gender 1 selects blue; any other value selects pink.
    waveColor=gender==1? Color.parseColor("#2ABDFF"):Color.parseColor("#FF2A7C");
    paint.setColor(waveColor);
    for (Wave aw : waves) {
      aw.paint.setColor(waveColor);
    }
    invalidate();
  }

  @Override
  public void start() {
    handler.removeMessages(10);
    // Starts only when neither flag is set, and calls stop() before adding the new waves.
    if (!running&&!active) {
      stop();
      for (int i = 0; i < 3; i++) {
        Wave aw = new Wave();
        Paint p1 = new Paint(Paint.ANTI_ALIAS_FLAG);
        // A waveColor of 0 means no gender color has been set yet, so blue is used.
        if(waveColor!=0){
          p1.setColor(waveColor);
        }else {
          p1.setColor(Color.parseColor("#2ABDFF"));
        }
        p1.setStrokeWidth(STROKE_WIDTH);
        p1.setStyle(Paint.Style.STROKE);
        aw.paint = p1;
        aw.radius = radius;
        waves.add(aw);
        startWave(i);
      }
      active = true;
      running = true;
    }
  }
}
