/*
 * Stand-in for the TR OCR SDK's engine (bank-card scan). There is no recognition engine here: the
 * capture screen (com.turui.bank.ocr.CaptureActivity) takes the card's fields from the person.
 * With no vendor engine there is no engine licence either, so there is no time key to read.
 */
package com.idcard;

import android.content.Context;

import java.io.Serializable;

public class TRECAPIImpl implements Serializable {

    public String TR_GetEngineTimeKey() {
        return "";
    }

    public TStatus TR_StartUP(Context context, String timeKey) {
        return context == null ? TStatus.TR_FAIL : TStatus.TR_OK;
    }
}
