/*
 * Runs as a background thread that reloads batch definitions from XML files once a minute, decides
 * which batches are due today, and hands each due batch to a new runner instance on a thread pool.
 * Each definition is filed in one of three id-keyed tables. Definitions that parsed into ERROR
 * state go to the error table, and valid idle ones go to the wait table. runBatch moves a batch
 * from waiting to running, and endBatchBatch puts it back. One ReentrantLock is held by the scan
 * and by the start and stop request methods, so a table lookup and the move that follows happen as
 * one step. run() loads the runner class that every start needs, and stopManager ends the loop,
 * after which the pool is shut down.
 */
package jex.batch;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import jex.batch.runner.IJexBatchRunner;
import jex.enums.JexState;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.JexSystem;
import jex.sys.JexSystemConfig;
import jex.sys.info.JexBatchTaskInfo;
import jex.util.DateTime;
import jex.util.JexUtil;
import jex.util.StringUtil;
import jex.util.config.impl.JexXMLConfig;

public class JexBatchManager extends Thread {

	private static final JexLogger LOG = JexLogFactory.getLogger(JexBatchManager.class);

	/**
	 * Root path under which every key of a batch XML file is read, such as BATCH_ID and the
	 * TASK_ID children.
	 */
	private static final String KEY_BATCH_ROOT = "jex/batch";
	/**
	 * Loop condition for run(); cleared only by stopManager.
	 */
	private boolean _bRunManager = true;
	/**
	 * Guards compound steps across the three tables, such as a lookup in one followed by a move
	 * into another; each Hashtable call on its own is already atomic.
	 */
	private ReentrantLock _lock = new ReentrantLock();
	/**
	 * Runner class named by the batch/runner setting; stays null until run() loads it, and
	 * createBatchRunner makes a new instance from it for every started batch.
	 */
	private Class<?> _classRunner = null;
	private ThreadPoolExecutor _threadPool = null;

	/**
	 * Batches currently handed to a runner, keyed by batch id; an id present here is skipped by
	 * every scan until endBatchBatch removes it.
	 */
	private Hashtable<String, JexBatchInfo> _poolRunList2 = new Hashtable<String, JexBatchInfo>();
	/**
	 * Valid batches that are not running, keyed by id; rebuilt on each scan, refilled by
	 * endBatchBatch, and the only table forceStartBatch searches for a batch that is not running.
	 */
	private Hashtable<String, JexBatchInfo> _poolWaitList = new Hashtable<String, JexBatchInfo>();
	/**
	 * Definitions whose parsing ended in ERROR state, including deleted ones (delyn=Y); rebuilt on
	 * each scan.
	 */
	private Hashtable<String, JexBatchInfo> _poolErrorList = new Hashtable<String, JexBatchInfo>();

	public JexBatchManager() {
		super("JexBatchManager");
		// Creates JEX_HOME/batch if it is absent; the definitions themselves are read from the
		// batch/path setting in loadBatchData, not from this directory.
		File file = new File(System.getProperty("JEX_HOME") + "/batch");
		if (!file.exists()) {
			file.mkdirs();
		}
		// With zero core threads and a SynchronousQueue, every execute hands the runner straight
		// to an idle thread or starts a new one, so batches never queue behind each other; idle
		// threads end after 60 seconds.
		_threadPool = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
	}

	/**
	 * 작업을 즉시 중단 한다.
	 * 
	 * @param batchId
	 * @return
	 */
	protected boolean forceStopBatch(String batchId) {
		try {
			getLock().lock();
			// Only a batch in the run table is flagged; an id that is waiting, in error, or
			// unknown is ignored, and true is returned either way without waiting for the batch to
			// stop.
			JexBatchInfo batchInfo = getPoolRunList().get(batchId);
			if (batchInfo != null) {
				batchInfo.setForceStopBatch(true);
			}
		} finally {
			getLock().unlock();
		}
		return true;
	}

	/**
	 * 조건에 관계없이 즉시 작업을 수행한다.
	 * 
	 * @param batchId
	 *            작업아이디
	 * @param jsonData
	 *            요청자 정보
	 * @return
	 */
	protected boolean forceStartBatch(String batchId, String jsonData) {
		try {
			getLock().lock();
			// A running batch only gets the force-start flag and the caller data; it is not
			// started a second time.
			JexBatchInfo batchInfo = getPoolRunList().get(batchId);
			if (batchInfo != null) {
				// 실행 작업 대기중이면 즉시 시작 대기 시킨다.
				if (LOG.isDebug()) {
					LOG.debug("실행 대기중 작업에 대하여 즉시 실행 요청 [" + jsonData + "]");
				}
				batchInfo.setForceStart(true, jsonData);
			} else {
				// If the batch is not running, a batch in the wait table is flagged and started at
				// once through runBatch, skipping every due check of the scan; ids in the error
				// table and unknown ids do nothing, yet true is still returned.
				batchInfo = _poolWaitList.get(batchId);
				if (LOG.isDebug()) {
					LOG.debug("완료 작업에 대하여 즉시 실행 요청 [" + jsonData + "]");
				}
				if (batchInfo != null) {
					batchInfo.setForceStart(true, jsonData);
					runBatch(batchInfo);
				}
			}

		} finally {
			getLock().unlock();
		}
		return true;
	}

	/**
	 * 작업을 중단 시킨다.
	 * 
	 * @param batchId
	 *            작업 아이디
	 * @return 중단요청 성공 여부(실제 중단결과와 상관 없음)
	 */
	protected boolean stopBatch(String batchId) {
		try {
			getLock().lock();
			// Same lookup as forceStopBatch, but sets the ordinary stop flag; ids not in the run
			// table are ignored.
			JexBatchInfo batchInfo = getPoolRunList().get(batchId);
			if (batchInfo != null) {
				batchInfo.setStopBatch(true);
			}
		} finally {
			getLock().unlock();
		}
		return true;
	}

	/**
	 * 실행 대기 작업을 반환 한다.
	 * 
	 * @return 대기 작업 타클 정보
	 */
	protected Hashtable<String, JexBatchInfo> getPoolWaitList() {
		// These getters return the live tables, not copies; callers that change them should hold
		// getLock().
		return _poolWaitList;
	}

	/**
	 * 구동 중인 배치 작업 list를 반환한다. JexBatchInfo 객체에 있는 정보를 변경 시키면 안 된다..
	 * 
	 * @return 구동중인 작업 리스트
	 */
	protected Hashtable<String, JexBatchInfo> getPoolRunList() {
		return _poolRunList2;
	}

	/**
	 * 오류 발생 작업 list를 반환한다.
	 * 
	 * @return 오류 리스트
	 */
	protected Hashtable<String, JexBatchInfo> getPoolErrorList() {
		return _poolErrorList;
	}

	/**
	 * 동기화용 LOCK객체를 반환
	 * 
	 * @return lock객체
	 */
	protected ReentrantLock getLock() {
		return _lock;
	}

	/**
	 * Checks once that the configured runner class can be instantiated, then scans every 60
	 * seconds until stopped, and shuts the pool down on exit.
	 */
	@Override
	public void run() {
		try {
			String strRunnerClass = JexSystemConfig.get("batch", "runner");
			try {
				_classRunner = Class.forName(strRunnerClass);
				// A throwaway instance proves the class has an accessible no-arg constructor
				// before any batch depends on it; on failure the thread returns, and the finally
				// block still shuts the pool down.
				_classRunner.newInstance();
			} catch (Exception e) {
				e.printStackTrace();
				LOG.error("배치 러너 생성 Class 확인중 오류가 발생 했습니다. ::: " + strRunnerClass);
				return;
			}
			while (!this.isInterrupted() && _bRunManager) {
				// -------------------------------------------------
				// 배치 수행 내용 확인
				try {
					// An error in one scan is logged and the loop goes on, so a failed scan costs
					// only one minute.
					checkBatchData();
				} catch (Throwable t) {
					LOG.error("배치값 검증중 오류", t);
				}

				synchronized (this) {
					try {
						// Waits on this object's monitor for up to 60 seconds. stopManager's
						// interrupt ends the wait early, and because catching the
						// InterruptedException clears the interrupt status, the loop then exits
						// through _bRunManager being false.
						wait(1000 * 60);
					} catch (Exception e) {
						// 인터럽트전용
					}
				} // end synchronized
			} // end while
		} catch (Throwable t) {
		} finally {
			try {
				// shutdown stops new submissions only; runners already started keep running.
				_threadPool.shutdown();
			} catch (Exception e) {
			}
		}
	}

	// ==============================================================================
	// BATCH 관리
	// ==============================================================================
	private void checkBatchData() {

		try {
			// Held for the whole scan, so forced starts and stop requests cannot interleave with
			// the rebuild of the tables.
			getLock().lock();

			List<JexBatchInfo> batchList = loadBatchData();
			// When nothing loads, the previous wait and error tables are kept as they were.
			if (batchList == null || batchList.size() < 1) {
				return;
			}
			// Both tables are rebuilt from the fresh load, while the run table keeps its entries.
			_poolWaitList.clear();
			_poolErrorList.clear();

			// List -> Array로 변경
			JexBatchInfo[] batchs = new JexBatchInfo[batchList.size()];
			batchList.toArray(batchs);

			int nBusinessType = 0;
			String strToday = DateTime.getInstance().getSysDate("YYYYMMDD");
			if (LOG.isDebug()) {
				LOG.debug("구동중 BATCH ::" + this.getPoolRunList());
			}
			for (JexBatchInfo info : batchs) {
				// 구동중인 리스트에 있을경우 작업 대상이 되지 않는다...
				if (getPoolRunList().get(info.getBatchId()) != null) {
					continue;
				}

				// 배치 정보가 구성 오류인 경우
				if (info.getJexState() == JexState.ERROR) {
					_poolErrorList.put(info.getBatchId(), info);
					continue;
				}
				// 기본적으로 실행 가능 조건으로 설정
				info.setJexState(JexState.NOTRUN);
				_poolWaitList.put(info.getBatchId(), info);

				// 배치가 멈춤 상태인경우
				if (info.isStopBatch()) {
					info.setCheckMsg("사용자에 의해 종료 되었습니다.\n즉시 실행을 하여 주십시오");
					if (LOG.isDebug()) {
						LOG.debug(info.getCheckMsg());
					}
					continue;
				}

				// 종료시간별 장애 처리
				int nEndTime = JexUtil.toInt(info.getExecEndTm(), -1);
				int nNowTime = JexUtil.toInt(DateTime.getInstance().getSysDate("hh24miss"));
				if (nEndTime > 0 && nEndTime < nNowTime) {
					info.setCheckMsg("작업 종료시간이 지났습니다. [" + info.getExecEndTm() + "]");
					if (LOG.isDebug()) {
						LOG.debug(info.getCheckMsg());
					}
					continue;
				}
				// Business type of today; the checks below treat 1 as a business day and 2 as a
				// holiday.
				nBusinessType = JexSystem.getClassManager().getBusinessDateUtil().getBusinessTypeOfToday();

				/*
				 * 반복주기에 따라 실행 대상 여부 검사
				 */
				if (info.getReptCyc() > 0) {
					// 일일 주기의 경우
					if (info.getReptCycDv() == 'D') {
						// 시작 일자와 검사일 사이 날자수 구하기
						int nDayCount = DateTime.getInstance().getDayBetween(info.getReptStrDt(), DateTime.getInstance().getDate("YYYYMMDD"));
						// Runs only on days a whole number of cycles after the start date: 10 days
						// in with a cycle of 5 runs, while a cycle of 3 leaves remainder 1 and is
						// skipped. A cycle of 0 or less skips all the cycle checks.
						if (nDayCount % info.getReptCyc() != 0) {
							info.setCheckMsg("일일 주기 실행 대상일이 아닙니다. 실행 시작일 [" + info.getReptStrDt() + "] 실행일 [" + strToday + "] 반복 주기[" + info.getReptCyc()
									+ "]");
							if (LOG.isDebug()) {
								LOG.debug(info.getCheckMsg());
							}
							continue;
						}
					} else if (info.getReptCycDv() == 'W') {
						/*
						 * 주일 주기의 경우
						 */
						// 시작 일자와 검사일 사이 날자수 구하기
						int nDayCount = DateTime.getInstance().getDayBetween(info.getReptStrDt(), DateTime.getInstance().getDate("YYYYMMDD"));
						// 날자수로 주 구하기(실제 주와 차이가 있음)
						int nWeekCount = (nDayCount / 7) + ((nDayCount % 7) != 0 ? 1 : 0);

						// Weeks are the day count rounded up, so 15 days give 2 + 1 = 3 weeks: a
						// cycle of 3 runs and a cycle of 2 does not.
						if (nWeekCount % info.getReptCyc() != 0) {
							info.setCheckMsg("주간 주기 실행 대상주가  아닙니다. 실행 시작일 [" + info.getReptStrDt() + "] 실행일 [" + strToday + "] 주기 [" + nWeekCount
									+ "]반복 주기[" + info.getReptCyc() + "]");
							if (LOG.isDebug()) {
								LOG.debug(info.getCheckMsg());
							}
							continue;
						}

						// 요일 정보는 7자리(일요일부터), DAY_OF_WEEK 는 1부터 시작
						Calendar cal = Calendar.getInstance();
						// The 7-character mask starts at Sunday, while DAY_OF_WEEK is 1 for
						// Sunday, hence the minus one; on a Monday index 1 is read, and only '1'
						// there allows the run.
						if (info.getWkBtwExecWday()[cal.get(Calendar.DAY_OF_WEEK) - 1] != '1') {
							info.setCheckMsg("주간 주기 실행 요일이 아닙니다. [" + new String(info.getWkBtwExecWday()) + "]");
							if (LOG.isDebug()) {
								LOG.debug(info.getCheckMsg());
							}
							continue;
						}

					} else if (info.getReptCycDv() == 'M') {
						// 월간 주기의 경우
						if (info.getMmBtwExecDt() == null || info.getMmBtwExecDt().length < 1) {
							// 작업일자 정보가 없으면 실행 하지 않는다.
							continue;
						}
						// Start month and current month are read as YYYYMM integers and compared as month counts.
						int nStartMon = JexUtil.toInt(DateTime.getInstance().getDate(info.getReptStrDt(), "YYYYMM"));
						int nTodyMon = JexUtil.toInt(DateTime.getInstance().getDate("YYYYMM"));
						// Months are counted as year*12+month so the cycle spans year ends: month
						// 11 of one year and month 2 of the next are 3 apart, which runs for
						// cycles 1 and 3 and is skipped for 2. A missing day list skips the batch
						// above without setting checkMsg.
						if (((nTodyMon / 100 * 12 + nTodyMon % 100) - (nStartMon / 100 * 12 + nStartMon % 100)) % info.getReptCyc() != 0) {
							info.setCheckMsg(" 월간주기 작업 배치 Id [" + info.getBatchId() + "] 작업 시작 월 [" + nStartMon + "] 현재월 [" + nTodyMon + "] 반복 주기[" + info.getReptCyc()
									+ "]작업대상에서 제외 합니다.");
							if (LOG.isDebug()) {
								LOG.debug(info.getCheckMsg());
							}
							continue;
						}

						Calendar cal = Calendar.getInstance();
						int nDay = cal.get(Calendar.DATE);
						boolean bRun = false;
						// Today's day of the month must appear in the configured list; {1, 15}
						// runs only on the 1st and the 15th.
						for (int i = 0; i < info.getMmBtwExecDt().length; i++) {
							if (nDay == info.getMmBtwExecDt()[i]) {
								bRun = true;
								break;
							}
						}
						if (!bRun) {
							// Builds the comma-joined day list only for the skip message.
							String msg = "";
							for (int i = 0; i < info.getMmBtwExecDt().length; i++) {

								if (i != 0) {
									msg += ",";
								}
								msg += info.getMmBtwExecDt()[i];
							}

							info.setCheckMsg("월간주기 작업 배치 Id [" + info.getBatchId() + "] 작업 대상 일자 [" + msg + "] 오늘 [" + nDay + "] 작업대상에서 제외 합니다.");
							if (LOG.isDebug()) {
								LOG.debug(info.getCheckMsg());
							}
							continue;
						}
					}
				} // end if

				// 업무일 인지 검사
				if (info.getBatchDdDvCd() != 'A') {
					// 'B' requires a business day (type 1), while 'D' only excludes holidays (type
					// 2), so any other type passes; 'A' skips both checks.
					if (info.getBatchDdDvCd() == 'B') {
						if (nBusinessType != 1) {
							info.setCheckMsg("영업일이 아닙니다.");
							if (LOG.isDebug()) {
								LOG.debug(info.getCheckMsg());
							}
							continue;
						}
					} else if (info.getBatchDdDvCd() == 'D') {
						if (nBusinessType == 2) {// 휴일
							info.setCheckMsg("휴일 실행대상이 아닙니다..");
							if (LOG.isDebug()) {
								LOG.debug(info.getCheckMsg());
							}
							continue;
						}
					}
				}
				
				// 구동 일자 검사
				if (!StringUtil.isBlank(info.getReptStrDt())) {
					try {
						// 실행 시작일과 시스템 처리 일자와 비교
						if (JexUtil.toInt(strToday) < JexUtil.toInt(info.getReptStrDt())) {
							info.setCheckMsg("실행 대상일이 오늘 이후 입니다. 실행 시작일[" + info.getReptStrDt() + "] 검사일[" + strToday+"]");
							if (LOG.isDebug()) {
								LOG.debug(info.getCheckMsg());
							}
							continue;
						}
					} catch (Exception e) {
						e.printStackTrace();
						info.setCheckMsg("BATCH 구동일자 검사 오류 :: " + StringUtil.toString(e));
						if (LOG.isDebug()) {
							LOG.debug(info.getCheckMsg());
						}
						continue;
					}
				}

				// 반복 간격이 일일 1회 일경우
				// 당일 수행 일자 비교를 하여 동일할경우... 배제 한다.
				if (info.getReptTmUnit() != 'X' && info.getReptTm() >= 1) {
					// nothing
				} else {
					// Unit X, or an interval below 1, means once per day, so a first start time
					// that falls on today marks the batch as already run. Interval batches bypass
					// this check.
					if (info.getFirstStartTime() > 1 && DateTime.getInstance().getDate("yyyymmdd").equals(DateTime.getInstance().getDate(info.getFirstStartTime(), "yyyymmdd"))) {
						info.setCheckMsg(" 이미 [" + DateTime.getInstance().getDate(info.getFirstStartTime(), "yyyymmdd hh24miss") + "] 에 구동 하였습니다. ");
						if (LOG.isDebug()) {
							LOG.debug(info.getCheckMsg());
						}
						continue;
					}
				}

				// Batch 구동 처리
				runBatch(info);
			} // end for
		} finally {
			getLock().unlock();
		}
	}

	/**
	 * 배치 수행
	 * 
	 * @param info
	 */
	private void runBatch(JexBatchInfo info) {
		try {
			if (LOG.isDebug()) {
				LOG.debug("RUN BATCH ::" + info.getBatchId());
			}
			// Callers hold the lock, so the move from the wait table to the run table is atomic
			// for every other lock holder.
			_poolWaitList.remove(info.getBatchId());

			// 구동 리스트 추가 및 구동 상태 가능 상태로 변경
			info.setJexState(JexState.NEW);
			getPoolRunList().put(info.getBatchId(), info);
			info.setJexBatchManager(this);

			// 배치 러너 생성 하기
			IJexBatchRunner runner = createBatchRunner();
			runner.setBatchInfo(info);

			// 구동 처리
			getThreadPoolExecutor().execute(runner);
			if (LOG.isDebug()) {
				LOG.debug("RUN BATCH List ::" + this.getPoolRunList());
			}
		} catch (Throwable e) {
			e.printStackTrace();
			info.setCheckMsg("배치 실행 요청중 오류 :: " + StringUtil.toString(e));
			if (LOG.isDebug()) {
				LOG.debug(info.getCheckMsg());
			}
		}
	}

	/**
	 * batch 데이터 수집
	 * 
	 * @return batch 리스트
	 */
	private List<JexBatchInfo> loadBatchData() {
		LOG.fatal("Batch 정보를 로드 합니다.");

		List<JexBatchInfo> result = new Vector<JexBatchInfo>();

		/*
		 * Batch 작업 정의 확인
		 */
		String strBatchPath = JexSystemConfig.get("batch", "path");
		File fileBatchRoot = new File(strBatchPath);
		if (!fileBatchRoot.isDirectory()) {
			LOG.error("배치 정보 경로가 올바르지 않습니다. :: " + fileBatchRoot);
			return null;
		}
		File[] listBatchFiles = fileBatchRoot.listFiles();
		if (listBatchFiles == null) {
			LOG.fatal("Batch 정보가 없습니다.");
			return null; // 리턴
		}
		JexBatchInfo info = null;
		InputStream input = null;
		for (File file : listBatchFiles) {
			try {
				// Only .xml files count; a file that fails to load is logged and the other files
				// still load.
				if (!file.getName().endsWith(".xml")) {
					continue;
				}
				input = new FileInputStream(file);
				info = loadBatchData(input);
				// The stream parser returns null only when BATCH_ID is blank, so such files are
				// dropped, while definitions that fail later checks are returned in ERROR state.
				if (info == null) {
					if (LOG.isDebug()) {
						LOG.error("사용하지 않는 배치 입니다.[" + file + "]");

					}
					continue; // 사용하지 않는 배치는 검토 배제
				}
				result.add(info);
			} catch (Exception e) {
				LOG.error("BATCH 정보 로드중 오류 ::: " + file, e);
			} finally {
				if (input != null) {
					try {
						input.close();
					} catch (Exception e2) {
					}
				}
			}
		}

		LOG.fatal("Batch 정보를 로드 했습니다.");
		return result;
	}

	/**
	 * The info starts in ERROR state, and every failed check returns it early with checkMsg set;
	 * only a definition that passes every check reaches NEW at the end.
	 */
	private JexBatchInfo loadBatchData(InputStream input) {
		JexXMLConfig config = new JexXMLConfig(input);

		String strTmp;
		/*
		 * BATCH ID
		 */
		strTmp = config.get(KEY_BATCH_ROOT, "BATCH_ID");
		if (StringUtil.isBlank(strTmp)) {
			LOG.error("BATCH ID 가 정의되지 않았습니다. ");
			return null;
		}
		JexBatchInfo info = new JexBatchInfo();
		info.setJexState(JexState.ERROR); // 기본 에러로 설정..

		info.setBatchId(strTmp);
		// A deleted batch is returned still in ERROR state, so it lands in the error table instead
		// of vanishing.
		if ("Y".equals(config.get(KEY_BATCH_ROOT, "delyn", "N"))) {
			info.setCheckMsg("사용하지 않는 배치 입니다.");
			return info;
		}

		/*
		 * BATCH 이름
		 */
		info.setBatchNm(config.get(KEY_BATCH_ROOT, "BATCH_NM")); // Batch 이름
		/*
		 * 설명
		 */
		info.setDescCtt(config.get(KEY_BATCH_ROOT, "DESC_CTT")); // 설명

		/*
		 * 구동 작업 설정정보 - 여러개가 존재 가능
		 */
		List<String> taskIds = config.keys(KEY_BATCH_ROOT + "/TASK_ID");
		// TASK_ID may appear several times, and each id is looked up among the tasks registered in
		// JexSystem.
		if (taskIds == null || taskIds.size() < 1) {
			info.setCheckMsg("TASK ID 가 정의되지 않았습니다.");
			LOG.error(info.getCheckMsg());
			return info;
		}

		List<String> taskInput = null;
		Map<String, String> inputData = null;
		JexBatchTaskInfo batchTaskInfo = null;
		List<JexBatchTaskInfo> tasks = new Vector<JexBatchTaskInfo>();
		for (int i = 0; i < taskIds.size(); i++) {
			try {
				strTmp = taskIds.get(i); // Task ID

				// 작업이 원본 속성에 등록되지 않은 작업은 없는것으로 한다.
				batchTaskInfo = JexSystem.getBatchTaskInfo(strTmp);
				// Unregistered ids are skipped silently; if none remain, the check after the loop
				// fails the batch.
				if (batchTaskInfo == null) {
					continue;
				}

				// Input is set on the clone, not on the object returned by JexSystem.
				batchTaskInfo = batchTaskInfo.clone();
				taskInput = config.keys(KEY_BATCH_ROOT + "/TASK_ID/" + strTmp);

				// 입력 값이 있을 경우에만 설정한다.
				if (taskInput != null && taskInput.size() != 0) {
					// Entries under the task id become its inputs, with blank keys or values left
					// out; keys A=1 and B blank give {A=1}.
					inputData = new ConcurrentHashMap<String, String>();
					for (int j = 0; j < taskInput.size(); j++) {
						String strKey = taskInput.get(j);
						if (StringUtil.isBlank(strKey)) {
							continue;
						}
						String strValue = config.get(KEY_BATCH_ROOT + "/TASK_ID/" + strTmp, strKey);
						if (StringUtil.isBlank(strValue)) {
							continue;
						}
						inputData.put(strKey, strValue);
					}
					batchTaskInfo.setBatchTaskInput(inputData);
				}
				tasks.add(batchTaskInfo);
			} catch (Throwable t) {
				// Any error while loading tasks fails the whole batch, not only that task.
				info.setCheckMsg("배치 TASK 정보 로드중 오류 !!" + StringUtil.toString(t));
				LOG.error("배치 TASK 정보 로드중 오류 !!", t);
				return info;
			}
		}
		info.setTaskId(tasks);
		if (info.getTaskId() == null || info.getTaskId().size() < 1) {
			info.setCheckMsg("유효한 Task 정보가 없습니다.");
			LOG.error(info.getCheckMsg());
			return info;
		}

		/*
		 * 반복 시작일
		 */
		info.setReptStrDt(config.get(KEY_BATCH_ROOT, "REPT_STR_DT").trim()); // 반복
																		// 시작
																		// 일자(YYYYMMDD)
		if (StringUtil.isBlank(info.getReptStrDt()) || info.getReptStrDt().length() != 8) {
			info.setCheckMsg("반복 시작일자 가 올바르지 않습니다.");
			LOG.error(info.getCheckMsg());
			return info;
		}

		/*
		 * 반복 주기 구분 D=일, W=주, M=월
		 */
		info.setReptCycDv(StringUtil.null2void(config.get(KEY_BATCH_ROOT, "REPT_CYC_DV"), " ").charAt(0)); // 반복
																							// 주기
																							// 구분

		if (info.getReptCycDv() != 'D' && info.getReptCycDv() != 'W' && info.getReptCycDv() != 'M') {
			// Reached for any first character other than D, W or M; only the first character is
			// read, so a value such as Dx counts as D.
			info.setCheckMsg("반복 주기 구분이 가 올바르지 않습니다.");
			LOG.error(info.getCheckMsg());
			return info;
		}
			/*
			 * 반복 주기
			 */
			strTmp = config.get(KEY_BATCH_ROOT, "REPT_CYC");
			// REPT_CYC must be numeric; 0 is accepted and turns off the cycle checks in the scan.
			if (StringUtil.isBlank(strTmp) || !JexUtil.isNumber(strTmp)) {
				info.setCheckMsg("반복 주기 가 올바르지 않습니다.");
				LOG.error(info.getCheckMsg());
				return info;
			}
			info.setReptCyc(JexUtil.toInt(strTmp)); // 반복 주기

			// -----------------------------------------------
			// 구동시간 설정
			// -----------------------------------------------
			// 주간 실행 요일
			strTmp = config.get(KEY_BATCH_ROOT, "WK_BTW_EXEC_WDAY");
			if (!StringUtil.isBlank(strTmp)) {
				// One character per weekday, starting at Sunday, with '1' meaning run; only the
				// length is validated.
				if (strTmp.length() != 7) {
					info.setCheckMsg("실행 요일 정보가 올바르지 않습니다..");
					LOG.error(info.getCheckMsg());
					return info;
				}
				info.setWkBtwExecWday(strTmp.toCharArray());
			}

			/*
			 * 월간 실행 일자
			 */
			strTmp = config.get(KEY_BATCH_ROOT, "MM_BTW_EXEC_DT");
			if (!StringUtil.isBlank(strTmp)) {
				// A list such as 1,15,31 becomes {1, 15, 31}, and any non-numeric entry fails the
				// whole batch. Days are not range-checked, so a day a month lacks never matches in
				// that month.
				String[] straValues = strTmp.split(",");
				int[] naTmp = new int[straValues.length];
				for (int i = 0; i < straValues.length; i++) {
					if (!JexUtil.isNumber(straValues[i])) {
						info.setCheckMsg("월간 실행 일자 가 올바르지 않습니다.");
						LOG.error(info.getCheckMsg());
						return info;
					}
					naTmp[i] = JexUtil.toInt(straValues[i]);
				}
				info.setMmBtwExecDt(naTmp);
			}

			/*
			 * 영업일 기준 구분 A=무관, B=영업일, D=휴일 제외
			 */
			info.setBatchDdDvCd(StringUtil.null2void(config.get(KEY_BATCH_ROOT, "BATCH_DD_DV_CD"), " ").charAt(0));
			if (info.getBatchDdDvCd() != 'A' && info.getBatchDdDvCd() != 'B' && info.getBatchDdDvCd() != 'D') {
				info.setCheckMsg("일자기준구분이 올바르지 않습니다.");
				LOG.error(info.getCheckMsg());
				return info;
			}

			/*
			 * 반복 간격 단위 H=시, M=분, S=초, '반복간격 단위가 X일 경우 일 1회 발생'
			 */
			info.setReptTmUnit(StringUtil.null2void(config.get(KEY_BATCH_ROOT, "REPT_TM_UNIT"), " ").charAt(0));
			// X means once per day, while H, M and S give the unit of REPT_TM.
			if (info.getReptTmUnit() != 'H' && info.getReptTmUnit() != 'M' && info.getReptTmUnit() != 'S' && info.getReptTmUnit() != 'X') {
				info.setCheckMsg("반복시간단위 가 올바르지 않습니다.");
				LOG.error(info.getCheckMsg());
				return info;
			}
			/*
			 * 반복 시간
			 */
			info.setReptTm(StringUtil.toInt(config.get(KEY_BATCH_ROOT, "REPT_TM"), 0)); // 반복
																						// 시간

			/*
			 * 작업 시작 시간
			 */
			info.setExecStrTm(config.get(KEY_BATCH_ROOT, "EXEC_STR_TM"));
			// The start time must be 6 characters (hhmmss); the end time is optional but must also
			// be 6 characters when present.
			if (StringUtil.isBlank(info.getExecStrTm()) || info.getExecStrTm().length() != 6) {
				info.setCheckMsg("작업 시작시간이 올바르지 않습니다.");
				LOG.error(info.getCheckMsg());
				return info;
			}

			/*
			 * 작업 종료 시간
			 */
			info.setExecEndTm(config.get(KEY_BATCH_ROOT, "EXEC_END_TM"));
			if (!StringUtil.isBlank(info.getExecEndTm())) {
				if (info.getExecEndTm().length() != 6) {
					info.setCheckMsg("작업 종료시간이 올바르지 않습니다.");
					LOG.error(info.getCheckMsg());
					return info;
				}
			}

			strTmp = config.get(KEY_BATCH_ROOT, "ERR_NEXT_EXEC_YN");
			// Only Y, in any case, enables this; a missing value or any other value gives false.
			info.setErrNextExec(!StringUtil.isBlank(strTmp) && "Y".equalsIgnoreCase(strTmp)); // 오류
																								// 발생시
																								// 다음
																								// 시간에
																								// 재
																								// 구동
																								// 여부

			info.setReptBascEnd(!"STR".equalsIgnoreCase(config.get(KEY_BATCH_ROOT, "REPT_BASC"))); // 반복기준
																								// STR
																								// =
																								// 시작시간,
																								// 그 외
																								// =
																								// 종료시간
			//
			// 일정 간격 작업 시간을 목록 만들기
			//
			if(info.getReptTmUnit() != 'X'){
				// reptBascEnd is true unless REPT_BASC is STR, so a missing value means end-based;
				// only start-based interval batches get a precomputed schedule here.
				if (!info.isReptBascEnd()) {
					Vector<Long> vectTime = new Vector<Long>();
					long lStartTime = DateTime.getInstance().getCalendar(info.getExecStrTm()).getTimeInMillis();
					long lEndTime = DateTime.getInstance().getCalendar(info.getExecEndTm()).getTimeInMillis();
					// The interval is turned into seconds: 2 with unit H becomes 7200, 20 with
					// unit M becomes 1200, and S is used as is.
					int nSec = info.getReptTm();
					// 초로 변경 처리
					if (info.getReptTmUnit() == 'H') {
						// 시간일 경우
						nSec = nSec * 60 * 60;
					} else if (info.getReptTmUnit() == 'M') {
						nSec = nSec * 60;
					}
					// Each entry is added after stepping, so the first slot is start plus one
					// interval and the last can pass the end; from 090000 to 100000 every 25
					// minutes gives 092500, 095000 and 101500. An interval of 0 gives an empty
					// list.
					while (nSec > 0 && lStartTime < lEndTime) {
						lStartTime += TimeUnit.SECONDS.toMillis(nSec);
						vectTime.add(lStartTime);
					}
					info.setReptStartTime(vectTime);
				}
			}
			info.setJexState(JexState.NEW);

			return info;
	}

	/**
	 * 배치 러너 생성하기
	 * 
	 * @return
	 * @throws Throwable
	 */
	private IJexBatchRunner createBatchRunner() throws Throwable {
		// _classRunner is null until run() sets it.
		return (IJexBatchRunner) _classRunner.newInstance();
	}

	private ThreadPoolExecutor getThreadPoolExecutor() {
		return _threadPool;
	}

	/**
	 * 배치 메니저 중지
	 */
	public void stopManager() {
		// The flag ends the loop, and the interrupt cuts the 60-second wait short.
		_bRunManager = false;
		this.interrupt();
	}

	/**
	 * Removing the id lets the next scan consider the batch again, and putting the same info in
	 * the wait table lets forceStartBatch restart it before that scan.
	 */
	protected void endBatchBatch(JexBatchInfo batchInfo) {
		if (LOG.isDebug()) {
			LOG.debug("END BATCH :: " + batchInfo.getBatchId());
		}
		if (this.getPoolRunList().get(batchInfo.getBatchId()) != null) {
			this.getPoolRunList().remove(batchInfo.getBatchId());
		}
		_poolWaitList.put(batchInfo.getBatchId(), batchInfo);
	}
}
