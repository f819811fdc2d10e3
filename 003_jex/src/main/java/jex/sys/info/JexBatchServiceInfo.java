/*
 * Service info built from a batch job's JexBatchInfo, which it keeps for getBatchInfo.
 */
package jex.sys.info;

import java.util.Map;

import jex.batch.JexBatchInfo;

/**
 * 배치서비스 정보 JexBatchServiceInfo. 
 */
public class JexBatchServiceInfo extends JexServiceInfo {
    /**
     * 배치 서비스 정보
     */
    private JexBatchInfo _batchInfo = null;

    public JexBatchServiceInfo(JexBatchInfo batchInfo, String id, JexTaskInfo taskInfo, String packageName, Map<String, String> att) {
        // The name is the batch name, or empty when no batch info is given; service use and
        // monitoring are on, with no time window.
        super(id, (batchInfo != null ? batchInfo.getBatchNm() : ""), taskInfo, packageName, true, true, null, att);
        _batchInfo = batchInfo;
    }
    
    public JexBatchInfo getBatchInfo() {
        return _batchInfo;
    }
    
}
