/*
 * Turns a family-application JSON response into a tag code and public result fields: status2,
 * checkReason, the applied family's id and name, verifyType and applyAppId. parse first reads the
 * raw fields with defaults, then rewrites the tag code and status for a fixed set of server tag
 * codes, so callers should read the fields only after parse returns. Under tag code 0, a status of
 * 14 also updates a shared profile setting in CommonSettings.
 */
package com.galmeto.kkcommon.parser;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.ResUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FamilyApplyParser extends BaseParser {

    final String TAG = FamilyApplyParser.class.getSimpleName();

    final String applyAppIdKey = "applyAppId";
    final String statusKey = "status";
    final String checkReasonKey = "checkReason";
    final String applyFamilyKey = "applyFamily";

    final String familyIdKey = "familyId";
    final String familyNameKey = "familyName";

    public int verifyType;

    public int applyAppId;
    public int status2;
    public String checkReason;
    public FamilyInfo applyFamily;
    int[] allowedStates = {0, 5};
    final int reloginStatus = 14;

    public FamilyApplyParser() {

    }

    @Override
    public long parse(String string) {
        DebugLog.info(TAG, "jsonStr->" + string);
            long tagCode;
            try
            {
                json = new JSONObject(string);
                tagCode = -1;
                String tagcode;
                if (json.has("TagCode") && !TextUtils.isEmpty(tagcode = getStringValue("TagCode")))
                {
                    tagCode = Long.parseLong(tagcode);
                }
                status2 = json.optInt(statusKey, -100);

                checkReason = json.optString(checkReasonKey, ResUtil.getStringById(R.string.kk_not_authentication));

                // A fresh FamilyInfo is made on each parse that gets this far, so applyFamily is
                // not null afterwards even without an applyFamily object in the response; its id
                // is then 0 and its name empty.
                applyFamily  = new FamilyInfo();
                if(json.has(applyFamilyKey)){
                    JSONObject applyFamilyObject = new JSONObject(json.getString(applyFamilyKey));
                    applyFamily.familyId = applyFamilyObject.optInt(familyIdKey,0);
                    applyFamily.familyName = applyFamilyObject.optString(familyNameKey,"");
                }
                // verifyType is only assigned when present, so a reused parser keeps the value
                // from an earlier response otherwise.
                if(json.has("verifyType"))
                    verifyType = json.getInt("verifyType");

                // Rewrites by tag code: 2050301 and 2050102 become tag 0 with status -100, 2050606
                // becomes tag 0 with status -6, 2050101 keeps its tag with status -3 and reads
                // applyAppId, and 2050604 keeps its tag with status -4 and copies the family name
                // into checkReason.
                if (tagCode == 0) {
                    if(status2 == reloginStatus)
                        CommonSettings.getInstance().setProfileH(1);
                } else if (tagCode == 2050101) {
                    status2 = -3;
                    applyAppId = json.optInt(applyAppIdKey, 0);
                } else if (tagCode == 2050301 || tagCode == 2050102) {
                    tagCode = 0;
                    status2 = -100;
                } else if (tagCode == 2050606) {
                    tagCode = 0;
                    status2 = -6;
                } else if (tagCode == 2050604) {
                    status2 = -4;
                    checkReason = applyFamily.familyName;
                }
            } catch (JSONException e)
            {
                tagCode = -1;
                ThrowableExtension.printStackTrace(e);
            }

        return tagCode;
    }

    public class FamilyInfo{
        public int familyId = 0;
        public String familyName = "";
    }

}
