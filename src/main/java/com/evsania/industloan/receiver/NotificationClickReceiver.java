/*
 * Handles clicks on app notifications by reading the NotifyInfo carried by the broadcast and
 * sending the user to a screen chosen by the notice's status and by whether the app is in the
 * foreground. It then reports the click to the push SDK and to the statistics API. Foreground
 * routes open MainActivity with the notice as an extra, post a MessageBus message, or open a URL.
 * Background routes cache the notice in DataCache under "NOTIFY_INFO" and start InitActivity.
 * Every activity start adds FLAG_ACTIVITY_NEW_TASK because a receiver's context is not an
 * activity.
 */
package com.evsania.industloan.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;

import com.igexin.sdk.PushManager;
import com.evsania.industloan.activity.AskActivity;
import com.evsania.industloan.activity.InitActivity;
import com.evsania.industloan.activity.MainActivity;
import com.evsania.industloan.activity.WebActivity;
import com.evsania.industloan.helper.DataCache;
import com.evsania.industloan.model.NotifyInfo;
import com.evsania.industloan.platform.base.manager.MessageBus;
import com.evsania.industloan.platform.util.ActivityUtil;
import com.evsania.industloan.platform.util.Logger;
import com.evsania.industloan.platform.util.StringUtils;
import com.evsania.statissdk.tracking.StatisApi;
import com.evsania.statissdk.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

public class NotificationClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        // Broadcasts with any other action are ignored.
        if ("notification_clicked".equals(intent.getAction())) {
            // The extra must be present, because handleNotification reads its fields before any
            // null check.
            NotifyInfo notifyInfo = (NotifyInfo) intent.getSerializableExtra("notifyInfo");
            handleNotification(context,notifyInfo);
            // Feedback is sent after navigation, using the notice's task and message ids; the
            // returned boolean is only logged below.
            boolean result = PushManager.getInstance().sendFeedbackMessage(context, notifyInfo.taskid, notifyInfo.messageid, 90002);
            Map<String,String> attachActivityInfo = new HashMap<>();
            // Builds the statistics click event: the page params mark a click, and the event
            // carries the notice's pushId.
            attachActivityInfo.put("currPageParams", JsonUtils.toJsonObject(
                new String[]{"evnet"},
                new String[]{"click"}
            ));
            attachActivityInfo.put("currEvent", JsonUtils.toJsonObject(
                new String[]{"pushId"},
                new String[]{notifyInfo.pushId}
            ));
            StatisApi.push(attachActivityInfo);
            Logger.warn("NotificationClickReceiver", "个推点击数回调------->" + result);
        }
    }


    /**
     * Matches the status by exact, case-sensitive string, and a null or unlisted status opens
     * nothing. Most statuses go through openByAppState; only FILLQUESTION, OFFLINE,
     * MAINTAIN/SYSUPDATE, OPT and PUSH_MASS take their own paths.
     */
    private void handleNotification(Context context, NotifyInfo notifyInfo) {
        // 审批拒绝消息
        String status = notifyInfo.status;
        if ("REFUSE".equals(status)) {
            openByAppState(context, notifyInfo);
        } else if ("FILLQUESTION".equals(status)) {
            // Opens the questionnaire whatever the app state is, and clears the existing task.
            startAskActivity(context, false);
        } else if ("QUESTIONEXPIRED".equals(status)) {
            openByAppState(context, notifyInfo);
        } else if ("SUCCESS".equals(status)) {
            // 授信成功
            openByAppState(context, notifyInfo);
        } else if ("WITHDRASUCCESS".equals(status)) {
            openByAppState(context, notifyInfo);
        } else if ("WITHDRAWFAIL".equals(status)) {
            openByAppState(context, notifyInfo);
        } else if ("REPAYMENTSUCCESS".equals(status)) {
            // 还款成功
            openByAppState(context, notifyInfo);
        } else if ("REPAYMENTFAIL".equals(status)) {
            openByAppState(context, notifyInfo);
        } else if ("REPAYMENT".equals(status)) {
            // 还款提醒消息
            openByAppState(context, notifyInfo);
        } else if ("OVERDUE".equals(status)) {
            // 逾期提醒
            openByAppState(context, notifyInfo);
        } else if ("CREDICHANGE".equals(status)) {
            // 授信变更通知
            openByAppState(context, notifyInfo);
        } else if ("CREDITPASSED".equals(status)) {
            // 授信通过
            openByAppState(context, notifyInfo);
        } else if ("OFFLINE".equals(status)) {
            // 退出当前session,回到Init界面
            if (ActivityUtil.isAppInForeground(context)) {
                // In the foreground the notice is posted on the bus for whatever handler listens
                // there, instead of starting a screen.
                Message msg = new Message();
                msg.what = 1111111;
                msg.obj = notifyInfo;
                MessageBus.getInstance().dispatch(msg);
            } else {
                // Has the same effect as startInitActivity: the notice is cached and InitActivity
                // is started in a new task.
                Intent i = new Intent(context, InitActivity.class);
                DataCache.getInstance().put("NOTIFY_INFO", notifyInfo);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        }
        // 拉延停服
        // 如果是在前台, 则直接通知UI;如果是在后台,则跳转到init界面
        else if ("MAINTAIN".equals(status) || "SYSUPDATE".equals(status)) {
            // Follows the OFFLINE pattern but uses its own bus message code, and the background
            // path goes through startInitActivity.
            if (ActivityUtil.isAppInForeground(context)) {
                Message msg = new Message();
                msg.what = 2222222;
                msg.obj = notifyInfo;
                MessageBus.getInstance().dispatch(msg);
            } else {
                startInitActivity(context, notifyInfo);
            }
        }
        // 提现成功
        else if ("CASHSUCCESS".equals(status)) {
            openByAppState(context, notifyInfo);
        } else if ("CASHFAIL".equals(status)) {
            openByAppState(context, notifyInfo);
        } else if ("GETGOOD".equals(status)) {
            openByAppState(context, notifyInfo);
        } else if ("GOODUSABLE".equals(status)) {
            openByAppState(context, notifyInfo);
        } else if ("OPT".equals(status)) {
            // In the foreground the link is opened; in the background the notice is cached and
            // handled by InitActivity.
            if (ActivityUtil.isAppInForeground(context)) {
                openUrl(context, notifyInfo);
            } else {
                startInitActivity(context, notifyInfo);
            }
        } else if ("PUSH_MASS".equals(status)) {
            if (ActivityUtil.isAppInForeground(context)) {
                openUrl(context, notifyInfo);
            } else {
                startInitActivity(context, notifyInfo);
            }
        }
    }

    /**
     * In the background this starts InitActivity with the notice held in DataCache; in the
     * foreground it passes the notice straight to MainActivity as an intent extra.
     */
    private void openByAppState(Context context, NotifyInfo notifyInfo) {
        if (!ActivityUtil.isAppInForeground(context)) {
            startInitActivity(context, notifyInfo);
        } else {
            startMainActivity(context, notifyInfo);
        }
    }

    private void startInitActivity(Context context, NotifyInfo notifyInfo) {
        // The notice is cached before the start, so it is already stored when InitActivity runs.
        DataCache.getInstance().put("NOTIFY_INFO", notifyInfo);
        Intent i = new Intent(context, InitActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    private void startMainActivity(Context context, NotifyInfo notifyInfo) {
        Intent i = new Intent(context, MainActivity.class);
        i.putExtra("notifyInfo", notifyInfo);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    private void startAskActivity(Context context, boolean isFinish) {
        Intent intent = new Intent(context, AskActivity.class);
        intent.putExtra("isFinish", isFinish);
        // CLEAR_TASK together with NEW_TASK removes the app's existing activities, so AskActivity
        // becomes the root of the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * A jumpInner of "0" opens the URL in an external viewer through ACTION_VIEW. Any other value,
     * including null, loads it in WebActivity under the "url" extra.
     */
    private void openUrl(Context context, NotifyInfo notifyInfo) {
        if (StringUtils.isNotEmpty(notifyInfo.url)) {
            if ("0".equals(notifyInfo.jumpInner)) {
                Intent i = new Intent();
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setAction(Intent.ACTION_VIEW);
                i.setData(Uri.parse(notifyInfo.url));
                context.startActivity(i);
            } else {
                Intent i = new Intent(context, WebActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                bundle.putString("url", notifyInfo.url);
                i.putExtras(bundle);
                context.startActivity(i);
            }
        }
        // url为空,原样处理
        else {
            // An empty or null URL falls back to openByAppState, which checks the app state again.
            openByAppState(context, notifyInfo);
        }
    }
}
