package jex.batch.admin;

import java.io.InputStream;
import java.net.Socket;
import java.util.Map;

import jex.batch.JexBatchManagerUtil;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.matrix.standard.JexStandardHeader;
import jex.matrix.standard.JexStandardPacket;
import jex.matrix.worker.JexMatrixWorker;
import jex.util.DateTime;
import jex.util.JexTRUtil;
import jex.util.StringUtil;

/**
 * 운영자 요청 분석 및 실행 담당
 * <br>시작 시 설정 변경 지원 하지 않음
 * <br>Matrix Creator에서 접속 작업이 수신되면 요청 전문의 정보에 따라 관리 전문을 분석하고 해당 전문에 따른 작업 수행을 위한 객체 
 *
 */
public class JexBatchWorker  extends JexMatrixWorker
{
	/** 로거 객체 */
	private static final JexLogger LOG = JexLogFactory.getLogger(JexBatchWorker.class);

	/** JexBatchManagerUtil 객체로 수신된 요청 전문의 분석 및 처리 객체 */
	private JexBatchManagerUtil _managerUtil = null;

	/**
	 * 생성자. 요청 처리 작업을 위한 JexBatchManagerUtil 객체를 대입
	 */
	public JexBatchWorker(JexBatchManagerUtil util) {
		_managerUtil = util;
	}

	/* (non-Javadoc)
	 * @see jex.matrix.worker.JexMatrixWorker#changeConfig(java.util.Map)
	 */
	public void changeConfig(Map<String, String> config) {
		// NOT USE
	}

	/* (non-Javadoc)
	 * @see jex.matrix.worker.JexMatrixWorker#destroyWork()
	 */
	public void destroyWork() {
		// NOT USE
	}

	/*
	 * (non-Javadoc)
	 * @see jex.matrix.worker.JexMatrixWorker#initiation(java.util.Map)
	 */
	public boolean initiation(Map<String, String> config) {
		return false;
	}

	/**
	 * 요청 객체를 처리
	 * <br>요청 객체가 Socket 객체일 경우
	 * <p>1. JexTRUtil.makeJexStandardPacket()를 사용하여 JexStandardPacket 객체 생성
	 * <br>요청 객체가 InputStream 객체일 경우
	 * <p>1. JexTRUtil.makeJexStandardPacket()를 사용하여 JexStandardPacket 객체 생성
	 * <br>요청 객체가 JexStandardPacket 객체일 경우
	 * <p>1. JexStandardPacket 객체 처리
	 * <br>JexBatchManagerUtil 객체를 이용해서 요청 전문을 처리
	 * <br>예외(Exception) 발생 시 응답 전문을 생성하여 요청노드에 응답
	 */
	public void processWork(Object obj) throws Throwable
	{
		JexStandardPacket packet = null;

		if(obj instanceof Socket) {
			packet = JexTRUtil.makeJexStandardPacket((Socket)obj);
		}
		else if(obj instanceof InputStream) {
			packet = JexTRUtil.makeJexStandardPacket(null, (InputStream)obj, null);
		}
		else if(obj instanceof JexStandardPacket) {
			packet = (JexStandardPacket)obj;
		}
		else {
			LOG.error(new StringBuilder().append("undefined type  ::: ").append(obj).toString());
			return;
		}

		JexStandardHeader header = null;

		try
		{
			_managerUtil.process(packet);
		}
		catch(Throwable t)
		{
    		t.printStackTrace();
    		if(packet != null)
    		{
        		header = new JexStandardHeader();
        		header.setSrvrDv("BATCHA");
        		header.setRspsDtm(DateTime.getInstance().getDate("yyyymmddhh24miss"));
        		header.setRspsCd("JEXS0000001");
        		header.setRspsMsg(StringUtil.toString(t));

        		JexTRUtil.sendJexStandardPacket(header, packet.getOutputStream());
    		}
		}
		finally
		{
    		try {if(packet != null) packet.close();}catch(Exception e1){}
		}
	}

	/* (non-Javadoc)
	 * @see jex.matrix.worker.JexMatrixWorker#processWhiteObject(boolean)
	 */
	public void processWhiteObject(boolean coreWorker) {
	}
}
