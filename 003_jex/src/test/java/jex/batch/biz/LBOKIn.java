/*
 * Input data of the batch task LBOK; BatchTask.ok reads its message.
 */
package jex.batch.biz;

public class LBOKIn extends BatchData {
	private static final long serialVersionUID = 1L;
}
