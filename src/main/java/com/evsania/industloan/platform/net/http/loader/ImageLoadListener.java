/*
 * Callback that hands back a loaded bitmap along with its tag and target view.
 */
package com.evsania.industloan.platform.net.http.loader;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImageLoadListener {

	void onBitmapLoaded(Object tag, ImageView imgview, Bitmap bitmap);
}
