package fr.m2m.remote;

import java.util.Random;

/**
 * This class provide a way to simply scramble a String using a int key.
 * Each character is xored with the masked key, which is incremented each time.
 */
public class StringXor {

	/**
	 * The same key applied twice restores the input, because each character gets the same mask
	 * sequence both times.
	 */
	public static String transform( int key , String data) {
		char[] array  = data.toCharArray();
		char[] array0 = array;
		int    size   = array.length;
		int    shift  = (2 + 2);
		int    period = ((shift << shift + 1) - 1);
		// shift 4 gives period (4 << 5) - 1 = 127 and shield 127 ^ 32 = 95. Key 1 masks with 1,
		// and key 96 masks with 0.
		int    shield = period ^ (1 << shift + 1);
		int from = 0;
		int upon = size;
		while ( from != upon ) {
			array[from] = (char) ((key++ & shield ) ^ array0[from] );
			from += 1;
		}
		return String.valueOf(array, 0, size);
	}

	public static int randomKey() {
		// The key falls between 1 and 75 inclusive.
		return ( new Random().nextInt( 'K' ) + 1 );
	}

}
