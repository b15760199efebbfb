/*
 * Image message model. It either wraps a received image message or builds an outgoing one holding
 * a single image element for a local file path, at level 0 when the original is wanted and 1
 * otherwise. Its summary is a fixed string resource.
 */
package com.galmeto.bangim.frame.model;

import com.galmeto.bangim.ImSdk;
import com.galmeto.bangim.R;
import com.tencent.TIMImageElem;
import com.tencent.TIMMessage;

/**
 * 功能描述 图片消息
 */

public class ImageMessage extends Message2 {
    private static final String tag2=ImageMessage.class.getSimpleName();

    public ImageMessage(TIMMessage timMessage) {
        super();
        this.timMessage=timMessage;
    }

    public ImageMessage(String path,boolean original){
        super();
        timMessage=new TIMMessage();
        TIMImageElem elem=new TIMImageElem();
        elem.setPath(path);
        elem.setLevel(original?0:1);
        timMessage.addElement(elem);
    }

    @Override
    public CharSequence getSummary() {
        return ImSdk.getContext().getString(R.string.summary_image);
    }
}
