/*
 * Provides one helper per HTTP request for presentation-layer code. The instance is cached as a
 * request attribute, so every getInstace call in the same request returns it; the first one is
 * built through the class manager from JexPTSystem. The three-argument getInstace also binds input
 * data and a logger to that shared instance, replacing earlier values. The helper wraps request
 * attributes and upload maps, session values that become JSON in debug mode, output capture
 * through the response's action writer, and one result slot holding either a JexData or a stream
 * with a type string. Subclasses supply the IMO and IDO data factories.
 */
package jex.web;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;

import jex.data.JexData;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.JexSystem;
import jex.sys.JexTaskUtil;
import jex.util.JexDomainUtil;
import jex.web.ext.JexWebResponse;

abstract public class JexPTCommonUtil   {

	
	/**
	 * Suffix added to a session key to store a JexData's class name beside its JSON form in debug
	 * mode, so that getSessionValue can rebuild the object.
	 */
	private static final String KEY_RESOURCE_CLASS = "__RESOURCE__";

	/**
	 * Request attribute name under which the per-request instance is cached.
	 */
	private static final String KEY_JEXPTCommonUtil = JexPTCommonUtil.class.getName();
	
	
	/**
	 * The logger is named after the input's concrete class, or after this class when the input is
	 * null; calling this again with other input overwrites both on the same shared instance.
	 */
	public static final JexPTCommonUtil getInstace(HttpServletRequest request, HttpServletResponse response, JexData dtpInput){
		
		JexPTCommonUtil result = getInstace(request, response);
		result._inputData = dtpInput;
		
		if(dtpInput != null)
			result._LOG =  JexLogFactory.getLogger(dtpInput.getClass());
		else
			result._LOG =  JexLogFactory.getLogger(JexPTCommonUtil.class);
		
		return result;
	}
	
	
	public static final JexPTCommonUtil getInstace(HttpServletRequest request, HttpServletResponse response){
		
		return getInstace(request, response, true);
		
	}
	
	
	/**
	 * With createNew false this returns null when the request holds no instance yet, instead of
	 * creating one; storing a new instance as an attribute is what lets later calls in the request
	 * reuse it.
	 */
	public static final JexPTCommonUtil getInstace(HttpServletRequest request, HttpServletResponse response, boolean createNew){
		
		if(request.getAttribute(KEY_JEXPTCommonUtil) != null)
			return (JexPTCommonUtil)request.getAttribute(KEY_JEXPTCommonUtil);
		
		if(createNew){
			
			JexPTCommonUtil result = JexPTSystem.getClassManager().createPTCommUtil(request, response);
			
			request.setAttribute(KEY_JEXPTCommonUtil,result);
			
			return result;
			
		}
		
		return null;
		
	}
	
	private HttpServletRequest _request = null;
	private HttpServletResponse _response = null;
	
	private InputStream _resultInput = null;
	private JexData 	_resultData = null;
	
	
	private JexData      _inputData = null;
	private String      _strResultType = "default";
	private JexLogger    _LOG = null;

	protected JexPTCommonUtil(HttpServletRequest request, HttpServletResponse response){
		
		_request = request;
		_response = response;
		
		// fail fast when request or response is null
		_request.getClass();
		_response.getClass();
		
		
	}

	
	
	
	
	/**
	 * Reads a Map that must already be in the request under "__FILE_LIST__" and returns null when
	 * that attribute is absent or not a Map; it uses the request passed in, not the bound one.
	 */
	public File getUPLoadFile(HttpServletRequest request, String systemname)
	{	
		Map<String,File> newFile = null;
	
		if(request.getAttribute("__FILE_LIST__") instanceof Map)
		{
			newFile = (Map)request.getAttribute("__FILE_LIST__");
			return newFile.get(systemname);

		}
	    return null;
	}
	
	
	
	/**
	 * Works like getUPLoadFile, but reads original file names from the "__FILE_NAME__" map.
	 */
	public String getUPLoadFileName(HttpServletRequest request,String systemname)
	{
	
		Map<String,String> newFileName = null;
	
		if(request.getAttribute("__FILE_NAME__") instanceof Map)
		{
			newFileName = (Map)request.getAttribute("__FILE_NAME__");
	
			return newFileName.get(systemname);
		}
		
	    return null;
	}
	
	
	public void put(String key, Object value){
		
		_request.setAttribute(key, value);
		
	}
	
	public Object get(String key){
		
		return _request.getAttribute(key);
		
	}
	
	/**
	 * The bound response must be a JexWebResponse or the cast throws; clearing a JspWriter after
	 * buffering starts drops pending page output, so only text written afterwards is captured, and
	 * endBuffer must be called with the same writer before getBufferString.
	 */
	public void startBuffer(Writer out) throws IOException{
		
	
		((JexWebResponse)_response).getJexActionWriter().startBuffer();
		
		if(out instanceof JspWriter){
			
			((JspWriter)out).clear();
			
		}
		
	}
	
	public void endBuffer(Writer out) throws IOException{
		
		// Flushing before endBuffer moves the writer's pending text into the action writer so it
		// is part of the captured output.
		out.flush();
		
		((JexWebResponse)_response).getJexActionWriter().endBuffer();
		
	}
	
	/**
	 * The writer argument is ignored; the text comes from the action writer's toString.
	 */
	public String getBufferString(Writer out){
		
		return ((JexWebResponse)_response).getJexActionWriter().toString();
		
	}
	
	
	public JexData getInputDomain(){
		return _inputData;
	}
	
	
	
	/**
	 * In debug mode a JexData is stored as JSON under the key, with its class name under key plus
	 * "__RESOURCE__"; any other value, or any value outside debug mode, is stored as is.
	 */
	public void setSessionValue(HttpSession session, String key, Object obj)
	{
	
	    if(JexSystem.isDebugMode() && obj instanceof JexData){
	        
	        JexData input = (JexData)obj;
	        
	        session.setAttribute(key+KEY_RESOURCE_CLASS, input.getClass().getName());
	        
	        session.setAttribute(key, JexDomainUtil.toJSONString(input));
	        
	        
	        
	    }else{
	        
	        session.setAttribute(key,obj);
	        
	    }
	    
	}
	
	
	
	/**
	 * In debug mode this rebuilds a JexData from the stored class name and JSON; without the
	 * class-name entry, or outside debug mode, it returns the raw attribute, which is the JSON
	 * string itself if the value was stored while debug mode was on.
	 */
	public Object getSessionValue(HttpSession session ,String Key)
	{
	   
	 
	    if(JexSystem.isDebugMode() && session.getAttribute(Key) != null){
	        
	        if(session.getAttribute(Key +KEY_RESOURCE_CLASS) != null){
	            
	            JexData output = JexSystem.createJexData(session.getAttribute(Key +KEY_RESOURCE_CLASS).toString());
	            
	            String strJSON = session.getAttribute(Key).toString();
	            
	            JexDomainUtil.setJSON2JexData(output,strJSON);
	            
	            return output;
	            
	            
	        }
	        
	    }
	    
	    return  session.getAttribute(Key);
	    
	}
	
	/**
	 * Requires input bound by the three-argument getInstace, otherwise _inputData is null and this
	 * throws NullPointerException; it creates an instance of the input's reverse class by name.
	 */
	public JexData createResultDomain()
	{		
		return JexSystem.createJexData(_inputData.get_ReverseClass().getName());
	}
		
	
	
	/**
	 * The result type starts as "default"; each setResult replaces the type but leaves the other
	 * slot as it was, so data and stream can both be set.
	 */
	public void setResult(JexData data, String resultType){
		_resultData = data;
		_strResultType = resultType;
	}
	
	
	public void setResult(InputStream stream, String resultType){
		_resultInput = stream;
		_strResultType = resultType;
	}
	
	
	public JexData getResultData(){
		return _resultData;
	}
	
	
	public InputStream getResultStream(){
		return _resultInput;
	}
	
	
	public String getResultType(){
		return _strResultType;
	}
	
	
	public JexLogger getLogger(){
		return _LOG;
	}
	
	
	public HttpServletRequest getHttpServletRequest(){
		return _request;
	}
	
	public HttpServletResponse getHttpServletResponse(){
		return _response;
	}
	
	
	public JexData createJexData(Class<?> domainClass){
		return JexSystem.createJexData(domainClass.getName());
	}
	
	
	public JexData executeBCS(JexData input){
		return JexTaskUtil.performBCS(input);
	}
	
	
	
	abstract public JexData createIMOData(Class<?> domainClass);
	
	abstract public JexData createIMOData(Class<?> domainClass, Object... args);
	
	abstract public JexData createIDOData(Class<?> domainClass);
	
	abstract public JexData createIDOData(Class<?> domainClass, Object...args);

}
