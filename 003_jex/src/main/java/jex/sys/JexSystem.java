/*
 * Holds the framework's process-wide runtime state in one eagerly built singleton. Static
 * initialization reads system configuration into class and domain naming maps, creates the class
 * manager, run interceptor and context listeners, and turns each resource/spec entry into
 * JexResourceSpec objects. At run time the static lookups turn an id and a type into a config file
 * name, load that file, build a fully qualified class name from configured package and class
 * prefixes and suffixes, load the class and cache the info object. Domain data objects are created
 * by reflection from cached JexDomainInfo entries. A two-token queue limits holders of the license
 * lock unless the license check passes with getMaxUser below 1. A redeploy notification swaps in
 * empty business and domain caches, so later lookups reload from configuration.
 */
package jex.sys;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import jex.IJexContextListener;
import jex.JexConst;
import jex.JexContext;
import jex.data.JexData;
import jex.enums.JexLANG;
import jex.enums.JexResourceManagerType;
import jex.enums.JexResourceType;
import jex.enums.JexTransactionManager;
import jex.enums.JexType;
import jex.exception.JexResourceNotFoundException;
import jex.exception.JexRuntimeException;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.JexResourceSpec;
import jex.resource.cci.IJexConnectionEncrypt;
import jex.resource.net.socket.JexSocketFactory;
import jex.sys.excepiton.JexExceptionManager;
import jex.sys.info.JexAbstractClassInfo;
import jex.sys.info.JexBCSInfo;
import jex.sys.info.JexBatchTaskInfo;
import jex.sys.info.JexCCSInfo;
import jex.sys.info.JexDomainInfo;
import jex.sys.info.JexServiceInfo;
import jex.sys.info.JexTaskInfo;
import jex.sys.license.JexLincenseManager;
import jex.util.DateTime;
import jex.util.FileUtil;
import jex.util.StringUtil;
import jex.util.config.JexConfigManager;
import jex.util.config.impl.JexConfig;

/**
 * The constructor is private and the only instance is created in a static field below. Static
 * methods that need state reach it through _instance or getInstance(). As a deploy listener it
 * receives redeploys from JexDeployManager, which it registers with during class initialization.
 */
public class JexSystem implements IDepolyListener
{

    /**
     * Holds the same text, system, that LOG below passes to JexLogFactory as its logger name.
     */
    public static final String LOG_NAME_SYSTEM = "system";

    public static final String KEY_SYS_JEX_HOME = "JEX_HOME";

    /**
     * Has the same value as KEY_SYS_JEX_NAMESPACE. getJexSystemName reads the system property
     * under the latter constant.
     */
    public static final String KEY_JEX_SYS_NAMESPACE = "JEX_NAMESPACE";

    public static final String KEY_SYS_JEX_LICENSE_PATH = "license";

    public static final String KEY_SYS_JEX_NAMESPACE = "JEX_NAMESPACE";

    public static final String KEY_JEX_LANG = "lang";

    public static final String KEY_JEX_CLASS_MANAGER = "classmanger";

    public static final String KEY_JEX_DATABASE = "resource/database/jdbc";

    /**
     * Parent path of the resource definitions. loadResouceSpace lists its child keys as resource
     * ids, then reads attributes and parameters under resource/spec/<id>.
     */
    public static final String KEY_JEX_RESOUCE_SPEC = "resource/spec";

    /**
     * initiation reads the JexContext listener class names from the listener list under this path.
     */
    public static final String KEY_JEX_CONTEXT = "context";

    protected static final String KEY_JEX_CLASS = "class";

    protected static final String KEY_JEX_CLASS_PATH = KEY_JEX_CLASS + "/@path";

    protected static final String KEY_JEX_CLASS_TASK = KEY_JEX_CLASS + "/task";

    /**
     * getFullClassName reads these class/... package prefix and suffix keys through getClassInfo.
     * initiation fills _mapClassInfo under string literals that must stay equal to these
     * constants, or the lookups return null and the text null ends up inside class names.
     */
    protected static final String KEY_JEX_CLASS_TASK_PCK_PRE = KEY_JEX_CLASS_TASK + "/@package.prefix";

    protected static final String KEY_JEX_CLASS_TASK_PCK_SUF = KEY_JEX_CLASS_TASK + "/@package.suffix";

    protected static final String KEY_JEX_CLASS_BCS = KEY_JEX_CLASS + "/bcs";

    protected static final String KEY_JEX_CLASS_BCS_PCK_PRE = KEY_JEX_CLASS_BCS + "/@package.prefix";

    protected static final String KEY_JEX_CLASS_BCS_PCK_SUF = KEY_JEX_CLASS_BCS + "/@package.suffix";

    protected static final String KEY_JEX_CLASS_CCS = KEY_JEX_CLASS + "/ccs";

    protected static final String KEY_JEX_CLASS_CCS_PCK_PRE = KEY_JEX_CLASS_CCS + "/@package.prefix";

    protected static final String KEY_JEX_CLASS_CCS_PCK_SUF = KEY_JEX_CLASS_CCS + "/@package.suffix";

    protected static final String KEY_JEX_CLASS_BATCH = KEY_JEX_CLASS + "/batch";

    protected static final String KEY_JEX_CLASS_BATCH_PCK_PRE = KEY_JEX_CLASS_BATCH + "/@package.prefix";

    protected static final String KEY_JEX_CLASS_BATCH_PCK_SUF = KEY_JEX_CLASS_BATCH + "/@package.suffix";

    protected static final String KEY_JEX_DOMAIN = "domain";

    /**
     * The domain/... keys name package and class affixes for each kind. class.in is used for
     * IO_INPUT and class.out for every other ioType. initiation stores them in _mapDomainInfo
     * under matching string literals.
     */
    protected static final String KEY_JEX_DOMAIN_SERVICE = KEY_JEX_DOMAIN + "/service";

    protected static final String KEY_JEX_DOMAIN_SERVICE_PCK_PRE = KEY_JEX_DOMAIN_SERVICE + "/@package.prefix";

    protected static final String KEY_JEX_DOMAIN_SERVICE_PCK_SUF = KEY_JEX_DOMAIN_SERVICE + "/@package.suffix";

    protected static final String KEY_JEX_DOMAIN_SERVICE_CLS_IN_PRE = KEY_JEX_DOMAIN_SERVICE + "/@class.in.prefix";

    protected static final String KEY_JEX_DOMAIN_SERVICE_CLS_IN_SUF = KEY_JEX_DOMAIN_SERVICE + "/@class.in.suffix";

    protected static final String KEY_JEX_DOMAIN_SERVICE_CLS_OUT_PRE = KEY_JEX_DOMAIN_SERVICE + "/@class.out.prefix";

    protected static final String KEY_JEX_DOMAIN_SERVICE_CLS_OUT_SUF = KEY_JEX_DOMAIN_SERVICE + "/@class.out.suffix";

    protected static final String KEY_JEX_DOMAIN_TASK = KEY_JEX_DOMAIN + "/task";

    protected static final String KEY_JEX_DOMAIN_TASK_PCK_PRE = KEY_JEX_DOMAIN_TASK + "/@package.prefix";

    protected static final String KEY_JEX_DOMAIN_TASK_PCK_SUF = KEY_JEX_DOMAIN_TASK + "/@package.suffix";

    protected static final String KEY_JEX_DOMAIN_TASK_CLS_IN_PRE = KEY_JEX_DOMAIN_TASK + "/@class.in.prefix";

    protected static final String KEY_JEX_DOMAIN_TASK_CLS_IN_SUF = KEY_JEX_DOMAIN_TASK + "/@class.in.suffix";

    protected static final String KEY_JEX_DOMAIN_TASK_CLS_OUT_PRE = KEY_JEX_DOMAIN_TASK + "/@class.out.prefix";

    protected static final String KEY_JEX_DOMAIN_TASK_CLS_OUT_SUF = KEY_JEX_DOMAIN_TASK + "/@class.out.suffix";

    protected static final String KEY_JEX_DOMAIN_BCS = KEY_JEX_DOMAIN + "/bcs";

    protected static final String KEY_JEX_DOMAIN_BCS_PCK_PRE = KEY_JEX_DOMAIN_BCS + "/@package.prefix";

    protected static final String KEY_JEX_DOMAIN_BCS_PCK_SUF = KEY_JEX_DOMAIN_BCS + "/@package.suffix";

    protected static final String KEY_JEX_DOMAIN_BCS_CLS_IN_PRE = KEY_JEX_DOMAIN_BCS + "/@class.in.prefix";

    protected static final String KEY_JEX_DOMAIN_BCS_CLS_IN_SUF = KEY_JEX_DOMAIN_BCS + "/@class.in.suffix";

    protected static final String KEY_JEX_DOMAIN_BCS_CLS_OUT_PRE = KEY_JEX_DOMAIN_BCS + "/@class.out.prefix";

    protected static final String KEY_JEX_DOMAIN_BCS_CLS_OUT_SUF = KEY_JEX_DOMAIN_BCS + "/@class.out.suffix";

    protected static final String KEY_JEX_DOMAIN_CCS = KEY_JEX_DOMAIN + "/ccs";

    protected static final String KEY_JEX_DOMAIN_CCS_PCK_PRE = KEY_JEX_DOMAIN_CCS + "/@package.prefix";

    protected static final String KEY_JEX_DOMAIN_CCS_PCK_SUF = KEY_JEX_DOMAIN_CCS + "/@package.suffix";

    protected static final String KEY_JEX_DOMAIN_CCS_CLS_IN_PRE = KEY_JEX_DOMAIN_CCS + "/@class.in.prefix";

    protected static final String KEY_JEX_DOMAIN_CCS_CLS_IN_SUF = KEY_JEX_DOMAIN_CCS + "/@class.in.suffix";

    protected static final String KEY_JEX_DOMAIN_CCS_CLS_OUT_PRE = KEY_JEX_DOMAIN_CCS + "/@class.out.prefix";

    protected static final String KEY_JEX_DOMAIN_CCS_CLS_OUT_SUF = KEY_JEX_DOMAIN_CCS + "/@class.out.suffix";

    protected static final String KEY_JEX_DOMAIN_BATCH = KEY_JEX_DOMAIN + "/batch";

    protected static final String KEY_JEX_DOMAIN_BATCH_PCK_PRE = KEY_JEX_DOMAIN_BATCH + "/@package.prefix";

    protected static final String KEY_JEX_DOMAIN_BATCH_PCK_SUF = KEY_JEX_DOMAIN_BATCH + "/@package.suffix";

    protected static final String KEY_JEX_DOMAIN_BATCH_CLS_IN_PRE = KEY_JEX_DOMAIN_BATCH + "/@class.in.prefix";

    protected static final String KEY_JEX_DOMAIN_BATCH_CLS_IN_SUF = KEY_JEX_DOMAIN_BATCH + "/@class.in.suffix";

    protected static final String KEY_JEX_DOMAIN_BATCH_CLS_OUT_PRE = KEY_JEX_DOMAIN_BATCH + "/@class.out.prefix";

    protected static final String KEY_JEX_DOMAIN_BATCH_CLS_OUT_SUF = KEY_JEX_DOMAIN_BATCH + "/@class.out.suffix";

    protected static final String KEY_JEX_DOMAIN_IMO = KEY_JEX_DOMAIN + "/imo";

    protected static final String KEY_JEX_DOMAIN_IMO_PCK_PRE = KEY_JEX_DOMAIN_IMO + "/@package.prefix";

    protected static final String KEY_JEX_DOMAIN_IMO_PCK_SUF = KEY_JEX_DOMAIN_IMO + "/@package.suffix";

    protected static final String KEY_JEX_DOMAIN_IMO_CLS_IN_PRE = KEY_JEX_DOMAIN_IMO + "/@class.in.prefix";

    protected static final String KEY_JEX_DOMAIN_IMO_CLS_IN_SUF = KEY_JEX_DOMAIN_IMO + "/@class.in.suffix";

    protected static final String KEY_JEX_DOMAIN_IMO_CLS_OUT_PRE = KEY_JEX_DOMAIN_IMO + "/@class.out.prefix";

    protected static final String KEY_JEX_DOMAIN_IMO_CLS_OUT_SUF = KEY_JEX_DOMAIN_IMO + "/@class.out.suffix";

    protected static final String KEY_JEX_DOMAIN_IDO = KEY_JEX_DOMAIN + "/ido";

    protected static final String KEY_JEX_DOMAIN_IDO_PCK_PRE = KEY_JEX_DOMAIN_IDO + "/@package.prefix";

    protected static final String KEY_JEX_DOMAIN_IDO_PCK_SUF = KEY_JEX_DOMAIN_IDO + "/@package.suffix";

    protected static final String KEY_JEX_DOMAIN_IDO_CLS_IN_PRE = KEY_JEX_DOMAIN_IDO + "/@class.in.prefix";

    protected static final String KEY_JEX_DOMAIN_IDO_CLS_IN_SUF = KEY_JEX_DOMAIN_IDO + "/@class.in.suffix";

    protected static final String KEY_JEX_DOMAIN_IDO_CLS_OUT_PRE = KEY_JEX_DOMAIN_IDO + "/@class.out.prefix";

    protected static final String KEY_JEX_DOMAIN_IDO_CLS_OUT_SUF = KEY_JEX_DOMAIN_IDO + "/@class.out.suffix";

    protected static final String KEY_JEX_SERVICE_PATH = "service/@path";

    /**
     * Must stay above the static block. Static initializers run in text order, and initiation and
     * loadResouceSpace both log through this field.
     */
    private static final JexLogger LOG = JexLogFactory.getLogger("system", JexSystem.class);

    /**
     * Identity token handed to every caller of getLicenseLock when the license is unlimited.
     * releaseLicenseLock recognizes it by reference and never puts it into the queue.
     */
    private static final Object UNLIMITED_LOCK = new Object();

    /**
     * Created eagerly during class initialization. Its instance maps are built by the constructor
     * before the static block below fills them.
     */
    private static JexSystem _instance = new JexSystem();

    // JexResourceSpce 정보 저장 Resource pool
    private Map<String, JexResourceSpec> _poolSpec = new HashMap<String, JexResourceSpec>();

    // TASK, BCS, CCS 에서 관리하는 Domain 정보를 저장함
    private Map<String, JexDomainInfo> _poolDomainInfo = new ConcurrentHashMap<String, JexDomainInfo>();

    // TASK, BCS, CCS 에서 관리하는 클래스 정보를 저장함
    private Map<String, Object> _poolBusinessInfo = new ConcurrentHashMap<String, Object>();

    // 업무 로직 수행 invoker
    private IJexRunInterceptor _runInterceptor = null;

    // 설정에 정의된 클래스 정보
    private Map<String, String> _mapClassInfo = new HashMap<String, String>();

    // 설정에 정의된 DOMAIN 정보
    private Map<String, String> _mapDomainInfo = new HashMap<String, String>();

    // 클래스 정보 파일 경로
    private String _strClassInfoPath = null;

    // 서비스 정보 파일 경로
    private String _strServiceInfoPath = null;

    // 클래스 로더
    private IJexBIZClassManager _classManager = null;

    // 오류 코드 키
    private String _strErrorCodeKey = null;

    /**
     * Set once in initiation from the lang setting and returned by getDefaultLang.
     */
    private JexLANG _defaultLang = null;

    /**
     * Root temporary directory chosen in loadResouceSpace and returned by getTempPath.
     */
    private File _fileTempPath = null;
    
    /**
     * Holds two token objects when created. It stays null when the license check passes with
     * getMaxUser below 1; in that case getLicenseLock returns UNLIMITED_LOCK and does not poll it,
     * as long as the license answers stay the same.
     */
    private BlockingQueue<Object> _queueLicenseLock = null;
    
    /**
     * Order matters. initiation first builds the class manager and naming maps, then
     * loadResouceSpace creates the temp folder and resource specs. Only after both does the
     * instance join JexDeployManager, so redeploy callbacks can reach it only once setup is
     * finished.
     */
    static
    {
        _instance.initiation();

        _instance.loadResouceSpace();

        JexDeployManager.addDeployListener(_instance);
    }

    /**
     * Returns the eagerly built singleton, which is set as soon as the class is initialized.
     */
    public static JexSystem getInstance()
    {
        return _instance;
    }

    /**
     * Private, so _instance stays the sole instance. All setup happens in initiation and
     * loadResouceSpace, not here.
     */
    private JexSystem()
    {
    }

    /*
     * (non-Javadoc)
     *
     * @see jex.sys.IDepolyListener#redepoly()
     */
    public void redepoly()
    {
        // Clears only the business and domain caches. Resource specs, naming maps, the class
        // manager and the interceptor stay as they were, so after a redeploy only lookups by id
        // reload from configuration.
        if (LOG.isDebug())
        {
            LOG.debug("JexSystem ::  redepoly()");
        }
        // 관련된 모든 정보를 정리
        Map<?, ?> mapTmp = _poolBusinessInfo;
        // The field points at a fresh map before the old one is cleared. A concurrent lookup sees
        // either the new empty map or the old one. Anything it adds to the old map is no longer
        // reachable through the field, and the next lookup rebuilds it.
        _poolBusinessInfo = new ConcurrentHashMap<String, Object>();
        try
        {
            // Errors while clearing are swallowed so the domain cache below is still replaced.
            mapTmp.clear();
        }
        catch (Throwable e)
        {
            // 정리 중 오류는 무시
        }

        // Same swap-then-clear step for the domain cache, whose keys are class names or the
        // composed type, id, ioType and parent-package keys.
        mapTmp = _poolDomainInfo;

        _poolDomainInfo = new ConcurrentHashMap<String, JexDomainInfo>();
        try
        {
            mapTmp.clear();
        }
        catch (Throwable e)
        {
            // 정리 중 오류는 무시
        }

    }

    /**
     * Runs once from the static block, before loadResouceSpace. Steps in order: license queue,
     * language, class manager, run interceptor, error-code key, class and domain naming maps, info
     * paths, then context listeners.
     */
    private void initiation()
    {
    	
    	// The queue is created unless the license check passes with getMaxUser below 1. For
    	// example, a failed check creates it, and so does a passing check with a limit of 5. Its
    	// size stays at two tokens whatever getMaxUser returns.
    	if (!JexLincenseManager.getInstance().checkLicense() || JexLincenseManager.getInstance().getMaxUser() > 0)
    	{
            // Capacity 2 matches the two tokens added below, so the queue starts full. add in
            // releaseLicenseLock throws IllegalStateException if a third object is offered.
            _queueLicenseLock = new LinkedBlockingQueue<Object>(2);
            for (int i = 0; i < 2; i++)
            {
                _queueLicenseLock.add(new Object());
            }
    	}
        
        
        
        // The lang value goes through JexLANG.toValue with JexLANG.KR as the second argument, and
        // the result is kept for getDefaultLang.
        String strLang = JexSystemConfig.get(JexSystem.KEY_JEX_LANG, "default");
        _defaultLang = JexLANG.toValue(strLang, JexLANG.KR);
        
        String strClassManager = JexSystemConfig.get(KEY_JEX_CLASS_MANAGER, "class");
        LOG.info("KEY_JEX_CLASS_MANAGER :: " + strClassManager);
        // A blank setting leaves _classManager null and startup goes on. A name that cannot be
        // loaded, instantiated or cast ends the JVM with exit code -1 below.
        if (!(StringUtil.isBlank(strClassManager)))
        {
            try
            {
                // newInstance calls the no-argument constructor, so the configured class needs one
                // and must implement IJexBIZClassManager.
                _classManager = (IJexBIZClassManager)JexSystemClassManager.getClass(strClassManager).newInstance();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                LOG.fatal("시스템 관리 ClassManager 생성중 오류가 발생하였습니다.", e);
                System.exit(-1);
            }
        }

        String strRunInterceptor = JexSystemConfig.get("RunInterceptor", "class");
        // Same rule for the run interceptor. A blank value leaves getRunInterceptor returning
        // null, and a failing class name exits with -1.
        if (!(StringUtil.isBlank(strRunInterceptor)))
        {
            try
            {
                _runInterceptor = (IJexRunInterceptor)JexSystemClassManager.getClass(strRunInterceptor).newInstance();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                LOG.fatal("시스템 모니터링  JexRunInterceptor 생성중 오류가 발생하였습니다.", e);
                System.exit(-1);
            }
        }

        _strErrorCodeKey = JexSystemConfig.get("error_info", "key");

        // A blank error_info key falls back to RSPS_CD, which getErrorCodeKey then returns.
        if (StringUtil.isBlank(_strErrorCodeKey))
        {
            _strErrorCodeKey = "RSPS_CD";
        }

        // 사용자 정의 클래스 정보를 읽음
        LOG.info("CLASS INFO LOAD :: START");

        // Eight class entries are read, a package prefix and suffix for each of bcs, ccs, task and
        // batch. Each is read with an empty third argument and stored under a literal key equal to
        // one of the KEY_JEX_CLASS_..._PCK constants, which getFullClassName later reads.
        _mapClassInfo.put("class/bcs/@package.prefix", JexSystemConfig.get("class/bcs/@package.prefix", null, ""));

        _mapClassInfo.put("class/bcs/@package.suffix", JexSystemConfig.get("class/bcs/@package.suffix", null, ""));

        _mapClassInfo.put("class/ccs/@package.prefix", JexSystemConfig.get("class/ccs/@package.prefix", null, ""));

        _mapClassInfo.put("class/ccs/@package.suffix", JexSystemConfig.get("class/ccs/@package.suffix", null, ""));

        _mapClassInfo.put("class/task/@package.prefix", JexSystemConfig.get("class/task/@package.prefix", null, ""));

        _mapClassInfo.put("class/task/@package.suffix", JexSystemConfig.get("class/task/@package.suffix", null, ""));

        _mapClassInfo.put("class/batch/@package.prefix", JexSystemConfig.get("class/batch/@package.prefix", null, ""));

        _mapClassInfo.put("class/batch/@package.suffix", JexSystemConfig.get("class/batch/@package.suffix", null, ""));

        // Domain 관련 정보를 저장
        _mapDomainInfo.put("domain/service/@class.in.prefix",
                           JexSystemConfig.get("domain/service/@class.in.prefix", null, ""));

        // Each of seven domain kinds gets six entries: class.in and class.out prefix and suffix,
        // plus package prefix and suffix. That makes 42 entries, stored under literals matching
        // the KEY_JEX_DOMAIN constants.
        _mapDomainInfo.put("domain/service/@class.in.suffix",
                           JexSystemConfig.get("domain/service/@class.in.suffix", null, ""));

        _mapDomainInfo.put("domain/service/@class.out.prefix",
                           JexSystemConfig.get("domain/service/@class.out.prefix", null, ""));

        _mapDomainInfo.put("domain/service/@class.out.suffix",
                           JexSystemConfig.get("domain/service/@class.out.suffix", null, ""));

        _mapDomainInfo.put("domain/service/@package.prefix",
                           JexSystemConfig.get("domain/service/@package.prefix", null, ""));

        _mapDomainInfo.put("domain/service/@package.suffix",
                           JexSystemConfig.get("domain/service/@package.suffix", null, ""));

        _mapDomainInfo.put("domain/bcs/@class.in.prefix",
                           JexSystemConfig.get("domain/bcs/@class.in.prefix", null, ""));

        _mapDomainInfo.put("domain/bcs/@class.in.suffix",
                           JexSystemConfig.get("domain/bcs/@class.in.suffix", null, ""));

        _mapDomainInfo.put("domain/bcs/@class.out.prefix",
                           JexSystemConfig.get("domain/bcs/@class.out.prefix", null, ""));

        _mapDomainInfo.put("domain/bcs/@class.out.suffix",
                           JexSystemConfig.get("domain/bcs/@class.out.suffix", null, ""));

        _mapDomainInfo.put("domain/bcs/@package.prefix",
                           JexSystemConfig.get("domain/bcs/@package.prefix", null, ""));

        _mapDomainInfo.put("domain/bcs/@package.suffix",
                           JexSystemConfig.get("domain/bcs/@package.suffix", null, ""));

        _mapDomainInfo.put("domain/ccs/@class.in.prefix",
                           JexSystemConfig.get("domain/ccs/@class.in.prefix", null, ""));

        _mapDomainInfo.put("domain/ccs/@class.in.suffix",
                           JexSystemConfig.get("domain/ccs/@class.in.suffix", null, ""));

        _mapDomainInfo.put("domain/ccs/@class.out.prefix",
                           JexSystemConfig.get("domain/ccs/@class.out.prefix", null, ""));

        _mapDomainInfo.put("domain/ccs/@class.out.suffix",
                           JexSystemConfig.get("domain/ccs/@class.out.suffix", null, ""));

        _mapDomainInfo.put("domain/ccs/@package.prefix",
                           JexSystemConfig.get("domain/ccs/@package.prefix", null, ""));

        _mapDomainInfo.put("domain/ccs/@package.suffix",
                           JexSystemConfig.get("domain/ccs/@package.suffix", null, ""));

        _mapDomainInfo.put("domain/batch/@class.in.prefix",
                           JexSystemConfig.get("domain/batch/@class.in.prefix", null, ""));

        _mapDomainInfo.put("domain/batch/@class.in.suffix",
                           JexSystemConfig.get("domain/batch/@class.in.suffix", null, ""));

        _mapDomainInfo.put("domain/batch/@class.out.prefix",
                           JexSystemConfig.get("domain/batch/@class.out.prefix", null, ""));

        _mapDomainInfo.put("domain/batch/@class.out.suffix",
                           JexSystemConfig.get("domain/batch/@class.out.suffix", null, ""));

        _mapDomainInfo.put("domain/batch/@package.prefix",
                           JexSystemConfig.get("domain/batch/@package.prefix", null, ""));

        _mapDomainInfo.put("domain/batch/@package.suffix",
                           JexSystemConfig.get("domain/batch/@package.suffix", null, ""));

        _mapDomainInfo.put("domain/task/@class.in.prefix",
                           JexSystemConfig.get("domain/task/@class.in.prefix", null, ""));

        _mapDomainInfo.put("domain/task/@class.in.suffix",
                           JexSystemConfig.get("domain/task/@class.in.suffix", null, ""));

        _mapDomainInfo.put("domain/task/@class.out.prefix",
                           JexSystemConfig.get("domain/task/@class.out.prefix", null, ""));

        _mapDomainInfo.put("domain/task/@class.out.suffix",
                           JexSystemConfig.get("domain/task/@class.out.suffix", null, ""));

        _mapDomainInfo.put("domain/task/@package.prefix",
                           JexSystemConfig.get("domain/task/@package.prefix", null, ""));

        _mapDomainInfo.put("domain/task/@package.suffix",
                           JexSystemConfig.get("domain/task/@package.suffix", null, ""));

        _mapDomainInfo.put("domain/imo/@class.in.prefix",
                           JexSystemConfig.get("domain/imo/@class.in.prefix", null, ""));

        _mapDomainInfo.put("domain/imo/@class.in.suffix",
                           JexSystemConfig.get("domain/imo/@class.in.suffix", null, ""));

        _mapDomainInfo.put("domain/imo/@class.out.prefix",
                           JexSystemConfig.get("domain/imo/@class.out.prefix", null, ""));

        _mapDomainInfo.put("domain/imo/@class.out.suffix",
                           JexSystemConfig.get("domain/imo/@class.out.suffix", null, ""));

        _mapDomainInfo.put("domain/imo/@package.prefix",
                           JexSystemConfig.get("domain/imo/@package.prefix", null, ""));

        _mapDomainInfo.put("domain/imo/@package.suffix",
                           JexSystemConfig.get("domain/imo/@package.suffix", null, ""));

        _mapDomainInfo.put("domain/ido/@class.in.prefix",
                           JexSystemConfig.get("domain/ido/@class.in.prefix", null, ""));

        _mapDomainInfo.put("domain/ido/@class.in.suffix",
                           JexSystemConfig.get("domain/ido/@class.in.suffix", null, ""));

        _mapDomainInfo.put("domain/ido/@class.out.prefix",
                           JexSystemConfig.get("domain/ido/@class.out.prefix", null, ""));

        _mapDomainInfo.put("domain/ido/@class.out.suffix",
                           JexSystemConfig.get("domain/ido/@class.out.suffix", null, ""));

        _mapDomainInfo.put("domain/ido/@package.prefix",
                           JexSystemConfig.get("domain/ido/@package.prefix", null, ""));

        _mapDomainInfo.put("domain/ido/@package.suffix",
                           JexSystemConfig.get("domain/ido/@package.suffix", null, ""));

        LOG.info("CLASS INFO LOAD :: END");

        // Both paths are read once here and are not refreshed by redepoly. getJexAbstractClassInfo
        // and getJexServiceInfo pass them to JexConfigManager as the folders for the per-id XML
        // files.
        _strClassInfoPath = JexSystemConfig.get(KEY_JEX_CLASS_PATH, null, "");

        _strServiceInfoPath = JexSystemConfig.get(KEY_JEX_SERVICE_PATH, null, "");

        LOG.info("ClassInfoPath :: " + _strClassInfoPath);

        // Context Listener
        List<String> contextListener = JexSystemConfig.getList(JexSystem.KEY_JEX_CONTEXT, "listener");
        // With no listener list, initiation ends here. This is its last step, so nothing else is
        // skipped.
        if (contextListener == null)
        {
            return;
        }
        // Jex Context Listener
        for (int i = 0; i < contextListener.size(); i++)
        {
            String strTmp = contextListener.get(i);
            // Blank names are skipped. Listeners are added to JexContext in list order and are not
            // kept in this class.
            if (!(StringUtil.isBlank(strTmp)))
            {
                try
                {
                    Class<?> classListener = JexSystemClassManager.getClass(strTmp);
                    JexContext.addJexContextListener((IJexContextListener)classListener.newInstance());

                    if (LOG.isDebug())
                    {
                        LOG.debug("JEXContext Listener Load [" + strTmp + "]");
                    }
                }
                catch (Throwable t)
                {
                    // A listener that fails to load, instantiate or cast is logged, and the loop
                    // goes on, so one bad entry does not stop the rest.
                    LOG.error("JEXContext Listener Load error [" + strTmp + "]", t);
                }
            }
        }

    }

    /**
     * Resouce 생성
     */
    private void loadResouceSpace()
    {

        // Asks FileUtil for a temp folder named with prefix jex_temp_root_ and a suffix of an
        // underscore plus the formatted date.
        try
        {
            _fileTempPath =
                FileUtil.createTempDirectory("jex_temp_root_",
                                             "_" + DateTime.getInstance().getDate("yyyymmdd"), null);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // On IOException a folder named jex_temp_root, relative to the working directory, is
            // used instead. The mkdirs result is not checked.
            _fileTempPath = new File("jex_temp_root");
            _fileTempPath.mkdirs();
        }

        // The keys under resource/spec are resource ids. With none, the method returns before the
        // loop and before JexSocketFactory.getInstance() at the end.
        List<String> list = JexSystemConfig.keys(JexSystem.KEY_JEX_RESOUCE_SPEC);

        if (list == null || list.isEmpty())
        {
            return;
        }
        Iterator<String> ite = list.iterator();
        Iterator<String> ite2 = null;
        List<String> list2 = null;

        String strKey = null;
        String strValue = null;
        String strSingle = null;
        String strType = null;
        String strVendor = null;
        String strResource = null;
        // nCount counts every entry, skipped ones included, so each warning gives the 1-based
        // position in the list.
        int nCount = 0;

        JexResourceSpec spec = null;
        JexResourceSpec subspec = null;

        JexResourceType rtype = null;
        String strClass = null;
        IJexConnectionEncrypt encrypt = null;
        Class<?> userClass = null;

        while (ite.hasNext())
        {
            // Any Throwable in one entry, from a class that will not load to a failing encrypt
            // constructor, is logged, and the loop continues with the next id. Specs already put
            // in the pool stay there.
            try
            {
                strKey = ite.next();
                nCount++;

                // A blank id, a missing single or type attribute, or an unknown type each log a
                // warning and skip the entry without throwing.
                if (StringUtil.isBlank(strKey))
                {
                    LOG.warn(nCount + " 번째 Resouce 정보에 id 가 선언되지 않았습니다.");
                    continue;
                }

                Map<String, String> attribute = JexSystemConfig.getAttributes(JexSystem.KEY_JEX_RESOUCE_SPEC + "/" + strKey);

                strSingle = attribute.get("single");
                if (StringUtil.isBlank(strSingle))
                {
                    LOG.warn(nCount + " 번째 Resouce 정보에 single 이 선언되지 않았습니다.");
                    continue;
                }

                strType = attribute.get("type");
                if (StringUtil.isBlank(strType))
                {
                    LOG.warn(nCount + " 번째 Resouce 정보에 type 이 선언되지 않았습니다.");
                    continue;
                }

                // resource is optional and passed through as read, possibly null.
                strResource = attribute.get("resource");

                // type is matched ignoring case, so DATABASE, database and Database all map to
                // JexResourceType.DATABASE.
                if ("database".equalsIgnoreCase(strType))
                {
                    rtype = JexResourceType.DATABASE;
                }
                else if ("net".equalsIgnoreCase(strType))
                {
                    rtype = JexResourceType.NET;
                }
                else if ("file".equalsIgnoreCase(strType))
                {
                    rtype = JexResourceType.FILE;
                }
                else if ("stream".equalsIgnoreCase(strType))
                {
                    rtype = JexResourceType.STREAM;
                }
                else
                {
                    LOG.warn(nCount + " 번째 Resouce 정보에 type 을 알수가 없습니다.[" + strType + "]");
                    continue;
                }

                // userClass is optional. It is set back to null when absent, because these
                // variables live outside the loop and would otherwise carry a class over from an
                // earlier entry.
                strClass = attribute.get("userClass");

                if (!(StringUtil.isBlank(strClass)))
                {
                    userClass = JexSystemClassManager.getClass(strClass);
                }
                else
                {
                    userClass = null;
                }

                // strClass is reused for the encryptClass name, and vander is read now, before
                // attribute is rebound to the parameter map below.
                strClass = attribute.get("encryptClass");
                strVendor = attribute.get("vander");

                list2 = JexSystemConfig.keys(JexSystem.KEY_JEX_RESOUCE_SPEC + "/" + strKey + "/parameters");
                // Every read from the entry's attribute map is done by this point, so the variable
                // is reused for the parameters.
                attribute = new HashMap<String, String>();

                if (list2 != null)
                {
                    ite2 = list2.iterator();
                    while (ite2.hasNext())
                    {
                        String strTmp = ite2.next();
                        strValue =
                                JexSystemConfig.get(JexSystem.KEY_JEX_RESOUCE_SPEC + "/" + strKey + "/parameters",
                                                    strTmp);

                        // Each parameter key is read on its own and only non-blank values are
                        // kept, so a blank parameter is absent from the spec rather than present
                        // as an empty value.
                        if (!(StringUtil.isBlank(strValue)))
                        {
                            attribute.put(strTmp, strValue);
                        }

                    }
                }

                // The encrypt object is created once per entry and set back to null when no class
                // is named, for the same carry-over reason as userClass.
                if (!(StringUtil.isBlank(strClass)))
                {
                    encrypt = (IJexConnectionEncrypt)JexSystemClassManager.getClass(strClass).newInstance();
                }
                else
                {
                    encrypt = null;
                }

                // single is true only for the text true in any letter case. Any other value, such
                // as yes, gives false.
                spec =
                        new JexResourceSpec(strKey, "true".equalsIgnoreCase(strSingle), strResource, strVendor,
                                            userClass, rtype, encrypt, JexResourceManagerType.ROOT, attribute);

                // put replaces any earlier spec with the same id, so a later entry wins.
                _poolSpec.put(strKey, spec);

                // A database entry also yields three derived specs, each with single false. For id
                // main the pool gets main (ROOT), main_BCS and main_CCS (SUB), and main_SYSTEM
                // (ROOT). The same parameter map and encrypt object are passed to all four
                // constructors.
                if (spec.getResourceType() == JexResourceType.DATABASE)
                {
                    subspec =
                            new JexResourceSpec(strKey + "_BCS", false, strResource, strVendor, userClass,
                                                JexResourceType.DATABASE, encrypt, JexResourceManagerType.SUB, attribute);
                    _poolSpec.put(subspec.getId(), subspec);

                    subspec =
                            new JexResourceSpec(strKey + "_CCS", false, strResource, strVendor, userClass,
                                                JexResourceType.DATABASE, encrypt, JexResourceManagerType.SUB, attribute);
                    _poolSpec.put(subspec.getId(), subspec);
                    
                    subspec =
                        new JexResourceSpec(strKey + "_SYSTEM", false, strResource, strVendor, userClass,
                                            JexResourceType.DATABASE, encrypt, JexResourceManagerType.ROOT, attribute);
                    _poolSpec.put(subspec.getId(), subspec);
                    
                }

                if (LOG.isInfo())
                {
                    LOG.info("create resouce :" + spec);
                }
            }
            catch (Throwable t)
            {
                if (LOG.isError())
                {
                    LOG.error("리소스 생성중 오류", t);
                }
            }
        }

        // Logs the whole pool once the loop ends. The socket factory singleton is then obtained,
        // which happens only when at least one resource key existed.
        if (LOG.isInfo())
        {
            LOG.info("System Resouce :" + _poolSpec);
        }
        // 소켓 연결 정보 생성
        JexSocketFactory.getInstance();
    }

    /**
     * Temp Directory Path
     * 
     * @return
     */
    public static File getTempPath()
    {
        // Returns the folder set during class initialization, or the jex_temp_root fallback.
        return _instance._fileTempPath;
    }
    
    /**
     * Returns UNLIMITED_LOCK when the license check passes with getMaxUser below 1. Otherwise it
     * takes a token from the two-slot queue. poll does not wait, so a third caller gets null while
     * both tokens are out, and null means no token was taken.
     */
    public static Object getLicenseLock()
    {
    	
    	// For whole-number limits this test is the negation of the one in initiation. The queue
    	// therefore exists whenever the poll below runs, provided the license manager answers the
    	// same way both times.
    	if (JexLincenseManager.getInstance().checkLicense() && JexLincenseManager.getInstance().getMaxUser() < 1)
    	{
    		return UNLIMITED_LOCK;
    	}
    	
        return _instance._queueLicenseLock.poll();
    }

    /**
     * Gives a token back. null, returned by getLicenseLock when no token was free, and
     * UNLIMITED_LOCK are both ignored, so callers can release whatever they got. Any other object
     * is added to the queue. With both tokens already present, add on the full bounded queue
     * throws IllegalStateException, so each token must be released only once.
     */
    public static void releaseLicenseLock(Object obj)
    {
    	if (obj == null)
    	{
    		return;
    	}
    	
        if (UNLIMITED_LOCK == obj)
        {
            return;
        }
        _instance._queueLicenseLock.add(obj);
    }

    /**
     * 기본 언어 설정 Lang 반환
     */
    public static JexLANG getDefaultLang()
    {
        // Returns the language set in initiation.
        return getInstance()._defaultLang;
    }

    /**
     * Returns the configured error_info key, or RSPS_CD when that was blank.
     */
    public static String getErrorCodeKey()
    {
        return getInstance()._strErrorCodeKey;
    }

    /**
     * System Name 을 반환한다
     * 
     * @return
     */
    public static String getJexSystemName()
    {
        // Reads the JVM system property JEX_NAMESPACE on each call and returns null when it is
        // unset.
        return System.getProperty(KEY_SYS_JEX_NAMESPACE);
    }

    /**
     * Looks up a spec built by loadResouceSpace, including the derived _BCS, _CCS and _SYSTEM ids
     * of database entries. An unknown id throws JexResourceNotFoundException with code JEXR0000002
     * and the id, so this never returns null.
     */
    public static JexResourceSpec getJexResourceSpec(String id)
        throws JexResourceNotFoundException
    {
        JexResourceSpec resource = getInstance()._poolSpec.get(id);

        if (resource == null)
        {
            throw new JexResourceNotFoundException("JEXR0000002", id);
        }
        return resource;
    }

    /**
     * Null when the classmanger setting was blank.
     */
    public static IJexBIZClassManager getClassManager()
    {
        return getInstance()._classManager;
    }

    /**
     * Null when no RunInterceptor class is configured.
     */
    public static IJexRunInterceptor getRunInterceptor()
    {
        return getInstance()._runInterceptor;
    }

    /**
     * Asks the local JexSystemInfo on each call; nothing is cached here.
     */
    public static boolean isDebugMode()
    {
        return JexSystemInfo.getLocalJexSystemInfo().isDebugMode();
    }

    /**
     * Value read once in initiation.
     */
    public static String getClassInfoPath()
    {
        return getInstance()._strClassInfoPath;
    }

    /**
     * Value read once in initiation.
     */
    public static String getServiceInfoPath()
    {
        return getInstance()._strServiceInfoPath;
    }

    /**
     * Loads and caches a service description; getJexServiceInfo sets the cache key and the failure
     * code.
     */
    public static JexServiceInfo getServiceInfo(String id)
    {
        return getInstance().getJexServiceInfo(id);
    }

    /**
     * The cast holds because getJexAbstractClassInfo builds a JexBatchTaskInfo for TYPE_BATCH and
     * caches it under that type's key. The same pairing makes the casts in the three getters below
     * hold.
     */
    public static JexBatchTaskInfo getBatchTaskInfo(String id)
    {
        return (JexBatchTaskInfo)getInstance().getJexAbstractClassInfo(id, JexType.TYPE_BATCH);
    }

    /**
     * Reads TASK.<id>.xml on first use. Task info also carries the transaction mode from the file.
     */
    public static JexTaskInfo getTaskInfo(String id)
    {
        return (JexTaskInfo)getInstance().getJexAbstractClassInfo(id, JexType.TYPE_TASK);
    }

    /**
     * Reads BCS.<id>.xml on first use.
     */
    public static JexBCSInfo getBCSInfo(String id)
    {
        return (JexBCSInfo)getInstance().getJexAbstractClassInfo(id, JexType.TYPE_BCS);
    }

    /**
     * Reads CCS.<id>.xml on first use.
     */
    public static JexCCSInfo getCCSInfo(String id)
    {
        return (JexCCSInfo)getInstance().getJexAbstractClassInfo(id, JexType.TYPE_CCS);
    }

    /**
     * The cache key is TYPE_SERVICE joined to the id in the shared business map. On a miss,
     * SVC.<id>.xml is read from the service path and handed whole to JexServiceInfo. For id ACC001
     * the file is SVC.ACC001.xml.
     */
    private JexServiceInfo getJexServiceInfo(String id)
    {
        JexServiceInfo info = (JexServiceInfo)_poolBusinessInfo.get(JexType.TYPE_SERVICE + id);
        if (info != null)
        {
            return info;
        }
        try
        {
            String strFileName = getConfigFileName(id, JexType.TYPE_SERVICE);
            JexConfig config =
                    JexConfigManager.getConfig(getServiceInfoPath(), strFileName, false);
            info = new JexServiceInfo(config);
            // Two threads that miss together may both build an info. The later put replaces the
            // earlier, and each thread returns the object it built.
            _poolBusinessInfo.put(JexType.TYPE_SERVICE + id, info);
        }
        catch (Throwable e)
        {
            // Any failure, including a missing file, is logged and rethrown with code JEXS3000001
            // and the cause. Nothing is cached, so the next call tries again.
            if (LOG.isError())
            {
                LOG.error("서비스 정보 생성중 오류 [" + id + "][" + JexType.TYPE_SERVICE + "] ", e);
            }
            throw JexExceptionManager.toJexRuntimeException("JEXS3000001", e);
        }
        return info;
    }

    /**
     * Builds task, BCS, CCS or batch info from the jex section of the per-id file in the class
     * info path, loads the named class, and caches the result under jexType plus id. Other types
     * fail inside the try and surface as JEXS3000001. A null jexType throws NullPointerException
     * from getConfigFileName before the try.
     */
    private JexAbstractClassInfo getJexAbstractClassInfo(String id,
                                                         JexType jexType)
    {
        JexAbstractClassInfo info = (JexAbstractClassInfo)_poolBusinessInfo.get(jexType + id);
        if (info != null)
        {
            return info;
        }

        // Called outside the try, so its JexRuntimeException for an unlisted type reaches the
        // caller unwrapped.
        String strFileName = getConfigFileName(id, jexType);

        String strFullClassName = null;

        String strId = null;

        String strName = null;

        String strClassName = null;

        String strPackaeg = null;

        String strMethod = null;

        JexTransactionManager transaction = null;

        String strTmp = null;

        try
        {
            // configuration 에서 정보를 읽음
            strId = id;
            JexConfig config = null;
            {
                config =
                        JexConfigManager.getConfig(getClassInfoPath(), false,
                                                   new String[] { strFileName });
            }
            strName = config.get("jex", "name");
            strClassName = config.get("jex", "class");
            strPackaeg = config.get("jex", "package");
            strMethod = config.get("jex", "method");
            // A transaction value of C in any letter case means container-managed. Any other
            // value, including a missing one, means user-managed.
            strTmp = config.get("jex", "transaction");
            if ("C".equalsIgnoreCase(strTmp))
            {
                transaction = JexTransactionManager.CONTAINER_MANAGER;
            }
            else
            {
                transaction = JexTransactionManager.USER_MANAGER;
            }

            // Builds class prefix + package + dot + class suffix + class name. With task prefix
            // com.app., package acct, suffix biz. and class AccTask, the result is
            // com.app.acct.biz.AccTask.
            strFullClassName =
                    getFullClassName(strClassName, strPackaeg, JexType.CLASS_TYPE_SERVICE,
                                     jexType, null);

            Class<?> targetClass = JexSystemClassManager.getClass(strFullClassName);

            if (jexType == JexType.TYPE_TASK)
            {
                info =
                        new JexTaskInfo(strId, strName, strPackaeg, strClassName, strMethod,
                                        targetClass, transaction);
            }
            else if (jexType == JexType.TYPE_BCS)
            {
                info = new JexBCSInfo(strId, strName, strPackaeg, strClassName, strMethod, targetClass);
            }
            else if (jexType == JexType.TYPE_CCS)
            {
                info = new JexCCSInfo(strId, strName, strPackaeg, strClassName, strMethod, targetClass);
            }
            else if (jexType == JexType.TYPE_BATCH)
            {
                info =
                        new JexBatchTaskInfo(strId, strName, strPackaeg, strClassName, strMethod, targetClass);
            }
            else
            {
                // This throw is inside the try, so the catch below wraps it again as JEXS3000001
                // with this exception as the cause.
                throw JexExceptionManager.toJexRuntimeException("JEXR3000003",
                                                             jexType.toString());
            }

            // Only fully built infos are cached. On failure nothing is stored, and the next call
            // retries.
            _poolBusinessInfo.put(jexType + id, info);
        }
        catch (Throwable e)
        {
            if (LOG.isError())
            {
                LOG.error("서비스 정보 생성중 오류 [" + id + "][" + jexType + "] ", e);
            }
            throw JexExceptionManager.toJexRuntimeException("JEXS3000001", e);

        }

        return info;
    }

    /**
     * Shorthand with no parent package. The package then comes from the business info file of id,
     * or from the service file for TYPE_SERVICE.
     */
    public static JexData createJexData(String id,
                                        JexType type,
                                        JexType iotype)
    {
        return createJexData(id, null, type, iotype);
    }

    /**
     * Creates a data object from a fully qualified class name. The class lookup is cached, but
     * each call returns a fresh instance from the no-argument constructor. Lookup failures already
     * arrive as JEXS3000002; instantiation failures and a class that is not JexData are wrapped
     * with the same code.
     */
    public static JexData createJexData(String fullName)
    {
        JexDomainInfo info = getInstance().getJexDomainInfo(fullName);
        try
        {
            return (JexData)info.getDomainClass().newInstance();
        }
        catch (Exception e)
        {
            throw JexExceptionManager.toJexRuntimeException("JEXS3000002", e);
        }
    }

    /**
     * Same creation rule, with the class name derived from id, parent package, type and ioType by
     * getJexDomainInfo.
     */
    public static JexData createJexData(String id,
                                        String parentPackage,
                                        JexType type,
                                        JexType iotype)
    {
        JexDomainInfo info =
                getInstance().getJexDomainInfo(id, parentPackage, type, iotype);
        try
        {
            return (JexData)info.getDomainClass().newInstance();
        }
        catch (Exception e)
        {
            throw JexExceptionManager.toJexRuntimeException("JEXS3000002", e);
        }
    }

    /**
     * Caches by the exact name passed in. getPackage() is dereferenced, so a class whose
     * getPackage() returns null fails here. Every failure is logged and thrown as JEXS3000002.
     */
    private JexDomainInfo getJexDomainInfo(String fullCalss)
    {
        JexDomainInfo info = _poolDomainInfo.get(fullCalss);
        if (info != null)
        {
            return info;
        }

        try
        {
            Class<?> domainClass = JexSystemClassManager.getClass(fullCalss);
            info =
                    new JexDomainInfo(domainClass.getPackage().getName(), domainClass.getSimpleName(),
                                      domainClass);
            _poolDomainInfo.put(fullCalss, info);
        }
        catch (Throwable e)
        {

            if (LOG.isError())
            {
                LOG.error("Domain 정보 생성중 오류 [" + fullCalss + "]", e);
            }
            throw JexExceptionManager.toJexRuntimeException("JEXS3000002", e);

        }

        return info;
    }

    /**
     * For TYPE_SERVICE the package always comes from SVC.<id>.xml, and parentPackage is ignored
     * for naming but still part of the cache key. For other types, a non-blank parentPackage is
     * used directly and no business file is read; a blank one makes the package come from the
     * business info, loading it if needed.
     */
    private JexDomainInfo getJexDomainInfo(String id,
                                           String parentPackage,
                                           JexType type,
                                           JexType ioType)
    {
        // The cache key is type, id, ioType and parentPackage joined as strings. A null ioType or
        // parentPackage becomes the text "null", which is still a distinct key.
        JexDomainInfo info = _poolDomainInfo.get(type + id + ioType + "|" + parentPackage);
        if (info != null)
        {
            return info;
        }

        String strClassName = id;
        String strFullClassName = null;

        try
        {
            if (type == JexType.TYPE_SERVICE)
            {
                // Loads or reuses the service info; its id and package feed the domain class name.
                JexServiceInfo binfo = getJexServiceInfo(id);
                strFullClassName =
                        getFullClassName(binfo.getId(), binfo.getPakageName(),
                                         JexType.CLASS_TYPE_DOMAIN, JexType.TYPE_SERVICE, ioType);

            }
            else
            {
                if (!(StringUtil.isBlank(parentPackage)))
                {
                    strFullClassName =
                            getFullClassName(strClassName, parentPackage,
                                             JexType.CLASS_TYPE_DOMAIN, type, ioType);
                }
                else
                {
                    JexAbstractClassInfo binfo = getJexAbstractClassInfo(id, type);
                    strFullClassName =
                            getFullClassName(binfo.getId(), binfo.getPakageName(),
                                             JexType.CLASS_TYPE_DOMAIN, type, ioType);
                }
            }
            Class<?> domainClass = JexSystemClassManager.getClass(strFullClassName);

            // The stored name is the id given, not the composed class name.
            info = new JexDomainInfo(strClassName, domainClass.getPackage().getName(), domainClass);

            // Stored under the same composed key used for the lookup above. Changing one without
            // the other would make every call miss the cache.
            _poolDomainInfo.put(type + id + ioType + "|" + parentPackage, info);
        }
        catch (Throwable e)
        {
            if (LOG.isError())
            {
                LOG.error("Domain 정보 생성중 오류 [" + id + "][" + (type) + "] ", e);
            }
            throw JexExceptionManager.toJexRuntimeException("JEXS3000002", e);

        }

        return info;
    }

    /**
     * Applies one of two naming rules. Service classes take class prefix, package, a dot, class
     * suffix and class name from _mapClassInfo for task, BCS, CCS or batch. Domain classes take
     * package prefix, package, a dot, package suffix, class prefix, name and class suffix from
     * _mapDomainInfo. Any other combination throws JexRuntimeException with an empty code and all
     * five inputs as text.
     */
    private String getFullClassName(String className,
                                           String packetgeName,
                                           JexType classType,
                                           JexType dataType,
                                           JexType ioType)
    {
        if (JexType.CLASS_TYPE_SERVICE == classType)
        {
            if (JexType.TYPE_TASK == dataType)
            {
                // The dot is always inserted after the package, so a suffix that names a
                // subpackage must end with its own dot, as in biz.
                return getClassInfo(KEY_JEX_CLASS_TASK_PCK_PRE) + StringUtil.null2void(packetgeName) + "." +
                       getClassInfo(KEY_JEX_CLASS_TASK_PCK_SUF) + className;
            }
            else if (JexType.TYPE_BCS == dataType)
            {
                return getClassInfo(KEY_JEX_CLASS_BCS_PCK_PRE) + StringUtil.null2void(packetgeName) + "." +
                       getClassInfo(KEY_JEX_CLASS_BCS_PCK_SUF) + className;

            }
            else if (JexType.TYPE_CCS == dataType)
            {
                return getClassInfo(KEY_JEX_CLASS_CCS_PCK_PRE) + StringUtil.null2void(packetgeName) + "." +
                       getClassInfo(KEY_JEX_CLASS_CCS_PCK_SUF) + className;
            }
            else if (JexType.TYPE_BATCH == dataType)
            {
                return getClassInfo(KEY_JEX_CLASS_BATCH_PCK_PRE) + StringUtil.null2void(packetgeName) + "." +
                       getClassInfo(KEY_JEX_CLASS_BATCH_PCK_SUF) + className;
            }

        }
        else if (JexType.CLASS_TYPE_DOMAIN == classType)
        {
            // Example for a task input domain: package prefix com.app., package acct, package
            // suffix dom., class prefix In, id AccTask and class suffix Vo give
            // com.app.acct.dom.InAccTaskVo. An output ioType takes the Out affixes instead.
            return getDomainPackegePreFix(dataType) + StringUtil.null2void(packetgeName) + "." +
                   getDomainPackegeSufFix(dataType) + getDomainClassPreFix(dataType, ioType) + className +
                   getDomainClassSufFix(dataType, ioType);
        }

        throw new JexRuntimeException("", className, packetgeName, String.valueOf(classType),
                                    String.valueOf(dataType), String.valueOf(ioType));
    }

    /**
     * Picks the class.in suffix only for IO_INPUT. Any other ioType, null included, takes
     * class.out. An unlisted dataType throws JexRuntimeException with code JEXR3000003.
     */
    private String getDomainClassSufFix(JexType dataType,
                                               JexType ioType)
    {

        if (JexType.TYPE_SERVICE == dataType)
        {
            return JexType.IO_INPUT == ioType ? getDomainInfo(KEY_JEX_DOMAIN_SERVICE_CLS_IN_SUF)
                                             : getDomainInfo(KEY_JEX_DOMAIN_SERVICE_CLS_OUT_SUF);

        }
        else if (JexType.TYPE_TASK == dataType)
        {

            return JexType.IO_INPUT == ioType ? getDomainInfo(KEY_JEX_DOMAIN_TASK_CLS_IN_SUF)
                                             : getDomainInfo(KEY_JEX_DOMAIN_TASK_CLS_OUT_SUF);
        }
        else if (JexType.TYPE_BCS == dataType)
        {

            return JexType.IO_INPUT == ioType ? getDomainInfo(KEY_JEX_DOMAIN_BCS_CLS_IN_SUF)
                                             : getDomainInfo(KEY_JEX_DOMAIN_BCS_CLS_OUT_SUF);
        }
        else if (JexType.TYPE_CCS == dataType)
        {

            return JexType.IO_INPUT == ioType ? getDomainInfo(KEY_JEX_DOMAIN_CCS_CLS_IN_SUF)
                                             : getDomainInfo(KEY_JEX_DOMAIN_CCS_CLS_OUT_SUF);
        }
        else if (JexType.TYPE_IMO == dataType)
        {

            return JexType.IO_INPUT == ioType ? getDomainInfo(KEY_JEX_DOMAIN_IMO_CLS_IN_SUF)
                                             : getDomainInfo(KEY_JEX_DOMAIN_IMO_CLS_OUT_SUF);
        }
        else if (JexType.TYPE_IDO == dataType)
        {
            return JexType.IO_INPUT == ioType ? getDomainInfo(KEY_JEX_DOMAIN_IDO_CLS_IN_SUF)
                                             : getDomainInfo(KEY_JEX_DOMAIN_IDO_CLS_OUT_SUF);
        }
        else if (JexType.TYPE_BATCH == dataType)
        {
            return JexType.IO_INPUT == ioType ? getDomainInfo(KEY_JEX_DOMAIN_BATCH_CLS_IN_SUF)
                                             : getDomainInfo(KEY_JEX_DOMAIN_BATCH_CLS_OUT_SUF);
        }

        throw new JexRuntimeException("JEXR3000003", String.valueOf(dataType));
    }

    /**
     * Same selection as the suffix method, reading the class.in or class.out prefix.
     */
    private String getDomainClassPreFix(JexType dataType,
                                               JexType ioType)
    {

        if (JexType.TYPE_SERVICE == dataType)
        {
            return JexType.IO_INPUT == ioType ? getDomainInfo(KEY_JEX_DOMAIN_SERVICE_CLS_IN_PRE)
                                             : getDomainInfo(KEY_JEX_DOMAIN_SERVICE_CLS_OUT_PRE);

        }
        else if (JexType.TYPE_TASK == dataType)
        {

            return JexType.IO_INPUT == ioType ? getDomainInfo(KEY_JEX_DOMAIN_TASK_CLS_IN_PRE)
                                             : getDomainInfo(KEY_JEX_DOMAIN_TASK_CLS_OUT_PRE);
        }
        else if (JexType.TYPE_BCS == dataType)
        {

            return JexType.IO_INPUT == ioType ? getDomainInfo(KEY_JEX_DOMAIN_BCS_CLS_IN_PRE)
                                             : getDomainInfo(KEY_JEX_DOMAIN_BCS_CLS_OUT_PRE);
        }
        else if (JexType.TYPE_CCS == dataType)
        {

            return JexType.IO_INPUT == ioType ? getDomainInfo(KEY_JEX_DOMAIN_CCS_CLS_IN_PRE)
                                             : getDomainInfo(KEY_JEX_DOMAIN_CCS_CLS_OUT_PRE);
        }
        else if (JexType.TYPE_IMO == dataType)
        {

            return JexType.IO_INPUT == ioType ? getDomainInfo(KEY_JEX_DOMAIN_IMO_CLS_IN_PRE)
                                             : getDomainInfo(KEY_JEX_DOMAIN_IMO_CLS_OUT_PRE);
        }
        else if (JexType.TYPE_IDO == dataType)
        {
            return JexType.IO_INPUT == ioType ? getDomainInfo(KEY_JEX_DOMAIN_IDO_CLS_IN_PRE)
                                             : getDomainInfo(KEY_JEX_DOMAIN_IDO_CLS_OUT_PRE);
        }
        else if (JexType.TYPE_BATCH == dataType)
        {
            return JexType.IO_INPUT == ioType ? getDomainInfo(KEY_JEX_DOMAIN_BATCH_CLS_IN_PRE)
                                             : getDomainInfo(KEY_JEX_DOMAIN_BATCH_CLS_OUT_PRE);
        }

        throw new JexRuntimeException("JEXR3000003", String.valueOf(dataType));
    }

    /**
     * Maps each of the seven kinds to its package prefix key; other kinds throw JEXR3000003.
     */
    private String getDomainPackegePreFix(JexType dataType)
    {

        if (JexType.TYPE_SERVICE == dataType)
        {
            return getDomainInfo(KEY_JEX_DOMAIN_SERVICE_PCK_PRE);

        }
        else if (JexType.TYPE_TASK == dataType)
        {
            return getDomainInfo(KEY_JEX_DOMAIN_TASK_PCK_PRE);
        }
        else if (JexType.TYPE_BCS == dataType)
        {
            return getDomainInfo(KEY_JEX_DOMAIN_BCS_PCK_PRE);
        }
        else if (JexType.TYPE_CCS == dataType)
        {
            return getDomainInfo(KEY_JEX_DOMAIN_CCS_PCK_PRE);
        }
        else if (JexType.TYPE_IMO == dataType)
        {
            return getDomainInfo(KEY_JEX_DOMAIN_IMO_PCK_PRE);
        }
        else if (JexType.TYPE_IDO == dataType)
        {
            return getDomainInfo(KEY_JEX_DOMAIN_IDO_PCK_PRE);
        }
        else if (JexType.TYPE_BATCH == dataType)
        {
            return getDomainInfo(KEY_JEX_DOMAIN_BATCH_PCK_PRE);
        }

        throw new JexRuntimeException("JEXR3000003", String.valueOf(dataType));
    }

    /**
     * Package suffix counterpart. Its value follows the dot that getFullClassName inserts after
     * the package.
     */
    private String getDomainPackegeSufFix(JexType dataType)
    {

        if (JexType.TYPE_SERVICE == dataType)
        {
            return getDomainInfo(KEY_JEX_DOMAIN_SERVICE_PCK_SUF);

        }
        else if (JexType.TYPE_TASK == dataType)
        {
            return getDomainInfo(KEY_JEX_DOMAIN_TASK_PCK_SUF);
        }
        else if (JexType.TYPE_BCS == dataType)
        {
            return getDomainInfo(KEY_JEX_DOMAIN_BCS_PCK_SUF);
        }
        else if (JexType.TYPE_CCS == dataType)
        {
            return getDomainInfo(KEY_JEX_DOMAIN_CCS_PCK_SUF);
        }
        else if (JexType.TYPE_IMO == dataType)
        {
            return getDomainInfo(KEY_JEX_DOMAIN_IMO_PCK_SUF);
        }
        else if (JexType.TYPE_IDO == dataType)
        {
            return getDomainInfo(KEY_JEX_DOMAIN_IDO_PCK_SUF);
        }
        else if (JexType.TYPE_BATCH == dataType)
        {
            return getDomainInfo(KEY_JEX_DOMAIN_BATCH_PCK_SUF);
        }

        throw new JexRuntimeException("JEXR3000003", String.valueOf(dataType));
    }

    /**
     * The file name is a kind label, the id and .xml, for example TASK.AccTask.xml or
     * BATCH.Daily.xml. A non-null type outside the seven throws JEXR3000003 with id and type. A
     * null type throws NullPointerException from type.toString().
     */
    private String getConfigFileName(String id,
                                            JexType type)
    {
        String strFileName = "";

        if (JexType.TYPE_SERVICE == type)
        {
            strFileName = "SVC." + id + ".xml";
        }
        else if (JexType.TYPE_TASK == type)
        {
            strFileName = "TASK." + id + ".xml";
        }
        else if (JexType.TYPE_BCS == type)
        {
            strFileName = "BCS." + id + ".xml";
        }
        else if (JexType.TYPE_CCS == type)
        {
            strFileName = "CCS." + id + ".xml";
        }
        else if (JexType.TYPE_IMO == type)
        {
            strFileName = "IMO." + id + ".xml";
        }
        else if (JexType.TYPE_IDO == type)
        {
            strFileName = "IDO." + id + ".xml";
        }
        else if (JexType.TYPE_BATCH == type)
        {
            strFileName = "BATCH." + id + ".xml";
        }
        else
        {
            throw new JexRuntimeException("JEXR3000003", id, type.toString());
        }

        return strFileName;
    }

    /**
     * Returns null for a key initiation did not store. getFullClassName would then write the text
     * null into the class name.
     */
    public String getClassInfo(String key)
    {
        return _mapClassInfo.get(key);
    }

    /**
     * Same rule for domain keys held in _mapDomainInfo.
     */
    public String getDomainInfo(String key)
    {
        return _mapDomainInfo.get(key);
    }

    /**
     * Naming Service, RMI
     * 
     * @return
     * @throws NamingException
     */
    public static Context getLookupContext()
        throws NamingException
    {
        // Creates a new JNDI InitialContext from the JVM environment on every call. Nothing is
        // cached, and closing it is left to the caller.
        return new InitialContext();
    }
    
    /**
     * JexHome
     * @return
     */
    public static String getJexHome()
    {
        // Falls back to ./ when the JEX_HOME system property is unset, making paths relative to
        // the working directory.
        return System.getProperty(KEY_SYS_JEX_HOME, "./");
    }
    
    /**
     * 설정 정보
     * 
     * @param id
     * @return
     */
    public static String getProperty(String id)
    {
        // Delegates to JexConst, which holds the properties; nothing is kept here.
        return JexConst.getProperty(id);
    }

    /**
     * 설정 정보
     * 
     * @param id
     * @return
     */
    public static String getProperty(String id,
                                     String def)
    {
        // Same lookup, with the default passed on to JexConst.
        return JexConst.getProperty(id, def);
    }

    /**
     * 속성 설정
     * 
     * @param key
     * @param value
     * @return
     */
    public static String setProperty(String key,
                                     String value)
    {
        // Writes through to JexConst and returns its result.
        return JexConst.setProperty(key, value);
    }

    /**
     * Depoly Listener 추가
     * 
     * @param listener
     */
    public static void addDeployListener(IDepolyListener listener)
    {
        // Registers with JexDeployManager. The singleton itself is registered the same way during
        // class initialization, and its redepoly clears the caches.
        JexDeployManager.addDeployListener(listener);
    }

    /**
     * Depoly Listener 제거
     * 
     * @param listener
     */

    public static void removeDeployListener(IDepolyListener listener)
    {
        // Removes a listener from JexDeployManager.
        JexDeployManager.removeDeployListener(listener);
    }

}
