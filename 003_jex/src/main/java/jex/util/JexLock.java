package jex.util;

/**
 * One-shot latch for a request and its reply: {@link #initLock()} arms it before the request,
 * {@link #getLock(long)} waits for the reply and {@link #destroy()} signals it. A signal that
 * comes before the wait is kept until the next initLock.
 */
public class JexLock
{
	private boolean _bReleased = false;

	public JexLock() {
	}

	/**
	 * Arms the lock again.
	 */
	public synchronized void initLock() {
		_bReleased = false;
	}

	/**
	 * Waits until {@link #destroy()} or the timeout.
	 *
	 * @param timeout milliseconds; 0 or less waits without limit
	 * @return true when released, false on timeout or interrupt
	 */
	public synchronized boolean getLock(long timeout) {
		long lEnd = System.currentTimeMillis() + timeout;
		try {
			while (!_bReleased) {
				if (timeout <= 0) {
					wait();
				} else {
					long lWait = lEnd - System.currentTimeMillis();
					if (lWait <= 0) {
						break;
					}
					wait(lWait);
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return _bReleased;
	}

	/**
	 * Releases every waiter.
	 */
	public synchronized void destroy() {
		_bReleased = true;
		notifyAll();
	}
}
