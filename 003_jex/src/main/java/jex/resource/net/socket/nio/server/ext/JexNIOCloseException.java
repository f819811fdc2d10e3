/*
 * Unchecked exception signalling a closed channel: JexNIOChannel throws it on end of stream, and
 * the reader loop catches it to close that channel.
 */
package jex.resource.net.socket.nio.server.ext;

public class JexNIOCloseException extends RuntimeException {
	
	private static final long serialVersionUID = 3016280455697561611L;

	public JexNIOCloseException() {
		super();
	}

	public JexNIOCloseException(String message) {
		super(message);
	}

	public JexNIOCloseException(Throwable cause) {
		super(cause);
	}

	public JexNIOCloseException(String message, Throwable cause) {
		super(message, cause);
	}
}
