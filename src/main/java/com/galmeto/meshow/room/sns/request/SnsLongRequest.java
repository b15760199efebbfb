/*
 * Calls the news signed URL for one user id and parses the reply with a plain SimpleParser. The
 * constructor passes only a Context to the base class and takes no ResultCallback, so this class
 * hands no callback to the task.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;

public class SnsLongRequest extends ForegroundHttpTask {

   long userId;
   
    public SnsLongRequest(Context context, long userId) {
      super(context);
      this.userId = userId;
    }

    @Override
    public String getUrl() {
      return SnsUrlBuilder2.getNewsSignedUrl(userId);
    }

     @Override
     public BaseParser createResult() {
      return new SimpleParser();
    }

    @Override
    public boolean shouldNotify() {
      return true;
    }

    @Override
    public int getId() {
      return 52100104;
    } 
 
}
