/*
 * Serializable enum of five resource categories with no behavior of its own.
 */
package jex.enums;

import java.io.Serializable;

public enum JexResourceType implements Serializable {
	FILE,
	NET,
	DATABASE,
	STREAM,
	ETC
}
