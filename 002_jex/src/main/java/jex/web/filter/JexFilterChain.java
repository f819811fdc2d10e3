/*
 * Forms a singly linked list of filter nodes, built by the constructor: each new node registers
 * itself as its parent's child. A node that gets no child keeps the shared FINAL_CHAIN sentinel,
 * which has no filter. doFilter runs this node's filter and hands it the child node so the filter
 * can continue the chain. A node without a filter, including the sentinel, runs the request's
 * service execution instead.
 */
package jex.web.filter;

import javax.servlet.ServletContext;

import jex.web.ext.JexWebRequest;
import jex.web.ext.JexWebResponse;

public class JexFilterChain {
    /**
     * Shared end marker; it has no filter, so reaching it runs the service. A later node built
     * with a given parent replaces that parent's child, so each node has at most one child.
     */
    private static final JexFilterChain FINAL_CHAIN  = new JexFilterChain(null, null);
    
    private JexFilterChain     _parentChain = null;
    private JexFilterChain     _childChain  = FINAL_CHAIN; 
    
    private IJexFilter         _filter      = null;
    
    /**
     * 
     * @param parent
     * @param filter
     */
    public JexFilterChain(JexFilterChain parent, IJexFilter filter) {
       _parentChain = parent;
       _filter       = filter;
       
       if( _parentChain != null ) 
           _parentChain._childChain = this;
    }
    
    
    

    /**
     * @return
     */
    public JexFilterChain getParentChain() {
        return _parentChain;
    }
    


    /**
     * @return
     */
    public JexFilterChain getChildChain() {
        return _childChain;
    }
    


    /**
     * @return
     */
    public IJexFilter getJexFilter() {
        return _filter;
    }
    
    

    /**
     * 필터가 있으면 필터를 실행하고, 없으면 서비스를 처리한다.
     */
    public void doFilter(ServletContext context, JexWebRequest request, JexWebResponse response) throws Throwable {
        // When there is neither a filter nor an execute object on the request, the call does
        // nothing.
        if( getJexFilter() != null )
            getJexFilter().doFilter(context, request, response, getChildChain());
        else if( request.getJexWebExecute() != null )
            request.getJexWebExecute()._processService(request.getJexPTServiceInfo(), request, response);
    }
}
