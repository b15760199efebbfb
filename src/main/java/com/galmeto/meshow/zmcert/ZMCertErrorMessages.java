/*
 * Turns a numeric certification error code into user-facing text loaded from string resources.
 * Codes 1 through 18 each map to their own resource. Every other value, including 0 and negatives,
 * is logged and answered with a generic error-code string followed by the number.
 */
package com.galmeto.meshow.zmcert;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.ResUtil;

/**
 * 芝麻认证错误码
 */
public class ZMCertErrorMessages {

    /**
     * Returns display text for errorCode. The switch only picks a resource id, and the string
     * lookup happens once after it, so every known case shares the same return.
     */
    public static String describeError(int errorCode) {
        int resId;
        switch (errorCode) {
            case 1:
                resId = R.string.kk_zmcert_error_verification_failed;
                break;
            case 2:
                resId = R.string.kk_zmcert_error_device_not_support;
                break;
            case 3:
                resId = R.string.kk_zmcert_error_no_permission;
                break;
            case 4:
                resId = R.string.kk_zmcert_error_no_network_permission;
                break;
            case 5:
                resId = R.string.kk_zmcert_error_no_camera_permission;
                break;
            case 6:
                resId = R.string.kk_zmcert_error_no_sensor_permission;
                break;
            case 7:
                resId = R.string.kk_zmcert_error_face_init_fail;
                break;
            case 8:
                resId = R.string.kk_zmcert_error_network_error;
                break;
            case 9:
                resId = R.string.kk_zmcert_error_invalid_biz_no;
                break;
            case 10:
                resId = R.string.kk_zmcert_error_invalid_bundle_id;
                break;
            case 11:
                resId = R.string.kk_zmcert_error_data_source_error;
                break;
            case 12:
                resId = R.string.kk_zmcert_error_internal_error;
                break;
            case 13:
                resId = R.string.kk_zmcert_error_unmatched_merchant_id;
                break;
            case 14:
                resId = R.string.kk_zmcert_error_version_too_old;
                break;
            case 15:
                resId = R.string.kk_zmcert_error_userinfo_error;
                break;
            case 16:
                resId = R.string.kk_zmcert_error_bizno_limit_exceed;
                break;
            case 17:
                resId = R.string.kk_zmcert_error_wrong_system_time;
                break;
            case 18:
                resId = R.string.kk_zmcert_error_no_write_external_storage_permission;
                break;
            // Unknown codes return early and skip the shared lookup. For code 25 the result is the
            // kk_error_code text with "25" appended directly, with no separator added here.
            default:
                DebugLog.error("ErrorCode", "unknow error=>" + errorCode);
                return ResUtil.getStringById(R.string.kk_error_code) + errorCode;
        }
        // Only a matched case reaches this line, so resId is always assigned here; for example,
        // code 8 resolves kk_zmcert_error_network_error.
        return ResUtil.getStringById(resId);
    }
}
