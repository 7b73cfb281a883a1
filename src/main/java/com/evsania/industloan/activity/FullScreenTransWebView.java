package com.evsania.industloan.activity;

/**
 * Full-screen H5 page shown over the screen that opened it (translucent theme in the manifest):
 * operation pop-ups and the credit dialog. Loading, error and reload behave as in WebActivity.
 */
public class FullScreenTransWebView extends WebActivity {
}
