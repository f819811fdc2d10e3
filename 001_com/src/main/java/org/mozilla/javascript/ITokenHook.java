/*
 * Callback that turns a stored string and token code into source text.
 */
package org.mozilla.javascript;

public interface ITokenHook {
	public String expandSource(String store, int token);

}
