/*
 * Returns the MD5 digest of the input's bytes, encoded in the platform default charset, as 32
 * lowercase hex characters, or an empty string if MD5 is unavailable.
 */
package net.mivitia.smv.utility;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringManipulation {

	public String md5(String theInput) {
		
		try {
			
			MessageDigest md = MessageDigest.getInstance("MD5");
			
			md.update(theInput.getBytes());
			
			byte byteData[] = md.digest();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < byteData.length; i++) {
				// Masking with 0xFF turns negative bytes into 0-255, so each byte yields exactly
				// two hex digits.
				sb.append(String.format("%02x", byteData[i] & 0xFF));
			}
			
			return sb.toString();
			
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		return "";
		
	}
	
}
