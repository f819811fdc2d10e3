package jex.sys;

import jex.JexContext;
import jex.data.JexData;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.util.JexDomainUtil;
import jex.util.executer.IJexWorker;
import jex.util.executer.IJexWorkerCreator;
import jex.util.executer.JexExecuter;

/**
 * Runs services asynchronously. The input is marked with JexContext.KEY_ASYNC_TASK (logged as
 * ASVC) and handed to a worker thread, which runs JexTaskUtil.performService in a context of its
 * own, the way ASyncBCSWorker runs an async BCS. The caller does not wait and gets no result; a
 * failed service is only logged.
 */
public class JexAsyncTaskUtil {

	private static final JexLogger LOG = JexLogFactory.getLogger("system", JexAsyncTaskUtil.class);

	/**
	 * Shared by all callers: no core thread, one more worker per queued job, at most 5, idle
	 * workers end after a second. It outlives the caller's context, unlike the async BCS executer.
	 */
	private static JexExecuter _executer = null;

	private JexAsyncTaskUtil() {
	}

	/**
	 * Starts the service of data on another thread.
	 *
	 * @param data service input
	 */
	public static void performASyncService(JexData data) {
		data.setAttribute(JexContext.KEY_ASYNC_TASK, "true");
		getExecuter().execute(data);
	}

	private static synchronized JexExecuter getExecuter() {
		if (_executer == null) {
			_executer = new JexExecuter(new ASyncServiceWorkerCreator(), 0, 1, 5, 1000);
		}
		return _executer;
	}

	static class ASyncServiceWorkerCreator implements IJexWorkerCreator {
		public IJexWorker createWorker() {
			return new ASyncServiceWorker();
		}
	}

	static class ASyncServiceWorker implements IJexWorker {

		public void initiation() {
		}

		public void process(Object obj) throws Throwable {
			JexData data = (JexData) obj;
			try {
				JexData result = JexTaskUtil.performService(data);
				if (LOG.isError() && JexDomainUtil.isError(result)) {
					LOG.error("비동기 서비스 오류 [" + data.get_Id() + "] " + JexDomainUtil.getErrorCode(result) + " " + JexDomainUtil.getErrorMessage(result));
				}
			} catch (Throwable t) {
				if (LOG.isError()) LOG.error("비동기 서비스 오류 [" + data.get_Id() + "]", t);
			} finally {
				// the service closes its context; this only drops one left behind by a failure
				JexContext.closeJexContext();
			}
		}

		public void processWhiteObject(boolean bCore) {
		}

		public void destroy() {
		}
	}
}
