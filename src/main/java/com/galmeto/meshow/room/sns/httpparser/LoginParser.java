/*
 * Parses the login reply. On TagCode 0 it keeps the token, counts and client id in public fields
 * and builds a LoginResultHolder from the same text. It also writes the phone number, user name,
 * password flags, register time, medal list and coupon count to the shared AppSettings,
 * ResponseParser and CommonSettings, so a successful parse changes app-wide state as well as this
 * object. On any other code it keeps only userId and phoneNum for the caller. release drops the
 * token, result holder and JSON.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.ResponseParser;
import com.galmeto.meshow.AppSettings;
import com.galmeto.statistics.StatLog;

import org.json.JSONObject;

public class LoginParser extends BaseParser {

    public String token;
    public int riCount;
    public int riGiftTotal;
    public String gtClientId;
    public LoginResultHolder loginResult;
    public long userId;
    public String phoneNum;
    public boolean enabled;

    private final String tokenKey = "token";
    private final String riCountKey = "RICount";
    private final String riGiftTotalKey = "RIGiftTotal";
    private final String phoneNumKey = "phoneNum";
    private final String noPwdKey = "noPwd";
    private final String areaKey = "area";
    private final String defPwdKey = "defPwd";

    private final String roomModeKey = "roomMode";
    private final String registerTimeKey = "registerTime";
    private final String userMedalKey = "userMedal";
    private final String userMedalListKey = "userMedalList";
    private final String couponCountKey = "couponCount";

    private final String gtClientIdKey = "gtClientId";

    /**
     * Releases the holder before dropping the reference to it.
     */
    public void release() {
        token = null;
        if (null != loginResult) {
            loginResult.release();
        }
        loginResult = null;
        json = null;

    }

    @Override
    public long parse(String jsonStr) {
        // the response carries the login token, so its body is not logged
        StatLog.logInfo("LoginParser", "===051818 parse login response");
        // The catch does not reset this, so a failure returns -1 when TagCode was never read, or
        // else the code that was parsed before the exception.
        long tag = -1;
        try {
            json = new JSONObject(jsonStr);
            if (json.has("TagCode")) {
                String tagStr = json.getString("TagCode");
                if (null != tagStr) {
                    tag = Long.parseLong(tagStr);
                } else {
                    tag = -1;
                }

                if (0 == tag) {
                    token = getString3(tokenKey);
                    riCount = getInt2(riCountKey);
                    riGiftTotal = getInt2(riGiftTotalKey);
                    gtClientId = getString3(gtClientIdKey);
                    // The holder parses the whole response again on its own.
                    loginResult = new LoginResultHolder(true);
                    loginResult.parse(jsonStr);
                    AppSettings.getInstance().setPhoneNum(getString3(phoneNumKey));
                    AppSettings.getInstance().setUsername(getString3("username"));

                    // hasPassword is the negation of noPwd, and defaultPassword is true only when
                    // defPwd equals 1, e.g. defPwd 2 gives false.
                    AppSettings.getInstance().setHasPassword(!getBoolean(noPwdKey));
                    AppSettings.getInstance().setDefaultPassword(getInt2(defPwdKey) == 1);
                    AppSettings.getInstance().setRegisterTime(json.optLong(registerTimeKey));
                    if (json.has(areaKey)) {
                    }

                    // userMedal is read as a string and handed whole to
                    // ResponseParser.parseMedalList.
                    if (json.has(userMedalKey)) {
                        String userMedalListStr = json.getString(userMedalKey);
                        if (userMedalListStr != null) {
                            ResponseParser.parseMedalList(userMedalListStr);
                        }
                    }

                    //setting couponCount
                    CommonSettings.getInstance().setCouponCount(getInt2(couponCountKey));


                } else {
                    // With a non-zero TagCode the reply is still read for the user id, defaulting
                    // to 0, and the phone number.
                    userId = getIntOrDefault("userId", 0);
                    phoneNum = getString3(phoneNumKey);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return tag;
    }
}
