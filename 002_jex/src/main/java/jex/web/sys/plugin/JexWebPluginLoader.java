/*
 * Loads plugins from one .zip or .jar archive through a class loader that reads classes and
 * resources from the archive before asking its parent. initPlugin must run first: it opens the
 * archive, reads META-INF/jex.plugin.xml, creates and initialises each plugin listed under
 * jex/plugin, and keeps them by id. The archive stays open so that later class and resource
 * lookups can read from it. On failure, initPlugin returns false and leaves the reason in
 * getErrorMessage. destroy closes the plugins and the archive.
 */
package jex.web.sys.plugin;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.util.JexUtil;
import jex.util.StringUtil;
import jex.util.config.impl.JexXMLConfig;
import jex.web.sys.JexWebPluginInfo;

public class JexWebPluginLoader extends ClassLoader {

    private static final JexLogger LOG = JexLogFactory.getLogger(JexWebPluginLoader.class);

    /**
     * Descriptor path. Each child key is a plugin id, with "class" and "name" attributes and a
     * "parameters" node beneath it.
     */
    public static final String KEY_PLUGIN = "jex/plugin";

    private File     _file             = null;
    /**
     * Opened by initPlugin and left open for findZipFile, then closed and cleared in destroy.
     */
    private ZipFile  _zipFile          = null;
    /**
     * Stays null until the descriptor lists plugin ids. get returns null, keySet returns null and
     * size returns 0 while it is null.
     */
    private Map<String, JexWebPluginInfo> _pluginPool = null;
    private String   _strErrorMessage  = null;

    public JexWebPluginLoader(ClassLoader parent, File file) {
        super(parent);
        _file = file;
    }

    public File getFile() {
        return _file;
    }

    public JexWebPluginInfo get(String id) {
        if( _pluginPool == null ) return null;
        return _pluginPool.get(id);
    }

    public Set<String> keySet() {
        // Callers that iterate this set need to check size first, because a null pool gives null
        // here rather than an empty set.
        if( _pluginPool == null ) return null;
        return _pluginPool.keySet();
    }

    public int size() {
        if( _pluginPool == null ) return 0;
        return _pluginPool.size();
    }

    public JexWebPluginLoader(File file) {
        this(JexWebPluginLoader.class.getClassLoader(), file);
    }

    /**
     * The pool is detached before teardown so that lookups made during it already see no plugins.
     * Each plugin's own failure on destroy is swallowed, so one bad plugin does not stop the rest
     * from being destroyed.
     */
    public final void destroy() {
        if( _pluginPool != null ) {
            Map<String, JexWebPluginInfo> tempPool = _pluginPool;
            _pluginPool = null;

            Iterator<String> ite = tempPool.keySet().iterator();
            JexWebPluginInfo  plugin = null;
            while( ite != null && ite.hasNext() ) {
                String strName = ite.next();
                plugin = tempPool.get(strName);
                try {
                    plugin.getJexWebPlugin().destroy();
                } catch(Exception e) {

                }
            }
            tempPool.clear();
            tempPool = null;
        }

        if( _zipFile != null ) {
            try {
                _zipFile.close();
            } catch(Exception e) {

            }
            _zipFile = null;
        }
    }

    /**
     * 파일을 읽어들여서 로딩 및 초기화를 수행한다.
     *
     * @return false 일경우 에러처리가 필요합니다.
     *
     * @see #getErrorMessage
     */
    public boolean initPlugin() {

        // A loader built without a file reports success but holds no plugins.
        if( _file != null ) {
            ZipEntry    entry   = null;
            InputStream  input   = null;

            try {
                _zipFile = new ZipFile(_file);
                entry   = _zipFile.getEntry("META-INF/jex.plugin.xml");
                input   = _zipFile.getInputStream(entry);

                JexXMLConfig config = new JexXMLConfig(input);
                input.close();

                // With no jex/plugin ids, the result is still true while the pool stays null, so
                // size() is 0.
                List<String> listIds = config.keys(KEY_PLUGIN);
                if( listIds != null ) {

                    _pluginPool = new HashMap<String, JexWebPluginInfo>();

                    String    strClass = null;
                    Class<?>  pluginClass = null;
                    Map<String, String> params  = null;
                    IJexWebPlugin     plugin = null;
                    String strName = null;
                    Object  objPlugin = null;

                    // The first bad id ends the loop with false. Plugins already created stay in
                    // the pool until the caller calls destroy.
                    for( String id : listIds ) {
                        strClass = config.get(KEY_PLUGIN + "/" + id, "class");
                        strName  = config.get(KEY_PLUGIN + "/" + id, "name");

                        if( StringUtil.isBlank(strClass) ) {
                            setErrorMessage( "id : "+id+" 에대하여 class 가 정의되자 않았습니다.", _file.getAbsolutePath());
                            return false;
                        }

                        // This goes through the overridden loadClass, so the plugin class is read
                        // from this archive and not from the parent.
                        pluginClass = loadClass(strClass);

                        if( pluginClass == null ) {
                            setErrorMessage( "id : "+id+" 에대하여 class 를 찾을수 없습니다.", strClass, _file.getAbsolutePath());
                            return false;
                        }

                        // newInstance needs an accessible no-argument constructor. If it fails,
                        // the catch below turns the failure into a false result.
                        objPlugin = pluginClass.newInstance();

                        if( objPlugin instanceof IJexWebPlugin ) {
                            plugin = (IJexWebPlugin)objPlugin;

                            // The plugin receives its parameters map before it is added to the
                            // pool, so only plugins whose init returned normally become visible.
                            params = config.get(KEY_PLUGIN + "/" + id + "/parameters");
                            plugin.init(params);

                            _pluginPool.put(id, new JexWebPluginInfo(id, strName, plugin));
                        } else {
                            setErrorMessage( "id : "+id+" 가 plugin class 가 아닙니다.", strClass, _file.getAbsolutePath());
                            return false;
                        }
                    }
                }

                return true;
            } catch(Throwable e) {
                setErrorMessage( "plugind 검증중 오류가 발생 하였습니다.", _file.getAbsolutePath(), "\n"+StringUtil.toString(e));
                return false;
            } finally {
                if( input != null ) {
                    try {
                        input.close();
                    } catch(Exception e) {
                    }
                }
            }
        }

        return true;
    }

    /**
     * Returns an open stream for an archive entry, or null when neither spelling of the name
     * exists. The caller must close the stream.
     */
    private InputStream findZipFile(String findFile) throws ZipException, IOException {

        if( _file != null ) {
            String   strEntryName = findFile;
            ZipEntry entry        = _zipFile.getEntry(strEntryName);
            if( entry == null ) {
                // The entry is retried with the platform separator, so on Windows "jex/a/B.class"
                // is looked up again as "jex\a\B.class".
                strEntryName = findFile.replace('/', File.separatorChar);
            }

            entry = _zipFile.getEntry(strEntryName);

            if( entry != null ) {

                if( LOG.isDebug() ) {
                    LOG.debug("["+JexWebPluginLoader.class+"] ZipFile :: "+_file.getName());
                    LOG.debug("["+JexWebPluginLoader.class+"] FindFile FileName :: "+findFile);
                }

                return _zipFile.getInputStream(entry);
            }

            return null;
        } else {
            // Callers here catch this exception and treat it as "not found".
            throw new FileNotFoundException();
        }
    }

    @Override
    public InputStream getResourceAsStream(String name) {
        InputStream input = null;

        try {
            input = findZipFile(name);
        } catch(Exception e) {

        }

        // Resources missing from the archive, or an archive that could not be read, fall back to
        // the parent's normal lookup.
        if( input == null ) {
            input = super.getResourceAsStream(name);
        }

        return input;
    }

    /**
     * Returns the whole entry as bytes. Any failure gives null, and the stream is closed on every
     * path.
     */
    protected byte[] getFileData(String name) {
        InputStream  input = null;

        try {
            input = findZipFile(name);

            if( input != null ) {
                return JexUtil.loadStream(input, -1);
            } else {
                return null;
            }
        } catch(Exception e) {
            return null;
        } finally {
            if( input != null ) {
                try {
                    input.close();
                } catch(Exception e) {

                }
            }
        }
    }

    @Override
    protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        // Classes this loader has already defined are returned first. Defining the same name twice
        // would throw a LinkageError.
        Class<?> c = findLoadedClass(name);

        if (c != null) {
            return c;
        }

        // Names starting with these prefixes, which include "javax" and every "org" package,
        // always go to the parent. Any other name is looked for in the archive first.
        if( !name.startsWith("java") && !name.startsWith("org") && !name.startsWith("sun") ) {
            c = findLocalClass(name);
            if( c != null ) {
                if(resolve) {
                    resolveClass(c);
                }

                return c;
            }
        }

        // This is reached when a class is not in the archive or belongs to a delegated package.
        return super.loadClass(name, resolve);
    }

    protected Class<?> findLocalClass(String name) {
        Class<?>  loadClass = null;

        // A class name is mapped to an entry, for example "jex.a.B" becomes "jex/a/B.class".
        String strClassName = name.replace('.', '/');

        if( ! strClassName.endsWith(".class") ) {
            strClassName = strClassName.concat(".class");
        }

        byte[] baClass = getFileData(strClassName);
        if( baClass != null ) {
            // Bytes that are not a valid class make defineClass throw, and that error passes up
            // through loadClass.
            loadClass = defineClass(name, baClass, 0, baClass.length);
            resolveClass(loadClass);

            return loadClass;
        } else {
            return null;
        }
    }

    public String getErrorMessage() {
        return _strErrorMessage;
    }

    /**
     * Joins the parts with commas, so ("id : x", "/p/a.jar") becomes "id : x,/p/a.jar". The
     * previous message is always replaced.
     */
    private void setErrorMessage(String... msg) {
        _strErrorMessage = null;
        if( msg != null ) {
            StringBuilder sb = new StringBuilder();
            for( String s : msg ) {
                if( sb.length() > 0 ) {
                    sb.append(",");
                }
                sb.append(s);
            }
            _strErrorMessage = sb.toString();
        }
    }
}
