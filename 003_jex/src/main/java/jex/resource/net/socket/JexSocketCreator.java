package jex.resource.net.socket;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * JexSocketの作成ファクトリーを定義する抽象クラス.
 * 
 */
public abstract class JexSocketCreator {
    /**
     * ファクトリー登録時のキーID.
     */
    private String _strId;
    /** SOCKET属性. */
    private Map<String, Object> _attribute = null;
    /** 接続先ホスト情報. */
    private JexHostInfo[] _infos = null;
    /**
     * ソケット共通設定.
     */
    private JexSocketConfig _config = null;

    /**
     * コンストラクター.
     * 
     * @param id
     *            ソケットファクトリーのID
     * @param infos
     *            接続先ホスト情報
     * @param attr
     *            ソケット作成用追加情報
     */
    public JexSocketCreator(String id, JexHostInfo[] infos, Map<String, Object> attr) {
        // The shared config is parsed here from the id and the attributes, so subclasses can use
        // getJexSocketConfig() as soon as construction ends.
        _strId = id;
        _infos = infos;
        _attribute = attr;
        // 共通設定の取得処理
        _config = JexSocketConfig.parserConfig(id, _attribute);

    }

    /**
     * ソケットファクトリーIDの取得.
     * 
     * @return ソケットファクトリーのID
     */
    public String getId() {
        return _strId;
    }

    /**
     * 接続先ソケット情報リストの取得.
     * 
     * @return ホスト情報リスト
     */
    public JexHostInfo[] getHostInfos() {
        return _infos;
    }

    /**
     * 追加パラメータの取得.
     * 
     * @param key
     *            パラメータKey
     * @return パラメータ値
     */
    public Object getAttribute(String key) {
        if (_attribute == null) {
            return null;
        } else {
            return _attribute.get(key);
        }
    }

    /**
     * 追加パラメータの取得.
     * 
     * @return パラメータ値
     */
    public Iterator<String> getAttributes() {
        // This returns null rather than an empty iterator when no attributes were given.
        if (_attribute == null) {
            return null;
        } else {
            return _attribute.keySet().iterator();
        }
    }

    /**
     * 追加パラメータの設定.
     * 
     * @param map
     *            追加パラメータ
     */
    protected void getAttribute(Map<String, Object> map) {
        // This replaces the attribute map. _config was parsed in the constructor and is not parsed
        // again.
        _attribute = map;
    }

    /**
     * 追加パラメータの取得.
     * 
     * @return 追加パラメータ
     */
    public Map<String, Object> getAttribute() {
        // This returns a copy that is never null, so changes to the result do not reach this
        // creator.
        Map<String, Object> result = new HashMap<String, Object>();
        if (_attribute != null) {
            result.putAll(_attribute);
        }
        return result;
    }

    /**
     * SOCKET共通設定の取得.
     * 
     * @return Socket設定
     */
    public JexSocketConfig getJexSocketConfig() {
        return _config;
    }

    /**
     * JexSocketの取得.
     * 
     * @return JexSocketを継承したソケット接続制御インスタンス
     * @throws Exception
     *             インスタンス作成時の例外
     */
    public final JexSocket getSocket() throws Exception {
        // Sockets from getSocket() are always initialised with the shared config. Calling
        // createSocket() alone skips initSocket.
        JexSocket socket = createSocket();
        socket.initSocket(getJexSocketConfig());
        return socket;
    }

    /**
     * JexSocketの作成.
     * 
     * @return JexSocketを継承したソケット接続制御インスタンス
     * @throws Exception
     *             インスタンス作成時の例外
     */

    public abstract JexSocket createSocket() throws Exception;

    /**
     * 初期化.
     */
    public abstract void initiation();

    /**
     * 破棄処理.
     */
    public abstract void destory();
}
