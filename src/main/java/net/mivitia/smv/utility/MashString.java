/*
 * Lowercases text and shifts each letter and digit forward by a repeating cycle of four offsets,
 * wrapping within a-z or 0-9. Any other character is dropped but still advances the cycle. A
 * second helper formats a millisecond duration as hours:minutes:seconds.
 */
package net.mivitia.smv.utility;

import java.util.concurrent.TimeUnit;

public class MashString {

    public static String MashString(String textToMangle) {
		
	    int[] rotations = new int[] { 2, 7 ,7, 5};

	    String lowered = textToMangle.toLowerCase();
		StringBuilder sb = new StringBuilder();
		
		int counter = 0;
		
		for (int a = 0; a < lowered.length(); a++) {

			if (lowered.charAt(a) >= 'a' && lowered.charAt(a) <= 'z') {
				char z = lowered.charAt(a);
				// For example "az" becomes "cg": 'a'+2 gives 'c', and 'z'+7 passes 'z' and wraps
				// back by 26 to 'g'.
				int x = z + rotations[counter];
				//write the encrypted char, wrapping past 'z'
				int page_size = 26;
				if (x > 'z') {
					x -= page_size;
					z = (char) x;
				} else {
					z = (char) x;
				}
				sb.append(z);
			} else if (lowered.charAt(a) >= '0' && lowered.charAt(a) <= '9') {
				char z = lowered.charAt(a);
				int x = z + rotations[counter];
				//write the encrypted char, wrapping past '9'
				int page_size = 10;
				if (x > '9') {
					x -= page_size;
					z = (char) x;
				} else {
					z = (char) x;
				}
				sb.append(z);
			}
			// The cycle advances for dropped characters too, so "a-b" gives "ci": 'a' takes offset
			// 2, '-' uses up offset 7, and 'b' takes the next 7.
			counter = counter + 1;
			if (counter >= rotations.length) {
				counter = 0;
			}
			
		}

		return sb.toString();

	}
	
	/**
	 * Hours are not capped at 24 and leftover milliseconds are truncated. For example 3,725,000 ms
	 * is 3725 s, giving "01:02:05".
	 */
	public static String formatTimeFromMillis(long themillis) {

		return String.format("%02d:%02d:%02d", 
		    TimeUnit.MILLISECONDS.toHours(themillis),
		    TimeUnit.MILLISECONDS.toMinutes(themillis) - 
		    TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(themillis)),
		    TimeUnit.MILLISECONDS.toSeconds(themillis) - 
		    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(themillis))
		);

	}
	
}
