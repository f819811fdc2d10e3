package jex.log;

import jex.batch.JexBatchInfo;
import jex.data.JexData;
import jex.sys.JexSystemClassManager;
import jex.sys.JexSystemConfig;
import jex.sys.info.JexServiceInfo;
import jex.util.StringUtil;

/**
 * Static entry to the system (monitoring) logger. On first use it makes the IJexSystemLogger named
 * by jex.xml monitoring/class, by default jex.log.impl.JexDefaultSystemLoggerBatch (the base
 * JexDefaultSystemLogger writes no batch rows). If that fails, nothing is logged.
 * <br>Every method swallows whatever the logger throws: logging never fails the caller's work.
 */
public class JexSystemLoggerManager {

	public static final String KEY_LOGGER_GROUP = "monitoring";
	public static final String KEY_LOGGER_CLASS = "class";
	public static final String DEFAULT_LOGGER_CLASS = "jex.log.impl.JexDefaultSystemLoggerBatch";

	private static volatile IJexSystemLogger _logger = null;
	private static volatile boolean _bLoaded = false;
	private static boolean _bLoading = false;

	private JexSystemLoggerManager() {
	}

	/**
	 * The logger in use, made on the first call; null when it could not be made.
	 */
	private static IJexSystemLogger getLogger() {
		if (!_bLoaded) {
			synchronized (JexSystemLoggerManager.class) {
				if (!_bLoaded) {
					// a call made while the logger is being built (same thread) gets none
					if (_bLoading) return null;
					_bLoading = true;
					try {
						_logger = createLogger();
					} finally {
						_bLoading = false;
						_bLoaded = true;
					}
				}
			}
		}
		return _logger;
	}

	private static IJexSystemLogger createLogger() {
		String strClass = null;
		try {
			strClass = JexSystemConfig.get(KEY_LOGGER_GROUP, KEY_LOGGER_CLASS);
			if (StringUtil.isBlank(strClass)) strClass = DEFAULT_LOGGER_CLASS;
			return (IJexSystemLogger) JexSystemClassManager.getClass(strClass.trim()).newInstance();
		} catch (Throwable t) {
			failed(t);
			return null;
		}
	}

	public static boolean isEnable() {
		try {
			IJexSystemLogger logger = getLogger();
			return logger != null && logger.isEnable();
		} catch (Throwable t) {
			return false;
		}
	}

	public static void makeBatchStrLog(String uuid, JexBatchInfo info) {
		try {
			IJexSystemLogger logger = getLogger();
			if (logger != null) logger.makeBatchStrLog(uuid, info);
		} catch (Throwable t) {
			failed(t);
		}
	}

	public static void makeBatchEndLog(String uuid, JexBatchInfo info, boolean success) {
		try {
			IJexSystemLogger logger = getLogger();
			if (logger != null) logger.makeBatchEndLog(uuid, info, success);
		} catch (Throwable t) {
			failed(t);
		}
	}

	public static void makeServiceStrLog(String trscKindCd, JexServiceInfo serviceInfo, JexData data) {
		try {
			IJexSystemLogger logger = getLogger();
			if (logger != null) logger.makeServiceStrLog(trscKindCd, serviceInfo, data);
		} catch (Throwable t) {
			failed(t);
		}
	}

	public static void makeServiceEndLog(String trscKindCd, JexServiceInfo serviceInfo, Object result, long achvDrtm) {
		try {
			IJexSystemLogger logger = getLogger();
			if (logger != null) logger.makeServiceEndLog(trscKindCd, serviceInfo, result, achvDrtm);
		} catch (Throwable t) {
			failed(t);
		}
	}

	public static void makeTrscStrLog(String trscKindCd, JexData input) {
		try {
			IJexSystemLogger logger = getLogger();
			if (logger != null) logger.makeTrscStrLog(trscKindCd, input);
		} catch (Throwable t) {
			failed(t);
		}
	}

	public static void makeTrscEndLog(String trscKindCd, JexData input, Object result, long achvDrtm) {
		try {
			IJexSystemLogger logger = getLogger();
			if (logger != null) logger.makeTrscEndLog(trscKindCd, input, result, achvDrtm);
		} catch (Throwable t) {
			failed(t);
		}
	}

	private static void failed(Throwable t) {
		try {
			// looked up here, so that a failing log setup cannot break this class's initialisation
			JexLogFactory.getLogger("system", JexSystemLoggerManager.class).error("시스템 로그 기록중 오류", t);
		} catch (Throwable ignored) {
		}
	}
}
