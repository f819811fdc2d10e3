/*
 * Describes one service: its id, name, task, package, flags, optional time window, string
 * parameters, and ordered lists of business and system services to run before and after it. The
 * config constructor reads all of this from the jex section of a JexConfig, resolving the task and
 * the before and after business services through JexSystem. The other constructors take the values
 * directly. Each of the four service lists starts null and is created on its first add, with a has
 * method reporting whether it exists, a count and an indexed get.
 */
package jex.sys.info;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jex.exception.JexException;
import jex.sys.JexSystem;
import jex.util.JexUtil;
import jex.util.StringUtil;
import jex.util.config.impl.JexConfig;

/**
 * Jex Service Info. 
 */
public class JexServiceInfo {
	public static final String KEY_ID = "id";
	public static final String KEY_NAME = "name";

	/**
	 * KEY_PARAMETER, KEY_BEFOR_BIZ and KEY_AFTER_BIZ name subsections whose keys are listed, while
	 * the other keys name single values in the jex section.
	 */
	public static final String KEY_TASK_ID = "taskid";
	public static final String KEY_PACKAGE = "package";
	public static final String KEY_USE_YN = "svc_use_yn";
	public static final String KEY_MNT_LOG_YN = "mnt_log_yn";
	public static final String KEY_BEFOR_BIZ = "beforebiz";
	public static final String KEY_AFTER_BIZ = "afterbiz";
	public static final String KEY_PARAMETER = "parameter";

    protected String _strId = null;
    protected String _strName = null;

    protected String _strMethodName = null;
    protected Method _methodService = null;

    protected Map<String, String> _attribute = null;

    protected List<JexServiceInfo> _bizPrefixService = null;
    protected List<JexServiceInfo> _bizSuffixService = null;
    protected List<JexServiceInfo> _sysPrefixService = null;
    protected List<JexServiceInfo> _sysSuffixService = null;

    protected JexTaskInfo _taskInfo;
    
    protected String _strPakageName = null;
    
    protected boolean _bSvcUseYn = true;

    protected JexServiceTimeInfo _serviceTimeInfo = null;
    
    protected boolean _bMonitoringLog = true;
    
    public JexServiceInfo(JexConfig config) throws JexException {

        String strSvcName = null;
        String strTaskId = null;
        String strPackaeg = null;
        boolean bSvcUseYn = true;
        boolean bMonitoringLog = true;
        Map<String, String> map = null;
        JexTaskInfo taskInfo = null;
        JexServiceTimeInfo timeInfo = null;

        // Only the id goes through null2void and is trimmed; the name, task id and package are
        // kept exactly as read.
        String strId = StringUtil.null2void(config.get("jex", KEY_ID)).trim();

        // Name
        strSvcName = config.get("jex", KEY_NAME);
        // Task Id
        strTaskId = config.get("jex", KEY_TASK_ID);
        // Pakage Name
        strPackaeg = config.get("jex", KEY_PACKAGE);

        // Task Class Info
        if (!StringUtil.isBlank(strTaskId)) {
            // The task is looked up only for a non-blank task id; otherwise the service has no
            // task.
            taskInfo = JexSystem.getTaskInfo(strTaskId);
        }

        // svcUseYn
        bSvcUseYn = JexUtil.toBoolean(config.get("jex", KEY_USE_YN), true);

        // Monitoring Log. 
        bMonitoringLog = JexUtil.toBoolean(config.get("jex", KEY_MNT_LOG_YN), true);
        
        // Service Time Check 정보
        timeInfo = JexServiceTimeInfo.parserJexServiceTimeInfo(config);

        // Parameter
        List<String> list = config.keys("jex/" + KEY_PARAMETER);
        // Parameters are the keys under jex/parameter with their values; blank keys are skipped,
        // and the map stays null when the subsection lists no keys.
        if (list != null && list.size() > 0) {
            Iterator<String> ite = list.iterator();
            map = new HashMap<String, String>();
            while (ite.hasNext()) {
                String strKey = ite.next();
                if (StringUtil.isBlank(strKey)) {
                    continue;
                }

                String strValue = config.get("jex/" + KEY_PARAMETER, strKey);
                map.put(strKey, strValue);
            }
        }
        
        // Before 업무 Service.
        list = config.keys("jex/" + KEY_BEFOR_BIZ);
        // Each non-blank key is taken as a service id, resolved through JexSystem.getServiceInfo
        // and appended as returned, in the order the keys are listed.
        if (list != null && list.size() > 0) {
            Iterator<String> ite = list.iterator();
            while (ite.hasNext()) {
                String strKey = ite.next();
                if (StringUtil.isBlank(strKey)) {
                    continue;
                }
                
                JexServiceInfo subInfo = JexSystem.getServiceInfo(strKey);
                addBeforeBizService(subInfo);
            }
        }
        
        // After 업무 Service.
        list = config.keys("jex/" + KEY_AFTER_BIZ);
        if (list != null && list.size() > 0) {
            Iterator<String> ite = list.iterator();
            while (ite.hasNext()) {
                String strKey = ite.next();
                if (StringUtil.isBlank(strKey)) {
                    continue;
                }
                
                JexServiceInfo subInfo = JexSystem.getServiceInfo(strKey);
                addAfterBizService(subInfo);
            }
        }


        // Fields are assigned only after all reading is done, while the before and after lists
        // were already filled by the add calls above.
        _strId = strId;
        _strName = strSvcName;
        _attribute = map;
        _taskInfo = taskInfo;
        _strPakageName = strPackaeg;
        _bSvcUseYn = bSvcUseYn;
        _serviceTimeInfo = timeInfo;
        _bMonitoringLog = bMonitoringLog;
    }

    /**
     * Leaves the task, package, parameters and time window null, and both flags true.
     */
    public JexServiceInfo(String id, String name) {
        _strId = id;
        _strName = name;
    }

    public JexServiceInfo(String id, String name, JexTaskInfo taskInfo, String packageName, boolean svcuseryn, boolean monitoringLog, JexServiceTimeInfo timeInfo, Map<String, String> att) {
        _strId = id;
        _strName = name;
        _attribute = att;
        _taskInfo = taskInfo;
        _strPakageName = packageName;
        _bSvcUseYn = svcuseryn;
        _serviceTimeInfo = timeInfo;
        _bMonitoringLog = monitoringLog;
    }

    public boolean isMonitoringLog() {
        return _bMonitoringLog;
    }

    public String getId() {
        return _strId;
    }

    public String getName() {
        return _strName;
    }

    public String getPakageName() {
        return _strPakageName;
    }

    public JexTaskInfo getTaskInfo() {
        return _taskInfo;
    }


    public Method getServiceMethod() {
        return _methodService;
    }

    public String getMethodName() {
        return _strMethodName;
    }

    /**
     * Returns null both when no parameters were configured and when the key is absent.
     */
    public String getAttribute(String key) {
        if (_attribute == null) {
            return null;
        }
        return _attribute.get(key);
    }

    /**
     * Returns null rather than an empty iterator when no parameters were configured.
     */
    public Iterator<String> getAttributes() {
        if (_attribute == null) {
            return null;
        }
        return _attribute.keySet().iterator();
    }

    public void addBeforeBizService(JexServiceInfo info) {
        if (_bizPrefixService == null) {
            _bizPrefixService = new LinkedList<JexServiceInfo>();
        }
        _bizPrefixService.add(info);
    }

    /**
     * The list stays null until addBeforeBizService has run once, so check hasBizPrefixService
     * before calling this or the count method.
     */
    public JexServiceInfo getBizPrefixService(int i) {
        return _bizPrefixService.get(i);
    }

    /**
     * True once the list exists; since nothing here removes entries, true means at least one add
     * has happened.
     */
    public boolean hasBizPrefixService() {
        if (_bizPrefixService != null) {
            return true;
        }
        return false;
    }

    public int getBizPrefixServiceCount() {
        return _bizPrefixService.size();
    }

    public void addAfterBizService(JexServiceInfo info) {
        if (_bizSuffixService == null) {
            _bizSuffixService = new LinkedList<JexServiceInfo>();
        }
        _bizSuffixService.add(info);
    }

    public JexServiceInfo getBizSuffixService(int i) {
        return _bizSuffixService.get(i);
    }

    public boolean hasBizSuffixService() {
        if (_bizSuffixService != null) {
            return true;
        }
        return false;
    }

    public int getBizSuffixServiceCount() {
        return _bizSuffixService.size();
    }

    /**
     * The config constructor does not fill the system prefix and suffix lists; only calls to these
     * add methods populate them.
     */
    public void addBeforeSysService(JexServiceInfo info) {
        if (_sysPrefixService == null) {
            _sysPrefixService = new LinkedList<JexServiceInfo>();
        }
        _sysPrefixService.add(info);
    }

    public JexServiceInfo getSysPrefixService(int i) {
        return _sysPrefixService.get(i);
    }

    public boolean hasSysPrefixService() {
        if (_sysPrefixService != null) {
            return true;
        }
        return false;
    }

    public int getSysPrefixServiceCount() {
        return _sysPrefixService.size();
    }

    public void addAfterSysService(JexServiceInfo info) {
        if (_sysSuffixService == null) {
            _sysSuffixService = new LinkedList<JexServiceInfo>();
        }
        _sysSuffixService.add(info);
    }

    public JexServiceInfo getSysSuffixService(int i) {
        return _sysSuffixService.get(i);
    }

    public boolean hasSysSuffixService() {
        if (_sysSuffixService != null) {
            return true;
        }
        return false;
    }

    public int getSysSuffixServiceCount() {
        return _sysSuffixService.size();
    }
    
    /**
     * From svc_use_yn, with true as the default when read from config.
     */
    public boolean isSvcUseYn() {
        return _bSvcUseYn;
    }
    
    /**
     * From the config constructor, this is null unless svc_time_ctrl_yn is y or h.
     */
    public JexServiceTimeInfo getServiceTimeInfo() {
        return _serviceTimeInfo;
    }
}
