/*
 * Runs a service as a normal web page call. It wraps the servlet request and response, and it
 * handles a failure by forwarding to the error page registered for the failure's root cause. When
 * no page is registered, it rethrows that cause inside a ServletException. getRootThrowable is
 * shared with the JSON subclass.
 */
package jex.web.sys.execute;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jex.web.JexPTErrorpageManager;
import jex.web.ext.JexWebRequest;
import jex.web.ext.JexWebResponse;
import jex.web.sys.JexWebExecute;

/**
 * Servlet 실행시 Web 실행 클래스 입니다.
 * 
 *
 */
public class JexWebExecuteForWeb extends JexWebExecute {
	
	public JexWebExecuteForWeb() {
	}

	/* (non-Javadoc)
	 * @see jex.web.sys.JexWebExecute#processThrowable(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, java.lang.Throwable)
	 */
	@Override
	public void processThrowable(HttpServletRequest request, HttpServletResponse response, Throwable t) throws ServletException, IOException {
		Throwable org = getRootThrowable(t);
		
		String strErrorPage = JexPTErrorpageManager.getErrorPage(org);
		
		if(strErrorPage != null) {
			// The error details are placed on the request before dispatch, and the finally block
			// removes them whether the forward, the include or neither succeeds.
			JexPTErrorpageManager.setErrorInfo(request, response, org);
			RequestDispatcher rd = request.getRequestDispatcher(strErrorPage);
			
			try {
				rd.forward(request, response);
			} catch(Throwable tt) {
				// If forwarding fails, for example because the response is already committed, the
				// error page is included into the output instead.
				rd.include(request, response);
			} finally {
				JexPTErrorpageManager.removeErrorInfo(request, response);
			}
		} else {
			throw new ServletException(org);
		}
	}
	
	/**
	 * Throw 를 분석해서 root throw 를 가져오는 메서드
	 */
	protected Throwable getRootThrowable(Throwable t) {
		if(t == null) {
			return t;
		}
		
		Throwable rootCause = null;
		
		// A ServletException exposes its cause through getRootCause, so that accessor is used
		// instead of getCause.
		if(t instanceof ServletException) {
			rootCause = ((ServletException)t).getRootCause();
		} else {
			rootCause = t.getCause();
		}
		
		// The walk follows causes until none remains or a throwable names itself as its cause. For
		// example, a ServletException wrapping a JexException that wraps an IOException yields the
		// IOException.
		if(rootCause != null && rootCause != t) {
			return getRootThrowable(rootCause);
		} else {
			return t;
		}
	}


	/* (non-Javadoc)
	 * @see jex.web.sys.JexWebExecute#createJexWebRequest(javax.servlet.ServletContext, javax.servlet.http.HttpServletRequest)
	 */
	@Override
	public JexWebRequest createJexWebRequest(ServletContext context, HttpServletRequest request) {
		return new JexWebRequest(request, context);
	}

	/* (non-Javadoc)
	 * @see jex.web.sys.JexWebExecute#createJexWebResponse(javax.servlet.http.HttpServletResponse)
	 */
	@Override
	public JexWebResponse createJexWebResponse(HttpServletResponse response) {
		return new JexWebResponse(response);
	}

	/* (non-Javadoc)
	 * @see jex.web.sys.JexWebExecute#init()
	 */
	@Override
	public void init() {
		
	}

	/* (non-Javadoc)
	 * @see jex.web.sys.JexWebExecute#destroy()
	 */
	@Override
	public void destroy() {
		
	}

}
