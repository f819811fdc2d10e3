package jex.resource.cci;

import java.io.IOException;

import jex.data.JexData;
import jex.data.JexDataList;

/**
 * 원격 접속에 따른 데이터 구조 변환  인터페이스 
 */
public interface IJexParser{
	/**
	 * JexParserConfig를 설정한다.  
	 * @param config - JexParserConfig 
	 */
	public void setJexPaserConfig(JexParserConfig config);
	/**
	 * 설정된  JexParserConfig를 반환한다.  
	 */
	public JexParserConfig getJexParserConfig();
	/**
	 * JexData를 byte[] 로 변환한다.  
	 * @param param - JexData 전문 
	 */
	public byte[] makeBytes(JexData param) throws IOException;
	/**
	 * byte[] 를  JexData 변환한다.  
	 * @param name - JexData(local) Interface ID 
	 * @param data - byte[] 엄무 데이터(JexData 문자열 기반)
	 * @return JexData
	 */
	public JexData makeJexData(String name, byte[] data) throws IOException;
	/**
	 * byte[] 를  JexData 변환한다.  
	 * @param result JexData
	 * @param data - byte[] 엄무 데이터(JexData 문자열 기반)
	 */
	public void makeJexData(JexData result, byte[] data) throws IOException;
	/**
	 * byte[] 를  JexDataList 변환한다.  
	 * @param result JexDataList 
	 * @param obj byte[] 를  JexDataList 클래스  - 실제 리턴될 JexDataList(하위 list가 존재할 경우 parent 기반) 구조 인스턴스  
	 * @param data - byte[] 
	 */
	public void makeJexDataList(JexDataList result, Class<?> obj, byte[] data) throws IOException;
}
