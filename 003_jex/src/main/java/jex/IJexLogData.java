package jex;

/**
 * 로그 출력시 사용하는 인터페이스
 */
public interface IJexLogData {

	/**
	 * Text form of this object as written to the log.
	 */
	public String toLog();
}
