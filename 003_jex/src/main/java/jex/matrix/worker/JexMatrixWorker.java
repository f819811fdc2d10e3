/*
 * Tracks one worker's lifecycle state and, when given a shared work list, registers itself there.
 * process moves the state to RUNNABLE, runs the subclass's processWork, prints and swallows any
 * Throwable, closes the request if it is Closeable, and then sets WAITING. destroy sets
 * TERMINATED, takes the worker out of the shared list and only then calls destroyWork. Subclasses
 * supply the work, the teardown and the configuration handling.
 */
package jex.matrix.worker;

import java.io.Closeable;
import java.util.List;
import java.util.Map;

import jex.enums.JexState;
import jex.util.executer.IJexWorker;

public abstract class JexMatrixWorker implements  IJexWorker{

    private JexState _state = JexState.NEW;
    private List<JexMatrixWorker> _workList = null;
    private String _strId = null;
    
    public JexMatrixWorker() { 
        setState(JexState.NEW);
    }
    
    public void setId(String id)
    {
        _strId = id;
    }
    public String getId()
    {
        return _strId;
    }
    /**
     * Calling this twice with the same list adds the worker twice, and destroy's remove takes out
     * only the first occurrence.
     */
    public final void setWorkList(List<JexMatrixWorker> list)
    {
        _workList = list;
        if(_workList != null)
            _workList.add(this);
    }
    
    
    public JexState getState() 
    {
        return _state;
    }    
   
    protected void setState(JexState state)
    {
        _state = state;
    }
    abstract public void processWork(Object req) throws Throwable;
    
    final public void process(Object req) {
        
        try {
            setState(JexState.RUNNABLE); 
            processWork(req);            
        } catch(Throwable e) { 
            e.printStackTrace();
        } finally { 
            // The request is closed whether or not processWork failed, and errors from close are
            // ignored.
            if(req instanceof Closeable) {
                try {
                    ((Closeable)req).close();
                } catch(Exception e) {
                }
            }
        }
        // The state is set after the try, so a failed run still ends in WAITING.
        setState(JexState.WAITING);
    }
    
    final public void initiation() {
        setState(JexState.INIT);
    }
    
    final public void destroy() {
        setState(JexState.TERMINATED);
        if(_workList != null) {
            _workList.remove(this);
        }
        destroyWork();
    }
    abstract public void destroyWork();

    abstract public boolean initiation(Map<String, String> confgiuration);
    
    abstract public void changeConfig(Map<String, String> confgiuration);
}
