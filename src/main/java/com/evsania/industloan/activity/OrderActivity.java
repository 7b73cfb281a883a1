/*
 * Hosts one fragment built by FragmentFactory from the "FRAGMNET_TYPE" extra, using type 7 when
 * the extra is absent, and places it in R.id.container. The fragment is cast to BasicFragment and
 * kept in a field so that the back key can be handed to it.
 */
package com.evsania.industloan.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.evsania.industloan.R;
import com.evsania.industloan.activity.fragment.BasicFragment;
import com.evsania.industloan.utils.FragmentFactory;

public class OrderActivity extends BasicFragmentActivity {

    private BasicFragment fragment;
    private  int fragmentType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        fragmentType = getIntent().getIntExtra("FRAGMNET_TYPE", 7);
        // The cast requires FragmentFactory to return a BasicFragment for whatever type is passed.
        fragment = (BasicFragment) FragmentFactory.createFragment(fragmentType);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment);
        fragmentTransaction.commit();

    }

    /**
     * super is not called, so the fragment's goBack alone decides what back does.
     */
    @Override
    public void onBackPressed() {
        fragment.goBack();
    }
}
