/* Stand-in for the TR OCR SDK (bank-card scan): which card the capture screen reads. */
package com.idcard;

public enum TengineID {
    TIDBANK
}
