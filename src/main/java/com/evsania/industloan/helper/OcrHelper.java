package com.evsania.industloan.helper;

import android.app.Activity;
import android.content.Intent;

import com.evsania.industloan.utils.ToastUtils;
import com.idcard.TRECAPIImpl;
import com.idcard.TStatus;
import com.idcard.TengineID;
import com.turui.bank.ocr.CaptureActivity;

/**
 * Starts the bank-card OCR camera for AddBankFragment and the H5 bridge.
 */
public class OcrHelper {

    /**
     * 启动摄像头扫描 界面. The result comes back to the activity (which forwards it to its fragment)
     * with request and result code CaptureActivity.c_3.
     */
    public static void startOcrCapture(Activity activity) {
        TRECAPIImpl ocrEngine = new TRECAPIImpl();

        TStatus tStatus = ocrEngine.TR_StartUP(activity, ocrEngine.TR_GetEngineTimeKey());
        if (tStatus == TStatus.TR_TIME_OUT) {
            ToastUtils.showToast(activity, "OCR 引擎过期");
        } else if (tStatus == TStatus.TR_FAIL) {
            ToastUtils.showToast(activity, "OCR 引擎初始化失败");
        } else if (tStatus == TStatus.TR_BUILD_ERR) {
            ToastUtils.showToast(activity, "OCR 引擎绑定失败");
        }
        // The scanner reads these static fields when it starts, so they must be set before the
        // activity is launched.
        CaptureActivity.b_3 = TengineID.TIDBANK;
        CaptureActivity.h = "";
        Intent _intent = new Intent(activity, CaptureActivity.class);
        _intent.putExtra("engine", ocrEngine);
        // The request code must stay c_3 to match the check in onActivityResult.
        activity.startActivityForResult(_intent, CaptureActivity.c_3);
    }
}
