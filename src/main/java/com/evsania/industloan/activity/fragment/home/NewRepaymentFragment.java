/*
 * Shows the current installment of an active loan on the home screen: amount due, due time, period
 * counter and the bank card used for repayment, all read from the inherited homeStatus.
 * onCreateView inflates the layout once, finds the views, fills them and may raise the comment
 * dialog; later calls reuse the cached view. Clicks lead to a full-repayment page, the progress
 * screen or the archives screen. When the archives screen returns success, the card fields in
 * homeStatus are replaced and the views are filled again.
 */
package com.evsania.industloan.activity.fragment.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsania.industloan.R;
import com.evsania.industloan.activity.ArchivesActivity;
import com.evsania.industloan.activity.VerifyActivity;
import com.evsania.industloan.activity.WebActivity;
import com.evsania.industloan.dao.BankUserRrecord;
import com.evsania.industloan.helper.DataCache;
import com.evsania.industloan.helper.DialogHelper;
import com.evsania.industloan.model.HomeStatusInfo;
import com.evsania.industloan.platform.base.prefs.PreferenceStore;
import com.evsania.industloan.platform.net.http.loader.ImageLoader;
import com.evsania.industloan.platform.util.DateUtil;
import com.evsania.industloan.platform.util.StringUtils;
import com.evsania.industloan.utils.BankCardUtils;
import com.evsania.industloan.utils.FragmentFactory;
import com.evsania.industloan.utils.ActivityNavigator;

public class NewRepaymentFragment extends BaseHomeFragment implements View.OnClickListener {
    private Activity activity;
    private View rootView;

    private TextView topStatusView;
    private TextView repayMoneyView;
    private TextView dueTimeView;
    private TextView currentPeriodView;
    private TextView bankInfoView;
    private TextView modifyView;
    private ImageView bankIconView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only the first time; later calls reuse it, so the data already
        // bound survives being attached again.
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_new_repayment, null);
            // initViews must run before bindData, because bindData writes into the views that
            // initViews looks up.
            initViews();
            bindData();
            redirectToLogin();
        } else {
            // A View can have only one parent, so the cached root is detached from its previous
            // container before the framework adds it again.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * Shows the comment dialog when the home status asks for it and the push permission dialog has not been shown.
     */
    private void redirectToLogin() {

        // The preference defaults to true when absent, so the dialog check runs unless the flag
        // was stored as false.
        boolean isCommentHome = PreferenceStore.getBoolean("IS_HOME_STATUS_COMMENT", true);
        if (!isCommentHome) {
            return;
        }

        if (homeStatus.isComment == 1) {
            boolean jpushDialogShow = DataCache.getInstance().getBoolean("IS_PUSH_PERMISSION_DIALOG_SHOW", false);
            if (!jpushDialogShow) {
                DialogHelper.showCommentDialog(activity);
            }
        }
    }

    private void initViews() {
        rootView.findViewById(R.id.tv_view_progress).setOnClickListener(this);

        topStatusView = (TextView) rootView.findViewById(R.id.tv_top_status);
        repayMoneyView = (TextView) rootView.findViewById(R.id.tv_repay_money);
        dueTimeView = (TextView) rootView.findViewById(R.id.tv_due_time);
        currentPeriodView = (TextView) rootView.findViewById(R.id.tv_current_period);
        bankIconView = (ImageView) rootView.findViewById(R.id.iv_bank_icon);
        bankInfoView = (TextView) rootView.findViewById(R.id.tv_bank_info);
        modifyView = (TextView) rootView.findViewById(R.id.tv_modify);
        modifyView.setOnClickListener(this);
        rootView.findViewById(R.id.tv_repaynent_all_money).setOnClickListener(this);
    }

    private void bindData() {
        // With no status the views keep their layout text; refreshBankCard also calls this method
        // again after it replaces the card fields.
        if (homeStatus == null) {
            return;
        }
        dueTimeView.setText(DateUtil.formatDashDate(homeStatus.repayment.repaytime, "yyyy-MM-dd HH:mm:ss"));
        repayMoneyView.setText(StringUtils.formatYuan(homeStatus.repayment.nowrepayamount));

        // The format string takes the current period first and the total number of periods second,
        // e.g. repayperiod 3 and periodnum 12 fill its two slots in that order.
        String currentPeriodVal = String.format(getString(R.string.new_repayment_current_period_val), homeStatus.repayment.repayperiod, homeStatus.repayment.periodnum);
        currentPeriodView.setText(currentPeriodVal);

        // The logo is loaded only when a URL is present; the same loading drawable serves as both
        // the placeholder and the error image.
        if (StringUtils.isNotEmpty(homeStatus.repayment.bankLogo)) {
            ImageLoader.getInstance().loadImage(activity, homeStatus.repayment.bankLogo, bankIconView, R.drawable.bg_img_loadig, R.drawable.bg_img_loadig);
        }

        // Keeps the last four characters of the card number, e.g. 6222000012345678 gives 5678.
        String cardNumberLast = StringUtils.substringFrom(homeStatus.repayment.bankkNumber, homeStatus.repayment.bankkNumber.length() - 4);
        // The label is bankName, then an escaped prefix, then the four digits and a closing
        // parenthesis.
        String bankInfo = homeStatus.repayment.bankName.concat("(\u5c3e\u53f7").concat(cardNumberLast).concat(")");
        bankInfoView.setText(bankInfo);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_repaynent_all_money:
                // The full-repayment action does nothing unless the status carries a showNextMap
                // entry under the key hoem_one_clear_url.
                if (homeStatus.showNextMap != null) {
                    HomeStatusInfo.ShowNext showNext = homeStatus.showNextMap.get("hoem_one_clear_url");
                    if (showNext == null) return;
                    // Type 1 stores the repayment ID in DataCache and then opens the URL in the
                    // in-app WebActivity; any other type hands the URL to
                    // ActivityNavigator.openUrl.
                    if (showNext.type == 1) {
                        DataCache.getInstance().put("repaymentId", homeStatus.repayment.repaymentID);//存储借款ID
                        Bundle bundle = new Bundle();
                        bundle.putString("url", showNext.url);
                        // Falls back to the base_repayment_all_money string when the server sent
                        // no title.
                        bundle.putString("title", StringUtils.isEmpty(showNext.title) ? activity.getString(R.string.base_repayment_all_money) : showNext.title);
                        ActivityNavigator.startActivityThenFinish(activity, WebActivity.class, bundle, false);
                    } else {
                        ActivityNavigator.openUrl(activity, showNext.url);
                    }
                }
                break;
            case R.id.tv_view_progress:
                // The progress screen receives the repayment ID and the numeric home status under
                // the keys repaymentID and homeStatus, with type 22, the same type every progress
                // button in these home pages passes.
                Bundle bundle = new Bundle();
                bundle.putString("repaymentID", homeStatus.repayment.repaymentID);
                bundle.putInt("homeStatus", homeStatus.status);
                FragmentFactory.startActivityWithTypeAndBundle(activity, VerifyActivity.class, 22, bundle);
                break;
            case R.id.tv_modify:

                openArchives();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 is the value openArchives passes when it starts ArchivesActivity, so only that
        // screen's result is handled, and only when it reports isSuccess as true.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                boolean isSuccess = data.getBooleanExtra("isSuccess", false);
                if (isSuccess) {
                    refreshBankCard();
                }
            }
        }
    }

    private void refreshBankCard() {
        // Reads the card on record through BankCardUtils; if none comes back, the current card
        // display is left as it was.
        BankUserRrecord userRrecord = BankCardUtils.getBankCardInfo();
        if (userRrecord != null) {
            homeStatus.repayment.bankName = userRrecord.bankName;
            homeStatus.repayment.bankkNumber = userRrecord.bankNumber;
            homeStatus.repayment.bankLogo = userRrecord.bankLogo;
            // Rebinding redraws every field and reloads the logo, not just the card text, since
            // bindData sets all of them from homeStatus.
            bindData();
        }
    }

    private void openArchives() {
        // Starts the archives screen for a result with type 101 and code 1000, which
        // onActivityResult checks for.
        FragmentFactory.startActivityForResultWithType(activity, ArchivesActivity.class, 101, 1000);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void handleMessage4(Message msg) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
