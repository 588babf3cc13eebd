/*
 * Drives MainActivity under Robolectric through its real screens: start() launches it from the
 * launcher intent and finds the PaintZone, and helpers turn grid coordinates into pixel touches,
 * read cells back from the zone's row-major colour array, and answer the dialogs that buttons
 * open. Each test checks one behaviour by its visible effect: painted cells, palette backgrounds,
 * the static choosingColor, started intents, toasts, broadcasts and files in the public Pictures
 * folder. restart() destroys the activity and builds a new one, so anything that survives it must
 * have been stored. click() and answer() idle the main looper after each click, so posted work
 * such as showing a dialog is done before the next check.
 */
package com.melletia.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melletia.app.R;
import com.melletia.components.PaintZone;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Colours in PALETTE_IDS order. Index 0 is also the starting current colour, and index 2 is
	 * pure red, which the JPEG pixel check relies on.
	 */
	private static final int[] DEFAULT_PALETTE = { 0xff913d88, 0xffbe90d4, 0xffff0000, 0xfff4d350,
			0xffbdc3c7, 0xff36d7b7, 0xff59abe3 };
	/**
	 * Index k here matches DEFAULT_PALETTE[k], so paletteOnScreen() can be compared with it as a
	 * whole array.
	 */
	private static final int[] PALETTE_IDS = { R.id.CC, R.id.btCl1, R.id.btCl2, R.id.btCl3, R.id.btCl4,
			R.id.btCl5, R.id.btCl6 };

	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private PaintZone zone;
	/**
	 * Set by openSettings() so that SettingActivity's result can later be delivered for that same
	 * intent.
	 */
	private Intent request;

	// Starts MainActivity as the launcher does, then draws the zone once: PaintZone sets its cell
	// geometry on its first draw.
	private void start() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The check fails unless the launcher entry is MainActivity, so each test starts the
		// screen a user would see.
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		// setup() runs create, start and resume and makes the window visible, so views have their
		// laid-out size before the zone is drawn.
		controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
		main = controller.get();
		zone = (PaintZone) ((FrameLayout) main.findViewById(R.id.FLPaintZone)).getChildAt(0);
		zone.draw(new Canvas(Bitmap.createBitmap(zone.getWidth(), zone.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	private void restart() {
		// This is a full teardown, so the next start() gets a fresh instance that sees only what
		// was saved. Static fields such as MainActivity.choosingColor are not reset by it.
		controller.pause().stop().destroy();
		start();
	}

	private float centre(int k) {
		int n = zone.nMaps;
		// Cells are PaintZone.size wide with 4-pixel gaps, and equal padding on both sides centres
		// the grid. With a width of 400, 18 cells and a size of 18, padding is (400 - 68 - 324) /
		// 2 = 4, so cell 0 is centred at 13 and cell 1 at 35. The same value is used for y, which
		// assumes the top padding matches the left.
		int padding = (zone.getWidth() - 4 * (n - 1) - n * PaintZone.size) / 2;
		return padding + k * (PaintZone.size + 4) + PaintZone.size / 2f;
	}

	private void touch(int action, float x, float y) {
		// Down time, event time and meta state are all 0. dispatchTouchEvent hands the event to
		// whatever touch listener the zone has, as a real touch would.
		zone.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private void tapCell(int column, int row) {
		touch(MotionEvent.ACTION_DOWN, centre(column), centre(row));
		touch(MotionEvent.ACTION_UP, centre(column), centre(row));
	}

	private int cell(int column, int row) {
		// colorArray is row-major: cell (2, 3) of an 18-wide grid is index 18 * 3 + 2 = 56.
		return zone.maps.colorArray[zone.nMaps * row + column];
	}

	private int colorOf(int id) {
		// Palette entries hold their colour as a ColorDrawable background; any other background
		// type throws here.
		return ((ColorDrawable) main.findViewById(id).getBackground()).getColor();
	}

	private int[] paletteOnScreen() {
		int[] colors = new int[PALETTE_IDS.length];
		for (int k = 0; k < colors.length; k++) {
			colors[k] = colorOf(PALETTE_IDS[k]);
		}
		return colors;
	}

	private void click(int id) {
		main.findViewById(id).performClick();
		// Runs what the click posted, such as showing a dialog, before the caller checks anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void answer(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	// In the open colour picker, touches the top right corner of its saturation/value square and
	// returns the colour that the picker then shows as new.
	private int pickInDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		View square = dialog.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
		square.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, square.getWidth() - 1, 1, 0));
		View newColor = dialog.findViewById(yuku.ambilwarna.R.id.ambilwarna_newColor);
		// The new-colour swatch changes on the touch alone, before OK, so a test can pick a colour
		// and then drop it with Cancel.
		return ((ColorDrawable) newColor.getBackground()).getColor();
	}

	private int editPaletteEntry(int id) {
		// A long press, not a click, opens the picker for that entry, and OK stores the picked
		// colour into it.
		main.findViewById(id).performLongClick();
		int picked = pickInDialog();
		answer(DialogInterface.BUTTON_POSITIVE);
		return picked;
	}

	private String nextStarted() {
		// getNextStartedActivity removes the intent it returns, so successive calls see successive
		// starts.
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void startShowsGridPaletteAndHelpOnTheFirstThreeStarts() {
		start();
		// With nothing stored, the grid is 18 cells a side; mapssize counts cells, so 18 * 18 =
		// 324.
		assertEquals(18, zone.nMaps);
		assertEquals(18 * 18, zone.maps.mapssize);
		assertArrayEquals(DEFAULT_PALETTE, paletteOnScreen());
		assertEquals(DEFAULT_PALETTE[0], MainActivity.choosingColor);
		for (int id : new int[] { R.id.btHelp, R.id.btNew, R.id.btClear, R.id.btDone }) {
			assertTrue(main.findViewById(id).isShown());
		}
		// The first start launches HelpActivity by itself.
		assertEquals(HelpActivity.class.getName(), nextStarted());
		restart();
		assertEquals(HelpActivity.class.getName(), nextStarted());
		// With no drawing kept, the grid takes the stored size.
		controller.pause().stop().destroy();
		main.deleteFile("drawing.8bm");
		// commit() writes the value before start() reads it.
		main.getSharedPreferences("state", Context.MODE_PRIVATE).edit().putInt("grid size", 7).commit();
		start();
		// Deleting the drawing does not reset the help count: this third start still shows help.
		assertEquals(HelpActivity.class.getName(), nextStarted());
		assertEquals(7, zone.nMaps);
		restart();
		// On the fourth start nothing is launched, so help appears only on the first three.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void touchesPaintTheCellsUnderThemInTheCurrentColour() {
		start();
		click(R.id.btCl2);
		tapCell(2, 3);
		assertEquals(DEFAULT_PALETTE[2], cell(2, 3));

		click(R.id.btCl5);
		// One down and two moves along row 5 paint each cell they pass. Cell 3 is never reached,
		// so it stays white.
		touch(MotionEvent.ACTION_DOWN, centre(0), centre(5));
		touch(MotionEvent.ACTION_MOVE, centre(1), centre(5));
		touch(MotionEvent.ACTION_MOVE, centre(2), centre(5));
		assertEquals(DEFAULT_PALETTE[5], cell(0, 5));
		assertEquals(DEFAULT_PALETTE[5], cell(1, 5));
		assertEquals(DEFAULT_PALETTE[5], cell(2, 5));
		assertEquals(Color.WHITE, cell(3, 5));

		// The same cell takes a new colour.
		click(R.id.btCl1);
		tapCell(2, 5);
		assertEquals(DEFAULT_PALETTE[1], cell(2, 5));

		int[] before = zone.maps.colorArray.clone();
		// One point lies in the right-hand margin and one at y equal to the zone's width, below
		// the last row. Neither is inside a cell, so no colour may change.
		touch(MotionEvent.ACTION_DOWN, zone.getWidth() - 1, centre(1));
		touch(MotionEvent.ACTION_DOWN, centre(1), zone.getWidth());
		assertArrayEquals(before, zone.maps.colorArray);
	}

	@Test
	public void colourPickerOkMakesThePickedColourCurrentAndCancelChangesNothing() {
		start();
		click(R.id.CC);
		int picked = pickInDialog();
		// The top right corner gives a colour other than the default, so the OK check below cannot
		// pass by accident.
		assertNotEquals(DEFAULT_PALETTE[0], picked);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(picked, MainActivity.choosingColor);
		assertEquals(picked, colorOf(R.id.CC));

		click(R.id.btCl3);
		click(R.id.CC);
		pickInDialog();
		// Cancel drops the picked colour, so the current colour stays the one btCl3 set.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(DEFAULT_PALETTE[3], MainActivity.choosingColor);
		assertEquals(DEFAULT_PALETTE[3], colorOf(R.id.CC));
	}

	@Test
	public void tappingAPaletteEntryMakesItCurrent() {
		start();
		// The loop starts at 1 because index 0 is CC, the current-colour box itself.
		for (int k = 1; k < PALETTE_IDS.length; k++) {
			click(PALETTE_IDS[k]);
			assertEquals(DEFAULT_PALETTE[k], MainActivity.choosingColor);
			assertEquals(DEFAULT_PALETTE[k], colorOf(R.id.CC));
		}
	}

	@Test
	public void longPressEditsThatPaletteEntryAndKeepsItAcrossPauseAndResume() {
		start();
		int picked = editPaletteEntry(R.id.btCl4);
		assertNotEquals(DEFAULT_PALETTE[4], picked);
		assertEquals(picked, colorOf(R.id.btCl4));
		controller.pause().resume();
		assertEquals(picked, colorOf(R.id.btCl4));
		click(R.id.btCl4);
		assertEquals(picked, MainActivity.choosingColor);
		// The neighbouring entry keeps its default, so only btCl4 was changed.
		assertEquals(DEFAULT_PALETTE[3], colorOf(R.id.btCl3));
	}

	@Test
	public void resetPaletteYesBringsBackTheDefaultsAndNoKeepsTheEdits() {
		start();
		int picked = editPaletteEntry(R.id.btCl6);
		// button1 asks whether to reset the palette: No is answered first, then Yes.
		click(R.id.button1);
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(picked, colorOf(R.id.btCl6));
		click(R.id.button1);
		answer(DialogInterface.BUTTON_POSITIVE);
		// Yes restores all seven shown colours, the current-colour box included.
		assertArrayEquals(DEFAULT_PALETTE, paletteOnScreen());
	}

	@Test
	public void clearTurnsEveryCellWhite() {
		start();
		click(R.id.btCl2);
		tapCell(0, 0);
		tapCell(17, 17);
		click(R.id.btClear);
		for (int color : zone.maps.colorArray) {
			assertEquals(Color.WHITE, color);
		}
		// Clearing keeps the current colour: painting right after still uses entry 2.
		tapCell(17, 17);
		assertEquals(DEFAULT_PALETTE[2], cell(17, 17));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void doneYesSavesTheDrawingAsA800JpegInPictures() throws Exception {
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		start();
		click(R.id.btCl2);
		tapCell(0, 0);
		click(R.id.btDone);
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(0, pictures.listFiles().length);
		// Folders where the picture of this and the next seconds would go stop the write, as a full
		// disk would: no success is shown and nothing is scanned.
		Calendar c = Calendar.getInstance();
		// These are directories named for the current second and the next four: zero-based month
		// (as Calendar gives it), day, year, hours, minutes, seconds, then 8bm.jpg. Five seconds
		// leave room for the clock to tick before the save.
		for (int k = 0; k < 5; k++, c.add(Calendar.SECOND, 1)) {
			new File(pictures, String.format("%02d%02d%d%tH%tM%tS8bm.jpg", c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.YEAR), c, c, c)).mkdir();
		}
		click(R.id.btDone);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Could not save to gallery", ShadowToast.getTextOfLatestToast());
		// Besides the failure toast, no media-scan broadcast may have been sent.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
		// Removing the blocking folders leaves only the saved picture for the count below.
		for (File blocked : pictures.listFiles()) {
			assertTrue(blocked.delete());
		}

		click(R.id.btDone);
		answer(DialogInterface.BUTTON_POSITIVE);
		File[] saved = pictures.listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith("8bm.jpg"));
		byte[] jpeg = Files.readAllBytes(saved[0].toPath());
		Bitmap photo = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		assertEquals(800, photo.getWidth());
		assertEquals(800, photo.getHeight());
		// 800 / 18 gives 44 pixel cells, the grid starting at 4.
		assertClose(Color.RED, photo.getPixel(26, 26));
		// Cell (0, 0) spans x 4 to 47 and is centred at 26. Cell (1, 0) spans 48 to 91 and is
		// centred at 70; it was never painted, so it must be white.
		assertClose(Color.WHITE, photo.getPixel(70, 26));
		// The saved file is announced to the media scanner by a broadcast carrying its file URI.
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(saved[0]), scan.getData());
		assertEquals("Saved to gallery", ShadowToast.getTextOfLatestToast());
	}

	private static void assertClose(int expected, int actual) {
		// JPEG compression is lossy, so each channel may differ by up to 7; alpha is not compared.
		assertTrue(Math.abs(Color.red(expected) - Color.red(actual)) < 8);
		assertTrue(Math.abs(Color.green(expected) - Color.green(actual)) < 8);
		assertTrue(Math.abs(Color.blue(expected) - Color.blue(actual)) < 8);
	}

	// Paints cell (1, 1), then New opens SettingActivity over the paused MainActivity.
	private ActivityController<SettingActivity> openSettings() {
		start();
		click(R.id.btCl2);
		tapCell(1, 1);
		click(R.id.btNew);
		request = shadowOf(main).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), request.getComponent().getClassName());
		// MainActivity is paused while SettingActivity is in front, as on a device.
		controller.pause();
		return Robolectric.buildActivity(SettingActivity.class, request).setup();
	}

	@Test
	public void newDrawingTakesTheSizeChosenInSettings() {
		Activity setting = openSettings().get();
		TextView sizeText = setting.findViewById(R.id.stTvSize);
		// The settings screen opens at the current grid size.
		assertEquals("18", sizeText.getText().toString());
		for (int k = 0; k < 5; k++) {
			setting.findViewById(R.id.btPlus).performClick();
		}
		// Five presses stop at 20, the top of the range.
		assertEquals("20", sizeText.getText().toString());
		for (int k = 0; k < 25; k++) {
			setting.findViewById(R.id.btMinus).performClick();
		}
		// Twenty-five presses down stop at 1, the bottom of the range.
		assertEquals("1", sizeText.getText().toString());
		setting.findViewById(R.id.btPlus).performClick();
		// Tapping a colour button in settings confirms: the activity finishes with result code
		// 115.
		setting.findViewById(R.id.btCl2).performClick();
		assertTrue(setting.isFinishing());
		assertEquals(115, shadowOf(setting).getResultCode());

		// The result goes to the paused MainActivity before it resumes, as on returning from
		// settings.
		shadowOf(main).receiveResult(request, 115, shadowOf(setting).getResultIntent());
		controller.resume();
		assertEquals(2, zone.nMaps);
		// The new 2x2 drawing starts with all four cells white; the earlier painted cell is gone.
		assertArrayEquals(new int[] { Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE }, zone.maps.colorArray);
	}

	// New, + twice, Back: the drawing stays 18x18, also on the next start, though "grid size"
	// now holds 20.
	@Test
	public void backFromSettingsKeepsTheDrawingAcrossANewStart() {
		ActivityController<SettingActivity> setting = openSettings();
		setting.get().findViewById(R.id.btPlus).performClick();
		setting.get().findViewById(R.id.btPlus).performClick();
		setting.pause().stop().destroy();
		// RESULT_CANCELED with no data, as Back gives: the drawing must stay as it was.
		shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null);
		controller.resume();
		assertEquals(18, zone.nMaps);
		assertEquals(DEFAULT_PALETTE[2], cell(1, 1));

		// On a new start, the kept drawing wins over the stored size.
		restart();
		assertEquals(18, zone.nMaps);
		assertEquals(18 * 18, zone.mapssize);
		assertEquals(DEFAULT_PALETTE[2], cell(1, 1));
		assertEquals(Color.WHITE, cell(2, 1));
	}

	@Test
	public void helpOpensFromItsButtonAndDoneClosesIt() {
		start();
		// This drains the help start from the first launch, so the next intent is the one the
		// button sends.
		shadowOf(main).getNextStartedActivity();
		click(R.id.btHelp);
		Intent help = shadowOf(main).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
		Activity helpActivity = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
		helpActivity.findViewById(R.id.helpbtDone).performClick();
		assertTrue(helpActivity.isFinishing());
	}

	@Test
	public void drawingAndPaletteComeBackAfterPauseAndAfterANewStart() {
		start();
		click(R.id.btCl3);
		tapCell(4, 2);
		int picked = editPaletteEntry(R.id.btCl1);
		controller.pause().resume();
		assertEquals(DEFAULT_PALETTE[3], cell(4, 2));
		assertEquals(picked, colorOf(R.id.btCl1));

		// After a full restart, the painted cell, the edited entry and the untouched ones all come
		// back.
		restart();
		assertEquals(DEFAULT_PALETTE[3], cell(4, 2));
		assertEquals(Color.WHITE, cell(4, 3));
		assertEquals(picked, colorOf(R.id.btCl1));
		assertEquals(DEFAULT_PALETTE[2], colorOf(R.id.btCl2));
	}
}
