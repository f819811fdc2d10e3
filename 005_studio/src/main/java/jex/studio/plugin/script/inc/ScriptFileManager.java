/*
 * Keeps one shared cache of minified script text keyed by file path. An entry is rebuilt when it
 * is missing or when the file's modification time differs from the stored one. Paths registered
 * through setCondition are built from their listed files instead of from the path itself.
 */
package jex.studio.plugin.script.inc;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import jex.studio.js.JsMin;

/**
 * One shared instance caches minified scripts keyed by real path in synchronized HashMaps.
 */
public class ScriptFileManager {
    private static ScriptFileManager sfm = new ScriptFileManager();
    private Map<String, Long> lastModified = Collections.synchronizedMap(new HashMap<String, Long>());
    private Map<String, String> src = Collections.synchronizedMap(new HashMap<String, String>());
    private Map<String, String[]> condition = Collections.synchronizedMap(new HashMap<String, String[]>());
    protected ScriptFileManager(){}
    
    public static ScriptFileManager getInstance(){
        return sfm;
    }
    
    public String getScript(String path) throws Exception{
        String result = src.get(path);
        if(result == null || lastModified.get(path) == null 
                || (new File(path).lastModified() != lastModified.get(path))){
            if("true".equals(System.getProperty("JEX.debug")))
            System.out.println("====> JS파일을 새로읽음 ["+path+"]");
            String[] condition = getCondition(path);
            
            if(condition == null){
                // The time is read before minifying, so a file changed during the read is rebuilt
                // again on a later request.
                lastModified.put(path, new File(path).lastModified());
                src.put(path, new JsMin(path).makeString());
                
            }else{
                // No time is stored for combined entries, so lastModified stays null for them and
                // every request rebuilds them.
                System.out.println(path + "::"+condition.length);
                src.put(path, new JsMin(condition).makeString());
            }
            result = src.get(path);
        }
        return result;
    }
    
    private String[] getCondition(String path){
        return condition.get(path);
    }
    
    public void setCondition(String path, String[] condi){
        condition.put(path, condi);
    }
}
