/*
 * Turns a char array into a String holding the same characters.
 */
package unnamed;

/**
 * The texts that ItemDialog writes in code form. The project decodes none of its hidden texts:
 * a text is handed on as it stands.
 */
final class StringCodec {

	private StringCodec() {
	}

	/** The text of the characters, unchanged. */
	static String decode(char[] chars) {
		// The String holds its own copy, so later changes to chars do not reach it; a null array
		// throws NullPointerException.
		return new String(chars);
	}
}
