/*
 * Checks UserInf's experience and level rules with plain JUnit: how photos, likes and comments add
 * up to exp, which level an exp value reaches, and the colour each level maps to.
 */
package com.melletia.object;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import org.junit.Test;

public class UserInfTest {

	@Test
	public void expComesFromPhotosLikesAndComments() {
		UserInf user = new UserInf();
		user.addPhoto("a");
		user.addPhoto("b");
		assertEquals(20, user.exp);
		user.nLikes = 3;
		user.nComments = 1;
		// 10 per photo, 4 per like and 6 per comment: 20 + 12 + 6 = 38, which calcExp also stores
		// in exp.
		assertEquals(2 * 10 + 3 * 4 + 6, user.calcExp());
		assertEquals(38, user.exp);
	}

	@Test
	public void levelIsTheHighestWhoseExpIsReachedAndGivesItsColour() {
		int[] need = { 0, 10, 50, 100, 170 };
		for (int l = 0; l < need.length; l++) {
			assertEquals(need[l], UserInf.expNeed(l));
		}
		UserInf user = new UserInf();
		// Each pair is an exp value and its level; expToLvl also sets lvl.
		int[][] expAndLevel = { { 0, 0 }, { 9, 0 }, { 10, 1 }, { 49, 1 }, { 50, 2 }, { 170, 4 } };
		for (int[] pair : expAndLevel) {
			user.exp = pair[0];
			assertEquals(pair[1], user.expToLvl());
			assertEquals(pair[1], user.lvl);
		}
		assertEquals(Color.rgb(193, 182, 182), user.lvlToColor());
		user.lvl = 2;
		assertEquals(Color.WHITE, user.lvlToColor());
		user.lvl = user.lvlmax;
		assertEquals(Color.rgb(223, 30, 117), user.lvlToColor());
	}
}
