/*
 * Builds one shared registry of socket creators when the class is first loaded, then hands them
 * out by id. The private constructor reads every id under the socket configuration root. For each
 * id it merges the node's attributes with its non-blank parameters, turns the host setting into
 * host entries, and creates the configured creator class by reflection. It then calls that
 * creator's initiation and stores it in a concurrent pool. getCreator looks an id up in that pool
 * and falls back to the "default" creator. A context listener registered after loading unhooks
 * itself and calls destroyed when the context is torn down.
 */
package jex.resource.net.socket;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

import jex.IJexContextListener;
import jex.JexContext;
import jex.exception.JexResourceNotFoundException;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.JexSystemConfig;
import jex.sys.excepiton.JexExceptionManager;
import jex.util.StringUtil;

/**
 * ソケットの取得用ファクトリー.<br>
 * <ul>
 * <li>ソケット構成定義<br>
 * - key : /resource/net/socket/[id]</li>
 * </ul>
 * 
 */
public class JexSocketFactory {

    private static final JexLogger LOG = JexLogFactory.getLogger(JexSocketFactory.class);
    /**
     * デフォルトキー値.
     */
    public static final String KEY_DEFAULT = "default";
    /** socket構成ファイルパス. */
    private static final String KEY_CONFIG_ROOT = "/resource/net/socket";

    /** シングルトンインスタンス. */
    private static JexSocketFactory _instance = new JexSocketFactory();

    /** ソケットファクトリーのプール(キー: ソケットファクトリーID). */
    private Map<String, JexSocketCreator> _pool = new ConcurrentHashMap<String, JexSocketCreator>();

    /**
     * コンストラクター.
     */
    private JexSocketFactory() {
        // This runs while the static _instance is being created, so a runtime exception thrown
        // here reaches the first caller as an ExceptionInInitializerError, and the factory is then
        // unusable.
        initiation();
    }

    /**
     * 初期化処理.
     */
    @SuppressWarnings("unchecked")
    private void initiation() {
        List<String> list = JexSystemConfig.keys(KEY_CONFIG_ROOT);
        // With no configured ids the pool stays empty and no context listener is registered,
        // because this return skips that step at the end.
        if (list == null) {
            return;
        }
        Iterator<String> ite = list.iterator();
        Iterator<String> ite2 = null;

        String strKey = null;
        String strValue = null;
        Map<String, String> att = null;
        String strClass = null;
        String strHost = null;
        JexHostInfo[] info = null;
        JexSocketCreator creator = null;

        List<String> list2 = null;

        while (ite.hasNext()) {
            try {
                strKey = ite.next();
                // Parameters are merged into this same attribute map below, so a parameter
                // overrides an attribute of the same name.
                att = JexSystemConfig.getAttributes(new StringBuilder(KEY_CONFIG_ROOT).append("/").append(strKey).toString());
                strClass = JexSystemConfig.get(new StringBuilder(KEY_CONFIG_ROOT).append("/").append(strKey).toString(), "class");
                strHost = JexSystemConfig.get(new StringBuilder(KEY_CONFIG_ROOT).append("/").append(strKey).toString(), "host");
                // A missing host value makes toJexHostInfo throw, and the catch below rewraps it,
                // so every configured id must name a host.
                info = toJexHostInfo(strHost);

                list2 = JexSystemConfig.keys(new StringBuilder(KEY_CONFIG_ROOT).append("/").append(strKey).append("/parameters").toString());
                if (list2 != null) {
                    ite2 = list2.iterator();
                    while (ite2.hasNext()) {
                        String strTmp = ite2.next();
                        strValue = JexSystemConfig.get(new StringBuilder(KEY_CONFIG_ROOT).append("/").append(strKey).append("/parameters").toString(), strTmp);
                        // Blank parameter values are skipped, so they never overwrite an attribute
                        // that is already set.
                        if (!StringUtil.isBlank(strValue)) {
                            att.put(strTmp, strValue);
                        }
                    }
                }
                if (LOG.isDebug()) {
                    LOG.debug(new StringBuilder("JexSocket Id : ").append(strKey).append(" SocketClass : ").append(strClass).append(" Host : ").append(strHost).append(" attribtue : ").append(att).toString());
                }

                // The class must have a public constructor taking (String, JexHostInfo[], Map),
                // since info.getClass() is the array class. The id, the host array and the merged
                // map are passed in that order.
                creator = (JexSocketCreator) Class.forName(strClass).getConstructor(new Class[] {String.class,
                                                                                                 info.getClass(),
                                                                                                 Map.class})
                        .newInstance(new Object[] {strKey,
                                                   info,
                                                   att});
                // initiation runs before the creator is pooled, so a creator that fails to start
                // is never registered. Any failure ends the whole loop, and the ids after it are
                // not loaded.
                creator.initiation();
                _pool.put(strKey, creator);
            } catch (Exception e) {
                throw JexExceptionManager.toJexRuntimeException("JEXR0000001", e);
            }
        }
        // The listener removes itself before calling destroyed, so one context shutdown triggers
        // destroyed only once.
        JexContext.addJexContextListener(new IJexContextListener() {
            public void contextInitialized() {
            }

            public void contextDestroyed() {
                JexContext.removeJexContextListener(this);
                destroyed();
            }
        });
    }

    /**
     * Jex接続ホスト情報に変換.
     * 
     * @param s
     *            ホストリスト
     * @return ホスト情報リスト
     */
    private JexHostInfo[] toJexHostInfo(String s) {
        if (s == null) {
            throw JexExceptionManager.toJexRuntimeException("JEXR0000001", s);
        }
        // A value such as "hostA:8000,hostB" gives two entries: hostA with port 8000, and hostB
        // with port -1.
        String[] strTmp = s.split(",");
        if (strTmp == null) {
            return null;
        }
        JexHostInfo[] result = new JexHostInfo[strTmp.length];

        StringTokenizer st = null;
        for (int i = 0; i < strTmp.length; i++) {
            st = new StringTokenizer(strTmp[i], ":");
            // Only the first two tokens are used, so "h:1:2" gives host h and port 1. An empty
            // segment, as in "a,,b", has no tokens, and nextToken throws NoSuchElementException.
            if (st.countTokens() >= 2) {
                result[i] = new JexHostInfo(st.nextToken(), StringUtil.toInt(st.nextToken()));
            } else {
                result[i] = new JexHostInfo(st.nextToken(), -1);
            }
        }
        return result;
    }

    /**
     * 破棄処理.
     */
    public void destroyed() {

    }

    /**
     * ファクトリーシングルトンインスタンスの取得.
     * 
     * @return ファクトリーインスタンス
     */
    public static JexSocketFactory getInstance() {
        return _instance;
    }

    /**
     * ソケットファクトリーの取得.
     * 
     * @param id
     *            ソケットファクトリーID
     * @return ソケットファクトリー
     */
    public static JexSocketCreator getCreator(String id) {
        // An unknown id does not fail while a "default" creator exists; that creator is returned
        // in its place. Only when both are missing is JexResourceNotFoundException thrown.
        JexSocketCreator result = _instance._pool.get(id);
        if (result == null) {
            result = _instance._pool.get(KEY_DEFAULT);
            if (result == null) {
                throw new JexResourceNotFoundException(id);
            }
        }
        return result;
    }
}
