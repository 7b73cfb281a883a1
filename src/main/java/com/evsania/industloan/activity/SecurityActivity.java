/*
 * Hosts a single BasicFragment chosen by the FRAGMNET_TYPE intent extra, built by FragmentFactory
 * and placed in R.id.container. Back presses and permission results are passed to it. The fragment
 * is kept in a field so these later callbacks reach the same instance that was committed.
 */
package com.evsania.industloan.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.evsania.industloan.R;
import com.evsania.industloan.activity.fragment.BasicFragment;
import com.evsania.industloan.utils.FragmentFactory;

/**
 * Describe: Fragment页面
 */

public class SecurityActivity extends BasicFragmentActivity {
    private int fragmentType;
    private BasicFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security);

        // Falls back to type 4 when the extra is absent. The factory result is cast to
        // BasicFragment.
        fragmentType = getIntent().getIntExtra("FRAGMNET_TYPE", 4);
        fragment = (BasicFragment) FragmentFactory.createFragment(fragmentType);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, fragment);
        ft.commit();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the default finish does not happen here, and
        // goBack alone decides what happens.
        fragment.goBack();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Android delivers empty arrays when a permission request is interrupted. Such a result is
        // dropped here rather than passed to the fragment.
        if(grantResults.length == 0) {
            return;
        }

        fragment.onRequestPermissionsResult(requestCode,permissions, grantResults);
    }
}
