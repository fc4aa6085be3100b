package com.ds.spotad;

import java.io.IOException;

/**
 * STAND-IN: this does not decode. AdConfig hands it the library's hidden endpoint strings, and
 * this project decodes none of them; it gives back the text's own bytes unchanged.
 */
final class StringDecoder {

	/**
	 * Returns the text's UTF-8 bytes as they are.
	 */
	static byte[] decode(String text) throws IOException {
		return text.getBytes("UTF-8");
	}
}
