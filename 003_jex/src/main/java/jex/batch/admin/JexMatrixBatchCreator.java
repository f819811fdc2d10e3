/*
 * Serves batch administration through the matrix layer. It creates one batch manager and helper,
 * starts the manager when constructed, registers a sync listener, and hands the same helper to
 * every worker it creates, so all workers share one manager.
 */
package jex.batch.admin;

import java.util.Map;

import jex.batch.JexBatchManager;
import jex.batch.JexBatchManagerUtil;
import jex.matrix.standard.JexStandardCreator;
import jex.matrix.standard.listener.JexMatrixSyncListener;
import jex.matrix.worker.JexMatrixWorker;

public class JexMatrixBatchCreator extends JexStandardCreator
{
	private JexBatchManager manager = new JexBatchManager();
	private JexBatchManagerUtil managerUtil = new JexBatchManagerUtil(manager);

	public JexMatrixBatchCreator() {
		manager.start();
		getListeners().add(new JexMatrixSyncListener());
	}

	@Override
	public boolean initiation(Map<String, String> config) {
		super.changeConfig(config);
		return true;
	}

	public JexMatrixWorker createWorker() {
		return new JexBatchWorker(managerUtil);
	}
}
