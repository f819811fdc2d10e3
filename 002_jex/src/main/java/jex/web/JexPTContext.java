/*
 * Binds one presentation-layer context to each thread through JexContext's thread-local and can
 * attach a servlet request to it. Once a request is attached, attribute writes go to both the
 * request and the context's own store, reads prefer the request, and removals touch only the
 * request. Session helpers work only when the attached request is an HttpServletRequest. close
 * clears the thread-local, so the next getJexContext on that thread builds a new context.
 */
package jex.web;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import jex.JexContext;
import jex.sys.info.JexServiceInfo;

public class JexPTContext extends JexContext{
	
	
	private ServletRequest _request  = null;
	private HttpServletRequest _hrequest = null;
	private boolean _bAutoCloseContext = true;
	
	
	/**
	 * Package-private constructor; callers obtain instances through getJexContext.
	 */
	JexPTContext(Thread t){
		super(t);
	}
	
	public static JexPTContext getJexContext(){
		return getJexContext(true);
	}
	
	/**
	 * If the thread holds a JexContext of another type, create true replaces it with a new
	 * JexPTContext without closing the old one, while create false closes it and returns null.
	 */
	public static JexPTContext getJexContext(boolean create){
		JexContext context =  getThreadLocal().get();
		JexPTContext ptcontext = null;
		if(context != null){
			if(!(context instanceof JexPTContext)){
				if(!create)
					context.close();
			}else{
				ptcontext = (JexPTContext)context;
			}
		}
		
		if(ptcontext == null && create){
			ptcontext = new JexPTContext(Thread.currentThread());
			getThreadLocal().set(ptcontext);
		}
		return ptcontext ;
	}
	
	public static JexPTContext getJexContext(JexServiceInfo info){
		JexPTContext context = getJexContext();
		context.setJexServiceInfo(info);
		return context;
	}
	
	/**
	 * Attaching the request here makes the attribute methods below go through it.
	 */
	public static JexPTContext getJexContext(JexServiceInfo info, ServletRequest request){
		JexPTContext context = getJexContext();
		context.setJexServiceInfo(info);
		context.setRequest(request);
		return context;
	}
	
	
	/**
	 * Only an HttpServletRequest enables the session methods; any other request type leaves
	 * _hrequest null.
	 */
	protected void setRequest(ServletRequest request){
		_request = request;
		if(_request instanceof HttpServletRequest)
			_hrequest = (HttpServletRequest)_request;
	}
	
	/**
	 * Returns true for a context of any JexContext type, not only JexPTContext.
	 */
	public static boolean hasJexContext(){
		if(getThreadLocal().get() != null)
			return true;
		return false;
	}
	
	
	
	/**
	 * The bound request's attribute first, else the context's own.
	 */
	public Object getAttribute(Object obj){
		if(_request != null){
			Object result = _request.getAttribute(obj.toString());
			if(result != null)
				return result;
		}
		return super.getAttribute(obj);
	}
	
	public void setAttribute(Object key, Object value){
		if(_request != null){
			_request.setAttribute(key.toString(), value);
		}
		super.setAttribute(key, value);
	}
	
	/**
	 * With a request attached, only the request's attribute is removed and returned, and the copy
	 * setAttribute placed in the context's own store stays there, so getAttribute can still return
	 * it.
	 */
	public Object removeAttribute(Object key){
		if(_request != null){
			Object result = _request.getAttribute(key.toString());
			_request.removeAttribute(key.toString());
			return result;
		}
		return super.removeAttribute(key);
	}
	
	/**
	 * getSession(false) means a read never creates a session; the result is null when there is no
	 * HTTP request or no session.
	 */
	public Object getSessionAttribute(String obj){
		if(_hrequest!=null){
			if(_hrequest.getSession(false) != null){
				return _hrequest.getSession(false).getAttribute(obj.toString());
			}
		}
		return null;
	}
	
	/**
	 * getSession(true) creates a session when none exists; without an HTTP request nothing is
	 * stored.
	 */
	public void setSessionAttribute(String key, Object value){
		if(_hrequest != null){
			_hrequest.getSession(true).setAttribute(key.toString(), value);
		}
	}
	
	public Object removeSessionAttribute(String key){
		Object result = null;
		if(_hrequest != null){
			if(_hrequest.getSession(false) != null){
				result = _hrequest.getSession(false).getAttribute(key);
				_hrequest.getSession(false).removeAttribute(key);
			}
		}
		return result;
	}
	
	
	/**
	 * Returns the value just set.
	 */
	public boolean setAutoClose(boolean b){
		_bAutoCloseContext = b;
		return b;
	}
	
	
	public boolean isAutoClose(){
		return _bAutoCloseContext;
	}
	
	public void close(){
		super.close();
		// Removing the thread-local after super.close makes the next getJexContext on this thread
		// create a new context.
		getThreadLocal().remove();
	}

}
