package jex.batch.runner;

import jex.batch.JexBatchInfo;

/**
 * 배치 수행 쓰레드 실행 클래스 정의
 * 
 */
public interface IJexBatchRunner extends Runnable {
	/**
	 * Runner에서 사용할 BatchInfo 정보 객체를 설정한다.
	 * @param info JexBatchInfo 정보 객체
	 */
	public void setBatchInfo(JexBatchInfo info);
}
