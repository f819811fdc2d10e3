package jex.matrix;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.matrix.listener.JexMatrixListener;
import jex.sys.JexSystemConfig;
import jex.util.StringUtil;
import jex.util.executer.JexExecuter;

/**
 * A matrix node: the works of jex.xml section matrix/works. Each child is one work; its id is the
 * work id, its text the JexMatrixCreator class, its attributes the creator's config, and its child
 * "executer" (core, increment, max, timeout) sizes the work's JexExecuter.
 *
 * <pre>
 * &lt;matrix&gt;
 *     &lt;works&gt;
 *         &lt;STD listener="jex.matrix.standard.listener.JexMatrixSyncListener" worker="jex.matrix.standard.woker.JexStandardMatrixWorker"
 *              buind_ip="127.0.0.1" buind_port="7001"&gt;jex.matrix.standard.JexStandardCreator
 *             &lt;executer core="1" increment="1" max="5" timeout="3000"/&gt;
 *         &lt;/STD&gt;
 *     &lt;/works&gt;
 * &lt;/matrix&gt;
 * </pre>
 *
 * A work whose creator can't be made or whose initiation fails is logged and left out, its
 * listeners' sockets closed.
 */
public class JexMatrix {
	public static final String 	KEY_WORKS 		= "matrix/works";
	public static final String 	KEY_EXECUTER 	= "executer";
	private static final JexLogger LOG 			= JexLogFactory.getLogger(JexMatrix.class);

	private Map<String, JexWorksInfo> _works 	= new LinkedHashMap<String, JexWorksInfo>();

	/**
	 * Makes every work: creator (setId, then initiation with its config), executer, and the
	 * executer handed to each listener. The listeners are not started yet.
	 */
	public JexMatrix() {
		List<String> list = JexSystemConfig.keys(KEY_WORKS);
		if (list == null) {
			LOG.warn("no works in " + KEY_WORKS);
			return;
		}
		for (String strId : list) {
			if (StringUtil.isBlank(strId)) continue;
			JexMatrixCreator creator = null;
			try {
				creator = (JexMatrixCreator)Class.forName(JexSystemConfig.get(KEY_WORKS, strId)).newInstance();
				creator.setId(strId);
				if (!creator.initiation(JexSystemConfig.getAttributes(KEY_WORKS + "/" + strId))) {
					LOG.error(strId + " :: initiation failed");
					for (JexMatrixListener listener : creator.getListeners()) listener.destory();
					continue;
				}

				Map<String, String> exe = JexSystemConfig.getAttributes(KEY_WORKS + "/" + strId + "/" + KEY_EXECUTER);
				if (exe == null) exe = Collections.emptyMap();
				JexExecuter executer = new JexExecuter(creator, StringUtil.toInt(exe.get("core"), 1), StringUtil.toInt(exe.get("increment"), 1),
						StringUtil.toInt(exe.get("max"), 5), StringUtil.toInt(exe.get("timeout"), 3000));
				for (JexMatrixListener listener : creator.getListeners()) listener.setJexExecuter(executer);

				_works.put(strId, new JexWorksInfo(creator, executer));
			} catch (Throwable t) {
				LOG.error(strId, t);
				// left out after its listeners bound (e.g. no worker class): their sockets close
				if (creator != null) for (JexMatrixListener listener : creator.getListeners()) listener.destory();
			}
		}
	}

	/**
	 * The works by id, in config order.
	 */
	public Map<String, JexWorksInfo> getWorks() {
		return Collections.unmodifiableMap(_works);
	}

	public void start() {
		for (JexWorksInfo info : _works.values()) {
			for (JexMatrixListener listener : info.getJexMatrixCreator().getListeners()) listener.startListener();
			LOG.info(info.getJexMatrixCreator().getId() + " :: started");
		}
	}

	/**
	 * Stops the listeners (destory() closes their sockets, since a listener blocked in accept()
	 * doesn't see the stop flag) and shuts the executers down.
	 */
	public void stop() {
		for (JexWorksInfo info : _works.values()) {
			for (JexMatrixListener listener : info.getJexMatrixCreator().getListeners()) {
				listener.stopListener();
				listener.destory();
			}
			info.getJexExecuter().shutdown();
			LOG.info(info.getJexMatrixCreator().getId() + " :: stopped");
		}
	}

	/**
	 * Starts the node and runs the operator console on standard input and output. Quitting the
	 * first menu stops the node; at the end of the input the console ends and the node keeps
	 * running.
	 */
	public static void main(String[] args) throws Exception {
		JexMatrix matrix = new JexMatrix();
		matrix.start();
		if (new JexMatrixAdminRunner(matrix, System.in, System.out).run()) {
			matrix.stop();
			System.exit(0);
		}
	}
}
