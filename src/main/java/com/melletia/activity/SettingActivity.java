/*
 * Lets the user choose the grid size with plus and minus buttons and returns it to the caller. The
 * value lives in the "state" preferences under "grid size": onResume reads it (default 18) and
 * onPause writes it. The OK button returns it with result code 115, the code MainActivity checks
 * before resetting its canvas.
 */
package com.melletia.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melletia.app.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class SettingActivity extends Activity {
	
	private TextView sizeText;
	private SharedPreferences preferences;
	private int size;
	View.OnClickListener oclPlusMinus = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btMinus:
				// Keeps the size within 1–20: minus at 1 and plus at 20 do nothing.
				if (size != 1) {
					size--;
					sizeText.setText(size + "");
				}
				break;
			case R.id.btPlus:
				if (size != 20) {
					size++;
					sizeText.setText(size + "");
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_done);

		preferences = getSharedPreferences("state", MODE_PRIVATE);

		sizeText = findViewById(R.id.stTvSize);

		findViewById(R.id.btPlus).setOnClickListener(oclPlusMinus);
		findViewById(R.id.btMinus).setOnClickListener(oclPlusMinus);

		// this button serves as Ok
		Button btOk = findViewById(R.id.btCl2);
		btOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.putExtra("grid size", size);
				// 115 must match the check in MainActivity.onActivityResult.
				setResult(115, i);
				finish();
			}
		});

		AdView adView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	@Override
	protected void onResume() {
		// Re-read on every resume, so the text always shows the stored value.
		size = preferences.getInt("grid size", 18);
		sizeText.setText("" + size);
		super.onResume();
	}

	@Override
	protected void onPause() {
		SharedPreferences.Editor editor = preferences.edit();
		// Saved even when the screen is left with Back, so MainActivity picks up the size at its
		// next onCreate.
		editor.putInt("grid size", size);
		editor.commit();
		super.onPause();
	}

}
