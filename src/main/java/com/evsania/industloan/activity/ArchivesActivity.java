/*
 * Hosts a single fragment chosen at launch and hands it this activity's back presses, permission
 * results and activity results. onCreate reads the fragment type from the intent, FragmentFactory
 * builds the fragment, and the fragment replaces the container view. The fragment field is set in
 * onCreate and every later callback uses it, so it must be non-null before any of them runs.
 */
package com.evsania.industloan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.evsania.industloan.R;
import com.evsania.industloan.activity.fragment.BasicFragment;
import com.evsania.industloan.utils.FragmentFactory;

public class ArchivesActivity extends BasicFragmentActivity {

    private BasicFragment fragment;
    private int fragmentType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archives_fragment);
        Intent intent = getIntent();
        // Callers must put the type under this exact key, spelled as it stands here; when the
        // extra is missing, the type is -1.
        fragmentType = intent.getIntExtra("FRAGMNET_TYPE", -1);
        initFragment();
    }

    private void initFragment(){
        fragment = (BasicFragment) FragmentFactory.createFragment(fragmentType);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container,fragment);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the fragment alone decides whether the activity closes.
        fragment.goBack();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        fragment.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The activity's own handling runs first, then the same result goes to the hosted
        // fragment.
        fragment.onActivityResult(requestCode, resultCode, data);
    }
}
