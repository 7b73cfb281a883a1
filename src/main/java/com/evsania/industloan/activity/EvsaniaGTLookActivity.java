/*
 * An Activity that only runs the normal Activity setup and then passes itself to the
 * GTServiceManager singleton's onActivityCreate.
 */
package com.evsania.industloan.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.igexin.sdk.GTServiceManager;

public class EvsaniaGTLookActivity extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GTServiceManager.getInstance().onActivityCreate(this);
    }
}
