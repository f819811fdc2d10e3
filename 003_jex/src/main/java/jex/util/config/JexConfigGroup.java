/*
 * Combines several JexConfig sources into one view that is itself a JexConfig. Sources are queried
 * in the order addConfig received them, after makeKey prefixes the group with the optional root
 * tag. Single-value lookups return the first source's usable answer, and getAttributes merges maps
 * so that earlier sources win. The list lookups take the union of every source's list, dropping
 * duplicates while keeping first-seen order.
 */
package jex.util.config;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import jex.util.StringUtil;
import jex.util.config.impl.JexConfig;

public class JexConfigGroup extends JexConfig {
  /**
   * Registration order in this list is the priority order for every lookup.
   */
  private List<JexConfig> _listConfig = null;
  private String _strRootTag = null;

  public JexConfigGroup() {
    this(null);
  }

  public JexConfigGroup(String rootTag) {
    _listConfig = new Vector<JexConfig>();

    _strRootTag = rootTag;
  }

  public void setRootTag(String root) {
    _strRootTag = root;
  }

  public String getRootTag() {
    return _strRootTag;
  }

  public void addConfig(JexConfig config) {
    if (config == null) {
      return;
    }

    _listConfig.add(config);
  }

  /**
   * Builds the group path each source sees. With root "jex", both "code" and "/code" give
   * "jex/code", and a blank group gives just "jex". With no root, the group passes through
   * unchanged, null included.
   */
  private String makeKey(String group) {
    if (_strRootTag == null) {
      return group;
    }

    String result = _strRootTag;

    if (!StringUtil.isBlank(group)) {
      if (group.charAt(0) == '/') {
        result += group;
      } else {
        result += "/";
        result += group;
      }
    }

    return result;
  }

  @Override
  public String get(String group, String id) {
    String result = null;
    String strGroup = makeKey(group);

    JexConfig config = null;
    for (Iterator ite = _listConfig.iterator(); ite.hasNext();) {
      config = (JexConfig) ite.next();
      result = config.get(strGroup, id);

      // The first source whose result StringUtil.isNull does not reject wins, and later sources
      // are never asked.
      if (!StringUtil.isNull(result)) {
        return result;
      }
    }
    return null;
  }

  @Override
  public String get(String group, String id, String def) {
    String result = null;
    String strGroup = makeKey(group);
    JexConfig config = null;
    for (Iterator ite = _listConfig.iterator(); ite.hasNext();) {
      config = (JexConfig) ite.next();
      // Each source gets null as its default so that its own fallback cannot end the search early;
      // def is used only when no source answers.
      result = config.get(strGroup, id, null);

      if (!StringUtil.isNull(result)) {
        return result;
      }
    }

    return def;
  }

  @Override
  public Map<String, String> get(String group) {
    Map<String, String> result = null;
    String strGroup = makeKey(group);

    JexConfig config = null;
    for (Iterator ite = _listConfig.iterator(); ite.hasNext();) {
      config = (JexConfig) ite.next();
      result = config.get(strGroup);

      if (!StringUtil.isNull(result)) {
        return result;
      }
    }
    return null;
  }

  @Override
  public Map<String, String> getAttributes(String group) {
    Map<String, String> result = new ConcurrentHashMap<String, String>();
    Map<String, String> mapTmp = null;
    String strGroup = makeKey(group);

    JexConfig config = null;

    // 역순으로 파일목록 조회.(먼저 등록된 설정의 우선권이 높음)<br/><br/> <p/>
    for (int i = _listConfig.size(); i > 0; i--) {
      config = _listConfig.get(i - 1);

      mapTmp = config.getAttributes(strGroup);
      if (mapTmp != null) {
        result.putAll(mapTmp);
      }
    }
    return result;
  }

  @Override
  public List<String> getAttributeKeys(String group) {
    List<String> result = new Vector<String>();
    List<String> listTmp = null;
    String strGroup = makeKey(group);

    for (JexConfig config : _listConfig) {
      listTmp = config.getAttributeKeys(strGroup);
      if (!StringUtil.isNull(listTmp)) {
        for (String str : listTmp) {
          // indexOf keeps the union free of duplicates, at a linear cost per item.
          if (result.indexOf(str) == -1) {
            result.add(str);
          }
        }
      }
    }
    return result;
  }

  @Override
  public List<String> keys(String group) {
    List<String> result = new Vector<String>();
    List<String> listTmp = null;
    String strGroup = makeKey(group);

    for (JexConfig config : _listConfig) {
      listTmp = config.keys(strGroup);

      if (!StringUtil.isNull(listTmp)) {
        for (String str : listTmp) {
          if (result.indexOf(str) == -1) {
            result.add(str);
          }
        }
      }
    }

    return result;
  }

  @Override
  public List<String> getList(String group, String id) {
    List<String> result = new Vector<String>();
    List<String> listTmp = null;
    String strGroup = makeKey(group);

    for (JexConfig config : _listConfig) {
      listTmp = config.getList(strGroup, id);
      if (!StringUtil.isNull(listTmp)) {
        for (String str : listTmp) {
          if (result.indexOf(str) == -1) {
            result.add(str);
          }
        }
      }
    }
    return result;
  }
}
