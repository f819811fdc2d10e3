package jex.resource.cci;

import java.io.Closeable;
import java.io.IOException;

import jex.data.JexData;
import jex.data.JexDataList;
import jex.exception.JexBIZException;
import jex.exception.JexException;

/**
 * 원격 서버 접속 및 실제 작업등의 작업에 쓰는 인터페이스  
 * @see JexConnectionImpl
 */
public interface JexConnection extends Closeable{
	/**
	 * 현재 커넥션의 Id 값을 반환한다.   
	 */
	public String getId();
	/**
	 * JexData를 실행한다.   
	 * @param param JexData  전문 
	 * @return 결과값
	 * @throws JexException
	 */
	public JexData execute(JexData param) throws JexException;
	/**
	 * param JexData  전문 
	 * @param resultExcetpion 실행 성공여부-true인 경우 최정적으로 예외처리 
	 * @return 결과값
	 * @throws JexException
	 * @throws JexBIZException 업무예외
	 */
	public JexData execute(JexData param, boolean resultExcetpion) throws JexException, JexBIZException;
	/**
	 * JexDataList 를 실행한다.   
	 * @param param JexData  전문 
	 * @return 결과값
	 * @throws JexException
	 */
	public JexDataList executeList(JexData param) throws JexException;
	/**
	 * param JexData  전문 
	 * @param resultExcetpion 실행 성공여부-true인 경우 최정적으로 예외처리 
	 * @return 결과값
	 * @throws JexException
	 * @throws JexBIZException 업무예외
	 */
	public JexDataList executeList(JexData param, boolean resultExcetpion) throws JexException, JexBIZException;
	/**
	 * JexDataList 를  JexData 배치 작업을 실행한다.   
	 * @param list JexDataList 배치작업  전문 
	 * @return 결과값
	 * @throws JexException
	 */
	public JexDataList executeBatch(JexDataList list) throws JexException;
	/**
	 * 트랜젝션 시작
	 * @throws JexException
	 */
	public void beginTransaction() throws JexException;
	/**
	 * 커밋 
	 * @throws JexException
	 */
	public void commit() throws JexException;
	/**
	 * 롤백 
	 * @throws JexException
	 */
	public void rollback() throws JexException;
	/**
	 * 트랜젝션 작업 여부 
	 * @throws JexException
	 */
	public boolean isTransaction() throws JexException;
	/**
	 * 트랜젝션 종료 
	 * @throws JexException
	 */
	public void endTransaction() throws JexException;
	/**
	 * 커넥션 닫기  
	 * @throws IOException 
	 */
	public void close() throws IOException;
	/**
	 * 시스템 커넥션으로(system mode)로 셋팅 
	 */
	public void setSystemMode();
	
	 /**
	  * Socket timeout for remote calls. In JexConnectionImpl, -1 means unset and is not passed on.
	  * A set value reaches only target connections opened after the call, because it is copied
	  * when each one is created.
	  */
	 public void setSoTimeout(int remoteServerTimeout);
	 
	 /**
	  * Returns the value last set, or -1 in JexConnectionImpl when none was set.
	  */
	 public int getSoTimeout();
}
