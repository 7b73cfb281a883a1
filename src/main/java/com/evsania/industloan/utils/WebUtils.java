/*
 * Opens pages from links whose query names the target. parseQuery splits the encoded query into
 * decoded key/value pairs. openWebLink copies title, url, tag, refresh and clearCache into a
 * Bundle, then opens an in-app web screen or hands the url to an external viewer, depending on
 * open_inner. mapToJson turns a string map into a JSON object string.
 */
package com.evsania.industloan.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.evsania.industloan.R;
import com.evsania.industloan.activity.ArchivesActivity;
import com.evsania.industloan.activity.FullScreenTransWebView;
import com.evsania.industloan.activity.WebActivity;
import com.evsania.industloan.config.AppConstants;
import com.evsania.industloan.platform.util.Logger;
import com.evsania.industloan.platform.util.SignUtil;
import com.evsania.industloan.platform.util.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class WebUtils {

    public static void openWebLink(Activity act, WebUtils2 webUtils, Uri uri, boolean shouldFinish,
                                   boolean isprogressbar) {
        // parseQuery returns null when the query is missing. Execution stops here when
        // SignUtil.isEmptyObject reports the parsed map as empty.
        Map<String, String> params = parseQuery(uri.getEncodedQuery());
        if (SignUtil.isEmptyObject(params)) return;
        Bundle bundle = new Bundle();
        String title = params.get("title");
        bundle.putString("title", title);
        String openInner = params.get("open_inner");
        String url = params.get("url");
        bundle.putString("url", url);
        String tag = params.get("tag");
        bundle.putString("tag", tag);
        String refresh = params.get("refresh");
        bundle.putString("refresh", refresh);
        String clearCatch = params.get("clearCache");
        // Only the exact lowercase "true" turns on clearCache; "TRUE" does not, whereas open_inner
        // ignores case.
        bundle.putBoolean("clearCache", "true".equals(clearCatch));
        if (isInnerOpen(openInner)) {
            Logger.debug("WebUtils》》openWin", url);
            // With isprogressbar set, the page opens in the full-screen translucent web view with
            // a custom transition, and AppConstants.requestCode is used for the result.
            if (isprogressbar) {
                ActivityNavigator.startActivityForResult(act, FullScreenTransWebView.class, bundle, AppConstants.requestCode);
                act.overridePendingTransition(R.anim.fullscreen_enter, R.anim.dialog_exit);
            } else {
                // The loanContactVC tag sends the link to the contact form (type 15) in
                // ArchivesActivity and always finishes the current activity, whatever shouldFinish
                // says.
                if ("loanContactVC".equals(tag)) {
                    FragmentFactory.startActivityWithTypeAndBundle(act, ArchivesActivity.class, 15, bundle);
                    act.finish();
                    return;
                }
                ActivityNavigator.startActivityThenFinish(act, WebActivity.class, bundle, shouldFinish);
            }
        } else if (StringUtils.isNotEmpty(url)) {
            try {
                webUtils.dismissLoading();
                ActivityNavigator.startActivityDebounced(act, new Intent(
                        Intent.ACTION_VIEW, Uri.parse(url)));
                if (shouldFinish)
                    act.finish();
                Logger.debug("WebUtils》》onpenOutSide", url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * A missing or empty value means open inside the app. "True" in any case also opens inside,
     * and any other value such as "false" or "0" opens outside.
     */
    private static boolean isInnerOpen(String openInner) {
        if (StringUtils.isNotEmpty(openInner)) {
            if (openInner.equalsIgnoreCase("true")) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    private static Map<String, String> parseQuery(String query) {
        if (StringUtils.isEmpty(query)) return null;
        Map<String, String> map = null;
        String[] q_p = query.split("&");
        if (q_p.length > 0) {
            map = new HashMap<>();
            for (String aQ_p : q_p) {
                if (StringUtils.isNotEmpty(aQ_p) && aQ_p.contains("=")) {
                    String[] leftWithRight = aQ_p.split("=", 2);
                    if (leftWithRight.length > 0 && leftWithRight.length == 2) {
                        String left = leftWithRight[0];
                        String right = leftWithRight[1];
                        map.put(Uri.decode(left), Uri.decode(right));
                    }
                }
            }
        } else {
            if (query.contains("=")) {
                map = new HashMap<>();
                String[] leftWithRight = query.split("=");
                if (leftWithRight.length > 0 && leftWithRight.length == 2) {
                    String left = leftWithRight[0];
                    String right = leftWithRight[1];
                    map.put(Uri.decode(left), Uri.decode(right));
                }
            }
        }
        return map;
    }

    /**
     * A null map gives an empty string and an empty map gives "{}". Null or empty values are
     * written as "", so {a=null, b="1"} gives {"a":"","b":"1"}, with key order following the map's
     * iteration.
     */
    public static String mapToJson(Map<String, String> map) {
        String token = "";
        if (map == null) return token;
        JSONObject jsonObjectHide = new JSONObject();
        Set<Map.Entry<String, String>> set = map.entrySet();
        for (Map.Entry<String, String> entry : set) {
            try {
                String value = entry.getValue();
                if (StringUtils.isEmpty(value)) value = "";
                jsonObjectHide.put(entry.getKey(), value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        token = jsonObjectHide.toString();
        return token;
    }

}
