/*
 * Turns integer codes into fragments. One switch maps a page type to a detail fragment, and
 * another maps the home status code to the matching home-screen fragment. For two home statuses
 * the choice also depends on flags kept in PreferenceStore. The start helpers open an activity
 * with the page type stored in the Intent extra "FRAGMNET_TYPE", optionally with a Bundle and a
 * request code.
 */
package com.evsania.industloan.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evsania.industloan.activity.fragment.AddBankFragment;
import com.evsania.industloan.activity.fragment.AddBankMyFragment;
import com.evsania.industloan.activity.fragment.AddCreditBankFragment;
import com.evsania.industloan.activity.fragment.BasicFragment;
import com.evsania.industloan.activity.fragment.ForgetPasswordFragment;
import com.evsania.industloan.activity.fragment.H5BasicInfoFragment;
import com.evsania.industloan.activity.fragment.H5ContactFragment;
import com.evsania.industloan.activity.fragment.IdentityAuthFragment;
import com.evsania.industloan.activity.fragment.MessageListFragment;
import com.evsania.industloan.activity.fragment.ModifyDrawingsPasswordFragment;
import com.evsania.industloan.activity.fragment.ModifyMobileFragment;
import com.evsania.industloan.activity.fragment.MoreFeedBackFragment;
import com.evsania.industloan.activity.fragment.MoreInfoFragment;
import com.evsania.industloan.activity.fragment.MyBankListFragment;
import com.evsania.industloan.activity.fragment.OperatorFragment;
import com.evsania.industloan.activity.fragment.OrderListFragment;
import com.evsania.industloan.activity.fragment.ProgressFragment;
import com.evsania.industloan.activity.fragment.SafeSetFragment;
import com.evsania.industloan.activity.fragment.ShootFaceFragment;
import com.evsania.industloan.activity.fragment.TemplateFragment;
import com.evsania.industloan.activity.fragment.VideoFragment;
import com.evsania.industloan.activity.fragment.VideoRecordFragment;
import com.evsania.industloan.activity.fragment.home.AutoRepaymentFragment;
import com.evsania.industloan.activity.fragment.home.BaseHomeFragment;
import com.evsania.industloan.activity.fragment.home.ComputerAuditFragment;
import com.evsania.industloan.activity.fragment.home.DrawingsPasswordFragment;
import com.evsania.industloan.activity.fragment.home.DrawingsProgressFragment;
import com.evsania.industloan.activity.fragment.home.ErrorFragment;
import com.evsania.industloan.activity.fragment.home.NewHomeFragment;
import com.evsania.industloan.activity.fragment.home.NewOverdueFragment;
import com.evsania.industloan.activity.fragment.home.NewRepaymentFragment;
import com.evsania.industloan.activity.fragment.home.NoLimitFragment;
import com.evsania.industloan.activity.fragment.home.QuestionTimeoutFragment;
import com.evsania.industloan.activity.fragment.home.RecoverAllLimitFragment;
import com.evsania.industloan.activity.fragment.home.RepaymentFragment;
import com.evsania.industloan.activity.fragment.home.ServiceChargeRepaymentIngFragment;
import com.evsania.industloan.activity.fragment.home.ServiceFeeFinishedFragment;
import com.evsania.industloan.activity.fragment.home.UnderReviewFragment;
import com.evsania.industloan.activity.fragment.home.WithDrawFailFragment;
import com.evsania.industloan.activity.fragment.tab.HomeWebFragment;
import com.evsania.industloan.activity.fragment.tab.LimitFragmentTemp;
import com.evsania.industloan.platform.base.prefs.PreferenceStore;

public class FragmentFactory {
    /**
     * Each call builds a new instance, and nothing is cached. The codes have gaps: any unlisted
     * number, such as 1, 3, 8, 23 or 24, leaves baseFragment null, so callers have to handle a
     * null result. The result type is Fragment, but every branch creates a BasicFragment subclass.
     */
    public static Fragment createFragment(int fragmentType) {

        BasicFragment baseFragment = null;
        switch (fragmentType) {
            case 2:
                baseFragment = new MessageListFragment();
                break;

            case 4:
                baseFragment = new ForgetPasswordFragment();
                break;

            case 5:
                baseFragment = new ModifyMobileFragment();
                break;

            case 6:
                baseFragment = new SafeSetFragment();
                break;

            case 7:
                baseFragment = new OrderListFragment();
                break;

            case 9:
                baseFragment = new AddBankFragment();
                break;

            // 101 is a separate code from 9 even though both add a bank card. Because switch cases
            // match by value, their order in the switch does not matter.
            case 101:
                baseFragment = new AddBankMyFragment();
                break;

            case 10:
                baseFragment = new MyBankListFragment();
                break;

            case 11:
                baseFragment = new AddCreditBankFragment();
                break;

            case 12:
                baseFragment = new IdentityAuthFragment();
                break;

            case 13:
                baseFragment = new H5BasicInfoFragment();
                break;

            // 15 is also the type WebUtils uses when a link's tag is loanContactVC, which shows
            // this contact fragment inside ArchivesActivity.
            case 15:
                baseFragment = new H5ContactFragment();
                break;

            case 16:
                baseFragment = new VideoFragment();
                break;

            case 17:
                baseFragment = new VideoRecordFragment();
                break;

            case 18:
                baseFragment = new MoreInfoFragment();
                break;

            case 19:
                baseFragment = new MoreFeedBackFragment();
                break;

            case 20:
                baseFragment = new ModifyDrawingsPasswordFragment();
                break;

            case 21:
                baseFragment = new DrawingsPasswordFragment();
                break;

            case 22:
                baseFragment = new ProgressFragment();
                break;
            // 14 is listed out of numeric order. That has no effect, because only the value
            // decides the match.
            case 14:
                baseFragment = new TemplateFragment();
                break;
            case 25:
                baseFragment = new OperatorFragment();
                break;
            case 26:
                baseFragment = new LimitFragmentTemp();
                break;
            case 27:
                baseFragment = new ShootFaceFragment();
                break;
        }
        return baseFragment;
    }

    /**
     * Chooses the home-screen fragment for a status code. Unlisted statuses (7, 8, 15, 21 to 25)
     * return null, so callers must handle null. Statuses 6 and 91 also read PreferenceStore flags,
     * so the result can change between calls with the same code.
     */
    public static BaseHomeFragment createHomeFragment(int currHomeStatus) {
        BaseHomeFragment baseHomeFragment = null;
        switch (currHomeStatus) {
            // These nine statuses all share the default home fragment.
            case 1:
            case 2:
            case 3:
            case 5:
            case 10:
            case 11:
            case 13:
            case 30:
            case 31:
                baseHomeFragment = new NewHomeFragment();
                break;

            case 4:
                baseHomeFragment = new UnderReviewFragment();
                break;

            case 6:
                // is_show_withdraw_fail defaults to false, so without the flag status 6 falls back
                // to NewHomeFragment.
                if (PreferenceStore.getBoolean("is_show_withdraw_fail", false)) {
                    baseHomeFragment = new WithDrawFailFragment();
                } else {
                    baseHomeFragment = new NewHomeFragment();
                }
                break;

            case 9:
                baseHomeFragment = new DrawingsProgressFragment();
                break;

            case 12:
                baseHomeFragment = new RepaymentFragment();
                break;

            case 14:
                baseHomeFragment = new ErrorFragment();
                break;

            case 16:
                baseHomeFragment = new NoLimitFragment();
                break;

            // Statuses 17 and 19 share one fragment.
            case 17:
            case 19:
                baseHomeFragment = new RecoverAllLimitFragment();
                break;

            case 18:
                baseHomeFragment = new ServiceChargeRepaymentIngFragment();
                break;

            case 20:
                baseHomeFragment = new QuestionTimeoutFragment();
                break;

            case 26:
                baseHomeFragment = new HomeWebFragment();
                break;

            case 27:
                baseHomeFragment = new NewRepaymentFragment();
                break;

            case 28:
                baseHomeFragment = new AutoRepaymentFragment();
                break;

            case 29:
                baseHomeFragment = new NewOverdueFragment();
                break;

            case 41:
                baseHomeFragment = new ComputerAuditFragment();
                break;

            case 91:
                // The flags are checked in order, and the withdraw-failure flag wins. Both true
                // gives WithDrawFailFragment, only is_show_deductsuccess true gives
                // ServiceFeeFinishedFragment, and neither gives NewHomeFragment.
                if (PreferenceStore.getBoolean("is_show_withdraw_fail", false)) {
                    baseHomeFragment = new WithDrawFailFragment();
                } else if (PreferenceStore.getBoolean("is_show_deductsuccess", false)) {
                    baseHomeFragment = new ServiceFeeFinishedFragment();
                } else {
                    baseHomeFragment = new NewHomeFragment();
                }
                break;
        }
        return baseHomeFragment;
    }

    /**
     * Every start helper writes the type under the key "FRAGMNET_TYPE", spelled this way. The
     * target activity has to read it with exactly that string to get the type.
     */
    public static void startActivityWithType(Activity context, Class clstype, int fragmentType) {
        Intent intent = new Intent(context, clstype);
        intent.putExtra("FRAGMNET_TYPE", fragmentType);
        context.startActivity(intent);
    }

    public static void startActivityWithTypeAndBundle(Context context, Class clstype, int fragmentType, Bundle bundle) {
        Intent intent = new Intent(context, clstype);
        intent.putExtra("FRAGMNET_TYPE", fragmentType);
        // putExtras merges the bundle after the type is set, so a bundle holding its own
        // FRAGMNET_TYPE entry would replace the value passed in.
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void startActivityForResultWithType(Activity context, Class clstype, int fragmentType,int requestCode) {
        Intent intent = new Intent(context, clstype);
        intent.putExtra("FRAGMNET_TYPE", fragmentType);
        // requestCode comes back to the calling activity's onActivityResult when the started
        // activity finishes.
        context.startActivityForResult(intent,requestCode);
    }

    public static void startActivityForResultWithTypeAndBundle(Activity context, Class clstype, int fragmentType,int requestCode,Bundle bundle) {
        Intent intent = new Intent(context, clstype);
        intent.putExtra("FRAGMNET_TYPE", fragmentType);
        intent.putExtras(bundle);
        context.startActivityForResult(intent,requestCode);
    }
}
