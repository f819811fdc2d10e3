/*
 * Finds plugin archives under the Jex home's plugins/pt directory when it is constructed, and
 * loads each one with its own JexWebPluginLoader. A loader that fails initPlugin, or that defines
 * no plugins, is logged and destroyed. Otherwise every plugin id it defines is mapped to it.
 * getPluginInfo resolves an id in two steps: it finds the id's loader, then asks that loader for
 * the plugin. destroy tears down every loader still in the map.
 */
package jex.web.sys.plugin;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.JexSystem;
import jex.util.FileUtil;
import jex.web.sys.JexWebPluginInfo;

/**
 * Plugin 을 관리 하는 클래스입니다.
 *
 */
public class JexWebPluginManager {

    private static final JexLogger LOG = JexLogFactory.getLogger("plugins", JexWebPluginManager.class);
    /**
     * Maps each plugin id to the loader that defined it, so one loader can sit under several ids.
     * The map stays null when no archive files are found.
     */
    private Map<String, JexWebPluginLoader> _pool = null;

    public JexWebPluginManager(String rootPath) {
        initPlugins(rootPath);
    }

    /**
     * plugin 을 초기화 한다.
     */
    private void initPlugins(String path) {

        if( LOG.isInfo() ) {
            LOG.info("================================================================================");
            LOG.info(" JexWebPlugin loading... start");
            LOG.info("================================================================================");
        }

        // FileUtil is asked for files in the Jex home's plugins/pt directory, passing ".zip" and
        // ".jar" as the name filter.
        File[] files = FileUtil.getFiles(JexSystem.getJexHome()+File.separator+"plugins"+File.separator+"pt", false, new String[]{".zip", ".jar"});

        if( files != null && files.length >= 1 ) {

            JexWebPluginLoader loader = null;
            Iterator<String> ite = null;

            _pool = new HashMap<String, JexWebPluginLoader>();

            for( File file : files ) {

                if( ! isPluginJar(file) ) {
                    if( LOG.isInfo() ) {
                        LOG.info(" JexWebPlugin  jar(zip) 파일이 아닙니다.["+file.getAbsolutePath());
                    }

                    continue;
                }

                loader = new JexWebPluginLoader(file);

                if( ! loader.initPlugin() ) {
                    if( LOG.isError() ) {
                        LOG.error("Plugin File ["+file.getAbsolutePath()+"] 을 로드 하던중 아래와 같은 오류가 발생 하였습니다. \n"+loader.getErrorMessage()+"\n해당 plugin 은 로드 되지 않았습니다.");
                    }
                    // The loader is destroyed so that any plugins it had already started before
                    // the failure are shut down and its archive is closed.
                    loader.destroy();
                    continue;
                }

                if( loader.size() < 1 ) {
                    if( LOG.isWarn() ) {
                        LOG.warn("Plugin File ["+file.getAbsolutePath()+"] 에 plugin 정보가 없습니다.");
                    }
                    loader.destroy();
                    continue;
                }

                ite = loader.keySet().iterator();
                String strId = null;
                JexWebPluginLoader old = null;
                // Every id of the loader is registered, so getPluginInfo can reach each plugin in
                // the archive.
                while( ite != null && ite.hasNext() ) {
                    strId = ite.next();
                    old = _pool.get(strId);
                    if( old != null ) {
                        if( LOG.isWarn() ) {
                            LOG.warn("plugin id 가 중복 되었습니다.["+strId+"] 이전파일 경로["+old.getFile()+"] 새로운파일 경로["+loader.getFile()+"]");
                        }
                    }

                    // When an id is duplicated, the file read later replaces the earlier mapping
                    // for that id. The earlier loader stays mapped under its other ids.
                    _pool.put(strId, loader);

                    if( LOG.isInfo() ) {
                        LOG.info(" load JexPlugin.["+strId+"]");
                    }
                }
            }
        } else {
            if( LOG.isInfo() ) {
                LOG.info(" 설치된 JexWebPlugin 이 없습니다.");
            }
        }
    }

    /**
     * Returns null when no plugins were loaded or the id is unknown.
     */
    public JexWebPluginInfo getPluginInfo(String id) {
        if( _pool == null ) return null;

        JexWebPluginLoader loader = _pool.get(id);

        if( loader == null ) return null;

        return loader.get(id);
    }

    private boolean isPluginJar(File f) {
        return true;
    }

    /**
     * One loader can be reached through several ids, so its destroy may run more than once. After
     * the first call it has already cleared its own pool and archive.
     */
    public void destroy() {
        if( _pool != null ) {
            Map<String, JexWebPluginLoader> tempPool = _pool;
            _pool = null;

            Iterator<String> ite = tempPool.keySet().iterator();
            JexWebPluginLoader  loader = null;
            while( ite != null && ite.hasNext() ) {
                String strName = ite.next();
                loader = tempPool.get(strName);
                // Failures are swallowed so that the remaining loaders are still destroyed.
                try {
                    loader.destroy();
                } catch(Exception e) {

                }
            }
            tempPool.clear();
            tempPool = null;
        }
    }
}
