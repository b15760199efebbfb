package com.galmeto.kkcommon.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Toast;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.cfg.GlobalConfig;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.net.manager.HttpTask;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.ServerUrlRequest;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.popup.SharePopup;
import com.galmeto.kkcommon.net.ServerUrlEnv;
import com.galmeto.kkcommon.parser.GiftListParser;
import com.galmeto.kkcommon.struct.Region;
import com.galmeto.kkcommon.struct.FeedInfo;
import com.galmeto.kkcommon.struct.PhotoAlbum;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.struct.ShareContent;
import com.galmeto.kkcommon.widget.CustomDialog;
import com.galmeto.kkcommon.widget.CustomProgressDialog;
import com.galmeto.meshow.room.util.RoomCommonUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

/**
 * The app-wide helpers: sizes and screen facts, toasts and dialogs, text and number formats,
 * files, network state, and the jumps into screens of the app module (named by class name, as the
 * rest of kkcommon does, so that this module does not depend on them).
 */
public class CommonUtil {

    private static final String TAG = "CommonUtil";

    /** Intent extra that tells the login screen which way of login to open. */
    public static final String loginTypeKey = "loginType";
    /** Intent extra that asks the login screen for its page of more login ways. */
    public static final String moreLoginKey = "moreLogin";

    /** Listeners the QQ SDK answers with, set by the screens that start a QQ login or share. */
    public static IUiListener qqLoginListener;
    public static IUiListener qqShareListener;

    private static final String ROOM_ACTIVITY = "com.galmeto.kkcommon.activity.KKRoomActivity";
    private static final String LOGIN_ACTIVITY = "com.galmeto.meshow.account.UserLogin";
    private static final String WEBVIEW_ACTIVITY = "com.galmeto.meshow.ActionWebview";
    private static final String USER_CARD_ACTIVITY = "com.galmeto.meshow.main.NameUserCard";
    private static final String PAYMENT_ACTIVITY = "com.galmeto.meshow.fillmoney.PaymentMethods";

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static boolean toastEnabled = true;
    private static Toast lastToast;
    private static long lastClickTime;
    private static Dialog reloginDialog;

    /** Called back by {@link #enterRoom(Context, Intent, EnterCallback)} once the room is started. */
    public interface EnterCallback {
        void onEnter();
    }

    /** Gets one location fix. */
    public interface LocationCallback {
        void onLocation(double latitude, double longitude);
    }

    /** The retry button of a retry dialog. */
    public interface ConfirmClickListener extends DialogInterface.OnClickListener {
    }

    // ---------------------------------------------------------------- context, sizes and screen

    public static Context getAppContext() {
        return KKCommonApplication.getInstance().getApplicationContext();
    }

    private static float density() {
        return Resources.density();
    }

    /** Display density with no context at hand. */
    private static final class Resources {
        static float density() {
            return android.content.res.Resources.getSystem().getDisplayMetrics().density;
        }

        static DisplayMetrics metrics() {
            return android.content.res.Resources.getSystem().getDisplayMetrics();
        }
    }

    public static int dpToPx(float dp) {
        return (int) (dp * density() + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return dpToPxCtx(context, dp);
    }

    public static int dpToPxCtx(Context context, float dp) {
        // Fields of fragments call this before they are attached, with no context yet.
        if (context == null) {
            return dpToPx(dp);
        }
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPxCtx(context, dp);
    }

    public static int dip2px(float dp) {
        return dpToPx(dp);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPxCtx(context, dp);
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    public static int spToPx(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int pxToDp(float px) {
        return (int) (px / density() + 0.5f);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : dpToPxCtx(context, 25);
    }

    public static boolean hasNavigationBar(Context context) {
        int id = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            return context.getResources().getBoolean(id);
        }
        return !ViewConfiguration.get(context).hasPermanentMenuKey();
    }

    public static int getNavigationBarHeight(Context context) {
        if (!hasNavigationBar(context)) {
            return 0;
        }
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getNavigationBarWidth(Context context) {
        if (!hasNavigationBar(context)) {
            return 0;
        }
        int id = context.getResources().getIdentifier("navigation_bar_width", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** The real size of the display, bars included. */
    public static Point getDisplaySize() {
        return displaySize(true);
    }

    /** The size of the display that the app can use. */
    public static Point getScreenPoint() {
        return displaySize(false);
    }

    private static Point displaySize(boolean real) {
        Point p = new Point();
        WindowManager wm = (WindowManager) getAppContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm != null && real) {
            wm.getDefaultDisplay().getRealSize(p);
        } else if (wm != null) {
            wm.getDefaultDisplay().getSize(p);
        } else {
            DisplayMetrics dm = Resources.metrics();
            p.set(dm.widthPixels, dm.heightPixels);
        }
        return p;
    }

    public static int getScreenHeight() {
        return getScreenPoint().y;
    }

    /** Screen width against the 750 px wide design the layouts are drawn for. */
    public static float getScreenRatio() {
        return getScreenPoint().x / 750f;
    }

    /** Side of the small video window in the room: a third of the screen width. */
    public static int getSmallItemSize() {
        return getScreenPoint().x / 3;
    }

    /** Margin around the small video window in the room. */
    public static int getSmallMargin() {
        return dpToPx(10);
    }

    /** Height of the room's bottom bar items. */
    public static int getItemHeight() {
        return dpToPx(50);
    }

    public static void setWindowAlpha(Context context, float alpha) {
        if (!(context instanceof Activity)) {
            return;
        }
        Window window = ((Activity) context).getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = alpha;
        if (alpha == 1.0f) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        window.setAttributes(lp);
    }

    /** Lets the room draw under a translucent status bar. */
    public static void setImmersive(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    public static void setStableLayout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    public static void setFullscreenLayout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }

    /** Whether the device has a Meizu SmartBar (which takes part of the screen bottom). */
    public static boolean hasSmartBar() {
        try {
            Method m = Build.class.getMethod("hasSmartBar");
            return (Boolean) m.invoke(null);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean supportHardwareAcceleration() {
        return Build.VERSION.SDK_INT >= 14;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static int getApiLevel() {
        return Build.VERSION.SDK_INT;
    }

    // ---------------------------------------------------------------- resources

    public static String getStringRes(int resId) {
        return getAppContext().getString(resId);
    }

    public static String getFormattedString(int resId, Object... args) {
        return getAppContext().getString(resId, args);
    }

    public static int getColorRes(int resId) {
        return ContextCompat.getColor(getAppContext(), resId);
    }

    private static int drawableByName(String name) {
        Context c = getAppContext();
        return c.getResources().getIdentifier(name, "drawable", c.getPackageName());
    }

    /** Icon of a user's rich level: the room's level icons, which the room's chat rows size by the same level. */
    public static int scaleDimen(int richLevel) {
        return RoomCommonUtils.getRankIcon(richLevel);
    }

    /** A count (the ranks' gift and sun counts), as the rank rows show it. */
    public static String scaleDimen(long count) {
        return String.valueOf(count);
    }

    /** Icon of an actor's level: the room's level icons, which its actor level-up line shows. */
    public static int scaleDimenAlt(int actorLevel) {
        return RoomCommonUtils.getRankIcon(actorLevel);
    }

    public static int getRichLevelIcon(int level) {
        return scaleDimen(level);
    }

    public static int getActorLevelIcon(int level) {
        return scaleDimenAlt(level);
    }

    public static int getStarLevelIcon(int level) {
        return scaleDimenAlt(level);
    }

    /** Icon of a PK rank grade ("dan"); style 1 is the small one of the PK bar, 2 the list one. */
    public static int getRankIconRes(int dan, int style) {
        return drawableByName("kk_pk_rank_dan_" + dan + (style == 1 ? "_small" : ""));
    }

    /** Moves the start of a span by the extra character the English text puts before it. */
    public static int adjustByLanguage(int length) {
        return Locale.getDefault().getLanguage().startsWith("zh") ? length : length + 1;
    }

    // ---------------------------------------------------------------- toasts

    public static void setToastEnabled(boolean enabled) {
        toastEnabled = enabled;
    }

    private static void toastNow(Context context, CharSequence text, int duration, int gravity) {
        if (!toastEnabled || TextUtils.isEmpty(text)) {
            return;
        }
        Context c = context != null ? context.getApplicationContext() : getAppContext();
        if (lastToast != null) {
            lastToast.cancel();
        }
        lastToast = Toast.makeText(c, text, duration);
        if (gravity != 0) {
            lastToast.setGravity(gravity, 0, 0);
        }
        lastToast.show();
    }

    private static void postToast(final Context context, final CharSequence text, final int duration, final int gravity) {
        if (isMainThread()) {
            toastNow(context, text, duration, gravity);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    toastNow(context, text, duration, gravity);
                }
            });
        }
    }

    public static void showShortToast(Context context, CharSequence text) {
        postToast(context, text, Toast.LENGTH_SHORT, 0);
    }

    public static void showShortToastById(Context context, int resId) {
        postToast(context, getAppContext().getString(resId), Toast.LENGTH_SHORT, 0);
    }

    public static void showShortToastById(int resId) {
        showShortToastById(null, resId);
    }

    public static void showLongToast(Context context, CharSequence text) {
        postToast(context, text, Toast.LENGTH_LONG, 0);
    }

    public static void showLongToastById(Context context, int resId) {
        postToast(context, getAppContext().getString(resId), Toast.LENGTH_LONG, 0);
    }

    /** Shows a toast from any thread. */
    public static void showToastSafely(CharSequence text) {
        postToast(null, text, Toast.LENGTH_SHORT, 0);
    }

    public static void showToast(Context context, CharSequence text) {
        postToast(context, text, Toast.LENGTH_SHORT, 0);
    }

    public static void showToast(Context context, int resId) {
        showShortToastById(context, resId);
    }

    public static void showToastById(Context context, int resId) {
        showShortToastById(context, resId);
    }

    public static void showToastByRes(Context context, int resId) {
        showShortToastById(context, resId);
    }

    public static void showToastRes(Context context, int resId) {
        showShortToastById(context, resId);
    }

    public static void showToastByRes(int resId) {
        showShortToastById(null, resId);
    }

    public static void showToastByResId(int resId) {
        showShortToastById(null, resId);
    }

    public static void toast(Context context, CharSequence text) {
        showShortToast(context, text);
    }

    public static void toast(Context context, int resId) {
        showShortToastById(context, resId);
    }

    public static void toastLong(Context context, int resId) {
        showLongToastById(context, resId);
    }

    public static void toastCenter(Context context, CharSequence text) {
        postToast(context, text, Toast.LENGTH_SHORT, Gravity.CENTER);
    }

    // ---------------------------------------------------------------- dialogs

    private static boolean canShow(Context context) {
        return !(context instanceof Activity) || !((Activity) context).isFinishing();
    }

    private static CustomDialog showBuilt(CustomDialog.AlertDialogBuilder builder, Context context) {
        if (!canShow(context)) {
            return builder.create();
        }
        return builder.show();
    }

    /** A two-button dialog; a null title or button text leaves that part out. */
    public static Dialog createDialog(Context context, String title, String message,
                                      String positive, DialogInterface.OnClickListener onPositive,
                                      String negative, DialogInterface.OnClickListener onNegative,
                                      boolean cancelable) {
        return showBuilt(dialogBuilder(context, title, message, positive, onPositive, negative, onNegative, cancelable), context);
    }

    private static CustomDialog.AlertDialogBuilder dialogBuilder(Context context, String title, String message,
                                                                 String positive, DialogInterface.OnClickListener onPositive,
                                                                 String negative, DialogInterface.OnClickListener onNegative,
                                                                 boolean cancelable) {
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        if (positive != null) {
            builder.setPositiveButton(positive, onPositive);
        }
        if (negative != null) {
            builder.setNegativeButton(negative, onNegative);
        }
        builder.setCancelable(cancelable);
        return builder;
    }

    /** {@link #createDialog} with string resources; 0 leaves that part out. */
    public static Dialog createDialogFromRes(Context context, int title, int message,
                                             int positive, DialogInterface.OnClickListener onPositive,
                                             int negative, DialogInterface.OnClickListener onNegative,
                                             boolean cancelable) {
        return createDialog(context, title == 0 ? null : context.getString(title),
                message == 0 ? null : context.getString(message),
                positive == 0 ? null : context.getString(positive), onPositive,
                negative == 0 ? null : context.getString(negative), onNegative, cancelable);
    }

    /** {@link #createDialog} with the message centred. */
    public static Dialog createCenteredDialog(Context context, String title, String message,
                                              String positive, DialogInterface.OnClickListener onPositive,
                                              String negative, DialogInterface.OnClickListener onNegative,
                                              boolean cancelable) {
        CustomDialog.AlertDialogBuilder builder = dialogBuilder(context, title, message, positive, onPositive, negative, onNegative, cancelable);
        builder.setMessageGravity(Gravity.CENTER);
        return showBuilt(builder, context);
    }

    public static Dialog showConfirmDialog(Context context, String title, String message, String positive,
                                           DialogInterface.OnClickListener onPositive) {
        return createDialog(context, title, message, positive, onPositive,
                context.getString(R.string.kk_cancel), null, true);
    }

    /** A message with one OK button. */
    public static Dialog showMessage(Context context, CharSequence message) {
        return showMessageWithButton(context, message, null);
    }

    public static Dialog showMessageWithButton(Context context, CharSequence message,
                                               DialogInterface.OnClickListener listener) {
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(context);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.kk_ok, listener);
        return showBuilt(builder, context);
    }

    public static Dialog showMessageWithListener(Context context, CharSequence message,
                                                 DialogInterface.OnClickListener listener) {
        return showMessageWithButton(context, message, listener);
    }

    public static Dialog showMessageWithListener(Context context, int messageId,
                                                 DialogInterface.OnClickListener listener) {
        return showMessageWithButton(context, context.getString(messageId), listener);
    }

    public static Dialog showSingleButtonDialog(Context context, String message,
                                                DialogInterface.OnClickListener listener) {
        return showMessageWithButton(context, message, listener);
    }

    public static Dialog showMessageDialog(Context context, int messageId) {
        return showMessage(context, context.getString(messageId));
    }

    /** A message with an "I know" button. */
    public static Dialog showKnownDialog(Context context, CharSequence message) {
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(context);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.kk_know, null);
        return showBuilt(builder, context);
    }

    /** Tells that a permission (messageId names it) is missing, with an "I know" button. */
    public static Dialog showPermissionDialog(Context context, int messageId) {
        return showKnownDialog(context, context.getString(messageId));
    }

    public static Dialog showTip(Context context, int messageId) {
        return showKnownDialog(context, context.getString(messageId));
    }

    public static Dialog showDialog(Context context, String message,
                                    DialogInterface.OnClickListener listener, boolean cancelable) {
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(context);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.kk_ok, listener);
        builder.setCancelable(cancelable);
        return showBuilt(builder, context);
    }

    /** A message that ends the screen on OK. */
    public static Dialog showExitDialog(final Context context, CharSequence message) {
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(context);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.kk_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
        builder.setCancelable(false);
        return showBuilt(builder, context);
    }

    public static Dialog showFinishDialog(Context context, int messageId) {
        return showExitDialog(context, context.getString(messageId));
    }

    public static Dialog showErrorDialog(Context context, String message, String button,
                                         DialogInterface.OnClickListener listener) {
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(context);
        builder.setMessage(message);
        builder.setPositiveButton(button, listener);
        builder.setCancelable(false);
        return showBuilt(builder, context);
    }

    /** Leave or retry; the retry button is the positive one. */
    public static Dialog showRetryDialog(Context context, String message, String leave,
                                         DialogInterface.OnClickListener onLeave, ConfirmClickListener onRetry) {
        return showRetryDialog(context, message, context.getString(R.string.kk_retry), leave, onLeave, onRetry);
    }

    public static Dialog showRetryDialog(Context context, String message, String retry, String leave,
                                         DialogInterface.OnClickListener onLeave, ConfirmClickListener onRetry) {
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(context);
        builder.setMessage(message);
        builder.setPositiveButton(retry, onRetry);
        builder.setNegativeButton(leave, onLeave);
        builder.setCancelable(false);
        return showBuilt(builder, context);
    }

    /** Offers to run a failed request again; the task itself is the retry button's listener. */
    public static <T extends com.galmeto.kkcommon.parser.BaseParser> Dialog showRetryDialog(Context context, String message, HttpTask<T> task) {
        if (context == null) {
            return null;
        }
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(context);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.kk_retry, task);
        builder.setNegativeButton(R.string.kk_cancel, null);
        return showBuilt(builder, context);
    }

    public static Dialog showUnknownErrorDialog(Context context, String message, int taskId) {
        if (context == null) {
            return null;
        }
        return showMessage(context, TextUtils.isEmpty(message)
                ? context.getString(R.string.kk_error_unknow) + "(" + taskId + ")" : message);
    }

    public static CustomProgressDialog showProgressDialog(Context context, String title, String message,
                                                          boolean indeterminate, boolean cancelable) {
        CustomProgressDialog dialog = new CustomProgressDialog(context);
        if (title != null) {
            dialog.setTitle(title);
        }
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        if (canShow(context)) {
            dialog.show();
        }
        return dialog;
    }

    public static CustomProgressDialog showLoadingDialog(Context context, String title, String message,
                                                         boolean indeterminate, boolean cancelable) {
        return showProgressDialog(context, title, message, indeterminate, cancelable);
    }

    public static CustomProgressDialog showAlertDialog(Context context, String title, String message,
                                                       boolean indeterminate, boolean cancelable) {
        return showProgressDialog(context, title, message, indeterminate, cancelable);
    }

    /**
     * A message with one button that presses itself when the time runs out; onDismiss (may be
     * null) hears every close.
     */
    public static Dialog showListDialog(Context context, String message, final int buttonText, long millis,
                                        final DialogInterface.OnClickListener listener,
                                        DialogInterface.OnDismissListener onDismiss) {
        final Context c = context;
        final CustomDialog dialog = (CustomDialog) createDialog(context, null, message,
                context.getString(buttonText), listener, null, null, false);
        dialog.setOnDismissListener(onDismiss);
        final long end = SystemClock.elapsedRealtime() + millis;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!dialog.isShowing()) {
                    return;
                }
                if (SystemClock.elapsedRealtime() >= end) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                } else {
                    mainHandler.postDelayed(this, 1000);
                }
            }
        });
        return dialog;
    }

    /** The login went stale: offers to log in again; the dialog is kept to be dismissed later. */
    public static Dialog showReloginDialog(final Context context, String title, String message, boolean cancelable) {
        dismissReloginDialog(context);
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.kk_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startLogin(context);
            }
        });
        builder.setNegativeButton(R.string.kk_cancel, null);
        builder.setCancelable(cancelable);
        reloginDialog = showBuilt(builder, context);
        return reloginDialog;
    }

    public static void dismissReloginDialog(Context context) {
        if (reloginDialog != null && reloginDialog.isShowing()) {
            reloginDialog.dismiss();
        }
        reloginDialog = null;
    }

    /** The app is too old for a feature: offers the store page of the app. */
    public static Dialog showUpdateDialog(final Context context) {
        if (context == null) {
            return null;
        }
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(context);
        builder.setMessage(context.getString(R.string.kk_app_update_now));
        builder.setPositiveButton(R.string.kk_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setNegativeButton(R.string.kk_cancel, null);
        return showBuilt(builder, context);
    }

    /** Asks to bind a phone number first and opens the binding page. */
    public static Dialog showBindPhoneDialog(final Context context, int messageId) {
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(context);
        builder.setMessage(context.getString(messageId));
        builder.setPositiveButton(R.string.kk_bind_phone, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivityByName(context, "com.galmeto.meshow.main.more.PhoneNumActivity", null);
            }
        });
        builder.setNegativeButton(R.string.kk_cancel, null);
        return showBuilt(builder, context);
    }

    /** The real-name check went stale: offers to do it again. */
    public static Dialog showReAuthDialog(final Context context) {
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(context);
        builder.setMessage(context.getString(R.string.kk_error_http_invalid_token));
        builder.setPositiveButton(R.string.kk_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startSkillCertification(context);
            }
        });
        builder.setNegativeButton(R.string.kk_cancel, null);
        return showBuilt(builder, context);
    }

    /** Asks a guest to log in; OK opens the login screen. A signed-in user is not asked. */
    public static Dialog showLogin(final Context context) {
        if (!isLoginRequired()) {
            return null;
        }
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(context);
        builder.setMessage(context.getString(R.string.kk_login_not_yet));
        builder.setPositiveButton(R.string.kk_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startLogin(context);
            }
        });
        builder.setNegativeButton(R.string.kk_cancel, null);
        return showBuilt(builder, context);
    }

    public static Dialog promptLogin(Context context) {
        return showLogin(context);
    }

    /** Shows the soft keyboard, for the input its callers have just focused or shown (the chat's, a comment's, a count's). */
    public static void showLoginCheck(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    public static void showLoginFailedTip(Context context, long code) {
        showShortToast(context, context.getString(R.string.kk_error_unknow) + "(" + code + ")");
    }

    /** Tells that the page is not shown on a WAP connection. */
    public static void showWapTip(Context context) {
        showShortToastById(context, R.string.kk_error_no_network);
    }

    /** Opens the share menu of a dynamic/news item. */
    public static void showItemDialog(Context context, RoomPopper popper, FeedInfo item, int scene) {
        if (popper == null || item == null) {
            return;
        }
        SharePopup popup = new SharePopup(context, item, scene);
        popup.setCloseListener(v -> popper.dismiss());
        popper.setContent(popup);
        popper.show();
    }

    public static void shareNews(Context context, RoomPopper popper, FeedInfo item, int scene) {
        showItemDialog(context, popper, item, scene);
    }

    /** Opens the share menu of a web page. */
    public static void showCommonDialog(Context context, RoomPopper popper, String title, String content,
                                        String url, String imageUrl, int scene) {
        if (popper == null) {
            return;
        }
        SharePopup popup = new SharePopup(context, title, content, url, imageUrl, scene);
        popup.setCloseListener(v -> popper.dismiss());
        popper.setContent(popup);
        popper.show();
    }

    // ---------------------------------------------------------------- keyboard

    public static void hideKeyboard(Context context, EditText edit) {
        if (context == null || edit == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
        }
    }

    public static void hideSoftInput(Context context, EditText edit) {
        hideKeyboard(context, edit);
    }

    /** Hides the keyboard of whatever view of the activity has the focus. */
    public static void hideKeyboardFromActivity(Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        View focus = ((Activity) context).getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus != null && imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Hides the keyboard if it is up; true while the activity is not finishing, so that its callers
     * can still show a dialog or a screen over it.
     */
    public static boolean toggleSoftInput2(Activity activity) {
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus != null && imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
        return !activity.isFinishing();
    }

    /** Allows letters, digits and Chinese characters only. */
    public static void filterSpecialChars(EditText edit) {
        edit.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder sb = new StringBuilder();
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (Character.isLetterOrDigit(c)) {
                        sb.append(c);
                    }
                }
                return sb.length() == end - start ? null : sb.toString();
            }
        }});
    }

    /** Keeps a name field to Chinese characters and the middle dot of foreign names. */
    public static void applyInputFilter(EditText edit) {
        edit.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder sb = new StringBuilder();
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if ((c >= 0x4e00 && c <= 0x9fa5) || c == '\u00b7') {
                        sb.append(c);
                    }
                }
                return sb.length() == end - start ? null : sb.toString();
            }
        }});
    }

    // ---------------------------------------------------------------- text

    /** Display width of a text: an ASCII character counts 1, any other 2. */
    public static int getStringWidth(String s) {
        if (s == null) {
            return 0;
        }
        int w = 0;
        for (int i = 0; i < s.length(); i++) {
            w += isAsciiChar(s.charAt(i)) ? 1 : 2;
        }
        return w;
    }

    public static int getTextLength(String s) {
        return getStringWidth(s);
    }

    /** Cuts a text to max characters and marks the cut with "...". */
    public static String truncateText(String s, int max) {
        if (s == null || s.length() <= max) {
            return s;
        }
        return s.substring(0, max) + "...";
    }

    public static String cutString(String s, int max) {
        return truncateText(s, max);
    }

    public static boolean isAsciiChar(char c) {
        return c < 128;
    }

    /** Characters the chat cannot send: controls and the private use area. */
    public static boolean hasInvalidChar(char c) {
        return (c < 0x20 && c != '\n' && c != '\t') || (c >= 0xE000 && c <= 0xF8FF);
    }

    public static boolean isNumeric(String s) {
        if (TextUtils.isEmpty(s)) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** True when the name holds a run of more than six digits (which would look like an account). */
    public static boolean hasMoreThanSixDigits(String s) {
        int run = 0;
        for (int i = 0; s != null && i < s.length(); i++) {
            run = Character.isDigit(s.charAt(i)) ? run + 1 : 0;
            if (run > 6) {
                return true;
            }
        }
        return false;
    }

    public static boolean isValidPhone(String phone) {
        return phone != null && phone.matches("^1\\d{10}$");
    }

    /** A password is 6 to 16 letters and digits; otherwise a toast tells what is wrong. */
    public static boolean checkPassword(String password, Context context) {
        if (password == null || password.length() < 6 || password.length() > 16
                || !password.matches("^[A-Za-z0-9]+$")) {
            showShortToastById(context, R.string.kk_error_unknow);
            return false;
        }
        return true;
    }

    /** Keeps the first 3 and last 4 characters, the rest becomes "*". */
    public static String maskSecret(String s) {
        if (s == null || s.length() < 8) {
            return s;
        }
        StringBuilder sb = new StringBuilder(s.substring(0, 3));
        for (int i = 3; i < s.length() - 4; i++) {
            sb.append('*');
        }
        return sb.append(s.substring(s.length() - 4)).toString();
    }

    public static String maskPhone2(String phone) {
        return maskSecret(phone);
    }

    public static String replaceFirst(String text, String target, String replacement) {
        if (text == null || TextUtils.isEmpty(target)) {
            return text;
        }
        int i = text.indexOf(target);
        return i < 0 ? text : text.substring(0, i) + replacement + text.substring(i + target.length());
    }

    public static String replaceFirstWithNumber(String text, String target, int resId) {
        return replaceFirst(text, target, getStringRes(resId));
    }

    /** Turns \\uXXXX escapes into their characters. */
    public static String decodeUnicode(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 5 < s.length() + 0 && s.charAt(i + 1) == 'u') {
                try {
                    sb.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
                    i += 5;
                    continue;
                } catch (NumberFormatException ignored) {
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }

    public static List<Long> parseIdList(String s) {
        List<Long> ids = new ArrayList<>();
        if (TextUtils.isEmpty(s)) {
            return ids;
        }
        for (String part : s.split(",")) {
            try {
                ids.add(Long.parseLong(part.trim()));
            } catch (NumberFormatException ignored) {
            }
        }
        return ids;
    }

    /** The roles of a user, as the bits of the codes in a JSON array of {"id":n}. */
    public static int getCodeFromArray(JSONArray array) {
        int code = 0;
        if (array == null) {
            return 0;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            int id = o != null ? o.optInt("id") : array.optInt(i);
            code |= id;
        }
        return code;
    }

    public static String getRangeText(String range) {
        return range == null ? "" : range;
    }

    public static int getRangeColor(String color) {
        try {
            return Color.parseColor(color);
        } catch (Exception e) {
            return Color.WHITE;
        }
    }

    /** A round badge bitmap with a text on it. */
    public static Bitmap createTextBadge(Context context, String text, String color, float textSizeDp) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(dpToPxCtx(context, textSizeDp));
        paint.setColor(Color.WHITE);
        int pad = dpToPxCtx(context, 6);
        int w = (int) paint.measureText(text) + pad * 2;
        Paint.FontMetrics fm = paint.getFontMetrics();
        int h = (int) (fm.bottom - fm.top) + pad;
        Bitmap bmp = Bitmap.createBitmap(Math.max(w, 1), Math.max(h, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Paint bg = new Paint(Paint.ANTI_ALIAS_FLAG);
        bg.setColor(getRangeColor(color));
        canvas.drawRoundRect(new RectF(0, 0, w, h), h / 2f, h / 2f, bg);
        canvas.drawText(text, pad, h / 2f - (fm.ascent + fm.descent) / 2f, paint);
        return bmp;
    }

    // ---------------------------------------------------------------- numbers

    public static String formatNumber(long n) {
        return new DecimalFormat("#,###").format(n);
    }

    /** Counts of ten thousand or more as "x.x万". */
    public static String formatNumber2(long n) {
        return formatCountWan(n);
    }

    public static String formatCount(long n) {
        return formatNumber(n);
    }

    public static String formatCountWan(long n) {
        if (n < 10000) {
            return String.valueOf(n);
        }
        return new DecimalFormat("#.#").format(n / 10000.0) + "万";
    }

    /** Compact form: 1.2w, 3.4k. */
    public static String formatCountCompact(long n) {
        if (n >= 10000) {
            return new DecimalFormat("#.#").format(n / 10000.0) + "w";
        }
        if (n >= 1000) {
            return new DecimalFormat("#.#").format(n / 1000.0) + "k";
        }
        return String.valueOf(n);
    }

    public static String formatPeopleCount(int n) {
        return formatCountWan(n);
    }

    public static String formatScore(long score) {
        return formatNumber(score);
    }

    /** An amount in cents as yuan; with keepDecimals the two decimals always show. */
    public static String formatMoney(long cents, boolean keepDecimals) {
        return new DecimalFormat(keepDecimals ? "0.00" : "0.##").format(cents / 100.0);
    }

    public static String formatMoney(long amount) {
        return formatNumber(amount);
    }

    public static String formatDecimal(Context context, double value) {
        return new DecimalFormat("0.00").format(value);
    }

    public static long yuanToCent(String yuan) {
        if (TextUtils.isEmpty(yuan)) {
            return 0;
        }
        try {
            return Math.round(Double.parseDouble(yuan) * 100);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A byte count in MB with two decimals. */
    public static String formatSize(double bytes) {
        return new DecimalFormat("0.00").format(bytes / 1024 / 1024) + "M";
    }

    // ---------------------------------------------------------------- time

    private static String two(long n) {
        return n < 10 ? "0" + n : String.valueOf(n);
    }

    /** Seconds as mm:ss, or hh:mm:ss from an hour on. */
    public static String formatDuration(long seconds) {
        long h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
        return h > 0 ? two(h) + ":" + two(m) + ":" + two(s) : two(m) + ":" + two(s);
    }

    /** Seconds as mm:ss. */
    public static String formatDurationShort(long seconds) {
        return two(seconds / 60) + ":" + two(seconds % 60);
    }

    /** Milliseconds as mm:ss. */
    public static String formatDurationShort2(long millis) {
        return formatDurationShort(millis / 1000);
    }

    /** Milliseconds as hh:mm:ss. */
    public static String formatDurationHms(long millis) {
        long sec = millis / 1000;
        return two(sec / 3600) + ":" + two(sec % 3600 / 60) + ":" + two(sec % 60);
    }

    /** Milliseconds as mm:ss, or hh:mm:ss from an hour on. */
    public static String formatDurationPadded(long millis) {
        return formatDuration(millis / 1000);
    }

    public static String formatMinuteSecond(long millis) {
        return formatDurationShort2(millis);
    }

    /** Seconds as "x小时x分x秒", leaving out leading zero parts. */
    public static String formatSecondsChinese(long seconds) {
        long h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
        StringBuilder sb = new StringBuilder();
        if (h > 0) {
            sb.append(h).append("小时");
        }
        if (h > 0 || m > 0) {
            sb.append(m).append("分");
        }
        return sb.append(s).append("秒").toString();
    }

    /** Milliseconds left as "x天x小时", or "x小时x分" under a day. */
    public static String formatRemainingTime(long millis) {
        long min = millis / 60000, d = min / 1440, h = min % 1440 / 60, m = min % 60;
        return d > 0 ? d + "天" + h + "小时" : h + "小时" + m + "分";
    }

    /** Milliseconds as mm:ss, or hh:mm:ss when withHours. */
    public static String formatTime(long millis, boolean withHours) {
        return withHours ? formatDurationHms(millis) : formatDurationShort2(millis);
    }

    /** The target time as HH:mm when on the same day as now, else as MM-dd HH:mm. */
    public static String formatTimeOrDate(long now, long target) {
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(now);
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(target);
        boolean sameDay = a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
        return new SimpleDateFormat(sameDay ? "HH:mm" : "MM-dd HH:mm", Locale.getDefault()).format(new Date(target));
    }

    /** How long ago: just now, minutes, hours, days, then the date. */
    public static String formatRelativeTime(Context context, long time) {
        long diff = System.currentTimeMillis() - time;
        if (diff < 60000) {
            return "刚刚";
        }
        if (diff < 3600000) {
            return diff / 60000 + "分钟前";
        }
        if (diff < 86400000) {
            return diff / 3600000 + "小时前";
        }
        if (diff < 86400000L * 7) {
            return diff / 86400000 + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(time));
    }

    public static String formatDateSeconds(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(time));
    }

    public static String formatDateMinute(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }

    public static String formatDateDotSeconds(long time) {
        return new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.getDefault()).format(new Date(time));
    }

    /** Milliseconds as whole days. */
    public static long toDays(long millis) {
        return millis / 86400000L;
    }

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public static int getCurrentMonth() {
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static String getTimeStamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    public static boolean isInTimeRange(long start, long end) {
        long now = System.currentTimeMillis();
        return now >= start && now <= end;
    }

    public static boolean isWithinDays(long since, int days) {
        return System.currentTimeMillis() - since < days * 86400000L;
    }

    // ---------------------------------------------------------------- clicks and threads

    /** Lets a click through only if the last one is at least 500 ms ago. */
    public static boolean allowClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < 500) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    public static boolean checkClickable() {
        return allowClick();
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static boolean isActivityTop(Activity activity) {
        if (activity == null) {
            return false;
        }
        return activity == KKCommonApplication.getInstance().getActivities().peekLast();
    }

    public static boolean isActivityVisible(Activity activity) {
        return activity != null && !activity.isFinishing() && activity.hasWindowFocus();
    }

    /** Whether this app is the one in the foreground. */
    public static boolean isAppOnTop(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
        if (list == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : list) {
            if (info.processName.equals(context.getPackageName())) {
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    public static boolean isForeground(Context context) {
        return isAppOnTop(context);
    }

    public static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
        if (list != null) {
            for (ActivityManager.RunningAppProcessInfo info : list) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return context.getPackageName();
    }

    // ---------------------------------------------------------------- app, device and account

    public static int getVersionCode() {
        return GlobalConfig.versionCode;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The channel the app was published through, from the "channel" entry of the manifest's meta-data. */
    public static String parseApkSource(Context context) {
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            if (meta != null && meta.get("channel") != null) {
                return String.valueOf(meta.get("channel"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getSystemProperty(String key) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            String v = (String) get.invoke(null, key);
            if (!TextUtils.isEmpty(v)) {
                return v;
            }
        } catch (Exception ignored) {
        }
        return "ro.product.model".equals(key) ? Build.MODEL : "";
    }

    /** A stable id of this install: ANDROID_ID, kept in the preferences once read. */
    public static String getDeviceId3(Context context) {
        SharedPreferences sp = context.getSharedPreferences("kk_device", Context.MODE_PRIVATE);
        String id = sp.getString("device_id", null);
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(id)) {
                id = java.util.UUID.randomUUID().toString();
            }
            sp.edit().putString("device_id", id).apply();
        }
        return id;
    }

    public static String getDeviceId2() {
        return getDeviceId3(getAppContext());
    }

    public static String getMacAddress2() {
        try {
            WifiManager wm = (WifiManager) getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            return info == null ? "" : info.getMacAddress();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            while (nis != null && nis.hasMoreElements()) {
                Enumeration<InetAddress> addrs = nis.nextElement().getInetAddresses();
                while (addrs.hasMoreElements()) {
                    InetAddress a = addrs.nextElement();
                    if (!a.isLoopbackAddress() && a instanceof Inet4Address) {
                        return a.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static boolean isAppInstalled(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isAlipayInstalled(Context context) {
        return isAppInstalled(context, "com.eg.android.AlipayGphone");
    }

    public static boolean isWeiboInstalled(Context context) {
        return isAppInstalled(context, "com.sina.weibo");
    }

    /** The Weibo app key, from the "WEIBO_APPKEY" entry of the manifest's meta-data. */
    public static String getWeiboAppId() {
        try {
            Context c = getAppContext();
            Bundle meta = c.getPackageManager().getApplicationInfo(c.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            Object v = meta == null ? null : meta.get("WEIBO_APPKEY");
            return v == null ? "" : String.valueOf(v);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getWeiboAppKey() {
        return getWeiboAppId();
    }

    public static boolean isLoginRequired() {
        return CommonSettings.getInstance().isLoginRequired();
    }

    public static boolean isCurrentUser(long userId) {
        return CommonSettings.getInstance().isCurrentUserOrOwner(userId);
    }

    /** Whether the account the channel names is the one logged in. */
    public static boolean isSameAccount(String account) {
        return !TextUtils.isEmpty(account)
                && account.equals(String.valueOf(CommonSettings.getInstance().getProfileLong()));
    }

    /** A user without a bound phone must bind one before commenting or chatting. */
    public static boolean needBindPhone() {
        return !isLoginRequired() && TextUtils.isEmpty(CommonSettings.getInstance().getPhoneNum());
    }

    public static boolean needsPhoneCheck() {
        return needBindPhone();
    }

    public static boolean isPhotoUploadRestricted() {
        return needBindPhone();
    }

    public static int getLoginStatusCode() {
        return isLoginRequired() ? 0 : 1;
    }

    /** Account and password joined and Base64 encoded, as the login requests carry them. */
    public static String encodeCredentials(String account, String password) {
        String joined = (account == null ? "" : account) + ":" + (password == null ? "" : password);
        return Base64.encodeToString(joined.getBytes(), Base64.NO_WRAP);
    }

    /** The inverse of the server's Base64 wrapping of a login token. */
    public static JSONObject decodeLoginToken(String token) {
        if (TextUtils.isEmpty(token)) {
            return null;
        }
        try {
            return new JSONObject(new String(Base64.decode(token, Base64.DEFAULT)));
        } catch (Exception e) {
            return null;
        }
    }

    /** Stores the password of an account for the next automatic login. */
    public static void updateSavedPassword(String account, String password) {
        if (TextUtils.isEmpty(account)) {
            return;
        }
        getAppContext().getSharedPreferences("kk_accounts", Context.MODE_PRIVATE).edit()
                .putString(account, encodeCredentials(account, password)).apply();
    }

    /** A sign for room requests: md5 of room and client ids with the version code. */
    public static String signRoomParams(long roomId, int clientId) {
        return Md5Util.md5(roomId + ":" + clientId + ":" + getVersionCode());
    }

    /** Whether the first-charge offer still applies: no charge has been made yet. */
    public static boolean hasNoPendingCounts() {
        return CommonSettings.getInstance().getFirstFillMoneyState() == 0;
    }

    public static boolean isAutoPlayEnabled() {
        return isWifiNetwork();
    }

    public static boolean isStatusOk(Object state) {
        if (state == null) {
            return false;
        }
        if (state instanceof Number) {
            return ((Number) state).intValue() == 0;
        }
        return true;
    }

    public static boolean canRecordAudio() {
        Context c = getAppContext();
        if (ContextCompat.checkSelfPermission(c, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        int size = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord rec = null;
        try {
            rec = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 1024));
            return rec.getState() == AudioRecord.STATE_INITIALIZED;
        } catch (Exception e) {
            return false;
        } finally {
            if (rec != null) {
                rec.release();
            }
        }
    }

    public static void requestPermission(Activity activity, String permission) {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, 1);
    }

    @SuppressWarnings("deprecation")
    public static boolean isWiredHeadsetOn2() {
        AudioManager am = (AudioManager) getAppContext().getSystemService(Context.AUDIO_SERVICE);
        return am != null && am.isWiredHeadsetOn();
    }

    public static boolean isGpsEnabled() {
        LocationManager lm = (LocationManager) getAppContext().getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /** Gets one fix, the last known one when there is one, from the network or GPS provider. */
    @SuppressWarnings("MissingPermission")
    public static void requestLocation(final LocationCallback callback) {
        final LocationManager lm = (LocationManager) getAppContext().getSystemService(Context.LOCATION_SERVICE);
        if (lm == null || callback == null) {
            return;
        }
        try {
            String provider = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                    ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
            Location last = lm.getLastKnownLocation(provider);
            if (last != null) {
                callback.onLocation(last.getLatitude(), last.getLongitude());
                return;
            }
            lm.requestSingleUpdate(provider, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    callback.onLocation(location.getLatitude(), location.getLongitude());
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            }, Looper.getMainLooper());
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    // ---------------------------------------------------------------- network

    /** 0 no network, 1 wifi, 2 mobile. */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    /** 0 no network, 1 wifi, 2 2G, 3 3G, 4 4G, 5 other mobile. */
    public static int getNetworkTypeDetailed(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return 3;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 4;
            default:
                return 5;
        }
    }

    public static boolean isNetworkConnected() {
        return getNetworkType(getAppContext()) != 0;
    }

    /** Pictures are downloaded only while there is a network. */
    public static boolean canLoadImages() {
        return isNetworkConnected();
    }

    public static boolean isWifiNetwork() {
        return getNetworkType(getAppContext()) == 1;
    }

    public static boolean isWifi() {
        return isWifiNetwork();
    }

    private static boolean isUnicomOperator(String op) {
        return "46001".equals(op) || "46006".equals(op) || "46009".equals(op);
    }

    /** Whether the SIM belongs to China Unicom. */
    public static boolean isUnicomSim(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && isUnicomOperator(tm.getSimOperator());
    }

    /** Whether the mobile network in use is China Unicom's. */
    public static boolean isUnicomNetwork() {
        Context c = getAppContext();
        TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
        return getNetworkType(c) == 2 && tm != null && isUnicomOperator(tm.getNetworkOperator());
    }

    /** Puts the address the host resolves to in place of the host of a url. */
    public static String replaceHostWithIp(String url, Context context) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        try {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            if (TextUtils.isEmpty(host)) {
                return url;
            }
            String ip = InetAddress.getByName(host).getHostAddress();
            return url.replaceFirst(java.util.regex.Pattern.quote(host), ip);
        } catch (Exception e) {
            return url;
        }
    }

    // ---------------------------------------------------------------- storage and files

    public static boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean hasSdcard() {
        return isSdCardMounted();
    }

    /** The root of the room-entry paths that buildChannelPath makes, which start at the top ("Channel.42.banner"). */
    public static String getBasePath() {
        return "";
    }

    public static boolean fileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static long getFileSize(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        File f = new File(path);
        return f.exists() ? f.length() : 0;
    }

    public static boolean deleteFile(String path) {
        return !TextUtils.isEmpty(path) && new File(path).delete();
    }

    /** Deletes a file or a folder with everything in it. */
    public static void deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        file.delete();
    }

    public static int countFiles(String dir) {
        File[] files = TextUtils.isEmpty(dir) ? null : new File(dir).listFiles();
        return files == null ? 0 : files.length;
    }

    private static long folderSize(File f) {
        if (f == null || !f.exists()) {
            return 0;
        }
        if (f.isFile()) {
            return f.length();
        }
        long size = 0;
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                size += folderSize(c);
            }
        }
        return size;
    }

    /** Size of the cache folders, as text. */
    public static String getCacheSizeText(Context context) {
        return formatSize(folderSize(new File(AppConfig.cacheDir)) + folderSize(context.getCacheDir()));
    }

    public static void clearCache(Context context) {
        deleteRecursively(new File(AppConfig.cacheDir));
        File[] inner = context.getCacheDir().listFiles();
        if (inner != null) {
            for (File f : inner) {
                deleteRecursively(f);
            }
        }
    }

    public static String readFileText(String path) {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(reader);
        }
        return sb.toString();
    }

    public static String readStringFromFile(String dir, String name) {
        File f = new File(dir, name);
        return f.exists() ? readFileText(f.getAbsolutePath()) : null;
    }

    /** Writes a text to dir/name, appending when append is set. */
    public static boolean writeObjectToFile(String text, String dir, String name, boolean append) {
        if (text == null) {
            return false;
        }
        File d = new File(dir);
        if (!d.exists()) {
            d.mkdirs();
        }
        FileWriter w = null;
        try {
            w = new FileWriter(new File(d, name), append);
            w.write(text);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(w);
        }
    }

    /** Copies an asset into dir unless it is there already. */
    public static boolean copyAssetFile(String dir, String name, Context context) {
        File target = new File(dir, name);
        if (target.exists()) {
            return true;
        }
        new File(dir).mkdirs();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(name);
            out = new FileOutputStream(target);
            copy(in, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            target.delete();
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        long total = 0;
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
            total += n;
        }
        return total;
    }

    public static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Copies a download into temp and renames temp to target once it is whole: when the bytes read
     * reach length, or, with no length (-1), when the stream ends. Answers whether it was whole.
     */
    public static boolean saveDownload(InputStream stream, File temp, File target, int length) throws IOException {
        InputStream in = new java.io.BufferedInputStream(stream);
        OutputStream out = null;
        try {
            out = new java.io.BufferedOutputStream(new FileOutputStream(temp));
            byte[] buffer = new byte[1024];
            int readBytes;
            int readLength = 0;
            boolean whole = length < 0;
            while ((readBytes = in.read(buffer)) > 0) {
                out.write(buffer, 0, readBytes);
                readLength += readBytes;
                if (readLength == length) {
                    whole = true;
                    break;
                }
            }
            if (whole) {
                out.close();
                temp.renameTo(target);
            }
            return whole;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /** Downloads url into a file; the byte count, or -1 on failure. Blocks: call off the main thread. */
    public static long downloadFile(String url, String path) {
        File target = new File(path);
        if (target.isDirectory()) {
            target = new File(target, String.valueOf(url.hashCode()));
        }
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return -1;
            }
            in = conn.getInputStream();
            out = new FileOutputStream(target);
            return copy(in, out);
        } catch (Exception e) {
            e.printStackTrace();
            target.delete();
            return -1;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Downloads url to path on a worker thread unless the file is there already. */
    public static void downloadIfAbsent(final String url, final String path) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path) || fileExists(path)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                downloadFile(url, path);
            }
        }).start();
    }

    /** Unzips a zip file into a folder. */
    public static boolean unzipFile(String zipPath, String destDir) {
        File zip = new File(zipPath);
        return ZipUtils.extractZip(zip.getParent() + File.separator, destDir, zip.getName());
    }

    /** Unzips dir/name into dir/baseName. */
    public static boolean unzipFileTo(String dir, String name, String baseName) {
        String d = dir.endsWith(File.separator) ? dir : dir + File.separator;
        return ZipUtils.extractZip(d, d + baseName, name);
    }

    public static String getFileMd5(File file) {
        InputStream in = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    public static String toFileUri(String path) {
        if (path == null || path.startsWith("file://")) {
            return path;
        }
        return "file://" + path;
    }

    /** The file path behind a content or file uri. */
    public static String getRealPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return uri.getPath();
    }

    public static String getPathFromUri(Context context, Uri uri) {
        return getRealPathFromUri(context, uri);
    }

    /** Cache key of a gift or emoticon file. */
    public static String buildCacheKey(long id) {
        return AppConfig.emoCacheDir + id;
    }

    public static String getGiftAnimationPath(long giftId) {
        return AppConfig.giftCacheDir + giftId + File.separator;
    }

    private static SharedPreferences giftVersions() {
        return getAppContext().getSharedPreferences("kk_gift_versions", Context.MODE_PRIVATE);
    }

    /** Whether the unpacked files of a gift are complete (recorded once unpacked). */
    public static boolean isGiftVersionValid(String key) {
        return giftVersions().getBoolean(key, false);
    }

    public static void updateGiftVersion(String key) {
        giftVersions().edit().putBoolean(key, true).apply();
    }

    // ---------------------------------------------------------------- bitmaps

    public static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
        if (bitmap == null || TextUtils.isEmpty(path)) {
            return false;
        }
        File f = new File(path);
        if (f.getParentFile() != null) {
            f.getParentFile().mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(f);
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /** Scales a bitmap down to at most 720 px on its long side. */
    public static Bitmap compressBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int max = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (max <= 720) {
            return bitmap;
        }
        float scale = 720f / max;
        return Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), true);
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        if (bitmap == null || degree == 0) {
            return bitmap;
        }
        Matrix m = new Matrix();
        m.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }

    /** The rotation the EXIF data of a JPEG asks for, in degrees. */
    public static int readExifRotation(String path) {
        try {
            android.media.ExifInterface exif = new android.media.ExifInterface(path);
            switch (exif.getAttributeInt(android.media.ExifInterface.TAG_ORIENTATION,
                    android.media.ExifInterface.ORIENTATION_NORMAL)) {
                case android.media.ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case android.media.ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case android.media.ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /** Draws a drawable in grey. */
    public static void toGrayscale(Drawable drawable) {
        if (drawable == null) {
            return;
        }
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        drawable.mutate().setColorFilter(new ColorMatrixColorFilter(cm));
    }

    public static Bitmap drawViewToBitmap(View view) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bmp = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bmp));
        return bmp;
    }

    public static byte[] bitmapToPngBytes(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (recycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }

    @SuppressWarnings("deprecation")
    public static Bitmap loadThumbnail(String videoPath) {
        return ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
    }

    /** Saves the first frame of a video as a JPEG; the path, or null. */
    public static String saveVideoThumbnail(String videoPath, String thumbPath) {
        Bitmap bmp = loadThumbnail(videoPath);
        return saveBitmap(bmp, thumbPath, Bitmap.CompressFormat.JPEG, 80) ? thumbPath : null;
    }

    // ---------------------------------------------------------------- clipboard

    public static void copyToClipboard(String text) {
        ClipboardManager cm = (ClipboardManager) getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    // ---------------------------------------------------------------- channel paths

    /**
     * The "enterFrom" path of a room entry, as RoomDataSource.fromKey reads it: under getBasePath(), a list's channel
     * ("Channel." and its id, or "Hot") and the entry name, dot separated.
     */
    public static String buildChannelPath(String parent, String name) {
        String path = TextUtils.isEmpty(parent) ? "" : "Channel." + parent;
        if (!TextUtils.isEmpty(name)) {
            path = path.isEmpty() ? name : path + "." + name;
        }
        return getBasePath() + path;
    }

    public static String buildEnterFrom(String parent, String name) {
        return buildChannelPath(parent, name);
    }

    public static String buildPlayTogetherPath(String tabId) {
        return getBasePath() + "play_together" + tabId;
    }

    public static String getConfigValue(String parent, String name) {
        return buildChannelPath(parent, name);
    }

    /** A web page url with the account appended, for pages of a room; an account field it doesn't have (a guest's) is left out. */
    public static String buildRoomUrl(String url, String userId, String token, long roomId) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + (TextUtils.isEmpty(userId) ? "" : "userId=" + userId + "&")
                + (TextUtils.isEmpty(token) ? "" : "token=" + token + "&") + "roomId=" + roomId;
    }

    // ---------------------------------------------------------------- screens of the app

    /** Starts the activity of that name; false when it could not be started (no context, no such screen). */
    private static boolean startActivityByName(Context context, String className, Bundle extras) {
        if (context == null) {
            return false;
        }
        try {
            Intent i = new Intent(context, Class.forName(className));
            if (extras != null) {
                i.putExtras(extras);
            }
            if (!(context instanceof Activity)) {
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(i);
            return true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void startLogin(Context context) {
        startActivityByName(context, LOGIN_ACTIVITY, null);
    }

    /**
     * Called as the settings are first made (CommonSettings.init): it opens no screen, since the start
     * (Loading) opens the one login screen that leads on to the main screen.
     */
    public static void startLoginFlow(Context context) {
    }

    /** Opens the login screen from a room, which is returned to after the login. */
    public static void startUserLogin(Context context, long roomId) {
        Bundle b = new Bundle();
        b.putLong("roomId", roomId);
        startActivityByName(context, LOGIN_ACTIVITY, b);
    }

    private static void startLoginOfType(Context context, long roomId, String type) {
        Bundle b = new Bundle();
        b.putLong("roomId", roomId);
        b.putString(loginTypeKey, type);
        startActivityByName(context, LOGIN_ACTIVITY, b);
    }

    public static void startLoginByDefault(Context context, long roomId) {
        startUserLogin(context, roomId);
    }

    public static void startPhoneLogin(Context context, long roomId) {
        startActivityByName(context, "com.galmeto.meshow.account.StartPhoneLogin", roomBundle(roomId));
    }

    public static void startRegister(Context context, long roomId) {
        startActivityByName(context, "com.galmeto.meshow.account.UserRegister", roomBundle(roomId));
    }

    public static void startWeChatLogin(Context context, long roomId) {
        startLoginOfType(context, roomId, "WeChatLogin");
    }

    public static void startQqLogin(Context context, long roomId) {
        startLoginOfType(context, roomId, "QQLogin");
    }

    public static void startWeiboLogin(Context context, long roomId) {
        startLoginOfType(context, roomId, "SinaLogin");
    }

    public static void startAlipayLogin(Context context, long roomId) {
        startLoginOfType(context, roomId, "AliLogin");
    }

    /** The token is no longer valid: back to the login screen of the app. */
    public static void launchPlatformLogin() {
        startLogin(getAppContext());
    }

    public static void startForgotPassword(Context context, long userId) {
        Bundle b = new Bundle();
        b.putLong("userId", userId);
        startActivityByName(context, "com.galmeto.meshow.retrievepw.ForgotPassWordActivity", b);
    }

    private static Bundle roomBundle(long roomId) {
        Bundle b = new Bundle();
        b.putLong("roomId", roomId);
        return b;
    }

    /** Opens a user's card (the profile screen). */
    public static void startUserCard(Context context, long userId, boolean fromRoom, boolean isActor,
                                     String portrait, boolean showRoom) {
        Bundle b = new Bundle();
        b.putLong("userId", userId);
        b.putBoolean("fromRoom", fromRoom);
        b.putBoolean("isActor", isActor);
        b.putString("portrait", portrait);
        b.putBoolean("showRoom", showRoom);
        startActivityByName(context, USER_CARD_ACTIVITY, b);
    }

    public static void openUserPage(Context context, long userId, boolean fromRoom, boolean isActor,
                                    String portrait, boolean showRoom) {
        startUserCard(context, userId, fromRoom, isActor, portrait, showRoom);
    }

    public static void startUserCardFromInfo(Context context, PhotoAlbum user, boolean fromRoom, boolean isActor) {
        if (user == null) {
            return;
        }
        startUserCard(context, user.getUserId(), fromRoom, isActor, user.getPortraitUrl(), false);
    }

    public static void startPaymentMethods(Context context) {
        startActivityByName(context, PAYMENT_ACTIVITY, null);
    }

    /** Opens the payment screen from a room; false when it could not be opened. */
    public static boolean startPaymentMethodsForRoom(Context context, long roomId) {
        Bundle extras = new Bundle();
        extras.putLong("PaymentMethods.roomid", roomId);
        return startActivityByName(context, PAYMENT_ACTIVITY, extras);
    }

    public static void openBuyDiamond(Context context) {
        startPaymentMethods(context);
    }

    public static Intent getWebViewIntent(Context context) {
        try {
            return new Intent(context, Class.forName(WEBVIEW_ACTIVITY));
        } catch (ClassNotFoundException e) {
            return new Intent();
        }
    }

    public static Intent createActionWebviewIntent(Context context) {
        return getWebViewIntent(context);
    }

    /** Opens a web page in the app's web screen. */
    public static void openUrl(Context context, String url) {
        Intent i = getWebViewIntent(context);
        i.putExtra("ActionWebview.url", url);
        if (!(context instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(i);
    }

    /** Whether url is on pageUrl's site: its host, by the same scheme or moved to https. */
    public static boolean isSameSite(String pageUrl, String url) {
        Uri target = Uri.parse(url);
        Uri origin = Uri.parse(String.valueOf(pageUrl));
        return origin.getHost() != null && origin.getHost().equalsIgnoreCase(target.getHost())
                && (TextUtils.equals(origin.getScheme(), target.getScheme()) || "https".equals(target.getScheme()));
    }

    /** Loads url in the view, which holds a bridge, only when it is on pageUrl's site; another site opens outside the app. */
    public static void loadSameSiteOrOpenOutside(Context context, WebView view, String pageUrl, String url) {
        if (isSameSite(pageUrl, url)) {
            view.loadUrl(url);
        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                DebugLog.info(TAG, "cannot open url=" + url);
            }
        }
    }

    private static void openWeb(Context context, String url, long roomId) {
        Intent i = getWebViewIntent(context);
        i.putExtra("ActionWebview.url", url);
        i.putExtra("roomId", roomId);
        if (!(context instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(i);
    }

    public static void openNobilityShop(Context context) {
        openUrl(context, ServerUrlEnv.KK_SHOP_NOBILITY.getUrl());
    }

    public static void openNobilityShopForRoom(Context context, Long roomId) {
        openWeb(context, ServerUrlEnv.KK_SHOP_NOBILITY.getUrl(), roomId == null ? 0 : roomId);
    }

    /** The noble purchase: the recharge screen, which takes its amount from the noble tiers (PaymentMethods). */
    public static void openNobilityOrder(Context context, int nobilityId) {
        Bundle b = new Bundle();
        b.putInt("nobilityId", nobilityId);
        startActivityByName(context, PAYMENT_ACTIVITY, b);
    }

    public static void openNobilityFaq(Context context) {
        openUrl(context, ServerUrlEnv.KK_SHOP_NOBILITY_FAQ.getUrl());
    }

    public static void startSkillCertification(Context context) {
        startActivityByName(context, "com.galmeto.meshow.zmcert.ApplyPersonalActivity", null);
    }

    public static void startApplyPass(Context context) {
        Bundle extras = new Bundle();
        extras.putInt("applystate", 7); // the pass screen
        startActivityByName(context, "com.galmeto.meshow.push.apply.ApplyStateActivity", extras);
    }

    /** Opens the live-streaming agreement; false when that screen is not in the app. */
    public static boolean startPushConvention(Context context, long roomId) {
        Bundle extras = new Bundle();
        extras.putLong("roomId", roomId);
        return startActivityByName(context, "com.galmeto.meshow.main.KKPushConventionActivity", extras);
    }

    /** Reports a user of the given level: opens the report screen. */
    public static void reportStat(Context context, long userId) {
        Bundle b = new Bundle();
        b.putLong("userId", userId);
        startActivityByName(context, "com.galmeto.meshow.userreport.UserReport", b);
    }

    private static String roomShareUrl(long roomId) {
        return ServerUrlEnv.KK_H5_SHARE_URL.getUrl() + roomId;
    }

    // room menu actions of a game room
    public static void shareRoom(Context context, long roomId) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_TEXT, roomShareUrl(roomId));
        Intent chooser = Intent.createChooser(i, null);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    public static void reportRoom(Context context, long roomId) {
        reportStat(context, roomId);
    }

    public static void copyRoom(Context context, long roomId) {
        copyToClipboard(roomShareUrl(roomId));
        showShortToastById(context, R.string.kk_ok);
    }

    public static void deleteRoom(Context context, long roomId) {
        KKCommonApplication.getInstance().clearRoomId();
    }

    public static void editRoom(Context context, long roomId) {
        startActivityByName(context, "com.galmeto.meshow.main.mynamecard.MyNameCardEdit", roomBundle(roomId));
    }

    public static void cancelRoom(Context context, long roomId) {
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    // ---------------------------------------------------------------- entering rooms

    /** The intent that opens a room screen. */
    public static Intent buildRoomIntent(Context context, long userId, long roomId, int roomSource,
                                         int screenType, String enterFrom) throws ClassNotFoundException {
        Intent i = new Intent(context, Class.forName(ROOM_ACTIVITY));
        i.putExtra("userId", userId);
        i.putExtra("roomId", roomId);
        i.putExtra("roomSource", roomSource);
        i.putExtra("screenType", screenType);
        if (enterFrom != null) {
            i.putExtra("enterFrom", enterFrom);
        }
        return i;
    }

    public static Intent buildEnterRoomIntent(Context context, long userId, long roomId, int roomSource,
                                              int screenType, String enterFrom) throws ClassNotFoundException {
        return buildRoomIntent(context, userId, roomId, roomSource, screenType, enterFrom);
    }

    /** As above; isPlayBack opens the room's replay instead of the live show. */
    public static Intent buildEnterRoomIntent(Context context, long userId, long roomId, int roomSource,
                                              int screenType, String enterFrom, boolean isFollowed,
                                              boolean isPlayBack) throws ClassNotFoundException {
        Intent i = buildRoomIntent(context, userId, roomId, roomSource, screenType, enterFrom);
        i.putExtra("isFollowed", isFollowed);
        i.putExtra("isPlayBack", isPlayBack);
        return i;
    }

    public static Intent enterRoomById(Context context, long userId, long roomId, int roomSource,
                                       int screenType, String enterFrom) throws ClassNotFoundException {
        return buildRoomIntent(context, userId, roomId, roomSource, screenType, enterFrom);
    }

    /** Enters a room at once. */
    public static void enterRoomById(Context context, long userId, long roomId, int roomSource, int screenType) {
        enterRoom(context, userId, roomId, roomSource, screenType, null);
    }

    public static void enterRoom(Context context, long userId, long roomId, int roomSource, int screenType,
                                 String enterFrom) {
        try {
            enterRoom(context, buildRoomIntent(context, userId, roomId, roomSource, screenType, enterFrom));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** Enters a room tagged as coming from the given entry. */
    public static void enterRoomByIdWithTag(Context context, long userId, long roomId, int roomSource,
                                            int screenType, String enterFrom) {
        enterRoom(context, userId, roomId, roomSource, screenType, enterFrom);
    }

    /** Enters a room as a new screen, even when a room screen is open. */
    public static void enterRoomFresh(Context context, long userId, long roomId, int roomSource, int screenType,
                                      String enterFrom) {
        try {
            Intent i = buildRoomIntent(context, userId, roomId, roomSource, screenType, enterFrom);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            enterRoom(context, i);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void enterRoomFresh(Context context, long userId, long roomId, int roomSource, int screenType) {
        enterRoomFresh(context, userId, roomId, roomSource, screenType, null);
    }

    /** Enters the room of a dynamic's owner from the dynamic list. */
    public static void openDynamicSpec(Context context, long userId, long roomId, int roomSource,
                                       int screenType, String enterFrom) {
        enterRoom(context, userId, roomId, roomSource, screenType, enterFrom);
    }

    public static void enterRoomWithSource(Context context, long userId, long roomId, int roomSource,
                                           int screenType, String enterFrom) {
        enterRoom(context, userId, roomId, roomSource, screenType, enterFrom);
    }

    public static void enterRoomByIdWithSize(Context context, long userId, long roomId, int roomSource,
                                             int screenType, int width, int height) {
        try {
            Intent i = buildRoomIntent(context, userId, roomId, roomSource, screenType, null);
            i.putExtra("videoWidth", width);
            i.putExtra("videoHeight", height);
            enterRoom(context, i);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void enterRoom(Context context, Intent intent) {
        enterRoom(context, intent, null);
    }

    /** Starts a room screen, unless the network is off. */
    public static void enterRoom(Context context, Intent intent, EnterCallback callback) {
        if (context == null || intent == null) {
            return;
        }
        if (getNetworkType(context) == 0) {
            showShortToastById(context, R.string.kk_error_no_network);
            return;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (callback != null) {
            callback.onEnter();
        }
    }

    public static void enterRoomNode(Context context, RoomNode room) {
        enterRoomNode(context, room, false);
    }

    public static void enterRoomNode(Context context, RoomNode room, boolean fresh) {
        if (room == null) {
            return;
        }
        // The list's channel path (channelPath, which the lists give their rooms) goes as the
        // room's enterFrom, whose list the room slides through.
        if (fresh) {
            enterRoomFresh(context, room.userId, room.roomId, room.roomSource, room.streamType, room.channelPath);
        } else {
            enterRoom(context, room.userId, room.roomId, room.roomSource, room.streamType, room.channelPath);
        }
    }

    public static void enterRoomInfo(Context context, RoomNode room) {
        enterRoomNode(context, room);
    }

    public static void startRoom(Context context, RoomNode room) {
        enterRoomNode(context, room);
    }

    // ---------------------------------------------------------------- sharing through QQ

    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    private static Tencent tencent;

    /** The shared QQ SDK instance, made on first use. */
    public static synchronized Tencent getTencent() {
        if (tencent == null) {
            tencent = Tencent.createInstance(QQ_APP_ID, getAppContext());
        }
        return tencent;
    }

    /**
     * Hands the share to the QQ SDK (msgType 10085 QQ, 10086 QZone); its answer, now or through the activity result
     * 10103, goes to qqShareListener, which tells the outcome as msgType.
     */
    private static void shareByQQ(final Context context, final int msgType, final ShareContent share, String title,
                                  String text, String url, String image, boolean local) {
        Bundle params = new Bundle();
        params.putString("title", title);
        params.putString("summary", text);
        params.putString("targetUrl", url);
        params.putString(local ? "imageLocalUrl" : "imageUrl", image);
        final String platform = ResUtil.getString(msgType == 10085 ? "kk_room_share_qq" : "kk_room_share_qqkj");
        qqShareListener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                MessageCenter.getInstance().dispatch(new AppMessage(msgType, 0L, share.shareType, null, null, share));
            }

            @Override
            public void onError(UiError error) {
                MessageCenter.getInstance().dispatch(new AppMessage(msgType, -1L, share.shareType, null, null, null));
                showShortToast(context, platform + ResUtil.getString("kk_room_share_failed"));
            }

            @Override
            public void onCancel() {
                MessageCenter.getInstance().dispatch(new AppMessage(msgType, -1L, share.shareType, null, null, null));
                showShortToast(context, platform + ResUtil.getString("kk_room_share_cancel"));
            }
        };
        if (msgType == 10085) {
            getTencent().shareToQQ((Activity) context, params, qqShareListener);
        } else if (local) {
            getTencent().publishToQzone((Activity) context, params, qqShareListener);
        } else {
            getTencent().shareToQzone((Activity) context, params, qqShareListener);
        }
    }

    public static void shareToQQ(Context context, String title, String content, String url, String imageUrl,
                                 int scene, ShareContent share) {
        shareByQQ(context, 10085, share, title, content, url, imageUrl, false);
    }

    public static void shareLocalImageToQQ(Context context, String title, String content, String url,
                                           String imagePath, int scene, ShareContent share) {
        shareByQQ(context, 10085, share, title, content, url, imagePath, true);
    }

    public static void shareToQzone(Context context, String title, String content, String url, String imageUrl,
                                    int scene, ShareContent share) {
        shareByQQ(context, 10086, share, title, content, url, imageUrl, false);
    }

    public static void publishToQzone(Context context, String title, String content, String url,
                                      String imagePath, int scene, ShareContent share) {
        shareByQQ(context, 10086, share, title, content, url, imagePath, true);
    }

    // ---------------------------------------------------------------- cities

    private static android.util.SparseArray<String[]> cities;

    /** Id to {name, parent id} of the cities and provinces of the asset kktv/city.dat (GBK JSON). */
    private static synchronized android.util.SparseArray<String[]> cities(Context context) {
        if (cities == null) {
            android.util.SparseArray<String[]> map = new android.util.SparseArray<>();
            InputStream in = null;
            try {
                in = context.getAssets().open("kktv/city.dat");
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                copy(in, out);
                JSONArray array = new JSONArray(new String(out.toByteArray(), "gbk"));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    map.put(o.getInt("id"), new String[]{o.getString("name"), String.valueOf(o.optInt("parent_id"))});
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeQuietly(in);
            }
            cities = map;
        }
        return cities;
    }

    public static String getCityNameById(Context context, long id) {
        String[] c = cities(context).get((int) id);
        return c == null ? "" : c[0];
    }

    /** A city's name, with its province in front when withProvince is set. */
    public static String getRegionName(Context context, int cityId, boolean withProvince) {
        String[] c = cities(context).get(cityId);
        if (c == null) {
            return "";
        }
        if (withProvince) {
            String[] p = cities(context).get(Integer.parseInt(c[1]));
            if (p != null) {
                return p[0] + " " + c[0];
            }
        }
        return c[0];
    }

    public static String getCityName(Context context, int cityId, boolean withProvince) {
        return getRegionName(context, cityId, withProvince);
    }

    public static String getLevelValue(Context context, int cityId, boolean withProvince) {
        return getRegionName(context, cityId, withProvince);
    }

    // ---------------------------------------------------------------- gifts and render regions

    /** Reads the cached gift list into the gift manager off the main thread, and asks the server for its list. */
    public static void loadGiftInfoAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String cached = readStringFromFile(AppConfig.giftCacheDir, "gift.txt");
                if (!TextUtils.isEmpty(cached)) {
                    new GiftListParser().parseGiftsOnly(cached);
                }
            }
        }).start();
        TaskRegistry.getInstance().submit(new ServerUrlRequest(null));
    }

    public static Region createRegion(int uid, float x, float y, float width, float height, int sortIndex) {
        Region r = new Region();
        r.uid = uid;
        r.x = x;
        r.y = y;
        r.width = width;
        r.height = height;
        r.sortIndex = sortIndex;
        return r;
    }

    /**
     * Called as a room or push page is created. Nothing in the code says what it registers, so it
     * registers nothing; see README.
     */
    public static void registerColorHandler() {
    }

    /**
     * Called after some forced room exits (tags 17 and 34). Nothing in the code says what it
     * registers, so it registers nothing; see README.
     */
    public static void registerDynamicTabs() {
    }

    /** Where the trailing retry hint starts in a text of this length that ends with it. */
    public static int spanStart(int length) {
        return length - getAppContext().getString(R.string.kk_please_retry).length();
    }
}
