/*
 * Rollback exception subtype whose four constructors pass every argument unchanged to
 * JexTransactionRollbackException, so code conversion, message lookup and stack printing all
 * happen in JexBIZException.
 */
package jex.exception;

/**
 * BCS 처리 중 트랜잭션 롤백이 필요할 때 발생하는 예외
 */
public class JexBCSTransactionRollbackException extends JexTransactionRollbackException {
	private static final long serialVersionUID = 1L;

	public JexBCSTransactionRollbackException(Throwable e) {
		super(e);
	}

	public JexBCSTransactionRollbackException(String code, String... msg) {
		super(code, msg);
	}

	public JexBCSTransactionRollbackException(String code, Throwable t) {
		super(code, t);
	}

	public JexBCSTransactionRollbackException(String code, Throwable t, String... msg) {
		super(code, t , msg);
	}

}
