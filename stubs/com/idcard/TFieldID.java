/* Stand-in for the TR OCR SDK (bank-card scan): the fields of a read card. */
package com.idcard;

public enum TFieldID {
    TBANK_NUM, TBANK_NAME, TBANK_CLASS
}
