/*
 * Executer worker that writes queued IDO data to the database over one system connection kept
 * inside a transaction. With a fetch size below 2, each object runs as its own batch; otherwise
 * objects are grouped by id and each group runs as one batch once more than the fetch size has
 * built up, or once six seconds have passed since the last batch. Rows the batch reports as
 * failed, and batches that throw, go back to the handler's createFileLog. When idle, the worker
 * first flushes pending data, and the core worker then reloads backup files one step at a time.
 */
package jex.log.handler.db;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jex.data.JexData;
import jex.data.JexDataLinkedList;
import jex.data.JexDataList;
import jex.data.ido.JexCountIDOData;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.cci.JexConnection;
import jex.resource.cci.JexSystemConnectionManager;
import jex.util.JexDomainUtil;
import jex.util.executer.IJexWorker;

public class JexASyncDBLogWorker implements IJexWorker {

	private static final JexLogger LOG = JexLogFactory.getLogger("system",JexSyncDBHandler.class, false);

	private JexConnection _con = null;
	private JexDataLinkedList _dataSyncList = new JexDataLinkedList();

	private Map<String,JexDataLinkedList> _dataMap = new HashMap<String,JexDataLinkedList>();
	private int _nMaxFetchSize = 1;
	private long _lLastFatchTime =System.currentTimeMillis();
	private int _nFetchSize = 0;
	private JexASyncDBHandler _handler = null;

	public JexASyncDBLogWorker(JexASyncDBHandler handler,int fatchSize) {
		_nMaxFetchSize = fatchSize;
		_lLastFatchTime =System.currentTimeMillis();
		_handler = handler;
	}

	@Override
	public void destroy() {
		close();
	}

	@Override
	public void initiation() {
		getConnectin();
	}

	public void close() {
		close(true);
	}

	/**
	 * execute=false is used after a failure so pending data is not pushed through the failed
	 * connection; the next getConnectin call opens a new one.
	 */
	private void close(boolean execute){

		if(execute){
			executeIDO();
		}

		if(_con != null){
			try{if(_con.isTransaction())
				_con.endTransaction();
			}catch(Exception e){}
			try{
				_con.close();
			}catch(Throwable t){}
		}
		_con = null;
	}

	@Override
	public void process(Object obj) {
		JexData data = (JexData) obj;
		if(_nMaxFetchSize < 2){
			_dataSyncList.add(data);
			executeIDO(_dataSyncList);
		}else{
			JexDataLinkedList list = getJexDataLinkedList(data.get_Id());
			list.add(data);
			_nFetchSize++;

			// With fetch size 10, the 11th object starts a flush; the six-second check runs only
			// when an object arrives, and processWhiteObject flushes while idle.
			if(_nFetchSize > _nMaxFetchSize
					|| (System.currentTimeMillis()-_lLastFatchTime > 6000)){
				executeIDO();
			}
		}
	}

	private JexDataLinkedList getJexDataLinkedList(String id){
		JexDataLinkedList result = _dataMap.get(id);

		if(result == null){
			result = new JexDataLinkedList();
			_dataMap.put(id,result);
		}

		return result;
	}

	private void executeIDO(){
		Iterator<String> ite = _dataMap.keySet().iterator();
		while(ite.hasNext()){
			executeIDO(_dataMap.get(ite.next()));
		}

		_nFetchSize=0;
	}

	private void executeIDO(JexDataLinkedList list){
		try{

			if(list == null || list.size() < 1)
				return;

			if(LOG.isDebug())
				LOG.debug(" 실행 대상 IDO 실행 size("+list.size()+")");

			JexDataList resultList = getConnectin().executeBatch(list);

			// A batch-level error trace is rethrown so the catch block rolls back and processError
			// retries the rows.
			if (JexDomainUtil.isError(resultList) && JexDomainUtil.getErrorTrace(resultList) != null)
				throw JexDomainUtil.getErrorTrace(resultList);

			getConnectin().commit();

			JexCountIDOData data =null;
			int nIndex = 0;

			while(resultList.next()){

				data = (JexCountIDOData) resultList.get();
				// Counts 0 and -1 mark failed rows, matched to inputs by position, and only rows
				// that carry an error trace are saved to file.
				if(data.getCount() < 1
						&& data.getCount() > -2){
					JexData inputData = list.get(nIndex);
					if(JexDomainUtil.getErrorTrace(data) != null){
						JexDomainUtil.setErrorData(inputData, null, null, JexDomainUtil.getErrorTrace(data));
						_handler.createFileLog(inputData);
					}
				}

				nIndex++;
			}

		}catch(Throwable t){

			try{ getConnectin().rollback();
			}catch(Exception e){}
			// Drops the connection without flushing, so processError below works on a new one.
			close(false);

			//일괄 처리후 오류 처리
			processError(list,t);

		}finally{
			// Restarts the six-second window after every batch, whether it succeeded or not.
			_lLastFatchTime =System.currentTimeMillis();
			list.close();
		}
	}

	/**
	 * 일괄 처리후 오류 처리
	 */
	private void processError(JexDataLinkedList list,Throwable  t){

		//멀티 로깅일 경우 콜렉션 별로 아니면 하나씩 따로 실행
		if(list.size()>1){

			JexData data = null;
			JexCountIDOData resultData =null;

			//한건씩 처리후 오류 처리
			for(int i=0;i<list.size();i++){
				try{
					// Rows are retried one at a time so a single bad row does not fail the others;
					// each failure is saved with its own error.
					data = list.get(i);

					resultData = (JexCountIDOData) getConnectin().execute(data);
					// Here any count below 1 counts as failure, a wider test than the batch
					// check's 0 and -1.
					if(resultData.getCount() < 1){
						JexDomainUtil.setErrorData(data, null, null, JexDomainUtil.getErrorTrace(resultData));
						_handler.createFileLog(data);
					}

					data = null;

				}catch(Exception e){

					// data is set to null after each row that runs without an exception, so only
					// the row that threw is saved here.
					if(data != null){
						JexDomainUtil.setErrorData(data, null, null, e);
						_handler.createFileLog(data);
					}
				}
			}

			// The rows inserted one by one are committed here, not left for a later batch.
			try{
				getConnectin().commit();
			}catch(Exception e){
				LOG.error(e);
			}

		}else{
			// A one-row batch is not retried; it is saved to file with the batch's error.
			JexData data = list.get(0);
			JexDomainUtil.setErrorData(data, null, null, t);
			_handler.createFileLog(data);
		}


	}


	private JexConnection getConnectin(){
		if(_con == null){

			_con = JexSystemConnectionManager.createSystemConnection();

			try{
				// Each new connection opens a transaction, so nothing is stored until executeIDO
				// or processError commits.
				_con.beginTransaction();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}

		return _con;
	}

	@Override
	public void processWhiteObject(boolean coreWorker) {

		// Pending grouped data is flushed first; backup files are reloaded only when nothing is
		// pending, and only by the core worker.
		if(_nFetchSize > 0)
			executeIDO();
		else if(coreWorker && _handler != null){

			if(_handler.loadErrorFiles(JexASyncDBHandler.KEY_LOG_STEP_FULL))
				return;
			if(_handler.loadErrorFiles(JexASyncDBHandler.KEY_LOG_STEP1))
				return;
			if(_handler.loadErrorFiles(JexASyncDBHandler.KEY_LOG_STEP2))
				return;

		}

	}
}
