/*
 * Builds the reply from the request and either the service result or a thrown error.
 */
package jex.adapter;

import jex.data.JexData;

public interface IJexAdapterResultMaker {
	public JexData makeResult(JexData input, final JexData result) ;
	public JexData makeExceptionResult(JexData input, final Throwable exception) ;
}
