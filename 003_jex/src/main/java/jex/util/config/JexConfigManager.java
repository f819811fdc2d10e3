/*
 * Builds and caches XML configuration objects for files on disk. A single lazily created instance
 * holds a Hashtable keyed by file path. Caching lookups return the stored JexXMLConfig or create
 * and store one, while non-caching lookups always build a fresh object. The varargs getConfig
 * methods wrap the results in a JexConfigGroup, so earlier arguments take priority in that group's
 * lookups.
 */
package jex.util.config;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Enumeration;
import java.util.Hashtable;

import jex.util.config.impl.JexConfig;
import jex.util.config.impl.JexXMLConfig;

/**
 * 서버 설정 정보 관리 클래스
 * <p/>
 * <p/>
 * <p/>
 * <br/><br/>
 */
public class JexConfigManager {

  private static JexConfigManager _confInstance = null;

  private Hashtable<String, JexXMLConfig> _hashConfigs = null;

  private JexConfigManager() {
  }

  private static void createInstance() {
    synchronized (JexConfigManager.class) {
      if (_confInstance == null) {
        _confInstance = new JexConfigManager();
      }
    }
  }

  /**
   * Resolves each name against path. A directory contributes each regular file directly inside it,
   * in listFiles order, and a plain file contributes itself. Names that are neither are skipped.
   * Non-XML files add nothing because getJexConfig returns null and addConfig ignores it.
   */
  public static JexConfig getConfig(String path, boolean caching, String... files)
      throws FileNotFoundException {

    JexConfigGroup configGroup = new JexConfigGroup();

    File file = null;
    JexConfig config = null;

    for (String strFile : files) {
      file = new File(path, strFile);

      config = null;
      if (file.isDirectory()) {
        for (File fileChild : file.listFiles()) {
          if (fileChild.isFile() == true) {
            configGroup.addConfig(getConfig(fileChild, caching));
          }
        }
      } else if (file.isFile() == true) {
        config = getConfig(file, caching);
      }
      if (config != null) {
        configGroup.addConfig(config);
      }
    }

    return configGroup;
  }

  /**
   * Same as the path-based variant, but takes the File objects as given.
   */
  public static JexConfig getConfig(boolean caching, File... files)
      throws FileNotFoundException {

    JexConfigGroup configGroup = new JexConfigGroup();

    JexConfig config = null;

    for (File file : files) {
      config = null;
      if (file.isDirectory()) {
        for (File fileChild : file.listFiles()) {
          if (fileChild.isFile() == true) {
            configGroup.addConfig(getConfig(fileChild, caching));
          }
        }
      } else if (file.isFile() == true) {
        config = getConfig(file, caching);
      }
      if (config != null) {
        configGroup.addConfig(config);
      }
    }

    return configGroup;
  }

  /**
   * 파일에 대한 설정 객체를 반환하는 메소드
   * <p/>
   * <p/>
   * <p/>
   * <br/><br/>
   */
  public static JexConfig getConfig(File file, boolean caching)
      throws FileNotFoundException {
    return getInstance().getJexConfig(file, caching);
  }

  /**
   * 특정 디렉토리의 파일에 대한 설정 객체를 제공하는 메소드
   * <p/>
   * <p/>
   * <p/>
   * <br/><br/>
   */
  public static JexConfig getConfig(String path, String file, boolean caching)
      throws FileNotFoundException {
    return getInstance().getJexConfig(path, file, caching);
  }

  /**
   * 단일 객체 접근 메소드
   * <p/>
   * <p/>
   * <p/>
   * <br/><br/>
   */
  public static JexConfigManager getInstance() {
    // The unsynchronized first check avoids locking once the instance exists; createInstance
    // repeats the null check under the class lock, so concurrent first calls build one instance.
    if (_confInstance == null) {
      synchronized (JexConfigManager.class) {
        createInstance();
      }
    }

    return _confInstance;
  }

  /**
   * 설정 파일 목록을 가져오는 메소드
   * <p/>
   * <p/>
   * <p/>
   * <br/><br/>
   */
  public static Enumeration<String> getFileKeys() {
    // Only files loaded with caching enabled appear here, since only those paths are stored.
    return getInstance().getConfig().keys();
  }

  private JexXMLConfig getJexConfig(String path, String file, boolean caching)
      throws FileNotFoundException {
    if (file == null) {
      return null;
    }

    if (caching == false) {
      return new JexXMLConfig(path, file, caching);
    }

    // The cache key for this route joins path and file with the platform separator, while the File
    // route keys by absolute path.
    String strKey = path + File.separator + file;

    JexXMLConfig result = null;
    result = getConfig().get(strKey);
    if (result != null) {
      return result;
    }

    result = new JexXMLConfig(path, file, caching);
    getConfig().put(strKey, result);

    return result;
  }

  private JexConfig getJexConfig(File file, boolean caching)
      throws FileNotFoundException {

    if (file == null) {
      return null;
    }

    // Only names ending in .xml, in any case, are loaded; every other file yields null.
    if (file.getName().toLowerCase().endsWith(".xml")) { // JexXMLConfig
      if (caching == false) {
        return new JexXMLConfig(file, true);
      }

      JexXMLConfig result = null;
      result = getConfig()
          .get(file.getAbsolutePath());
      if (result != null) {
        return result;
      }

      result = new JexXMLConfig(file, true);
      getConfig().put(file.getAbsolutePath(), result);

      return result;
    }

    return null;
  }

  /**
   * Creates the table on first use, under the instance lock.
   */
  protected Hashtable<String, JexXMLConfig> getConfig() {
    synchronized (this) {
      if (_hashConfigs == null) {
        _hashConfigs = new Hashtable<String, JexXMLConfig>();
      }

      return _hashConfigs;
    }
  }

}
