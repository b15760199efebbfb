/*
 * Turns a few chat commands into a reply: a random roll, the result of an arithmetic expression,
 * or four random numbers for a make-24 puzzle. Other commands switch red-package popups off for
 * twelve hours or back on; these show a toast, return null and store a timestamp that
 * isRedPackageClosed later compares with the clock.
 */
package com.galmeto.meshow.room.util;

import android.support.annotation.Nullable;

import com.galmeto.kkcommon.cache.ConfigMap;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.R;

import java.util.Random;

public class ChatCommandHelper {

    static Random random=new Random(System.currentTimeMillis());

    @Nullable
    public static String handleChatCommand(String s) {
        String rString=null;
        if("-roll".equalsIgnoreCase(s)){
            // nextInt(100) gives a number from 0 to 99.
            rString = ResUtil.getFormattedString(R.string.kk_roll_number,random.nextInt(100));
        }else if(ExpressionCalculator.isExpression(s)){
            // Any exception from calculate, such as one from an input that passed the pattern but
            // is malformed, leaves the reply null.
            try {
                rString = ResUtil.getStringById(R.string.kk_calculate_result)+ExpressionCalculator.calculate(s);
            }catch (Exception e){
            }
        }else if("出题算24".equals(s)||"出题24".equals(s)){
            // Each number is from 1 to 10.
            int a= random.nextInt(10)+1;
            int b= random.nextInt(10)+1;
            int c= random.nextInt(10)+1;
            int d= random.nextInt(10)+1;
            rString = ResUtil.getStringById(R.string.kk_calculate_24_question)+a+"，"+b+"，"+c+"，"+d;
        }else if("关闭红包".equals(s)){
            ConfigMap.getInstance().saveValue("close_red_package",System.currentTimeMillis()+"");
            CommonUtil.showToastSafely("12小时内不弹红包");
        }else if("开启红包".equals(s) || "打开红包".equals(s)){
            // Storing "0" sets the saved moment to the epoch, so the twelve-hour window has long
            // passed.
            ConfigMap.getInstance().saveValue("close_red_package","0");
            CommonUtil.showToastSafely("红包功能开启");
        }
        return rString;
    }

    public static boolean isRedPackageClosed(){
        String v = ConfigMap.getInstance().getValue("close_red_package");
        boolean closedPackage = false;
        if(v!=null){
            long moment = Long.parseLong(v);
           // The window is 43,200,000 ms: a value saved 11 hours ago still counts as closed, and
           // one saved 13 hours ago does not. A stored value that is not a number makes parseLong
           // throw.
           if(System.currentTimeMillis()-moment<1000*60*60*12){
               closedPackage = true;
           }
        }
        return closedPackage;
    }
}
