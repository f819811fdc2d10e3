package jex.enums;

import java.io.Serializable;

/**
 * Which resource manager serves a resource spec: ROOT specs are served by the manager asked, SUB
 * specs asked of a root manager are served by its child manager.
 */
public enum JexResourceManagerType implements Serializable {
	ROOT,
	SUB
}
