/*
 * Decodes Base64 text to a UTF-8 string with the JDK's MIME decoder, which skips line breaks and
 * other characters outside the Base64 alphabet.
 */
package com.pririnia.base64util;

import java.nio.charset.StandardCharsets;

/**
 * Base64 of the installer arguments.
 */
public class Base64 {

	public static String decode(String data) {
		return new String(java.util.Base64.getMimeDecoder().decode(data), StandardCharsets.UTF_8);
	}
}
