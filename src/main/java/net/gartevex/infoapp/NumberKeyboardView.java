/*
 * A KeyboardView subclass that only passes its context and XML attributes to the platform view.
 */
package net.gartevex.infoapp;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

public class NumberKeyboardView extends KeyboardView {

	public NumberKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

}
