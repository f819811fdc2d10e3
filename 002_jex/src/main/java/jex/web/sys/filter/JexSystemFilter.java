/*
 * Runs Jex request handling inside the servlet filter chain. On the first pass of a request it
 * asks a JexWebExecuteManager, built once in init from the context root, for a JexWebExecute and
 * runs it in place of the chain. Later passes of the same request are told apart by two request
 * attributes. The second pass only sets the include marker, and any pass after that turns off a
 * JexWebRequest's action mode while the chain runs.
 */
package jex.web.sys.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.util.StringUtil;
import jex.web.ext.JexWebRequest;
import jex.web.sys.JexWebExecute;
import jex.web.sys.execute.JexWebExecuteManager;

/**
 * Jex 시스템 처리를 위한 필터 클래스입니다.
 *
 */
public class JexSystemFilter implements Filter {

    /**
     * Init parameter name. When the parameter is blank, the servlet context's real path of "" is
     * used as the root instead.
     */
    public  static final String KEY_CONXTEXT_ROOT = "CONTEXT_ROOT";
    /**
     * Request attribute markers. Each is stored with its own name as the value, and only its
     * presence is ever tested.
     */
    private static final String KEY_INCLUDE_TAG = "__KEY_INCLUDE_TAG__";
    private static final String KEY_EXECUTE_TAG = "__KEY_EXECUTE_TAG__";

    private static final JexLogger LOG = JexLogFactory.getLogger(JexSystemFilter.class);

    private FilterConfig _config = null;
    private String _strContextRoot = null;
    /**
     * Built once in init and then read by every request without locking.
     */
    private JexWebExecuteManager _executeManager = null;

    public void destroy() {

    }

    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {

        HttpServletRequest  request  = (HttpServletRequest )req;
        HttpServletResponse response = (HttpServletResponse)res;

        // Attributes stay on the request across dispatches, so this test tells a request's first
        // pass through the filter from later passes through the same filter.
        if( request.getAttribute(KEY_EXECUTE_TAG) == null ) {

            // 요청이 처음일 경우, 즉 include 를 통한 요청이 아닐 경우
            request.setAttribute(KEY_EXECUTE_TAG, KEY_EXECUTE_TAG);

            // The manager picks the handler from the request. A null result means Jex does not
            // handle this request, and it passes on down the chain.
            JexWebExecute execute = getWebExecuteManager().getJexWebExecute(request);

            if( execute != null ) {
                // When a handler is found, the rest of the chain is not called, so the handler
                // alone produces the response.
                execute.execute(_config.getServletContext(), request, response);
            } else {
                chain.doFilter(req, res);
            }

        } else if( req.getAttribute(KEY_INCLUDE_TAG) != null ) {
            // include 를 통한 요청이고 기존의 Include tag 가 넣어져
            // 있을 경우

            if( request instanceof JexWebRequest ) {
                // The current mode is saved so it can be put back after the nested chain, even if
                // that chain throws.
                boolean bActionMode = ((JexWebRequest)request).isActionMode();

                try {
                    ((JexWebRequest)request).setActionMode(false);
                    chain.doFilter(request, response);
                    ((JexWebRequest)request).setActionMode(bActionMode);
                } finally {
                    ((JexWebRequest)request).setActionMode(bActionMode);
                }
            } else {
                chain.doFilter(request, response);
            }

        } else {
            // include 에 의한 처음 요청일경우 Tag 를 넣어준다.

            request.setAttribute(KEY_INCLUDE_TAG, KEY_INCLUDE_TAG);

            chain.doFilter(request, response);
        }
    }

    public void init(FilterConfig config) throws ServletException {
        try {
            _config = config;

            if( ! StringUtil.isBlank(config.getInitParameter(KEY_CONXTEXT_ROOT)) ) {
                _strContextRoot = config.getInitParameter(KEY_CONXTEXT_ROOT);
            } else {
                // For a context that is not unpacked on disk, getRealPath may return null, and
                // that null root is then passed to the manager.
                _strContextRoot = _config.getServletContext().getRealPath("");
            }

            _executeManager = JexWebExecuteManager.createJexWebExecuteManager(_strContextRoot);
        } catch (Exception e) {
            if( LOG.isDebug() ) {
                LOG.error(e);
            }
            // Wrapping the failure in a ServletException makes the container treat this filter as
            // failed to start.
            throw new ServletException(e);
        }
    }

    public JexWebExecuteManager getWebExecuteManager() {
        return _executeManager;
    }

}
