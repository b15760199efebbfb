/*
 * Checks whether a message tag is in one of two fixed lists, SEND when isSend is true and RECEIVE
 * otherwise, by a linear scan that stops at the first equal entry.
 */
package com.galmeto.analytics.inject;

public class MessageTagConfig {

    private static final int[] SEND = new int[]{
            10010201,
            71100001
    };

    private static final int[] RECEIVE = new int[]{
            10010204,
            71100006
    };

    public static boolean matchLogin(boolean isSend, int messageTag) {

        boolean result = false;

        int[] targetArray = isSend ? SEND : RECEIVE;

        for (int i = 0; i < targetArray.length; i++) {
            if (messageTag == targetArray[i]) {
                result = true;
                break;
            }
        }

        return result;
    }
}
