package jex.sys.biz.res;

import jex.data.JexData;
import jex.task.AbstractTask;

/**
 * The resource tests' task (TASK.RES.xml, user-managed transactions; TASK.RESC.xml, container-managed,
 * also run as service RESC): runs the job the test gave, inside the task's context and resource
 * manager.
 */
public class ResTask extends AbstractTask {

	/**
	 * The work a test runs inside the task.
	 */
	public interface Job {
		JexData run(AbstractTask task) throws Exception;
	}

	/** The job of the next run on this thread. */
	private static final ThreadLocal<Job> JOB = new ThreadLocal<Job>();

	/**
	 * Runs the job and answers its result, or the input when it gives none.
	 */
	public JexData run(JexData input) throws Exception {
		JexData result = JOB.get().run(this);
		return result == null ? input : result;
	}

	/**
	 * The input of task RES (or RESC when container); the job runs when the task does.
	 */
	public static JexData input(boolean container, Job job) {
		JOB.set(job);
		return container ? new RESCIn() : new RESIn();
	}
}
