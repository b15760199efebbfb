/*
 * Wraps a VertScrollTextView found in mainView, styling it once in the constructor and passing
 * start, stop and new notices straight to it. New notices go through showTextFirst.
 */
package com.galmeto.meshow.room.one.room;

import android.content.Context;
import android.view.View;

import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.widget.VertScrollTextView;

public class One2OneNoticeScroller {

    private VertScrollTextView scrollText;
    private Context context;

    public One2OneNoticeScroller(Context context,View mainView) {
        scrollText = (VertScrollTextView) mainView.findViewById(R.id.vert_text);
        this.context = context;
        initScrollText();
    }


    private void initScrollText(){
        // The setters below give a still time of 3000, an animation time of 500 and a repeat count
        // of 3, and item clicks get a listener that does nothing.
        scrollText.setTextStyle(14,0, context.getResources().getColor(R.color.kk_55ffd8));
        scrollText.setTextStillTime(3000);
        scrollText.setAnimTime(500);
        scrollText.setRepeatCount(3);
        scrollText.setOnItemClickListener(new VertScrollTextView.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                //do nothing
            }
        });
    }

    public void startScroll(){
        scrollText.startScroll();
    }

    public void addNotice(String text){
        scrollText.showTextFirst(text);
    }

    public void stopScroll(){
        scrollText.stopScroll();
    }


}
