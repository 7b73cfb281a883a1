/*
 * Shows the user's bank cards in a list, with an add-card footer when there are no cards or the
 * single card's bankType is not 1. redirectToLogin shows a loading indicator and starts the
 * request through the HomeView presenter. The response arrives in handleMessage4, which either
 * fills the list through parseBankList, closes the screen on a non-200 result, or swaps in a retry
 * view. Tapping modify on a card opens ArchivesActivity with request code 1000, and a successful
 * result from it reloads the list. Some returned cards are also stored in the local
 * BankUserRrecord table on a background thread.
 */
package com.evsania.industloan.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evsania.industloan.R;
import com.evsania.industloan.activity.ArchivesActivity;
import com.evsania.industloan.activity.adapter.BankCardAdapter;
import com.evsania.industloan.api.base.dyna.DynaCommonResult;
import com.evsania.industloan.presenter.manager.HomeView;
import com.evsania.industloan.config.UserContext;
import com.evsania.industloan.dao.BankUserRrecord;
import com.evsania.industloan.model.BankInfo;
import com.evsania.industloan.platform.base.manager.ModuleRegistry;
import com.evsania.industloan.platform.net.base.ResultItem;
import com.evsania.industloan.utils.FragmentFactory;
import com.evsania.industloan.view.NoNetRefreshView;

import java.util.ArrayList;
import java.util.List;

public class MyBankListFragment extends BasicFragment implements OnClickListener {
    private Activity activity;
    private View rootView;
    private ListView bankListView;
    private BankCardAdapter adapter;
    private HomeView bankPresenter;
    private NoNetRefreshView errorView;
    /**
     * The current add-card footer, if any, kept so it can be removed before a new one is added.
     */
    private View addCardFooter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_my_bank_list, null);
            // initViews must run first, because the load started by redirectToLogin reports into
            // the list and error view it sets up.
            initViews();
            redirectToLogin();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    @Override
    protected void initView() {
        // Presenter that redirectToLogin uses to start the card request.
        bankPresenter = ModuleRegistry.get(HomeView.class);

    }

    /**
     * 初始化控件
     */
    private void initViews() {
        rootView.findViewById(R.id.header_back).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.header_title)).setText(R.string.my_bank_list_title);
        adapter = new BankCardAdapter(activity);
        bankListView = (ListView) rootView.findViewById(R.id.bank_list_view);
        bankListView.setDivider(null);
        bankListView.setCacheColorHint(0);
        bankListView.setFadingEdgeLength(0);
        bankListView.setSelector(android.R.color.transparent);
        bankListView.setVerticalScrollBarEnabled(false);
        bankListView.setAdapter(adapter);
        errorView = (NoNetRefreshView) rootView.findViewById(R.id.load_error_view);
        // The retry button sits inside the error view; its clicks go to onClick below.
        errorView.findViewById(R.id.click_to_reload).setOnClickListener(this);
        adapter.setListener(new BankCardAdapter.OnModifyListener() {

            @Override
            public void onModify() {
                // 跳转到修改银行卡信息页面
            	trackEvent("LZ_click17_002");
                // Request code 1000 must match the check in onActivityResult; 101 is passed as the
                // type.
                FragmentFactory.startActivityForResultWithType(activity, ArchivesActivity.class,
                        101, 1000);
            }
        });
    }

    /**
     * Runs on first build, on retry and after a successful edit, each time with a loading
     * indicator.
     */
    void redirectToLogin() {
        showProgress(R.string.base_dialog_text_loading);
        bankPresenter.loadNotice();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.header_back:
            	trackEvent("LZ_click17_001");
                activity.finish();
                break;
            // 刷新重试
            case R.id.click_to_reload:
                // The error view shows its own loading state until a response calls stopLoading.
                errorView.startLoading();
                redirectToLogin();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the edit screen returned RESULT_OK with isSuccess set to true.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getBooleanExtra("isSuccess", false)) {
                redirectToLogin();
            }
        }
    }

    @Override
    protected void handleMessage4(Message msg) {
        super.handleMessage4(msg);
        // Responses are told apart by msg.what. This code carries a DynaCommonResult, and a
        // non-200 retcode shows the server message and closes the screen.
        if (msg.what == 1610612749) {
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (result.retcode != 200) {
                showToast(result.msg);
                activity.finish();
                return;
            }
            // The list is filled before the error view is hidden and the list shown.
            this.parseBankList(result.data);
            errorView.stopLoading();
            errorView.setVisibility(View.GONE);
            bankListView.setVisibility(View.VISIBLE);
        } else if (msg.what == 1610612750) {
            // This code only shows a toast; the visible views stay as they were.
            showToastRes(R.string.base_network_error);
            errorView.stopLoading();
        } else if (msg.what == 1000007) {
            // This code shows the retry view in place of the list.
            errorView.setVisibility(View.VISIBLE);
            errorView.stopLoading();
            bankListView.setVisibility(View.GONE);
        }
    }

    /**
     * 展示数据
     */
    void parseBankList(ResultItem data) {
        List<ResultItem> ary = data.getItems("data");
        // With no cards, any old footer is removed and a fresh one is added, so exactly one
        // add-card footer shows.
        if (ary == null || ary.size() == 0) {
            if (addCardFooter != null) {
                bankListView.removeFooterView(addCardFooter);
            }
            addAddCardFooter();
            return;
        }
        ArrayList<BankInfo> banks = new ArrayList<>();
        for (ResultItem obj : ary) {
            BankInfo bank = new BankInfo();
            bank.bankCode = obj.getString("bankcode");
            bank.bankName = obj.getString("bankname");
            bank.bankNumber = obj.getString("banknumber");
            bank.bankType = obj.getInt("banktype");
            bank.id = obj.getString("id");
            bank.openCity = obj.getString("opencity");
            bank.openProvince = obj.getString("openprovince");
            bank.bankLogo = obj.getString("bankLogo");
            bank.bankBackground = obj.getString("bankBackground");
            bank.capType = obj.getInt("captype");
            bank.phone = obj.getString("phone");
            bank.isUpdate = obj.getBoolean("isupdate");
            banks.add(bank);
            // 保存用户银行卡到本地
            if (ary.size() == 1 || bank.capType == Integer.parseInt("1")) {
                saveBankCard(bank);
            }
        }
        // Clearing first keeps a reload from duplicating rows.
        adapter.clear();
        adapter.addItems(banks);
        adapter.notifyDataSetChanged();
        // One card of bankType 1 gets no footer, one card of any other type gets a fresh footer,
        // and two or more cards get none.
        if (banks.size() == 1) {
            if (addCardFooter != null) {
                bankListView.removeFooterView(addCardFooter);
            }
            if (banks.get(0).bankType != 1) {
                addAddCardFooter();
            }
        } else if (banks.size() > 1) {
            if (addCardFooter != null) {
                bankListView.removeFooterView(addCardFooter);
            }
        }
    }

    /**
     * Writes the card for the current account on a new thread. The class lock keeps the delete and
     * save of concurrent calls from interleaving, which leaves one record per account.
     */
    void saveBankCard(final BankInfo bankInfo) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                BankUserRrecord bankUserRrecord = new BankUserRrecord(UserContext.getCurrentUser().getAccountId(),
                        bankInfo.bankCode, bankInfo.bankNumber, bankInfo.bankName, bankInfo.bankType,
                        bankInfo.openProvince, bankInfo.openCity, bankInfo.phone);
                synchronized (MyBankListFragment.class) {
                    BankUserRrecord.deleteAll(BankUserRrecord.class, "accountId = ?", bankUserRrecord.accountId);
                    BankUserRrecord.save(bankUserRrecord);
                }
            }
        }).start();

    }

    /**
     * 增加添加银行卡的脚部
     */
    void addAddCardFooter() {
        // A new footer is inflated on each call and stored in addCardFooter, which later removals
        // target.
        addCardFooter = LayoutInflater.from(activity).inflate(R.layout.layout_add_bank_card, null);
        addCardFooter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        bankListView.addFooterView(addCardFooter);
    }
}
