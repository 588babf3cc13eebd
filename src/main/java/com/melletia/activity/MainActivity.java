/*
 * Hosts a pixel-drawing screen: a PaintZone canvas built from the stored grid size, a
 * current-color swatch (CC), six palette buttons, and New, Clear, Done and Help buttons.
 * Everything persists through the private preference file "state" and the cached file drawing.8bm.
 * onCreate reads the launch count and grid size, onResume reloads the cached drawing and the
 * palette, and onPause writes both back. New opens SettingActivity, whose result resets the
 * canvas. Done exports the drawing as an 800×800 JPEG to the public Pictures folder. The color in
 * use sits in the public static field choosingColor.
 */
package com.melletia.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.melletia.app.R;
import com.melletia.components.PaintZone;
import com.melletia.object.EightbitMaps;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import yuku.ambilwarna.AmbilWarnaDialog;

public class MainActivity extends FragmentActivity {

	/**
	 * Launch counter: restored in restoringPreferences, incremented once per onCreate, and written
	 * back in savePreferences.
	 */
	private int appOpen = 0;
	/**
	 * Color in use. Palette clicks and the CC picker set it, and loadColorintoPalette resets it to
	 * colorPalette[0], which happens on every onResume.
	 */
	public static int choosingColor = Color.BLACK;
	/**
	 * Grid size from the "grid size" preference (default 18); it is only used to construct the
	 * PaintZone in onCreate.
	 */
	private int size;

	/**
	 * Seven slots: index 0 backs the CC swatch, and indexes 1–6 back btCl1–btCl6. It is always
	 * replaced by a clone, so edits never reach defaultPalette.
	 */
	private int[] colorPalette;

	/**
	 * Starting colors, used when no palette was saved and when the user resets the palette.
	 */
	private int[] defaultPalette = { Color.parseColor("#913D88"),
			Color.parseColor("#be90d4"), Color.parseColor("#ff0000"),
			Color.parseColor("#f4d350"), Color.parseColor("#bdc3c7"),
			Color.parseColor("#36d7b7"), Color.parseColor("#59abe3") };

	/**
	 * Display size in pixels, filled in onCreate before the PaintZone is created.
	 */
	public static int scrHeight;
	public static int scrWidth;

	private PaintZone paintZone;
	public Button cc;
	private int lastPickedColor;

	/**
	 * Preference marker read in onResume; the value 10 means drawing.8bm should be loaded.
	 */
	private int appVer = 0;
	/**
	 * Static, but rebuilt on every onCreate; it is shown only when isLoaded() is true, because the
	 * load runs in the background.
	 */
	private static InterstitialAd interstitial;

	// Interface update
	View.OnClickListener onClickListenerInterface = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Dispatches the four control buttons by view id.
			switch (v.getId()) {
			case R.id.btHelp:
				Intent intent = new Intent(MainActivity.this,
						HelpActivity.class);
				startActivity(intent);
				break;

			case R.id.btNew:
				// behavior for New button
				// get size from size setting
				Intent i = new Intent(MainActivity.this, SettingActivity.class);
				// Request code 123 is not checked in onActivityResult; only result code 115 from
				// SettingActivity triggers a canvas reset.
				startActivityForResult(i, 123);

				break;

			case R.id.btClear:
				paintZone.clear();

				// If the ad has not finished loading, Clear just wipes the canvas.
				if (interstitial.isLoaded()) {
					interstitial.show();
				}

				break;

			case R.id.btDone:

				AlertDialog.Builder b = new AlertDialog.Builder(MainActivity.this);
				b.setTitle("Confirm");
				b.setMessage("Save ?");
				b.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Renders the grid into an 800×800 bitmap and writes it as a JPEG.
								savePhoto(paintZone.to8bitMaps().toBitmap(800,
										800));
							}
						});
				b.setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}

				});
				b.create().show();

				break;
			default:
				break;
			}
		}
	};

	// Listener for Palette, Onclick -> select , OnlongClick -> Change color
	View.OnClickListener onClickPalette = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each palette button copies its slot into both the swatch and choosingColor. Slot 0
			// is not selectable here, because CC opens the free color picker instead.
			switch (v.getId()) {
			case R.id.btCl2:
				cc.setBackgroundColor(colorPalette[2]);
				choosingColor = colorPalette[2];
				break;
			case R.id.btCl1:
				cc.setBackgroundColor(colorPalette[1]);
				choosingColor = colorPalette[1];
				break;
			case R.id.btCl3:
				cc.setBackgroundColor(colorPalette[3]);
				choosingColor = colorPalette[3];
				break;
			case R.id.btCl4:
				cc.setBackgroundColor(colorPalette[4]);
				choosingColor = colorPalette[4];
				break;
			case R.id.btCl5:
				cc.setBackgroundColor(colorPalette[5]);
				choosingColor = colorPalette[5];
				break;
			case R.id.btCl6:
				cc.setBackgroundColor(colorPalette[6]);
				choosingColor = colorPalette[6];
				break;
			default:
				break;
			}
		}
	};

	View.OnLongClickListener onLongClickPalette = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			// A long press opens the picker on that button's slot, seeded with the slot's current
			// color.
			switch (v.getId()) {
			case R.id.btCl2:
				getColorPicker(colorPalette[2], v, 2);
				break;
			case R.id.btCl1:
				getColorPicker(colorPalette[1], v, 1);
				break;
			case R.id.btCl3:
				getColorPicker(colorPalette[3], v, 3);
				break;
			case R.id.btCl4:
				getColorPicker(colorPalette[4], v, 4);
				break;
			case R.id.btCl5:
				getColorPicker(colorPalette[5], v, 5);
				break;
			case R.id.btCl6:
				getColorPicker(colorPalette[6], v, 6);
				break;
			default:
				break;
			}
			// Returning false leaves the long press unconsumed, so the click listener may also run
			// when the press is released.
			return false;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// A new ad object is created and its load starts; the show calls elsewhere check isLoaded
		// first.
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("YOUR_AD_UNIT_ID");
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);

		// Application boot up for the first 3 times show the help
		restoringPreferences();
		// The stored count is bumped before the check. A stored 2 becomes 3, which is below 4, so
		// help is shown; a stored 3 becomes 4 and is skipped.
		appOpen++;
		if (appOpen < 4) {
			Intent intent = new Intent(MainActivity.this, HelpActivity.class);
			startActivity(intent);
		}

		// Setup listeners for button
		Button btClear = findViewById(R.id.btClear);
		btClear.setOnClickListener(onClickListenerInterface);
		Button btDone = findViewById(R.id.btDone);
		btDone.setOnClickListener(onClickListenerInterface);
		Button btHelp = findViewById(R.id.btHelp);
		btHelp.setOnClickListener(onClickListenerInterface);
		Button btNew = findViewById(R.id.btNew);
		btNew.setOnClickListener(onClickListenerInterface);

		findViewById(R.id.btCl1).setOnClickListener(onClickPalette);
		findViewById(R.id.btCl2).setOnClickListener(onClickPalette);
		findViewById(R.id.btCl3).setOnClickListener(onClickPalette);
		findViewById(R.id.btCl4).setOnClickListener(onClickPalette);
		findViewById(R.id.btCl5).setOnClickListener(onClickPalette);
		findViewById(R.id.btCl6).setOnClickListener(onClickPalette);

		findViewById(R.id.btCl1).setOnLongClickListener(onLongClickPalette);
		findViewById(R.id.btCl2).setOnLongClickListener(onLongClickPalette);
		findViewById(R.id.btCl3).setOnLongClickListener(onLongClickPalette);
		findViewById(R.id.btCl4).setOnLongClickListener(onLongClickPalette);
		findViewById(R.id.btCl5).setOnLongClickListener(onLongClickPalette);
		findViewById(R.id.btCl6).setOnLongClickListener(onLongClickPalette);

		// get screen size
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		scrWidth = metrics.widthPixels;
		scrHeight = metrics.heightPixels;

		// put the paintzone object into activity
		paintZone = new PaintZone(this, size);

		// load the paintZone
		FrameLayout fl = findViewById(R.id.FLPaintZone);
		fl.addView(paintZone);

		cc = findViewById(R.id.CC);
		cc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pickColor();
			}
		});

		// Placeholder palette for now; onResume's loadPalette then overwrites it with the stored
		// colors.
		colorPalette = defaultPalette.clone();
	}

	/**
	 * On OK, the pressed button and its palette slot both take the new color, which is saved at
	 * the next onPause. choosingColor changes only when the button is later clicked.
	 */
	private void getColorPicker(int inputColor, final View v,
			final int colorIndex) {

		AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, inputColor,
				new AmbilWarnaDialog.OnAmbilWarnaListener() {
					// Executes, when user long click to select other color,
					// save current

					@Override
					public void onOk(AmbilWarnaDialog dialog, int color) {
						// color is the color selected by the user.
						v.setBackgroundColor(color);
						colorPalette[colorIndex] = color;
						lastPickedColor = color;
					}

					@Override
					public void onCancel(AmbilWarnaDialog dialog) {
						// cancel was selected by the user
						lastPickedColor = -1;
					}
				});

		dialog.show();

	}

	// restore the saved drawing and palette
	@Override
	protected void onResume() {

		// When the stored appVer is not 10 (0 on a fresh install), this resume just writes 10 and
		// keeps the canvas as built. Each later resume loads drawing.8bm.
		SharedPreferences pre = getSharedPreferences("state", MODE_PRIVATE);
		appVer = pre.getInt("appVer", 0);
		// if this the first time of running the app after update?
		if (appVer == 10) { // read the 8bm file
			EightbitMaps bitmaps;
			bitmaps = EightbitMaps.open("drawing.8bm", this);
			if (bitmaps != null) {
				// The grid is reset to the file's width before its maps are swapped in, so the
				// sizes agree. A null result from open leaves the canvas as it is.
				paintZone.reset(bitmaps.width);
				paintZone.maps = bitmaps;
				paintZone.invalidate();
			}
		} else {
			SharedPreferences.Editor editor = pre.edit();
			editor.putInt("appVer", 10);
			editor.commit();
		}

		// loadPalette just below sets the swatch and choosingColor again from colorPalette[0].
		cc.setBackgroundColor(choosingColor);

		// load previous colorPalette
		loadPalette();
		super.onResume();
	}

	// save the progress
	@Override
	public void onPause() {
		// cache the 8bm file
		paintZone.to8bitMaps().save("drawing.8bm", this);

		// Launch count and palette are saved after the drawing is cached.
		savePreferences();
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The ad is shown after any returning activity, including a SettingActivity left with
		// Back.
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
		// Only SettingActivity's OK button sets 115. Any other result leaves the canvas untouched,
		// and data is not read in that case.
		if (resultCode == 115) {
			int size = data.getIntExtra("grid size", 18);

			paintZone.reset(size);
			System.out.println(size + " ");
			// The blank resized canvas is cached right away, so the next onResume loads a grid of
			// the new size.
			paintZone.to8bitMaps().save("drawing.8bm", this);
		}
	}

	// Save preferences, including colorPalette, app status
	public void savePreferences() {
		SharedPreferences pre = getSharedPreferences("state", MODE_PRIVATE);
		SharedPreferences.Editor editor = pre.edit();

		// save app open
		editor.putInt("appOpen", appOpen);
		// All seven slots are written, slot 0 included; loadPalette relies on it.
		editor.putInt("color0", colorPalette[0]);
		editor.putInt("color1", colorPalette[1]);
		editor.putInt("color2", colorPalette[2]);
		editor.putInt("color3", colorPalette[3]);
		editor.putInt("color4", colorPalette[4]);
		editor.putInt("color5", colorPalette[5]);
		editor.putInt("color6", colorPalette[6]);
		editor.commit();
	}

	// load the saved palette, falling back to the default one
	private void loadPalette() {
		SharedPreferences pre = getSharedPreferences("state", MODE_PRIVATE);
		// 0xfffffffe is the default for slot 0 only. Getting it back means no palette was ever
		// saved, and the whole array is replaced by the defaults below.
		colorPalette[0] = pre.getInt("color0", 0xfffffffe);
		colorPalette[1] = pre.getInt("color1", Color.WHITE);
		colorPalette[2] = pre.getInt("color2", Color.WHITE);
		colorPalette[3] = pre.getInt("color3", Color.WHITE);
		colorPalette[4] = pre.getInt("color4", Color.WHITE);
		colorPalette[5] = pre.getInt("color5", Color.WHITE);
		colorPalette[6] = pre.getInt("color6", Color.WHITE);

		if (colorPalette[0] == 0xfffffffe) {
			colorPalette = defaultPalette.clone();
		}

		// Pushes the array onto the buttons and resets choosingColor to slot 0.
		loadColorintoPalette();
	}

	/**
	 * Asks before restoring the default colors. The change reaches preferences only at the next
	 * onPause.
	 */
	public void resetPalette(View v) {
		AlertDialog.Builder b = new AlertDialog.Builder(MainActivity.this);
		b.setTitle("Confirm");
		b.setMessage("Reset palette ?");
		b.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				colorPalette = defaultPalette.clone();
				loadColorintoPalette();
			}
		});
		b.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}

		});
		b.create().show();
	}

	private void loadColorintoPalette() {
		// Slot 0 colors the CC swatch, and the method ends by making it the color in use.
		findViewById(R.id.CC).setBackgroundColor(colorPalette[0]);
		findViewById(R.id.btCl1)
				.setBackgroundColor(colorPalette[1]);
		findViewById(R.id.btCl2)
				.setBackgroundColor(colorPalette[2]);
		findViewById(R.id.btCl3)
				.setBackgroundColor(colorPalette[3]);
		findViewById(R.id.btCl4)
				.setBackgroundColor(colorPalette[4]);
		findViewById(R.id.btCl5)
				.setBackgroundColor(colorPalette[5]);
		findViewById(R.id.btCl6)
				.setBackgroundColor(colorPalette[6]);

		choosingColor = colorPalette[0];
	}

	/**
	 * Runs in onCreate before appOpen is incremented and before the PaintZone is built, both of
	 * which depend on it.
	 */
	public void restoringPreferences() {
		SharedPreferences pre = getSharedPreferences("state", MODE_PRIVATE);
		appOpen = pre.getInt("appOpen", 0);

		// size
		size = pre.getInt("grid size", 18);
	}

	private void pickColor() {

		// The picker is seeded with choosingColor. OK changes the color in use and the swatch but
		// no palette slot; Cancel changes nothing.
		AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, choosingColor,
				new AmbilWarnaDialog.OnAmbilWarnaListener() {
					// Executes, when user click Cancel button
					@Override
					public void onCancel(AmbilWarnaDialog dialog) {

					}

					// Executes, when user click OK button
					@Override
					public void onOk(AmbilWarnaDialog dialog, int color) {
						choosingColor = color;
						cc.setBackgroundColor(choosingColor);
					}
				});
		dialog.show();

	}

	private void savePhoto(Bitmap bmp) {
		File path = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

		Calendar c = Calendar.getInstance();
		// Fields are zero-padded to two digits, so different moments give different names. MONTH
		// is zero-based.
		String date = fromInt(c.get(Calendar.MONTH))
				+ fromInt(c.get(Calendar.DAY_OF_MONTH))
				+ fromInt(c.get(Calendar.YEAR))
				+ fromInt(c.get(Calendar.HOUR_OF_DAY))
				+ fromInt(c.get(Calendar.MINUTE))
				+ fromInt(c.get(Calendar.SECOND));

		File imageFile = new File(path, date + "8bm.jpg");
		// Any failure shows the error toast and returns, so the success toast appears only after
		// the compress and the scan request.
		try (FileOutputStream out = new FileOutputStream(imageFile)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
			// Asks the media scanner to index the new file so it shows up in the gallery.
			scanPhoto(imageFile.toString());
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "Could not save to gallery", Toast.LENGTH_SHORT).show();
			return;
		}

		Toast toast = Toast.makeText(this, "Saved to gallery", Toast.LENGTH_SHORT);
		toast.show();
	}

	private String fromInt(int val) {
		// Pads single digits: 5 gives "05", while 42 stays "42".
		return val < 10 ? "0" + val : String.valueOf(val);
	}

	private void scanPhoto(String imageFileName) {
		// Broadcasts the file URI with ACTION_MEDIA_SCANNER_SCAN_FILE.
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(imageFileName);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
    }
}
