/*
 * Writes database log rows for batch runs: a start row and an input-image row when a batch begins,
 * and an end row when it finishes. Each row is an input data object aimed at getTargetDB(), given
 * shared defaults by setDefaultIDOValue under the "BATCH" kind, and passed to LOG_MON inside a
 * JexDBLogRecord. The switches from getLogInfo("BATCH") decide which start-side rows are
 * attempted.
 */
package jex.log.impl;

import java.util.HashMap;
import java.util.Map;

import jex.JexContext;
import jex.batch.JexBatchInfo;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.log.handler.db.JexDBLogRecord;
import jex.log.impl.ido.DJEX_TRSC_END_LOG_C01In;
import jex.log.impl.ido.DJEX_TRSC_IO_LOG_C01In;
import jex.log.impl.ido.DJEX_TRSC_STR_LOG_C01In;
import jex.sys.info.JexBatchTaskInfo;
import jex.util.DateTime;
import jex.util.JexDomainUtil;
import jex.util.StringUtil;

public class JexDefaultSystemLoggerBatch extends JexDefaultSystemLogger {
	protected static final JexLogger LOG =
			JexLogFactory.getLogger(JexDefaultSystemLoggerBatch.class);
	@Override
	public void makeBatchStrLog(String uuid, JexBatchInfo batchInfo){
		// A null result means no switches are registered, and then both start-side checks below
		// pass.
		JexDefaultSystemLoggerDataInfo sysLogDataInfo = super.getLogInfo("BATCH");
		if(sysLogDataInfo==null||sysLogDataInfo.isStartLog()){
			DJEX_TRSC_STR_LOG_C01In ioIdo =
					new DJEX_TRSC_STR_LOG_C01In(getTargetDB());
			setDefaultIDOValue(ioIdo, batchInfo.getBatchId(), "BATCH");			
			ioIdo.setUuid(uuid);
			ioIdo.setCmpNm(batchInfo.getBatchNm());
			ioIdo.setSvcId(batchInfo.getBatchId());
			JexContext ctx = JexContext.getJexContext(false);
			// Without a context the business UUID, login UUID, user id and user IP stay unset;
			// null2void keeps a missing attribute from being stored as null.
			if(ctx!=null){
				ioIdo.setBizUuid(StringUtil.null2void((String)ctx.getAttribute("_BIZ_UUID_")));
				ioIdo.setLginUuid(StringUtil.null2void((String)ctx.getAttribute("_LGIN_UUID_")));
				ioIdo.setUsrId(StringUtil.null2void((String)ctx.getAttribute("_BIZ_USR_ID_")));
				ioIdo.setUsrIp(StringUtil.null2void((String)ctx.getAttribute("_BIZ_USR_IP_")));
			}
			ioIdo.setTrDt(DateTime.getInstance().getDate("YYYYMMDD"));
			ioIdo.setTrTm(DateTime.getInstance().getDate("HH24MISS"));			
			LOG_MON.info(new JexDBLogRecord(null,ioIdo));
		}
		
		if(sysLogDataInfo==null||sysLogDataInfo.isStartImageLog()){
			// A forced start input replaces the task inputs entirely. Otherwise inputs are
			// gathered per task, keyed by task id, and tasks without input are skipped. For
			// example, task A with input and task B without give {A: input}. With no tasks, an
			// empty map is still logged.
			if(batchInfo.getForceStartInput()!=null){
				makeTrscIOLog(uuid,"I",batchInfo.getBatchId(),batchInfo.getForceStartInput());
			}else{
				Map<Object,Object> mapInput = new HashMap<Object, Object>();
				if(batchInfo.getTaskId()!=null)
					for(JexBatchTaskInfo subInfo:batchInfo.getTaskId()){
						if(subInfo.getBatchTaskInput()!=null){
							mapInput.put(subInfo.getId(),subInfo.getBatchTaskInput());
						}
					}
				makeTrscIOLog(uuid,"I",batchInfo.getBatchId(),mapInput);
			}
		}
	}
	
	/**
	 * Serialises the whole map to JSON as one image row. It returns silently when logging is
	 * disabled or when groupId or the map is null.
	 */
	public void makeTrscIOLog(String id, String ioCd, String groupId, Map<?, ?> mapInput) {
		if(!isEnable()||groupId==null||mapInput==null)
			return;
		DJEX_TRSC_IO_LOG_C01In ioIdo =
				new DJEX_TRSC_IO_LOG_C01In(getTargetDB());
		setDefaultIDOValue(ioIdo, groupId, "BATCH");
		ioIdo.setUuid(id);
		ioIdo.setIoDvCd(ioCd);
		ioIdo.setImgLog(JexDomainUtil.toJSONString(mapInput));
		LOG_MON.info(new JexDBLogRecord(null,ioIdo));
	}	
	
	@Override
	public void makeBatchEndLog(String uuid, JexBatchInfo batchInfo, boolean bEndNormality){
		// The end row is gated by isEnable here. bEndNormality becomes "Y" or "N" in the
		// normal-completion column.
		if(batchInfo==null||!isEnable())
			return;
		DJEX_TRSC_END_LOG_C01In ioIdo =
				new DJEX_TRSC_END_LOG_C01In(getTargetDB());
		setDefaultIDOValue(ioIdo, batchInfo.getBatchId(), "BATCH");		
		ioIdo.setUuid(uuid);
		ioIdo.setTrscNormYn(StringUtil.null2void(bEndNormality?"Y":"N"));
		ioIdo.setTrDt(DateTime.getInstance().getDate("YYYYMMDD"));
		ioIdo.setTrTm(DateTime.getInstance().getDate("HH24MISS"));
		LOG_MON.info(new JexDBLogRecord(null,ioIdo));
	}
}
