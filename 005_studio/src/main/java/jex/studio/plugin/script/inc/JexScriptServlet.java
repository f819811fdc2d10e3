/*
 * Serves minified JavaScript for the requested servlet path, with results cached by
 * ScriptFileManager. At startup, each init parameter maps a path to a comma-separated list of
 * paths. Both sides are turned into real file paths and registered, so a request for that key
 * returns the listed files joined together. Requests for any other path get that file alone.
 */
package jex.studio.plugin.script.inc;

import java.io.PrintWriter;
import java.util.Enumeration;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jex.log.JexLogFactory;
import jex.log.JexLogger;

public class JexScriptServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;
    private static final JexLogger LOG = JexLogFactory.getLogger(JexScriptServlet.class);
    
    @Override
    public void init(){
        if(LOG.isDebug()){
            LOG.debug("JexScriptServlet INIT START :: ");
        }
        Enumeration enume = getServletConfig().getInitParameterNames();
        
        while(enume.hasMoreElements()){
            String key = (String)enume.nextElement();
            String val = getServletConfig().getInitParameter(key);
            String[] condi = val.split(",");
            for(int i = 0; i < condi.length; i++){
                condi[i] = getServletContext().getRealPath(condi[i]);
                if(LOG.isDebug()){
                    LOG.debug("key : " + key + " :: " + condi[i]);
                }
            }
            // Keys are stored as real paths so they match the real path that service looks up.
            ScriptFileManager.getInstance().setCondition(getServletContext().getRealPath(key), condi);
            
        }
        
    }
    
     public void service(HttpServletRequest request, HttpServletResponse response){
        if(LOG.isDebug()){
            LOG.debug("SERVLET PATH :: " + getServletContext().getRealPath(request.getServletPath()));
        }
        PrintWriter out = null;
        try {
            response.setContentType("application/javascript");
            out = response.getWriter();
            // The cache key is the real path of the servlet path, and it must have the same form
            // as the keys registered in init.
            String result = ScriptFileManager.getInstance().getScript(getServletContext().getRealPath(request.getServletPath()));
            out.println(result);
         } catch (Exception e) {
            // On failure the trace goes to standard error and the status is set to 500.
            e.printStackTrace();
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

    public void destroy(){}
}
