package jex.log;

import jex.batch.JexBatchInfo;
import jex.data.JexData;
import jex.sys.info.JexServiceInfo;

/**
 * Writes the monitoring rows (start, end, error and image logs) of services, transactions and
 * batches. JexSystemLoggerManager makes one from jex.xml and calls it only while isEnable() holds.
 * The kind code (trscKindCd) is SVC, ASVC, WSVC, TASK, BCS, CCS, IDO, IMO, BATCH, ...
 */
public interface IJexSystemLogger {

	/**
	 * @return true when rows are written (a target is configured and the log is on)
	 */
	public boolean isEnable();

	public void makeBatchStrLog(String uuid, JexBatchInfo info);

	public void makeBatchEndLog(String uuid, JexBatchInfo info, boolean success);

	public void makeServiceStrLog(String trscKindCd, JexServiceInfo serviceInfo, JexData data);

	/**
	 * @param result the service result, or the Throwable it failed with
	 */
	public void makeServiceEndLog(String trscKindCd, JexServiceInfo serviceInfo, Object result, long achvDrtm);

	public void makeServiceEndLog(String trscKindCd, JexServiceInfo serviceInfo, String rspsCd, String trscNormalYn, long achvDrtm);

	public void makeTrscStrLog(String trscKindCd, JexData input);

	/**
	 * @param result a JexData, a JexDataList or the Throwable the call failed with
	 */
	public void makeTrscEndLog(String trscKindCd, JexData input, Object result, long achvDrtm);

	public void makeTrscEndLog(String trscKindCd, JexData input, String rspsCd, String trscNormalYn, long achvDrtm);

	public void makeTrscErrLog(String trscKindCd, String id, String imgLog);

	/**
	 * @param ioDvCd I (input) or O (output)
	 */
	public void makeTrscIOLog(String trscKindCd, String ioDvCd, JexData input);

	public void makeTrscIOLog(String trscKindCd, String ioDvCd, String id, JexData logData);
}
