/*
 * Stand-in for the PhotoPicker library's picker screen. The person chooses images (or types image
 * file paths, one per line); OK returns those paths, at most the "MAX_COUNT" extra, in
 * KEY_SELECTED_PHOTOS with RESULT_OK. Back returns RESULT_CANCELED.
 */
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

public class PhotoPickerActivity extends Activity {
    private static final int REQUEST_IMAGE = 1;

    private EditText pathsInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike the library's picker, which shows a grid of the device's photos to tick, this
        // stub builds a plain list of file paths to type, plus a button that opens the system's
        // content chooser. Each image chosen there is first copied into the cache directory, so
        // that a file path can be returned.
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        pathsInput = new EditText(this);
        pathsInput.setHint("Image file paths, one per line");
        layout.addView(pathsInput);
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
                returnPhotos();
            }
        });
        layout.addView(ok);
        setContentView(layout);
    }

    /** A chosen image is copied to a file, and its path is added as a line. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri = data == null ? null : data.getData();
        if (requestCode != REQUEST_IMAGE || resultCode != RESULT_OK || uri == null) {
            return;
        }
        File file = new File(getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            pathsInput.append((pathsInput.length() > 0 ? "\n" : "") + file.getAbsolutePath());
        } catch (Exception e) {
            pathsInput.setError("Cannot read the image");
        }
    }

    private void returnPhotos() {
        int max = getIntent().getIntExtra(PhotoPicker.EXTRA_MAX_COUNT, 1);
        ArrayList<String> photos = new ArrayList<>();
        for (String line : pathsInput.getText().toString().split("\n")) {
            String path = line.trim();
            if (path.isEmpty()) {
                continue;
            }
            if (!new File(path).isFile()) {
                pathsInput.setError("No such file: " + path);
                return;
            }
            photos.add(path);
        }
        if (photos.isEmpty() || photos.size() > max) {
            pathsInput.setError("Give 1 to " + max + " images");
            return;
        }
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, photos));
        finish();
    }
}
