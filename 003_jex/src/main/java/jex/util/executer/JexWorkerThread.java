package jex.util.executer;

import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import jex.JexContext;
import jex.enums.JexState;
import jex.log.JexLogFactory;
import jex.log.JexLogger;

/**
 * Executer용 워크 스레드 클래스
 *
 */
public class JexWorkerThread extends Thread {
    private static final JexLogger LOG = JexLogFactory.getLogger("system", JexWorkerThread.class);

    private volatile boolean _bCore;
    private BlockingQueue<Object> _queue;
    private IJexWorker _worker;
    private long _lTimeout = 0L;
    private JexState _state = JexState.NEW;
    private ReentrantLock _lock = new ReentrantLock();
    private JexExecuter _parent = null;

    protected JexWorkerThread(JexExecuter parent, BlockingQueue<Object> queue, IJexWorker worker, boolean core, long timeout) {
        super("JEXWorkerThread");

        _parent = parent;
        _bCore = core;
        _queue = queue;
        _worker = worker;
        _lTimeout = Math.max(timeout, 1); //최소 1ms

        // These checks run before eventCreate below, so a thread with a null queue or worker is
        // never registered with the parent.
        Objects.requireNonNull(_queue);
        Objects.requireNonNull(_worker);

        //부모 Executer에 생성 이벤트 전달
        _parent.eventCreate(this);
    }

    /**
     * 생성된 쓰레드가 코어인지 임계 상태인지 여부
     *
     * @return
     */
    public boolean isCoreThread() {
        return _bCore;
    }

    /**
     * 현재 스레드의 상태 변경
     *
     * @param b
     */
    public void setCoreThread(boolean b) {
        _bCore = b;
    }

    protected BlockingQueue<Object> getQueue() {
        return _queue;
    }

    /**
     * 현재 스레드가 대기하는 시간
     *
     * @return
     */
    public long getTimeout() {
        return _lTimeout;
    }

    public void setTimeout(long l) {
        _lTimeout = l;
    }

    protected IJexWorker getJexWorker() {
        return _worker;
    }

    public JexState getJexState() {
        return _state;
    }

    /**
     * 스레드 처리 영역
     */
    public void run() {
        ReentrantLock runLock = this._lock;

        _state = JexState.INIT;

        try {
            try {
                // Runs once on the worker thread; a failure is ignored and the loop still starts.
                getJexWorker().initiation(); //워커 init 호출 - 예외는 무시
            } catch (Throwable e) {
            }

            while (true) {
                //JexWorker에서 Stop 이나 Interrupt가 발생했을 경우
                if (this.isInterrupted()) return;

                //getQueue().poll(timeout)으로 실행
                //timeout동안 처리할 객체가 없으면 null 반환.
                try {
                    _state = JexState.WAITING;

                    Object obj = getQueue().poll(getTimeout(), TimeUnit.MILLISECONDS);
                    try {
                        // The lock is taken after poll() returns and inside the inner try, so an
                        // interrupt during poll() never reaches an unlock without the lock.
                        runLock.lock();

                        _state = JexState.RUNNABLE;

                        if (obj != null) {
                            getJexWorker().process(obj); //로직 수행
                        } else {
                            // Called on every empty poll: at each timeout for a core thread, and
                            // once just before exit for a non-core one.
                            getJexWorker().processWhiteObject(isCoreThread()); //객체가 없을때 로직 수행
                            if (isCoreThread())
                                continue;
                            else
                                return; //임계 쓰레드인 경우 타임아웃 되면 자신(스레드 부터) 소멸...
                        }
                    } finally {
                        runLock.unlock();
                    }
                } catch (Throwable e) {
                    // An interrupt (shutdownNow) ends the thread; any other Throwable is logged.
                    // An Error ends the thread; other exceptions let the loop go on.
                    if (e instanceof InterruptedException) return;
                    LOG.error(e);
                    if (e instanceof Error) throw (Error) e;
                }
            }
        } finally {
            //END처리
            try {
                // Called however run() ends, including after an Error from process().
                getJexWorker().destroy(); //워커 스레드가 종료되는 경우 destroy 호출 - 예외는 무시
            } catch (Throwable e) {
            }

            // finalize() clears _parent, so a later call by the garbage collector does not send
            // eventDestroy again.
            finalize();

            _state = JexState.TERMINATED;
        }
    }

    //본 메소드가 호출 되는 경우 부모에 삭제 이벤트를 전달하고 JEXContext를 종료한다.
    @Override
    protected void finalize() {
        if (_parent != null) {
            try {
                _parent.eventDestroy(this); //쓰레드 삭제
            } catch (Throwable e) {
            }
            _parent = null;
        }
        closeJexContext();
    }

    protected void closeJexContext() {
        JexContext.closeJexContext();
    }

    //쓰레드 인터럽트 ...
    void interruptIfIdle() {
        ReentrantLock runLock = this._lock;

        if (runLock.tryLock())//실패시 쓰레드가 작업을 수행하는 중....
        {
            try {
                interrupt();
            } finally {
                runLock.unlock();
            }
        }
    }
}
