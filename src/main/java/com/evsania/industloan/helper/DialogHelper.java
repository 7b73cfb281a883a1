/*
 * Each static method builds one native dialog or picker for the given Activity; the H5 callers
 * also pass the WebUtils2 bridge and a callback name. Answers go to the page as strings: "true" or
 * "false" for confirmations, a JSON object for code-table picks, an option name for plain picks
 * and a dash-joined phone number. showCodeSelectDialog and showMenuDialog both lead into
 * showMenuDialogWithListener and differ only in what their listener sends. No state is kept
 * between calls; the only lasting effect is the comment flag that showCommentDialog writes to
 * preferences.
 */
package com.evsania.industloan.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;

import com.evsania.industloan.R;
import com.evsania.industloan.dao.CashPurposeRecord;
import com.evsania.industloan.dao.IncomeTypeRecord;
import com.evsania.industloan.dao.IndivmtritalRecord;
import com.evsania.industloan.model.MenuOptionInfo;
import com.evsania.industloan.model.VersionInfo;
import com.evsania.industloan.platform.base.prefs.PreferenceStore;
import com.evsania.industloan.platform.util.ActivityUtil;
import com.evsania.industloan.platform.util.Logger;
import com.evsania.industloan.platform.util.StringUtils;
import com.evsania.industloan.utils.ActivityNavigator;
import com.evsania.industloan.utils.WebUtils2;
import com.evsania.industloan.view.AffirmCancelDialog;
import com.evsania.industloan.view.MenuOptionPickerPopup;
import com.evsania.industloan.view.PhoneInputPopup;
import com.evsania.industloan.view.PushPermissionDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialogs asked for by H5 pages (through WebUtils2) and the home screens. Choices go back to the
 * page with webUtils.sendDataToWeb(data, callbackName).
 */
public class DialogHelper {
    private static final String TAG = "DialogHelper";

    /**
     * 推送权限提示: offers to open the app settings to allow notifications.
     */
    public static void showTipDialog(Activity activity) {
        new PushPermissionDialog(activity).show();
    }

    /**
     * 好评引导: asks for a rating in the app market. Shown once on its own (the flag stops the
     * home screens from asking again); the H5 page can always ask.
     */
    public static void showCommentDialog(final Activity activity) {
        // The flag is cleared before the dialog shows, so it stays off whichever button is
        // pressed, and also if the dialog is never answered.
        PreferenceStore.put("IS_HOME_STATUS_COMMENT", false);
        final AffirmCancelDialog dialog = new AffirmCancelDialog(activity);
        // Neither back nor a touch outside closes the dialog, so only one of its two buttons can
        // end it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitleVisible(false);
        dialog.setMessage(activity.getString(R.string.my_user_score_remind1));
        dialog.setOkButton(activity.getString(R.string.my_user_score_remind3), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    // The market URI opens the store page for this app's package; the literal is
                    // passed as the default package name.
                    Uri uri = Uri.parse("market://details?id="
                            + ActivityUtil.getPackageNameOrDefault(activity, "com.evsania.industloan"));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // FLAG_ACTIVITY_NEW_TASK starts the store in a task of its own.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    Logger.error(TAG, "no app market: " + e.getMessage());
                }
            }
        });
        // Cancel only dismisses; the preference was already written above.
        dialog.setCancelButton(activity.getString(R.string.my_user_score_remind2), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Picker over a local code table: 1 income type, 2 marital status, 3 loan purpose. Sends
     * {"code","name","orderNo"} of the chosen row.
     */
    public static void showCodeSelectDialog(Activity activity, final WebUtils2 webUtils, int codeType,
                                            final String callbackName) {
        // Each branch reads every row of one Sugar ORM table and maps that table's own column
        // names onto the code, name and order of MenuOptionInfo.
        List<MenuOptionInfo> options = new ArrayList<>();
        String title;
        if (codeType == 1) {
            for (IncomeTypeRecord record : IncomeTypeRecord.listAll(IncomeTypeRecord.class)) {
                options.add(new MenuOptionInfo(record.code, record.name, record.orderNo));
            }
            title = activity.getString(R.string.basic_info_fragment_income_tips);
        } else if (codeType == 2) {
            // The marital table calls its columns indcode, indname and orderno; they fill the same
            // three slots.
            for (IndivmtritalRecord record : IndivmtritalRecord.listAll(IndivmtritalRecord.class)) {
                options.add(new MenuOptionInfo(record.indcode, record.indname, record.orderno));
            }
            title = activity.getString(R.string.basic_info_fragment_indivmtrital_record_tips);
        } else if (codeType == 3) {
            for (CashPurposeRecord record : CashPurposeRecord.listAll(CashPurposeRecord.class)) {
                options.add(new MenuOptionInfo(record.purposecode, record.purposename, record.orderno));
            }
            title = activity.getString(R.string.drawings_my_use_purpose);
        } else {
            // Any other codeType returns without showing anything or answering, so the page's
            // callback is never called.
            Logger.warn(TAG, "unknown code type " + codeType);
            return;
        }
        showMenuDialogWithListener(activity, webUtils, callbackName, title, "", options,
                new MenuOptionPickerPopup.OnMenuOptionSelectedListener() {
                    @Override
                    public void onSelected(String code, String name, int orderNo) {
                        // For example, a picked row with code "02", name "Salary" and orderNo 3
                        // sends {"code":"02","name":"Salary","orderNo":3}.
                        JSONObject object = new JSONObject();
                        try {
                            object.put("code", code);
                            object.put("name", name);
                            object.put("orderNo", orderNo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        webUtils.sendDataToWeb(object.toString(), callbackName);
                    }
                });
    }

    /**
     * Sends "true" for the confirm button and "false" for cancel. An empty cancelText leaves one
     * button, an empty title hides the title.
     */
    public static void showConfirmDialog(Activity activity, String title, String message, String sureText,
                                         String cancelText, final WebUtils2 webUtils, final String callbackName) {
        final AffirmCancelDialog dialog = new AffirmCancelDialog(activity);
        // Back and outside touches are blocked and both buttons dismiss before they answer, so the
        // page gets its answer only from a button press.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        if (StringUtils.isEmpty(title)) {
            dialog.setTitleVisible(false);
        } else {
            dialog.setTitle(title);
        }
        dialog.setMessage(message);
        dialog.setOkButton(sureText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The reply is the plain text "true", not JSON.
                webUtils.sendDataToWeb("true", callbackName);
            }
        });
        dialog.setCancelButton(cancelText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                webUtils.sendDataToWeb("false", callbackName);
            }
        });
        dialog.show();
    }

    /**
     * 固定电话输入: companyNumber "区号-号码-分机" fills the fields; OK sends the filled parts
     * joined the same way.
     */
    public static void showPhoneInputDialog(String companyNumber, Activity activity, final WebUtils2 webUtils,
                                            final String callbackName) {
        final PhoneInputPopup popup = new PhoneInputPopup(activity);
        if (StringUtils.isNotEmpty(companyNumber)) {
            // "010-12345678-99" fills the area code, number and extension; "010-12345678" leaves
            // the extension field untouched; a string with no dash fills only the area code.
            String[] parts = companyNumber.split("-");
            if (parts.length > 0) popup.getAreaCodeEdit().setText(parts[0]);
            if (parts.length > 1) popup.getPhoneNumberEdit().setText(parts[1]);
            if (parts.length > 2) popup.getExtensionEdit().setText(parts[2]);
        }
        popup.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String area = popup.getAreaCodeEdit().getText().toString().trim();
                String number = popup.getPhoneNumberEdit().getText().toString().trim();
                String extension = popup.getExtensionEdit().getText().toString().trim();
                // Area code and number are both required. With either one empty, the click does
                // nothing, the popup stays open and nothing is sent.
                if (StringUtils.isEmpty(area) || StringUtils.isEmpty(number)) {
                    return;
                }
                // Area "010" and number "12345678" give "010-12345678"; adding the extension "99"
                // gives "010-12345678-99". All parts are trimmed first.
                String phone = area + "-" + number;
                if (StringUtils.isNotEmpty(extension)) {
                    phone += "-" + extension;
                }
                popup.dismiss();
                webUtils.sendDataToWeb(phone, callbackName);
            }
        });
        // The popup is anchored to the window's decor view at the bottom centre, with no offset.
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Wheel picker over options; sends the chosen option's name.
     */
    public static void showMenuDialog(Activity activity, final WebUtils2 webUtils, final String callbackName,
                                      String title, String selected, List<MenuOptionInfo> options) {
        // The code and order of the chosen option are dropped; only its name goes to the page.
        showMenuDialogWithListener(activity, webUtils, callbackName, title, selected, options,
                new MenuOptionPickerPopup.OnMenuOptionSelectedListener() {
                    @Override
                    public void onSelected(String code, String name, int orderNo) {
                        webUtils.sendDataToWeb(name, callbackName);
                    }
                });
    }

    /**
     * Wheel picker over options, preselecting the option named selected; the listener gets the
     * choice. Nothing is shown for an empty list.
     */
    public static void showMenuDialogWithListener(Activity activity, WebUtils2 webUtils, String callbackName,
                                                  String title, String selected, List<MenuOptionInfo> options,
                                                  MenuOptionPickerPopup.OnMenuOptionSelectedListener listener) {
        // This returns before any popup is built, so a null or empty list also leaves the page
        // without an answer.
        if (options == null || options.isEmpty()) {
            Logger.warn(TAG, "no options for " + callbackName);
            return;
        }
        MenuOptionPickerPopup popup = new MenuOptionPickerPopup(activity, options);
        popup.setListener(listener);
        popup.setTitle(title);
        // The preselection matches by name, so callers pass the name of the current choice, not
        // its code.
        popup.selectByName(selected);
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * force 1 shows the mandatory update dialog, anything else the optional one.
     */
    public static void showVersionDialog(Activity activity, VersionInfo versionInfo) {
        // Only a force of exactly 1 is mandatory; 0, 2 or any other value gives the optional
        // dialog.
        if (versionInfo.force == 1) {
            ActivityNavigator.showUpdateDialog(activity, versionInfo, true);
        } else {
            ActivityNavigator.showOptionalUpdateDialog(activity, versionInfo);
        }
    }
}
