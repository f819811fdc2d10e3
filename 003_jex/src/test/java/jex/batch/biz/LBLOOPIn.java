/*
 * Input data of the batch task LBLOOP, adding nothing to BatchData.
 */
package jex.batch.biz;

public class LBLOOPIn extends BatchData {
	private static final long serialVersionUID = 1L;
}
