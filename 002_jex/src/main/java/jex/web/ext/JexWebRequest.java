package jex.web.ext;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import jex.data.JexData;
import jex.util.JexDomainUtil;
import jex.web.sys.JexWebExecute;
import jex.web.sys.JexWebServiceInfo;

/**
 * Parameters set here are layered over the container's. In action mode, names that are not fields
 * of the bound JexData read as null.
 */
public class JexWebRequest extends HttpServletRequestWrapper
{
	public final static String KEY_FILES = "__FILE_LIST__";
	public final static String KEY_FILE_NAME = "__FILE_NAME__";

	/**
	 * Hashtable rejects null keys, so setParameter with a null key throws NullPointerException.
	 */
	private Hashtable<String, Vector<String>> _hashParamter = new Hashtable<String, Vector<String>>();

	private boolean _bActionMode = false;

	private ServletContext _context;

	private JexData _jexData = null;

	private JexWebExecute _execute = null;

	private JexWebServiceInfo _service = null;

	public JexWebRequest(HttpServletRequest request, ServletContext context)
	{
		super(request);
		_context = context;
	}

	/**
	 * <pre>
	 * 1. 개요
	 *   - 현재 작업의 작업 정보를 설정한다. 
	 * </pre>
	 * @param info
	 */
	public void setJexPTServiceInfo(JexWebServiceInfo info)
	{
		_service = info;
	}

	/**
	 * <pre>
	 * 1. 개요
	 *   - 설정된 작업 정보를 리턴한다. 
	 * </pre>
	 * @return
	 */
	public JexWebServiceInfo getJexPTServiceInfo()
	{
		return _service;
	}

	/**
	 * <pre>
	 * 1. 개요
	 *   - 현재 어떤 작업이 진행중인지 정보를 가진다. 
	 * </pre>
	 * @param execute
	 */
	public void setJexWebExecute(JexWebExecute execute)
	{
		_execute = execute;
	}

	public JexWebExecute getJexWebExecute()
	{
		return _execute;
	}

	/**
	 * <pre>
	 * 1. 개요
	 *   - Action/view 중에 연결된 data 정보를 설정한다. 
	 * </pre>
	 * @param data
	 */
	public void setJexData(JexData data)
	{
		_jexData = data;
	}

	/**
	 * <pre>
	 * 1. 개요
	 *   - 연결된 data 정보를 리턴한다.
	 * </pre>
	 * @return
	 */
	public JexData getJexData()
	{
		return _jexData;
	}

	/**
	 * <pre>
	 * 1. 개요
	 *   - Action 여부 
	 * </pre>
	 * @param b
	 */
	public void setActionMode(boolean b)
	{
		_bActionMode = b;
	}

	/**
	 * <pre>
	 * 1. 개요
	 *   - Action요청인지 체크
	 * </pre>
	 * @return
	 */
	public boolean isActionMode()
	{
		return _bActionMode;
	}

	public void setParameter(String key, String... values)
	{
		// Null or empty values are ignored and leave the entry as it was.
		if (values == null || values.length < 1) return;

		Vector<String> vect = _hashParamter.get(key);
		if (vect == null)
		{
			vect = new Vector<String>();
			_hashParamter.put(key, vect);
		}

		for (String value : values)
		{
			// Values are appended, not replaced. For example, setting ("a","1") and then
			// ("a","2","3") makes getParameter return "3" and getParameterValues return [1,2,3].
			vect.add(value);
		}

		// 설정값이 domain 정보와 맞다면 data 에도 설정한다.
		if (_jexData != null && JexDomainUtil.hasField(_jexData, key, true))
		{
			// Only the first value of this call goes into the JexData.
			JexDomainUtil.setValue(_jexData, key, values[0]);
		}
	}

	@Override
	public String[] getParameterValues(String name)
	{
		// hasField is called with false here but with true in setParameter.
		try
		{
			// 기존값 무시
			if (this.isActionMode() && _jexData != null && !JexDomainUtil.hasField(_jexData, name, false)) { return null; }
			Vector<String> values = _hashParamter.get(name);
			// Values set here take precedence; the container's values are used only when none are
			// stored.
			if (values == null || values.size() == 0) { return super.getParameterValues(name); }

			String[] valuesArray = new String[values.size()];

			values.copyInto(valuesArray);
			return valuesArray;
		}
		catch (Exception e)
		{
			// Any exception is printed, and null is returned.
			e.printStackTrace();
		}
		return null;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public Enumeration getParameterNames()
	{
		// The action-mode filter is not applied here. A name both sent by the client and set here
		// is listed once.
		Enumeration result = super.getParameterNames();
		if (_hashParamter != null && _hashParamter.size() > 0)
		{
			Vector names = new Vector();
			while (result != null && result.hasMoreElements())
			{
				names.add(result.nextElement());
			}
			result = _hashParamter.keys();
			while (result != null && result.hasMoreElements())
			{
				Object name = result.nextElement();
				if (!names.contains(name)) names.add(name);
			}
			result = names.elements();
		}
		return result;
	}

	@Override
	public String getParameter(String name)
	{
		try
		{
			// 기존값 무시
			if (this.isActionMode() && _jexData != null && !JexDomainUtil.hasField(_jexData, name, false)) { return null; }
			Vector<String> values = _hashParamter.get(name);
			if (values == null || values.size() == 0) { return super.getParameter(name); }
			return values.lastElement();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public ServletContext getServletContext()
	{
		return _context;
	}

	/**
	 * Copies this request's state into the argument. The parameter table is shared, not copied, so
	 * later changes to it show in both. The servlet context is not copied.
	 */
	public void clon(JexWebRequest request)
	{
		if (request == null) return;
		request._hashParamter = this._hashParamter;
		request._bActionMode = this._bActionMode;
		request._jexData = this._jexData;
		request._execute = this._execute;
		request._service = this._service;
	}
}
