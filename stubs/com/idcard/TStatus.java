/* Stand-in for the TR OCR SDK (bank-card scan): engine start-up status. */
package com.idcard;

public enum TStatus {
    TR_OK, TR_FAIL, TR_TIME_OUT, TR_BUILD_ERR
}
