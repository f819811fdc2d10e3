/*
 * Reads each given file as UTF-8, minifies it, and joins the results in the given order with
 * nothing between them.
 */
package jex.studio.js;

import java.io.File;

import jex.studio.js.util.JexJsFileUtil;

public class JsMin {
    String[] path;
    public JsMin(String ... path){
        this.path = path;
    }
    
    public String makeString() throws Exception{
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < path.length; i++){
            sb.append(JsMinMaker.getMinStr(JexJsFileUtil.readFileString(new File(path[i]), "UTF-8")));
        }
        return sb.toString();
    }
}
