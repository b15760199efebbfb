/*
 * Caps chat input at a weighted length kept in currentLen. filter updates this running total on
 * each edit instead of measuring the whole text again. Any deleted or replaced range is subtracted
 * first, then inserted text is added. Text that contains an emoticon adds 2 however long it is.
 * Other text adds its char count and is cut to fit the room left. Emoticon checks and weighing go
 * through EmoManager for the given context.
 */
package com.galmeto.meshow.room.answer;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import com.galmeto.kkcommon.room.chat.EmoManager;
import com.galmeto.kkcommon.util.DebugLog;

/**
 * 用于聊天输入框字符长度控制
 * 比较奇葩的是字符长度计算输入限制，要求一个emo为2个长度
 */
public class AnswerLengthFilter implements InputFilter {

    /**
     * Running weighted length of the field. It stays right only if every edit passes through
     * filter, because it is rebuilt from scratch only when both texts are empty.
     */
    private int currentLen;
    private int maxLen;
    private Context context;

    public AnswerLengthFilter(Context context, int maxLength) {
        this.maxLen = maxLength;
        this.context = context;
        // A max of 0 falls back to 50. Negative values are kept as given.
        if (maxLength == 0) {
            this.maxLen = 50;
        }
    }

    public boolean containsBlockedWord(CharSequence charSequence) {
        // Asks EmoManager whether the text holds an emoticon; the result picks between weighted
        // and plain counting.
        return EmoManager.getStatic(context).containsEmo(charSequence);
    }

    private int weightedLength(CharSequence charSequence) {
        // Passes 2 as the emoticon weight to EmoManager.lengthWithEmo.
        return EmoManager.getStatic(context).lengthWithEmo(charSequence, 2);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        DebugLog.info("xlg", "source = >" + source + ", start => " + start + ", end => " + end +
            ", dest=> " + dest + ", dstart=> " + dstart + ", dend => " + dend);
        try {
            if (TextUtils.isEmpty(source) && TextUtils.isEmpty(dest) && end == 0) {
                // 内容已清空，重置长度
                currentLen = 0;
            } else if (TextUtils.isEmpty(source)) {
                // A deletion takes away the removed text's weighted length, 2 for each emoticon in
                // it, otherwise its char count.
                CharSequence deletedContent = dest.subSequence(dstart, dend);
                if (!TextUtils.isEmpty(deletedContent)) {
                    if (containsBlockedWord(deletedContent)) {
                        currentLen -= weightedLength(deletedContent);
                    } else {
                        currentLen -= deletedContent.length();
                    }
                }
            } else {
                // The replaced range, if any, is taken away the same way as a deletion.
                CharSequence replacedContent = dest.subSequence(dstart, dend);
                if (!TextUtils.isEmpty(replacedContent)) {
                    if (containsBlockedWord(replacedContent)) {
                        currentLen -= weightedLength(replacedContent);
                    } else {
                        currentLen -= replacedContent.length();
                    }
                }
                // 判断是否包含表情
                if (containsBlockedWord(source)) {
                    // An emoticon insert needs 2 free units. For example, with maxLen 50 and
                    // currentLen 49 it is trimmed or refused.
                    if (maxLen - currentLen >= 2) {
                        currentLen += 2;
                    } else {
                        // 截掉最后一个表情
                        if (currentLen > 0 && TextUtils.isEmpty(dest)) {
                            // When dest is empty but currentLen is positive, source is cut before
                            // its last '['. If '[' is at index 0 or absent, source passes through
                            // unchanged. In both cases currentLen is not increased.
                            int posEmo = source.toString().lastIndexOf("[");
                            if (posEmo > 0) {
                                source = source.subSequence(0, posEmo);
                            }
                        } else {
                            // 允许输入的空间不足以输入表情，则直接舍弃
                            source = "";
                        }
                    }
                    // 正常长度
                } else {
                    // 判断剩余空间是否足以插入
                    int length = currentLen + source.length() - maxLen;
                    // Overflow example: currentLen 45, maxLen 50 and a pasted 8 chars give an
                    // excess of 3. The first 5 chars are kept and currentLen becomes 50.
                    if (length > 0) {
                        int len = source.length() - length;
                        if (len > 0) {
                            source = source.subSequence(0, len);
                        } else {
                            source = "";
                        }
                        currentLen = maxLen;
                    } else {
                        currentLen += source.length();
                    }
                }
            }
        } catch (Exception e) {
            // On an exception, the stack trace is printed and source is still returned as far as
            // it was trimmed, with currentLen left partly updated.
            e.printStackTrace();
        }

        DebugLog.info("xlg", "currentLen => " + currentLen);

        // Returning source unchanged accepts the input. A shorter sequence or "" makes the field
        // insert only that.
        return source;
    }
}
