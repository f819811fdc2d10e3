package jex.enums;

import java.io.Serializable;

/**
 * Kind of call reported to IJexRunInterceptor. CCS calls are reported as BCS.
 */
public enum JexRunType implements Serializable {
	SERVICE,
	TASK,
	BCS,
	IMO,
	IDO,
	IDO_BATCH
}
