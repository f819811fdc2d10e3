/*
 * Output data of the batch task LBOK, created by BatchTask.ok.
 */
package jex.batch.biz;

public class LBOKOut extends BatchData {
	private static final long serialVersionUID = 1L;
}
