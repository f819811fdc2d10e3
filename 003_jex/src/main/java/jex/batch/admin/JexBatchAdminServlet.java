package jex.batch.admin;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jex.batch.JexBatchManager;
import jex.batch.JexBatchManagerUtil;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.matrix.standard.JexStandardHeader;
import jex.matrix.standard.JexStandardPacket;
import jex.util.DateTime;
import jex.util.JexDomainUtil;
import jex.util.JexTRUtil;
import jex.util.JexUtil;
import jex.util.StringUtil;

/**
 * Batch Manager 서블릿
 * <BR>{@link JexBatchManager}, {@link JexBatchManagerUtil}, {@link JexBatchWorker}를 사용
 */
public class JexBatchAdminServlet extends HttpServlet
{
	/** 배치 사용 여부를 조회할 시스템 프로퍼티 Key <BR>(값 - JEX_BATCH=true)*/
	private static final String KEY_JEX_BATCH_MODE = "JEX_BATCH";

	/** 로거 객체 */
	private static final JexLogger LOG = JexLogFactory.getLogger(JexBatchAdminServlet.class);

	/** JexBatchManager 객체, 단일 객체 */
	private static JexBatchManager _batchManager = new JexBatchManager();
	/** JexBatchManager 작업 지원 객체 */
	private static JexBatchManagerUtil _batchUtil = new JexBatchManagerUtil(_batchManager);;
	/** 배치 도입 유무 */
	private static boolean _bBatchStart = true;

	/** 시리얼넘버 */
	private static final long serialVersionUID = 1L;


	/**
	 * 서블릿 객체가 제거될 때 정리 작업을 실행하는 destroy()를 오버라이딩.
	 * <BR>Batch 가동이 false일 경우
	 *  <P>1. 바로 반환
	 * <BR>Batch 가동이 true일 경우
	 *  <P>1. {@link JexBatchManager#stopManager()} 수행
	 */
	public void destroy()
	{
		super.destroy();

		if(_bBatchStart == false) return;

		_batchManager.stopManager();
		_batchManager = null;
	}

	/**
	 * 서블릿 객체의 초기화를 실행하는 init(config)를 오버라이딩.
	 * <p>{@link #KEY_JEX_BATCH_MODE} 키로 시스템 프로퍼티 값을 조회해서 배치 가동 유무(값 : {@link JexUtil#toBoolean(String)})를 결정
	 * <p>Batch 가동이 false일 경우
	 * <p>1. 바로 반환
	 * <p>Batch 가동이 true일 경우
	 * <p>1. 기존 JexBatchManager 중지 후 신규 JexBatchManager 객체 생성, JexBatchManagerUtil 생성(처리 작업을 분리)
	 * <p>2. JexBatchManager 시작
	 */
	public void init(ServletConfig config) throws ServletException {
		super.init(config);

		_bBatchStart = JexUtil.toBoolean(System.getProperty(KEY_JEX_BATCH_MODE, "false"));

		LOG.info(new StringBuilder().append("BATCH_START :: ").append(_bBatchStart).toString());

		if(_bBatchStart == false) return;

		try {

			if(_batchManager != null) {
				_batchManager.stopManager();
				_batchManager = null;
			}
			_batchManager = new JexBatchManager();
			_batchUtil = new JexBatchManagerUtil(_batchManager);

			_batchManager.start();

			LOG.info("BATCH_START :: 초기화 완료");
		}
		catch(Exception e)
		{
			e.printStackTrace();
			LOG.error("Batch 초기화 오류!!! ", e);
		}
	}

	/**
	 * 배치 관리 요청을 처리하는 doPost(request, response)를 오버라이딩
	 *<BR>Batch 가동이 false일 경우
	 * <P>1. 바로 반환
	 * <BR>Batch 가동이 true일 경우
	 *  <P>1. 요청 전문의 정보를 얻기 위해 {@link JexTRUtil#makeJexStandardPacket(java.net.Socket, java.io.InputStream, java.io.OutputStream) }를 호출
	 *  <P>2. {@link JexBatchWorker}객체 생성 작업 수행
	 *  <P>3. 예외(Exception) 발생 시 응답 전문을 조립하여 전송 수행
	 */
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

    	if(_bBatchStart == false) return;

    	JexStandardPacket packet = null;

    	try
    	{
    		if(LOG.isDebug()) LOG.debug("배치 작업 요청 작업준비");

    		packet = JexTRUtil.makeJexStandardPacket(null, request.getInputStream(), response.getOutputStream());

    		if(LOG.isDebug()) LOG.debug(new StringBuilder("수신된 작업 :: ").append(JexDomainUtil.toJSONString(packet.getJexStandardHeader())).toString());

    		JexBatchWorker worker = new JexBatchWorker(_batchUtil);
    		worker.processWork(packet);
    	}
    	catch(Throwable e)
    	{
    		e.printStackTrace();

    		JexStandardHeader header = null;

    		if(packet != null && packet.getJexStandardHeader() != null)
    			header = packet.getJexStandardHeader();

    		if(header == null)
    			header = new JexStandardHeader();

    		header.setSrvrDv("BATCHA");
    		header.setRspsDtm(DateTime.getInstance().getDate("yyyymmddhh24miss"));
    		header.setRspsCd("JEXS0000001");
    		header.setRspsMsg(StringUtil.toString(e));


    		try
    		{
    			JexTRUtil.sendJexStandardPacket(header, response.getOutputStream());
    		}
    		catch(Throwable e1)
    		{
    			e1.printStackTrace();
    		}
    	}
    }
}
