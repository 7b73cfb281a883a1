/*
 * Runs a bank-card binding form: the user enters a card number, bank and mobile number, and the
 * form is prefilled from the locally stored record of the last submission for the current account.
 * A card number that is typed in, or read by the camera through BankORCResultActivity, is sent
 * with bankPresenter.requestSmsCode. Results reach the fragment as Messages in handleMessage4,
 * which set the bank name, show errors, open the bank picker or open the VerifyCodeDialog. The
 * fields bankCode, bankNumber, bankName and the mobile text are written by several of these paths.
 * Together they form the CountdownUtils key that decides whether Save submits again or only
 * reopens the code dialog.
 */
package com.evsania.industloan.activity.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.idcard.CardInfo;
import com.evsania.industloan.R;
import com.evsania.industloan.activity.BankORCResultActivity;
import com.evsania.industloan.activity.WebActivity;
import com.evsania.industloan.activity.adapter.BankSupportAdapter;
import com.evsania.industloan.api.bank.data.BankInfoResult;
import com.evsania.industloan.api.base.dyna.DynaCommonResult;
import com.evsania.industloan.config.UserContext;
import com.evsania.industloan.dao.AreaRecord;
import com.evsania.industloan.dao.BankRecord;
import com.evsania.industloan.dao.BankUserRrecord;
import com.evsania.industloan.helper.AddSpaceTextWatcher;
import com.evsania.industloan.helper.BooleanCallback;
import com.evsania.industloan.helper.DataCache;
import com.evsania.industloan.helper.ErrorInfoCache;
import com.evsania.industloan.helper.OcrHelper;
import com.evsania.industloan.helper.PermissionHelper;
import com.evsania.industloan.model.ErrorDetailInfo;
import com.evsania.industloan.model.ErrorInfo;
import com.evsania.industloan.model.HomeStatusInfo;
import com.evsania.industloan.platform.base.manager.ModuleRegistry;
import com.evsania.industloan.platform.base.prefs.PreferenceStore;
import com.evsania.industloan.platform.net.base.ResultItem;
import com.evsania.industloan.platform.util.ActivityUtil;
import com.evsania.industloan.platform.util.SignUtil;
import com.evsania.industloan.platform.util.StringUtils;
import com.evsania.industloan.presenter.bank.BankOperations;
import com.evsania.industloan.presenter.request.LoanRequestApi;
import com.evsania.industloan.utils.AppDataParser;
import com.evsania.industloan.utils.CountdownUtils;
import com.evsania.industloan.utils.ActivityNavigator;
import com.evsania.industloan.utils.ToastUtils;
import com.evsania.industloan.view.AffirmCancelDialog;
import com.evsania.industloan.view.AuthorizationDialog;
import com.evsania.industloan.view.BankPickerDialog;
import com.evsania.industloan.view.CityPickerDialog;
import com.evsania.industloan.view.ClearEditText;
import com.evsania.industloan.view.OpenAccountFlagLinearLayout;
import com.evsania.industloan.view.SupportBankDialog;
import com.evsania.industloan.view.TipDialog;
import com.evsania.industloan.view.VerifyCodeDialog;
import com.turui.bank.ocr.CaptureActivity;
import com.ui.card.TRCardScan;

import java.util.List;

/**
 * 绑定银行卡
 */
public class AddBankFragment extends BasicFragment implements View.OnClickListener {

    /**
     * Host activity, cached in onCreateView. Every dialog, the keyboard helpers and the finish
     * calls use it.
     */
    private Activity activity;
    /**
     * 向导栏
     */
    private OpenAccountFlagLinearLayout openFlagView;
    /**
     * 卡号输入
     */
    private ClearEditText cardNumberEdit;
    /**
     * 手机号输入
     */
    private ClearEditText mobileEdit;
    private View contentLayout1;

    /**
     * 错误提示
     */
    private TextView errorTipsView;
    /**
     * Holds the footer text read from DataCache in initViews.
     */
    private TextView bottomTipView;
    /**
     * Hidden by showError whenever a non-empty error is shown.
     */
    private View remindLabel;

    /**
     * 银行列表的弹出视图 与 相应的适配器
     */
    private BankPickerDialog bankPickerPopup;
    /**
     * Every BankRecord row, loaded in loadAreaData. It feeds bankAdapter and the bank picker.
     */
    private List<BankRecord> bankRecords;
    /**
     * Used in handleMessage4 to check whether a looked-up bank code is supported and to turn the
     * code into a name. It is null until the area data exists, and while it is null that check is
     * skipped.
     */
    private BankSupportAdapter bankAdapter;

    /**
     * 省份城市列表 对应的弹窗与数据
     */
    private CityPickerDialog cityPickerPopup;
    /**
     * Level-1 area rows. An empty result makes loadAreaData import the data from assets first.
     */
    private List<AreaRecord> provinceRecords;
    /**
     * Level-2 rows, but only those under the first province.
     */
    private List<AreaRecord> cityRecords;
    /**
     * 用户选择的城市
     */
    private String bankProvince = "";
    /**
     * Set to empty when the city picker returns no city name.
     */
    private String bankCity = "";

    /**
     * 用户选择的银行
     */
    private String bankCode = "";
    /**
     * bankNumber holds the card number without spaces. It is compared with the field text in
     * queryBankByCardNumber to decide between a new lookup and opening the picker.
     */
    private String bankName = "";
    private String bankNumber = "";
    /**
     * Fixed at 1 here. It is passed to BankSupportAdapter, sent as banktype and stored in the
     * record.
     */
    private int bankType = 1;

    /**
     * 上次提交的 银行卡信息
     */
    private BankUserRrecord savedBankRecord;
    /**
     * Copied from the stored record in redirectToLogin.
     */
    private String savedCity = "";
    /**
     * 上次提交的 银行卡名称、银行卡号、手机号
     */
    private String savedBankName = "";
    /**
     * Copies taken in redirectToLogin after the form is filled from the stored record.
     */
    private String savedBankNumber = "";
    private String savedMobile = "";


    /**
     * 提交的
     */
    private String mobile = "";

    /**
     * Comes from the intent extra, or from DataCache when the extra is missing. handleHomeStatus
     * receives it after a successful verification.
     */
    private HomeStatusInfo homeStatus;

    /**
     * 对话框
     */
    private SupportBankDialog bankListDialog;
    /**
     * These dialogs are created on first use and reused after that.
     */
    private TipDialog mobileExplainDialog;
    private VerifyCodeDialog remindDialog;
    private AuthorizationDialog resultDialog;
    private AffirmCancelDialog permissionDialog;

    /**
     * bankPresenter and accountPresenter are assigned only in initView, so card lookups and
     * submits depend on it having run.
     */
    private BankOperations bankPresenter;
    private LoanRequestApi accountPresenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once per fragment instance. On later calls the existing view is
        // detached from its old parent first, because a View with a parent cannot be added to
        // another container.
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_add_bank, null);
            // bindViews must run before initViews, which reads the fields it assigns. loadAreaData
            // runs last because it may call redirectToLogin, which writes into those views.
            bindViews();
            initViews();
            loadAreaData();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * Looks up every widget once. The lookup of bankPickerView is the one that setBankName and
     * canSave depend on.
     */
    private void bindViews() {
        openFlagView = (OpenAccountFlagLinearLayout) rootView.findViewById(R.id.open_flag_view);
        cardNumberEdit = (ClearEditText) rootView.findViewById(R.id.bank_binding_fragment_card_number);
        // Sets the CardFocusListener, which reacts only when the card field loses focus.
        cardNumberEdit.setClearEditTextFocusListener(new CardFocusListener());
        mobileEdit = (ClearEditText) rootView.findViewById(R.id.bank_bind_mobile);
        bankPickerView = (TextView) rootView.findViewById(R.id.bank_bind_fragment_picker_bank);
        errorTipsView = (TextView) rootView.findViewById(R.id.tv_bank_error_tips_view);
        contentLayout1 = rootView.findViewById(R.id.layout_content_1);
        contentLayout2 = rootView.findViewById(R.id.layout_content_2);
        contentLayout3 = rootView.findViewById(R.id.layout_content_3);
        saveButton = (TextView) rootView.findViewById(R.id.bank_bind_fragment_save);
        bottomTipView = (TextView) rootView.findViewById(R.id.lbl_bottom_tip);
        remindLabel = findViewInRoot(R.id.lbl_remind);
    }

    /**
     * Sets the header and footer, wires the watchers on the card and mobile fields, fills the form
     * from stored data and registers the click targets handled in onClick.
     */
    private void initViews() {
        ((TextView) rootView.findViewById(R.id.header_title)).setText(R.string.bank_bind_bank_title);
        // The FAQ button shows unless the preference is explicitly false. INVISIBLE keeps its
        // space in the header.
        if (PreferenceStore.getBoolean("is_faq_show", true)) {
            rootView.findViewById(R.id.header_faq).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.header_faq).setVisibility(View.INVISIBLE);
        }
        // Every later read of the card number strips spaces with replaceAll before the number is
        // used.
        final AddSpaceTextWatcher addSpaceTextWatcher = new AddSpaceTextWatcher(cardNumberEdit, 23);
        addSpaceTextWatcher.setSpaceType(AddSpaceTextWatcher.SpaceType.defaultType);
        // The footer text comes from the DataCache key and falls back to the bundled safety tip.
        bottomTipView.setText(DataCache.getInstance().getString("info_page_foot_content_3", getString(R.string.basic_bottom_safe_tip)));
        cardNumberEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard is hidden for every editor action, but a lookup starts only for
                // DONE or NEXT. Returning true consumes the action.
                ActivityUtil.hideSoftInput(activity);
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    queryBankByCardNumber();
                }
                return true;
            }
        });
        // Kept in a field so onActivityResult can detach it while it sets the text.
        cardNumberWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Any edit to the card number clears the current error.
                showError("");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed text longer than 13 characters, spaces included, reveals the bank and
                // mobile rows. For example, "6222 0212 3456" has 14 characters and shows them.
                // Lengths from 1 to 13 leave the rows as they are, and empty text hides them and
                // clears the bank name.
                if (s.toString().trim().length() > 13) {
                    contentLayout2.setVisibility(View.VISIBLE);
                    contentLayout3.setVisibility(View.VISIBLE);
                } else if (s.toString().trim().length() == 0) {
                    contentLayout2.setVisibility(View.GONE);
                    contentLayout3.setVisibility(View.GONE);
                    setBankName("");
                }
            }
        };

        // The card watcher is added before the save-state watchers. TextView calls watchers in the
        // order they were added, so the rows are already visible or gone when canSave reads them.
        cardNumberEdit.addTextChangedListener(cardNumberWatcher);
        bindSaveButtonState(cardNumberEdit);
        bindSaveButtonState(mobileEdit);
        // Fills the form from the stored record. loadAreaData may call it again once the area data
        // is loaded.
        redirectToLogin();
        // Runs after redirectToLogin, so a cached risk description replaces or clears any error
        // that validateInput showed during prefill.
        showRiskTips();

        rootView.findViewById(R.id.header_faq).setOnClickListener(this);
        rootView.findViewById(R.id.header_back).setOnClickListener(this);
        bankPickerView.setOnClickListener(this);
        rootView.findViewById(R.id.iv_bank_binding_fragment_open_camera).setOnClickListener(this);
        saveButton.setOnClickListener(this);
        rootView.findViewById(R.id.tv_why_fail).setOnClickListener(this);
        rootView.findViewById(R.id.imv_question).setOnClickListener(this);
        rootView.findViewById(R.id.lbl_banks).setOnClickListener(this);
    }

    /**
     * Loads provinces from the local database. If there are none, it imports them from assets on a
     * background thread and runs again when message 120 reports success. Otherwise it loads the
     * first province's cities and all banks and builds the bank adapter.
     */
    private void loadAreaData() {
        provinceRecords = AreaRecord.find(AreaRecord.class, "datalevel = ?", String.valueOf(1));

        if (provinceRecords == null || provinceRecords.size() == 0) {
            // The progress dialog is closed by the success path of the 120 branch in
            // handleMessage4.
            showProgress(R.string.base_dialog_text_loading);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AppDataParser.loadAreaFromAssets(new BooleanCallback() {
                        @Override
                        public void onResult(boolean success) {
                            // The import result travels as msg.obj under what 120, so the
                            // follow-up work happens in handleMessage4 rather than on this thread.
                            postMessage(120, success);
                        }
                    });
                }
            }).start();
        } else {
            // Only the cities of provinceRecords.get(0) are loaded. The list is non-empty here
            // because the branch above handles the empty case.
            cityRecords = AreaRecord.find(AreaRecord.class, "datalevel = ? and parentcode = ?", String.valueOf(2), provinceRecords.get(0).areacode);
            bankRecords = BankRecord.listAll(BankRecord.class);
            bankAdapter = new BankSupportAdapter(bankType, activity, bankRecords);
            // Runs the prefill again now that bankAdapter exists.
            redirectToLogin();
        }
    }

    /**
     * Sends each result code to its UI step. Most branches treat any retcode other than 200 as a
     * failure and show result.msg.
     */
    @Override
    protected void handleMessage4(Message msg) {
        super.handleMessage4(msg);
        // On retcode 200 this branch clears the error, resets the countdown for the current key,
        // writes the card record and opens the verification-code dialog.
        if (msg.what == 805306374) {
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (200 != result.retcode) {
                showError(result.msg);
                return;
            }
            showError("");
            //绑定银行卡成功,重置发送计时器.
            CountdownUtils.resetCountdown(getSubmitKey());

            String accountId = UserContext.getCurrentUser().getAccountId();
            // The record is built from the fields that validateInput and validateMobile set during
            // submitBankInfo, so it matches what was sent.
            BankUserRrecord record = new BankUserRrecord(accountId, bankCode, bankNumber, bankName, bankType, bankProvince, bankCity, mobile);
            if (savedBankRecord != null) {
                record.update(); //更新新提交银行卡信息.
            } else {
                record.save(); //如果有上次成功提交的记录，则更新。反之保存
            }
            showRemindDialog();
            return;
        } else if (msg.what == 805306375) {
            dismissProgress();
            showError(getString(R.string.base_not_connect_notwork));
            return;
        } else if (msg.what == 805306372) {
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (200 != result.retcode) {
                showError(result.msg);
                return;
            }
            ResultItem item = (ResultItem) result.data.get("data");
            String bankCode = "";
            int cardType = 1;
            if (item != null) {
                bankCode = item.getString("bankcode");
                cardType = item.getInt("cardType");
            }
            // cardType 2 clears the bank name and shows the card-class tip without storing a bank
            // code.
            if (cardType == 2) {
                setBankName("");
                showError(getString(R.string.bank_card_info_bank_class_tips));
                return;
            } else {
                // A code not in bankAdapter clears the name and shows the unsupported-bank tip. A
                // known code shows its name. When the adapter is null, the name is left unchanged
                // but the code is still stored.
                if (bankAdapter != null) {
                    if (!bankAdapter.containsBankCode(bankCode)) { //如果银行列表中没有当前银行。
                        setBankName("");
                        showError(getString(R.string.bank_card_info_bank_code_tips));
                        return;
                    }
                    String name = bankAdapter.getBankName(bankCode);
                    setBankName(name);
                }
            }

            // The local bankCode hides the field, so this. is needed to store the looked-up code.
            this.bankCode = bankCode;//赋值用户选择银行
        } else if (msg.what == 805306373) {
            // Opens the bank picker directly.
            showBankPicker();
        } else if (msg.what == 120) {
            // On a successful import, progress is dismissed and loadAreaData runs again to read
            // the new rows. On failure the error is shown and the activity finishes.
            boolean name = (Boolean) msg.obj;
            if (name) {
                dismissProgress();
                loadAreaData();
            } else {
                showError("初始化省市区数据失败，请退出应用重试");
                activity.finish();
            }
        } else if (msg.what == 268435570) {
            // On retcode 200, tells resultDialog to start its countdown when the dialog exists.
            dismissProgress();
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (200 != result.retcode) {
                showError(result.msg);
                return;
            }
            /**
             * 通知子窗口开启倒计时，用户标记发送成功
             */
            if (resultDialog != null) {
                resultDialog.startCountDown();
            }
        } else if (msg.what == 268435571) {
            // Shows the generic server error.
            dismissProgress();
            showError(getString(R.string.base_server_error_tip));
        } else if (msg.what == 805306376) {
            // Result of checking the code. The countdown for the current key is reset whether the
            // check succeeds or fails.
            if (remindDialog != null) {
                remindDialog.hideLoading();
            }
            CountdownUtils.resetCountdown(getSubmitKey());
            dismissProgress();
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (200 != result.retcode) {
                // A failure is shown inside the code dialog while it is open, and in the form
                // otherwise.
                if (remindDialog != null && remindDialog.isShowing()) {
                    remindDialog.reset();
                    remindDialog.setErrorTips(result.msg);
                } else {
                    showError(result.msg);
                }
                return;
            }
            remindDialog.dismiss();

            // On success, broadcasts a home update with 3, routes by homeStatus and closes the
            // screen.
            ActivityNavigator.sendHomeUpdateBroadcast(activity, 3);
            ActivityNavigator.handleHomeStatus(activity, homeStatus);
            activity.finish();
        } else if (msg.what == 805306377) {
            // Here an error appears only when result is non-null and not 200. It always goes to
            // the code dialog.
            if (remindDialog != null) {
                remindDialog.hideLoading();
            }
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (result != null && 200 != result.retcode) {
                remindDialog.reset();
                remindDialog.setErrorTips(result.msg);
                return;
            }
        } else if (msg.what == 1000007) {
            // No network: the message goes to the code dialog when it is showing, otherwise to the
            // form.
            if (remindDialog != null && remindDialog.isShowing()) {
                remindDialog.reset();
                remindDialog.setErrorTips(activity.getString(R.string.base_no_network));
            } else {
                showError(activity.getString(R.string.base_no_network));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each case hides the keyboard or clears focus where the next step opens a popup, so the
        // keyboard does not cover it.
        switch (v.getId()) {
            case R.id.tv_why_fail://失败原因
                // Opens the help page using the failure-FAQ URL from preferences.
                Bundle bundle3 = new Bundle();
                bundle3.putString("title", activity.getString(R.string.h5_help_detail));
                bundle3.putString("url", PreferenceStore.getString("faq_bankcard_fail_url"));
                ActivityNavigator.startActivityThenFinish(activity, WebActivity.class, bundle3, false);
                break;
            case R.id.lbl_banks://支持银行列表
                // The dialog is created once, with whatever bankAdapter holds at the first tap.
                // Dismissing before show lets a repeated tap re-show it.
                if (bankListDialog != null && bankListDialog.isShowing()) {
                    bankListDialog.dismiss();
                }
                if (bankListDialog == null) {
                    bankListDialog = new SupportBankDialog(activity, bankAdapter);
                }
                bankListDialog.show();
                break;
            case R.id.header_back://后退
                // goBack only opens the exit confirmation and never finishes the activity
                // directly.
                goBack();
                trackEvent("LZ_click5_001");
                break;
            case R.id.bank_bind_fragment_picker_bank:
                trackEvent("LZ_click5_006");
                //选择银行
                ActivityUtil.hideSoftInput(activity);
                cardNumberEdit.clearFocus();
                mobileEdit.clearFocus();
                // Tapping the bank row goes through queryBankByCardNumber. A changed number starts
                // a new lookup, while an unchanged number opens the picker.
                queryBankByCardNumber();
                trackEvent("LZ_click5_003");
                break;
            case R.id.bank_bind_fragment_picker_city:
                //选择省市区
                ActivityUtil.hideSoftInput(activity);
                cardNumberEdit.clearFocus();
                mobileEdit.clearFocus();
                // Opens the province and city picker.
                showCityPicker();
                break;
            case R.id.bank_bind_fragment_save:
                //提交绑定
                cardNumberEdit.clearFocus();
                mobileEdit.clearFocus();
                // Save submits with an empty code. submitBankInfo then either sends the request or
                // only reopens the code dialog.
                submitBankInfo("");
                trackEvent("LZ_click5_007");
                break;
            case R.id.iv_bank_binding_fragment_open_camera:
                //打开摄像头
                ActivityUtil.hideSoftInput(activity);
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    // Request code 6 is the one that onRequestPermissionsResult checks.
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 6);
                } else {
                    startOcrCapture();
                }
                trackEvent("LZ_click5_002");
                break;
            case R.id.header_faq:
                Bundle bundle2 = new Bundle();
                bundle2.putString("title", activity.getString(R.string.h5_help_detail));
                // Opens the help page using the bank FAQ URL from preferences.
                bundle2.putString("url", PreferenceStore.getString("faq_credit_bank_url"));
                ActivityNavigator.startActivityThenFinish(activity, WebActivity.class, bundle2, false);
                trackEvent("LZ_click5_005");
                break;
            case R.id.imv_question:
                trackEvent("LZ_click5_004");
                // Shows the note that explains the mobile field.
                showMobileExplainDialog();
                break;
        }
    }

    /**
     * 读取上次缓存
     */
    void redirectToLogin() {
        // Reads the flow origin (default 1) and homeStatus from the intent, then fills the form
        // from this account's stored record.
        if (activity.getIntent() != null) {
            Intent intent = activity.getIntent();
            int from = intent.getIntExtra("from", 1);
            openFlagView.setFrom(from);
            openFlagView.setProgress(1001);
            homeStatus = (HomeStatusInfo) intent.getSerializableExtra("homeStatusInfo");
        }
        // DataCache is the fallback source when the intent has no homeStatus.
        if (homeStatus == null) {
            homeStatus = (HomeStatusInfo) DataCache.getInstance().getObject("home_status_obj");
        }

        // Only the first stored record for the current account is used.
        List<BankUserRrecord> urecord = BankUserRrecord.find(BankUserRrecord.class, "accountId = ?", UserContext.getCurrentUser().getAccountId());
        if (urecord != null && urecord.size() > 0) {
            savedBankRecord = urecord.get(0);
        }

        // With no stored record, only the mobile number from the user profile is filled in.
        if (savedBankRecord == null) {
            mobile = UserContext.getCurrentUser().getMobile();
            mobileEdit.setText(mobile);
            return;
        }

        // setText runs the card watchers. A stored number longer than 13 characters reveals the
        // rows that validateInput later checks.
        cardNumberEdit.setText(savedBankRecord.bankNumber);
        setBankName(savedBankRecord.bankName);
        bankNumber = savedBankRecord.bankNumber;
        bankName = savedBankRecord.bankName;
        bankCode = savedBankRecord.bankCode;
        bankProvince = savedBankRecord.openProvince;
        savedCity = savedBankRecord.openCity;
        bankCity = savedBankRecord.openCity;
        // The stored phone is used when it is non-empty, otherwise the profile mobile.
        mobile = StringUtils.isNotEmpty(savedBankRecord.phone) ? savedBankRecord.phone : UserContext.getCurrentUser().getMobile();
        mobileEdit.setText(mobile);

        /**
         * 初始化 当前用户的银行卡信息。
         */
        savedBankName = bankName;
        savedBankNumber = bankNumber;
        savedMobile = mobile;
        // The return value is ignored. The call is made to show any missing-field error and to
        // copy the label and space-free number into the fields.
        validateInput();
    }

    /**
     * Shows the first detail description of the ErrorInfo cached under 1, or clears the error when
     * there is none.
     */
    void showRiskTips() {
        ErrorInfo errorInfo = ErrorInfoCache.getInstance().getErrorInfo(1);
        if (errorInfo != null && errorInfo.errorDetails != null) {
            // Takes get(0), so a non-null errorDetails list is expected to hold at least one
            // entry.
            ErrorDetailInfo detailInfo = errorInfo.errorDetails.get(0);
            if (!StringUtils.isEmpty(detailInfo.desc)) {
                showError(detailInfo.desc);
                return;
            }
        }
        showError("");
    }

    /**
     * 显示填写手机号 备注说明的 弹窗
     */
    void showMobileExplainDialog() {
        // Built once. It cannot be cancelled by back or by an outside touch, so only its OK button
        // dismisses it.
        if (mobileExplainDialog == null) {
            mobileExplainDialog = new TipDialog(activity);
            mobileExplainDialog.setCancelable(false);
            mobileExplainDialog.setCanceledOnTouchOutside(false);
            mobileExplainDialog.setTitleVisible(false);

            mobileExplainDialog.setTitle(getString(R.string.bank_bind_mobile_explain_title));
            mobileExplainDialog.setMessageGravity(Gravity.LEFT);
            mobileExplainDialog.setTitleVisible(true);
            mobileExplainDialog.setMessage(getString(R.string.bank_bind_mobile_explain));
            mobileExplainDialog.setOkButton(getString(R.string.dialog_btn_i_know), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mobileExplainDialog.dismiss();
                }
            });
        }

        mobileExplainDialog.show();
    }

    /**
     * 获取 银行卡数据，并验证 银行信息
     */
    void queryBankByCardNumber() {
        // An empty number shows the hint error and focuses the field. Otherwise the spaces are
        // removed and the number is compared with the last one looked up.
        String bankNumber = cardNumberEdit.getText().toString().trim();
        if (StringUtils.isEmpty(bankNumber)) {
            showError(getString(R.string.bank_bind_card_number_hint));
            cardNumberEdit.requestFocus();
            return;
        }

        /**
         * 清除空格，避免用户输入空格影响 验证. 如果验证，过程中已经选择了银行，则判定用户不再尝试验证。帮助关闭键盘&弹出银行选择框。
         */
        bankNumber = bankNumber.replaceAll(" ", "");
        // For example, if the field shows "6222 0212" and bankNumber already equals "62220212",
        // the picker opens. Any other value is stored and sent for lookup, and the answer arrives
        // later in handleMessage4.
        if (!bankNumber.equals(this.bankNumber)) {
            this.bankNumber = bankNumber;
            bankPresenter.requestSmsCode(this.bankNumber);
        } else {
            showBankPicker();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Closes the settings prompt when the user returns having granted the camera.
        if (permissionDialog != null && permissionDialog.isShowing() && ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            permissionDialog.dismiss();
        }
    }


    @Override
    public void goBack() {
        showExitDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that carry no data Intent are ignored entirely.
        if (data == null) {
            return;
        }
        // The capture screen returns the same code as the request. Its CardInfo is passed to
        // BankORCResultActivity under request 110.
        if (resultCode == CaptureActivity.c_3 && requestCode == CaptureActivity.c_3) {
            Intent mIntent = new Intent(activity, BankORCResultActivity.class);
            mIntent.putExtra("EXTRA_KEY_RESULT", (CardInfo) data.getSerializableExtra("cardinfo"));
            startActivityForResult(mIntent, 110);
        }
        else if (resultCode == TRCardScan.n) {
        } else if (requestCode == 110 && resultCode == -1) {
            // -1 is Activity.RESULT_OK. The returned number has its spaces removed.
            final String strBankNumber = data.getStringExtra("bankNumber").replaceAll(" ","");
            // A credit-card class clears the bank name. The number is set with the card watcher
            // detached, so the rows are not toggled and the name is not cleared again. An error is
            // shown and no lookup starts.
            if ("贷记卡".equals(data.getStringExtra("bankClass"))) {
                setBankName("");
                cardNumberEdit.removeTextChangedListener(cardNumberWatcher);
                cardNumberEdit.setText(strBankNumber);
                ActivityNavigator.moveCursorToEnd(cardNumberEdit);
                cardNumberEdit.addTextChangedListener(cardNumberWatcher);
                showError(getString(R.string.bank_card_info_bank_class_tips));
                return;
            } else {
                // Here the watcher stays attached, so a long enough number reveals the bank and
                // mobile rows.
                cardNumberEdit.setText(strBankNumber);//重新设置以出发监听
                ActivityNavigator.moveCursorToEnd(cardNumberEdit);
            }
            // Storing the number first means a later tap on the bank row with the same number
            // opens the picker instead of querying again.
            this.bankNumber = strBankNumber;
            // The lookup starts 300 ms later, through the fragment handler.
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    bankPresenter.requestSmsCode(strBankNumber);
                }
            }, 300);
        }
    }

    @Override
    protected void initView() {
        // Fetches both presenters from ModuleRegistry. Everything that calls bankPresenter relies
        // on this having run.
        bankPresenter = ModuleRegistry.get(BankOperations.class);
        accountPresenter = ModuleRegistry.get(LoanRequestApi .class);
    }

    /**
     * 实际提交 银行卡 验证码.
     *
     * @param verifyCode
     */
    private void submitBankInfo(String verifyCode) {
        // Stops at the first failing check. validateMobile returns true when it rejects the
        // number.
        if (!validateInput()) {
            return;
        }

        if (validateMobile()) {
            return;
        }
        // Every caller shown passes an empty verifyCode. The code itself is checked later through
        // checkVerifyCode.
        BankInfoResult bankInfoResult = new BankInfoResult(bankCode, bankNumber, bankProvince, bankCity, mobile, verifyCode);
        bankInfoResult.banktype = bankType;
        // The key joins the mobile, bankCode, bankNumber and bankName, so the countdown is tracked
        // per combination. Changing any of them gives a different key.
        if (CountdownUtils.isExpired(getSubmitKey())) { //验证码 已超时，重新发送
            showProgress(R.string.base_dialog_text_submit);
            bankPresenter.bindBankCard(bankInfoResult);
        } else {//未超时，不需要再走提交流程，只需要弹出验证码弹窗.
            showRemindDialog();
        }
    }

    /**
     * 校验 卡名，卡号，银行 是否为空.
     */
    private boolean validateInput() {
        // Checks in order: card number, bank row visible, bank label, mobile. The first failure
        // shows its message and returns false.
        String bankNumber = cardNumberEdit.getText().toString().trim();
        if (SignUtil.isEmptyObject(bankNumber)) {
            showError(getString(R.string.bank_bind_card_number_hint));
            cardNumberEdit.requestFocus();
            return false;
        }

        //检测银行采用OCR 是否选择了储蓄卡 来录入 .
        if (SignUtil.isNotNullOrEmpty(bankNumber) && contentLayout2.getVisibility() != View.VISIBLE) {
            showError(getString(R.string.bank_card_info_bank_class_tips_1));
            return false;
        }
        // The bank name is read from the label, not from bankCode.
        String bankName = bankPickerView.getText().toString();
        if (SignUtil.isEmptyObject(bankName)) {
            showError(getString(R.string.bank_bind_card_bank_hint));
            return false;
        }

        String mobile = mobileEdit.getText().toString().trim();
        if (StringUtils.isEmpty(mobile)) {
            showError(getString(R.string.bank_bind_mobile_tips));
            return false;
        }
        // On success the error is cleared and the label and space-free number are stored. The
        // mobile is stored only in validateMobile.
        showError("");
        this.bankName = bankName;
        /**
         * 清除空格，避免用户输入空格影响 验证.
         */
        this.bankNumber = bankNumber.replaceAll(" ", "");
        return true;
    }

    private TextWatcher cardNumberWatcher;
    private TextView saveButton;
    private TextView bankPickerView;
    private View contentLayout2;
    private View contentLayout3;


    /**
     * The result starts as "card field non-empty" and can only turn true later. It equals card
     * present, or bank row visible with a name, or mobile row visible with a mobile. As a side
     * effect it stores the label into bankName.
     */
    private boolean canSave() {
        boolean ensureable = SignUtil.isNotNullOrEmpty(cardNumberEdit.getText().toString().trim());
        if (contentLayout2.getVisibility() == View.VISIBLE) {
            String name = bankPickerView.getText().toString();
            if (SignUtil.isNotNullOrEmpty(name)) {
                this.bankName = name;
                ensureable = true;
            }
        }
        if (contentLayout3.getVisibility() == View.VISIBLE) {
            String mobile = mobileEdit.getText().toString().trim();
            if (StringUtils.isNotEmpty(mobile)) {
                ensureable = true;
            }
        }
        // Because this runs on every edit to the card or mobile field, those edits also hide any
        // shown error.
        showError("");
        return ensureable;
    }

    /**
     * Returns true when the mobile is rejected. An empty value only takes focus with no message,
     * and a malformed value also shows the format error. A valid value is stored in mobile.
     */
    private boolean validateMobile() {
        String mobile = mobileEdit.getText().toString().trim();
        if (StringUtils.isEmpty(mobile)) {
            mobileEdit.requestFocus();
            return true;
        }
        if (!StringUtils.isMobileNumber(mobile)) {
            /**
             * 手机号格式错误
             */
            showError(getString(R.string.register_activity_mobile_error));
            mobileEdit.requestFocus();
            return true;
        }

        this.mobile = mobile;
        return false;
    }

    /**
     * 显示离开页面 的 退出确认对话框.
     */
    void showExitDialog() {
        // A new dialog is built on each call. The back button dismisses it and finishes the
        // activity, and the stay button only dismisses it.
        final AffirmCancelDialog dialog = new AffirmCancelDialog(activity);
        dialog.setTitleVisible(false);
        dialog.setMessage(getString(R.string.identity_auto_dialog_message_2));
        dialog.setCancelButton(getString(R.string.identity_auto_dialog_back), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                activity.finish();
            }
        });
        dialog.setOkButton(getString(R.string.identity_auto_dialog_stay_on), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * 显示银行选择器
     */
    private void showBankPicker() {
        // Built once with bankRecords as they are at that moment. A selection stores the code and
        // shows the name, which also refreshes the Save state.
        if (bankPickerPopup == null) {
            bankPickerPopup = new BankPickerDialog(activity, bankRecords);
            bankPickerPopup.setOnBankSelectedListener(new BankPickerDialog.OnBankSelectedListener() {
                @Override
                public void onBankSelected(String bankcode, String bankName) {
                    bankCode = bankcode;
                    setBankName(bankName);
                }
            });
        }
        // Preselects the bank currently in bankCode.
        bankPickerPopup.selectBank(bankCode);
        bankPickerPopup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 显示城市
     */
    private void showCityPicker() {
        // Built once with the province and city lists. A selection stores the province, and the
        // city only when the city name is non-empty.
        if (cityPickerPopup == null) {
            cityPickerPopup = new CityPickerDialog(activity, provinceRecords, cityRecords);
            cityPickerPopup.setTitleText(getString(R.string.bank_bind_dialog_city_title));
            cityPickerPopup.setOnAreaSelectedListener(new CityPickerDialog.OnAreaSelectedListener() {
                @Override
                public void onAreaSelected(String province, String provinceName, String city, String cityName) {
                    bankProvince = province;
                    if (!StringUtils.isEmpty(cityName)) {
                        bankCity = city;
                    } else {
                        bankCity = "";
                    }

                }
            });
        }

        // Preselects the area currently stored.
        cityPickerPopup.selectArea(bankProvince, bankCity);
        cityPickerPopup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 重写返回结果
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty grant array is ignored. -1 is PackageManager.PERMISSION_DENIED: a permanent
        // denial opens the settings prompt, and other denials ask again. A grant opens the camera.
        if (requestCode == 6) {
            if (grantResults.length == 0) {
                return;
            }
            if (grantResults[0] == -1) {
                if (PermissionHelper.isPermanentlyDenied(activity, permissions[0])) {
                    showCameraPermissionDialog();
                } else {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 6);
                }
            } else {
                startOcrCapture();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the references to the two pickers and resultDialog.
        if (bankPickerPopup != null) {
            bankPickerPopup = null;
        }
        if (cityPickerPopup != null) {
            cityPickerPopup = null;
        }
        if (resultDialog != null) {
            resultDialog = null;
        }
    }

    void showCameraPermissionDialog() {
        // Built once. Its OK button opens the app details settings, and onResume closes it once
        // the camera is granted.
        if (permissionDialog == null) {
            permissionDialog = new AffirmCancelDialog(activity);
            permissionDialog.setMessage(getString(R.string.permission_camera_dialog));
            permissionDialog.setOkButton(getString(R.string.base_set), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent settingsIntent = ActivityNavigator.appDetailsSettingsIntent((Context) activity);
                    startActivity(settingsIntent);
                }
            });
        }
        permissionDialog.show();
    }

    /**
     * 启动摄像头扫描 界面
     */
    void startOcrCapture() {
        // Its result comes back through onActivityResult.
        OcrHelper.startOcrCapture(activity);
    }

    /**
     * Keeps the Save button enabled state equal to canSave after every edit of the given field.
     */
    public void bindSaveButtonState(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                saveButton.setEnabled(canSave());
            }
        });
    }

    /**
     * An empty name shows the hint in place of text. The Save state is recomputed after every
     * change.
     */
    private void setBankName(String bankName) {
        if (StringUtils.isEmpty(bankName)) {
            bankPickerView.setHint(R.string.bank_bind_card_bank_hint_tip);
        }
        bankPickerView.setText(bankName);
        saveButton.setEnabled(canSave());
    }

    //验证码弹框
    private void showRemindDialog() {
        // The dialog is built once. Submit shows loading and sends the code with checkVerifyCode.
        // Resend calls submitBankInfo(""), which sends again only after the countdown for the
        // current key has expired and otherwise just reopens this dialog.
        String phone = mobileEdit.getText().toString().trim();
        if (remindDialog == null) {

            remindDialog = new VerifyCodeDialog(activity);
            remindDialog.setListener(new VerifyCodeDialog.VerifyCodeDialogListener() {
                @Override
                public void onSubmit(String verifyCode) {
                    remindDialog.showLoading();
                    bankPresenter.checkVerifyCode(verifyCode,1);
                }

                @Override
                public void onResend(String verifyCode) {
                    submitBankInfo("");
                }

                @Override
                public void onClose() {

                }
            });
        }
        // Shows the mobile currently in the field, which may differ from the one last submitted.
        remindDialog.setMobile(phone);
        remindDialog.setBottomTip(getString(R.string.bank_bind_dialog_remind1));
        // 120000 ms is two minutes, tracked under the same key that submitBankInfo checks.
        remindDialog.startCountdown(120000, getSubmitKey());
        remindDialog.show();
    }

    /**
     * An empty tip hides the error view. A non-empty tip shows it and hides remindLabel. Every
     * tip, including empty ones, is reported through ToastUtils.
     */
    private void showError(String tip) {
        if (StringUtils.isEmpty(tip)) {
            errorTipsView.setVisibility(View.GONE);
        } else {
            errorTipsView.setVisibility(View.VISIBLE);
            remindLabel.setVisibility(View.GONE);
        }
        errorTipsView.setText(tip);
        ToastUtils.reportToastEvent(tip);
    }

    /**
     * A plain concatenation with no separators. For example, a mobile of "13800000000", code
     * "B01", number "62220212" and name "X" gives "13800000000B0162220212X".
     */
    private String getSubmitKey() {
        return mobileEdit.getText().toString().trim() + bankCode + bankNumber + bankName;
    }

    /**
     * Attached to the card field in bindViews. It acts only when the field loses focus.
     */
    private class CardFocusListener implements ClearEditText.FocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                String bankNumber = cardNumberEdit.getText().toString().trim();
            }
        }
    }
}
