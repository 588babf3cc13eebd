/*
 * Draws a square grid of n by n coloured cells and lets a touch recolour one. The constructor
 * attaches a PZoneListener; update turns a point into a row and column with getPos and writes
 * MainActivity.choosingColor into the EightbitMaps colour array, stored row by row. Cell size and
 * padding are worked out on the first onDraw, since the view's width is only known after layout.
 */
package com.melletia.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.View;

import com.melletia.activity.MainActivity;
import com.melletia.object.EightbitMaps;

public class PaintZone extends View {
    
	public EightbitMaps maps;
	public static int size;
	public int nMaps, mapssize;
	private int thick = 4;
	
	private int width;
	private int padding;
	private int maxWidth;
	
	private boolean isInit = false;
	
	private int li = -1;
	private int lj = -1;
	
	
	public PaintZone(Context ct, int n) {
		super(ct);
		reset(n);
		this.setOnTouchListener(new PZoneListener(ct, PaintZone.this));
	}
	
	/**
	 * Clearing isInit makes the next draw recompute the cell size for the new n.
	 */
	public void reset(int n) {
	    maps = new EightbitMaps(n, n);
		nMaps = n;
		mapssize = maps.mapssize;
		isInit = false;
		invalidate();
	}
	
	public void update(int x, int y) {
	    // Points in the outer padding or past the last cell are ignored.
	    if (x > padding && y > padding && x < maxWidth && y < maxWidth) {
		    int i = getPos(y), j = getPos(x);
		    // A drag stays inside one cell across many touch events, so repainting happens only
		    // when the cell or its colour changes.
		    if (i!=li || j!=lj || maps.colorArray[nMaps*i+j] != MainActivity.choosingColor) {
		    	maps.colorArray[nMaps*i+j] = MainActivity.choosingColor;
		        li = i;
		        lj = j;
			    invalidate();
			}
		}	
	}
	
	// Maps a pixel coordinate to a cell index; a point inside a gap belongs to the cell before it.
	public int getPos(int toado) {
		if (toado > padding) {
			toado -= padding;
		} else return -1;
		
		int i = 0;
		// With padding 4, size 20 and thick 4, x = 30 gives 26, then 6, which is past the gap, so
		// cell 1 is returned.
		toado -= size;
		while (toado > 0) {
			if (toado <= thick) return i;
			i++;
			toado -= (thick+size);
		}
		return i;	
	}
	
	public void drawGrid(Canvas canvas) {
		ShapeDrawable s = new ShapeDrawable(new RectShape());
		s.setBounds(0, 0, width, width);
        s.getPaint().setColor(Color.parseColor("#BBADA0"));
        s.draw(canvas);
            
        // Cell c is row c / nMaps and column c % nMaps, the same layout update writes to.
        for (int c = 0; c < mapssize; c++) {
        	int i = c / nMaps;
       	    int j = c % nMaps;
       	    s.getPaint().setColor(maps.colorArray[c]);
            s.setBounds(padding + j*(thick+size), padding + i*(thick+size), padding+j*(thick+size)+size, padding + i*(thick+size)+size);
            s.draw(canvas);
        }	
	}
	
	public void clear() {
		for (int c = 0; c < mapssize; c++) {
			maps.colorArray[c] = Color.WHITE;
		}
		invalidate();
	}
	
	public EightbitMaps to8bitMaps() {
		return maps;	
	}
	
    private void init() {
		width = getWidth();
		// For width 100, nMaps 4 and thick 4, size is (100 - 20) / 4 = 20 and padding is (100 - 12
		// - 80) / 2 = 4.
		size = (width - thick*(nMaps+1)) / (nMaps);
		padding = (width - thick*(nMaps-1) - (nMaps)*size) / 2;
		// The far edge of the last cell, 96 in that example.
		maxWidth = padding + nMaps*(size+thick) - thick; 
		isInit = true;
	}
	
		
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!isInit) {
			init();
		}
	    drawGrid(canvas);	
	}
	
}
