/*
 * Maps a type code to a boolean: false for type 0, for type 5 when the profile status is positive
 * with at most five digits, for type 6 with at most four, and for type 4 at level 11 or above;
 * true otherwise. Example: status 12345 gives false for type 5 and true for type 6.
 */
package com.galmeto.game.room;

import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.game.GameManager;

public class InputLimitChecker {

    public static boolean isWithinLimit(int type) {

        boolean exceeded = true;
        switch (type) {
            case 0 :
                exceeded = false;
                break;
            case 5 :
                int value = CommonSettings.getInstance().getProfileStatus();
                if(value > 0 && String.valueOf(value).length() <= 5)
                    exceeded = false;
                break;
            case 6 :
                value = CommonSettings.getInstance().getProfileStatus();
                if(value > 0 && String.valueOf(value).length() <=4)
                    exceeded = false;
                break;
            case 4 :
                if(GameManager.getInstance().getLevel() >= 11 )
                    exceeded = false;
                break;
        }
        return exceeded;
    }

}
