/*
 * A ToggleButton subclass that adds only the two-argument constructor the layout inflater calls
 * with the XML attributes.
 */
package com.TordeRen.DJMusic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

/**
 * The play/pause toggle. Checked means playing, so it then offers Pause.
 */
public class CToggle extends ToggleButton {

	public CToggle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
