/*
 * Holds a grid of color ints stored row by row, with its width and height, and saves or loads the
 * whole object by Java serialization in app-private files. toBitmap turns the grid into square
 * cells centered on a white bitmap. save and open work as a pair: open returns null when reading
 * fails, and save reports errors only by printing them.
 */
package com.melletia.object;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class EightbitMaps implements Serializable {
	private static final long serialVersionUID = -1902331850169830392L;
	public int colorArray[];
	public int width;
	public int height;
	public int mapssize;
	public EightbitMaps(int w, int h, int [] m) {
		width = w;
		height = h;
		
		// The array is kept by reference, and mapssize comes from its length rather than w * h, so
		// toBitmap draws exactly as many cells as the array holds.
		colorArray = m;
		mapssize = m.length;
	}
	public EightbitMaps(int w, int h) {
		width = w;
		height = h;
		
		// A new grid starts with every cell white.
		mapssize = w * h;
		colorArray = new int[mapssize];
		for (int i = 0; i < mapssize; i++) {
			colorArray[i] = Color.WHITE;
		}
	}
	
		public void save(String path, Context ct) {
			// MODE_PRIVATE replaces any existing file with this name, and any failure is printed
			// and swallowed, so the caller cannot tell whether the write succeeded.
			try (FileOutputStream fileOutputStream = ct.openFileOutput(path, Context.MODE_PRIVATE)) {
				ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
				objectOutputStream.writeObject(this);
				
				objectOutputStream.flush();
				objectOutputStream.close();				
			} catch (FileNotFoundException e) {
				System.out.println(e.toString());				
			} catch (IOException e) {
				System.out.println(e.toString());
			}
		}
		
		/**
		 * Returns null if the file is missing or unreadable, or if it holds something other than
		 * an EightbitMaps.
		 */
		static public EightbitMaps open(String path, Context ct) {
			EightbitMaps obj = null;
			try (FileInputStream fileInputStream = ct.openFileInput(path)) {
				ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
				obj = (EightbitMaps) objectInputStream.readObject();
				objectInputStream.close();
			} catch (Exception e) {
				System.out.println(e.toString());
			}
			return obj;
		}

		public Bitmap toBitmap(int w, int h){
			Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bmp);
			Paint p = new Paint();
			p.setStyle(Paint.Style.FILL);
			p.setColor(Color.WHITE);
			Rect rBackground = new Rect(0, 0, w, h);
			c.drawRect(rBackground, p);
			// largest square cell that fits both dimensions
			int cellSize = w / width;
			// For example, with w=100, h=60, width=10 and height=5, the cell size is min(10, 12) =
			// 10; width and height must be nonzero.
			int heightCellSize = h / height;
			if (cellSize > heightCellSize) {
				cellSize = heightCellSize;
			}

			// center the grid inside the bitmap
			int x = (w - width * cellSize) / 2;
			// Continuing the example: x = (100-100)/2 = 0 and y = (60-50)/2 = 5.
			int y = (h - height * cellSize) / 2;
			int left = x;
			Rect rBox = new Rect();
			for (int i = 0; i < mapssize; i++) {
				p.setColor(colorArray[i]);
				rBox.set(x, y, x + cellSize, y + cellSize);
				c.drawRect(rBox, p);
				x = x + cellSize;
				// After the last column of each row, x goes back to the left edge and y moves down
				// one cell.
				if (i % width == width - 1) {
					x = left;
					y = y + cellSize;
				}
			}
			return bmp;

		}
		
}
