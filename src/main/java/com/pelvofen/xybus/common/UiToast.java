/*
 * Subclasses AppToast without changes, passing the Context straight to its constructor.
 */
package com.pelvofen.xybus.common;

import android.content.Context;

import com.wy.widget.AppToast;

public class UiToast extends AppToast {

	public UiToast(Context context) {
		super(context);
	}

}
