/*
 * Servlet that runs one service, task, BCS, CCS, IDO or IMO call per request and answers with a
 * JSON object. The TYPE parameter picks the path, and CLASS and JSON build the input data. Every
 * path except "service" first sets up a context with a resource manager and UUID attributes, then
 * closes it in finally. The outcome is flattened into ERROR, CODE, MESSAGE and TRACE fields.
 */
package jex.test;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jex.JexContext;
import jex.data.JexData;
import jex.enums.JexTransactionManager;
import jex.json.JSONObject;
import jex.resource.cci.JexConnection;
import jex.resource.cci.ido.JexIDOManager;
import jex.resource.cci.imo.JexIMOManager;
import jex.sys.JexSystem;
import jex.sys.JexTaskUtil;
import jex.sys.info.JexTaskInfo;
import jex.util.JexDomainUtil;
import jex.util.StringUtil;
import jex.util.seq.JexMemorySeq;

/**
 * Jex Studio에서 서비스를 테스트할 수 있는 클래스..
 */
public class JexStudioTester extends HttpServlet {
	
	  private static final String KEY_JSON = "JSON";
	  private static final String KEY_TYPE = "TYPE";
	  private static final String KEY_CLASS = "CLASS";
	  public static final String KEY_REQUEST_CHARSET = "request_charset";
	  public static final String KEY_RESPONSE_CHARSET = "response_charset";
	  
	  /**
	   * Supplies the numeric suffix of each test task id and is shared by all requests to this
	   * servlet instance.
	   */
	  JexMemorySeq seq = new JexMemorySeq("test", 6, 0);
	  
	private static final long serialVersionUID = 1L;
	private String _strRequestCharset = null;
	private String _strResponseCharset = null;
	
	  /* (non-Javadoc)
	   * @see javax.servlet.GenericServlet#init(javax.servlet.ServletConfig)
	   */
	  @Override
	  public void init(ServletConfig config) throws ServletException {
	    super.init(config);
	  		    
	    try {
	      // A blank init parameter selects euc-kr. A non-blank name is kept only if encoding an
	      // empty string with it succeeds, because an unknown charset throws and the catch resets
	      // it to euc-kr.
	      if(!StringUtil.isBlank(config.getInitParameter(KEY_REQUEST_CHARSET))) {
	        _strRequestCharset = config.getInitParameter(KEY_REQUEST_CHARSET);
	        "".getBytes(_strRequestCharset);
	      } else {
	        _strRequestCharset = "euc-kr";
	      }
	    } 
	    catch(Exception e) {
	      _strRequestCharset = "euc-kr";
	    }
	    
	    try {
	      // The response charset goes through the same validation and fallback.
	      if (!StringUtil.isBlank(config.getInitParameter(KEY_RESPONSE_CHARSET))) {
	        _strResponseCharset = config.getInitParameter(KEY_RESPONSE_CHARSET); 
	        "".getBytes(_strResponseCharset);
	      } 
	      else {
	        _strResponseCharset = "euc-kr";
	      }
	    } 
	    catch(Exception e) {
	      _strResponseCharset = "euc-kr";
	    }
	  }

	public String getRequestCharset() {
	  return _strRequestCharset;
	}

	public String getResponseCharset() {
	  return _strResponseCharset;
	}
	
	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServlet#service(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
	
	  try {
	    // This runs before any getParameter call, since the request encoding must be set before
	    // parameters are read. Failures are ignored so the request still proceeds.
	    request.setCharacterEncoding(getRequestCharset());
	  }
	  catch(Throwable t) { }
	  
	  try {
	    response.setCharacterEncoding(getResponseCharset());
	  }
	  catch(Throwable t) { }
	  
	  JSONObject jsonResult = new JSONObject();
	  
	  try {
	    String strType = request.getParameter(KEY_TYPE);
	    JexData input = getJexData(request);
	    JexData result = null;
	    // A missing or unmatched TYPE leaves result null, and that null is passed to the domain
	    // util calls below.
	    if("service".equals(strType)) {
	      result = processService(input);
	    } 
	    else if("task".equals(strType) || "batch".equals(strType)) {
        result = processTASK(input);
      }
	    else if("bcs".equals(strType)) {
        result = processBCS(input);
      }
	    else if("ccs".equals(strType)) {
        result = processCCS(input);
      }
	    else if("imo".equals(strType)) {
        result = processIMO(input);
      }
      else if("ido".equals(strType)) {
        result = processIDO(input);
      }
	    
	    // Error fields are read from the returned data, so an error result that a call returns
	    // normally is reported here rather than in the catch.
	    jsonResult.put("ERROR", JexDomainUtil.isError(result));
	    jsonResult.put("CODE", JexDomainUtil.getErrorCode(result));
      jsonResult.put("MESSAGE", JexDomainUtil.getErrorMessage(result));
      jsonResult.put("TRACE", JexDomainUtil.getErrorTrace(result));
      
      jsonResult.put(KEY_JSON, JexDomainUtil.toScriptJSONString(result));
    }
    catch(Throwable t) {
      // Any throwable, including one from building the input, becomes code JEXS0000000 with a
      // fixed message and the stack text as TRACE, and no JSON field is set.
      t.printStackTrace();
      
      jsonResult.put("ERROR", true);
      jsonResult.put("CODE", "JEXS0000000");
      jsonResult.put("MESSAGE", "정의되지 않은 오류가 발생하였습니다.");
      jsonResult.put("TRACE", StringUtil.toString(t));
    }
    
    // The JSON is printed to standard output and then written as one line to the response.
    String strResult = jsonResult.toString();
    System.out.println("TEST Result ::: " + strResult);
	  response.getWriter().println(strResult);
	}

	  
  private JexData getJexData(HttpServletRequest request) {
    // CLASS names the data type to create, and the JSON parameter then fills its fields.
    JexData result = JexSystem.createJexData(request.getParameter(KEY_CLASS));
    
    JexDomainUtil.setJSON2JexData(
        result,
        request.getParameter(KEY_JSON));
    
	  return result;
	}
  
  private JexTaskInfo createTestTaskInfo(JexData data) throws Throwable {
    // Each call yields a distinct id "TEST_" plus the next sequence value. Every such id routes to
    // JexTestTask.execute with JexTransactionManager.USER_MANAGER.
    return new JexTaskInfo(
        "TEST_" + seq.getSeq(),
        "TEST",
        JexTestTask.class.getPackage().getName(),
        JexTestTask.class.getName(),
        "execute",
        JexTestTask.class,
        JexTransactionManager.USER_MANAGER);
  }
  
  private void initContext(JexTaskInfo info, JexData data) throws Throwable {
    // A null info, which the BCS, CCS, IDO and IMO paths always pass, falls back to a fresh test
    // task info.
    JexTaskInfo taskInfo = (info != null) ? info : createTestTaskInfo(data);
    
    JexContext context = JexContext.getJexContext(taskInfo.getDummyServiceInfo());
    context.setJexResourceManager(
        JexSystem.getClassManager().createJexResouceManager(
            taskInfo.getDummyServiceInfo(), data));
    
    String uuid = JexTaskUtil.makeUUID();
    context.setAttribute("_BIZ_UUID_", uuid);
    context.setAttribute("_UUID_", uuid);
  }
  
  private void closeContext() {
    JexContext context = JexContext.getJexContext(false);
    if(context != null) {
      context.close();
    }
  }
  
	public JexData processService(JexData input) throws Throwable {
	  // Unlike the other paths, this one neither sets up nor closes a context.
	  JexData result = JexTaskUtil.performService(input);
	  return result;
  }
  
  public JexData processTASK(JexData input) throws Throwable {
    try {
      // The task info is looked up by the input's id. Setup sits inside try so the context is
      // closed even if setup fails partway.
      JexTaskInfo info = JexSystem.getTaskInfo(input.get_Id());
      initContext(info, input);
      
      JexData result = JexTaskUtil.performTask(input);
      return result;
    }
    finally {
      closeContext(); 
    }
  }
  
	public JexData processBCS(JexData input) throws Throwable {
	  try {
	    initContext(null, input);
      
      JexData result = JexTaskUtil.performBCS(input);
      return result;
	  }
	  finally {
	    closeContext();
	  }
	}
  
  public JexData processCCS(JexData input) throws Throwable {
    try {
      initContext(null, input);
      
      JexData result = JexTaskUtil.performCCS(input);
      return result;
    }
    finally {
      closeContext();
    }
  }
  
  public JexData processIDO(JexData input) throws Throwable {
    try {
      initContext(null, input);
      
      JexConnection con = JexIDOManager.createIDOConnection();
      JexData result = con.execute(input);
      return result;
    }
    finally {
      closeContext();
    }
  }
  
  public JexData processIMO(JexData input) throws Throwable {
    try {
      initContext(null, input);
      
      // Follows processIDO but uses an IMO connection.
      JexConnection con = JexIMOManager.createIMOConnection();
      JexData result = con.execute(input);
      return result;
    }
    finally {
      closeContext();
    }
  }
}
