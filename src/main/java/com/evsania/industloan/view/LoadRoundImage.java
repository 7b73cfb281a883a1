/*
 * Subclass of RoundedImageView that adds no behaviour of its own; its three constructors pass
 * straight to the parent, so it inflates from layouts or is built in code with the parent's
 * rounding.
 */
package com.evsania.industloan.view;

import android.content.Context;
import android.util.AttributeSet;

import com.makeramen.roundedimageview.RoundedImageView;

/**
 * Description : Rounded image for loaded image
 */
public class LoadRoundImage extends RoundedImageView{

	public LoadRoundImage(Context context) {
		super(context);
	}

	public LoadRoundImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoadRoundImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
