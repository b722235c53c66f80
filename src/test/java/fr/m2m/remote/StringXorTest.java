/*
 * Checks that transform under one random key changes the text and restores it when applied again,
 * and that both packages' versions agree, with key and text in swapped order.
 */
package fr.m2m.remote;

import static org.junit.Assert.*;

import org.junit.Test;

public class StringXorTest {

	@Test
	public void transformIsItsOwnInverseInBothPackages() {
		final String text = "scramble me";
		final int key = StringXor.randomKey();
		final String scrambled = StringXor.transform(key, text);
		assertNotEquals(text, scrambled);
		assertEquals(text, StringXor.transform(key, scrambled));
		assertEquals(scrambled, fr.pelnenia.tools.StringXor.transform(text, key));
		assertEquals(text, fr.pelnenia.tools.StringXor.transform(scrambled, key));
	}
}
