/*
 * Stand-in for the oliveapp sample's ID-card captor screen. It has no camera: the person chooses an
 * image (or types the path of an image file), and that file is the captured side. Extra
 * "card_type" is 0x110 for the front and 0x111 for the back.
 * The app does not read an activity result: IdentityAuthFragment.onResume reads the app's
 * in-memory DataCache keys IS_TAKE_YITU_FRONT/BACK and ID_CARD_FRONT/BACK_FILE_PATH, so the
 * capture is put there.
 */
package com.oliveapp.liveness.sample.idcard_captor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsania.industloan.helper.DataCache;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class SampleIdcardCaptorActivity extends Activity {
    private static final int REQUEST_IMAGE = 1;

    private boolean front;
    private EditText pathInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        front = getIntent().getIntExtra("card_type", 0x110) == 0x110;
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(front ? "ID card front" : "ID card back");
        layout.addView(title);
        pathInput = new EditText(this);
        pathInput.setHint("Image file path");
        layout.addView(pathInput);
        Button choose = new Button(this);
        choose.setText("Choose image");
        choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_IMAGE);
            }
        });
        layout.addView(choose);
        Button ok = new Button(this);
        ok.setText("OK");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = new File(pathInput.getText().toString().trim());
                if (file.isFile()) {
                    deliver(file.getAbsolutePath());
                } else {
                    pathInput.setError("No such file");
                }
            }
        });
        layout.addView(ok);
        setContentView(layout);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri = data == null ? null : data.getData();
        if (requestCode != REQUEST_IMAGE || resultCode != RESULT_OK || uri == null) {
            return;
        }
        File file = new File(getFilesDir(), front ? "idcard_front.jpg" : "idcard_back.jpg");
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            deliver(file.getAbsolutePath());
        } catch (Exception e) {
            pathInput.setError("Cannot read the image");
        }
    }

    private void deliver(String path) {
        DataCache cache = DataCache.getInstance();
        cache.put(front ? "ID_CARD_FRONT_FILE_PATH" : "ID_CARD_BACK_FILE_PATH", path);
        cache.put(front ? "IS_TAKE_YITU_FRONT" : "IS_TAKE_YITU_BACK", true);
        finish();
    }
}
