/*
 * Holds the HomeStatusInfo given by setHomeStatus for the home-screen fragments that extend it,
 * and turns its status fields into navigation. showByStatus routes by status: a missing status or
 * status 1 opens the first pending archive step with a zeroed step list; status 2 opens
 * ArchivesActivity when all five items are done, and otherwise builds the step list from the
 * finished flags; other statuses go to navigateToHomeStatus3. checkErrors routes from the refusal
 * error list, and checkWithdraw routes from the withdrawal info. statusList is kept in step with
 * ArchiveStatusManager's selected statuses. Each public entry point stores its Activity in the
 * activity field, which redirectToLogin, showTipDialog and navigateLoanUrl need already set.
 */
package com.evsania.industloan.activity.fragment.home;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.evsania.industloan.R;
import com.evsania.industloan.activity.ArchivesActivity;
import com.evsania.industloan.activity.WebActivity;
import com.evsania.industloan.activity.fragment.BasicFragment;
import com.evsania.industloan.model.ErrorInfo;
import com.evsania.industloan.model.HomeStatusInfo;
import com.evsania.industloan.model.LoanRecord;
import com.evsania.industloan.platform.util.StringUtils;
import com.evsania.industloan.utils.ArchiveStatusManager;
import com.evsania.industloan.utils.BankCardUtils;
import com.evsania.industloan.utils.FragmentFactory;
import com.evsania.industloan.utils.HomeStatusHolder;
import com.evsania.industloan.utils.ActivityNavigator;
import com.evsania.industloan.utils.UrlBuilder;
import com.evsania.industloan.view.TipDialog;

import java.util.ArrayList;

public class BaseHomeFragment extends BasicFragment {

    /**
     * Null until setHomeStatus is called; subclasses read it directly.
     */
    protected HomeStatusInfo homeStatus;

    private Activity activity;

    /**
     * One Bundle reused across calls; "from" and "statusList" are overwritten each time it is
     * sent.
     */
    private Bundle params = new Bundle();
    private ArrayList<Integer> statusList = new ArrayList<>();

    public void setHomeStatus(HomeStatusInfo homeStatus) {
        this.homeStatus = homeStatus;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Replaces the local list with the manager's copy whenever the fragment comes back, so
        // progress made on other screens is picked up.
        ArrayList<Integer> selectedStatuses = ArchiveStatusManager.getInstance().getSelectedStatuses();
        if (selectedStatuses != null) {
            statusList = selectedStatuses;
        }
    }

    /**
     * 根据 homeStatus 显示其它页面
     */
    public void showByStatus(Activity activity) {

        this.activity = activity;

        params.putInt("from", 1);
        if (homeStatus == null) {
            // A list already filled, from the manager or an earlier call, is kept as is; only an
            // empty one is zeroed.
            if (statusList.size() == 0) {
                initStatusList();
            }
            params.putIntegerArrayList("statusList", statusList);
            redirectToLogin();
            return;
        }

        if (homeStatus.status == 1) {

            if (statusList.size() == 0) {
                initStatusList();
            }
            params.putIntegerArrayList("statusList", statusList);
            redirectToLogin();

        } else if (homeStatus.status == 2) { // 资料录入

            // All five flags must be true here, while fillStatusList looks at only three of them.
            if (isAllFinished(homeStatus.dataing)) {
                FragmentFactory.startActivityWithType(activity, ArchivesActivity.class, 14);
                return;
            } else {
                // Overwrites statusList entirely from the current flags.
                fillStatusList(homeStatus.dataing, statusList);

            }
            params.putIntegerArrayList("statusList", statusList);
            redirectToLogin();

        } else {
            // Any non-null status other than 1 or 2 lands here.
            ActivityNavigator.navigateToHomeStatus3(activity);
        }
    }


    void initStatusList() {
        statusList.clear();
        // Adds one 0 per archive code; with four codes the list becomes [0,0,0,0]. It passes
        // statusList itself to the manager, not the clone fillStatusList passes.
        for (int i = 0; i < ArchiveStatusManager.getInstance().getArchiveCodes().size(); i++) {
            statusList.add(i, 0);

            //给Manager中的store赋初始值
            ArchiveStatusManager.getInstance().setSelectedStatuses(statusList);
        }
    }


    /*
    根据大状态填充小状态数组 idCard,bankCard（非必要，不用填）,address,contact
     */
    void fillStatusList(HomeStatusInfo.Dataing dataing, ArrayList<Integer> params) {
        // Index 0 is the ID card, 1 the address and 2 the contact; the bank and face flags are
        // left out.
        ArrayList<Boolean> finishedList = new ArrayList<>();
        finishedList.add(dataing.isIdCardFinish);
        finishedList.add(dataing.isAddressFinish);
        finishedList.add(dataing.isContactFinish);

        // idcard 已完成 status 2
        params.clear();
        for (int i = 0; i < finishedList.size(); i++) {
            if (finishedList.get(i)) {
                // Since the list was just cleared, add(i, …) appends in order; for ID card done,
                // address not done and contact done the result is [2,0,2].
                params.add(i, 2);
            } else {
                params.add(i, 0);
            }
        }
        //给Manager中的store赋值
        ArchiveStatusManager.getInstance().setSelectedStatuses((ArrayList<Integer>) params.clone());
    }


    /**
     * Returns false at the first unfinished item among ID card, bank, address, contact and face;
     * it returns true only when all five are finished.
     */
    boolean isAllFinished(HomeStatusInfo.Dataing dataing) {
        ArrayList<Boolean> finishedList = new ArrayList<>();
        finishedList.add(dataing.isIdCardFinish);
        finishedList.add(dataing.isBankFinish);
        finishedList.add(dataing.isAddressFinish);
        finishedList.add(dataing.isContactFinish);
        finishedList.add(dataing.isVivoFaceFinish);
        for (Boolean isFinish : finishedList) {
            if (isFinish == false) {
                return false;
            }
        }
        return true;
    }

    /**
     * Hands the shared params, with "from" and "statusList", to the manager, which opens the first
     * pending step.
     */
    private void redirectToLogin() {
        ArchiveStatusManager.getInstance().openFirstPending(activity,params);
    }


    /**
     * The home page's main and second buttons as asked for by an H5 page; screens that have them
     * override these.
     */
    public void onPrimaryAction(Activity activity) {
    }

    /**
     * Default is a no-op, like onPrimaryAction.
     */
    public void onSecondaryAction(Activity activity) {
    }

    /**
     * 按未通过的错误项跳转到资料页或人脸识别
     */
    public void checkErrors(Activity activity) {
        this.activity = activity;
        // Returns without navigating when there is no refusal info or the list is empty.
        if (homeStatus.fefuse == null || homeStatus.fefuse.errorList == null || homeStatus.fefuse.errorList.size() <= 0) {
            return;
        }
        // The first error whose status is not 1 decides where to go: type 6 starts face
        // verification, and any other type opens ArchivesActivity with type 14. For [{status 1,
        // type 2}, {status 0, type 6}] the first entry is skipped and face verification starts.
        for (ErrorInfo error : homeStatus.fefuse.errorList) {
            if (error.status != 1 && error.type != 6) {

                FragmentFactory.startActivityWithType(activity, ArchivesActivity.class, 14);
                return;

            } else if (error.status != 1 && error.type == 6) {
                ActivityNavigator.startFaceVerification(activity, false, false);
                return;
            }
        }

    }


    /***
     * 是否使用提现按钮跳转到其它页面
     */
    public void checkWithdraw(Activity activity) {
        this.activity = activity;
        // Without withdrawal info the user is sent to the status-3 screen.
        if (homeStatus == null || homeStatus.withDrawal == null) {
            ActivityNavigator.navigateToHomeStatus3(activity);
            return;
        }

        // Only subStauts 6 or 91 go on to the withdrawal checks.
        if (homeStatus.subStauts != 6 && homeStatus.subStauts != 91) {
            ActivityNavigator.navigateToHomeStatus3(activity);
        } else {
            // When withdrawing today is not allowed, the server's content is shown as a tip.
            if (homeStatus.withDrawal.isDayWithdraw == false) {
                showTipDialog(homeStatus.withDrawal.content);
            } else {
                // A positive code in the shared holder is required; it is passed through as the
                // record's count.
                if (HomeStatusHolder.homeStatusCode > 0) {
                    navigateLoanUrl(HomeStatusHolder.homeStatusCode);
                } else {
                    ActivityNavigator.navigateToHomeStatus3(activity);
                }
            }
        }
    }


    private void showTipDialog(String content) {

        final TipDialog dialog = new TipDialog(activity);
        if (StringUtils.isNotEmpty(content)) {
            dialog.setMessage(content);
        } else {
            // An empty content falls back to a default tip.
            dialog.setMessage(activity.getString(R.string.drawings_frequently_tips));
        }
        dialog.setMessageAlign(3);
        dialog.setOkButton(activity.getString(R.string.drawings_dialog_btn),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
        // Navigation runs straight after show, without waiting for the OK button.
        ActivityNavigator.navigateToHomeStatus3(activity);
    }

    /**
     * 跳转到提现界面
     */
    void navigateLoanUrl(int homeStatusCode) {
        // Each missing piece makes this return silently, with no navigation.
        if (homeStatus == null || homeStatus.withDrawal == null || homeStatus.showNextMap == null) {
            return;
        }
        String key = "home_confirm_loan_url";
        HomeStatusInfo.ShowNext showNext = homeStatus.showNextMap.get(key);

        if (showNext == null) {
            return;
        }
        String loanUrl = showNext.url;

        // Fills the record from the withdrawal info as UrlBuilder.buildWithdrawUrl expects:
        // message takes bankLogo, url takes bankName, and description takes the card's last four
        // digits.
        LoanRecord record = new LoanRecord();
        record.enabled = homeStatus.withDrawal.isDayWithdraw;
        record.title = homeStatus.withDrawal.content;
        record.rate = homeStatus.withDrawal.creditline;
        record.message = homeStatus.withDrawal.bankLogo;
        record.url = homeStatus.withDrawal.bankName;
        record.description = BankCardUtils.getLastFourDigits(homeStatus.withDrawal.bankkNumber);
        record.count = homeStatusCode;

        String fullUrl = UrlBuilder.buildWithdrawUrl(loanUrl, record);
        // For type 1 the built URL opens in WebActivity and the current activity finishes. Any
        // other type opens showNext.url as given, without the built parameters.
        if (showNext.type == 1) { //1、内部H5界面 2、外部跳转
            Bundle bundle = new Bundle();
            bundle.putString("url", fullUrl);
            // An empty server title falls back to a default string.
            String title = StringUtils.isEmpty(showNext.title) ? activity.getString(R.string.drawings_my_child_title) : showNext.title;
            bundle.putString("tag", "createPlanNew");
            bundle.putString("title", title);
            ActivityNavigator.startActivityThenFinish(activity,
                    WebActivity.class, bundle, false);
        } else {
            // startActivity throws when no app can handle the URL; the exception is only printed,
            // so nothing happens on screen.
            try{
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(showNext.url));
                startActivity(intent);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
