/*
 * Counts a user's photos, likes and comments, derives experience from them, turns experience into
 * a level, and turns the level into a tier color. expToLvl reads the exp field and lvlToColor
 * reads the lvl field, so exp must be set first, then the level computed.
 */
package com.melletia.object;

import android.graphics.Color;

import java.io.Serializable;
import java.util.ArrayList;

public class UserInf implements Serializable {
	private static final long serialVersionUID = -2138724334916725220L;

	public int nLikes;
	public int nComments;
	public int lvlmax = 50;
	public int lvl = 0;
	public int exp = 0;
	public int nPhoto = 0;
	public ArrayList<String> photoID = new ArrayList<String>();

	public void addPhoto(String photo) {
		// Adds the same 10 per photo that calcExp counts, so the two agree while likes and
		// comments stay unchanged.
		exp += 10;
		nPhoto++;
		photoID.add(photo);
	}

	public int calcExp() {
		exp = nPhoto * 10 + nLikes * 4 + nComments * 6;
		return exp;
	}

	// total exp required to reach level l
	public static int expNeed(int l) {
		// The thresholds grow by 40, 50, 60 and so on: level 1 needs 10, level 2 needs 50, level 3
		// needs 100, and level 4 needs 160.
		int kq = 0;
		if (l == 0)
			kq = 0;
		else {
			kq = 10;
			int x = 40;
			int k = 1;
			for (int i = 1; i <= l - 1; i++) {
				kq = kq + x;
				x = x + k * 10;
				k++;
			}
		}
		return kq;

	}

	// cho 1 lvl ung voi 1 exp
	public int expToLvl() {
		// For example, exp=60 passes the thresholds for 1 (10) and 2 (50) but stops at 3 (100),
		// giving lvl=2; exp below 10 gives 0.
		int i;
		for (i = 1; expNeed(i) <= exp; i++)
			;
		lvl = i - 1;
		return lvl;
	}
	public int lvlToColor(){
		int[] accColor = {
				Color.rgb(255, 255, 255),//trang
				Color.rgb(193, 182, 182),//xams
				Color.rgb(154, 200, 227),//xanh
				Color.rgb(204, 102, 225),//tim
				Color.rgb(54, 241, 37),//xanh la
				Color.rgb(59, 59, 235),//xanh dang
				Color.rgb(255, 244, 26),//vang
				Color.rgb(255, 136, 38),//cam
				Color.rgb(223, 30, 117)//do
				};
		
		// Each color covers three levels, so any level from 24 upward gets the last color.
		if (lvl / 3 >= accColor.length)
			return accColor[accColor.length - 1];
		else{
			return accColor[lvl / 3];
		}
	}

}
