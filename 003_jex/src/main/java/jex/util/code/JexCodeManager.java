package jex.util.code;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jex.JexContext;
import jex.doc.JexDocRoot;
import jex.enums.JexLANG;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.IDepolyListener;
import jex.sys.JexDeployManager;
import jex.sys.JexSystem;
import jex.sys.JexSystemConfig;
import jex.sys.excepiton.JexExceptionManager;
import jex.util.FileUtil;
import jex.util.JexUtil;
import jex.util.StringUtil;
import jex.util.config.impl.JexXMLConfig;

/**
 * Caches code groups as group name, then code key, then a per-code map whose keys are language
 * names plus "type". Registers itself as a deploy listener so a redeploy rebuilds the cache.
 */
public class JexCodeManager implements IDepolyListener {
  private static final JexLogger LOG = JexLogFactory.getLogger("system", JexCodeManager.class);
  private static final String KEY_CODES = "codes";
  private static final String KEY_PATH = "path";
  // XML 관련 키
  private static final String KEY_CODE = "code";
  private static final String KEY_CODE_NAME = "name";
  private static final String KEY_CODE_SUB_NAME = "subname";
  private static final String KEY_ID = "id";
  private static final String KEY_VERSION = "version";
  private static final String KEY_TYPE = "type";
  private static final Map _NULL_GRUP_ = new HashMap(1);
  /**
   * Created when the class loads. The constructor reads the system config and registers with
   * JexDeployManager, so both must be usable by then.
   */
  private static JexCodeManager _instance = new JexCodeManager();;

  private String _strPath = null;

  /**
   * Initiation swaps in a new map each time instead of mutating this one, so getPool always
   * returns the current reference.
   */
  private ConcurrentHashMap _pool = null;

  private JexCodeManager() {
    initiation();
    JexDeployManager.addDeployListener(this);
  }

  private ConcurrentHashMap getPool() {
    return _pool;
  }

  /**
   * 설정 파일에서 에러 코드 데이터를 구성한뒤 캐쉬에 올리는 역할<br/><br/> <p/> 시스템 설정의
   * codes/path 경로 아래 디렉토리 이름으로 그룹의 정보를 얻어온다.<br/><br/> <p/>
   */
  private synchronized void initiation() {

    // Read again on every initiation so that a reload picks up a changed codes/path setting.
    _strPath = JexSystemConfig.get(KEY_CODES, KEY_PATH, null);

    // 임시 스왑 설정 객체<br/><br/> <p/>
    ConcurrentHashMap mapTmp = _pool;

    // 기존 설정을 비워준다<br/><br/> <p/>
    _pool = new ConcurrentHashMap();
    // The old pool is emptied after the swap. A thread still holding it sees no groups, but group
    // maps it already fetched keep their contents.
    try {
      if (mapTmp != null) {
        mapTmp.clear();
      }
    } catch (Throwable t) {
    }

    // 개발버전의 경우는 별도로 설정파일을 로딩하지 않는다.<br/><br/> <p/>
    if (JexSystem.isDebugMode() || _strPath == null) {
      return;
    }

    File file = new File(_strPath);
    // listFiles returns null when the path is not a readable directory, and then nothing is
    // preloaded.
    File[] files = file.listFiles();
    if (files == null) {
      return;
    }

    // 코드 정보를 가져와서 캐쉬에 적용<br/><br/> <p/>
    for (File child : files) {
      // Only subdirectories count as groups, and the directory name becomes the group key.
      if (!child.isDirectory()) {
        continue;
      }
      Map map = loadCodeFile(child.getName());

      if (map != null) {
        copyCodes(child.getName(), map);
      }
    }
  }

  /**
   * Fills map from the JexSystemErrorCode.xml resource beside JexDocRoot. Any failure is only
   * logged, and map keeps whatever was read before it.
   */
  private void loadSystemFile(Map<String, Map<String, String[]>> map) {

    InputStream input = null;

    try {
      input = JexDocRoot.class.getResourceAsStream("JexSystemErrorCode.xml");
      loadConfig(map, input, true);
    } catch (Throwable t) {
      LOG.error("시크템 오류 코드 로드중 오류 ", t);
    } finally {
      JexUtil.close(input);
    }
  }

  /**
   * A shallow merge in which newly loaded codes win. Old {A, B} with new {B', C} gives {A, B', C},
   * and B's whole per-code map is replaced.
   */
  private void copyCodes(String strName, Map map) {

    // 기존 Pool에 로딩되어 있는지 체크<br/><br/> <p/>
    Map mapOld = (Map) _pool.get(strName);
    if (mapOld != null) {
      Map mapTmp = new HashMap();
      mapTmp.putAll(mapOld);
      mapTmp.putAll(map);
      // 새롭게 읽은 설정파일과 기존 설정파일을 병합<br/><br/> <p/>
      _pool.put(strName, mapTmp);
    } else {
      _pool.put(strName, map);
    }
  }

  /**
   * 그룹 디렉토리의 코드 파일들을 읽어들이는 메소드
   * 
   * @param strChild
   *          그룹 이름
   * @return 코드별 언어 정보
   */
  private Map loadCodeFile(String strChild) {
    Map map = null;

    // 시스템 에러 코드 그룹은 시스템 파일을 먼저 읽어들인다.<br/><br/> <p/>
    if ("RSPS_CD".equals(strChild)) {
      // Only RSPS_CD is seeded from the system file. Group files are read into the same map
      // afterwards, so they override a system code per language and leave its other languages
      // intact.
      map = new HashMap();
      loadSystemFile(map);
    }

    // Without a path, every group except a non-empty RSPS_CD gets the shared empty map. Once
    // cached, it makes lookups return null instead of throwing.
    if (_strPath == null) {
      if (map != null && map.size() > 0) {
        return map;
      } else {
        return _NULL_GRUP_;
      }
    }

    if (map == null) {
      map = new HashMap();
    }
    String strPath = _strPath + File.separator + strChild;

    if (LOG.isDebug()) {
      LOG.debug("CODE PATH :: " + strPath);
    }

    File[] files = FileUtil.getFiles(strPath, false, ".xml");
    if (files == null || files.length < 1) {
      // 코드 파일이 없는 경우 현재까지 읽은 정보를 반환한다.<br/><br/> <p/>
      if (map.size() < 0) {
        return _NULL_GRUP_;
      } else {
        return map;
      }
    }

    FileInputStream input = null;

    // All files feed one map, so a later file overrides an earlier one for the same code and
    // language. A failing file is logged and skipped, and entries it already added remain.
    for (File file : files) {
      try {
        input = new FileInputStream(file);
        loadConfig(map, input, false);
      } catch (Exception e) {
        LOG.error("코드 정보 로드중 오류 발생  " + file, e);
      } finally {
        if (input != null) {
          try {
            input.close();
          } catch (Exception ee) {
          }
        }
      }
    }
    return map;
  }

  /**
   * Parses one code file into result, keyed by code. A jex element with delyn="Y" makes the whole
   * file count as absent.
   */
  private void loadConfig(Map result, InputStream in, boolean isSystem) {
    JexXMLConfig config = new JexXMLConfig(in, !isSystem);

    String strDelYn = config.get("jex", "delyn", "N");
    if ("Y".equals(strDelYn)) {
      return;
    }

    // A missing version counts as "0", so such files are read in the single-code format.
    if ("1".equals(config.get("jex/" + JexCodeManager.KEY_CODE, JexCodeManager.KEY_VERSION, "0"))) {
      // 현버젼 처리
      List codes = config.keys("jex/" + JexCodeManager.KEY_CODE);

      String strName;
      String strSubName;
      String strType;
      List langs = null;
      Map<String, String[]> mapCode = null;

      if (codes == null) {
        return;
      }

      for (Iterator codeI = codes.iterator(); codeI.hasNext();) {
        String code = (String) codeI.next();

        // jex/code를 제외한 코드만 처리한다.
        if (code.length() < 3) {
          continue;
        }

        // 코드타입
        strType = config.get("jex/" + JexCodeManager.KEY_CODE + "/" + code, JexCodeManager.KEY_TYPE);
        if (StringUtil.isBlank(strType)) {
          // A blank type defaults to "M". Otherwise " m " becomes "M".
          strType = "M";
        } else {
          strType = strType.toUpperCase().trim();
        }

        // 코드별 언어
        langs = config.keys("jex/" + JexCodeManager.KEY_CODE + "/" + code);

        // 언어별 설정을 읽어들임
        if (langs == null || langs.size() < 0) {
          continue;
        }

        // 코드명을 지정
        String strCode = code.substring(2).trim();

        // A code seen again, in another file or format, reuses its map, so languages accumulate.
        mapCode = (Map) result.get(strCode);

        if (mapCode == null) {
          mapCode = new HashMap<String, String[]>();
          result.put(strCode, mapCode);
        }
        // 코드 타입 지정
        mapCode.put(JexCodeManager.KEY_TYPE, new String[] { strType });

        // 네임스페이스를 iterate하면서 각 언어의 이름 정보를 가져온다.
        for (Iterator langI = langs.iterator(); langI.hasNext();) {
          String strLang = (String) langI.next();
          strName = config.get("jex/" + JexCodeManager.KEY_CODE + "/" + code + "/" + strLang, JexCodeManager.KEY_CODE_NAME);
          strSubName = config.get("jex/" + JexCodeManager.KEY_CODE + "/" + code + "/" + strLang, JexCodeManager.KEY_CODE_SUB_NAME);

          // Always a two-element array, so callers read [0] and [1] without a length check.
          mapCode.put(strLang, new String[] { StringUtil.null2void(strName), StringUtil.null2void(strSubName) });
        }
      }
    } else {
      // 구 버젼 처리
      String strCode = config.get("jex/" + JexCodeManager.KEY_CODE, JexCodeManager.KEY_ID);
      if (StringUtil.isBlank(strCode)) {
        // The callers in this class catch this and log it, so one bad legacy file skips only
        // itself.
        throw new RuntimeException("blank code");
      }
      String strName = config.get("jex/" + JexCodeManager.KEY_CODE, JexCodeManager.KEY_CODE_NAME, null);
      String strSubName = config.get("jex/" + JexCodeManager.KEY_CODE, JexCodeManager.KEY_CODE_SUB_NAME, null);

      strCode = StringUtil.null2void(strCode).trim();

      Map<String, String[]> mapCode = (Map<String, String[]>) result.get(strCode);
      if (mapCode == null) {
        mapCode = new HashMap<String, String[]>();
        result.put(strCode, mapCode);
      }
      // Legacy files supply only the system default language and add no "type" entry.
      mapCode.put(JexSystem.getDefaultLang().toString(), new String[] { StringUtil.null2void(strName), StringUtil.null2void(strSubName) });

    }
  }

  /**
   * 에러 코드 설정 정보를 다시 읽어들이는 메소드<br/>
   * 
   * <br/>
   * 
   * <p/>
   */
  public static void reload() {
    // Rebuilds the pool from scratch. Groups outside the preload are read again lazily on their
    // next lookup.
    if (LOG.isDebug()) {
      LOG.debug("JexCodeManager reaload()");
    }
    (getInstance()).initiation();
  }

  public static JexCodeManager getInstance() {
    return _instance;
  }
  
  /**
   * Prefers the language of the current thread's resource manager and falls back to the system
   * default.
   */
  private static JexLANG getCodeLang() {
    JexContext context = JexContext.getJexContext(false);
    if (context != null && context.getJexResourceManager() != null) {
      return context.getJexResourceManager().getLang();
    } else {
      return JexSystem.getDefaultLang();
    }
  }

  /**
   * 코드 또는 서브 코드에 해당하는 코드 키를 제공하는 메소드<br/>
   * 
   * <br/>
   * 
   * <p/>
   */
  public static String getCodeKey(String group, String code, String subCode) {
    return getCodeKey(getCodeLang(), group, code, subCode);
  }

  /**
   * 코드 또는 서브 코드에 해당하는 코드 키를 제공하는 메소드<br/>
   * 
   * <br/>
   * 
   * <p/>
   */
  public static String getCodeKey(JexLANG lang, String group, String code, String subCode) {
    // A reverse lookup needs a group and at least one of code or subCode.
    if (group == null || (code == null && subCode == null)) {
      return null;
    }

    Map mapGroup = getInstance().getGroupData(group);
    if (mapGroup == null) {
      return null;
    }

    // 코드별로 해당 언어의 코드 정보를 비교한다.<br/><br/> <p/>
    Iterator ite = mapGroup.keySet().iterator();
    // A linear scan over the group. If several keys match, the one returned depends on HashMap
    // iteration order.
    while (ite.hasNext()) {
      String strKey = (String) ite.next();
      Map mapCode = (Map) mapGroup.get(strKey);
      String[] strCode = mapCode != null ? (String[]) mapCode.get(lang.toString()) : null;
      if (strCode == null) {
        continue;
      }
      // With code given, subCode only narrows the match. Otherwise subCode is compared alone, and
      // the earlier check guarantees it is non-null.
      if (code != null) {
        if (code.equals(strCode[0]) && (subCode == null || subCode.equals(strCode[1]))) {
          return strKey;
        }
        continue;
      }
      if (subCode.equals(strCode[1])) {
        return strKey;
      }
    }

    return null;
  }

  /**
   * 에러 코드를 그대로 반환하는 메소드<br/>
   * 
   * <br/>
   * 
   * <p/>
   */
  public static String getCode(String group, String key) {
    return getCode(getCodeLang(), group, key);
  }

  /**
   * 에러 코드를 그대로 반환하는 메소드<br/>
   * 
   * <br/>
   * 
   * <p/>
   */
  public static String getCode(JexLANG lang, String group, String key) {
    if (group == null || key == null) {
      return null;
    }

    String[] strCode = getCodeImpl(lang, group, key);
    // Null both for an unknown code and for a code with no entry in that language.
    return strCode != null ? strCode[0] : null;
  }

  /**
   * 에러 코드에 해당하는 서브 코드를 그대로 반환하는 메소드<br/>
   * 
   * <br/>
   * 
   * <p/>
   */
  public static String getSubCode(String group, String key) {
    return getSubCode(getCodeLang(), group, key);
  }

  /**
   * 에러 코드에 해당하는 서브 코드를 반환하는 메소드<br/>
   * 
   * <br/>
   * 
   * <p/>
   */
  public static String getSubCode(JexLANG lang, String group, String key) {
    if (group == null || key == null) {
      return null;
    }

    String[] strCode = getCodeImpl(lang, group, key);
    return strCode != null ? strCode[1] : null;
  }

  private static String[] getCodeImpl(JexLANG language, String group, String code) {
    Map mapCode = getInstance().getGroupData(group);
    if (mapCode == null) {
      if(code != null && code.startsWith("JEX")) return null;
      else throw JexExceptionManager.toJexRuntimeException("JEXU3000005", group);
    }
    mapCode = (Map) mapCode.get(code);
    // An unknown code within a known group yields null rather than an exception.
    if (mapCode == null) {
      // 코드 정보를 찾을수 없다면 null 반환<br/><br/> <p/>
      return null;
    }

    return (String[]) mapCode.get(language.toString());
  }

  public static Iterator<String> getKeys(String group) {
    Map mapCode = getInstance().getGroupData(group);
    if (mapCode == null) {
      JexExceptionManager.toJexRuntimeException("JEXU3000005", group);
    }
    return mapCode.keySet().iterator();
  }
  
  /**
   * Jex Server Util의 설정 정보에서 그룹 명으로 구성되어진 정보를 가져오는 메소드<br/>
   * 
   * <br/>
   * 
   * <p/>
   */
  private Map getGroupData(String group) {
    // Loaded groups are cached even when empty, so each group is read from disk only once until
    // reload.
    Map mapCode = (Map) getPool().get(group);
    if (mapCode == null) {
      // 설정 정보를 읽어 들인다.<br/><br/> <p/>
      mapCode = loadCodeFile(group);
      copyCodes(group, mapCode);
    }
    return mapCode;
  }

  /**
   * 현재 설정되어진 정보를 제공하는 메소드<br/>
   * 
   * <br/>
   * 
   * <p/>
   */
  @Override
  public String toString() {
    return "JexCodeManager :: " + getPool();
  }

  /*
   * (非 Javadoc)
   * 
   * @see jex.sys.IDepolyListener#redepoly()
   */
  public void redepoly() {
    // 재배포시 코드 정보를 다시 읽어들인다.<br/><br/> <p/>
    reload();
  }

}
