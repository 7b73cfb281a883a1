/*
 * Binds a credit card: the page validates the typed card number, strips its spaces and asks
 * BankOperations to bind it, then waits for the reply in handleMessage4. bankService is fetched
 * from ModuleRegistry in initView, so initView must have run before the submit button is tapped.
 * Every exit, whether by the back button or after a successful bind, goes through
 * finishWithResult, which hands the outcome back to the calling activity as the "isSuccess" extra.
 */
package com.evsania.industloan.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evsania.industloan.R;
import com.evsania.industloan.api.bank.data.BankInfoResult;
import com.evsania.industloan.api.base.dyna.DynaCommonResult;
import com.evsania.industloan.presenter.bank.BankOperations;
import com.evsania.industloan.helper.AddSpaceTextWatcher;
import com.evsania.industloan.platform.util.ActivityUtil;
import com.evsania.industloan.platform.util.StringUtils;
import com.evsania.industloan.platform.base.manager.ModuleRegistry;

/**
 * 添加信用卡界面
 */
public class AddCreditBankFragment extends BasicFragment implements View.OnClickListener {

    /**
     * Inflated once and then reused, so the input and its listeners keep their state when the
     * fragment's view is created again.
     */
    private View rootView2;

    private Activity activity;

    private EditText cardNumberInput;

    private BankOperations bankService;

    private boolean submitSucceeded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView2 == null) {
            activity = getActivity();
            rootView2 = activity.getLayoutInflater().inflate(R.layout.fragment_add_credit_card, null);
            initViews();
            initOptional();
        } else {
            // A view can have only one parent, so the cached root is detached from its old
            // container before it is returned; adding it while still attached would throw.
            ViewGroup parent = (ViewGroup) rootView2.getParent();
            if (parent != null) {
                parent.removeView(rootView2);
            }
        }
        return rootView2;
    }

    private void initViews() {
        rootView2.findViewById(R.id.header_back).setOnClickListener(this);
        ((TextView) rootView2.findViewById(R.id.header_title)).setText(R.string.credit_card_add_page_title);

        cardNumberInput = (EditText) rootView2.findViewById(R.id.et_credit_card);
        new AddSpaceTextWatcher(cardNumberInput, 23).setSpaceType(AddSpaceTextWatcher.SpaceType.defaultType);

        rootView2.findViewById(R.id.add_credit_card_button).setOnClickListener(this);
    }

    private void initOptional() {

    }

    @Override
    public void goBack() {
        finishWithResult();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_credit_card_button:
                submitCard();
                break;
            case R.id.header_back:
                goBack();
                break;
        }
    }

    private void submitCard() {
        String mCard = cardNumberInput.getText().toString().trim();

        if (StringUtils.isEmpty(mCard)) {
            showToastRes(R.string.credit_card_warning_hit);
            cardNumberInput.requestFocus();
            return;
        }
        // The length test runs on the trimmed text before the inner spaces are removed, so any
        // spaces in the input count toward the 16 characters.
        if (mCard.length() < 16) {
            showToastRes(R.string.credit_card_warning_hit1);
            cardNumberInput.requestFocus();
            return;
        }

        mCard = mCard.replaceAll(" ", "");

        showProgress(R.string.base_dialog_text_submit);
        // The bind request carries only the card number, with every space removed; the other
        // BankInfoResult constructor fields are left null.
        BankInfoResult bankInfo = new BankInfoResult(null, mCard, null, null, null, null);
        bankInfo.banktype = 2;
        bankService.bindBankCard(bankInfo);
        ActivityUtil.hideSoftInput(activity);
    }

    /**
     * 隐藏键盘，返回绑定结果并关闭页面
     */
    void finishWithResult() {
        ActivityUtil.hideSoftInput(activity);
        Intent intent = new Intent();
        // submitSucceeded turns true only after a 200 retcode, so leaving through the back button
        // reports false; RESULT_OK is returned in both cases.
        intent.putExtra("isSuccess", submitSucceeded);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    @Override
    protected void handleMessage4(Message message) {
        // The base class runs first, hiding the progress dialog and handling the shared error
        // codes, before this page's own codes are checked.
        super.handleMessage4(message);
        if (message.what == 805306374) {
            //绑定银行卡
            DynaCommonResult result = (DynaCommonResult) message.obj;
            // Any retcode other than 200 shows the server message and keeps the page open, so the
            // user can correct the number and submit again.
            if (200 != result.retcode) {
                showToast(result.msg);
                return;
            }
            //绑定成功
            submitSucceeded = true;
            finishWithResult();
        } else if (message.what == 805306375) {
            showToastRes(R.string.base_network_error);
        }
    }

    @Override
    protected void initView() {
        bankService = ModuleRegistry.get(BankOperations.class);
    }
}
