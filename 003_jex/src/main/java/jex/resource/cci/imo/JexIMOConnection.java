/*
 * Base class for IMO request/response connections. The static factory picks an http, socket or
 * user-supplied subclass from the resource spec's target, and for the built-in ones reads id and
 * echo settings from the spec's attributes. Both execute and executeList wrap the subclass's
 * executeImpl or executeListImpl with interceptor run/end calls, a per-call context counter, and
 * start/end trace and debug logging. Any throwable is caught and turned into an output object
 * carrying error data, and close() runs in finally after every call. In echo mode, execute first
 * tries to answer from a JSON file named after the input's id, and calls executeImpl only when no
 * echo data comes back. Transactions and batch execution throw.
 */
package jex.resource.cci.imo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.util.Properties;

import jex.JexContext;
import jex.data.JexData;
import jex.data.JexDataLinkedList;
import jex.data.JexDataList;
import jex.enums.JexRunType;
import jex.exception.JexBIZException;
import jex.exception.JexException;
import jex.json.JSONObject;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.log.JexSystemLoggerManager;
import jex.resource.JexResourceSpec;
import jex.resource.cci.IJexParser;
import jex.resource.cci.JexConnection;
import jex.resource.cci.JexParserConfig;
import jex.resource.cci.imo.http.JexIMODefaultHttpConnection;
import jex.resource.cci.imo.parser.JexIMOParser;
import jex.resource.cci.imo.socket.JexIMODefaultSocketConnection;
import jex.sys.JexSystem;
import jex.sys.JexSystemClassManager;
import jex.sys.excepiton.JexExceptionManager;
import jex.util.JexDomainUtil;
import jex.util.JexUtil;
import jex.util.StringUtil;

public abstract class JexIMOConnection implements JexConnection {
	private static final JexLogger LOG = JexLogFactory.getLogger(JexIMOConnection.class);
	
	/**
	 * Attribute key holding the class name of a custom parser, read by createParser.
	 */
	public final static String KEY_PARSER = "parser";
	public final static String KEY_SOURCE_CHARSET = "sourcecharset";
	public final static String KEY_TARGET_CHARSET = "targetcharset";
	public final static String KEY_LENGTH_CHECK   = "lengthcheck";
	public final static String KEY_REMOVE_PADDING = "removepadding";
	public final static String KEY_CHECK_ERROR    = "checkerror";
	
	/**
	 * Echo settings: the on/off flag, the directory that holds the echo JSON files, and the path
	 * of a properties file whose LIST entry names ids that must not be echoed.
	 */
	public final static String	KEY_ECHO_MODE             = "echomode";
	public final static String	KEY_ECHO_FILE_PATH        = "echofilepath";
	public final static String	KEY_ECHO_NOT_FILE_LIST    = "echonotfile";
	
	
	
	

	private String              _strId               = null;
	private boolean             _bEchoMode           = false;
	private String              _strEchoFilePath     = null;
	private String              _strEchoNotFileList  = null;
	
	private JexResourceSpec     _spec                = null;
	/**
	 * Cached exclusion list and the modification time it was loaded at; the time starts at 0, so
	 * an existing file with a real timestamp is loaded on the first check.
	 */
	private Properties          _propEchoNotList     = null;
	private long                _lTime               = 0;


	/**
	 * Compares the target case-insensitively: "http" and "socket" give built-in subclasses and
	 * "user" instantiates the spec's user class. "ejb", "rmi", "soap", any other value and a null
	 * target all throw a runtime exception carrying the spec id.
	 */
	public static final JexIMOConnection createInstance(JexResourceSpec spec) {
		JexIMOConnection result = null;
		
		if("http".equalsIgnoreCase(spec.getResourceTarget()))
			result = new JexIMODefaultHttpConnection();
		else if("socket".equalsIgnoreCase(spec.getResourceTarget()))
			result = new JexIMODefaultSocketConnection();
		else if("ejb".equalsIgnoreCase(spec.getResourceTarget()) || "rmi".equalsIgnoreCase(spec.getResourceTarget()) || "soap".equalsIgnoreCase(spec.getResourceTarget()))
			throw JexExceptionManager.toJexRuntimeException("JEXR0000001", spec.getId());
		else if("user".equalsIgnoreCase(spec.getResourceTarget())) {
			// The user target needs a class on the spec; without one it fails the same way an
			// unknown target does.
			if(spec.getUserClass() == null) throw JexExceptionManager.toJexRuntimeException("JEXR0000001", spec.getId());
			try {
				result = (JexIMOConnection)spec.getUserClass().newInstance();
				return result;
			}
			catch(Throwable t) {
				// Wraps any failure of the no-arg construction or of the cast, including a class
				// that is not a JexIMOConnection, with the cause attached.
				throw JexExceptionManager.toJexRuntimeException("JEXR0000001", t, spec.getId());
			}
		}
		else {
			throw JexExceptionManager.toJexRuntimeException("JEXR0000001", spec.getId());
		}
		
		// Only the http and socket branches reach this point; this is where they take their id and
		// echo settings from the spec.
		result.initJexIMOConnection(spec);
		return result;
	}
	
	protected JexIMOConnection() {
		
	}
	
	protected void initJexIMOConnection(JexResourceSpec spec) {
		// Rejects a blank id before any field is set.
		if(StringUtil.isBlank(spec.getId())) throw JexExceptionManager.toJexRuntimeException("JEXR0000001");
		_spec                = spec;
		_strId               = spec.getId();
		_bEchoMode           = JexUtil.toBoolean(spec.getAttribute(KEY_ECHO_MODE), false);
		_strEchoFilePath     = spec.getAttribute(KEY_ECHO_FILE_PATH );
		_strEchoNotFileList  = spec.getAttribute(KEY_ECHO_NOT_FILE_LIST);
		
		// Echo mode also needs a directory: echomode=true with no echofilepath leaves the flag
		// false, so loadEchoData never runs without a path.
		_bEchoMode      = _bEchoMode && (_strEchoFilePath != null);		
	}
	
	public boolean isEchoMode() {
		return _bEchoMode;
	}
	
	protected JexResourceSpec getJexResourceSpec() {
		return _spec;
	}
	
	/**
	 * Returns a new parser on each call. If the parser attribute names a class, it is loaded
	 * through JexSystemClassManager and instantiated. Any failure there (unknown class, wrong
	 * type, constructor error) is only logged, and the default JexIMOParser is used instead.
	 */
	protected IJexParser createParser() throws IOException {
		IJexParser parser = null;
		
		if(getJexResourceSpec().getAttribute(KEY_PARSER) != null) {
			try {
				parser = (IJexParser)JexSystemClassManager.getClass(getJexResourceSpec().getAttribute(KEY_PARSER)).newInstance();
				
			}
			catch(Exception e) {
				LOG.error(e);
			}
		}
		
		if(parser == null) parser = new JexIMOParser();
		
		// Both custom and default parsers get a config built from this connection's id and all of
		// the spec's attributes.
		parser.setJexPaserConfig(JexParserConfig.parserConfig(getId(), getJexResourceSpec().getAttribute()));
		
		return parser;
	}
	
	public String getId() {
		return _strId;
	}
	
	/**
	 * This connection is not transactional: every transaction call throws, and isTransaction
	 * reports false.
	 */
	public void beginTransaction() throws JexException{
		throw JexExceptionManager.toJexRuntimeException("JEXU3000003");
	}
	public void rollback() throws JexException{
		throw JexExceptionManager.toJexRuntimeException("JEXU3000003");
	}
	public void commit() throws JexException{
		throw JexExceptionManager.toJexRuntimeException("JEXU3000003");
	}
	public void endTransaction() throws JexException{
		throw JexExceptionManager.toJexRuntimeException("JEXU3000003");
	}
	
	/**
	 * Returns false only when the exclusion file's LIST value contains the input's id. It returns
	 * true when no list path is set, when the file is missing, or on any error. The file is parsed
	 * again only when its modification time differs from the one cached.
	 */
	protected boolean checkEchoList(JexData input) {
		if(_strEchoNotFileList == null) return true;
		
		File           file     = null;
		InputStream    input2   = null;
		
		try {
			file = new File(_strEchoNotFileList);
			
			if(!file.exists()) return true;
			
			if(file.lastModified() != _lTime) {
				input2 = new FileInputStream(file);
				// The properties are cleared rather than merged, so an id that was removed from
				// the file stops being excluded after the reload.
				if(_propEchoNotList == null) _propEchoNotList = new Properties();
				else _propEchoNotList.clear();
				
				_propEchoNotList.load(input2);
				if(LOG.isDebug()) LOG.debug("::"+_propEchoNotList);
				
				_lTime = file.lastModified();
			}
			
			// This is a plain substring search of the LIST text. With LIST=A100,B200, an input id
			// of A100 is excluded, and so is any id that appears inside that text.
			if(_propEchoNotList.getProperty("LIST", "").indexOf(input.get_Id()) == -1) return true;
			else return false;
		}
		catch(Exception e) {
			// Errors are printed and fall through to true, so the echo lookup still goes ahead.
			e.printStackTrace();
		}
		finally {
			if(input2 != null) try { input2.close(); } catch(Exception e1) { }
		}
		
		return true;
	}
	
	/**
	 * A null result tells execute to make the real call. That happens when the id is excluded, the
	 * file is missing or empty, the JSON object has no keys, or reading fails before the output
	 * object is created.
	 */
	protected JexData loadEchoData(JexData input) {
		if(!checkEchoList(input)) return null;
		
		File           file     = null;
		InputStream    input2   = null;
		JSONObject     json     = null;
		JexData        result   = null;
		byte[]         buff     = null;
		
		try {
			// The file is looked up in the echo directory. With id TX01 and the _ECHO_ attribute
			// set to 2, the name is ECHO.TX01_2.json; with no _ECHO_ attribute it is
			// ECHO.TX01.json.
			if(input.getAttribute("_ECHO_") != null) file = new File(_strEchoFilePath, new StringBuilder("ECHO.").append(input.get_Id()).append("_").append(input.getAttribute("_ECHO_")).append(".json").toString());
			else file = new File(_strEchoFilePath, new StringBuilder("ECHO.").append(input.get_Id()).append(".json").toString());
			
			if(!file.exists()) return null;
			
			input2 = new FileInputStream(file);
			
			buff = JexUtil.loadStream(input2, 0);
			
			if(buff == null || buff.length < 1) return null;
			
			// The bytes are decoded with the platform default charset.
			json = JSONObject.fromObject(new String(buff));
			
			if(json == null || json.size() < 1) return null;
			
			// The echo response has the input's reverse class, the same type execute builds for
			// error output, and is then filled from the JSON.
			result = JexSystem.createJexData(input.get_ReverseClass().getName());
			
			JexDomainUtil.setJSON2JexData(result, json);
			
			if(LOG.isDebug()) LOG.debug(new StringBuilder("===============================================================================\n")
			                           .append(" ECHO FILE :: ").append(file.getAbsolutePath()).append("\n")
			                           .append("===============================================================================\n")
			                           .append(" SEND DATA :: ").append(JexDomainUtil.toJSONString(input)).append("\n")
			                           .append("===============================================================================\n")
			                           .append(" ECHO DATA :: ").append(new String(buff)).append("\n")
			                           .append("===============================================================================").toString());
			
		}
		catch(Exception e) {
			// If the failure comes after the output object was created, that partly filled object
			// is returned rather than null.
			e.printStackTrace();
		}
		finally {
			if(input2 != null) try { input2.close(); } catch(Exception e1) { }
		}
		return result;
	}
	
	/**
	 * Does nothing here; it is public and not final, so subclasses can override it.
	 */
	public void setSystemMode() {
	}
	
	/**
	 * Final, so every subclass's single-record call goes through this wrapper.
	 */
	public final JexData execute(JexData input) throws JexException {
		JexData      output = null;
		long         lTime           = System.currentTimeMillis();
		
		try {
			if(JexSystem.getRunInterceptor() != null) JexSystem.getRunInterceptor().run(JexRunType.IMO, input);
			
			JexContext.getJexContext().plusTrsBrNo();
			if(JexSystemLoggerManager.isEnable()) JexSystemLoggerManager.makeTrscStrLog("IMO", input);
			if(LOG.isDebug()) LOG.debug("Send JSON :: "+JexDomainUtil.toJSONString(input));
			
			// loadEchoData is evaluated only in echo mode; when it returns null, executeImpl runs
			// against the real target.
			if(!isEchoMode() || (output = loadEchoData(input)) == null) output = executeImpl(input);
			if(LOG.isDebug()) LOG.debug("Receive JSon : "+JexDomainUtil.toJSONString(output));
		}
		catch(Throwable e) {
			if(LOG.isError()) LOG.error(e);
			output = JexSystem.createJexData(input.get_ReverseClass().getName());
			
			// UnknownHostException is a subclass of IOException, so it must be tested first to get
			// its own error code.
			if(e instanceof UnknownHostException)
				JexDomainUtil.setErrorData(output, "JEXN0000001", null, e);
			else if(e instanceof IOException)
				JexDomainUtil.setErrorData(output, "JEXN3000001", null, e);
			else
				JexDomainUtil.setErrorData(output, "JEXS0000000", null, e);
		}
		finally {
			if(JexSystemLoggerManager.isEnable()) JexSystemLoggerManager.makeTrscEndLog("IMO", input, output, System.currentTimeMillis() - lTime);
			if(JexSystem.getRunInterceptor() != null) JexSystem.getRunInterceptor().end(JexRunType.IMO, input);
			// close() runs after each execution whether it succeeded or not, so the connection
			// does not stay open between calls.
			close();
		}
		
		return output;
	}
	
	/**
	 * With throwErr, an output marked as an error is raised as a JexBIZException that carries it.
	 * Otherwise the output is returned unchanged, even when it holds error data.
	 */
	public final JexData execute(JexData input, boolean throwErr) throws JexException, JexBIZException {
		JexData output = execute(input);
		
		if(throwErr && JexDomainUtil.isError(output)) 
			throw new JexBIZException(output);
		
		return output;
	}
	
	/**
	 * Same wrapper as execute, but echo files are never used. On failure the result is an empty
	 * JexDataLinkedList carrying the error data. Unlike execute, this method is not final.
	 */
	public JexDataList executeList(JexData input) throws JexException {
		JexDataList output         = null;
		long        lTime           = System.currentTimeMillis();
		
		try {
			if(JexSystem.getRunInterceptor() != null) JexSystem.getRunInterceptor().run(JexRunType.IMO, input);
			
			JexContext.getJexContext().plusTrsBrNo();
			if(JexSystemLoggerManager.isEnable()) JexSystemLoggerManager.makeTrscStrLog("IMO", input);
			if(LOG.isDebug()) LOG.debug("Send JSON :: "+JexDomainUtil.toJSONString(input));
			
			output = executeListImpl(input);
			// The list is logged through its own string form rather than as JSON.
			if(LOG.isDebug()) LOG.debug("Receive JSon : "+output);
		}
		catch(Throwable e) {
			if(LOG.isError()) LOG.error(e);
			output = new JexDataLinkedList();
			
			if(e instanceof UnknownHostException)
				JexDomainUtil.setErrorData(output, "JEXN0000001", null, e);
			else if(e instanceof IOException)
				JexDomainUtil.setErrorData(output, "JEXN3000001", null, e);
			else
				JexDomainUtil.setErrorData(output, "JEXS0000000", null, e);
		}
		finally {
			if(JexSystemLoggerManager.isEnable()) JexSystemLoggerManager.makeTrscEndLog("IMO", input, output, System.currentTimeMillis() - lTime);
			if(JexSystem.getRunInterceptor() != null) JexSystem.getRunInterceptor().end(JexRunType.IMO, input);
			close();
		}
		
		return output;
	}
	
	public JexDataList executeList(JexData input, boolean throwErr) throws JexException, JexBIZException {
		JexDataList output = executeList(input);
		
		if(throwErr && JexDomainUtil.isError(output)) 
			throw new JexBIZException(output);
		
		return output;
	}
	

	
	/**
	 * Batch execution is not supported for IMO and always throws.
	 */
	public JexDataList executeBatch(JexDataList inputList) throws JexException {
		throw JexExceptionManager.toJexRuntimeException("JEXU3000003");
	}

	public  boolean isTransaction() throws JexException{return false;}

		
	/**
	 * Subclasses perform the actual exchange here and may throw anything; the wrappers turn those
	 * throws into error data and call close() afterwards.
	 */
	public abstract JexData executeImpl(JexData input) throws Throwable;
	public abstract JexDataList executeListImpl(JexData input) throws Throwable;
	
	public abstract void close();
}
