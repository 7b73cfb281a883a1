/*
 * Static helpers used across the app's screens: starting activities (plainly, for a result, or
 * debounced), saving objects with Java serialization in private files, downloading and installing
 * update APKs behind a progress dialog and notification, masking and formatting names and phone
 * numbers, matching mobile prefixes against a stored list, changing vendor status bar icon colors
 * through reflection, and prompting for location and notification settings. Most helpers stand
 * alone. The navigation helpers go through startActivityThenFinish and sendHomeUpdateBroadcast,
 * and both update dialogs lead into downloadUpdate. The shared mutable state is two static
 * timestamps, one for back presses and one for debouncing starts, plus AppConstants.applyAmount.
 * Several methods cast their Context to Activity, so callers must pass an Activity there.
 */
package com.evsania.industloan.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.evsania.industloan.R;
import com.evsania.industloan.activity.FullScreenTransWebView;
import com.evsania.industloan.activity.LivenessTakeFaceActivity;
import com.evsania.industloan.activity.LoginActivity;
import com.evsania.industloan.activity.MainActivity;
import com.evsania.industloan.activity.WebActivity;
import com.evsania.industloan.config.ApiConfig;
import com.evsania.industloan.config.AppConstants;
import com.evsania.industloan.config.UserContext;
import com.evsania.industloan.dao.AddressUserRecord;
import com.evsania.industloan.dao.BankUserRrecord;
import com.evsania.industloan.dao.ContactRecord;
import com.evsania.industloan.dao.IDCardUserRecord;
import com.evsania.industloan.dao.MediaRecord;
import com.evsania.industloan.helper.DataCache;
import com.evsania.industloan.helper.PermissionHelper;
import com.evsania.industloan.helper.UpdateNotifier;
import com.evsania.industloan.keeplive.GuardService;
import com.evsania.industloan.keeplive.JobWakeUpService;
import com.evsania.industloan.keeplive.LiveNotifyService;
import com.evsania.industloan.keeplive.LiveService;
import com.evsania.industloan.model.HomeStatusInfo;
import com.evsania.industloan.model.InterceptBackOfWebEntity;
import com.evsania.industloan.model.LoanRecord;
import com.evsania.industloan.model.VersionInfo;
import com.evsania.industloan.platform.base.prefs.PreferenceStore;
import com.evsania.industloan.platform.net.base.DownloadResult;
import com.evsania.industloan.platform.net.base.ProtocolType;
import com.evsania.industloan.platform.net.base.ResponseListener;
import com.evsania.industloan.platform.net.http.loader.FileRequest;
import com.evsania.industloan.platform.util.ActivityUtil;
import com.evsania.industloan.platform.util.FileHelper;
import com.evsania.industloan.platform.util.Logger;
import com.evsania.industloan.platform.util.SignUtil;
import com.evsania.industloan.platform.util.StringUtils;
import com.evsania.industloan.service.DeviceService;
import com.evsania.industloan.view.AffirmCancelDialog;
import com.evsania.industloan.view.LocationPermissionDialog;
import com.evsania.industloan.view.PictureSaveDialog;
import com.evsania.industloan.view.ShareDialog;
import com.evsania.industloan.view.TipDialog;
import com.evsania.industloan.view.UpdateDownloadDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * @Description app内部页面跳转
 */

public class ActivityNavigator {

    /**
     * 上次点击时间戳
     */
    private static long lastStartTime = 0L;
    /**
     * Time of the last back press seen by the optional-update dialog. It is public and static, so
     * every such dialog shares it. A second press within 2000 ms of it finishes the activity, and
     * 0 means no press is pending.
     */
    public static long lastBackPressTime = 0L;

    /**
     * Uses the theme-less Resources.getColor(int), so the color comes straight from the given
     * context's resources.
     */
    public static int getColor(Context context, int resId) {

        return context.getResources().getColor(resId);
    }

    /**
     * Starts clz through an explicit intent, with extras only when bundle is non-null. The caller
     * is finished only when isFinish is true and the context is an Activity; any other context is
     * left running. Every exception, for example from an activity that is not registered, is
     * printed and swallowed, so callers get no failure signal.
     */
    public static void startActivityThenFinish(Context context, Class<?> clz, Bundle bundle, boolean isFinish) {

        try {
            Intent intent = new Intent();
            intent.setClass(context, clz);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            context.startActivity(intent);
            if (isFinish) {
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Works like startActivityThenFinish, but the context is cast to Activity so the result
     * reaches that activity's onActivityResult with requestCode. A non-Activity context throws
     * ClassCastException inside the try, so nothing starts and only a stack trace is printed.
     */
    public static void startActivityForResult(Context context, Class<?> clz, Bundle bundle, int requestCode) {

        try {
            Intent intent = new Intent();
            intent.setClass(context, clz);
            // setFlags replaces all flags on this new intent. FLAG_ACTIVITY_NO_USER_ACTION stops
            // the caller's onUserLeaveHint from running for this launch.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            ((Activity) context).startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 控制光标移动到最后
     */
    public static void moveCursorToEnd(EditText et) {
        // A selection index equal to the text length puts the caret after the last character; for
        // "abc" the index is 3.
        int ev_name_length = et.getText().toString().length();
        et.setSelection(ev_name_length);
    }


    /**
     * Sends an app-wide broadcast that carries the status under "home_type". The
     * navigateToHomeStatus helpers below send it with codes 12, 3 and 13 before switching to
     * MainActivity.
     */
    public static void sendHomeUpdateBroadcast(Context context, int status) {
        Intent intent = new Intent();
        intent.setAction("com.evsania.industloan.HOME_UPDATE_STATUS");
        intent.putExtra("home_type", status);
        context.sendBroadcast(intent);
    }

    /**
     * Writes obj with Java serialization into a private app file named key, so obj must be
     * Serializable or writeObject throws. Errors are only printed, and because opening the file
     * has already truncated it, a failed save can leave an empty or partial file.
     */
    public static void saveObject(Context mContext, String key, Object obj) {
        FileOutputStream fileOut = null;
        ObjectOutputStream oos = null;
        try {

            // MODE_PRIVATE overwrites any existing file with this name, so each key is a single
            // slot that every save replaces.
            fileOut = mContext.openFileOutput(key, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fileOut);
            oos.writeObject(obj);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The close calls sit in finally so both streams are released whether or not the write
            // succeeded.
            if (fileOut != null) {
                try {
                    fileOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 从本地文件中取值
     */
    public static Object loadObject(Context mContext, String key) {
        // Reads back what saveObject stored under the same key. A missing file, a class that no
        // longer matches, or any other read error is logged at debug level and returns null, so
        // callers must treat null as "nothing stored".
        FileInputStream fileIn = null;
        ObjectInputStream objectIn = null;
        Object value = null;
        try {

            fileIn = mContext.openFileInput(key);
            objectIn = new ObjectInputStream(fileIn);
            value = objectIn.readObject();
        } catch (Exception e) {
            Logger.debug("UITools", "getObject '" + key + "' error. " + e.toString());
        } finally {
            if (fileIn != null) {
                try {
                    fileIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (objectIn != null) {
                try {
                    objectIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

    public static void downloadUpdate(final Context ctx, String url, final String filename) {
        // Uses the external upgrade directory when external storage is available and the app cache
        // directory otherwise. The cache branch appends File.separator so that directory plus
        // filename forms a valid path, for example ".../cache/AppUpdate_2.1.0.apk".
        String upgradeDir;
        if (FileHelper.isExternalStorageAvailable())
            upgradeDir = AppConstants.StoragePaths.upgradeDir;
        else
            upgradeDir = ctx.getCacheDir().getAbsolutePath() + File.separator;

        FileHelper.createDirectory(upgradeDir);
        final String fullDownloadPath = upgradeDir + filename;

        // 如果文件存在且完整，直接安装
        boolean isApkFileDownloaded = false;
        File downloadFile = new File(fullDownloadPath);
        // An APK of this name that already exists and passes ActivityUtil's check is installed at
        // once, with no download, no dialog and no notification.
        if (downloadFile.exists()) {
            isApkFileDownloaded = ActivityUtil.isApkFileValid(ctx, fullDownloadPath);

            if (isApkFileDownloaded) {
                ActivityUtil.installApk(ctx, fullDownloadPath);
                return;
            }
        }

        // 文件不存在，或者安装包不完整
        if (!isApkFileDownloaded && downloadFile.exists())
            downloadFile.delete();

        // 后台下载并安装
        final UpdateNotifier notifier = new UpdateNotifier(ctx);
        // The notification and the progress dialog are shown before the request starts. Every
        // terminal event in the listener (success, error, no network) removes both.
        notifier.showNotification();
        final UpdateDownloadDialog progressDialog = new UpdateDownloadDialog(ctx);
        progressDialog.show();
        new FileRequest(url, fullDownloadPath, new ResponseListener() {
            // Holds the highest percent shown so far. The UI is redrawn only when the percent goes
            // up, so repeated events at the same percent do nothing.
            int last_proc = 0;

            @Override
            public void onResponse(ProtocolType.ResponseEvent event, DownloadResult result) {
                int percent = 0;
                if (ProtocolType.ResponseEvent.PROGRESS == event) {
                    long cur = result.getCompleteSize();
                    long max = result.getTotalSize();
                    // The cast to double keeps the fraction, which long division would drop to 0
                    // until the download ends. For example, 1500 of 6000 bytes gives 0.25 × 100 =
                    // 25.
                    percent = (int) ((double) cur / max * 100);
                    if (percent > last_proc) {
                        last_proc = percent;
                        progressDialog.showProgress(percent);
                        notifier.updateProgress(percent);
                    }
                } else if (ProtocolType.ResponseEvent.SUCCESS == event) {
                    progressDialog.dismiss();
                    notifier.cancelNotification();

                    // After a successful download the APK is installed only if it passes the
                    // check. Otherwise the file stays, and the next call to downloadUpdate finds
                    // it invalid and deletes it before downloading again.
                    if (ActivityUtil.isApkFileValid(ctx, fullDownloadPath)) {
                        ActivityUtil.installApk(ctx, fullDownloadPath);
                    }
                } else if (ProtocolType.ResponseEvent.ERROR == event
                        || ProtocolType.ResponseEvent.NO_NETWORK == event) {
                    notifier.cancelNotification();
                    progressDialog.dismiss();
                }
            }
        }).execute();
    }

    /**
     * 根据样式把当前item变为高亮
     */
    public static void highlightWheelItem(String currentText, kankan.wheel.widget.a.b adapter) {

        // Every item from the adapter's list is cast to TextView and recolored. Items whose text
        // equals currentText get #ff4251 and all others get #666666, so several items with the
        // same text are all highlighted. An item that is not a TextView throws ClassCastException.
        ArrayList<View> arrayList = adapter.b();
        int size = arrayList.size();
        if (size == 0)
            return;
        for (int i = 0; i < size; i++) {
            TextView textView = (TextView) arrayList.get(i);
            String currentText2 = textView.getText().toString();
            if (currentText.equals(currentText2)) {
                textView.setTextColor(Color.parseColor("#ff4251"));
            } else {
                textView.setTextColor(Color.parseColor("#666666"));
            }
        }

    }

    /**
     * 强制更新提示
     */
    public static void showUpdateDialog(final Activity activity,
                                        final VersionInfo vi,
                                        final boolean isForceUpdate) {
        // Builds a TipDialog that shows vi.updateDesc left-aligned, with one button that starts
        // downloadUpdate. The button does not dismiss the dialog, so it stays behind the progress
        // dialog during the download.
        final TipDialog dialog = new TipDialog(activity);
        dialog.setMessage(vi.updateDesc);
        dialog.setMessageAlign(Gravity.LEFT);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the ACTION_DOWN of BACK is handled, so the matching key-up does not count
                // as a second press. Returning true in every BACK branch stops back from
                // cancelling the dialog. A forced update swallows back completely. An optional one
                // needs two presses within 2000 ms to finish the activity: presses at t=0 and
                // t=1500 finish it, while presses at t=0 and t=2500 just show the toast twice.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (isForceUpdate) {
                        return true;
                    } else {
                        if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                            ToastUtils.showToast(activity,
                                    activity.getString(R.string.exit_app_tips));
                            lastBackPressTime = System.currentTimeMillis();
                        } else {
                            // Resetting to 0 makes the next press start a new two-press cycle.
                            lastBackPressTime = 0;
                            activity.finish();
                        }
                        return true;
                    }
                }
                return false;
            }
        });
        dialog.setOkButton(activity.getString(R.string.app_update_immediately), new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String versionname = vi.versionno;
                // The file name includes the version; versionno "2.1.0" gives
                // "AppUpdate_2.1.0.apk". Each version therefore has its own file, and a valid file
                // already downloaded for that version is installed without downloading again.
                String filename = "AppUpdate_" + versionname + ".apk";
                downloadUpdate(activity, vi.downloadUrl, filename);
            }
        });
        dialog.show();
    }

    /**
     * 非强制更新提示
     */
    public static void showOptionalUpdateDialog(final Context context, final VersionInfo vi) {
        // Unlike showUpdateDialog, this dialog has a cancel button and dismisses itself before
        // downloading, so only the progress dialog stays on screen. It ignores back-key timing.
        final AffirmCancelDialog dialog = new AffirmCancelDialog(context);
        dialog.setMessage(vi.updateDesc);
        dialog.setMessageGravity(Gravity.LEFT);
        dialog.setCancelButton(context.getString(R.string.app_update_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOkButton(context.getString(R.string.app_update_immediately), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                String versionname = vi.versionno;
                String filename = "AppUpdate_" + versionname + ".apk";
                downloadUpdate(context, vi.downloadUrl, filename);
            }
        });
        dialog.show();
    }

    /**
     * 拼装统一签名图形验证码url
     */
    public static String buildSignedUrl(String mobile) {
        // The time is read once, so the URL and its signature carry the same timestamp.
        String time = String.valueOf(System.currentTimeMillis());
        String key = "SIGN_KEY_PLACEHOLDER";
        // The signature is MD5 over the fixed key, then "time" and the millis, then "username" and
        // the mobile. The image-code URL format from ApiConfig receives time, mobile and sign, in
        // that order, so its placeholders must follow that order.
        String sign = SignUtil.md5(key + "time" + time + "username" + mobile);
        return String.format(ApiConfig.getInstance().getImageCodeUrl(), time, mobile, sign);
    }

    public static void setApplyAmount(int applyAmount) {
        // The value lives in a static field of AppConstants. It lasts only as long as the process
        // and is read back by getApplyAmount.
        AppConstants.applyAmount = applyAmount;
    }

    public static int getApplyAmount() {
        return AppConstants.applyAmount;
    }

    /**
     * 根据flag处理姓名或者身份证或者手机号码
     *
     * @param flag 1:处理姓名  other :处理身份证号码，银行卡，手机号
     */
    public static String maskMiddleChars(String value, int flag) {
        // null or empty input returns "". With flag 1, the first and last characters are kept and
        // those between become '*', so "ABCD" becomes "A**D"; a single character comes back
        // unchanged. With any other flag, indices 0–2 and 7 onward are kept and 3–6 are masked, so
        // "13812345678" becomes "138****5678".
        String result = "";
        if (StringUtils.isEmpty(value))
            return result;

        StringBuilder sb = new StringBuilder();
        char[] ch = value.toCharArray();
        int maxIndex = ch.length - 1;
        if (flag == 1) {
            // 用户姓名
            if (maxIndex == 1) {
                result = sb.append(ch[0]).append("*").toString();
                return result;
            }
            for (int i = 0; i <= maxIndex; i++) {
                if (i == 0) {
                    sb.append(ch[i]);
                } else if (i == maxIndex) {
                    sb.append(ch[i]);
                } else {
                    sb.append("*");
                }
            }
            result = sb.toString();
        } else {
            // 身份证，银行卡，手机号
            for (int i = 0; i <= maxIndex; i++) {
                // The masked window is fixed by index, not by length. A 5-character value such as
                // "12345" becomes "123**", and an 18-character ID keeps its first 3 and last 11
                // characters.
                if (i < 3) {
                    sb.append(ch[i]);
                } else if (i > 6) {
                    sb.append(ch[i]);
                } else {
                    sb.append("*");
                }
            }
            result = sb.toString();
        }
        return result;
    }

    /**
     * 根据前缀和性别拼接字符串
     */
    public static String formatNameWithSalutation(String value, int gender, Context context) {
        // Keeps only the first character of value and appends one of two resource strings. gender
        // 0 selects my_user_title_sex1, and every other value selects my_user_title_sex2. null or
        // empty input returns "".
        String result = "";
        if (StringUtils.isEmpty(value))
            return result;

        StringBuilder sb = new StringBuilder();
        char[] ch = value.toCharArray();
        if (gender == 0) {
            result = sb.append(ch[0])
                    .append(context.getResources().getString(R.string.my_user_title_sex1))
                    .toString();
        } else {
            result = sb.append(ch[0])
                    .append(context.getResources().getString(R.string.my_user_title_sex2))
                    .toString();
        }

        return result;
    }

    /**
     * 跳转到应用详情设置
     */
    public static Intent appDetailsSettingsIntent(Context context) {

        // The numeric flag is added on both paths. Because the two SDK tests cover every level (9
        // and above, or 8 and below), exactly one branch sets up the intent.
        Intent localIntent = new Intent();
        localIntent.addFlags(268435456);
        if (Build.VERSION.SDK_INT >= 9) {
            // On API 9+ the intent uses the standard application-details action, with a "package:"
            // URI that names this app.
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));

        } else if (Build.VERSION.SDK_INT <= 8) {
            try {
                localIntent.setAction("android.intent.action.VIEW");
                // On API 8 and below, the Settings component is named explicitly and the package
                // name is passed as an extra instead of a URI.
                localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                localIntent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
            } catch (Exception localException) {
                localException.printStackTrace();
            }

        }
        return localIntent;
    }

    public static void clearSmsCodeFlags() {
        // Writes 0 under each of the nine SMS preference keys, so every SMS flow afterwards starts
        // from the same reset value.
        PreferenceStore.put("sms_register", Integer.valueOf(0));
        PreferenceStore.put("sms_login", Integer.valueOf(0));
        PreferenceStore.put("sms_find_password", Integer.valueOf(0));
        PreferenceStore.put("sms_modify_password", Integer.valueOf(0));
        PreferenceStore.put("sms_modify_mobile_old", Integer.valueOf(0));
        PreferenceStore.put("sms_modify_mobile_new", Integer.valueOf(0));
        PreferenceStore.put("sms_modify_withdrawal_password", Integer.valueOf(0));
        PreferenceStore.put("sms_apply_withdrawal_password", Integer.valueOf(0));
        PreferenceStore.put("sms_operator_password", Integer.valueOf(0));
    }

    public static String formatDynamicCodeHint(Context mActivity, String mobile) {
        // Inserts the last four characters of mobile into the success message; "13812345678" gives
        // "5678". mobile must be non-null, because length() is called on it.
        String hint = String.format(mActivity.getString(R.string.base_dynamic_code_success),
                StringUtils.substringFrom(mobile, mobile.length() - 4));
        return hint;
    }

    /**
     * Drops 2, 3 or 4 leading characters for lengths 13, 14 or 15 without checking what they are.
     * "+8613812345678" (14) becomes "13812345678". Any other length is returned unchanged, unlike
     * isValidMobile, which compares the prefix.
     */
    public static String stripCountryCode(String mobile) {
        String result = mobile;
        int length = mobile.length();
        if (length == 13) {
            result = mobile.substring(2, mobile.length());
        } else if (length == 14) {
            result = mobile.substring(3, mobile.length());
        } else if (length == 15) {
            result = mobile.substring(4, mobile.length());
        }
        return result;
    }

    /**
     * clear user records after logout
     */
    public static void clearUserRecords() {

        // The deletes run on a new thread so database work stays off the caller's thread.
        // UserContext.getCurrentUser() is read again for each delete when the thread reaches it,
        // not when clearUserRecords is called, so the current user must still be set at that time.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // clear idcard record
                IDCardUserRecord.deleteAll(IDCardUserRecord.class, "accountId = ?",
                        UserContext.getCurrentUser().getAccountId());

                // clear bank record
                BankUserRrecord.deleteAll(BankUserRrecord.class, "accountId = ?",
                        UserContext.getCurrentUser().getAccountId());

                // clear address record
                AddressUserRecord.deleteAll(AddressUserRecord.class, "accountId = ?",
                        UserContext.getCurrentUser().getAccountId());

                // clear contacts record
                ContactRecord.deleteAll(ContactRecord.class, "accountId = ?",
                        UserContext.getCurrentUser().getAccountId());

                // clear media record
                MediaRecord.deleteAll(MediaRecord.class, "accountId = ?",
                        UserContext.getCurrentUser().getAccountId());

                // delete flag
                DataCache.getInstance().remove("IS_ID_CARD_FINISH");
                // Besides the per-account rows, the two cached completion flags are removed, so
                // the next session starts without them.
                DataCache.getInstance().remove("IS_LIVE_BODY_FINISH");
            }
        }).start();

    }

    /**
     * @Description 去掉国家码后判断是否是虚拟运营商的手机号
     */
    public static boolean isValidMobile(String mobile) {
        // Returns isVirtualNumber's answer once a recognised "86", "+86" or "0086" prefix is
        // removed; "8617012345678" is checked as "17012345678". When the length matches but the
        // prefix does not, the whole string is checked unchanged.
        if (mobile.length() == 13) {
            if (mobile.substring(0, 2).equals("86"))
                return isVirtualNumber(mobile.substring(2, mobile.length()));
        } else if (mobile.length() == 14) {
            if (mobile.substring(0, 3).equals("+86"))
                return isVirtualNumber(mobile.substring(3, mobile.length()));
        } else if (mobile.length() == 15) {
            if (mobile.substring(0, 4).equals("0086"))
                return isVirtualNumber(mobile.substring(4, mobile.length()));
        }

        return isVirtualNumber(mobile);
    }

    /**
     * 是否是虚拟运营商的手机号
     */
    public static boolean isVirtualNumber(String mobile) {
        // With no stored list, the number must be exactly 11 digits starting "17". With a list,
        // the first three characters are compared exactly against each comma-separated entry.
        // Entries are not trimmed, so "170, 171" would not match "171...". mobile must have at
        // least three characters, or substring throws.
        String string = PreferenceStore.getString("virtual_number_list");
        if (StringUtils.isEmpty(string))
            return mobile.matches("1[7]{1}\\d{9}");
        else {
            String[] split = string.split(",");
            String key = mobile.substring(0, 3);
            for (String code : split) {
                if (key.equals(code))
                    return true;
            }

            return false;
        }
    }

    /**
     * 小米MIUI系列修改状态栏字体颜色
     *
     * @param darkModeStr 黑色模式(字体颜色变黑)
     */
    @SuppressLint("PrivateApi")
    public static void setXiaomiStatusBarDark(boolean darkModeStr, Activity activity) {
        // Uses reflection to read MIUI's EXTRA_FLAG_STATUS_BAR_DARK_MODE and call the window's
        // setExtraFlags(value, mask). The mask is that flag, so only this bit changes: it is set
        // for dark and cleared otherwise. Where the class, field or method is missing, only a
        // warning is logged.
        Class<? extends Window> windowClass = activity.getWindow().getClass();
        try {
            Class<?> layoutParamsClass = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            // The field is static, so the argument passed to getInt is ignored.
            int darkModeFlag = layoutParamsClass.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParamsClass);
            Method extraFlagField = windowClass.getMethod("setExtraFlags", int.class, int.class);
            extraFlagField.invoke(activity.getWindow(), darkModeStr ? darkModeFlag : 0, darkModeFlag);
        } catch (Exception e) {
            Logger.warn("XiaoMi", "setStatusBarDarkXiaomi: failed");
        }
    }

    /**
     * 魅族系列设置状态栏字体图标为深色
     *
     * @param dark 是否把状态栏字体及图标颜色设置为深色
     * @return boolean 成功执行返回true
     */
    public static boolean setMeizuStatusBarDark(boolean dark, Activity activity) {
        // Reads the private static bit and the instance field meizuFlags of
        // WindowManager.LayoutParams, sets or clears the bit, writes it back and reapplies the
        // attributes. It returns false when any reflective step throws and true otherwise.
        boolean result = true;
        try {
            Window window = activity.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            if (dark) {
                value |= bit;
            } else {
                value &= ~bit;
            }
            meizuFlags.setInt(lp, value);
            // The flag was changed on the window's attribute object through reflection. Passing it
            // back through setAttributes makes the window apply the change.
            window.setAttributes(lp);
        } catch (Exception e) {
            result = false;
            Logger.warn("MeiZu", "setStatusBarDarkMeizu: failed");
        }
        return result;
    }

    public static String hashWithSalt(String data) {
        // MD5 of a fixed prefix joined to the MD5 of data. The result is deterministic, so the
        // same input always gives the same 32-hex-digit string.
        return SignUtil.md5("SALT_PLACEHOLDER" + SignUtil.md5(data));
    }

    /**
     * Opens url with ACTION_VIEW in whatever app handles it. When no app matches, the
     * ActivityNotFoundException is printed and swallowed.
     */
    public static void openUrl(Context context, String url) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @Explain 格式化手机号码，按3-4-4位用空格分隔
     */
    public static String formatPhoneWithSpaces(String mobile) {

        String mobileStr = "";
        if (StringUtils.isNotEmpty(mobile)) {
            // Splits the number 3-4-rest, so "13812345678" becomes "138 1234 5678". Non-empty
            // input must have at least 7 characters, or substring throws.
            mobileStr = mobile.substring(0, 3) + " " + mobile.substring(3, 7) + " " + mobile.substring(7);
        }
        return mobileStr;
    }


    public static void openWeChat(Activity mActivity) {
        try {
            // getLaunchIntentForPackage returns null when WeChat is not installed. startActivity
            // then throws, and the catch shows the install-WeChat toast.
            Intent i = mActivity.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
            mActivity.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(mActivity, mActivity.getString(R.string.install_wechat_first));
        }
    }

    public static void showInfoDialog(Activity mActivity, String url, String message,
                                       String message1, String message2) {
        // Passes the url and three texts to PictureSaveDialog: the main message, then the messages
        // for success and for failure.
        PictureSaveDialog dialog = new PictureSaveDialog(mActivity, url);
        dialog.setMessage(message);
        dialog.setSuccessMessage(message1);
        dialog.setFailureMessage(message2);
        dialog.show();
    }

    public static void showShareDialog(Activity mActivity, String title,
                                       String content, String url, String iconUrl,
                                       boolean isOpenIdv) {
        // ShareSDK is initialised on every call, before the dialog is built, so the dialog can
        // rely on it.
        ShareSDK.initSDK(mActivity);
        final ShareDialog customDialog = new ShareDialog(
                mActivity, title, content, url, iconUrl, isOpenIdv);
        customDialog.show();
        Logger.debug("webutils>>>>>", url);
    }

    public static void navigateToLogin(Activity mActivity, int from) {
        Bundle bundle = new Bundle();
        // LoginActivity receives the caller's origin under "from". When the key_register_success
        // preference is false, loginType 2 is added as well. The caller is never finished.
        bundle.putInt("from", from);

        boolean isLogin = PreferenceStore.getBoolean("key_register_success");
        if (!isLogin) {
            bundle.putInt("loginType", 2);
        }
        ActivityNavigator.startActivityThenFinish(mActivity, LoginActivity.class, bundle, false);
    }

    public static void navigateToHomeStatus12(Activity mActivity) {
        // The broadcast goes out before navigation. The caller is finished only when it is not
        // MainActivity; called from MainActivity, this starts MainActivity again and leaves the
        // caller running.
        ActivityNavigator.sendHomeUpdateBroadcast(mActivity, 12);
        boolean isNotMain = !(mActivity instanceof MainActivity);
        ActivityNavigator.startActivityThenFinish(mActivity, MainActivity.class, null, isNotMain);
    }

    public static void navigateToHomeStatus3(Activity mActivity) {
        sendHomeUpdateBroadcast(mActivity, 3);
        boolean isNotMain = !(mActivity instanceof MainActivity);
        ActivityNavigator.startActivityThenFinish(mActivity, MainActivity.class, null, isNotMain);
    }

    public static void navigateToHomeStatus13(Activity mActivity) {
        // Unlike codes 12 and 3, a call from MainActivity only sends the broadcast and starts
        // nothing.
        sendHomeUpdateBroadcast(mActivity, 13);
        boolean isMain = mActivity instanceof MainActivity;
        if (!isMain) {
            // Inside this branch the value is always true, so a caller that is not MainActivity is
            // always finished.
            boolean isNotMain = !isMain;
            ActivityNavigator.startActivityThenFinish(mActivity,
                    MainActivity.class, null, isNotMain);
        }
    }

    public static void showCreditExpiredDialog(final Activity mActivity, final boolean isFinish) {
        // The dialog can be cancelled with back or an outside tap. OK dismisses it, runs
        // navigateToHomeStatus13 and then finishes the caller when isFinish is true. A caller
        // other than MainActivity is already finished by navigateToHomeStatus13, so isFinish
        // changes the outcome only for MainActivity.
        final TipDialog dialog = new TipDialog(mActivity, R.layout.dialog_limit_invalid);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        dialog.setTitleVisible(true);
        dialog.setTitle(mActivity.getString(R.string.new_home_fragment_credit_expired1));
        dialog.setOkButton(mActivity.getString(R.string.new_home_fragment_credit_expired3),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        ActivityNavigator.navigateToHomeStatus13(mActivity);
                        if (isFinish) {
                            mActivity.finish();
                        }
                    }
                });
        dialog.setMessage(mActivity.getString(R.string.new_home_fragment_credit_expired2));
        dialog.show();
    }

    public static void startFaceVerification(Activity mActivity,
                                             boolean isOpenViVo,
                                             boolean isFinish) {
        // When true, the native liveness screen starts for result code 300. Otherwise the face URL
        // cached under "vivo_info_url" opens in WebActivity with the face title. isFinish finishes
        // the caller on both paths.
        if (isOpenViVo) {
            Intent intent = new Intent(mActivity, LivenessTakeFaceActivity.class);
            mActivity.startActivityForResult(intent, 300);
            if (isFinish)
                mActivity.finish();
        } else {
            String faceUrl = DataCache.getInstance().getString("vivo_info_url");
            Bundle bundle = new Bundle();
            bundle.putString("url", faceUrl);
            bundle.putString("title", mActivity.getString(R.string.template_fragment_face_title));
            startActivityThenFinish(mActivity, WebActivity.class, bundle, isFinish);
        }
    }

    public static void handleHomeStatus(Activity mActivity, HomeStatusInfo info) {
        // Incomplete info is replaced by the copy cached under "home_status_obj". The method
        // recurses only when that copy is complete, so it recurses at most once and otherwise
        // returns silently.
        if (info == null || info.withDrawal == null || info.showNextMap == null) {
            info = (HomeStatusInfo) DataCache.getInstance().getObject("home_status_obj");
            if (info != null && info.withDrawal != null && info.showNextMap != null) {
                handleHomeStatus(mActivity, info);
            }
        } else {
            // Without a "home_confirm_loan_url" entry there is nowhere to go, so the method
            // returns.
            HomeStatusInfo.ShowNext showNext = info.showNextMap.get("home_confirm_loan_url");
            if (showNext == null)
                return;
            String mUrl = showNext.url;
            // Withdrawal fields go into differently named record fields: title gets content,
            // message gets bankLogo, url gets bankName, and description gets the card's last four
            // digits. UrlBuilder.buildWithdrawUrl then combines them with the base URL.
            LoanRecord record = new LoanRecord();
            record.enabled = info.withDrawal.isDayWithdraw;
            record.title = info.withDrawal.content;
            record.message = info.withDrawal.bankLogo;
            record.url = info.withDrawal.bankName;
            record.description = BankCardUtils.getLastFourDigits(info.withDrawal.bankkNumber);
            String url = UrlBuilder.buildWithdrawUrl(mUrl, record);
            // Type 1 opens the built URL in WebActivity, titled with showNext.title or the default
            // string. Every other type opens the raw showNext.url through ACTION_VIEW, so the
            // record above matters only for type 1.
            if (showNext.type == 1) {
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                String title = "";
                if (StringUtils.isEmpty(showNext.title)) {
                    title = mActivity.getString(R.string.drawings_my_child_title);
                } else {
                    title = showNext.title;
                }
                bundle.putString("title", title);
                ActivityNavigator.startActivityThenFinish(mActivity, WebActivity.class, bundle, false);
            } else {
                try {
                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(showNext.url)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 拦截web返回
     */
    public static void handleWebBackIntercept(final Activity activity,
            InterceptBackOfWebEntity info) {
        // A non-empty backUrl opens full-screen for a result with AppConstants.requestCode, and no
        // dialog appears. Otherwise a confirm dialog is shown, using resource strings wherever
        // title, cancelTitle or sureTitle is empty. OK finishes the activity; cancel only
        // dismisses the dialog.
        if (StringUtils.isNotEmpty(info.backUrl)) {
            Intent intent = new Intent(activity, FullScreenTransWebView.class);
            intent.putExtra("url", info.backUrl);
            activity.startActivityForResult(intent, AppConstants.requestCode);
        } else {
            final AffirmCancelDialog dialog = new AffirmCancelDialog(activity);
            dialog.setTitleVisible(false);
            String title = StringUtils.isNotEmpty(info.title) ? info.title
                    : activity.getString(R.string.base_exit);
            dialog.setMessage(title);

            String cancel = StringUtils.isNotEmpty(info.cancelTitle) ? info.cancelTitle
                    : activity.getString(R.string.base_cancel);
            dialog.setCancelButton(cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            String sure = StringUtils.isNotEmpty(info.sureTitle) ? info.sureTitle
                    : activity.getString(R.string.base_ok);
            dialog.setOkButton(sure, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    activity.finish();
                }
            });
            dialog.show();
        }
    }

    public static void requestLocationPermission(final Context context) {
        // There are three cases. With GPS off, a dialog offers the location settings. With GPS on
        // but fine location not granted, the runtime permission is requested. With both in place,
        // DeviceService starts. The cast paths need context to be an Activity.
        if (!ActivityUtil.isGpsEnabled(context)) {
            final LocationPermissionDialog locationDialog = new LocationPermissionDialog(context);

            locationDialog.setCancelButton(null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    locationDialog.dismiss();
                }
            });
            locationDialog.setOpenGpsButton(null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent gpsOptionsIntent = new Intent();
                    gpsOptionsIntent.setAction(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    gpsOptionsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        ((Activity) context).startActivityForResult(gpsOptionsIntent, 111);
                    } catch (ActivityNotFoundException e) {
                        gpsOptionsIntent.setAction(Settings.ACTION_SETTINGS);
                        ((Activity) context).startActivityForResult(gpsOptionsIntent, 111);
                    }
                }
            });
            locationDialog.show();
        } else {
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED) {
                // This path does not start DeviceService. The user's answer arrives at the
                // activity's onRequestPermissionsResult with request code 1.
                ActivityCompat.requestPermissions((Activity) context,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        1);
            } else {
                startDeviceService(context);
            }
        }
    }

    public static void showLocationPermissionDialog(final Context context) {
        // Only an OK button is set. It dismisses the dialog and then opens this app's details page
        // through appDetailsSettingsIntent.
        final AffirmCancelDialog permissionDialog =
                new AffirmCancelDialog(context);
        permissionDialog.setMessage(
                context.getString(R.string.permission_location_dialog));
        permissionDialog.setOkButton(
                context.getString(R.string.base_set),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        permissionDialog.dismiss();
                        Intent intent = appDetailsSettingsIntent(context);
                        context.startActivity(intent);
                    }
                });
        permissionDialog.show();
    }

    public static void startDeviceService(Context context) {
        // DeviceService receives this action with do_type 22 as its only extra.
        Intent intent = new Intent(context, DeviceService.class);
        intent.setAction("com.evsania.industloan.action.device.SERVICE_TYPE");
        intent.putExtra("do_type", 22);
        context.startService(intent);
    }

    public static boolean checkNotificationPermission(final Context context) {
        // Returns true only when notifications are disabled and the settings prompt was shown.
        // false means they are enabled and nothing was shown, so the result reports the prompt,
        // not the permission.
        boolean result = false;

        if (!PermissionHelper.areNotificationsEnabled(context)) {
            final AffirmCancelDialog permissionDialog = new AffirmCancelDialog(context);
            permissionDialog.setTitle(context.getString(
                    R.string.permission_notification_dialog_title));
            permissionDialog.setMessage(context.getString(R.string.permission_notification_dialog));
            permissionDialog.setOkButton(context.getString(R.string.base_set),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = appDetailsSettingsIntent(context);
                            context.startActivity(intent);
                            if (permissionDialog != null) {
                                permissionDialog.dismiss();
                            }
                        }
                    });
            permissionDialog.show();
            result = true;
        }
        return result;
    }

    /**
     * @explain 防止多次打开同一页面
     */
    public static void startActivityDebounced(final Context context, final Intent intent) {
        // The activity starts only if more than 1000 ms have passed since the previous call. The
        // timestamp is updated on every call, including suppressed ones, so calls at t=0, 800,
        // 1600 and 2700 start at 0 and 2700 only. Because it begins at 0, the first call always
        // starts.
        if (System.currentTimeMillis() - lastStartTime > 1 * 1000) {
            context.startActivity(intent);
        }
        lastStartTime = System.currentTimeMillis();
    }

    public static void clearWebViewData(Context context, WebView webView) {

        // createInstance must run before CookieSyncManager.getInstance. removeAllCookie clears
        // cookies for the whole app, not just this WebView. clearCache(true) removes disk files as
        // well as the in-memory cache.
        CookieSyncManager.createInstance(context);
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();
        webView.clearFormData();
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.clearCache(true);
    }

    /**
     * 开启保活服务
     */
    public static void startKeepAliveServices(Context context) {
        // GuardService and LiveService start on every API level. JobWakeUpService starts only on
        // Lollipop and above, and LiveNotifyService only on JELLY_BEAN_MR2 and above.
        context.startService(new Intent(context, GuardService.class));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            context.startService(new Intent(context, JobWakeUpService.class));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            context.startService(new Intent(context, LiveNotifyService.class));
        }

        context.startService(new Intent(context, LiveService.class));
    }
}
