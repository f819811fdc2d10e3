package jex.batch;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import jex.JexContext;
import jex.enums.JexState;
import jex.json.JSONArray;
import jex.json.JSONObject;
import jex.sys.info.JexBatchTaskInfo;
import jex.util.DateTime;
import jex.util.JexDomainUtil;
import jex.util.StringUtil;

/**
 * 배치작업 실행을 위한 정보 클래스
 * 
 */
public class JexBatchInfo {
	
	private static final String KEY_STATE = "STATE_";
	private static final String KEY_LAST_RUN = "L_RUN_";
	
	/************************************************************/
	/********************** 배치 반복 구분 ***********************/
	/************************************************************/
	/** 반복구분 - 일 */
	public static final char REPT_CYC_DV_DAY = 'D';
	/** 반복구분 - 주 */
	public static final char REPT_CYC_DV_WEEK = 'W';
	/** 반복구분 - 월 */
	public static final char REPT_CYC_DV_MONTH = 'M';
	   
	/** 시작 및 종료일자 구분 - 전체 */
	public static final char BATCH_DD_DV_CD_ALL = 'A';
	/** 시작 및 종료일자 구분 - 영업일 */
	public static final char BATCH_DD_DV_CD_BIZ = 'B';
	/** 시작 및 종료일자 구분 - 일 */
	public static final char BATCH_DD_DV_CD_DAY = 'D';
	
	/** 반복시간단위 - 시간 */
	public static final char REPT_TM_UNIT_HOUR = 'H';
	/** 반복시간단위 - 분 */
	public static final char REPT_TM_UNIT_MIN = 'M';
	/** 반복시간단위 - 초 */
	public static final char REPT_TM_UNIT_SEC = 'S';
	/** 반복시간단위 - 반복없음 */
	public static final char REPT_TM_UNIT_NOT = 'X';
	
	/** 마지막 수행시간 */
	private static final String KEY_LAST_START_TIME = "lastStartDate";
	/** 최초 수행시간 */
	private static final String KEY_FIRST_START_TIME = "firstStartDate";
	/** 일시정지 or 종료 */
	private static final String KEY_STOP_BATCH = "stop";
	/** 전체 건수 */
	private static final String KEY_TOTAL_COUNT = "TCOUNT";
	/** 성공 건수 */
	private static final String KEY_SUCCESSS_COUNT = "ECOUNT";
	/** 실패 건수 */
	private static final String KEY_ERROR_COUNT = "SCOUNT";
	/** 배치ID **/
	private String _strBatchId = null;
	/** 배치명 */
	private String _strBatchNm = null;
	/** 배치설명 */
	private String _strDescCtt = null;
	/** 배치작업ID리스트 */
	private List<JexBatchTaskInfo> _listTaskId = new Vector<JexBatchTaskInfo>();
	/** 반복시작일자 */
	private String _strReptStrDt = null;
	/** 반복주기구분 ( D:일, W:주, M:월 ) */
	private char _cReptCycDv = JexBatchInfo.REPT_CYC_DV_DAY;
	/** 반복주기 */
	private int _nReptCyc = 0;
	/** 주간 수행 요일 */
	private char[] _caWkBtwExecWday = null;
	/** 월간 수행 일자 */
	private int[] _naMmBtwExecDt = null;
	/** 시작 및 종료 일자 구분 코드  ( B : 영업일 , D : 일 , A : 전체) */
	private char _cBatchDdDvCd = JexBatchInfo.BATCH_DD_DV_CD_ALL;
	/** 반복시간단위 */
	private char _cReptTmUnit = JexBatchInfo.REPT_TM_UNIT_NOT;
	/** 반복시간 */
	private int _nReptTm = 0;
	/** 시작시간 */
	private String _strExecStrTm = "";
	/** 종료시간 */
	private String _strExecEndTm = "";
	
	/** 에러발생시 다음 반복 실행 여부 */
	private boolean _bERR_NEXT_EXEC_YN = true;
	
	/** 종료시간 기준 인지 여부. true : 종료시간, false : 시작시간 */
	private boolean _bREPT_BASC_END = true;

	/** 반복시작시간 */
	private Vector<Long> _vectReptStartTime = null;
	
	private Properties _prop = null;
	
	private boolean _bForceStart = false;
	
	private boolean _bStopBatch = false;
	
	private boolean _bForceStopBatch = false;
	
	private Map<String, Object> _mapForceStartInput = null;

	/** 배치 수행 정보 */
	private Hashtable<String, Object> _mapBatchRunInfo = new Hashtable<String, Object>();

	/** 배치 스케쥴 체크 메세지 */
	private String _strCheckMsg = "";
	
	/** 실행 중인 배치 Context */
	private JexContext _context = null;
	
	/** 현재 Batch JEX의 상태 */
	private JexState _state = JexState.ERROR;
	
	/** Batch를 관리하는 매니저 */
	private JexBatchManager _manager = null;
	
	private long _lRunWaitTime = 0;
	
	/**
	 * 실행 대기 시간 설정
	 * @param lRunWaitTime 대기 시간
	 */
	public void setRunWaitTime(long lRunWaitTime) {
		_lRunWaitTime = lRunWaitTime;
	}
	
	/**
	 * 실행 대기 시간 반환
	 * @return 대기 시간
	 */
	public long getRunWaitTime() {
		return _lRunWaitTime;
	}
	
	/**
	 * 배치 강제 실행시 입력정보를 가져온다.
	 */
	public Map<String, Object> getForceStartInput() {
		return _mapForceStartInput;
	}
	
	/**
	 * 배치 매니저를 설정한다.
	 */
	protected void setJexBatchManager(JexBatchManager manager) {
		_manager = manager;
	}

	/**
	 * 프로퍼티 읽기
	 * 
	 * @param key
	 *            키
	 * @param def
	 *            기본값
	 */
	private String getPropertie(String key, String def) {
		// The file is read only once. After that the cached values are reused, even when the file
		// was missing, in which case an empty set is cached. A load error is only printed, so
		// whatever was read before it is kept.
		if (_prop == null) {
			InputStream input = null;
			try {
				_prop = new Properties();
				File propFile = getPropertieFile();
				if (!propFile.exists()) { return def; }

				input = new FileInputStream(propFile);
				_prop.load(input);
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (input != null) {
					try {
						input.close();
					} catch (Exception ex) {
					}
				}
			}
		}

		// A null key only forces the load above; setPropertie relies on this so that store() keeps
		// the values already in the file.
		if (key == null) { return def; }
		return _prop.getProperty(key, def);
	}

	/**
	 * @return 배치에 대한 프로퍼티 파일을 반환한다.
	 */
	private File getPropertieFile() {
		// The path depends on the batch ID, so the ID must be set before the first property
		// access. Later ID changes do not reload the cache.
		return new File(System.getProperty("JEX_HOME") + "/batch/" + this.getBatchId() + ".prop");
	}
	
	/**
	 * 프로퍼티 설정
	 * 
	 * @param key
	 *            키값
	 * @param value
	 *            값
	 */
	private void setPropertie(String key, String value) {
		// Every change rewrites the whole file from the cached properties, so they must be loaded
		// first or the other keys would be lost.
		if (_prop == null) getPropertie(null, null);
		_prop.setProperty(key, value);
		OutputStream out = null;
		try {
			out = new FileOutputStream(this.getPropertieFile());
			_prop.store(out, "");
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception ex) {
				}
			}
		}
	}
	
	/**
	 * 현재 배치의 상태를 설정하는 메소드
	 * @param state 설정할 state
	 */
	public void setJexState(JexState state) {
		_state = state;
		if(state == JexState.NEW) {
			// 배치를 새로 생성할 경우 수행시간을 0으로 초기화 한다.
			this.setPropertie(JexBatchInfo.KEY_LAST_START_TIME, "0");
		} else if(state == JexState.WAITING) {
			// 배치를 대기 상태로 전환할 경우 강제 수행 플래그를 FALSE 로 설정한다.
			this.setForceStart(false, null);
		} else if(state == JexState.RUNNABLE) {
			// The first start time is kept only while it falls on today. The first run on a new
			// calendar day replaces it, so it means the first run of the current day.
			if(getFirstStartTime() > 0) {
				if(!DateTime.getInstance().getSysDate("YYYYMMDD").equals(DateTime.getInstance().getDate(getFirstStartTime(), "YYYYMMDD"))) {
					this.setPropertie(JexBatchInfo.KEY_FIRST_START_TIME, String.valueOf(System.currentTimeMillis()));
				}
			} else {
				this.setPropertie(JexBatchInfo.KEY_FIRST_START_TIME, String.valueOf(System.currentTimeMillis()));
			}
			// 배치가 실행된 시간을 기록한다.
			this.setPropertie(JexBatchInfo.KEY_LAST_START_TIME, String.valueOf(System.currentTimeMillis()));
			// Per-task counts from the previous run are cleared only for tasks in the current task
			// list.
			resetCount();
		} else if(_state == JexState.TERMINATED && _manager != null) {
			this.setForceStart(false, null);

			// 배치가 종료될 경우 매니저에게 알린다.
			_manager.endBatchBatch(JexBatchInfo.this);
		}
	}
	
	/**
	 * 현재 배치의 상태를 반환하는 메소드
	 * @return 현재 Batch의 상태
	 */
	public JexState getJexState() {
		return _state;
	}
	
	/**
	 * 배치의 최초 수행 시간을 반환하는 메소드
	 * @return 배치 최초 수행 시간
	 */
	public long getFirstStartTime() {
		try {
			return Long.parseLong(this.getPropertie(JexBatchInfo.KEY_FIRST_START_TIME, "0"));
		} catch(Throwable t) {
			return 0;
		}
	}
	
	/**
	 * 배치의 마지막 수행 시간을 반환하는 메소드
	 * @return 배치의 마지막 수행 시간
	 */
	public long getLastStartTime() {
		try {
			return Long.parseLong(this.getPropertie(JexBatchInfo.KEY_LAST_START_TIME, "0"));
		} catch(Throwable t) {
			return 0;
		}
	}
	
	/**
	 * 배치ID를 반환한다.
	 */
	public String getBatchId() {
		return _strBatchId;
	}

	/**
	 * 배치명을 반환한다.
	 */
	public String getBatchNm() {
		return _strBatchNm;
	}

	/**
	 * 배치설명을 반환한다.
	 */
	public String getDescCtt() {
		return _strDescCtt;
	}

	/**
	 * 배치작업ID리스트를 반환한다.
	 */
	public List<JexBatchTaskInfo> getTaskId() {
		return _listTaskId;
	}

	/**
	 * 반복시작일자를 반환한다.
	 */
	public String getReptStrDt() {
		return _strReptStrDt;
	}

	/**
	 * 반복주기구분 ( D:일,W:주,M:월 )
	 */
	public char getReptCycDv() {
		return _cReptCycDv;
	}

	/**
	 * 반복주기를 반환한다.
	 */
	public int getReptCyc() {
		return _nReptCyc;
	}

	/**
	 * 주간 수행 요일
	 */
	public char[] getWkBtwExecWday() {
		return _caWkBtwExecWday;
	}

	/**
	 * 월간 수행 일자
	 */
	public int[] getMmBtwExecDt() {
		return _naMmBtwExecDt;
	}

	/**
	 * 시작 및 종료 일자 구분 코드 ( B : 영업일 , D : 일 , A : 전체)
	 */
	public char getBatchDdDvCd() {
		return _cBatchDdDvCd;
	}

	/**
	 * 반복시간단위 ( H : 시간 , M : 분 , S : 초 , X : 없음 )
	 */
	public char getReptTmUnit() {
		return _cReptTmUnit;
	}

	/**
	 * 반복시간을 반환한다.
	 */
	public int getReptTm() {
		return _nReptTm;
	}

	/**
	 * 시작시간을 반환한다
	 * 
	 */
	public String getExecStrTm() {
		return _strExecStrTm;
	}

	/**
	 * 종료시간을 반환한다
	 */
	public String getExecEndTm() {
		return _strExecEndTm;
	}
	
	/**
	 * 에러발생시 다음 반복 주기까지 실행 여부 반환
	 */
	public boolean isErrNextExec() {
		return _bERR_NEXT_EXEC_YN;
	}

	/**
	 * 에러발생시 다음 반복 주기까지 실행 여부 설정
	 */
	protected void setErrNextExec(boolean errNextExec) {
		_bERR_NEXT_EXEC_YN = errNextExec;
	}

	/**
	 * 배치ID 설정. 오늘 중단된 배치이면 중단 상태를 복원한다.
	 */
	protected void setBatchId(String batchId) {
		_strBatchId = batchId;
		
		// The stop flag is restored only if it was persisted and the first start happened today,
		// so a stop from an earlier day does not carry over.
		if(!StringUtil.isBlank(this.getBatchId())) {
			long lStartTime = this.getFirstStartTime();
			if(lStartTime > 0) {
				if(StringUtil.toBoolean(this.getPropertie(JexBatchInfo.KEY_STOP_BATCH, "false"))) {
					if(DateTime.getInstance().getDate("yyyymmdd").equals(DateTime.getInstance().getDate(lStartTime, "yyyymmdd"))) {
						_bStopBatch = true;
					}
				}
			}
		}
	}

	/**
	 * 배치명 설정
	 */
	protected void setBatchNm(String batchNm) {
		_strBatchNm = batchNm;
	}

	/**
	 * 배치설명 설정
	 */
	protected void setDescCtt(String descCtt) {
		_strDescCtt = descCtt;
	}

	/**
	 * 배치작업ID리스트 설정
	 */
	protected void setTaskId(List<JexBatchTaskInfo> lists) {
		_listTaskId = lists;
	}

	/**
	 * 반복시작일자를 설정한다
	 */
	protected void setReptStrDt(String reptStrDt) {
		_strReptStrDt = reptStrDt;
	}

	/**
	 * 반복주기구분( D:일,W:주,M:월 )
	 */
	protected void setReptCycDv(char reptCycDv) {
		_cReptCycDv = reptCycDv;
	}

	/**
	 * 반복주기 설정
	 */
	protected void setReptCyc(int reptCyc) {
		_nReptCyc = reptCyc;
	}

	/**
	 * 주간 수행 요일 설정
	 */
	protected void setWkBtwExecWday(char[] wkBtwExecWday) {
		_caWkBtwExecWday = wkBtwExecWday;
	}

	/**
	 * 월간 수행 일자 설정
	 */
	protected void setMmBtwExecDt(int[] mmBtwExecDt) {
		_naMmBtwExecDt = mmBtwExecDt;
	}

	/**
	 * 시작 및 종료 일자 구분 코드 ( B : 영업일 , D : 일 , A : 전체) 설정
	 */
	protected void setBatchDdDvCd(char batchDdDvCd) {
		_cBatchDdDvCd = batchDdDvCd;
	}

	/**
	 * 반복시간단위 ( H : 시간 , M : 분 , S : 초 , X : 없음 ) 설정
	 */
	protected void setReptTmUnit(char reptTmUnit) {
		_cReptTmUnit = reptTmUnit;
	}

	/**
	 * 반복기준 ( true : 종료시간 , false : 시작시간) 설정
	 */
	protected void setReptBascEnd(boolean reptBascEnd) {
		_bREPT_BASC_END = reptBascEnd;
	}

	/**
	 * 반복시간 설정
	 */
	protected void setReptTm(int reptTm) {
		_nReptTm = reptTm;
	}

	/**
	 * 시작시간 설정
	 */
	protected void setExecStrTm(String execStrTm) {
		_strExecStrTm = execStrTm;
	}

	/**
	 * 반복시작시간 설정
	 */
	protected void setReptStartTime(Vector<Long> timeList) {
		_vectReptStartTime = timeList;
	}

	/**
	 * 반복시작시간 반환
	 */
	public Vector<Long> getReptStartTime() {
		return _vectReptStartTime;
	}

	/**
	 * 종료시간 설정
	 */
	protected void setExecEndTm(String execEndTm) {
		_strExecEndTm = execEndTm;
	}

	/**
	 * 강제 배치 실행 여부
	 */
	public boolean isForceStart() {
		return _bForceStart;
	}

	/**
	 * 강제 배치 실행 여부
	 */
	protected void setForceStart(boolean forceStart, String jsonInput) {
		_bForceStart = forceStart;
		// Forcing a start clears both stop flags, in memory and in the file. Only this path writes
		// "false" back to the stop key.
		if(_bForceStart) {
			_bStopBatch = false;
			_bForceStopBatch = false;
			this.setPropertie(JexBatchInfo.KEY_STOP_BATCH, "false");
			// Blank input keeps any previously parsed input. Only a call with false clears it.
			if(!StringUtil.isBlank(jsonInput)) {
				_mapForceStartInput = JexDomainUtil.toMap(jsonInput);
			}
		} else {
			_mapForceStartInput = null;
		}
	}
	
	/**
	 * 배치 중단(일시정지)
	 */
	public boolean isStopBatch() {
		return _bStopBatch;
	}
	
	/**
	 * 배치 중단(일시정지)
	 */
	protected void setStopBatch(boolean stopBatch) {
		_bStopBatch = stopBatch;
		// Passing false clears the flag in memory only. The persisted "true" stays until a forced
		// start.
		if(_bStopBatch) {
			this.setPropertie(JexBatchInfo.KEY_STOP_BATCH, "true");
		}
	}
	
	/**
	 * 배치 중지
	 */
	public boolean isForceStopBatch() {
		return _bForceStopBatch;
	}

	/**
	 * 배치 중지
	 */
	protected void setForceStopBatch(boolean forceStopBatch) {
		_bForceStopBatch = forceStopBatch;
		if(_bForceStopBatch) {
			this.setPropertie(JexBatchInfo.KEY_STOP_BATCH, "true");
			// The stop is also passed to the running context, if one is attached.
			if(this.getBatchContext() != null) {
				this.getBatchContext().setForceStop(forceStopBatch);
			}
		}
	}

	/**
	 * 반복시간기준 (true : 종료시간 기준 , false : 시작시간 기준)
	 */
	public boolean isReptBascEnd() {
		return _bREPT_BASC_END;
	}
	
	public JexState getJexState(String id) {
		// Returns null for a task whose state was never set.
		return (JexState)_mapBatchRunInfo.get(JexBatchInfo.KEY_STATE + id);
	}
	
	private void resetCount() {
		for(int i = 0; i < _listTaskId.size(); i++) {
			_mapBatchRunInfo.remove(JexBatchInfo.KEY_TOTAL_COUNT + _listTaskId.get(i).getId());
			_mapBatchRunInfo.remove(JexBatchInfo.KEY_SUCCESSS_COUNT + _listTaskId.get(i).getId());
			_mapBatchRunInfo.remove(JexBatchInfo.KEY_ERROR_COUNT + _listTaskId.get(i).getId());
		}
	}
	
	public int getTotalCount(String id) {
		// -1 means no count is recorded, either never set or removed by resetCount.
		Integer integer = (Integer)_mapBatchRunInfo.get(JexBatchInfo.KEY_TOTAL_COUNT + id);
		if(integer == null) {
			return -1;
		}
		return integer;
	}

	public int getTotalCount() {
		int nResult = 0;
		Integer integer = null;
		// Null entries are skipped, but values stored as -1 are added as they are. For example,
		// two tasks just set to RUNNABLE sum to -2.
		for(int i = 0; i < _listTaskId.size(); i++) {
			integer = (Integer)_mapBatchRunInfo.get(JexBatchInfo.KEY_TOTAL_COUNT + _listTaskId.get(i).getId());
			if(integer != null) {
				nResult += integer;
			}
		}
		return nResult;
	}

	public void setTotalCount(String id, int count) {
		_mapBatchRunInfo.put(JexBatchInfo.KEY_TOTAL_COUNT + id, count);
	}
	
	public int getSuccessCount(String id) {
		Integer integer = (Integer)_mapBatchRunInfo.get(JexBatchInfo.KEY_SUCCESSS_COUNT + id);
		if(integer == null) {
			return -1;
		}
		return integer;
	}

	public int getSuccessCount() {
		int nResult = 0;
		Integer integer = null;
		for(int i = 0; i < _listTaskId.size(); i++) {
			integer = (Integer)_mapBatchRunInfo.get(JexBatchInfo.KEY_SUCCESSS_COUNT + _listTaskId.get(i).getId());
			if(integer != null) {
				nResult += integer;
			}
		}
		return nResult;
	}

	public void setSuccessCount(String id, int count) {
		_mapBatchRunInfo.put(JexBatchInfo.KEY_SUCCESSS_COUNT + id, count);
	}

	public int getErrorCount(String id) {
		Integer integer = (Integer)_mapBatchRunInfo.get(JexBatchInfo.KEY_ERROR_COUNT + id);
		if(integer == null) {
			return -1;
		}
		return integer;
	}

	public int getErrorCount() {
		int nResult = 0;
		Integer integer = null;
		for(int i = 0; i < _listTaskId.size(); i++) {
			integer = (Integer)_mapBatchRunInfo.get(JexBatchInfo.KEY_ERROR_COUNT + _listTaskId.get(i).getId());
			if(integer != null) {
				nResult += integer;
			}
		}
		return nResult;
	}
	
	public void setErrorCount(String id, int count) {
		_mapBatchRunInfo.put(JexBatchInfo.KEY_ERROR_COUNT + id, count);
	}
	
	public void setJexState(String id, JexState state) {
		// The map is a Hashtable, so a null state throws NullPointerException.
		_mapBatchRunInfo.put(JexBatchInfo.KEY_STATE + id, state);
		// A task becoming runnable records its start time and sets all three counts to -1.
		if(state == JexState.RUNNABLE) {
			_mapBatchRunInfo.put(JexBatchInfo.KEY_LAST_RUN + id, System.currentTimeMillis());
			this.setTotalCount(id, -1);
			this.setSuccessCount(id, -1);
			this.setErrorCount(id, -1);
		}
	}
	
	public long getLastStartTime(String id) {
		Object obj = _mapBatchRunInfo.get(JexBatchInfo.KEY_LAST_RUN + id);
		// This value is in memory only and is -1 until the task has been set to RUNNABLE in this
		// instance.
		if(obj == null) return -1;
		return (Long)obj;
	}
	
	/**
	 * 배치 스케쥴 체크된 설명 메세지
	 */
	protected void setCheckMsg(String msg) {
		// The batch ID is prefixed, for example "[B01] msg".
		_strCheckMsg = "[" + this.getBatchId() + "] " + msg;
	}
	
	public String getCheckMsg() {
		return _strCheckMsg;
	}
	
	public JSONObject toJSON() {
		JSONObject result = new JSONObject();
		
		result.put("BATCH_ID", this.getBatchId());
		result.put("BATCH_NM", this.getBatchNm());
		result.put("DESC_CTT", this.getDescCtt());
		
		StringBuilder sbTmp = new StringBuilder();
		if(this.getTaskId() != null) {
			JSONArray arrayTask = new JSONArray();
			JSONObject jsonTask = null;
			String strKey = null;
			for(int i = 0; i < this.getTaskId().size(); i++) {
				JexBatchTaskInfo taskInfo = this.getTaskId().get(i);
				jsonTask = new JSONObject();
				jsonTask.put("_TASK_ID_", taskInfo.getId());
				// Task input entries are flattened into the same object as _TASK_ID_, so an input
				// key of that name would overwrite it.
				if(taskInfo.getBatchTaskInput() != null && taskInfo.getBatchTaskInput().size() > 0) {
					Iterator<String> ite = taskInfo.getBatchTaskInput().keySet().iterator();
					while(ite.hasNext()) {
						strKey = ite.next();
						jsonTask.put(strKey, taskInfo.getBatchTaskInput().get(strKey));
					}
				}
				arrayTask.add(jsonTask);
			}
			result.put("TASK_ID", arrayTask);
		}
		result.put("REPT_STR_DT", this.getReptStrDt());
		// The repeat cycle, date and time-unit codes are stored as chars, while the numeric fields
		// below are stored as strings.
		result.put("REPT_CYC_DV", this.getReptCycDv());
		result.put("REPT_CYC", String.valueOf(this.getReptCyc()));
		sbTmp.setLength(0);
		
		if(this.getWkBtwExecWday() != null) {
			result.put("WK_BTW_EXEC_WDAY", new String(this.getWkBtwExecWday()));
		}
		
		if(this.getMmBtwExecDt() != null) {
			sbTmp.setLength(0);
			// Days are comma-joined with no spaces, for example {1,15,31} becomes "1,15,31".
			for(int day : this.getMmBtwExecDt()) {
				if(sbTmp.length() > 0) sbTmp.append(",");
				sbTmp.append(day);
			}
			result.put("MM_BTW_EXEC_DT", sbTmp.toString());
		}
		
		result.put("BATCH_DD_DV_CD", this.getBatchDdDvCd());
		result.put("REPT_TM_UNIT", this.getReptTmUnit());
		result.put("REPT_TM", String.valueOf(this.getReptTm()));
		result.put("EXEC_STR_TM", this.getExecStrTm());
		result.put("EXEC_END_TM", this.getExecEndTm());
		result.put("ERR_NEXT_EXEC_YN", this.isErrNextExec() ? "Y" : "N");
		result.put("REPT_BASC", this.isReptBascEnd() ? "END" : "STR");
		
		return result;
	}
	
	public void setBatchContext(JexContext context) {
		_context = context;
	}
	
	public JexContext getBatchContext() {
		return _context;
	}
}
