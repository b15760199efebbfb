/*
 * Handles the result of a video pick made with request code 123, sending its outcome to the
 * "PublishDialog" alias through TaskManager.deliverEvent as a BaseRequest with id -65520. On
 * RESULT_OK the returned Uri is resolved to a file path, which must be non-null and end in ".mp4";
 * if it is not, a toast is shown and nothing is delivered. An accepted path travels as the message
 * of a ParseResult. Any other result code delivers a request with the same id that overrides
 * neither parser method.
 */
package com.galmeto.meshow.dynamic;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.galmeto.kkcommon.activity.callback.BaseActivityCallback;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.callback.BaseRequest;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.ParseResult;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.R;

/**
 * 处理选择视频
 */

public class VideoPickHandler extends BaseActivityCallback {
    public VideoPickHandler(Activity activity) {
        super(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case 123:
                // Any other result still delivers a request, with no
                // parser, to the same "PublishDialog" receiver.
                if(resultCode==Activity.RESULT_OK){
                    // With RESULT_OK the returned Intent is expected to carry the picked Uri.
                    Uri uri = data.getData();
                    final String path = CommonUtil.getRealPathFromUri(activity,uri);
                    if(path==null){
                        CommonUtil.showShortToastById(activity,R.string.kk_error_file_not_found);
                        return;
                    }else{
                        // The extension runs from the last dot: "/x/clip.mp4" gives ".mp4", a path
                        // with no dot gives "", and the comparison is case-sensitive, so ".MP4" is
                        // rejected.
                        String ext = path.lastIndexOf(".") < 0 ? "" : path.substring(path.lastIndexOf("."),path.length());
                        if(!ext.equals(".mp4")){
                            CommonUtil.showShortToastById(activity,R.string.kk_error_file_not_mp4);
                            return;
                        }
                    }
                    // Both createResult and createParseResult return a new ParseResult whose
                    // message is the accepted path.
                    BaseRequest request= new BaseRequest(){
                        @Override
                        public BaseParser createResult(){
                            return createParseResult();
                        }
                        @Override
                        public int getId() {
                            return -65520;
                        }
                        @Override
                        public ParseResult createParseResult() {
                            ParseResult result = new ParseResult();
                            result.setMessage(path);
                            return result;
                        }
                    };
                    TaskManager.getInstance().deliverEvent("PublishDialog",request);
                }else{
                    BaseRequest br= new BaseRequest(){
                        @Override
                        public int getId() {
                            return -65520;
                        }
                    };
                    TaskManager.getInstance().deliverEvent("PublishDialog",br);
                }
                break;
        }
    }
}
