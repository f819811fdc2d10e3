/*
 * Enumerates nine lifecycle states, ERROR through TERMINATED, with no transitions defined.
 */
package jex.enums;

import java.io.Serializable;

public enum JexState implements Serializable {
	ERROR,
	NOTRUN,
	NEW,
	INIT,
	RUNNABLE,
	PAUSE,
	WAITING,
	SHUTDOWN,
	TERMINATED
}
