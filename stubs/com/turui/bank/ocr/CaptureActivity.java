/*
 * Stand-in for the TR OCR SDK's bank-card capture screen. It has no camera or recognition: the
 * person types the card number, bank name and card class, and OK returns them as a CardInfo in
 * the "cardinfo" extra with result code c_3. Back returns TRCardScan.n.
 */
package com.turui.bank.ocr;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.idcard.CardInfo;
import com.idcard.TFieldID;
import com.idcard.TengineID;
import com.ui.card.TRCardScan;

public class CaptureActivity extends Activity {
    /** Request code of the scan and result code of a read card. */
    public static final int c_3 = 2301;
    /** The card type to read; set by the caller before the start. */
    public static TengineID b_3;
    /** Set by the caller before the start. */
    public static String h;
    /** Image of the last card read; this stand-in takes no picture, so it stays as the caller left it. */
    public static Bitmap j;

    private final EditText[] inputs = new EditText[TFieldID.values().length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(TRCardScan.n, new Intent());
        String[] hints = {"Card number", "Bank name", "Card class (借记卡 / 贷记卡)"};
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (TFieldID id : TFieldID.values()) {
            EditText input = new EditText(this);
            input.setHint(hints[id.ordinal()]);
            input.setTag(id);
            if (id == TFieldID.TBANK_NUM) {
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
            inputs[id.ordinal()] = input;
            layout.addView(input);
        }
        Button ok = new Button(this);
        ok.setText("OK");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnCard();
            }
        });
        layout.addView(ok);
        setContentView(layout);
    }

    private void returnCard() {
        EditText numberInput = inputs[TFieldID.TBANK_NUM.ordinal()];
        String number = numberInput.getText().toString().replaceAll("\\s", "");
        if (!number.matches("\\d{16,19}")) {
            numberInput.setError("16 to 19 digits");
            return;
        }
        CardInfo card = new CardInfo();
        for (TFieldID id : TFieldID.values()) {
            card.setFieldString(id, inputs[id.ordinal()].getText().toString().trim());
        }
        card.setFieldString(TFieldID.TBANK_NUM, number);
        setResult(c_3, new Intent().putExtra("cardinfo", card));
        finish();
    }
}
