package jex.matrix;

import java.util.Map;
import java.util.Vector;

import jex.matrix.listener.JexMatrixListener;
import jex.matrix.worker.JexMatrixWorker;
import jex.util.executer.IJexWorkerCreator;

/**
 * Makes the listeners and the workers of one matrix work from its config. A JexExecuter takes the
 * creator as its worker creator.
 */
public abstract class JexMatrixCreator implements IJexWorkerCreator {

	/**
	 * The map is the whole new config, handed on to the listeners and workers.
	 */
	public abstract void changeConfig(Map<String, String> config);

	public abstract boolean initiation(Map<String, String> config);

	/**
	 * A copy of the config last given; edits take effect only through changeConfig.
	 */
	public abstract Map<String, String> getLastConfig();

	public abstract Vector<JexMatrixListener> getListeners();

	@Override
	public abstract JexMatrixWorker createWorker();

	public abstract void setId(String id);

	public abstract String getId();
}
