/*
 * Shows the help layout until its Done button is pressed.
 */
package com.melletia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.melletia.app.R;

/**
 * Shows how to use the app. Done closes it.
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_help);

		findViewById(R.id.helpbtDone).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// finish() ends only this activity, so the screen that started it shows again.
				finish();
			}
		});
	}
}
