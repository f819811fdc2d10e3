package jex.batch;

import java.util.Map;

import jex.sys.info.JexTaskInfo;

public class JexBatchRunTaskInfo
{
	/** 작업에 배정된 JexTaskInfo 객체 */
	private JexTaskInfo _taskInfo = null;
	/** 작업의 입력 값 */
	private Map<String, String> _input = null;

	public JexBatchRunTaskInfo(JexTaskInfo info, Map<String, String> input) {
		_taskInfo = info;
		_input = input;
	}

	/**
	 * JexTaskInfo 객체를 반환한다.
	 * @return JexTaskInfo 객체
	 */
	public JexTaskInfo getBatchTaskInfo() {
		return _taskInfo;
	}

	/*
	 * 작업의 입력 Map 객체를 반환한다.
	 */
	public Map<String, String> getInputData() {
		return _input;
	}
}
