/*
 * Inflates the activity_tutorial layout when the activity is created; it holds no state and
 * handles no input.
 */
package com.TordeRen.DJMusic;

import android.app.Activity;
import android.os.Bundle;

/**
 * Instructions: the seven introduction pages, one under another, in a scrolling view.
 */
public class Tutorial extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);
	}
}
