/*
 * Checked rollback exception built on JexBIZException; its six constructors only forward, so codes
 * become site codes, messages come from the error manager, and the data forms read error
 * attributes from JexData or JexDataList.
 */
package jex.exception;

import jex.data.JexData;
import jex.data.JexDataList;

/**
 * 업무 처리 중 트랜잭션 롤백이 필요할 때 발생하는 예외
 */
public class JexTransactionRollbackException extends JexBIZException {
	private static final long serialVersionUID = 1L;

	public JexTransactionRollbackException(JexData data) {
		super(data);
	}

	public JexTransactionRollbackException(JexDataList data) {
		super(data);
	}

	public JexTransactionRollbackException(Throwable e) {
		super(e);
	}

	public JexTransactionRollbackException(String code, String... msg) {
		super(code, msg);
	}

	public JexTransactionRollbackException(String code, Throwable t) {
		super(code, t);
	}

	public JexTransactionRollbackException(String code, Throwable t, String... msg) {
		super(code, t, msg);
	}

}
