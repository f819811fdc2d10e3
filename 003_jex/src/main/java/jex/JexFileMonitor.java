package jex;

import java.io.File;
import java.util.List;
import java.util.Vector;

import jex.log.JexLogFactory;
import jex.log.JexLogger;

/**
 * 리소스 설정 파일을 모니터링해서 수정이 변경되면 처리를 알려주는 클래스 수정이 변경되었다면
 * @see JexFileMonitorListener#changeFile(File) 함수를 호출한다.
 *
 */
public class JexFileMonitor implements Runnable {

	/**
	 * System 로그 클래스
	 */
	private static final JexLogger LOG = JexLogFactory.getLogger(JexFileMonitor.class);

	/**
	 * 클래스 오브젝트
	 */
	private static JexFileMonitor _instance = new JexFileMonitor();

	/**
	 * 사용자 업무 처리가 있는 클래스를 설정 파일을 변경되었다면 처리해주기 위한 정보
	 */
	private List<JexFileMonitorInfo> _listMonitorInfo = new Vector<JexFileMonitorInfo>();

	/**
	 * 타이머 모니터링을 동작하기 위한 쓰레드 객체
	 */
	private Thread _timer = null;

	/**
	 * 모니터링 감시 파일을 서비스하는 클래스
	 */
	class JexFileMonitorInfo {

		/**
		 * 사용자가 등록한 리스너
		 */
		private JexFileMonitorListener _listener = null;

		/**
		 * 감시 파일
		 */
		private File _fileCheckFile = null;

		/**
		 * 감시 파일 사이즈
		 */
		private long _lFileSize = -1;

		/**
		 * 감시 파일 변경 날자
		 */
		private long _lLastModified = -1;

		/**
		 * 생성자
		 *
		 * @param listener
		 * @param file
		 */
		JexFileMonitorInfo(final JexFileMonitorListener listener, final String file) {

			this(listener, new File(file));
		}

		/**
		 * 생성자
		 *
		 * @param listener
		 * @param file
		 */
		JexFileMonitorInfo(final JexFileMonitorListener listener, final File file) {

			this._listener = listener;
			this._fileCheckFile = file;

			// Records the current size and modification time without calling the listener, so only
			// later changes are reported.
			checkFile(false);
		}

		/**
		 * 파일의 변경 유무를 체크한다.
		 *
		 */
		void checkFile(boolean call) {

			// A missing file is skipped and its last values are kept, so a deletion is not
			// reported, but a file that reappears with other values is.
			if (!_fileCheckFile.exists()) {
				return;
			}

			// A difference in either size or modification time counts as a change.
			if (_fileCheckFile.length() != _lFileSize || _fileCheckFile.lastModified() != _lLastModified) {

				_lFileSize = _fileCheckFile.length();
				_lLastModified = _fileCheckFile.lastModified();

				if (call) {

					try {
						_listener.changeFile(_fileCheckFile);
					} catch (Throwable t) {

						if (LOG.isError()) {
							LOG.error(t);
						}
					}
				}
			}
		}
	}

	/**
	 * 생성자
	 */
	JexFileMonitor() {

		// The singleton is made at class load; this listener stops the monitor thread and drops
		// all entries when contexts are destroyed.
		JexContext.addJexContextListener(new IJexContextListener() {

			@Override
			public void contextInitialized() {
				// ignore
			}

			@Override
			public void contextDestroyed() {

				if (_timer != null) {
					try {
						_timer.interrupt();
					} catch (Throwable t) {
						// ignore
					}
				}

				try {
					getMonitorList().clear();
				} catch (Throwable t) {
					// ignore
				}

				stopTimer();
			}
		});
	}

	/**
	 * 설정된 파일을 체크해서 설정 파일의 변화가 발생한다면 사용자의 함수를 처리해주는 함수, 모니터링되는 30(초) 마다 한번씩
	 * 체크 한다.
	 *
	 * @param listener 사용자의 함수를 호출하는 listener
	 * @param file     감시되는 파일명
	 */
	public static void addFile(final JexFileMonitorListener listener, final String file) {

		if (listener == null) {
			throw new NullPointerException();
		}

		if (file == null) {
			throw new NullPointerException();
		}

		_instance.addFileImpl(listener, file);
	}

	/**
	 * 체크되는 파일의 처리에 설정한 listener 를 삭제하는 함수.
	 *
	 * @param listener
	 */
	public static void removeFile(final JexFileMonitorListener listener) {

		if (listener == null) {
			throw new NullPointerException();
		}

		_instance.removeFileImpl(listener);
	}

	/**
	 * JexFileMonitor 클래스 대한 listener 를 삭제하는 함수
	 *
	 * @param listener
	 */
	private synchronized void removeFileImpl(final JexFileMonitorListener listener) {

		if (getMonitorList().size() < 1) {
			return;
		}

		for (final JexFileMonitorInfo info : getMonitorList()) {

			// Compares by identity and removes only the first matching entry; break stops
			// iteration over the list just modified.
			if (info._listener == listener) {

				getMonitorList().remove(info);
				break;
			}
		}
	}

	/**
	 * JexFileMonitor Listener 를 설정하는 함수
	 *
	 * @param listener
	 * @param file
	 */
	private synchronized void addFileImpl(final JexFileMonitorListener listener, final String file) {

		getMonitorList().add(new JexFileMonitorInfo(listener, file));

		// One thread serves all files; stopTimer sets _timer to null, so a later addFile starts a
		// new thread.
		if (_timer == null) {

			_timer = new Thread(this, "JexFileMonitor Thread");
			_timer.start();
		}
	}

	/**
	 * 30초마다 등록된 파일의 변경 여부를 체크한다.
	 */
	public void run() {

		try {

			int nCount = 0;

			while (!Thread.currentThread().isInterrupted()) {

				synchronized (this) {

					for (nCount = 0; nCount < 30; nCount++) {

						if (Thread.currentThread().isInterrupted()) {
							return;
						}

						if (_timer == null) {
							return;
						}

						// Ends the thread once no file is registered.
						if (getMonitorList().size() < 1) {
							stopTimer();
							return;
						}

						try {
							// wait releases the lock each second, so addFileImpl and
							// removeFileImpl can run during the 30-second pause.
							wait(1000);
						} catch (Throwable t) {
							// ignore
						}
					}
				}

				// Checks run outside the lock; checkFile logs listener errors itself.
				for (final JexFileMonitorInfo info : new Vector<JexFileMonitorInfo>(getMonitorList())) {

					try {
						info.checkFile(true);
					} catch (Throwable t) {
						// ignore
					}
				}
			}
		} finally {
			// Runs on every exit; stops the monitor only while this thread is still the monitor thread.
			synchronized (this) {
				if (_timer == Thread.currentThread()) {
					stopTimer();
				}
			}
		}
	}

	/**
	 * JexFileMonitor 리스너를 반환하는 함수
	 *
	 * @return
	 */
	private List<JexFileMonitorInfo> getMonitorList() {

		return _listMonitorInfo;
	}

	private void stopTimer() {

		List<JexFileMonitorInfo> listTmp = _listMonitorInfo;

		// A new list is swapped in before the old one is cleared.
		_listMonitorInfo = new Vector<JexFileMonitorInfo>();
		listTmp.clear();
		listTmp = null;

		_timer = null;

	}
}
