/*
 * Shows a bank card read by OCR and lets the user correct the number before confirming. The card
 * fields come from the "EXTRA_KEY_RESULT" extra, the image from the static CaptureActivity.j, and
 * the bank code from looking up the bank name in LocalRecordStore. The number is split across five
 * edit boxes, and on confirm the boxes are joined again and returned with the name, code and class
 * as the activity result.
 */
package com.evsania.industloan.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.idcard.CardInfo;
import com.idcard.TFieldID;
import com.evsania.industloan.R;
import com.evsania.industloan.utils.LocalRecordStore;
import com.turui.bank.ocr.CaptureActivity;

public class BankORCResultActivity extends BasicActivity implements View.OnClickListener {

    private EditText numberBox1, numberBox2, numberBox3, numberBox4, numberBox5;

    private String bankName, bankNumber, bankCode, bankClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_orc_result);
        initContent();
    }

    void initContent() {
        Intent intent = getIntent();

        findViewById(R.id.header_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.header_title)).setText(R.string.bank_bind_orc_result_title);

        // Assumes the extra is present; the fields below are read from it directly.
        CardInfo cardInfo = (CardInfo) intent.getSerializableExtra("EXTRA_KEY_RESULT");
        bankNumber = cardInfo.getFieldString(TFieldID.TBANK_NUM);
        // Spaces are removed so the four-character groups count digits only. For example, "6222
        // 0200" becomes "62220200".
        bankNumber = bankNumber.replaceAll(" ", "");
        bankName = cardInfo.getFieldString(TFieldID.TBANK_NAME);
        bankClass = cardInfo.getFieldString(TFieldID.TBANK_CLASS);

        // The bitmap is left behind by the capture screen and is shown only when it exists.
        Bitmap bmp = CaptureActivity.j;
        if (bmp != null) {
            ((ImageView) findViewById(R.id.imageView1)).setImageBitmap(bmp);
        }

        bankCode = LocalRecordStore.getBankCode(bankName);

        findViewById(R.id.tv_bank_orc_result_ok).setOnClickListener(this);

        numberBox1 = (EditText) findViewById(R.id.tv_bank_number1);
        numberBox2 = (EditText) findViewById(R.id.tv_bank_number2);
        numberBox3 = (EditText) findViewById(R.id.tv_bank_number3);
        numberBox4 = (EditText) findViewById(R.id.tv_bank_number4);
        numberBox5 = (EditText) findViewById(R.id.tv_bank_number5);

        // With an empty number, every box stays blank.
        if (!TextUtils.isEmpty(bankNumber)) {
            fillBankNumberFields();
        }
    }

    private void fillBankNumberFields() {
        // Shorter numbers leave the later boxes short or empty. For example,
        // "1234567890123456789" fills 1234/5678/9012/3456, and the fifth box gets 789.
        numberBox1.setText(numberPart(0, 4));
        numberBox2.setText(numberPart(4, 8));
        numberBox3.setText(numberPart(8, 12));
        numberBox4.setText(numberPart(12, 16));

        // The fifth box appears only for numbers longer than 16 characters.
        if (bankNumber.length() > 16) {
            numberBox5.setVisibility(View.VISIBLE);
            numberBox5.setText(bankNumber.substring(16));
        } else {
            numberBox5.setVisibility(View.GONE);
        }
    }

    /**
     * Both bounds are clamped to the length, so short numbers never throw. For a 10-digit number,
     * numberPart(8, 12) gives the last two digits and numberPart(12, 16) gives "".
     */
    private String numberPart(int start, int end) {
        int len = bankNumber.length();
        return bankNumber.substring(Math.min(start, len), Math.min(end, len));
    }

    private void collectBankNumber() {

        String s1, s2, s3, s4, s5;

        s1 = numberBox1.getText().toString().trim();
        s2 = numberBox2.getText().toString().trim();
        s3 = numberBox3.getText().toString().trim();
        s4 = numberBox4.getText().toString().trim();
        s5 = numberBox5.getText().toString().trim();

        // The fifth box is joined even when hidden; it holds text only if fillBankNumberFields
        // filled it.
        bankNumber = s1 + s2 + s3 + s4 + s5;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.tv_bank_orc_result_ok:
                returnResult();
                break;
        }
    }

    void returnResult() {

        // Must run first, so the user's edits are returned rather than the raw OCR number.
        collectBankNumber();

        Intent intent = new Intent();
        intent.putExtra("bankName", bankName);
        intent.putExtra("bankCode", bankCode);
        intent.putExtra("bankNumber", bankNumber);
        intent.putExtra("bankClass", bankClass);
        // Every extra is returned as read, except the number, which reflects the user's edits.
        setResult(RESULT_OK, intent);

        finish();
    }

    @Override
    public void onBackPressed() {
        // Leaves without setting a result.
        super.onBackPressed();
        finish();
    }

}
