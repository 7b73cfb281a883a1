/* Stand-in for the TR OCR SDK (bank-card scan): result code of a cancelled or failed scan. */
package com.ui.card;

public class TRCardScan {
    public static final int n = 2302;
}
