package jex.resource.cci.ido.impl;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import jex.JexContext;
import jex.data.JexData;
import jex.data.JexDataLinkedList;
import jex.data.JexDataList;
import jex.data.JexDataListBatch;
import jex.data.ido.JexCountIDOData;
import jex.data.ido.JexDynamicIDOData;
import jex.data.ido.JexIDOData;
import jex.data.ido.JexIDOInputData;
import jex.data.ido.JexIDOOutputData;
import jex.data.item.JexIDODataItem;
import jex.enums.JexRunType;
import jex.enums.JexTransactionManager;
import jex.enums.JexType;
import jex.exception.JexBIZException;
import jex.exception.JexException;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.log.JexSystemLoggerManager;
import jex.resource.JexResourceSpec;
import jex.resource.cci.ido.JexIDOConnection;
import jex.resource.cci.ido.JexIDOParameterAgent;
import jex.resource.cci.ido.conn.JexDataBaseManager;
import jex.sys.JexErrorManager;
import jex.sys.JexSystem;
import jex.sys.excepiton.JexExceptionManager;
import jex.util.DateTime;
import jex.util.JexDomainUtil;
import jex.util.JexUtil;
import jex.util.StringUtil;

/**
 * <pre>
 * DB Connection 관리, 데이터베이스 Transaction 관리, JexIDO 객체 실행에 대한
 * 결과 반환, 여러건의 JexIDO 객체를 일괄 실행한 결과를 리턴하는 기능을 담당하는 Class 이다.
 * </pre>
 */
public class JexIDODefaultConnection extends JexIDOConnection {

	/**
	 * <pre>
	 * system 로그로 분리된 JexLogger 객체.
	 * </pre>
	 */
	private static final JexLogger ILOG = JexLogFactory.getLogger(
			"system", JexIDODefaultConnection.class, false);
	/**
	 * <pre>
	 * 클래스 기준 JexLogger 객체.
	 * </pre>
	 */
	private static final JexLogger DLOG = JexLogFactory.getLogger(JexIDODefaultConnection.class);
	
	/** Connection 관리 설정, Connection 이 자동으로 관리되는 경우 */
	private static final int CONNECTION_AUTO_MANAGERMENT = 0x0001;
	/** Connecion 이 사용 후 즉시 반환되는 경우 */
	private static final int CONNECTION_CLOSE_IMMEDIATELY = 0x0003;
	/** Connection 이 계속 유지되어야 하는 경우 */
	private static final int CONNECTION_KEEP_CONNECTION = 0x0004;
	
	/** DB Connection 객체 */
	private Connection _con = null;
	
	/** 현재생성쿼리의 Connection 자원 점유 설정상태 */
	private int _nConnectionType = CONNECTION_CLOSE_IMMEDIATELY;
		
	/** 데이타 바인딩에 사용되는 파라메터 에이전트 */
	private JexIDOParameterAgent _paramAgent = JexSystem.getClassManager().getJexIDOParameterAgent();

	/** 시스템서비스 용 접속 여부 */
	private boolean _bSystemMode = false;
	
	private JexTransactionManager _transactionaManager = null;
	

	/**
	 * 자원 설정 정보와 트랜잭션 관리 유형을 지정한다.
	 * BATCH 또는 CONTAINER 관리인 경우 Connection 을 계속 유지한다.
	 * @param spec 자원 설정 정보
	 * @param trtype 트랜잭션 관리 유형. null 인 경우 USER_MANAGER
	 */
	@Override
	public void setJexResourceSpec(JexResourceSpec spec, JexTransactionManager trtype) {
		super.setJexResourceSpec(spec, trtype);
		// A null type is treated as USER_MANAGER, which stays in immediate mode until
		// beginTransaction.
		_transactionaManager = trtype == null ? JexTransactionManager.USER_MANAGER : trtype;
		if(_transactionaManager == JexTransactionManager.BATCH_MANAGER || _transactionaManager == JexTransactionManager.CONTAINER_MANAGER) {
			_nConnectionType = CONNECTION_KEEP_CONNECTION;
		}
	}

	/**
	 * System service 용 접속으로 지정한다.
	 * 즉 Transaction Logging 대상에서 제외
	 */
	public void setSystemMode() {
		_bSystemMode = true;
	}
	
	/**
	 * System service 용 접속인지 여부 반환
	 * @return SystemMode 접속여부
	 */
	public boolean isSystemMode() {
		return _bSystemMode;
	}
	
	/**
	 * 자원 설정의 id 값을 반환한다.
	 * @return 자원 설정 ID
	 */
	public String getId() {
		return getSpec().getId();
	}

	/**
	 * 자원 식별자 값을 반환한다.
	 * @return 자원 식별자
	 */
	public String getResourceId() {
		return getSpec().getResourceId();
	}
	
	public boolean isIDebug() {
		// System-mode connections never write debug logs.
		if(!isSystemMode() && ILOG.isDebug()) return true;
		return false;
	}
	
	public boolean isDDebug() {
		if(!isSystemMode() && DLOG.isDebug()) return true;
		return false;
	}
	
	/**
	 * 객체에서 사용하는 Connection 객체를 반환한다.
	 * 즉시 반환 모드인 경우 매번 새 Connection 객체를 획득하여 반환하고,
	 * 그 외에는 최초에 획득한 Connection 객체를 다시 반환한다.
	 */
	private Connection getConnection() throws JexException {
		try {
			if (isIDebug()) ILOG.debug("getConnection() Connection Type ::: " + _nConnectionType);
			// Transaction 이 등록되지 않는 경우
			if (_nConnectionType == CONNECTION_CLOSE_IMMEDIATELY) {
				if (isIDebug()) ILOG.debug("DBConnection 반환 ::: ");
				Connection con = JexDataBaseManager.getConnection(getResourceId());
				// Connections opened in immediate mode are registered with the context's resource
				// manager when one exists, and close(Connection) unregisters them again.
				if(!(JexContext.getJexContext(false) == null || JexContext.getJexContext(false).getJexResourceManager() == null)) 
					JexContext.getJexContext(false).getJexResourceManager().addExtResource(con);
				
				return con;
			}
			// Transaction 이 등록되어 있는 경우
			else {
				if (_con == null) {
					_con = JexDataBaseManager.getConnection(getResourceId());
					if (isIDebug()) ILOG.debug("DBConnection 생성 ::: " + _con);
					// Transaction 이 처음 시작한 경우
					if (_transactionaManager == JexTransactionManager.CONTAINER_MANAGER) {
						// Reentrant call: _con is already set, so beginTransaction's getConnection
						// returns it without recursing. Type 0x0004 has no AUTO bit, so only
						// AutoCommit is switched off.
						beginTransaction();
					}
				}
			}
			
			return _con;
		}
		catch (Exception e) {
			// 모든 예외를 JexException 으로 변환한다.
			throw JexExceptionManager.toJexException("JEXR3000004", e);
		}
	}
	
	/**
	 * 즉시 반환 모드인 경우 주어진 Connection 을 close 한다.
	 */
	private void close(Connection con) {
		if (isIDebug()) ILOG.debug("close() Connection Type ::: " + _nConnectionType);
		// A held connection (KEEP mode) is never closed here. Only close() or endTransaction
		// releases it.
		if (_nConnectionType == CONNECTION_CLOSE_IMMEDIATELY && con != null) {
			if (isIDebug()) ILOG.debug("DBConnection Close ::: " + con);
			try {
				if(!(JexContext.getJexContext(false) == null || JexContext.getJexContext(false).getJexResourceManager() == null)) 
					JexContext.getJexContext().getJexResourceManager().removeExtResouce(con);
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			
			try {
				con.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 쿼리 실행 오류가 발생하는 경우 에러 처리 */
	private JexException processException(String code, Exception se) {
		se.printStackTrace();
		// An existing JexException passes through unchanged, so its original code is kept.
		if (se instanceof JexException) return (JexException) se;
		return new JexException(code, se);
	}
	
	
	/**
	 * 데이터베이스의 트랜잭션을 시작한다. Connection 의 AutoCommit 을 해제한다.
	 * @throws JexException
	 */
	public void beginTransaction() throws JexException {
		try {
			if (isIDebug()) ILOG.debug("beginTransaction () :: Connection Type0 ::: " + _nConnectionType);
			if ((_nConnectionType & CONNECTION_AUTO_MANAGERMENT) != 0) {
				// CLOSE_IMMEDIATELY (0x0003) carries the AUTO bit (0x0001), so a user-managed
				// connection becomes AUTO|KEEP (0x0005) and stays held until endTransaction. KEEP
				// alone (0x0004, batch or container) has no AUTO bit and is left unchanged. The
				// type must change before getConnection below, or a throwaway connection would get
				// AutoCommit off and never be kept in _con.
				_nConnectionType = CONNECTION_AUTO_MANAGERMENT | CONNECTION_KEEP_CONNECTION;
			}
			if (isIDebug()) ILOG.debug("beginTransaction () :: Connection Type ::: " + _nConnectionType);
			
			getConnection().setAutoCommit(false);
		}
		catch (Exception se) {
			throw processException("JEXD3000002", se);
		}
	}
	
	/**
	 * 유지 중인 Connection 을 반환한다. 
	 * @throws IOException
	 */
	public void close() throws IOException {
		if (_con != null) {
			if (isIDebug()) ILOG.debug("DBConnection Close ::: " + _con);
			try {
				if(!(JexContext.getJexContext(false) == null || JexContext.getJexContext(false).getJexResourceManager() == null)) 
					JexContext.getJexContext().getJexResourceManager().removeExtResouce(_con);
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			
			try {
				_con.close();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			
			_con = null;
		}
	}

	/**
	 * 데이타베이스에 대하여 transaction 에 해당하는 commit 을 수행한다.
	 * 유지 중인 Connection 이 없는 경우 아무 것도 하지 않는다.
	 */
	public void commit() throws JexException {
		if (_nConnectionType == CONNECTION_CLOSE_IMMEDIATELY) {
			throw JexExceptionManager.toJexException("JEXU3000002");
		}
		// With no held connection no transaction has started, so there is nothing to commit and no
		// connection is opened.
		if (_con == null) return;
		
		try {
			getConnection().commit();
		}
		catch (SQLException se) {
			throw processException("JEXD3000001", se);
		}
		if (isIDebug()) ILOG.info("commit!! " + _con);
	}

	/**
	 * 데이타베이스에 대하여 현재로부터 시작된 transaction 을 commit 하고 끝낸다.
	 * AutoCommit 을 다시 설정하고, 자동 관리 모드인 경우 Connection 을 반환한다.
	 * @throws JexException
	 */
	public void endTransaction() throws JexException {
		if (isIDebug()) ILOG.debug("endTransaction () :: Connection Type0 ::: " + _nConnectionType);
		
		// Connection Manager 가 없는 경우
		if (_nConnectionType == CONNECTION_CLOSE_IMMEDIATELY) {
			throw JexExceptionManager.toJexException("JEXU3000002");
		}
		
		try {
			
			// Pending work is committed before AutoCommit is restored.
			commit();
			
			getConnection().setAutoCommit(true);
			// Only a transaction opened by beginTransaction from immediate mode (0x0005) falls
			// back to CLOSE_IMMEDIATELY and closes the held connection. Batch and container
			// connections (0x0004) stay open.
			if ((_nConnectionType & CONNECTION_AUTO_MANAGERMENT) != 0) {
				_nConnectionType = CONNECTION_CLOSE_IMMEDIATELY;
				close();
			}
		} 
		catch(IOException ie) {
			if (DLOG.isError()) DLOG.error(ie);
		}
		catch (SQLException se) {
			throw processException("JEXD3000002", se);
		}
	}
	
	/**
	 * transaction 의 진행여부를 검사한다.
	 * @return transaction 이 진행 중이면 true
	 * @throws JexException
	 */
	public boolean isTransaction() throws JexException {
		// Returns without touching the database when nothing is held, so the check never opens a
		// connection.
		if (_nConnectionType == CONNECTION_CLOSE_IMMEDIATELY || _con == null) return false;
		
		try {
			return !getConnection().getAutoCommit();
		}
		catch (SQLException se) {
			throw processException("JEXD3000003", se);
		}
	}

	/**
	 * 데이타베이스에 대하여 현재로부터 시작된 transaction 을 rollback한다.
	 * @throws JexException
	 */
	public void rollback() throws JexException {
		if (_nConnectionType == CONNECTION_CLOSE_IMMEDIATELY) {
			throw new JexException("JEXU3000002");
		}
		// As in commit, there is nothing to roll back when no connection is held.
		if (_con == null) return;

		try {
			getConnection().rollback();
		}
		catch (Exception se) {
			throw processException("JEXD3000001", se);
		}
		if (isIDebug()) ILOG.info("rollback!! ::" + _con);
	}
	
	/**
	 * JexData 객체를 JexIDOInputData 객체로 변환한다.
	 * @param data JexData 객체
	 * @return 변환된 JexIDO 객체
	 */ 	
	private JexIDOInputData changeInputData(JexData data) throws JexException {
		// Anything that is not a JexIDOInputData is rejected with its class name in the error.
		if(data instanceof JexIDOInputData) return (JexIDOInputData)data;
		
		//Exception Manager를 사용한다.
		throw JexExceptionManager.toJexException("JEXU3000001", data.getClass().toString());
	}
	
	/**
	 * JexIDO 객체에 정의된 SQL 을 실행한다. 단 하나의 결과값을 반환해야하는 경우에 사용한다.
	 * @param data DB 의 SQL 구문을 실행하기 위한 JexIDO 객체
	 */
	public JexIDOData execute(JexData data) throws JexException {
		long lTime = System.currentTimeMillis();
		
		JexIDOData result = null;
		try {
		
			if(!isSystemMode() && JexSystem.getRunInterceptor() != null) JexSystem.getRunInterceptor().run(JexRunType.IDO, data);
	
			if(!isSystemMode()) JexContext.getJexContext().plusTrsBrNo();

			if(!isSystemMode() && JexSystemLoggerManager.isEnable()) JexSystemLoggerManager.makeTrscStrLog("IDO", data);

			JexIDOInputData idoData = changeInputData(data);

			// CRUD 유형 4 : Callable
			if (idoData.get_CRUDType() == 4) result = executeCallable(idoData);
			else result = executePrepared(idoData);
			// Calls slower than 3000 ms are logged at info level together with the SQL as bound.
			if(ILOG.isInfo() && (System.currentTimeMillis() - lTime) > 3000) {
				ILOG.info((data.get_Id() + ":::" + (System.currentTimeMillis() - lTime)));
				printInputDebug(ILOG, makeSQL(idoData), idoData);
			}
		}
		finally {
			// Runs even when execution throws. In that case result is still null.
			if(!isSystemMode() && JexSystemLoggerManager.isEnable()) JexSystemLoggerManager.makeTrscEndLog("IDO", data, result, System.currentTimeMillis() - lTime);
			if(!isSystemMode() && JexSystem.getRunInterceptor() != null) JexSystem.getRunInterceptor().end(JexRunType.IDO, data, result);
		}
		
		return result;
	}

	/**
	 * Callable SQL 을 실행한다.
	 */
	private JexIDOData executeCallable(JexIDOInputData data) throws JexException {
		String strSQL = makeSQL(data);

		Connection con = null;
		ResultSet resultSet = null;
		CallableStatement cstmt = null;
		
		JexIDOOutputData resultData = (JexIDOOutputData)JexSystem.createJexData(data.get_ReverseClass().getName());

		try {

			// DBConnection 을 가져온다.
			con = getConnection();
			
			cstmt = con.prepareCall(strSQL);
			
			// 파라메터 정보를 셋팅하고, 쿼리를 수행한다.
			execute(strSQL, cstmt, data);

			// 실행 결과를 JexData 에 추가한다.
			resultData.loadData(cstmt, _paramAgent);
		}
		catch (Exception se) {
			if (isDDebug()) DLOG.error(se);
			
			// Errors are not thrown. They are recorded on the returned output data, so callers
			// must check it with JexDomainUtil.isError.
			JexDomainUtil.setErrorData(resultData, "JEXD3000000", null, JexErrorManager.getOriginalException(se));
			return resultData;
		}
		finally {

			// 모든 소스를 닫는다.
			if(resultSet != null) try{resultSet.close();}catch(Exception ee){}
			if(cstmt != null) try{cstmt.close();}catch(Exception ee){}
		
			close(con);
		}
		
		return resultData;
	}
	
	/**
	 * PreparedStatement SQL 을 실행한다.
	 */
	private JexIDOData executePrepared(JexIDOInputData data) throws JexException {
		String strSQL = makeSQL(data);

		Connection con = null;
		ResultSet resultSet = null;
		PreparedStatement state = null;
		
		try {

			// DBConnection 을 가져온다.
			con = getConnection();

			// Statement 객체를 가져온다.
			state = con.prepareStatement(strSQL);
			
			// 파라메터 정보를 셋팅하고, 쿼리를 수행한다.
			Object result = execute(strSQL, state, data);

			// ResultSet 정보를 JexData 추가한다.
			if (result instanceof ResultSet) {
				resultSet = (ResultSet) result;
				JexIDOOutputData resultData = (JexIDOOutputData)JexSystem.createJexData(data.get_ReverseClass().getName());
				// Only the first row is loaded, and _RESULT_COUNT_ is 1 or 0 whatever the row
				// count of the query.
				if (resultSet.next()) {
					resultData.setAttribute("_RESULT_COUNT_", 1);
					resultData.loadData(resultSet, _paramAgent);
				}
				else {
					resultData.setAttribute("_RESULT_COUNT_", 0);
				}

				return resultData;
			}
			
			return getCountJexData(data, (Integer)result);
		}
		catch (Exception se) {
			if (isDDebug()) DLOG.error(se);
			
			JexIDOData result;
			// When the IDO is its own reverse class, the error travels on a count object of -1.
			// Otherwise it travels on a fresh output object.
			if(data.getClass() == data.get_ReverseClass()) result = new JexCountIDOData(-1);
			else result = (JexIDOOutputData)JexSystem.createJexData(data.get_ReverseClass().getName());
			JexDomainUtil.setErrorData(result, "JEXD3000000", null, JexErrorManager.getOriginalException(se));
			
			return result;
		}
		finally {

			// 모든 소스를 닫는다.
			if(resultSet != null) try{resultSet.close();}catch(Exception ee){}
			if(state != null) try{state.close();}catch(Exception ee){}
			
			close(con);
		}
	}

	/**
	 * JexIDO 객체에 정의된 SQL 을 실행한다. 에러가 발생하는 경우 JEX 내부 예외 및 JexBIZException 에러
	 * 2가지 예외를 모두 반환할 수 있다.
	 * @param data
	 *            DB 의 SQL 구문을 실행하기 위한 JexIDO 객체
	 * @param throwErr
	 *            에러가 발생하는 경우 Exception 반환
	 */
	public JexData execute(JexData data, boolean throwErr) throws JexException, JexBIZException {
		JexIDOOutputData data1 = (JexIDOOutputData) execute(data);
		
		if (throwErr && JexDomainUtil.isError(data1)) {
			throw new JexBIZException(data1);
		}
		
		return data1;
	}

	/**
	 * JexIDO 객체에 정의된 SQL 을 실행하고 그 결과 리스트를 반환한다.
	 * 에러가 발생하는 경우 입력 JexData 객체에 에러가 셋팅된다.
	 */
	public JexDataList executeList(JexData data) throws JexException {
		JexIDOInputData idoData = changeInputData(data);
		
		// SQL 문장 생성
		String strSQL = makeSQL(idoData); 
		
		Connection con = null;
		ResultSet resultSet = null;
		PreparedStatement state = null;
		JexDataList result = null;
		long lTime = System.currentTimeMillis();
		try {

			if(!isSystemMode() && JexSystem.getRunInterceptor() != null) JexSystem.getRunInterceptor().run(JexRunType.IDO, data);
	
			if(!isSystemMode()) JexContext.getJexContext().plusTrsBrNo();
	
			if(!isSystemMode() && JexSystemLoggerManager.isEnable()) JexSystemLoggerManager.makeTrscStrLog("IDO", data);

			// Connection 객체를 가져온다.
			con = getConnection();

			// Statement 객체를 가져온다.
			state = con.prepareStatement(strSQL);

			// 결과값을 반환한다.
			Object objResult = execute(strSQL, state, idoData);
			
			if(ILOG.isInfo() && (System.currentTimeMillis() - lTime) > 3000){
				ILOG.info((data.get_Id() + ":::" + (System.currentTimeMillis() - lTime)));
				printInputDebug(ILOG, makeSQL(idoData), idoData);
			}
			if (objResult instanceof ResultSet) {
				resultSet = (ResultSet) objResult;
				
				// Page 기능을 지원하는 경우 Skip 할 단위 값을 세팅한다.
				int nPageSize = 0;
				// Paging needs both attributes. Pages are numbered from 1, and a page number or
				// size that is zero, negative or not numeric turns paging off. Example: page 3,
				// size 20 skips (3-1)*20 = 40 rows, and the skip stops early if the result runs
				// out.
				if (data.getAttribute("_IDO_PAGE_NUM_") != null && data.getAttribute("_IDO_PAGE_SIZE_") != null) {
					nPageSize = JexUtil.toInt(data.getAttribute("_IDO_PAGE_SIZE_"), 0);
					int nPageNumber = JexUtil.toInt(data.getAttribute("_IDO_PAGE_NUM_"), 0);
					
					if (nPageNumber > 0 && nPageSize > 0) {
						int nNextSize = (nPageNumber - 1) * nPageSize;
						if (nNextSize > 0) {
							// 다음 처리할 데이터로 이동한다.
							if (isIDebug()) ILOG.debug(idoData.get_Id() + " 다음 수만큼 Data 를 이동 합니다. : " + nNextSize);
							for (int i = 0; i < nNextSize; i++) {
								if (!resultSet.next()) break;
							}
						}
					}
				}
				
				// Batch 관리가 아닌 경우는 전체 Row 결과를 목록으로 적재한다.
				if (_transactionaManager != JexTransactionManager.BATCH_MANAGER) {
					JexIDOOutputData resultData = null;
					JexDataLinkedList list = new JexDataLinkedList();
					int nCount = 0;
					while (resultSet.next()) {
						resultData = (JexIDOOutputData)JexSystem.createJexData(idoData.get_ReverseClass().getName());
						resultData.loadData(resultSet, _paramAgent);
						list.add(resultData);
						nCount++;
						// With paging at most nPageSize rows are loaded, as in the batch list.
						// When nPageSize is 0 there is no limit.
						if(nPageSize > 0 && nCount >= nPageSize) break;
					}
				
					if (isIDebug()) ILOG.debug(idoData.get_Id() + " 처리 결과 : " + list.size());
					
					list.setAttribute("_RESULT_COUNT_", list.size());
				
					result = list;
				} else {
					// In batch mode the open statement and result set are handed to the list for
					// later reading, which is why the finally block does not close them. The
					// connection stays open because batch mode always uses KEEP.
					result = new JexDataListBatch(idoData.get_ReverseClass().getName(), state, resultSet, _paramAgent, nPageSize);
				}
			}
			else {
				result = new JexDataLinkedList();
				result.add(new JexCountIDOData(((Integer)objResult).intValue()));
				result.setAttribute("_RESULT_COUNT_", 1);
			}
			return result;
		}
		catch (Exception se) {
			if (DLOG.isError()) DLOG.error(se);
			result = new JexDataLinkedList();
			// On failure the error is set on the input data, not on the returned list, and the
			// caller gets an empty list.
			JexDomainUtil.setErrorData(data, "JEXD3000000", null, JexErrorManager.getOriginalException(se));
			return result;
		}
		finally {
			// 모든 소스를 닫는다.
			if (!(result instanceof JexDataListBatch)) {
				if(resultSet != null) try{resultSet.close();}catch(Exception ee){}
				if(state != null) try{state.close();}catch(Exception ee){}				
			}
		
			close(con);

			if(!isSystemMode() && JexSystemLoggerManager.isEnable()) JexSystemLoggerManager.makeTrscEndLog("IDO", data, result, System.currentTimeMillis() - lTime);
			if(!isSystemMode() && JexSystem.getRunInterceptor() != null) JexSystem.getRunInterceptor().end(JexRunType.IDO, data, result);
		}
	}

	/**
	 * JexIDO 객체에 정의된 SQL을 실행한다. 에러가 발생하는 경우 JEX 내부 예외 및 JexBIZException 에러 2가지 예외를
	 * 모두 반환할 수 있다.
	 * @param doc
	 *            DB 의 SQL 구문을 실행하기 위한 JexIDO 객체
	 * @param throwErr
	 *            에러가 발생하거나 결과가 없는 경우 Exception 반환
	 * @return List<JexData>
	 */
	public JexDataList executeList(JexData doc, boolean throwErr) throws JexException, JexBIZException {
		JexDataList result = executeList(doc);
		
		// An empty list counts as failure only for non-batch results. A batch list is not tested
		// for emptiness, only for an error.
		if (throwErr && ((!(result instanceof JexDataListBatch) && !result.hasNext()) || JexDomainUtil.isError(result))) {
			throw new JexBIZException("JEXU5000001");
		}
		
		return result;
	}

	/**
	 * 여러건의 JexIDO 즉 거래를 일괄 처리하도록, JexDataList 형식의 JexIDO 객체를 받아서,
	 * PreparedStatement 의 BATCH 처리를 이용한다.
	 * @param list JexDataList 형식의 JexIDO 객체 리스트
	 * @return 건별 처리건수 목록. 오류 발생 시 오류 정보가 셋팅된다.
	 */
	public JexDataList executeBatch(JexDataList list) throws JexException {
		long lTime = System.currentTimeMillis();
		// Rewinds lists that allow it, so a list that has already been iterated is sent from its
		// first element.
		if (list.isSupportPrevious()) list.beforeFirst();
		
		JexIDOInputData idoData = null;
		JexIDODataItem[] items = null;
		
		Connection con = null;
		PreparedStatement state = null;
		JexDataList result = new JexDataLinkedList();
		JexData data = null;
		String strSQL = null;

		try {
			// data is still null at this point, so the interceptor receives null for the batch
			// start.
			if(!isSystemMode() && JexSystem.getRunInterceptor() != null) JexSystem.getRunInterceptor().run(JexRunType.IDO_BATCH, data);

			// Connection 객체를 가져온다.
			con = getConnection();

			// 각 데이터 row 만큼 loop 하면서, 쿼리를 수행한다.
			while (list.next()) {
				data = list.get();
				if(data == null) continue;
				
				idoData = changeInputData(data);
				
				if(!isSystemMode()) JexContext.getJexContext().plusTrsBrNo();
				
				if(!isSystemMode() && JexSystemLoggerManager.isEnable()) JexSystemLoggerManager.makeTrscStrLog("IDO", data);

				// Statment 객체가 생성되어 있는 않는 경우 생성한다.
				if (state == null) {
					strSQL = makeSQL(idoData); 
					state = con.prepareStatement(strSQL);
				}
				if (isDDebug()) printInputDebug(DLOG, strSQL, idoData);

				// 각 항목 값을 파라메터로 설정한다.
				items = idoData.get_JexDataItems();
				// An element with no items is skipped without addBatch, so it adds no entry to the
				// batch counts.
				if(items == null) continue;
				
				for (int i = 0; i < items.length; i++) {
					_paramAgent.setPreparedStatementData(state, i + 1, idoData, items[i]);
				}

				// batch 처리를 위해 addBatch 를 호출한다.
				state.addBatch();
			}
			
			// 처리할 데이터가 없는 경우 빈 결과를 반환한다.
			if (state == null) {
				result.setAttribute("_RESULT_COUNT_", 0);
				return result;
			}
			
			// Batch 처리를 요청한다.
			int[] resultData = state.executeBatch();
			if(ILOG.isInfo() && (System.currentTimeMillis() - lTime) > 3000) {
				ILOG.info((data.get_Id() + ":::" + (System.currentTimeMillis() - lTime)));
				printInputDebug(ILOG, makeSQL(idoData), idoData);
			}
			
			// 결과를 순회하면서 결과를 가져온다.
			if (resultData != null) {
				int nTotalCount = 0;
				for (int count : resultData) {
					// Every count entry is built from the last element read, so all entries share
					// its reverse class.
					result.add(getCountJexData(data, count));
					nTotalCount = nTotalCount + count;
				}
				
				result.setAttribute("_RESULT_COUNT_", nTotalCount);
			}

			return result;
		}
		catch (Exception e) {
			if (DLOG.isError()) DLOG.error(e);
			
			JexDomainUtil.setErrorData(result, "JEXD3000000", null, JexErrorManager.getOriginalException(e));
			return result;
		}
		finally {
			// 모든 소스를 닫는다.
			if(state != null) try{state.close();}catch(Exception ee){}
			
			close(con);
			
			if(!isSystemMode() && (data != null && JexSystemLoggerManager.isEnable())) JexSystemLoggerManager.makeTrscEndLog("IDO", data, result, System.currentTimeMillis() - lTime);
			if(!isSystemMode() && JexSystem.getRunInterceptor() != null) JexSystem.getRunInterceptor().end(JexRunType.IDO_BATCH, data, result);
		}
	}
	
	private JexIDOData getCountJexData(JexData input, int count) {
		// When the input is its own reverse class, a plain JexCountIDOData is returned. Otherwise
		// the reverse class is instantiated and cast, so it must extend JexCountIDOData. COUNT is
		// set only when the class declares it.
		if(input.getClass() == input.get_ReverseClass()) {
			JexCountIDOData resultIDO = new JexCountIDOData(count);
			resultIDO.setAttribute("_RESULT_COUNT_", count);
			return resultIDO;
		}
		JexCountIDOData resultIDO = (JexCountIDOData)JexSystem.createJexData(input.get_ReverseClass().getName());
		if(JexDomainUtil.hasField(resultIDO, "COUNT", true)) JexDomainUtil.setValue(resultIDO, "COUNT", count);
		resultIDO.setAttribute("_RESULT_COUNT_", count);
		return resultIDO;
	}
	
	/** 주어진 JexIDO 객체의 SQL 구문에 Dynamic SQL 이 존재하는 경우 그 구문을 삽입하여 SQL 문장으로 반환한다. */ 
	private String makeSQL(JexIDOInputData data) {
		String result = data.get_SQL();
		
		// Dynamic SQL 생성 처리
		if (result.indexOf("??") != -1) {
			JexIDODataItem[] items = data.get_JexDataItems();
			JexDynamicIDOData dynamic = null;
			for (JexIDODataItem item : items) {
				if (item.getIDODataType() == JexType.IDO_Dynamic) {
					dynamic = (JexDynamicIDOData)JexDomainUtil.getValue(data, item);
					if(dynamic != null) result = StringUtil.replace(result, "??", dynamic.getSQL(), false);
					else result = StringUtil.replace(result, "??", "", false);
				}
			}

		}
		
		return result;
	}
	
	private void printInputDebug(JexLogger log, String sql, JexIDOInputData data) {
		// The SQL built here only goes to the log and is never executed. Each "?" is replaced in
		// item order by a quoted or plain value.
		if(log.isInfo()) {
			// 근사쿼리 및 바인딩 정보를 모두 로그출력 한다.
			StringBuffer buff = new StringBuffer("\n");
			buff.append("================================================================================").append(JexUtil.getLineSeparator());
			buff.append(String.format(" SQL id : %-50s version(%s) ", data.get_Id(), data.get_Version())).append(JexUtil.getLineSeparator()).append(JexUtil.getLineSeparator());
			buff.append(sql).append(JexUtil.getLineSeparator()).append(JexUtil.getLineSeparator());
			JexIDODataItem[] items = data.get_JexDataItems();
			if (items != null) {
				String strSql = sql;
				buff.append("================================================================================").append(JexUtil.getLineSeparator());
				Object obj = null;
				JexDynamicIDOData dynamic = null;
				for (JexIDODataItem item : items) {
					obj = JexDomainUtil.getValue(data, item);
					if(obj instanceof JexDynamicIDOData) {
						dynamic = (JexDynamicIDOData)obj;
						for (int index = 0; index < dynamic.size(); index++) {
							strSql = StringUtil.replace(strSql, "?", "'" + dynamic.getParameter(index) + "'", false);
							buff.append(String.format("| %-20s | %-20s | %s", "DYNAMIC", "IDO_String", dynamic.getParameter(index) == null? "":dynamic.getParameter(index))).append(JexUtil.getLineSeparator());
						}
						
					} else {
						if(obj == null) strSql = StringUtil.replace(strSql, "?", "null", false);
						else {
							if(item.getIDODataType() == JexType.IDO_String || item.getIDODataType() == JexType.IDO_CHAR 
									|| item.getIDODataType() == JexType.IDO_VARCHAR || item.getIDODataType() == JexType.IDO_CLOB) {
								strSql = StringUtil.replace(strSql, "?", "'" + obj + "'", false);
								
							} else {
								if (item.getIDODataType() == JexType.IDO_Datetime) {
									String strObj = (String)obj;
									// A 13-character value is read as epoch milliseconds, and any
									// other value is parsed as a calendar string. Datetime values
									// must be Strings here.
									if(strObj.length() == 13) obj = DateTime.getInstance().getDate(JexUtil.toLong(obj), "yyyy/mm/dd hh24:mi:ss");
									else obj = DateTime.getInstance().getDate(DateTime.getInstance().getCalendar(String.valueOf(obj)).getTimeInMillis(), "yyyy/mm/dd hh24:mi:ss");
									strSql = StringUtil.replace(strSql, "?", "'" + obj + "'", false);
								} else strSql = StringUtil.replace(strSql, "?", obj.toString(), false);
							}
						}
						buff.append(String.format("| %-20s | %-20s | %s", item.getId(), item.getIDODataType(), obj)).append(JexUtil.getLineSeparator());
					}
				}
				buff.append("================================================================================").append(JexUtil.getLineSeparator()).append(JexUtil.getLineSeparator());
				buff.append(strSql).append(JexUtil.getLineSeparator()).append(JexUtil.getLineSeparator());
			}
			buff.append("================================================================================").append(JexUtil.getLineSeparator());
			log.info(buff.toString());
		}
	}
	
	/**
	 * JexIDO SQL 구문을 실행한다.
	 */
	private Object execute(String sql, PreparedStatement state, JexIDOInputData data) throws Exception {
		Object objResult = null;
		JexIDODataItem[] items = data.get_JexDataItems();

		// Debug Log 를 출력한다.
		if (isDDebug()) printInputDebug(DLOG, sql, data);
		
		// CRUD 유형 4 : Callable
		if (data.get_CRUDType() == 4) {
			if(items != null) {
				int nIndex = 1;
				for(int i=0; i< items.length; i++) {
					// A single item may bind several parameters, so the next index comes from the
					// agent rather than from i + 1.
					nIndex = _paramAgent.setCallableStatementData((CallableStatement)state, nIndex, data, items[i]);
				}
			}
			
			state.execute();
			
			// Callable results are read from the statement itself, so no ResultSet or count is
			// returned.
			return null;
		}
		else {
			// 파라메터 바인딩
			if(items != null) {
				int nIndex = 1;
				for(int i=0; i< items.length; i++) {
					nIndex = _paramAgent.setPreparedStatementData(state, nIndex, data, items[i]);
				}
			}
		}
		
		// JexIDO 쿼리를 실행한다.
		switch (data.get_CRUDType()) {
		
			// 조회인 경우는 ResultSet 을 반환하기 때문에 쿼리 실행과 리턴 처리가 다를 수 밖에 없다.
			case 0:
				// Type 0 returns a ResultSet, and types 1 to 3 return the update count as an
				// Integer. Callers tell the two apart with instanceof.
				objResult = state.executeQuery();
				break;
				
			// 변경 요청의 경우 처리건수를 반환한다.
			case 1:
			case 2:
			case 3:
				objResult = state.executeUpdate();
				break;
				
			// 에러처리
			default:
				// Any other CRUD type is rejected before execution.
				throw JexExceptionManager.toJexException("JEXU3000001", String.valueOf(data.get_CRUDType()));
		}

		return objResult;
	}

	/**
	 * Has no effect.
	 */
	public void setSoTimeout(int n) {
		
	}

	public int getSoTimeout() {
		// Always 0.
		return 0;
	}
	
}
