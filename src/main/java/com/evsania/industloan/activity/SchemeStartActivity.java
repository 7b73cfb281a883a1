/*
 * Sets no layout of its own. On creation it hands straight over to
 * ActivityNavigator.startActivityThenFinish for MainActivity, passing no bundle.
 */
package com.evsania.industloan.activity;

import android.app.Activity;
import android.os.Bundle;

import com.evsania.industloan.utils.ActivityNavigator;

/**
 * Scheme
 * 启动后直接跳转到主页
 */
public class SchemeStartActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityNavigator.startActivityThenFinish(this, MainActivity.class, null, true);
    }
}
