package fr.pelnenia.tools;

import java.util.Random;

/*  ============================================================================= */
/*                File:  StringXor.java                                              */
/*  ----------------------------------------------------------------------------- */
/*   Description:  To scramble string (symmetric cipher based on xor cipher        */
/*   c_i -> xor(c_i, key_i) , key_i is incremented each time                       */
/*  ============================================================================= */

public class StringXor {

	public static String transform( String data, int key ) {
		char[] array  = data.toCharArray();
		// This is the same array, so each character is read before it is overwritten.
		char[] array0 = array;
		int    size   = array.length;
		int    shift  = (2 + 2);
		int    period = ((shift << shift + 1) - 1);
		// shift 4 gives period 127 and shield 127 ^ 32 = 95. Only bits 0 to 4 and bit 6 of each
		// character change.
		int    shield = period ^ (1 << shift + 1);
		/* 
		 * xor each character with the masked, incremented key
		 */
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
