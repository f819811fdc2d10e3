/*
 * Runs a web service found by id or by a JexData's id: it can build and fill the input data,
 * rejects services that are switched off or outside their service time, includes the action page,
 * then either forwards to a UI page (perfomAction) or includes an optional JSON page
 * (performJsonAction). The action and UI steps go through processAction and processUI, which
 * switch the request and response between action and UI mode around each dispatch. When the system
 * logger is enabled, each failure is logged; a failure may roll back the current context's
 * resources and is then rethrown unchanged.
 */
package jex.web.ext;

import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import jex.JexContext;
import jex.data.JexData;
import jex.exception.JexException;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.log.JexSystemLoggerManager;
import jex.sys.JexErrorManager;
import jex.sys.JexSystem;
import jex.sys.excepiton.JexExceptionManager;
import jex.util.JexDomainUtil;
import jex.web.JexPTCommonUtil;
import jex.web.JexPTContext;
import jex.web.JexPTSystem;
import jex.web.sys.JexWebServiceInfo;

/**
 * <pre>
 * 1. 개요
 *   - 웹 서비스의 Action/UI 를 실행한다. 
 * </pre>
 */
public class JexPTTaskUtil
{
	private static final JexLogger LOG = JexLogFactory.getLogger(JexPTTaskUtil.class);

	public final static String KEY_INIT_PAGE = "__INIT_PAGE__";
	/**
	 * Request attribute that getRootRequest follows to reach an underlying request.
	 */
	public final static String KEY_REQUEST = "__ORG_REQUEST__";
	public final static String KEY_RESPONSE = "__ORG_RESPONSE__";
	public final static String KEY_RESPONSE_IMPL = "bridge";

	/**
	 * Input data is created only when the service declares an action domain. Otherwise the request
	 * keeps whatever JexData it already holds.
	 */
	public static void perfomAction(String id, Map<?, ?> reqData, JexWebRequest request, JexWebResponse response) throws Throwable
	{
		// 서비스 정보 찾기
		JexWebServiceInfo service = JexPTSystem.getJexServiceInfo(id);
		JexData input = null;

		if (service.getActionDomain() != null)
		{
			input = JexSystem.createJexData(service.getActionDomain());
			request.setJexData(input);

			JexPTCommonUtil.getInstace(request, response, input);
		}
		// reqData is copied in only when input was created here; if the service has no action
		// domain, reqData is ignored.
		if (input != null && reqData != null)
		{
			JexDomainUtil.setJSON2JexData(input, reqData);
		}

		perfomAction(service, request, response);
	}

	/**
	 * The id stored in the input selects the service, and the input becomes the request's JexData
	 * before the service runs.
	 */
	public static void perfomAction(JexData input, JexWebRequest request, JexWebResponse response) throws Throwable
	{
		JexWebServiceInfo service = JexPTSystem.getJexServiceInfo(input.get_Id());
		request.setJexData(input);
		JexPTCommonUtil.getInstace(request, response, input);

		perfomAction(service, request, response);
	}

	public static void perfomAction(JexWebServiceInfo service, JexWebRequest request, JexWebResponse response) throws Throwable
	{
		JexPTContext context = null;
		long lTime = System.currentTimeMillis();
		// Callers must bind the input to the request first, because it is read back here for the
		// start log.
		JexData input = request.getJexData();
		try
		{
			if (JexSystemLoggerManager.isEnable())
			{
				JexSystemLoggerManager.makeServiceStrLog("WSVC", service, input);
			}

			// 서비스 사용 여부 확인
			if (!service.isSvcUseYn()) { throw new JexException("JEXS3000006"); }

			// 서비스 가용시간 체크
			if (service.getServiceTimeInfo() != null && !service.getServiceTimeInfo().isValidServiceTime()) { throw new JexException("JEXS3000000"); }

			// The context is fetched only after the use-flag and service-time checks, so a failure
			// in those checks leaves it null and skips the rollback below.
			context = JexPTContext.getJexContext();
			String strNextPage = null;
			JexPTCommonUtil util = JexPTCommonUtil.getInstace(request, response);

			// 2. Action 처리
			if (service.getActionId() != null)
			{
				// A missing page mapping for the action id raises JEXS3000001 with the service id
				// and the action id.
				strNextPage = JexPTSystem.getAction(service.getActionId());

				if (strNextPage == null)
				{
					if (LOG.isDebug())
					{
						LOG.debug("Action id : " + service.getActionId() + " 에 대한 페이지 정보가 없습니다.");
					}
					throw JexExceptionManager.toJexException("JEXS3000001", service.getId(), service.getActionId());
				}
				else
				{
					if (LOG.isDebug())
					{
						LOG.debug("Action 호출 :: " + strNextPage);
					}
					processAction(strNextPage, request, response, service, "WACT");
				}

			}

			// 3. UI 처리
			strNextPage = JexPTSystem.getUI(service.getViewerInfo(util, false), context.getJexResourceManager().getLang());
			// The UI page is resolved from the non-JSON viewer info and the resource manager's
			// language; unlike the JSON path, a missing page is an error.
			if (strNextPage == null)
			{
				if (LOG.isDebug())
				{
					LOG.debug("View 정보가 없습니다. " + service.getId() + ":" + service.getViewerInfo(util, false));
				}
				throw JexExceptionManager.toJexException("JEXS3000001", service.getId(), service.getViewerInfo(util, false));
			}
			if (LOG.isDebug())
			{
				LOG.debug("UI 호출 :: " + strNextPage);
			}
			processUI(strNextPage, request, response, service);

			// The success end log is written only when result data exists.
			if (JexSystemLoggerManager.isEnable())
			{
				if (util.getResultData() != null)
				{
					JexSystemLoggerManager.makeServiceEndLog("WSVC", service, util.getResultData()
							, System.currentTimeMillis() - lTime);
				}
			}

		}
		catch (Throwable t)
		{
			if (LOG.isError())
			{
				LOG.error("PTTask execute ::", t);
			}
			if (JexSystemLoggerManager.isEnable())
			{
				JexSystemLoggerManager.makeServiceEndLog("WSVC", service, t, System.currentTimeMillis() - lTime);
			}

			// The original throwable is rethrown after an optional rollback, so callers see the
			// same failure.
			if (context != null)
			{
				processRollbackState(context, t);
			}
			throw t;
		}
	}

	////////////////////////////// JSON 처리 /////////////////////////////////////////////// 

	/**
	 * <pre>
	 * 1. 개요
	 *   - 서비스를 수행한다. 
	 * </pre>
	 * @param input
	 * @param request
	 * @param response
	 * @throws Throwable
	 */
	public static void performJsonAction(JexData input, JexWebRequest request, JexWebResponse response) throws Throwable
	{
		// Same binding as the perfomAction overload that takes JexData; only the final step
		// differs.
		JexWebServiceInfo service = JexPTSystem.getJexServiceInfo(input.get_Id());
		request.setJexData(input);
		JexPTCommonUtil.getInstace(request, response, input);

		performJsonAction(service, request, response);
	}

	public static void performJsonAction(String id, Map<?, ?> reqData, JexWebRequest request, JexWebResponse response) throws Throwable
	{
		// 서비스 정보 찾기
		JexWebServiceInfo service = JexPTSystem.getJexServiceInfo(id);
		JexData input = null;

		if (service.getActionDomain() != null)
		{
			input = JexSystem.createJexData(service.getActionDomain());
			request.setJexData(input);

			JexPTCommonUtil.getInstace(request, response, input);
		}

		// The else branch also covers a service without an action domain, where input is null.
		if (input != null && reqData != null)
		{
			JexDomainUtil.setJSON2JexData(input, reqData);
			if (LOG.isDebug()) LOG.debug("입력값 설정 :: " + id + "::" + JexDomainUtil.toJSONString(input));
		}
		else
		{
			if (LOG.isDebug()) LOG.debug("입력값 설정 없음 :: " + id + "::" + input + "::" + reqData);
		}
		performJsonAction(service, request, response);
	}

	/**
	 * <pre>
	 * 1. 개요
	 *   - Json 형태로 리턴한다. 
	 * </pre>
	 * @param service
	 * @param request
	 * @param response
	 * @throws Throwable
	 */
	public static void performJsonAction(JexWebServiceInfo service, JexWebRequest request, JexWebResponse response) throws Throwable
	{
		// Follows the same steps as perfomAction, except that the JSON viewer info is used, the
		// page is included as a "WJCT" step instead of forwarded, and a missing JSON page is not
		// an error. The catch block does not write to LOG.
		JexPTContext context = null;
		long lTime = System.currentTimeMillis();
		JexData input = request.getJexData();
		try
		{
			if (JexSystemLoggerManager.isEnable())
			{
				JexSystemLoggerManager.makeServiceStrLog("WSVC", service, input);
			}
			// 서비스 사용 여부 확인
			if (!service.isSvcUseYn()) throw new JexException("JEXS3000006");

			// 서비스 가용시간 체크
			if (service.getServiceTimeInfo() != null && !service.getServiceTimeInfo().isValidServiceTime()) throw new JexException("JEXS3000000");

			context = JexPTContext.getJexContext();
			String strNextPage = null;
			JexPTCommonUtil util = JexPTCommonUtil.getInstace(request, response);

			// 2. Action 처리
			if (service.getActionId() != null)
			{
				strNextPage = JexPTSystem.getAction(service.getActionId());

				if (strNextPage == null)
				{
					if (LOG.isDebug())
					{
						LOG.debug("Action id : " + service.getActionId() + " 에 대한 페이지 정보가 없습니다.");
					}
					throw JexExceptionManager.toJexException("JEXS3000001", service.getId(), service.getActionId());
				}
				else
				{
					if (LOG.isDebug())
					{
						LOG.debug("Action 호출 :: " + strNextPage);
					}
					processAction(strNextPage, request, response, service, "WACT");
				}

			}

			// 3. Json 결과 제공
			strNextPage = JexPTSystem.getUI(service.getViewerInfo(util, true), context.getJexResourceManager().getLang());

			// With no JSON page, the output is whatever the action step produced.
			if (strNextPage != null)
			{
				processAction(strNextPage, request, response, service, "WJCT");
			}

			if (JexSystemLoggerManager.isEnable())
			{
				if (util.getResultData() != null)
				{
					JexSystemLoggerManager.makeServiceEndLog("WSVC", service, util.getResultData()
							, System.currentTimeMillis() - lTime);
				}
			}
		}
		catch (Throwable t)
		{
			if (JexSystemLoggerManager.isEnable())
			{
				JexSystemLoggerManager.makeServiceEndLog("WSVC", service, t, System.currentTimeMillis() - lTime);
			}

			if (context != null)
			{
				processRollbackState(context, t);
			}
			throw t;
		}
	}

	////////////////////////////////////////////////////////// 실행 ////////////////////////////////////////////////////		

	protected static void processAction(String page, JexWebRequest request, JexWebResponse response, JexWebServiceInfo service, String trscKindCd)
			throws Throwable
	{
		// Includes the page, so control returns here afterwards. trscKindCd only labels the start
		// and end log entries.
		JexPTCommonUtil util = JexPTCommonUtil.getInstace(request, response);
		long lTime = System.currentTimeMillis();
		try
		{
			if (JexSystemLoggerManager.isEnable())
			{
				JexSystemLoggerManager.makeTrscStrLog(trscKindCd, util.getInputDomain());
			}
			// request, respose 에 액션을 실행한다고 알려준다.
			request.setActionMode(true);
			// JexWebRequest in action mode returns null from getParameter and getParameterValues
			// for names that are not fields of its JexData.
			response.setActionMode();
			// The dispatcher comes from the root request, but the include is given the wrapper
			// request and response, so the page sees JexWebRequest's parameters and modes.
			getRootRequest(request).getRequestDispatcher(page).include(request, response);
			if (response.getJexActionWriter() != null)
			{
				response.getJexActionWriter().close();
			}

			if (JexSystemLoggerManager.isEnable())
			{
				JexSystemLoggerManager.makeTrscEndLog(trscKindCd, util.getInputDomain(), util.getResultData(), System.currentTimeMillis() - lTime);
			}
		}
		catch (Throwable t)
		{
			if (JexSystemLoggerManager.isEnable())
			{
				JexSystemLoggerManager.makeTrscEndLog(trscKindCd, util.getInputDomain(), t, System.currentTimeMillis() - lTime);
			}
			throw t;
		}
		finally
		{
			// Runs on success and on failure, so the response never stays in action mode after
			// this call.
			response.setUIMode();
		}
	}

	/**
	 * UI 페이지로 forward 한다.
	 * 
	 * @param page
	 *            UI 페이지
	 * @param request
	 * @param response
	 * @param service
	 * @throws Throwable
	 */
	protected static void processUI(String page, JexWebRequest request, JexWebResponse response, JexWebServiceInfo service) throws Throwable
	{
		// Uses JexContext rather than JexPTContext. A failure is rolled back here, and
		// perfomAction's catch calls processRollbackState again with its own context.
		JexPTCommonUtil util = JexPTCommonUtil.getInstace(request, response);
		long lTime = System.currentTimeMillis();
		JexContext context = JexContext.getJexContext();
		try
		{
			if (JexSystemLoggerManager.isEnable())
			{
				JexSystemLoggerManager.makeTrscStrLog("WVIW", util.getInputDomain());
			}
			// UI mode is set before the forward so the page writes through the response's UI path.
			response.setUIMode();

			getRootRequest(request).getRequestDispatcher(page).forward(request, response);

			if (JexSystemLoggerManager.isEnable())
			{
				JexSystemLoggerManager.makeTrscEndLog("WVIW", util.getInputDomain(), util.getResultData()
						, System.currentTimeMillis() - lTime);
			}
		}
		catch (Throwable t)
		{
			if (JexSystemLoggerManager.isEnable())
			{
				JexSystemLoggerManager.makeTrscEndLog("WVIW", util.getInputDomain(), t
						, System.currentTimeMillis() - lTime);
			}
			processRollbackState(context, t);
			throw t;
		}
	}

	/**
	 * A rollback happens only when the context and its resource manager exist and
	 * JexErrorManager.checkTransactionRollback approves the throwable. Errors thrown during the
	 * rollback are printed and swallowed, so the caller's original exception is the one that
	 * propagates.
	 */
	public static void processRollbackState(JexContext context, Throwable t)
	{
		try
		{
			// 처리 중간에 에러가 발생한 경우
			if (context != null && context.getJexResourceManager() != null)
			{
				// Rollback 대상 Exception 인지 체크하기
				if (JexErrorManager.checkTransactionRollback(t))
				{
					// 모든 Transaction rollback 처리한다.
					context.getJexResourceManager().rollback();
				}
			}
		}
		catch (Throwable t2)
		{
			t2.printStackTrace();
		}
	}

	/**
	 * Strips every HttpServletRequestWrapper layer, then follows the KEY_REQUEST attribute. For
	 * example, a JexWebRequest wrapping R, where R's attribute holds R0 and R0 has no such
	 * attribute, resolves to R0. An attribute that points to the request itself ends the search.
	 */
	private static ServletRequest getRootRequest(ServletRequest request)
	{
		if (request instanceof HttpServletRequestWrapper)
		{
			return getRootRequest(((HttpServletRequestWrapper) request).getRequest());
		}
		else
		{
			if (request.getAttribute(KEY_REQUEST) instanceof ServletRequest)
			{
				ServletRequest req = (ServletRequest) request.getAttribute(KEY_REQUEST);
				if (req == request) { return request; }
				return getRootRequest(req);
			}
			else
			{
				return request;
			}
		}
	}

}
