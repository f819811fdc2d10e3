/*
 * Exercises two thread pools: JexExecuter, which passes each job through an optional job manager
 * and then hands it to workers made by an IJexWorkerCreator, and JexRunnableExecuter, which runs
 * Runnables. The tests check that the worker count grows under a backlog and that jobs run on pool
 * threads. They also check that execute is refused after shutdown, and that shutdown waits for
 * busy workers before a pool counts as terminated.
 */
package jex.util.executer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import jex.exception.JexRuntimeException;

public class JexExecuterTest {

	@Test
	public void workersOfCreatorDoTheJobs() throws Exception {
		// Synchronized sets, because several worker threads add to them at the same time.
		final Set<Object> done = Collections.synchronizedSet(new HashSet<Object>());
		final Set<String> threads = Collections.synchronizedSet(new HashSet<String>());
		// Five jobs reach a worker; the "drop" job never does, so a count of six would time out.
		final CountDownLatch latch = new CountDownLatch(5);
		JexExecuter executer = new JexExecuter(new IJexWorkerCreator() {
			public IJexWorker createWorker() {
				return new IJexWorker() {
					public void initiation() { }
					public void process(Object job) throws Throwable {
						// The sleep keeps workers busy, so queued jobs pile up and the pool has to
						// grow.
						Thread.sleep(20);
						done.add(job);
						threads.add(Thread.currentThread().getName());
						latch.countDown();
					}
					public void processWhiteObject(boolean core) { }
					public void destroy() { }
				};
			}
		}, 1, 2, 3, 1000);
		// the job manager may replace a job or drop it (null)
		executer.setJobManager(job -> "drop".equals(job) ? null : "job" + job);

		// One worker right after construction, before any job arrives.
		assertEquals(1, executer.getWorkerSize());
		// The manager returns null for this job, so done must never contain it.
		executer.execute("drop");
		for (int i = 1; i <= 5; i++) {
			executer.execute(i);
		}
		// the backlog added workers up to max
		assertTrue(executer.getWorkerSize() > 1 && executer.getWorkerSize() <= 3);
		assertTrue(latch.await(5, TimeUnit.SECONDS));
		assertEquals(new HashSet<Object>(Arrays.asList("job1", "job2", "job3", "job4", "job5")), done);
		// Every worker thread carries the same name, so the set holds one entry however many
		// workers ran.
		assertEquals(Collections.singleton("JEXWorkerThread"), threads);

		executer.shutdown();
		assertThrows(JexRuntimeException.class, () -> executer.execute("late"));
		// After shutdown the executer is no longer runnable and turns new jobs away.
		assertFalse(executer.isRunnable());
	}

	@Test
	public void runnableExecuterRunsTasksOnItsThreads() throws Exception {
		final Set<Thread> threads = Collections.synchronizedSet(new HashSet<Thread>());
		final CountDownLatch latch = new CountDownLatch(4);
		JexRunnableExecuter executer = new JexRunnableExecuter(2, 1, 3, 1000);
		for (int i = 0; i < 4; i++) {
			executer.execute(() -> {
				threads.add(Thread.currentThread());
				latch.countDown();
			});
		}
		assertTrue(latch.await(5, TimeUnit.SECONDS));
		// The tasks ran on pool threads, never on the calling test thread.
		assertFalse(threads.contains(Thread.currentThread()));

		executer.shutdownNow();
		assertThrows(JexRuntimeException.class, () -> executer.execute(() -> { }));
	}

	@Test
	public void busyCoreWorkersEndAfterShutdown() throws Exception {
		final CountDownLatch started = new CountDownLatch(2);
		final CountDownLatch release = new CountDownLatch(1);
		final Runnable job = () -> {
			started.countDown();
			// Blocks until release, so one worker in each pool stays busy across shutdown.
			try { release.await(); } catch (InterruptedException e) { }
		};
		JexExecuter executer = new JexExecuter(() -> new IJexWorker() {
			public void initiation() { }
			public void process(Object o) { job.run(); }
			public void processWhiteObject(boolean core) { }
			public void destroy() { }
		}, 1, 5, 5, 1000);
		JexRunnableExecuter runnables = new JexRunnableExecuter(1, 5, 3, 1000);
		executer.execute("job");
		runnables.execute(job);
		assertTrue(started.await(5, TimeUnit.SECONDS));

		// Neither pool is terminated while a job is still running.
		assertFalse(executer.isTerminated() || runnables.isTerminated());
		executer.shutdown();
		runnables.shutdown();
		// shut down, but a worker is still busy
		assertFalse(executer.isTerminated() || runnables.isTerminated());
		release.countDown();
		// Polls up to fifty times at a hundred milliseconds each, because workers end on their own
		// threads after release.
		for (int i = 0; i < 50 && executer.getWorkerSize() + runnables.getWorkerSize() > 0; i++) {
			Thread.sleep(100);
		}
		assertEquals(0, executer.getWorkerSize() + runnables.getWorkerSize());
		assertTrue(executer.isTerminated() && runnables.isTerminated());
	}
}
