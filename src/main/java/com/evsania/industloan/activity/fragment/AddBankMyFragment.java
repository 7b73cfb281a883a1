/*
 * Lets the user add or change the bank card tied to the current account: card number (typed, or
 * scanned by the OCR camera flow), bank, opening province and city, and the phone reserved at the
 * bank. Input is checked locally before bankOperations is called to bind the card or check a code.
 * handleMessage4 reacts to numbered messages, most carrying a DynaCommonResult, and these drive
 * the verify-code dialog and finally store a BankUserRrecord. Fields such as bankCode, cardNumber,
 * bankName and reservedMobile are shared state. Pickers, scan results and checks fill them, and
 * they also form the VerifyCache key. On finish the activity returns an isSuccess extra.
 */
package com.evsania.industloan.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.idcard.CardInfo;
import com.idcard.TRECAPIImpl;
import com.idcard.TStatus;
import com.idcard.TengineID;
import com.evsania.industloan.R;
import com.evsania.industloan.config.UserContext;
import com.evsania.industloan.activity.BankORCResultActivity;
import com.evsania.industloan.activity.WebActivity;
import com.evsania.industloan.activity.adapter.BankSuperAdapter;
import com.evsania.industloan.activity.adapter.BankSupportAdapter;
import com.evsania.industloan.api.bank.data.BankInfoResult;
import com.evsania.industloan.api.base.dyna.DynaCommonResult;
import com.evsania.industloan.dao.AreaRecord;
import com.evsania.industloan.dao.BankRecord;
import com.evsania.industloan.dao.BankUserRrecord;
import com.evsania.industloan.helper.AddSpaceTextWatcher;
import com.evsania.industloan.helper.BooleanCallback;
import com.evsania.industloan.helper.FullyGridLayoutManager;
import com.evsania.industloan.helper.PermissionHelper;
import com.evsania.industloan.presenter.bank.BankOperations;
import com.evsania.industloan.presenter.request.LoanRequestApi;
import com.evsania.industloan.model.HomeStatusInfo;
import com.evsania.industloan.model.UserInfo;
import com.evsania.industloan.platform.base.prefs.PreferenceStore;
import com.evsania.industloan.platform.base.manager.ModuleRegistry;
import com.evsania.industloan.platform.net.base.ResultItem;
import com.evsania.industloan.platform.util.ActivityUtil;
import com.evsania.industloan.platform.util.SignUtil;
import com.evsania.industloan.platform.util.StringUtils;
import com.evsania.industloan.utils.ActivityNavigator;
import com.evsania.industloan.utils.AppDataParser;
import com.evsania.industloan.utils.LocalRecordStore;
import com.evsania.industloan.utils.ToastUtils;
import com.evsania.industloan.utils.VerifyCache;
import com.evsania.industloan.view.AffirmCancelDialog;
import com.evsania.industloan.view.BankPickerDialog;
import com.evsania.industloan.view.BindProgressView;
import com.evsania.industloan.view.CityPickerDialog;
import com.evsania.industloan.view.ClearEditText;
import com.evsania.industloan.view.SupportBankDialog;
import com.evsania.industloan.view.TipDialog;
import com.evsania.industloan.view.VerifyCodeDialog;
import com.turui.bank.ocr.CaptureActivity;
import com.ui.card.TRCardScan;

import java.util.List;

/**
 * Fragment that keeps one inflated rootView for its lifetime and acts as the click listener for
 * every tappable view wired in initListeners.
 */
public class AddBankMyFragment extends BasicFragment implements View.OnClickListener {

    private Activity activity;

    // 绑定银行卡
    private BankOperations bankOperations;
    private LoanRequestApi loanRequestApi;

    private View layoutContent1;
    private View layoutContent2;
    private View layoutContent3;

    private TextView titleView; // 标题
    private ClearEditText cardNumberEdit; // 银行卡
    private TextView bankNameView; // 银行名称
    private TextView cityView; // 银行卡开户地
    private ClearEditText mobileEdit; // 银行手机
    private RecyclerView bankRecycler; // 支持银行
    private BankSuperAdapter bankAdapter; // 银行列表适配器

    private TextView submitButton; // 提交按钮(添加/修改银行)
    private TextView errorTipView; // 错误文字

    /**
     * Non-null once loadSavedBankCard finds a record for the account; then the title shows modify
     * mode and a successful bind updates the row instead of inserting one.
     */
    private BankUserRrecord savedRecord; // 数据库中查询银行卡保存信息

    private List<BankRecord> banks; // 全部银行卡

    private BankPickerDialog bankPicker; // 选择银行弹层
    private CityPickerDialog cityPicker; // 地点选择弹层

    private List<AreaRecord> provinces; // 省
    private List<AreaRecord> cities; // 市

    private String bankName; // 银行名称
    private String cardNumber; // 银行卡号码
    private String openProvince; // 开户省
    private String openCity; // 开户市
    /**
     * Starts empty and is set only by a passing isMobileInvalid or by loadSavedBankCard.
     */
    private String reservedMobile = ""; // 银行预留手机号
    /**
     * The three previous* fields snapshot the values loaded from the saved record.
     */
    private String previousBankName = ""; // 之前的银行名称
    private String previousCardNumber = ""; // 之前的银行卡号
    private String previousMobile = ""; // 之前的银行预留手机号
    /**
     * Card type sent with every bind request, stored in the record and given to
     * BankSupportAdapter; nothing in this class changes it from 1.
     */
    private int bankType = 1;
    private String bankCode; // 银行代码
    /**
     * Set only after the bind reply succeeds; finishWithResult returns it as the isSuccess extra.
     */
    private boolean bindSuccess; // 是否添加成功

    // ocr
    private TRECAPIImpl ocrEngine = new TRECAPIImpl();
    private AffirmCancelDialog permissionDialog; // 相机权限提醒弹框
    private BindProgressView progressView;
    private TipDialog explainDialog;
    private SupportBankDialog supportBankDialog;
    private BankSupportAdapter supportAdapter;
    private VerifyCodeDialog verifyDialog; // 绑卡流程

    /**
     * Read from the intent extra of the same name; it switches the submit label and, after a
     * successful bind, hands off to ActivityNavigator.handleHomeStatus.
     */
    private boolean needJumpMoney;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once; later calls reuse it and detach it from its old parent, since
        // adding a view that still has a parent throws IllegalStateException.
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_add_bank_my, null);
            initViews();
            initListeners();
            initData();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    private void initViews() {
        layoutContent1 = findViewInRoot(R.id.layout_content_1);
        layoutContent2 = findViewInRoot(R.id.layout_content_2);
        layoutContent3 = findViewInRoot(R.id.layout_content_3);
        titleView = (TextView) findViewInRoot(R.id.header_title);
        cardNumberEdit = (ClearEditText) findViewInRoot(R.id.bank_binding_fragment_card_number);
        bankNameView = (TextView) findViewInRoot(R.id.bank_bind_fragment_picker_bank);
        cityView = (TextView) findViewInRoot(R.id.bank_bind_fragment_picker_city);
        mobileEdit = (ClearEditText) findViewInRoot(R.id.bank_bind_mobile);
        bankRecycler = (RecyclerView) findViewInRoot(R.id.bank_bind_fragment_banks_recycler);
        submitButton = (TextView) findViewInRoot(R.id.bank_bind_fragment_save);
        errorTipView = (TextView) findViewInRoot(R.id.tv_bank_error_tips_view);
        remindView = findViewInRoot(R.id.lbl_remind);
    }

    private void initListeners() {
        initCardNumberInput();
        addInputWatcher(cardNumberEdit);
        addInputWatcher(mobileEdit);
        bankNameView.setOnClickListener(this);
        cityView.setOnClickListener(this);
        findViewInRoot(R.id.header_back).setOnClickListener(this);
        findViewInRoot(R.id.header_faq).setOnClickListener(this);
        findViewInRoot(R.id.iv_bank_binding_fragment_open_camera).setOnClickListener(this);
        submitButton.setOnClickListener(this);
        findViewInRoot(R.id.tv_why_fail).setOnClickListener(this);
        findViewInRoot(R.id.imv_question).setOnClickListener(this);
        findViewInRoot(R.id.lbl_banks).setOnClickListener(this);
    }

    /**
     * The caller's "from" extra, -1 when absent; a value of 2 changes the home update broadcast
     * sent after binding.
     */
    private int fromType = -1;

    private void initData() {
        if (activity.getIntent() != null) {
            fromType = activity.getIntent().getIntExtra("from", -1);
            needJumpMoney = activity.getIntent().getBooleanExtra("needJumpMoney", false);
        }
        if (needJumpMoney) {
            submitButton.setText(R.string.base_submit);
        } else {
            submitButton.setText(R.string.add_bankcard_next_step);
        }
        // Provinces are area rows at level 1; an empty result means the areas have not been
        // imported yet.
        provinces = AreaRecord.find(AreaRecord.class, "datalevel = ?", String.valueOf(1));

        // 判断本地是否已经存了省市,没有则先加载
        if (provinces == null || provinces.size() == 0) {
            showProgress(R.string.base_dialog_text_loading);
            // The loader runs off the main thread; its result comes back as message 120 so the UI
            // work happens in handleMessage4.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AppDataParser.loadAreaFromAssets(new BooleanCallback() {
                        @Override
                        public void onResult(boolean isSuccess) {
                            postMessage(120, isSuccess);
                        }
                    });
                }
            }).start();
        } else {
            // Only cities of the first province are preloaded; the city picker receives these
            // lists once, when it is first created.
            cities = AreaRecord.find(AreaRecord.class, "datalevel = ? and parentcode = ?", String.valueOf(2), provinces.get(0).areacode);
            banks = BankRecord.listAll(BankRecord.class);
            // supportAdapter is built only on this branch, so while areas are still loading it is
            // null and bank-code replies skip the support check.
            supportAdapter = new BankSupportAdapter(bankType, activity, banks);
            loadSavedBankCard();
        }
    }

    @Override
    protected void handleMessage4(Message msg) {
        super.handleMessage4(msg);
        if (msg.what == 805306374) {
            DynaCommonResult totalResult = (DynaCommonResult) msg.obj;
            if (200 != totalResult.retcode) {
                showErrorTip(totalResult.msg);
                return;
            }
            // Success clears any earlier tip before the dialog opens.
            showErrorTip("");
            // On success the countdown of the key ends here, and the verify dialog starts it anew.
            VerifyCache.save(getVerifyKey());

            showVerifyDialog();
        } else if (msg.what == 805306375) {
            showToastRes(R.string.base_network_error);
        } else if (msg.what == 805306372) {
            // 根据卡号返回银行代号、卡类型
            DynaCommonResult totalResult = (DynaCommonResult) msg.obj;
            if (200 != totalResult.retcode) {
                showToast(totalResult.msg);
                return;
            }
            ResultItem resultItem = (ResultItem) totalResult.data.get("data");

            // Defaults for a missing data item: an empty code and card type 1, which then pass or
            // fail the support check on that empty code.
            String bankcode = "";
            int cardType = 1;

            if (resultItem != null) {
                bankcode = resultItem.getString("bankcode");
                cardType = resultItem.getInt("cardType");
            }

            // Type 2 is refused with the card-class tip and the bank name is cleared, leaving
            // bankCode unchanged.
            if (cardType == 2) {
                showToastRes(R.string.bank_card_info_bank_class_tips);
                setBankName("");
                return;
            }
            // With no adapter the name is left as it is, but the code below is still taken.
            if (supportAdapter != null) {
                if (!supportAdapter.containsBankCode(bankcode)) {
                    showToastRes(R.string.bank_card_info_bank_code_tips);
                    setBankName("");
                    return;
                }
                setBankName(supportAdapter.getBankName(bankcode));
            }
            // The code is stored only once the checks above pass.
            bankCode = bankcode;
        } else if (msg.what == 805306373) {
            showBankPicker();
        } else if (msg.what == 120) {
            // Message 120 comes from the area loader started in initData; on success initData runs
            // again and, now finding provinces, takes its second branch.
            boolean isSuccess = (boolean) msg.obj;
            if (isSuccess) {
                dismissProgress();
                initData();
            } else {
                showErrorTip("初始化省市区数据失败，请退出应用重试");
                activity.finish();
            }
        } else if (msg.what == 268435570) {
            // Failure shows the server msg; success completes progressView.
            dismissProgress();
            DynaCommonResult totalResult = (DynaCommonResult) msg.obj;
            if (200 != totalResult.retcode) {
                showErrorTip(totalResult.msg);
                return;
            }
            progressView.complete();
        } else if (msg.what == 268435571) {
            dismissProgress();
            showErrorTip(getString(R.string.base_server_error_tip));
        } else if (msg.what == 805306376) {
            // The dialog spinner is stopped and the key is saved to VerifyCache again before the
            // result is checked, so this happens on both outcomes.
            if (verifyDialog != null) {
                verifyDialog.hideLoading();
            }
            VerifyCache.save(getVerifyKey());

            dismissProgress();

            DynaCommonResult totalResult = (DynaCommonResult) msg.obj;
            // A failure goes into the verify dialog when it is showing, otherwise into the page
            // tip.
            if (200 != totalResult.retcode) {
                if (verifyDialog != null && verifyDialog.isShowing()) {
                    verifyDialog.reset();
                    verifyDialog.setErrorTips(totalResult.msg);
                } else {
                    showErrorTip(totalResult.msg);
                }
                return;
            }
            // 保存银行卡信息到数据库
            String id = UserContext.getCurrentUser().getAccountId();
            BankUserRrecord bank =
                    new BankUserRrecord(id, bankCode, cardNumber, bankName, bankType, openProvince, openCity, reservedMobile);
            // Modify mode also stamps the bank change time on the user before updating.
            if (savedRecord != null) {
                updateBankChangeTime();
                bank.update();
            } else {
                bank.save();
            }
            verifyDialog.dismiss();

            // fromType 2 sends home update 8; any other value sends 3.
            if (fromType == 2) {
                ActivityNavigator.sendHomeUpdateBroadcast(activity, 8);
            } else {
                ActivityNavigator.sendHomeUpdateBroadcast(activity, 3);
            }

            bindSuccess = true;
            ToastUtils.showToast(activity, getString(R.string.my_user_eidt_bank_success));
            if (needJumpMoney) {
                ActivityNavigator.handleHomeStatus(activity, (HomeStatusInfo) null);
            }
            finishWithResult();
        } else if (msg.what == 805306377) {
            if (verifyDialog != null) {
                verifyDialog.hideLoading();
            }
            DynaCommonResult totalResult = (DynaCommonResult) msg.obj;
            if (totalResult == null) {
                return;
            }
            if (200 != totalResult.retcode) {
                verifyDialog.reset();
                verifyDialog.setErrorTips(totalResult.msg);
            }
        } else if (msg.what == 1000007) {
            // A lost network goes into the verify dialog when it is showing, otherwise into the
            // page tip.
            if (verifyDialog != null && verifyDialog.isShowing()) {
                verifyDialog.reset();
                verifyDialog.setErrorTips(activity.getString(R.string.base_no_network));
            } else {
                showErrorTip(activity.getString(R.string.base_no_network));
            }
        }
    }

    /**
     * Runs the local checks, then either calls bindBankCard with the assembled BankInfoResult or
     * opens the verify dialog, as VerifyCache decides. trade_pwd is passed through into the
     * request unchanged; every caller here gives an empty string.
     */
    private void submitBankCard(String trade_pwd) {
        // 验证输入是否正确
        if (!checkInput()) {
            return;
        }
        // Must run after checkInput and before the request is built, because it is what sets
        // reservedMobile used below.
        if (isMobileInvalid()) {
            return;
        }
        // Spaces inserted for display are removed, so "6222 0000 1111 2222" is sent as
        // "6222000011112222".
        BankInfoResult bank_detail = new BankInfoResult(
                bankCode, cardNumberEdit.getText()
                .toString().trim().replaceAll(" ", ""),
                openProvince, openCity, reservedMobile, trade_pwd);
        bank_detail.banktype = bankType;

        // With no code counting down for this phone, bank and card the card goes to bindBankCard,
        // which sends one. Otherwise the verify dialog is shown again.
        if (VerifyCache.contains(getVerifyKey())) {
            showProgress(R.string.base_dialog_text_submit);
            bankOperations.bindBankCard(bank_detail);
        } else {
            showVerifyDialog();
        }
    }

    /**
     * True when the card field has text, or when a visible bank section holds a bank name, or when
     * a visible phone section holds a phone. As side effects it copies a shown bank name into
     * bankName and hides the error tip, so every edit clears the tip.
     */
    private boolean isSubmitEnabled() {
        boolean up_btn_enable = SignUtil.isNotNullOrEmpty(cardNumberEdit.getText().toString().trim());
        if (layoutContent2.getVisibility() == View.VISIBLE) {
            String bank_name = bankNameView.getText().toString();
            if (SignUtil.isNotNullOrEmpty(bank_name)) {
                up_btn_enable = true;
                bankName = bank_name;
            }
        }
        if (layoutContent3.getVisibility() == View.VISIBLE) {
            if (StringUtils.isNotEmpty(mobileEdit.getText().toString().trim())) {
                up_btn_enable = true;
            }
        }
        showErrorTip("");
        return up_btn_enable;
    }

    /**
     * Checks fields in page order and stops at the first failure with its tip. The card number
     * must be non-empty and the bank section visible, which needs the text to have passed 12
     * characters at some point; "6222 0000" (9 characters) typed from empty leaves the section
     * hidden and fails here. On success it fixes bankName and the space-free cardNumber.
     */
    private boolean checkInput() {
        String number = cardNumberEdit.getText().toString().trim();
        if (SignUtil.isEmptyObject(number)) {
            showErrorTip(getString(R.string.bank_bind_card_number_hint));
            cardNumberEdit.requestFocus();
            return false;
        }
        if (SignUtil.isNotNullOrEmpty(number) && layoutContent2.getVisibility() != View.VISIBLE) {
            showErrorTip(getString(R.string.bank_card_info_bank_class_tips_1));
            return false;
        }
        String bankname = bankNameView.getText().toString();
        if (SignUtil.isEmptyObject(bankname)) {
            showErrorTip(getString(R.string.bank_bind_card_bank_hint));
            return false;
        }
        String mobile = mobileEdit.getText().toString().trim();
        if (StringUtils.isEmpty(mobile)) {
            showErrorTip(getString(R.string.bank_bind_mobile_tips));
            return false;
        }
        showErrorTip("");

        bankName = bankname;
        cardNumber = number.replaceAll(" ", "");

        return true;
    }

    /**
     * Returns true (invalid) for an empty or malformed phone; the empty case only sets focus,
     * because checkInput has already shown that tip. Only a valid number is stored in
     * reservedMobile.
     */
    private boolean isMobileInvalid() {
        String mobile = mobileEdit.getText().toString().trim();
        if (StringUtils.isEmpty(mobile)) {
            mobileEdit.requestFocus();
            return true;
        }
        if (!StringUtils.isMobileNumber(mobile)) {
            showErrorTip(getString(R.string.register_activity_mobile_error));
            mobileEdit.requestFocus();
            return true;
        }
        reservedMobile = mobile;
        return false;
    }

    /**
     * The dialog is built once from banks as loaded at that moment, and each show preselects the
     * current bankCode. A pick sets bankCode before setBankName, so both change together.
     */
    private void showBankPicker() {

        if (bankPicker == null) {
            bankPicker = new BankPickerDialog(activity, banks);
            bankPicker.setOnBankSelectedListener(new BankPickerDialog.OnBankSelectedListener() {
                @Override
                public void onBankSelected(String bank_code, String bank_name) {
                    bankCode = bank_code;
                    setBankName(bank_name);
                }
            });
        }
        bankPicker.selectBank(bankCode);
        bankPicker.showAtLocation(rootView, 81, 0, 0);
    }

    /**
     * Built once with the province and city lists; each show preselects openProvince and openCity.
     * A pick always sets the province code. An empty city name clears openCity and shows the
     * province alone; otherwise province "P" and city "C" show as "P C".
     */
    private void showCityPicker() {

        if (cityPicker == null) {
            cityPicker = new CityPickerDialog(activity, provinces, cities);
            cityPicker.setTitleText(getString(R.string.bank_bind_dialog_city_title));
            cityPicker.setOnAreaSelectedListener(new CityPickerDialog.OnAreaSelectedListener() {
                @Override
                public void onAreaSelected(String province_code, String province_name, String city_code, String city_name) {
                    openProvince = province_code;
                    if (!StringUtils.isEmpty(city_name)) {
                        cityView.setText(province_name + " " + city_name);
                        openCity = city_code;
                    } else {
                        openCity = "";
                        cityView.setText(province_name);
                    }
                }
            });
        }
        cityPicker.selectArea(openProvince, openCity);
        cityPicker.showAtLocation(rootView, 81, 0, 0);
    }

    /**
     * Uses the first stored record for the current account id. Without one it only sets the add
     * title. With one it fills card, bank, code, area and phone, falling back to the user's own
     * mobile when the record has no phone. Any exception is printed and stops the filling at that
     * point.
     */
    void loadSavedBankCard() {
        try {
            List<BankUserRrecord> records = BankUserRrecord.find(BankUserRrecord.class, "accountId = ?",
                    UserContext.getCurrentUser().getAccountId());
            if (records != null && records.size() > 0) {
                savedRecord = records.get(0);
            }
            // 判断是添加还是修改
            if (savedRecord == null) {
                titleView.setText(R.string.bank_bind_bank_my_title);
                return;
            }
            titleView.setText(R.string.bank_bind_bank_my_modify_title);

            cardNumber = savedRecord.bankNumber;
            cardNumberEdit.setText(savedRecord.bankNumber);
            setBankName(savedRecord.bankName);
            bankCode = savedRecord.bankCode;
            openProvince = savedRecord.openProvince;
            openCity = savedRecord.openCity;
            reservedMobile = StringUtils.isNotEmpty(savedRecord.phone) ? savedRecord.phone : UserContext.getCurrentUser().getMobile();
            mobileEdit.setText(reservedMobile);
            // Taken after the fields above are filled, so they match the stored record.
            previousBankName = bankName;
            previousCardNumber = cardNumber;
            previousMobile = reservedMobile;

            String province_name = LocalRecordStore.getAreaName(savedRecord.openProvince);
            String city_name = LocalRecordStore.getAreaName(savedRecord.openCity);
            StringBuilder sb = new StringBuilder(province_name);
            sb.append(" ");
            sb.append(city_name);

            // The area label is replaced only when a name is present; two empty names give " ",
            // which trims to empty.
            if (!StringUtils.isEmpty(sb.toString().trim())) {
                cityView.setText(sb.toString());
            }

            cardNumberEdit.clearFocus();
            mobileEdit.clearFocus();
            ActivityUtil.hideSoftInput(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the keyboard, then after 300 ms sets the result and finishes. The result code is -1
     * whether or not binding succeeded, so the isSuccess extra carries the outcome. The handler
     * uses the looper of the calling thread.
     */
    void finishWithResult() {
        ActivityUtil.hideSoftInput(activity);
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Intent intent = new Intent();
                intent.putExtra("isSuccess", bindSuccess);
                activity.setResult(-1, intent);
                activity.finish();
                removeCallbacks(null);
            }
        }.sendMessageDelayed(Message.obtain(), 300);
    }

    /**
     * A card number differing from the last one stored (compared without spaces) updates
     * cardNumber and is passed to bankOperations.requestSmsCode. An unchanged number opens the
     * bank picker directly, so a second tap on the bank row skips the request.
     */
    void queryBankByCardNumber() {
        final String number = cardNumberEdit.getText().toString().trim();
        if (StringUtils.isEmpty(number)) {
            showErrorTip(getString(R.string.bank_bind_card_number_hint));
            cardNumberEdit.requestFocus();
            return;
        }
        String newNumber = number.replaceAll(" ", "");
        if (!newNumber.equals(cardNumber)) {
            cardNumber = newNumber;
            bankOperations.requestSmsCode(cardNumber);
        } else {
            showBankPicker();
        }
    }

    private void updateBankChangeTime() {
        // Records the current time in milliseconds as the user's bank change time and saves the
        // user.
        UserInfo userInfo = UserContext.getCurrentUser();
        userInfo.timeChangeBankNum = System.currentTimeMillis();
        UserContext.saveUser(userInfo);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bank_bind_fragment_save:
                trackEvent("LZ_click15_007");
                // 提交修改信息
                cardNumberEdit.clearFocus();
                mobileEdit.clearFocus();
                // An empty string is passed as trade_pwd.
                submitBankCard("");
                break;

            case R.id.bank_bind_fragment_picker_bank:
                trackEvent("LZ_click15_003");
                // 银行卡
                ActivityUtil.hideSoftInput(activity);
                cardNumberEdit.clearFocus();
                mobileEdit.clearFocus();
                queryBankByCardNumber();
                break;
            case R.id.lbl_banks:
                trackEvent("LZ_click15_006");
                // An open dialog is closed and shown again; the dialog is created once, with
                // supportAdapter as it stands at the first tap.
                if (supportBankDialog != null && supportBankDialog.isShowing()) {
                    supportBankDialog.dismiss();
                }
                if (supportBankDialog == null) {
                    supportBankDialog = new SupportBankDialog(activity, supportAdapter);
                }
                supportBankDialog.show();
                break;
            case R.id.bank_bind_fragment_picker_city:
                // 开卡银行所在市
                ActivityUtil.hideSoftInput(activity);
                cardNumberEdit.clearFocus();
                mobileEdit.clearFocus();
                showCityPicker();
                break;
            case R.id.iv_bank_binding_fragment_open_camera:
                trackEvent("LZ_click15_002");
                // 启动相机扫码识别
                ActivityUtil.hideSoftInput(activity);
                // Request code 6 is matched in onRequestPermissionsResult, which starts the scan
                // once access is granted.
                if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.CAMERA},
                            6);
                } else {
                    startOcrScan();
                }
                break;
            case R.id.header_back:
                // Leaving goes through finishWithResult, so going back also returns the isSuccess
                // extra.
                goBack();
                trackEvent("LZ_click15_001");
                break;
            // 帮助
            case R.id.header_faq:
                trackEvent("LZ_click15_005");
                // Opens WebActivity with a title and a URL read from preferences.
                Bundle bundle = new Bundle();
                bundle.putString("title", activity.getString(R.string.h5_help_detail));
                bundle.putString("url", PreferenceStore.getString("faq_credit_bank_url"));
                ActivityNavigator.startActivityThenFinish(activity, WebActivity.class, bundle, false);
                break;
            case R.id.imv_question:
                trackEvent("LZ_click15_004");
                showMobileExplainDialog();
                break;
            case R.id.tv_why_fail:
                // 失败原因
                Bundle bundle1 = new Bundle();
                bundle1.putString("title", activity.getString(R.string.h5_help_detail));
                bundle1.putString("url", PreferenceStore.getString("faq_bankcard_fail_url"));
                ActivityNavigator.startActivityThenFinish(activity, WebActivity.class, bundle1, false);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initView() {
        // Fetches the bank and loan modules from ModuleRegistry; bankOperations must be set before
        // any lookup, bind or code check.
        bankOperations = ModuleRegistry.get(BankOperations.class);
        loanRequestApi = ModuleRegistry.get(LoanRequestApi.class);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Covers returning from app settings: if the permission dialog is still up and the camera
        // is now granted, it is closed.
        if (permissionDialog != null && permissionDialog.isShowing()) {
            if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                permissionDialog.dismiss();
            }
        }
    }

    @Override
    public void goBack() {
        finishWithResult();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }

        if (resultCode == CaptureActivity.c_3
                && requestCode == CaptureActivity.c_3) {
            // 打开识别结果界面
            Intent intent = new Intent(activity, BankORCResultActivity.class);
            CardInfo ci = (CardInfo) data.getSerializableExtra("cardinfo");
            intent.putExtra("EXTRA_KEY_RESULT", ci);
            startActivityForResult(intent, 110);
        } else if (resultCode != TRCardScan.n
                && requestCode == 110) {
            if (resultCode == Activity.RESULT_OK) {
                // Spaces are removed before display and lookup.
                final String number = data.getStringExtra("bankNumber").replaceAll(" ", "");

                cardNumberEdit.setText(number);
                ActivityNavigator.moveCursorToEnd(cardNumberEdit);

                String bank = data.getStringExtra("bankClass");
                // A bankClass of 贷记卡 (credit card) is refused with the same card-class tip used
                // for card type 2 replies.
                if ("贷记卡".equals(bank)) {
                    showErrorTip(getString(R.string.bank_card_info_bank_class_tips));
                    setBankName("");
                } else {
                    // With cardNumber set here, a later tap on the bank row with this number opens
                    // the picker instead of querying again. The request goes out 300 ms later
                    // through the fragment handler.
                    cardNumber = number;
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bankOperations.requestSmsCode(number);
                        }
                    }, 300);
                }
            }
        }
    }

    private void initCardNumberInput() {
        // Builds the supported-bank grid (three columns) and sets up the card-number listeners.
        bankAdapter = new BankSuperAdapter();
        // 有支持的银行时才显示银行列表
        if (bankAdapter.f() > 0) {
            bankRecycler.setVisibility(View.VISIBLE);
            bankRecycler.setLayoutManager(new FullyGridLayoutManager(activity, 3));
            bankRecycler.setAdapter(bankAdapter);
        }

        // 添加空格
        AddSpaceTextWatcher mAddSpaceTextWatcher = new AddSpaceTextWatcher(cardNumberEdit, 23);
        mAddSpaceTextWatcher.setSpaceType(AddSpaceTextWatcher.SpaceType.defaultType);
        //监听输入框输入的变化
        cardNumberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 输入超过十二位时显示其余输入项，清空时隐藏
                if (s.toString().trim().length() > 12) {
                    layoutContent2.setVisibility(View.VISIBLE);
                    layoutContent3.setVisibility(View.VISIBLE);
                } else if (s.toString().trim().length() == 0) {
                    layoutContent2.setVisibility(View.GONE);
                    layoutContent3.setVisibility(View.GONE);
                }
            }
        });

        // Any editor action hides the keyboard and is consumed; only Done and Next start the bank
        // lookup.
        cardNumberEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                ActivityUtil.hideSoftInput(activity);
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    queryBankByCardNumber();
                }
                return true;
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Handles request 6 only and passes others to super. An empty result does nothing. A
        // denial asks again unless PermissionHelper reports it permanent, in which case the
        // settings dialog is shown.
        if (requestCode == 6) {
            if (grantResults.length == 0) {
                return;
            }
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (PermissionHelper.isPermanentlyDenied(activity, permissions[0])) {
                    showCameraPermissionDialog();
                } else {
                    ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.CAMERA},
                            6);
                }
            } else {
                startOcrScan();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onDestroy() {
        // Drops the references to both pickers and the progress view.
        super.onDestroy();
        if (bankPicker != null) {
            bankPicker = null;
        }
        if (cityPicker != null) {
            cityPicker = null;
        }
        if (progressView != null) {
            progressView = null;
        }
    }

    void showCameraPermissionDialog() {
        // Built once; its OK button opens the app's system settings page, and onResume closes it
        // once access is granted.
        if (permissionDialog == null) {
            permissionDialog = new AffirmCancelDialog(activity);
            permissionDialog.setMessage(getString(R.string.permission_camera_dialog));
            permissionDialog.setOkButton(getString(R.string.base_set), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = ActivityNavigator.appDetailsSettingsIntent(activity);
                    startActivity(intent);
                }
            });
        }

        permissionDialog.show();
    }

    /**
     * 启动OCR引擎并打开扫描界面
     */
    void startOcrScan() {
        // The engine is started with its own time key. A timeout, failure or build error only
        // shows a tip, and the capture screen is started afterwards in every case.
        TStatus ret = ocrEngine.TR_StartUP(activity, ocrEngine.TR_GetEngineTimeKey());
        // 检查引擎启动状态
        if (ret == TStatus.TR_TIME_OUT) {
            showErrorTip("OCR 引擎过期");
        } else if (ret == TStatus.TR_FAIL) {
            showErrorTip("OCR 引擎初始化失败");
        } else if (ret == TStatus.TR_BUILD_ERR) {
            showErrorTip("OCR 引擎绑定失败");
        }
        // The bank-card engine id is placed in a static of CaptureActivity before launch, and the
        // engine instance travels in the intent.
        CaptureActivity.b_3 = TengineID.TIDBANK;
        CaptureActivity.h = "";

        Intent startCameraIntent = new Intent(activity, CaptureActivity.class);
        startCameraIntent.putExtra("engine", ocrEngine);
        // The result comes back to onActivityResult under this same request code.
        startActivityForResult(startCameraIntent,
                CaptureActivity.c_3);
    }

    /**
     * Remark view at the bottom; showErrorTip hides it when a tip appears, and nothing in this
     * class shows it again.
     */
    private View remindView;

    private void showMobileExplainDialog() {
        // Created once and not cancelable by back or an outside tap, so it closes only through its
        // OK button.
        if (explainDialog == null) {
            explainDialog = new TipDialog(activity);
            explainDialog.setCancelable(false);
            explainDialog.setCanceledOnTouchOutside(false);
            explainDialog.setTitleVisible(false);
            explainDialog.setTitle(getString(R.string.bank_bind_mobile_explain_title));
            explainDialog.setMessageGravity(3);
            explainDialog.setTitleVisible(true);
            explainDialog.setMessage(getString(R.string.bank_bind_mobile_explain));
            explainDialog.setOkButton(getString(R.string.dialog_btn_i_know), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    explainDialog.dismiss();
                }
            });
        }
        explainDialog.show();
    }

    // 异常文字展示,底部银行卡说明隐藏
    private void showErrorTip(String error) {
        if (StringUtils.isEmpty(error)) {
            errorTipView.setVisibility(View.GONE);
        } else {
            errorTipView.setVisibility(View.VISIBLE);
            remindView.setVisibility(View.GONE);
        }
        errorTipView.setText(error);
        // Every call is reported through ToastUtils, including the empty text used to clear the
        // tip.
        ToastUtils.reportToastEvent(error);
    }

    private void setBankName(String name) {
        // An empty name also restores the hint. The submit state is then recomputed, which hides
        // the error tip and, when the bank section is visible, copies the name into bankName.
        if (StringUtils.isEmpty(name)) {
            bankNameView.setHint(R.string.bank_bind_card_bank_hint_tip);
        }
        bankNameView.setText(name);
        submitButton.setEnabled(isSubmitEnabled());
    }

    /**
     * 输入变化时刷新提交按钮状态
     */
    public void addInputWatcher(EditText editText) {
        // Attached to the card and phone fields; each change reruns isSubmitEnabled.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                submitButton.setEnabled(isSubmitEnabled());
            }
        });
    }

    // 弹出验证弹框，倒计时两分钟
    private void showVerifyDialog() {
        // The listener is registered once, while the phone, tip and a fresh countdown are applied
        // on every show.
        final String phone = mobileEdit.getText().toString().trim();
        if (verifyDialog == null) {
            verifyDialog = new VerifyCodeDialog(activity);
            verifyDialog.setListener(new VerifyCodeDialog.VerifyCodeDialogListener() {
                @Override
                public void onClose() {
                }

                @Override
                public void onSubmit(String error) {
                    verifyDialog.showLoading();
                    // The entered code is sent to checkVerifyCode with 2 as the second argument;
                    // the dialog stays in its loading state until a reply message hides it.
                    bankOperations.checkVerifyCode(error, 2);
                }

                @Override
                public void onResend(String error) {
                    // Resend reruns the whole submit, including the local checks and the
                    // VerifyCache decision.
                    submitBankCard("");
                }

            });
        }
        verifyDialog.setMobile(phone);
        verifyDialog.setBottomTip(getString(R.string.bank_bind_dialog_remind1));
        // Keying the 120000 ms countdown to the current phone, bank and card ties the timer to
        // that combination.
        verifyDialog.startCountdown(120000, getVerifyKey());
        verifyDialog.show();
    }

    private String getVerifyKey() {
        final String phone = mobileEdit.getText().toString().trim();
        // The key is the live phone text plus the bankCode, cardNumber and bankName fields. For
        // example "13800000000" + "B01" + "6222000011112222" + "Name" gives one string. Changing
        // any of the four addresses another countdown, so a new code is sent. A null field
        // is concatenated as "null".
        return phone + bankCode + cardNumber + bankName;
    }
}
