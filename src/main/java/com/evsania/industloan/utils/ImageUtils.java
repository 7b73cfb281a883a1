/*
 * Decodes an image file scaled down to fit width and height limits, and writes a byte array to a
 * file, removing the file if writing fails.
 */
package com.evsania.industloan.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class ImageUtils {

    /**
     * Computed once when the class loads: a folder under external storage ending in a separator,
     * so file names can be appended directly.
     */
    public static String imageDownloadDir = Environment.getExternalStorageDirectory().getPath() + File.separator + "exampleapp"
            + File.separator + "imgdownload" + File.separator;

    /**
     * 根据宽高压缩图片
     */
    public static Bitmap decodeSampledBitmap(String filePath, float wLimit, float hLimit) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;//降低一下内存消耗
        // Because inJustDecodeBounds is true, this first pass only fills outWidth and outHeight
        // and returns no bitmap; the second decode below loads the pixels.
        BitmapFactory.decodeFile(filePath, options);
        options.inJustDecodeBounds = false;
        int w = options.outWidth;
        int h = options.outHeight;
        int scale = 1;
        // Example: a 3000x2000 image with wLimit 1000 gives 3000/1000 = 3, plus 2, so inSampleSize
        // is 5. BitmapFactory rounds this down to a power of two, 4. A square image uses the
        // hLimit branch.
        if (w > h && w > wLimit) {
            scale = (int) (w / wLimit) + 2;
        } else if (h >= w && h > hLimit) {
            scale = (int) (h / hLimit) + 2;
        }
        if (scale <= 0) {
            scale = 1;
        }
        options.inSampleSize = scale;
        return BitmapFactory.decodeFile(filePath, options);
    }

    public static String saveBytesToFile(byte[] bytes, String fullname) {
        // Rejects arrays shorter than three bytes and an empty name. A null array or name throws,
        // because they are used directly.
        if (bytes.length < 3 || fullname.equals(""))
            return null;// 判断是否正常图片
        OutputStream outStream = null;
        try {
            outStream = new FileOutputStream(new File(fullname));
            outStream.write(bytes, 0, bytes.length);
            outStream.close();
            // Clearing the reference after a successful close tells finally to leave the file
            // alone. On any failure the reference is still set, so finally closes the stream and
            // deletes the partial file.
            outStream = null;

            return fullname;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (Exception ignored) {
                }
                new File(fullname).delete();
            }
        }
        return null;
    }
}
