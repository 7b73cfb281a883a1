/*
 * Sets up process-wide state once, when the process starts and before any Activity. The Sugar ORM
 * database comes first. Then each contract interface is bound in ModuleRegistry to one presenter
 * or model built with the application context, which screens fetch by interface type. The
 * statistics SDK and display session info come last.
 */
package com.evsania.industloan.app;

import android.content.Context;

import com.evsania.industloan.cardverify.CardVerifyPresenter;
import com.evsania.industloan.cardverify.CardVerifyView;
import com.evsania.industloan.platform.base.manager.BaseApplication;
import com.evsania.industloan.platform.base.manager.ModuleRegistry;
import com.evsania.industloan.platform.base.prefs.AppConfig;
import com.evsania.industloan.presenter.bank.BankOperations;
import com.evsania.industloan.presenter.bank.BankPresenter;
import com.evsania.industloan.presenter.manager.HomePresenter;
import com.evsania.industloan.presenter.manager.HomeView;
import com.evsania.industloan.presenter.media.ImageUploadContract;
import com.evsania.industloan.presenter.media.ImageUploadPresenter;
import com.evsania.industloan.presenter.params.ParamsPresenter;
import com.evsania.industloan.presenter.params.ParamsView;
import com.evsania.industloan.presenter.request.LoanRequestApi;
import com.evsania.industloan.presenter.request.LoanRequestModel;
import com.evsania.industloan.sysmsg.SysMsgPresenter;
import com.evsania.industloan.sysmsg.SysMsgView;
import com.evsania.industloan.user.AccountPresenter;
import com.evsania.industloan.user.AccountView;
import com.evsania.industloan.user.BillListPresenter;
import com.evsania.industloan.user.BillListView;
import com.evsania.industloan.user.LoanApplyPresenter;
import com.evsania.industloan.user.LoanApplyView;
import com.evsania.industloan.user.QuestionPresenter;
import com.evsania.industloan.user.QuestionView;
import com.evsania.industloan.utils.DisplayUtils;
import com.evsania.statissdk.tracking.StatisApi;
import com.orm.SugarContext;


/**
 * The app's process start: 全局初始化：数据库、业务模块、统计, before any screen, whichever opens first.
 */
public class LoanApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        Context context = getApplicationContext();
        // Done before the modules are built and before any screen runs, so SugarRecord types such
        // as SystemMsgRecord work from the first screen.
        SugarContext.init(context);
        // Each register binds a contract type to one shared instance; screens call
        // ModuleRegistry.get with the same type, as InitActivity does with SysMsgView.class. The
        // application context keeps these long-lived objects from holding an Activity.
        ModuleRegistry.register(AccountView.class, new AccountPresenter(context));
        ModuleRegistry.register(HomeView.class, new HomePresenter(context));
        ModuleRegistry.register(LoanRequestApi.class, new LoanRequestModel(context));
        ModuleRegistry.register(LoanApplyView.class, new LoanApplyPresenter(context));
        ModuleRegistry.register(BankOperations.class, new BankPresenter(context));
        ModuleRegistry.register(CardVerifyView.class, new CardVerifyPresenter(context));
        ModuleRegistry.register(QuestionView.class, new QuestionPresenter(context));
        ModuleRegistry.register(BillListView.class, new BillListPresenter(context));
        ModuleRegistry.register(SysMsgView.class, new SysMsgPresenter(context));
        ModuleRegistry.register(ImageUploadContract.class, new ImageUploadPresenter(context));
        ModuleRegistry.register(ParamsView.class, new ParamsPresenter(context));
        // Statistics start with the app name, key and device type from AppConfig.
        StatisApi.init(context, AppConfig.appName, AppConfig.appKey, AppConfig.deviceType);
        DisplayUtils.initSessionInfo(context);
    }
}
