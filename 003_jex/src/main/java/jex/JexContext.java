package jex;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import jex.data.JexData;
import jex.enums.JexState;
import jex.resource.JexResourceManager;
import jex.resource.net.socket.JexSocketReader;
import jex.sys.JexSystem;
import jex.sys.info.JexServiceInfo;
import jex.sys.info.JexTaskInfo;
import jex.task.ASycBCSWorkerCreator;
import jex.util.executer.JexExecuter;

/**
 * Per-thread context. It is created lazily by getJexContext and kept both in a ThreadLocal and in
 * _contextPool, keyed by its thread; close removes it from both.
 */
public class JexContext {

	/**
	 * UUID
	 */
	public static final String KEY_UUID = "_UUID_";

	/**
	 * 거래 구분 번호 (1=최상위 거래, 2~*는 내부 거래)
	 */
	public static final String KEY_TRSC_BR_NO = "_TRSC_BR_NO_";

	/**
	 * LOG UUID
	 */
	public static final String KEY_LOG_ID = "__LOG_ID__";

	/**
	 * BIZNESDATA UUID
	 */
	public static final String KEY_BIZ_UUID = "_BIZ_UUID_";

	/**
	 * 로그인 UUID
	 */
	public static final String KEY_LGIN_UUID = "_LGIN_UUID_";

	/**
	 * 거래 사용자 KEY
	 */
	public static final String KEY_USR_ID = "_BIZ_USR_ID_";

	/**
	 * 사용자 IP KEY
	 */
	public static final String KEY_USR_IP = "_BIZ_USR_IP_";

	public static final String KEY_MAKE_TRACE = "_MAKE_TRACE_";

	/**
	 * 비동기 호출 여부 체크
	 */
	public static final String KEY_ASYNC_TASK = "_ASYNC_TASK_";

	/**
	 * JexServer에서 전송된 최초 Request Stream을 저장하기 위한 KEY
	 */
	public static final String KEY_INPUT_STREAM = "_INPUT_STREAM_";

	/**
	 * JexServer에서 최종 데이터를 저장하는 Output Stream의 KEY.
	 */
	public static final String KEY_OUTPUT_STREAM = "_OUTPUT_STREAM_";

	/**
	 * JexServer에서 데이터를 저장한 Socket의 KEY.
	 */
	public static final String KEY_USER_SOCKET = "_OUTPUT_SOCKET_";

	private static ThreadLocal<JexContext> _local = new ThreadLocal<JexContext>();

	/**
	 * Holds every live context until close; a context that is never closed stays referenced here
	 * through its thread.
	 */
	private static Map<Thread, JexContext> _contextPool = new ConcurrentHashMap<Thread, JexContext>();

	/**
	 * Events iterate over a toArray snapshot, so a listener may add or remove listeners while it
	 * is being called.
	 */
	private static Vector<IJexContextListener> _listeners = new Vector<IJexContextListener>();

	/**
	 * JexContext의 상태 정보를 관리
	 */
	private JexState _stateContext = JexState.NEW;

	/**
	 * JexContext의 Map형 변수
	 * 개별적으로 사용자 전역 변수로 사용 가능
	 */
	private Map<Object, Object> _mapAttribute = new ConcurrentHashMap<Object, Object>();

	/**
	 * JEX에서 내부 처리를 위해 생성/삭제하는 변수를 계속 키값을 추가하여 DATA형태로 사용 시 사용하는 Map 형
	 */
	private Map<String, Object> _mapJexData = null;

	/**
	 * JEX에서 사용하는 인터페이스 관리 클래스
	 */
	private JexResourceManager _resouceManager = null;
	private JexServiceInfo _serviceInfo = null;
	private JexTaskInfo _taskInfo = null;
	private long _lCreateTime = 0;
	private Thread _currentThread = null;
	private Stack<String> _callStack = new Stack<String>();

	/**
	 * JexContext 강제 종료시 true
	 */
	private boolean _bForceStop = false;

	/**
	 * 호출 Service 순번정보
	 */
	private AtomicInteger _anTrscBrNo = new AtomicInteger(1);

	/**
	 * 비동기 CALL 호출 서비스의 경우 JexExecuter 객체 생성
	 */
	private JexExecuter _executer = null;

	/**
	 * 재귀 호출된 JexContext 정보를 관리 변수
	 */
	private Vector<JexContext> _listSubContext = null;

	/**
	 * 재귀 호출된 JexContext를 생성한 JexContext 객체
	 */
	private JexContext _parentContext = null;

	/**
	 * 사용자 로그 그룹핑 UUID
	 */
	private String _strLogUUId = null;

	/**
	 * 비동기 BCS 호출시 Join 시간 설정 값
	 */
	private int _nMaxASyncBCSRunTime = 0;

	/**
	 * 사용자의 기본 정보를 관리하는 JexClientInfo
	 */
	private JexClientInfo _clientInfo = new JexClientInfo(_mapAttribute);

	private Object _objLicenseLock = null;

	private JexSocketReader _socketReader = null;

	/**
	 * Registers in the pool before the state becomes RUNNABLE; the license lock taken here is
	 * released once, in close.
	 */
	protected JexContext(Thread thread) {

		this._lCreateTime = System.currentTimeMillis();
		this._currentThread = thread;

		register();

		this.setContextState(JexState.RUNNABLE);

		_objLicenseLock = JexSystem.getLicenseLock();
	}

	/**
	 * 업무 SERVICE 수행이 완료된후 ThreadLocal Context 종료시 사용
	 */
	public static void closeJexContext() {

		// Passes false so that closing never creates a context just to close it; failures in close
		// are ignored.
		JexContext context = JexContext.getJexContext(false);

		if (context != null) {

			try {
				context.close();

			} catch (Throwable t) {
				// ignore
			}
		}
	}

	public static boolean hasJexContext() {

		return (getJexContext(false) != null);
	}

	/**
	 * ThreadLocal의 형태로 JexContext를 가져오는 함수
	 * 
	 * @return JexContext
	 */
	public static JexContext getJexContext() {

		return getJexContext(true);
	}

	/**
	 * With create false, returns null when this thread has no context; with true, the new context
	 * is bound to the current thread.
	 */
	public static JexContext getJexContext(boolean create) {

		JexContext context = getThreadLocal().get();

		if (context == null && create) {

			context = new JexContext(Thread.currentThread());

			getThreadLocal().set(context);
		}

		return context;
	}

	/**
	 * JexContext 객체를 가져오는 함수(서비스 수행시 필요한 서비스의 정보도 함께 설정한다)
	 * 
	 * @param info 설정할 서비스 정보
	 * @return JexContext
	 */
	public static JexContext getJexContext(final JexServiceInfo info) {

		// Leaves the call stack as [service id, task id]; info and its task info must be non-null.
		final JexContext context = getJexContext();

		context.setJexServiceInfo(info);
		context.setJexTaskInfo(info.getTaskInfo());

		return context;
	}

	protected static ThreadLocal<JexContext> getThreadLocal() {

		return JexContext._local;
	}

	static void contextDestroyed() {

		// ignore
	}

	static void contextInitialized() {

		// ignore
	}

	/**
	 * JexContext의 상태를 모니터링 중인 JexContextListener를 등록한다.
	 * 
	 * @param listener
	 */
	public static void addJexContextListener(IJexContextListener listener) {

		if (listener == null) {
			return;
		}

		JexContext._listeners.add(listener);
	}

	/**
	 * JexContext의 Status 모니터링 Listener를 삭제한다.
	 * 
	 * @param listener
	 */
	public static void removeJexContextListener(IJexContextListener listener) {

		if (listener == null) {
			return;
		}

		JexContext._listeners.remove(listener);
	}

	/**
	 * 사용자의 기본 정보를 관리하는 JexClientInfo를 반환한다.
	 * 
	 * @return JexClientInfo
	 */
	public JexClientInfo getJexClientInfo() {

		return _clientInfo;
	}

	/**
	 * 사용자 로그 그룹핑 UUID를 등록한다.
	 *
	 * @param id
	 */
	public void setUserLogUUId(String id) {

		this._strLogUUId = id;
	}

	/**
	 * 사용자 로그 그룹핑 UUID를 반환한다.
	 *
	 * @return String UUId
	 */
	public String getUserLogUUId() {

		return this._strLogUUId;
	}

	private void register() {

		if (this._currentThread != null) {

			_contextPool.put(this._currentThread, this);
		}
	}

	private void unregister() {

		if (this._currentThread != null) {

			_contextPool.remove(this._currentThread);

			this._currentThread = null;
		}
	}

	/**
	 * 현재 JexContext에서 실행되고 있는 서비스의 정보를 설정한다.
	 * 
	 * @param info
	 */
	protected void setJexServiceInfo(final JexServiceInfo info) {

		this._serviceInfo = info;
		// Each service starts with a fresh call stack.
		this._callStack.clear();
		this._callStack.push(info.getId());
	}

	/**
	 * 현재 JexContext 에서 실행되고 있는 서비스의 정보를 반환한다.
	 * 
	 * @return JexServiceInfo
	 */
	public JexServiceInfo getJexServiceInfo() {

		return this._serviceInfo;
	}

	/**
	 * 설정 업무 단위의 서비스 정보를 설정한다.
	 * 
	 * @param info
	 */
	private void setJexTaskInfo(final JexTaskInfo info) {

		this._taskInfo = info;
		this._callStack.push(info.getId());
	}

	/**
	 * 거래의 구분번호 설정
	 * 
	 * @param n
	 */
	public void setTrscBrNo(int n) {

		// Replaces the counter rather than setting it; after setTrscBrNo(1), plusTrsBrNo returns
		// 2.
		_anTrscBrNo = new AtomicInteger(n);
	}

	/**
	 * 거래의 구분 번호를 반환한다.
	 * 
	 * @return
	 */
	public int getTrscBrNo() {

		return _anTrscBrNo.intValue();
	}

	/**
	 * 거래의 구분 번호를 1증가시킨다.
	 * 
	 */
	public int plusTrsBrNo() {

		// Returns the new value: from the initial 1, the first call gives 2, the first inner
		// transaction number.
		return _anTrscBrNo.incrementAndGet();
	}

	/**
	 * 설정 JexServiceInfo 안의 Task 단위 서비스 정보를 반환한다.
	 * 
	 * @return JexTaskInfo
	 */
	public JexTaskInfo getJexTaskInfo() {

		return this._taskInfo;
	}

	/**
	 * 현재 JexContext에서 사용하는 JexResourceManager를 등록한다.
	 * 
	 * @param manager
	 */
	public void setJexResourceManager(final JexResourceManager manager) {

		this._resouceManager = manager;
	}

	/**
	 * 현재 JexContext에서 사용하는 JexResourceManager를 반환한다.
	 * 
	 * @return JexResouceManager
	 */
	public JexResourceManager getJexResourceManager() {

		return this._resouceManager;
	}

	/**
	 * 사용된 Resource가 모두 해제된 후 아래의 함수로 ResourceManager를 삭제한다.
	 * 
	 * @return 삭제할 JexResourceManager
	 */
	public JexResourceManager removeJexResourceManager() {

		final JexResourceManager result = this._resouceManager;
		this._resouceManager = null;

		return result;
	}

	/**
	 * 생성한 JexContext에 개별적인 사용자 전역을 설정한다.
	 * 
	 * @param key   전역 변수의 이름
	 * @param value 전역 변수의 값
	 */
	public void setSessionAttribute(final String key, final Object value) {

		// The map is a ConcurrentHashMap, so a null key or value throws NullPointerException; use
		// removeSessionAttribute to clear a value.
		this.setAttribute(key, value);
	}

	/**
	 * 생성한 JexContext에 개별적인 사용자 전역 값을 가져온다.
	 * 
	 * @param obj 변수의 이름
	 * @return 변수의 값
	 */
	public Object getSessionAttribute(final String obj) {

		return getAttribute(obj);
	}

	/**
	 * Session 의 attribute 를 삭제한다.
	 * 
	 * @param key
	 * @return
	 */
	public Object removeSessionAttribute(final String key) {

		return this.removeAttribute(key);
	}

	/**
	 * This method sets an attribute of the user session.
	 * 
	 * @param key   설정할 사용자 전역 변수
	 * @param value 설정할 사용자 전역 변수의 값
	 */
	public void setAttribute(final Object key, final Object value) {

		this._mapAttribute.put(key, value);
	}

	/**
	 * This method gets the user defined attribute name set by
	 * setAttribute(Object, Object) method.
	 * 
	 * @param obj
	 * @return Object
	 */
	public Object getAttribute(final Object obj) {

		return this._mapAttribute.get(obj);
	}

	/**
	 * This method removes user defined attribute.
	 * 
	 * @param key
	 * @return Object
	 */
	public Object removeAttribute(final Object key) {

		return this._mapAttribute.remove(key);
	}

	/**
	 * This method determines whether it has JexData or not.
	 * 
	 * @return boolean
	 */
	public boolean hasJexData() {

		// False both before the first setJexData and after every entry has been removed.
		if (this._mapJexData != null && this._mapJexData.size() > 0) {
			return true;
		}

		return false;
	}

	/**
	 * 설정하는 사용자 변수의 이름을 반환한다.
	 * 
	 * @return Iterator 설정된 사용자 변수의 이름
	 */
	public Iterator<String> getJexDataKeys() {

		// Returns null, not an empty iterator, before the first setJexData.
		return this._mapJexData != null ? this._mapJexData.keySet().iterator() : null;
	}

	/**
	 * 설정한 사용자 변수의 데이터 값을 반환한다.
	 * 
	 * @param obj 변수의 이름
	 * @return Object 변수의 값
	 */
	public Object getJexData(final String obj) {

		return this._mapJexData != null ? this._mapJexData.get(obj) : null;
	}

	/**
	 * This method sets a JexData of the user data store.
	 * 
	 * @param key   설정할 사용자 변수의 이름
	 * @param value
	 */
	public void setJexData(final String key, final Object value) {

		// The map is created on first write; a null key or value throws NullPointerException.
		if (this._mapJexData == null) {
			this._mapJexData = new ConcurrentHashMap<String, Object>();
		}

		this._mapJexData.put(key, value);
	}

	public Object removeJexData(final String key) {

		return this._mapJexData != null ? this._mapJexData.remove(key) : null;
	}

	/**
	 * 설정 JexContext에서 운용하는 현재 서비스의 속성을 가져온다.
	 * 
	 * @param key 서비스의 속성 이름
	 * @param def 기본 속성의 값
	 * @return String 실제 속성의 값
	 */
	public String getProperty(final String key, final String def) {

		// Returns def when no service is set or the service lacks the attribute.
		if (getJexServiceInfo() == null) {
			return def;
		}

		final String result = getJexServiceInfo().getAttribute(key);

		return result != null ? result : def;
	}

	/**
	 * 설정된 서비스의 속성 이름을 반환한다.
	 * 
	 * @return Iterator
	 */
	public Iterator<String> getPropertyKey() {

		if (getJexServiceInfo() == null) {
			return null;
		}

		return getJexServiceInfo().getAttributes();
	}

	/**
	 * JexContext가 생성된 시간 값을 반환한다.
	 * 
	 * @return long
	 */
	public long getCreateTime() {

		return this._lCreateTime;
	}

	// -----------------------------------------------------------------------------------------------

	/**
	 * CallStack에 데이터의 ID를 push
	 * 
	 * @param data
	 */
	public void pushCallStackData(final JexData data) {

        // A null argument leaves the stack unchanged.
        if ( data != null) {
			this._callStack.push(data.get_Id());
		}
	}

	/**
	 * CallStack의 최상위 데이터를 pop
	 */
	public void popCallStackData() {

		// Throws EmptyStackException on an empty stack, so pair each pop with an earlier push.
		this._callStack.pop();
	}

	/**
	 * CallStack data 전체를 배열로 반환
	 * 
	 * @return
	 */
	public String[] getCallStackData() {

		// Returns null rather than an empty array; the order runs from the bottom of the stack,
		// service id first.
		if (this._callStack.size() < 1) {
			return null;
		}

		final String[] result = new String[this._callStack.size()];
		this._callStack.toArray(result);

		return result;
	}

	/**
	 * 설정 Jexcontext가 Database transaction 과 같이 사용하는 지의 여부를 반환한다.
	 * 
	 * @deprecated
	 * @return boolean 항상 true 반환
	 */
	@Deprecated
	public boolean isTransaction() {

		return true;
	}

	/**
	 * JexContext의 상태를 설정한다.
	 *
	 * @param state JexState 상태
	 */
	protected void setContextState(final JexState state) {

		this._stateContext = state;
	}

	/**
	 * 설정 JexConext의 상태(NEW, RUNNABLE, TERMINATE, BLOCK .. etc) 값을 반환한다.
	 * 
	 * @return JexState 현재 Context의 상태
	 */
	public JexState getContextState() {

		return this._stateContext;
	}

	/**
	 * JexContext의 상태를 상황에 따라 강제로 설정한다. Timeout 발생시, 시스템 종료시 실행 중인 Context를 강제로 종료하기 위한
	 * 인터페이스
	 * 
	 * @param b true: 서비스 강제 종료, false: 상태 변경하지 않음
	 */
	public void setForceStop(final boolean b) {

		this._bForceStop = b;
	}

	/**
	 * 설정 JexContext가 종료되었는지 여부를 확인한다.
	 * 
	 * @return true 생성된 Context가 종료되었을 경우, false 생성된 Context가 종료되지 않았을 경우
	 */
	public boolean isForceStop() {

		return this._bForceStop;
	}

	/**
	 * close tolerates repeated calls because each step checks for null first.
	 */
	@Override
	protected void finalize() throws Throwable {

		this.close();
	}

	/**
	 * JexContext 내부에서 비동기 업무 서비스를 기동한다. JexData 변수 안에 서비스 수행을 위한 입력 데이터를 설정한후 호출한다.
	 * 
	 * @param data
	 */
	public void executeASyncBCS(final JexData data) {

		// One executor per context, made on the first call and shut down in close.
		if (this._executer == null) {

			this._executer = new JexExecuter(new ASycBCSWorkerCreator(this), 0, 1, 5, 100);
		}

		this._executer.execute(data);
	}

	/**
	 * 비동기 BCS 호출시 Join 시간을 설정한다.
	 * 
	 * @param time
	 */
	public void setMaxASyncBCSRunTime(int time) {

		this._nMaxASyncBCSRunTime = time;
	}

	/**
	 * 비동기 BCS 호출시 Join 시간을 반환한다.
	 * 
	 * @return
	 */
	public int getMaxASyncBCSRunTime() {

		return this._nMaxASyncBCSRunTime;
	}

	/**
	 * executeASyncBCS 함수를 이용해서 기동된 업무 서비스가 모두 종료될때까지 대기하는 함수로 사용된다.
	 * 
	 * @param timeout 대기 시간(초), 0 이하이면 무한 대기
	 */
	public void waitForASyncBCS(final int timeout) {

		if (this._executer == null) {
			return;
		}

		// Polls once per second and counts after each sleep; with timeout 3 it sleeps up to four
		// times before returning.
		int nTime = 0;

		do {
			if (this.getCallASyncBCSSize() <= 0) {
				return;
			}

			synchronized (this) {

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			nTime++;

		} while ((timeout <= 0) || (timeout >= nTime));
	}

	/**
	 * execute 함수를 이용해서 기동된 업무 서비스의 실행 중 개수를 반환한다
	 * 
	 * @return int
	 */
	public int getCallASyncBCSSize() {

		if (this._executer == null) {
			return 0;
		}

		// Counts running workers plus queued jobs, so zero means nothing is left to run.
		return this._executer.getWorkerSize() + this._executer.getJobQueueSize();
	}

	/**
	 * 설정 JexContext의 부모 JexContext를 설정한다.
	 * 
	 * @param context
	 */
	public void setParentContext(final JexContext context) {

		// Detaches from the previous parent first so a context is listed under only one parent;
		// context must be non-null.
		if (this._parentContext != null) {
			this._parentContext.removeSubContext(this);
		}

		this._parentContext = context;
		this._parentContext.addSubContext(this);
	}

	/**
	 * JexServer으로 부터 받은 데이터 Stream 을 반환한다.
	 * 
	 * @deprecated
	 * @return
	 */
	@Deprecated
	public InputStream getInputStream() {

		final Object obj = getAttribute(JexContext.KEY_INPUT_STREAM);

		if (obj instanceof InputStream) {
			return (InputStream) obj;
		} else {
			return null;
		}
	}

	/**
	 * JexServer으로 부터 받은 데이터의 최종 처리 Stream 을 반환한다.
	 * 
	 * @deprecated
	 * @return
	 */
	@Deprecated
	public OutputStream getOutputStream() {

		final Object obj = getAttribute(JexContext.KEY_OUTPUT_STREAM);

		if (obj instanceof OutputStream) {
			return (OutputStream) obj;
		} else {
			return null;
		}
	}

	/**
	 * JexServer에서 데이터를 저장한 Socket 을 반환한다.
	 * 
	 * @return java.net.Socket
	 */
	public Socket getSocket() {

		final Object obj = getAttribute(JexContext.KEY_USER_SOCKET);

		if (obj instanceof Socket) {
			return (Socket) obj;
		} else {
			return null;
		}
	}

	/**
	 * JexContext 가 포함하는 하위 JexContext 값을 반환한다.
	 * 
	 * @return JexContext[]
	 */
	public JexContext[] getSubContexts() {

		// Returns null when no sub context was ever added; after removals it may be an empty
		// array.
		if (this._listSubContext != null) {

			final JexContext[] result = new JexContext[getSubContextSize()];
			this._listSubContext.toArray(result);

			return result;

		} else {
			return null;
		}
	}

	/**
	 * 설정 JexContext가 포함하는 하위 JexContext 개수를 반환한다.
	 * 
	 * @return JexContext 하위 개수
	 */
	public int getSubContextSize() {

		if (this._listSubContext != null) {
			return this._listSubContext.size();
		} else {
			return 0;
		}
	}

	/**
	 * 설정 JexContext가 포함하는 하위 JexContext 중 파라미터로 입력된 Context을 삭제한다.
	 * 
	 * @param context
	 */
	protected void removeSubContext(final JexContext context) {

		if (this._listSubContext != null) {
			this._listSubContext.remove(context);
		}
	}

	/**
	 * 설정 JexContext에 하위 JexContext 중 파라미터로 입력된 Context을 추가한다.
	 * 
	 * @param context
	 */
	protected void addSubContext(final JexContext context) {

		if (this._listSubContext == null) {
			this._listSubContext = new Vector<JexContext>();
		}

		// Duplicates are ignored.
		if (this._listSubContext.indexOf(context) == -1) {
			this._listSubContext.add(context);
		}
	}

	public void setSocketReader(final JexSocketReader reader) {

		this._socketReader = reader;
	}

	public JexSocketReader getSocketReader() {

		return this._socketReader;
	}

	/**
	 * 업무 SERVICE 수행이 완료된후 ThreadLocal Context 를 종료한다.
	 */
	public void close() {

		// Leaves the pool first, before any resource is released.
		unregister();

		// Set to null after release so a second close does not release the lock twice.
		if (_objLicenseLock != null) {
			JexSystem.releaseLicenseLock(_objLicenseLock);
			_objLicenseLock = null;
		}

		if (this._executer != null) {

			try {
				this._executer.shutdownNow();
			} catch (Exception e) {
				// ignore
			}

			this._executer = null;
		}

		if (this._resouceManager != null) {

			try {
				this._resouceManager.freeResource();
			} catch (Exception e) {
				// ignore
			}
		}

		this._resouceManager = null;

		if (this._mapAttribute != null) {
			this._mapAttribute.clear();
		}

		// After close, the maps, stack and counter are null; the context is not meant to be used
		// again.
		this._mapAttribute = null;

		if (this._parentContext != null) {
			this._parentContext.removeSubContext(this);
		}

		this._parentContext = null;

		if (this._mapJexData != null) {
			this._mapJexData.clear();
		}

		this._mapJexData = null;
		this._serviceInfo = null;
		this._taskInfo = null;

		if (this._callStack != null) {
			this._callStack.clear();
		}

		this._callStack = null;
		this._anTrscBrNo = null;

		if (this._listSubContext != null) {
			this._listSubContext.clear();
		}

		this._listSubContext = null;
		this._parentContext = null;
		this._clientInfo = null;

		this._socketReader = null;

		this.setContextState(JexState.TERMINATED);

		// Clears this thread's binding so the next getJexContext call on the thread makes a fresh
		// context.
		getThreadLocal().remove();
	}

	protected static void eventContextDestroyed() {

		JexSystem.getInstance();

		// Clone processors list
		final IJexContextListener[] snapshot = JexContext._listeners
				.toArray(new IJexContextListener[JexContext._listeners.size()]);

		// A listener that throws is skipped so the rest still receive the event.
		for (final IJexContextListener listener : snapshot) {

			if (listener != null) {

				try {
					listener.contextDestroyed();
				} catch (Exception e) {
					// ignore
				}
			}
		}
	}

	protected static void eventContextInitialized() {

		JexSystem.getInstance();

		// Clone processors list
		final IJexContextListener[] snapshot = JexContext._listeners
				.toArray(new IJexContextListener[JexContext._listeners.size()]);

		// Same delivery rules as eventContextDestroyed.
		for (final IJexContextListener listener : snapshot) {

			if (listener != null) {

				try {
					listener.contextInitialized();
				} catch (Exception e) {
					// ignore
				}
			}
		}
	}

	/**
	 * Debug purpose
	 */
	public static void printContext() {

		// Prints each registered thread with its context.
		System.out.println(_contextPool.toString());
	}
}
