/*
 * Grades a password from its length and how many character classes it uses: digits, lowercase,
 * uppercase and symbols. showStrength turns the grade into the matching image, text and colour on
 * two views, or hides both views.
 */
package com.galmeto.meshow.util;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.util.ResUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PasswordStrength {

    /**
     * The cast makes this byte -1, a value distinct from the three visible grades.
     */
    public static final byte PwdStrengthHide = (byte) 0xff;
    public static final byte PwdStrengthWeak = 0x00;
    public static final byte PwdStrengthFair = 0x01;
    public static final byte PwdStrengthStrength = 0x02;

    /**
     * An empty or null password is Weak. Under 6 characters it is Hide. At 6 to 12 characters, two
     * classes give Fair, three or more give Strong, and fewer give Weak, e.g. "abc123" is Fair and
     * "abC123" is Strong. Over 12 characters, two or more classes give Strong, e.g.
     * "abcdefghij12345" is Strong.
     */
    public static byte getPasswordStrength(String pwd) {
        if (!TextUtils.isEmpty(pwd)) {
            boolean isDigit = hasDigit(pwd);
            int strengthByCategories = (isDigit ? 1 : 0) + (hasLowerCase(pwd) ? 1 : 0) + (hasUpperCase(pwd) ? 1 : 0) + (hasSymbol(pwd) ? 1 : 0);
            int length = pwd.length();
            if (length < 6) {
                return PwdStrengthHide;
            } else if (length >= 6 && length <= 12) {
                if (strengthByCategories >= 2) {
                    return strengthByCategories == 2 ? PwdStrengthFair : PwdStrengthStrength;
                }
                return PwdStrengthWeak;
            } else if (strengthByCategories < 2) {
                return PwdStrengthWeak;
            } else {
                return PwdStrengthStrength;
            }
        }
        return PwdStrengthWeak;
    }

    private static boolean hasDigit(String pwd) {
        Pattern number = Pattern.compile(".*\\d+.*");
        Matcher numberMatcher = number.matcher(pwd);
        return numberMatcher.matches();
    }

    private static boolean hasLowerCase(String pwd) {
        Pattern lowcase = Pattern.compile(".*[a-z]+.*");
        Matcher lowMatcher = lowcase.matcher(pwd);
        return lowMatcher.matches();
    }

    private static boolean hasUpperCase(String pwd) {
        Pattern upperCase = Pattern.compile(".*[A-Z]+.*");
        Matcher upperMatcher = upperCase.matcher(pwd);
        return upperMatcher.matches();
    }

    private static boolean hasSymbol(String pwd) {
        // Any character outside ASCII letters and digits counts, including spaces and non-ASCII
        // letters.
        Pattern upperCase = Pattern.compile(".*[^0-9a-zA-Z].*");
        Matcher upperMatcher = upperCase.matcher(pwd);
        return upperMatcher.matches();
    }

    public static void showStrength(byte strength,ImageView ivStrength, TextView tvStrength){
        switch (strength) {
            case PasswordStrength.PwdStrengthWeak:
                ivStrength.setVisibility(View.VISIBLE);
                tvStrength.setVisibility(View.VISIBLE);
                ivStrength.setImageResource(R.drawable.kk_pwd_strength_weak);
                tvStrength.setText(R.string.kk_weak);
                tvStrength.setTextColor(ResUtil.getColor2(R.color.kk_fe3824));
                break;
            case PasswordStrength.PwdStrengthFair:
                ivStrength.setVisibility(View.VISIBLE);
                tvStrength.setVisibility(View.VISIBLE);
                ivStrength.setImageResource(R.drawable.kk_pwd_strength_fair);
                tvStrength.setText(R.string.kk_fair);
                tvStrength.setTextColor(ResUtil.getColor2(R.color.kk_style_color));
                break;
            case PasswordStrength.PwdStrengthStrength:
                ivStrength.setVisibility(View.VISIBLE);
                tvStrength.setVisibility(View.VISIBLE);
                ivStrength.setImageResource(R.drawable.kk_pwd_strength_strength);
                tvStrength.setText(R.string.kk_strength);
                tvStrength.setTextColor(ResUtil.getColor2(R.color.kk_2CB62E));
                break;
            // Hide removes both views from the layout. An unknown byte falls to default and leaves
            // the views untouched.
            case PwdStrengthHide:
                ivStrength.setVisibility(View.GONE);
                tvStrength.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
}
