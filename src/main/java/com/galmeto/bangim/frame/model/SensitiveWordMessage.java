/*
 * Local system tip about a sensitive word, with a new empty TIMMessage and a fixed string-resource
 * summary.
 */
package com.galmeto.bangim.frame.model;

import com.galmeto.bangim.ImSdk;
import com.galmeto.bangim.R;
import com.tencent.TIMMessage;

/**
 * 功能描述 敏感词提示消息
 */

public class SensitiveWordMessage extends Message2 {
    public SensitiveWordMessage(){
        system=true;
        timMessage=new TIMMessage();
    }
    @Override
    public CharSequence getSummary() {
        return ImSdk.getContext().getString(R.string.kk_im_sensitive_word_tip);
    }
}
