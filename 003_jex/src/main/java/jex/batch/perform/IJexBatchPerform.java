package jex.batch.perform;

import jex.batch.JexBatchInfo;

/**
 * Batch Service 수행 기능 Interface
 * 
 */
public interface IJexBatchPerform {
	
	/**
	 * 바치 수행
	 * @param info 바치 정보 객체
	 */
	public void performBatch(JexBatchInfo info);
}
