package jex.resource.cci;

import java.io.IOException;

import jex.resource.JexResourceSpec;

/**
 * 자원(server) 원격 접속에 따른 암호화 처리 인터페이스 
 */

public interface IJexConnectionEncrypt {

	/**
	 * JexResourceSpec를 셋팅한다.  
	 * @param spec JexResouceSpec
	 */
	public void setJexResourceSpec(JexResourceSpec spec);

	/**
	 * 전송데이터에 대한 암호화 처리 작업을 수행하는 메서드 
	 * @param value 원본데이터
	 * @return
	 * @throws IOException
	 */
	public byte[] encrypt(byte[] value) throws IOException;

	/**
	 * 수신데이터에 대한 복호화 처리 작업을 수행하는 메서드 
	 * @param value 암호화된 데이터
	 * @return
	 * @throws IOException
	 */
	public byte[] decrypt(byte[] value) throws IOException;

	/**
	 * 초기화 작업을 처리하는 메서드
	 */
	public void initiation();
}
