package com.melletia.components;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

// Hands each touch down and move on the paint zone to PaintZone.update, which paints the cell.
public class PZoneListener implements View.OnTouchListener {

	private PaintZone paintZone;

	public PZoneListener(Context ct, PaintZone paintZone) {
		this.paintZone = paintZone;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			paintZone.update((int) event.getX(), (int) event.getY());
		}
		return true;
	}
}
