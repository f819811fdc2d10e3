/*
 * Runs one configured batch on the calling thread. performBatch waits for the first start, then in
 * each cycle builds input data for every task, invokes each task's service method reflectively
 * inside its own context, and records per-task and batch states on the shared JexBatchInfo.
 * Between cycles, waitNextBatch picks the next start either from the repeat interval (getWaitTime)
 * or from the queued start-time list. waitTime then blocks in one-second steps while watching the
 * force-start, stop and end-time settings. Because of the outer finally, the batch state ends as
 * TERMINATED on every path out of performBatch.
 */
package jex.batch.perform;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import jex.JexContext;
import jex.batch.JexBatchInfo;
import jex.data.JexData;
import jex.enums.JexState;
import jex.enums.JexType;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.log.JexSystemLoggerManager;
import jex.sys.JexErrorManager;
import jex.sys.JexSystem;
import jex.sys.JexTaskUtil;
import jex.sys.info.JexBatchServiceInfo;
import jex.sys.info.JexBatchTaskInfo;
import jex.util.DateTime;
import jex.util.JexDomainUtil;
import jex.util.JexUtil;
import jex.util.StringUtil;

public class JexLocalBatchPerfrom implements IJexBatchPerform {

	private static final JexLogger LOG = JexLogFactory.getLogger(JexLocalBatchPerfrom.class);
	
	/**
	 * Cycles repeat until the task list is empty, the repeat unit is 'X', the thread is
	 * interrupted or waitNextBatch returns false.
	 */
	public void performBatch(JexBatchInfo info) {

		JexData dataInput		= null;
		JexData dataResult		= null;

		String 	strKey			= null;
		Iterator<String> ite 		= null;
		JexContext context		= null;
		JexBatchServiceInfo serviceInfo = null;
		JexBatchTaskInfo taskInfo 		= null;

		List<JexBatchTaskInfo> taskInfos = null;
		
		try {
			
			// A false result means a stop was requested, no start time is scheduled, the wait
			// failed or an end time passed, so no cycle runs.
			if (waitFirstBatch(info) == false){
				return;
			}
			
			long lTime = 0;
			boolean bSuccess = true;
			String strBIZ_UUID = "BATCH";
			
			do 
			{
				if (Thread.currentThread().isInterrupted()) break;
				
				// The task list is read again every cycle, so a change to it takes effect from the
				// next cycle; a null or empty list ends the batch.
				taskInfos = info.getTaskId();

				bSuccess = true;
				if (taskInfos == null || taskInfos.size() < 1){
					return;
				}
				
				// One business UUID is shared by all tasks of a cycle, while each task's input
				// also gets its own _UUID_.
				strBIZ_UUID = JexTaskUtil.makeUUID();
				info.setJexState(JexState.RUNNABLE);

				if (JexSystemLoggerManager.isEnable()){
					JexSystemLoggerManager.makeBatchStrLog(strBIZ_UUID, info);
				}
				
				for ( int i = 0 ; i < taskInfos.size(); i++ )
				{
					taskInfo = taskInfos.get(i);
					info.setJexState(taskInfo.getId(), JexState.INIT);
					dataInput = JexSystem.createJexData(taskInfo.getId(), JexType.TYPE_BATCH, JexType.IO_INPUT);
					dataInput.setAttribute("_UUID_", JexTaskUtil.makeUUID());
					dataInput.setAttribute("_BIZ_UUID_", strBIZ_UUID);
					
					// With a force start and a force-start input map, that map's entry for this
					// task id is used instead of the configured task input. In both branches only
					// keys that hasField accepts are copied, so other keys are ignored.
					if (info.isForceStart() && info.getForceStartInput() != null)
					{
						Map<String, Object> map 
						= (Map<String, Object>) info.getForceStartInput().get(taskInfo.getId());
						
						if ( map != null ){
							ite = map.keySet().iterator();
							while(ite.hasNext())
							{
								strKey = ite.next();
								if (JexDomainUtil.hasField(dataInput, strKey, true)){
									JexDomainUtil.setValue(dataInput, strKey, map.get(strKey));
								}
							}
						}
					}
					else
					{
						if (taskInfo.getBatchTaskInput() != null){
							
							ite = taskInfo.getBatchTaskInput().keySet().iterator();
							while(ite.hasNext())
							{
								strKey = ite.next();
								if (JexDomainUtil.hasField(dataInput, strKey, true))
								{
									JexDomainUtil.setValue(dataInput, strKey, taskInfo.getBatchTaskInput().get(strKey));
								}
							}
						}
					}
					
					try{

						info.setJexState(taskInfo.getId(), JexState.RUNNABLE);

						// Each task gets its own context, which is published on info through
						// setBatchContext only while the task runs.
						serviceInfo 
						= new JexBatchServiceInfo(info, info.getBatchId(), taskInfo, "batch", taskInfo.getBatchTaskInput());
						context = JexContext.getJexContext(serviceInfo);
						context.setJexResourceManager(JexSystem.getClassManager().
								createJexResouceManager(serviceInfo, dataInput));

						context.setAttribute("_UUID_", dataInput.getAttribute("_UUID_"));
						context.setAttribute("_BIZ_UUID_", dataInput.getAttribute("_BIZ_UUID_"));
						info.setBatchContext(context);
						
						Object subTask = taskInfo.createJexService();

						if (JexSystemLoggerManager.isEnable()){
							JexSystemLoggerManager.makeTrscStrLog("BATCH", dataInput);
						}

						lTime = System.currentTimeMillis();
						// The service method receives the prepared input, and its return value is
						// cast to JexData.
						dataResult = (JexData) taskInfo.getServiceMethod().invoke(subTask, dataInput);
						
						if (JexSystemLoggerManager.isEnable() 
								&& dataResult != null){
							JexSystemLoggerManager.makeTrscEndLog("BATCH", dataInput, dataResult, (System.currentTimeMillis() - lTime));
						}
						// An error result marks the cycle failed; the remaining tasks still run
						// only when isErrNextExec is true.
						if (JexDomainUtil.isError(dataResult))
						{
							bSuccess = false;
							if (info.isErrNextExec() == false){
								break;
							}
						}
					}
					catch (Throwable e)
					{
						if (LOG.isDebug()){
							LOG.debug(new StringBuilder(" 롤백 대상여부 :: ")
								.append(JexErrorManager.checkTransactionRollback(e)).toString());
						}
						JexErrorManager.checkRunTransactionRollback(e);
						
						if (JexSystemLoggerManager.isEnable()){
							JexSystemLoggerManager.makeTrscEndLog("BATCH", dataInput, e, (System.currentTimeMillis() - lTime));
						}
						LOG.error(new StringBuilder("[").append(info.getBatchId())
								.append("] BATCH 수행중 오류").toString(), e);
						bSuccess = false;
						
						// continue still passes through the finally block, so the failed task's
						// context is cleaned up before the next task.
						if (info.isErrNextExec()){
							continue;								
						}
						else{
							break;
						}
					}
					finally
					{
						
						// Cleanup order is waitForASyncBCS on the context, clearing info's
						// context, marking the task SHUTDOWN, then closing. A close failure is
						// swallowed so the next task still starts.
						if (context != null) context.waitForASyncBCS(0);

						info.setBatchContext(null);
						info.setJexState(taskInfo.getId(), JexState.SHUTDOWN);
						if (context != null)
						{
							try{ context.close(); } catch(Exception e){}
							context = null;
						}
					}
				}
				
				if (JexSystemLoggerManager.isEnable()){
					JexSystemLoggerManager.makeBatchEndLog(strBIZ_UUID, info, bSuccess);
				}
				// WAITING marks the gap between cycles; because the state is no longer NEW, later
				// waitFirstBatch calls skip the NEW-only start logic.
				info.setJexState(JexState.WAITING);

				// Unit 'X' means a single cycle, so no next start is awaited.
				if (info.getReptTmUnit() == 'X') break;

			} while( waitNextBatch(info) == true );
		}
		finally
		{
			info.setJexState(JexState.TERMINATED);
		}
	}
	
	/**
	 * 첫 배치 수행 대기
	 * - 강제 수행 상태일 경우 바로 return
	 * - 그 외에는 처음 수행할 시간을 기다린다.
	 * @param info 배치 정보 객체
	 * @return 수행 여부
	 */
	private boolean waitFirstBatch(JexBatchInfo info)
	{
		// A force start skips every wait and stop check and runs at once.
		if (info.isForceStart()) {
			info.setJexState(JexState.INIT);
			return true;
		}
		
		if ( info.isStopBatch()
			|| info.isForceStopBatch()) return false;
		
		if (info.getJexState() == JexState.NEW){
			
			try 
			{
				info.setJexState(JexState.INIT);

				// When runs follow a start-time list rather than a repeat interval, entries
				// already past are dropped from the front. For example, at 10:00 a list of 09:00,
				// 09:30, 11:00 keeps only 11:00. A null or empty list means nothing is scheduled.
				if (info.isReptBascEnd() == false){
					
					long lStartTime = System.currentTimeMillis();
					long lCheckTime = 0;
					if (info.getReptStartTime() == null || info.getReptStartTime().size() == 0) return false;
					while (info.getReptStartTime().size() > 0){
						lCheckTime = info.getReptStartTime().get(0);
						if (lStartTime <= lCheckTime) break;
						info.getReptStartTime().remove(0);
					}
				}
				
				// The first run waits for the execution start time parsed by DateTime, not for the
				// head of the start-time list.
				if (StringUtil.isBlank(info.getExecStrTm())){
					// 시작시간이 없을 경우 바로 수행
					return true;
				}
				else
				{
					long lStartTime = DateTime.getInstance().getCalendar(info.getExecStrTm()).getTimeInMillis();
					return waitTime(info, lStartTime);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				LOG.error(e);
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Calls waitFirstBatch again, which after the first cycle acts as a stop check, then waits for
	 * the next start: now plus the repeat interval, or the next entry taken off the start-time
	 * list.
	 */
	private boolean waitNextBatch(JexBatchInfo info)
	{
		synchronized (this) {
			
			try
			{
				if (waitFirstBatch(info) == false) return false;
				if (info.isReptBascEnd()){
					// 반복 주기로 다음 수행시간을 계산
					return waitTime(info, getWaitTime(info));
				}
				else{
					if (info.getReptStartTime() == null) return false;
					if (info.getReptStartTime().size() < 1) return false;
					return waitTime(info, info.getReptStartTime().remove(0));
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();			
				if (e instanceof InterruptedException) {
					Thread.currentThread().interrupt();
					return false;
				}
				// Any other exception here returns true, so another cycle starts at once.
				return true;
			}
		}
	}
	
	/**
	 * 시작시간을 기준으로 실행시점까지 초단위로 쓰레드를 대기 시킨다.
	 * @param info 배치 정보 객체
	 * @param startTime 수행시간
	 * @return 수행 여부
	 * @throws InterruptedException Exception
	 */
	private synchronized boolean waitTime(JexBatchInfo info, long startTime) throws InterruptedException
	{
		if (LOG.isDebug()){
			LOG.debug(new StringBuilder("[").append(info.getBatchId())
					.append("] 다음시간까지 대기 합니다. [")
					.append(DateTime.getInstance().getDate(startTime, 
							"YYYYMMDD HH24MISS"))
							.append("]").toString());
		}
		
		// If a last start is recorded and falls on a different calendar day than startTime, the
		// batch ends instead of waiting.
		if (info.getLastStartTime() > 0
				&& !DateTime.getInstance()
				.getDate(startTime, "yyyymmdd").equals(
						DateTime.getInstance().getDate(info.getLastStartTime(), "yyyymmdd")))
		{
			// 마지막 수행일과 다른 날짜일 경우 수행하지 않는다.
			return false;
		}

		long lNextStartTime = startTime;
		// End time and current time are compared as hhmmss integers; for example, an end of 180000
		// against 18:30:00 (183000) stops the batch. An end value of zero or below, including the
		// -1 default, disables the check.
		int nEndTime = JexUtil.toInt(info.getExecEndTm(), -1);
		int nNowTime = JexUtil.toInt(DateTime.getInstance().getSysDate("hh24miss"));
		if ( nEndTime > 0 && nEndTime < nNowTime )
		{
			// 시작시간 이전에 종료
			if (LOG.isInfo()){
				LOG.info(new StringBuilder("[").append(info.getBatchId())
						.append("] 작업 종료시간이 지났습니다. [")
						.append(info.getExecEndTm())
						.append("]").toString());
			}
			return false;
		}

		// Wakes every second to publish the remaining wait and to react to a force start (run
		// now), a stop or force stop request or a passed end time (no run).
		while( System.currentTimeMillis() < lNextStartTime )
		{
			// The remaining wait in milliseconds is published on info before each pause.
			info.setRunWaitTime(lNextStartTime - System.currentTimeMillis());

			// wait needs this object's monitor, which the synchronized modifier supplies; the
			// monitor is released during the pause, and a notify on this object ends it early.
			wait(1000);
			
			if (info.isForceStart()) break;
			
			if (info.isStopBatch() 
					|| info.isForceStopBatch()) return false;
			
			if ( nEndTime > 0)
			{
				nNowTime = JexUtil.toInt(DateTime.getInstance().getSysDate("hh24miss"));
				if ( nEndTime < nNowTime )
				{
					// 시작시간 이전에 종료
					if (LOG.isInfo()){
						LOG.info(new StringBuilder("[").append(info.getBatchId())
								.append("] 작업 종료시간이 지났습니다. [")
								.append(info.getExecEndTm())
								.append("]").toString());
					}
					return false;
				}
			}			
		}
		
		return true;
	}

	/**
	 * 현재시간에 반복 주기를 더하여 다음 실행시간을 만들어 낸다.
	 * @param info 배치 정보 객체
	 * @return 다음 실행시간
	 */
	private long getWaitTime(JexBatchInfo info)
	{
		long lMaxWaitTime 		= 0;

		// A non-positive repeat or unit 'X' adds no wait; 'H' and 'M' are scaled to seconds, and
		// any other unit counts as seconds. Example: 5 with 'M' is 300 seconds, or 300000 ms,
		// minus one, so the next start is now plus 299999 ms.
		if (info.getReptTm() > 0 && info.getReptTmUnit() != 'X'){

			int nSec = info.getReptTm();
			if ( info.getReptTmUnit() == 'H' ){
				nSec = nSec * 3600;
			}
			else if ( info.getReptTmUnit() == 'M' ){
				nSec = nSec * 60;
			}

			lMaxWaitTime		= TimeUnit.SECONDS.toMillis(nSec);
			lMaxWaitTime --;
		}
		
		return System.currentTimeMillis() + lMaxWaitTime;
	}
}
