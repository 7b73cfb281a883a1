/*
 * Loads an image file into this ImageView at reduced resolution. setBitmapByFilePath checks the
 * path and the file, then decodeSampledBitmap reads only the image size and picks a power-of-two
 * sample size so that both sides fit the given bound. It then decodes the pixels with that sample
 * size.
 */
package com.evsania.industloan.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evsania.industloan.platform.util.Logger;
import com.evsania.industloan.platform.util.SignUtil;

import java.io.File;

/**
 * ImageView that shows a down-sampled bitmap loaded from a file path.
 */
public class LoadImageView extends ImageView {

    public LoadImageView(Context context) {
        super(context);
    }

    public LoadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LoadImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setBitmapByFilePath (String path, int size){
        // Returns with the image unchanged when the path is empty or the file does not exist; size
        // bounds both height and width.
        if (!SignUtil.isEmptyObject(path)){
            File file = new File(path);
            if (!file.exists()) return;
            Bitmap bitmap = decodeSampledBitmap(path,size,size);
            // When decoding ran out of memory the bitmap is null, and setting it clears the image.
            setImageBitmap(bitmap);
        }
    }


    private Bitmap decodeSampledBitmap (String filePath, int newHeight,int newWidth){
        BitmapFactory.Options op = new BitmapFactory.Options();
        // inJustDecodeBounds = true ： 解析Bitmap时，获取Bitmap的尺寸信息
        op.inJustDecodeBounds = true;
        // In this pass BitmapFactory allocates no pixels and only fills outWidth and outHeight.
        BitmapFactory.decodeFile(filePath,op);
        int outWidth = op.outWidth;
        int outHeight = op.outHeight;
        int inSampleSize = 1;
        //图片过大时，进行缩放
        if (outHeight > newHeight || outWidth > newWidth) {
            // Doubles the sample size while either side still exceeds the limit. For example,
            // 4000×3000 with a limit of 1000 goes 1 → 2 → 4; at 4 the width is 4000/4 = 1000
            // and the height 750, which stops the loop and gives 1000×750.
            while ((outHeight / inSampleSize) > newHeight
                    || (outWidth / inSampleSize) > newWidth) {
                inSampleSize *= 2;
            }
        }
        op.inJustDecodeBounds = false;
        // Turning inJustDecodeBounds off makes the second decode return real pixels at the chosen
        // sample size.
        op.inSampleSize = inSampleSize;
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(filePath,op);
            Logger.debug(null,"max size" + newHeight + "*" + newWidth);
            Logger.debug(null, "original size:"+outWidth+"*"+outHeight);
            // After the second decode, outWidth and outHeight hold the decoded size rather than
            // the file's size.
            Logger.debug(null,"output size:" + op.outWidth + "*" + op.outHeight);
        } catch (OutOfMemoryError e) {
            // OutOfMemoryError is caught, so the method returns null instead of throwing.
            e.printStackTrace();
            System.gc();
        }
        return bitmap;
    }
}
