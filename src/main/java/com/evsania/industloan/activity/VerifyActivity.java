/*
 * Hosts a single fragment picked by the FRAGMNET_TYPE extra through FragmentFactory, and passes
 * each onActivityResult call on to it.
 */
package com.evsania.industloan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.evsania.industloan.R;
import com.evsania.industloan.utils.FragmentFactory;

public class VerifyActivity extends BasicFragmentActivity {
    Fragment fragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);
        // Defaults to type 9 when the extra is missing. Unlike SecurityActivity, the result is
        // kept as a plain Fragment.
        int fragmentType = getIntent().getIntExtra("FRAGMNET_TYPE", 9);
        fragment = FragmentFactory.createFragment(fragmentType);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, fragment);
        ft.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The stored fragment receives every result, whatever request code it carries, after the
        // superclass's own dispatch.
        fragment.onActivityResult(requestCode, resultCode, data);
    }
}
