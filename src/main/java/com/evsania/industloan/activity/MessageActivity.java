/*
 * Hosts a single fragment chosen by FragmentFactory from the int extra "FRAGMNET_TYPE", using type
 * 2 when the extra is absent. The fragment replaces whatever is in R.id.container once, during
 * onCreate.
 */
package com.evsania.industloan.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.evsania.industloan.R;
import com.evsania.industloan.utils.FragmentFactory;

public class MessageActivity extends BasicFragmentActivity {

    private int fragmentType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        // Callers must use this key exactly as spelled.
        fragmentType = getIntent().getIntExtra("FRAGMNET_TYPE", 2);
        Fragment fragment = FragmentFactory.createFragment(fragmentType);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment);
        fragmentTransaction.commit();

    }

    @Override
    protected void initView() {

    }

    /**
     * Messages sent to this activity are ignored.
     */
    @Override
    protected void handleMessage2(Message msg) {

    }


}
