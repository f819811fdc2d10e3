/*
 * Input data of the batch task LBERR, adding nothing to BatchData.
 */
package jex.batch.biz;

public class LBERRIn extends BatchData {
	private static final long serialVersionUID = 1L;
}
