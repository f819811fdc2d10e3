package org.mozilla.javascript;

/**
 * Receives a callback per finished token and per inserted semicolon.
 */
public interface ITokenProcessor {
	/**
	 * Called when a token is finished processing.
	 */
	public void token(int start, int end);

	/**
	 * Called when the tokenizer inserts a semicolon. The position will be set to the character that caused the
	 * semicolon to be inserted.
	 */
	public void insertSemi();
}
