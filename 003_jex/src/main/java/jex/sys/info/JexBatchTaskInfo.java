/*
 * Task info for batch tasks, fixed to the BATCH_MANAGER transaction type, that also carries a
 * string map of batch input values. clone rebuilds the task through the constructor and copies the
 * input map, so each copy has its own map.
 */
package jex.sys.info;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jex.enums.JexTransactionManager;

/**
 * Jex Batch Task Info. 
 */
public class JexBatchTaskInfo extends JexTaskInfo {

    /**
     * Batch Task의 입력값. 
     */
    private Map<String, String> _mapInputValue = null;
    
    @SuppressWarnings("unchecked")
    public JexBatchTaskInfo(String id, String name, String packageName, String className, String methodName, Class<?> domainClass)
            throws SecurityException, NoSuchMethodException, InstantiationException, IllegalAccessException {
        super(id, name, packageName, className, methodName, domainClass, JexTransactionManager.BATCH_MANAGER);
    }
    
    public void setBatchTaskInput(Map<String, String> map) {
        // The map is stored by reference; clone is the only place here that copies it.
        _mapInputValue = map;
    }
    
    public Map<String, String> getBatchTaskInput() {
        return _mapInputValue;
    }
    
    @Override
    public JexBatchTaskInfo clone() {
        try {
            // Rebuilding through the constructor repeats the method lookup and, for caching
            // classes, creates a new cached instance instead of sharing this one.
            JexBatchTaskInfo result = new JexBatchTaskInfo(
                this.getId(),
                this.getName(),
                this.getPakageName(),
                this.getClassName(),
                this.getMethodName(),
                this.getJexClass());
            
            if (this.getBatchTaskInput() != null) {
                Map<String, String> taskInput = new ConcurrentHashMap<String, String>();
                // ConcurrentHashMap은 null 키/값을 허용하지 않음
                for (Map.Entry<String, String> entry : this.getBatchTaskInput().entrySet()) {
                    if (entry.getKey() != null && entry.getValue() != null) {
                        taskInput.put(entry.getKey(), entry.getValue());
                    }
                }
                result.setBatchTaskInput(taskInput);
            }
            
            return result;
        } catch (Exception e) {
            // Any failure while rebuilding yields null instead of an exception, so callers must
            // check the result.
            return null;
        }
    }
}
