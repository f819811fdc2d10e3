package jex.data;

/**
 * JexData, JexDataList의 에러 체크
 * 
 */
public interface IJexDataChecker {
	
	/**
	 * JexData 에러 체크
	 * @param data JexData 객체
	 * @return boolean 에러 여부
	 */
	public boolean isError(JexData data);
	
	/**
	 * JexData 에러 코드 반환
	 * @param data JexData 객체
	 * @return String 에러코드
	 */
	public String getErrorCode(JexData data);

	/**
	 * JexData 에러 메세지 반환
	 * @param data JexData 객체
	 * @return String 에러메세지
	 */
	public String getErrorMessage(JexData data);
	
	/**
	 * JexDataList 에러 체크
	 * @param dataList JexDataList 객체
	 * @return boolean 에러 여부
	 */
	public boolean isError(JexDataList dataList);

	/**
	 * JexDataList 에러 코드 반환
	 * @param dataList JexDataList 객체
	 * @return String 에러코드
	 */
	public String getErrorCode(JexDataList dataList);

	/**
	 * JexDataList 에러 메세지 반환
	 * @param dataList JexDataList 객체
	 * @return String 에러 메세지
	 */
	public String getErrorMessage(JexDataList dataList);
}
