package com.evsania.industloan.helper;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.evsania.industloan.activity.BankORCResultActivity;
import com.evsania.industloan.config.UserContext;
import com.evsania.industloan.platform.util.Logger;
import com.evsania.industloan.utils.ActivityNavigator;
import com.idcard.CardInfo;

import java.util.HashMap;

/**
 * Native steps behind H5 bridge actions (WebUtils2): login gate, contact picking and the
 * bank-card OCR result.
 */
public class InteractiveHelper {
    private static final String TAG = "InteractiveHelper";
    /** Request code of the contact picker; WebUtils2.onActivityResult reads the answer under it. */
    private static final int REQUEST_PICK_CONTACT = 111;

    /**
     * H5 steps that need an account: with no user logged in (the app's initial state) this opens
     * the login page and returns true, so the caller stops.
     */
    public static boolean redirectIfInit(Activity activity) {
        if (UserContext.isLoggedIn()) {
            return false;
        }
        ActivityNavigator.navigateToLogin(activity, 4);
        return true;
    }

    /**
     * Opens the system picker for one phone number of a contact.
     */
    public static void pickContact(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        try {
            activity.startActivityForResult(intent, REQUEST_PICK_CONTACT);
        } catch (Exception e) {
            Logger.error(TAG, "no contact picker: " + e.getMessage());
        }
    }

    /**
     * Reads the picked contact: "name" and "number" (empty when the contact has no number).
     * Null when the contact could not be read, which is what a denied READ_CONTACTS gives.
     */
    public static HashMap<String, String> parseContactResult(Activity activity, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return null;
        }
        Uri uri = data.getData();
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(uri, new String[]{
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            HashMap<String, String> result = new HashMap<>();
            String name = cursor.getString(0);
            String number = cursor.getString(1);
            result.put("name", name == null ? "" : name);
            result.put("number", number == null ? "" : number);
            return result;
        } catch (Exception e) {
            Logger.error(TAG, "read contact failed: " + e.getMessage());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Passes the scanned card to the result screen, which answers under request code 110.
     */
    public static void handleBankCardResult(Activity activity, Intent data) {
        if (data == null) {
            return;
        }
        Intent intent = new Intent(activity, BankORCResultActivity.class);
        intent.putExtra("EXTRA_KEY_RESULT", (CardInfo) data.getSerializableExtra("cardinfo"));
        activity.startActivityForResult(intent, 110);
    }
}
