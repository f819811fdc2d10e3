/*
 * Handles batch administration request packets. process reads the transaction id from the packet
 * header and runs the matching status query, stop, force stop or force start against the shared
 * batch manager. It then stamps the response time and server division on that same header and
 * sends it back. The actions that run their follow-up query fill the header's response message
 * with a URL-encoded JSON object keyed by batch id, built by makeBatchStateInfo from entries in
 * the manager's run, wait and error pools while the manager's lock is held. Batch ids arrive in
 * the header's business code field.
 */
package jex.batch;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import jex.JexContext;
import jex.data.JexData;
import jex.data.item.JexDataItem;
import jex.enums.JexState;
import jex.enums.JexType;
import jex.json.JSONArray;
import jex.json.JSONObject;
import jex.matrix.standard.JexStandardHeader;
import jex.matrix.standard.JexStandardPacket;
import jex.sys.JexSystem;
import jex.sys.info.JexBatchTaskInfo;
import jex.util.DateTime;
import jex.util.JexUtil;
import jex.util.StringUtil;

public class JexBatchManagerUtil
{
	/** 배치 매니저 */
	private JexBatchManager _manager = null;

	public JexBatchManagerUtil(JexBatchManager manager) {
		_manager = manager;
	}

	public void process(JexStandardPacket packet) {

		JexStandardHeader header = packet.getJexStandardHeader();

		if("JEXTB000001".equals(header.getTrscId())) {//배치 상태와 정보 조회
			processJEXTB000001(header);
		}
		else if("JEXTB000002".equals(header.getTrscId())) {//배치 작업 중지
			processJEXTB000002(header);
		}
		else if("JEXTB000003".equals(header.getTrscId())) {//배치 작업 강제 중지
			processJEXTB000003(header);
		}
		else if("JEXTB000004".equals(header.getTrscId())) {//배치 작업 강제 시작
			processJEXTB000004(header);
		}
		else {
			// An unknown transaction id leaves this error text as the response, and the header is
			// still sent below like any other reply.
			header.setRspsCd("JexU5000001");
			header.setRspsMsg("정의되지 않은 요청 전문 입니다.");
		}

		try {
			// The reply is sent even when a handler returned early on a blank business code, in
			// which case the response message goes back as it was received; a send failure is only
			// printed.
			header.setRspsDtm(DateTime.getInstance().getDate("yyyymmddhh24miss"));
			header.setSrvrDv("BATCHS");//응답
			packet.sendData(header);
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void processJEXTB000001(JexStandardHeader header) {
		// The business code is a comma-separated list of batch ids, so "A,B" becomes the ids A and
		// B; a blank value means every batch.
		String strData = header.getBizCd();
		if(StringUtil.isBlank(strData)) {
			//모든 상태와 정보 조회
			processJEXTB000001impl(header);
		}
		else {
			//요청 배치 상태와 정보 조회
			processJEXTB000001impl(header, strData.split(","));
		}
	}

	@SuppressWarnings("unchecked")
	private void processJEXTB000001impl(JexStandardHeader header, String... ids) {

		JSONObject jsonResult = new JSONObject();
		// A varargs call with no ids arrives as an empty array, so this branch serves the
		// all-batches query.
		if(ids == null || ids.length < 1) {//모든 상태와 정보 조회

			try {
				_manager.getLock().lock();

				// All three pools are read during a single hold of the manager's lock, which is
				// released in the finally block even if building an entry throws.
				Hashtable<String, JexBatchInfo> hash = null;
				hash = _manager.getPoolRunList();
				Enumeration<String> enu = hash.keys();
				String strKey = null;
				JexBatchInfo info = null;
				JSONObject jsonInfo = null;
				while (enu.hasMoreElements()) {
					strKey = enu.nextElement();
					info = hash.get(strKey);
					if(info == null) continue;

					jsonInfo = makeBatchStateInfo(info);
					if(jsonInfo != null) {
						jsonResult.put(info.getBatchId(), jsonInfo);
					}
				}

				hash = _manager.getPoolWaitList();
				enu = hash.keys();
				while (enu.hasMoreElements()) {
					strKey = enu.nextElement();
					info = hash.get(strKey);
					if(info == null) continue;

					jsonInfo = makeBatchStateInfo(info);
					if(jsonInfo != null) {
						jsonResult.put(info.getBatchId(), jsonInfo);
					}
				}

				hash = _manager.getPoolErrorList();
				enu = hash.keys();
				while (enu.hasMoreElements()) {
					strKey = enu.nextElement();
					info = hash.get(strKey);
					if(info == null) continue;

					jsonInfo = makeBatchStateInfo(info);
					if(jsonInfo != null) {
						jsonResult.put(info.getBatchId(), jsonInfo);
					}
				}
			}
			finally {
				_manager.getLock().unlock();
			}
		}
		else {//요청 배치 상태와 정보 조회

			try {
				_manager.getLock().lock();

				JexBatchInfo info = null;
				for (String id : ids) {

					// Each id is looked up in the run pool, then the wait pool, then the error
					// pool, and the first hit wins; an id found in none of them is left out of the
					// result without an error.
					info = _manager.getPoolRunList().get(id);

					if(info == null) info = _manager.getPoolWaitList().get(id);
					if(info == null) info = _manager.getPoolErrorList().get(id);
					if(info == null) continue;

					JSONObject jsonInfo = makeBatchStateInfo(info);
					if(jsonInfo != null) {
						jsonResult.put(info.getBatchId(), jsonInfo);
					}
				}
			}
			finally {
				_manager.getLock().unlock();
			}
		}

		// The JSON text is URL-encoded with the platform default charset by the single-argument
		// encode and replaces whatever the response message held.
		header.setRspsMsg(URLEncoder.encode(jsonResult.toString()));
	}

	@SuppressWarnings("unchecked")
	private JSONObject makeBatchStateInfo(JexBatchInfo info) {

		JSONObject result = new JSONObject();

		result.put("INFO", info.toJSON());

		// Display labels: ERROR stays ERROR, NOTRUN becomes WAIT, WAITING becomes RUNWAIT plus its
		// wait time, SHUTDOWN or TERMINATED become END, RUNNABLE becomes RUN, and any other state
		// is stored as the enum value itself.
		if(info.getJexState() == JexState.ERROR) {
			result.put("STATE", "ERROR");
		}
		else if(info.getJexState() == JexState.NOTRUN) {
			result.put("STATE", "WAIT");
		}
		else if(info.getJexState() == JexState.WAITING) {
			result.put("STATE", "RUNWAIT");
			result.put("WAIT_TIME", String.valueOf(info.getRunWaitTime()));
		}
		else if(info.getJexState() == JexState.SHUTDOWN || info.getJexState() == JexState.TERMINATED) {
			result.put("STATE", "END");
		}
		else if(info.getJexState() == JexState.RUNNABLE) {
			result.put("STATE", "RUN");
		}
		else {
			result.put("STATE", info.getJexState());
		}

		result.put("CHECK_MSG", info.getCheckMsg());

		JSONArray taskArray = new JSONArray();
		JSONObject jsonTmp = null;

		JSONObject jsonInput;
		JexContext context = null;

		List<JexBatchTaskInfo> taskInfos = info.getTaskId();

		// A batch without tasks returns only INFO, STATE and CHECK_MSG, with no TASK_INFO key.
		if(taskInfos == null || taskInfos.size() < 1) return result;

		JexBatchTaskInfo taskInfo = null;
		for (int i = 0; i < taskInfos.size(); i++)
		{
			taskInfo = taskInfos.get(i);

			jsonTmp = new JSONObject();

			jsonTmp.put("TASK_ID", taskInfo.getId());
			jsonTmp.put("TASK_NAME", taskInfo.getName());
			jsonTmp.put("TASK_CLASS", taskInfo.getJexClass().getName());
			jsonTmp.put("TASK_METHOD", taskInfo.getMethodName());

			jsonTmp.put("LAST_START", info.getLastStartTime(taskInfo.getId()));
			// A task with no recorded state gets an empty string instead of null.
			jsonTmp.put("STATE", info.getJexState(taskInfo.getId()) != null ? info.getJexState(taskInfo.getId()).toString() : "");
			jsonTmp.put("TOTOAL_COUNT", info.getTotalCount(taskInfo.getId()));
			jsonTmp.put("SUCCESS_COUNT", info.getSuccessCount(taskInfo.getId()));
			jsonTmp.put("ERROR_COUNT", info.getErrorCount(taskInfo.getId()));

			// The context comes from the batch, not the task, so every task entry repeats the same
			// call stack and sub-context data.
			context = info.getBatchContext();
			if(context != null) {
				jsonTmp.put("CALL_STACK", getCallStack(context));
				jsonTmp.put("SUB_ASYNC_BCS", getASyncBCSInfo(context));
			}

			// The task's declared batch input layout supplies item ids and names; a value is added
			// only when the task's configured input holds an entry for that id that JexUtil.isNull
			// does not reject.
			JexData input = JexSystem.createJexData(taskInfo.getId(), JexType.TYPE_BATCH, JexType.IO_INPUT);
			if(input != null && input.get_JexDataItems() != null)
			{
				JSONArray taskInputArray = new JSONArray();

				for (JexDataItem item : input.get_JexDataItems()) {

					jsonInput = new JSONObject();
					jsonInput.put("id", item.getId());
					jsonInput.put("name", item.getName());

					if(JexUtil.isNull(taskInfo.getBatchTaskInput()) == false && JexUtil.isNull(taskInfo.getBatchTaskInput().get(item.getId())) == false) {
						jsonInput.put("value", taskInfo.getBatchTaskInput().get(item.getId()));
					}

					taskInputArray.add(jsonInput);
				}

				jsonTmp.put("TASK_INPUT", taskInputArray);
			}

			taskArray.add(jsonTmp);
		}

		result.put("TASK_INFO", taskArray);

		return result;
	}

	@SuppressWarnings("unchecked")
	private String getCallStack(JexContext context)
	{
		String[] strCallData = context.getCallStackData();
		if(strCallData == null) return "";

		StringBuilder sbTmp = new StringBuilder();

		// Null frames are skipped and the rest are wrapped in brackets, so frames X and Y give
		// "[X][Y]".
		for (String data : strCallData) {
			if(data == null) continue;
			sbTmp.append("[").append(data).append("]");
		}

		return sbTmp.toString();
	}

	@SuppressWarnings("unchecked")
	private JSONArray getASyncBCSInfo(JexContext context)
	{
		// With no sub contexts this returns null rather than an empty array, so the caller stores
		// a null SUB_ASYNC_BCS.
		if(context.getSubContextSize() < 1) return null;

		JSONArray result = new JSONArray();

		JexContext contexts[] = context.getSubContexts();
		JSONObject jobj = null;

		for (JexContext subContext : contexts) {
			if(subContext == null) continue;
			jobj = new JSONObject();
			jobj.put("BCS_ID", subContext.getJexServiceInfo().getId());
			jobj.put("CALL_STACK", this.getCallStack(subContext));

			result.add(jobj);
		}

		return result;
	}

	private void processJEXTB000002(JexStandardHeader header) {
		String strData = header.getBizCd();
		if(StringUtil.isBlank(strData)) return;

		// The whole business code is passed as one batch id, both to the stop call and to the
		// status query that reports the result.
		_manager.stopBatch(strData);
		processJEXTB000001impl(header, strData);
	}

	private void processJEXTB000003(JexStandardHeader header) {
		String strData = header.getBizCd();
		if(StringUtil.isBlank(strData)) return;

		_manager.forceStopBatch(strData);

		processJEXTB000001impl(header, strData);
	}

	private void processJEXTB000004(JexStandardHeader header) {
		String strData = header.getBizCd();
		if(StringUtil.isBlank(strData)) return;

		// This request uses the response message field to carry the task input as URL-encoded
		// JSON, decoded with the platform default charset; a blank field makes the manager receive
		// null input.
		String strInputJSon = header.getRspsMsg();

		if(StringUtil.isBlank(strInputJSon)) {
			_manager.forceStartBatch(strData, null);
		}
		else {
			_manager.forceStartBatch(strData, URLDecoder.decode(strInputJSon));
		}
		// The status query then overwrites the response message, so the reply carries batch state
		// rather than the input that was sent.
		processJEXTB000001impl(header, strData);
	}
}
