/*
 * Builds monitoring records for service, transaction, error, input/output image and login events,
 * and hands each one to the monitoring logger as a JexDBLogRecord aimed at a configured target DB.
 * The constructor reads the monitoring settings once: the target DB, the project id, the login
 * services with optional user-id fields, and on/off switches for each transaction kind. Each make
 * method checks isEnable and the kind's switches, where a kind with no switches logs everything,
 * then fills the common fields from the current JexContext through setDefaultIDOValue. A service
 * start stores its input in the context so the matching service end can remove it and write a
 * login record. A "_MAKE_TRACE_" context attribute keeps error records to one per context.
 */
package jex.log.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jex.JexContext;
import jex.batch.JexBatchInfo;
import jex.data.JexData;
import jex.data.JexDataList;
import jex.data.ido.JexIDOData;
import jex.exception.IJexExceptionInfo;
import jex.log.IJexSystemLogger;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.log.handler.db.JexDBLogRecord;
import jex.log.impl.ido.DJEX_LGIN_TRSC_LOG_C01In;
import jex.log.impl.ido.DJEX_TRSC_END_LOG_C01In;
import jex.log.impl.ido.DJEX_TRSC_ERR_LOG_C01In;
import jex.log.impl.ido.DJEX_TRSC_IO_LOG_C01In;
import jex.log.impl.ido.DJEX_TRSC_STR_LOG_C01In;
import jex.sys.JexErrorManager;
import jex.sys.JexSystem;
import jex.sys.JexSystemConfig;
import jex.sys.info.JexBCSInfo;
import jex.sys.info.JexCCSInfo;
import jex.sys.info.JexServiceInfo;
import jex.sys.info.JexTaskInfo;
import jex.util.DateTime;
import jex.util.JexDomainUtil;
import jex.util.JexUtil;
import jex.util.StringUtil;

/**
 * 시스템 로그를 수집하는 기본 클래스
 */
@SuppressWarnings({
                "unchecked", "static-access"
})
public class JexDefaultSystemLogger implements IJexSystemLogger {

    // Diagnostic logger for this class only; the monitoring records themselves go to LOG_MON.
    protected static final JexLogger LOG = JexLogFactory.getLogger(JexDefaultSystemLogger.class);

    // Context attribute key: makeServiceStrLog stores the service input under it, and the svc
    // branch of the final makeEndLogImpl removes it to build the login record.
    public static final String KEY_LOG_LOGIN_SVC_INPUT = "_SVC_INPUT_";

    /**
     * 모니터링 로그 설정의 키
     */
    public static final String KEY_LOG_MONITORING_ID = "monitoring";

    // Holds the same text as the literal that load passes when it reads the project id.
    public static final String KEY_PRJ_ID = "prjid";

    /**
     * 로그인을 수행하는 업무를 선언한다.
     * 해당 정보는 로그인 수행 업무 목록, 필요한 경우에는 User ID를 포함하는 field를 선언한다.
     * <PRE>
     * ex) check_login:userid,test_login
     * </PRE>
     */
    public static final String KEY_LOGIN_LIST = "login";

    // Holds the same text as the literal that load passes when it reads the target DB.
    public static final String KEY_TARGET_DB = "target_db";

    // Resolves to "monitoring/target_log"; each child key under it names a transaction kind, and
    // that kind's switches sit at <kind>/ST, ED, SI, EI and ER beneath it.
    public static final String KEY_TARGET_JOB = KEY_LOG_MONITORING_ID + "/"
                    + "target_log";

    // Receives every record this class builds; isEnable also requires its info level to be on.
    protected static final JexLogger LOG_MON = JexLogFactory.getLogger(KEY_LOG_MONITORING_ID,
                    JexDefaultSystemLogger.class, false);

    // Stays null when the setting is blank, or when load returns early because the target DB is
    // blank.
    private String _strPrjId = null;

    // A null value makes isEnable false, which stops every public make method that checks it.
    private String _strTargetDB = null;

    // Parallel to _listIdField: entry i of one belongs with entry i of the other. Both stay null
    // when the "login" setting is blank or load returns early.
    private List<String> _listLoginSVC = null;

    private List<String> _listIdField = null;

    // Kind code to switches. It stays null when no target_log keys exist; getLogInfo then returns
    // null for every kind, and callers read null as "log everything".
    private Map<String, JexDefaultSystemLoggerDataInfo> _logInfo = null;

    public JexDefaultSystemLogger() {
        // Configuration is read once, when the logger is built.
        load();
    }

    // Reads settings in a fixed order: target DB, project id, login list, then switches. A blank
    // target DB or project id returns early and leaves every later field null. The finally block
    // still prints what was loaded.
    protected void load() {
        try {
            _strTargetDB = JexSystemConfig.get(KEY_LOG_MONITORING_ID,
                            "target_db");
            // Default Logging Setting DB 지정
            if (StringUtil.isBlank(_strTargetDB)) {
                if (LOG.isDebug()) {
                    LOG.debug("대상 DB 가 선언되지 않았습니다.");
                }

                // Whitespace-only values become null so that isEnable treats them as absent.
                _strTargetDB = null;
                return;
            }

            _strPrjId = JexSystemConfig.get(KEY_LOG_MONITORING_ID,
                            "prjid");
            if (StringUtil.isBlank(_strPrjId)) {
                if (LOG.isDebug()) {
                    LOG.debug("Project id  가 선언되지 않았습니다.");
                }
                // At this point _strTargetDB is already set, so isEnable can still return true
                // while getProjectId returns null. The login list and the switches stay null.
                _strPrjId = null;
                return;
            }

            String strTmp = JexSystemConfig.get(KEY_LOG_MONITORING_ID,
                            "login");
            if (!StringUtil.isBlank(strTmp)) {
                _listLoginSVC = new ArrayList();
                _listIdField = new ArrayList();

                // Example: "check_login:userid,test_login" gives services [check_login,
                // test_login] and fields [userid, ""]. A blank entry is skipped in both lists, so
                // the indices stay aligned.
                String[] straTmp = strTmp.split(",");
                int nIndex = 0;

                for (String s : straTmp) {
                    if (StringUtil.isBlank(s))
                        continue;

                    // The split happens at the first colon only, so "a:b:c" gives service "a" and
                    // field "b:c".
                    nIndex = s.indexOf(":");
                    if (nIndex == -1) {
                        _listLoginSVC.add(s.trim());
                        _listIdField.add("");
                    }
                    else {
                        _listLoginSVC.add(s.substring(0, nIndex)
                                        .trim());
                        _listIdField.add(s.substring(nIndex + 1)
                                        .trim());
                    }
                }
            }

            // Each returned key is used as a transaction kind code, the same code getLogInfo is
            // later called with.
            List<String> listTarget = JexSystemConfig.keys(KEY_TARGET_JOB);
            if ((listTarget == null) || (listTarget.size() == 0)) {
                return;
            }
            _logInfo = new HashMap<>();
            String strGroup = null;
            String strValue = null;

            for (int i = 0; i < listTarget.size(); i++) {
                strGroup = listTarget.get(i);
                strValue = JexSystemConfig.get(KEY_TARGET_JOB + '/' + strGroup, "value");
                // A false group-level value turns off all five switches for the kind without
                // reading them. Every lookup passes true as the default to toBoolean.
                if (!JexUtil.toBoolean(strValue, true)) {
                    JexDefaultSystemLoggerDataInfo info = new JexDefaultSystemLoggerDataInfo(
                                    false, // start
                                    false, // end
                                    false, // st image
                                    false, // end image
                                    false); // error
                    _logInfo.put(strGroup, info);
                    continue;
                }
                // Per-switch suffixes follow the constructor's argument order: ST start, ED end,
                // SI start image, EI end image, ER error.
                boolean bStartLog = JexUtil.toBoolean(JexSystemConfig.get(
                                KEY_TARGET_JOB + '/' + strGroup + "/" + "ST",
                                "value"),
                                true);
                boolean bEndLog = JexUtil.toBoolean(JexSystemConfig.get(
                                KEY_TARGET_JOB + '/' + strGroup + "/" + "ED",
                                "value"),
                                true);
                boolean bStartImg = JexUtil
                                .toBoolean(JexSystemConfig.get(
                                                KEY_TARGET_JOB + '/' + strGroup
                                                                + "/" + "SI",
                                                "value"),
                                                true);
                boolean bEndImg = JexUtil.toBoolean(JexSystemConfig.get(
                                KEY_TARGET_JOB + '/' + strGroup + "/" + "EI",
                                "value"),
                                true);
                boolean bErrorLog = JexUtil
                                .toBoolean(JexSystemConfig.get(
                                                KEY_TARGET_JOB + '/' + strGroup
                                                                + "/" + "ER",
                                                "value"),
                                                true);

                JexDefaultSystemLoggerDataInfo info = new JexDefaultSystemLoggerDataInfo(
                                bStartLog, bEndLog, bStartImg, bEndImg,
                                bErrorLog);
                _logInfo.put(strGroup, info);
            }
        }
        finally {
            // Runs on every return path, so the debug output shows how far load got.
            if (LOG.isDebug()) {
                LOG.debug("Project Id     :: " + _strPrjId);
                LOG.debug("Login Service  :: " + _listLoginSVC);
                LOG.debug("Login Service  id Field :: "
                                + _listIdField);

                LOG.debug("Target DB      :: " + _strTargetDB);
                LOG.debug("isInfoLevel    :: "
                                + LOG_MON.isInfo());
                LOG.debug("LogInfo :: " + _logInfo);
            }
        }
    }

    // Returns null both when no switches were loaded and when the kind has no entry; every caller
    // treats null as all switches on.
    public JexDefaultSystemLoggerDataInfo getLogInfo(String type) {
        if (_logInfo == null) {
            return null;
        }
        return _logInfo.get(type);
    }

    // Needs both a loaded target DB and info level on LOG_MON.
    public boolean isEnable() {
        if ((_strTargetDB != null) && LOG_MON.isInfo()) {
            return true;
        }
        return false;
    }

    public String getTargetDB() {
        return _strTargetDB;
    }

    public String getProjectId() {
        return _strPrjId;
    }

    @Override
    public void makeBatchStrLog(String uuid,
                    JexBatchInfo info) {
    }

    @Override
    public void makeBatchEndLog(String uuid, JexBatchInfo info,
                    boolean success) {
    }

    // Writes the start record unless the kind's start switch is off, then the input image unless
    // the start-image switch is off. serviceInfo is dereferenced without a null check.
    @Override
    public void makeServiceStrLog(String trscKindCd,
                    JexServiceInfo serviceInfo, JexData data) {
        JexDefaultSystemLoggerDataInfo dataInfo = getLogInfo(trscKindCd);
        if ((dataInfo == null) || (dataInfo.isStartLog())) {
            DJEX_TRSC_STR_LOG_C01In in = new DJEX_TRSC_STR_LOG_C01In(
                            getTargetDB());

            setDefaultIDOValue(in, serviceInfo.getId(), trscKindCd);
            in.setCmpNm(serviceInfo.getName());
            in.setSvcId(serviceInfo.getId());

            JexContext context = JexContext.getJexContext(false);
            if (context != null) {
                // 로그인 거래 로그 작성을 위해 입력값을 보관
                if (data != null) {
                    // The stored input is taken back by the end path with svc true, which passes
                    // it to makeLginTrscLog. A null data leaves any earlier stored value as it
                    // was.
                    context.setAttribute(KEY_LOG_LOGIN_SVC_INPUT, data);
                }

                // Business and login UUIDs, user id and IP come from context attributes; null2void
                // guards against attributes that were never set.
                in.setBizUuid(StringUtil
                                .null2void((String) context.getAttribute("_BIZ_UUID_")));
                in.setLginUuid(StringUtil
                                .null2void((String) context.getAttribute("_LGIN_UUID_")));
                in.setUsrId(StringUtil
                                .null2void((String) context.getAttribute("_BIZ_USR_ID_")));
                in.setUsrIp(StringUtil
                                .null2void((String) context.getAttribute("_BIZ_USR_IP_")));
            }

            // Date and time go into separate fields, each formatted by DateTime from the pattern
            // shown.
            in.setTrDt(DateTime.getInstance().getDate("YYYYMMDD"));
            in.setTrTm(DateTime.getInstance().getDate("HH24MISS"));

            LOG_MON.info(new JexDBLogRecord(null, in));
        }
        // Passes fource=true so makeTrscIOLogImpl does not look the switch up again, because this
        // line has already applied it.
        if ((dataInfo == null) || (dataInfo.isStartImageLog()))
            makeTrscIOLogImpl(trscKindCd, "I", serviceInfo.getId(), data, true);
    }

    // Does nothing for a null input or when disabled. Otherwise it writes the start record and the
    // input image, each gated by the kind's switches.
    @Override
    public void makeTrscStrLog(String trscKindCd, JexData input) {
        if ((input == null) || (!isEnable())) {
            return;
        }

        JexDefaultSystemLoggerDataInfo logInfo = getLogInfo(trscKindCd);
        if ((logInfo == null) || (logInfo.isStartLog())) {
            DJEX_TRSC_STR_LOG_C01In in = new DJEX_TRSC_STR_LOG_C01In(
                            getTargetDB());

            setDefaultIDOValue(in, input.get_Id(), trscKindCd);
            in.setCmpNm("");

            // Only the TASK, BCS and CCS kinds get a component name, looked up by the input id.
            // Other kinds, and ids with no registered info, keep the empty name.
            if ("TASK".equals(trscKindCd)) {
                JexTaskInfo info = JexSystem.getTaskInfo(input
                                .get_Id());
                if (info != null) {
                    in.setCmpNm(info.getName());
                }
            }
            else if ("BCS".equals(trscKindCd)) {
                JexBCSInfo info = JexSystem.getBCSInfo(input
                                .get_Id());
                if (info != null) {
                    in.setCmpNm(info.getName());
                }
            }
            else if ("CCS".equals(trscKindCd)) {
                JexCCSInfo info = JexSystem.getCCSInfo(input
                                .get_Id());
                if (info != null) {
                    in.setCmpNm(info.getName());
                }
            }

            JexContext context = JexContext.getJexContext(false);
            if (context != null) {
                in.setBizUuid(StringUtil
                                .null2void((String) context.getAttribute("_BIZ_UUID_")));
                in.setLginUuid(StringUtil.null2void((String) context
                                .getAttribute("_LGIN_UUID_")));
                // The service id is set only when the context carries service info; otherwise the
                // field is left as constructed.
                if (context.getJexServiceInfo() != null) {
                    in.setSvcId(StringUtil.null2void(context
                                    .getJexServiceInfo()
                                    .getId()));
                }
                in.setUsrId(StringUtil
                                .null2void((String) context.getAttribute("_BIZ_USR_ID_")));
                in.setUsrIp(StringUtil
                                .null2void((String) context.getAttribute("_BIZ_USR_IP_")));
            }

            in.setTrDt(DateTime.getInstance().getDate("YYYYMMDD"));
            in.setTrTm(DateTime.getInstance().getDate("HH24MISS"));

            LOG_MON.info(new JexDBLogRecord(null, in));
        }

        if ((logInfo == null) || (logInfo.isStartImageLog()))
            makeTrscIOLogImpl(trscKindCd, "I", input.get_Id(), input, true);
    }

    // Sends the result through the type dispatcher with svc=false, so no login record can follow.
    @Override
    public void makeTrscEndLog(String trscKindCd, JexData input,
                    Object result, long achvDrtm) {
        if ((input == null) || (!isEnable())) {
            return;
        }
        makeEndLogImpl(trscKindCd, input.get_Id(), result, achvDrtm, false);
    }

    // Calls the final writer with fource=false, so the kind's end switch still applies.
    @Override
    public void makeTrscEndLog(String trscKindCd, JexData input,
                    String rspsCd, String trscNormalYn, long achvDrtm) {
        if ((input == null) || (!isEnable())) {
            return;
        }
        makeEndLogImpl(trscKindCd, input.get_Id(), rspsCd,
                        trscNormalYn, achvDrtm, false, false);
    }

    // Routes by the result's runtime type. A null result is logged as a normal end with response
    // code "null". JexDataList is tested before JexData, so a value that is both takes the list
    // path. Any other type writes no record, only an error line on LOG.
    private void makeEndLogImpl(String trscKindCd, String id,
                    Object result, long achvDrtm, boolean svc) {
        if (result == null) {
            makeEndLogImpl(trscKindCd, id, "null", "Y", achvDrtm,
                            svc, false);
        }
        else if (result instanceof JexDataList) {
            makeEndLogImpl(trscKindCd, id, (JexDataList) result,
                            achvDrtm, svc);
        }
        else if (result instanceof JexData) {
            makeEndLogImpl(trscKindCd, id, (JexData) result,
                            achvDrtm, svc);
        }
        else if (result instanceof Throwable) {
            makeEndLogImpl(trscKindCd, id, (Throwable) result,
                            achvDrtm, svc);
        }
        else if (LOG.isError()) {
            LOG.error("알수 없는 결과 타입 : " + result);
        }
    }

    // Chooses the normal flag from the error trace inside the result. The final writer is then
    // forced, because the end switch was checked here. The output image follows, subject to its
    // own switch.
    private void makeEndLogImpl(String trscKindCd, String id,
                    JexData result, long achvDrtm, boolean svc) {
        if ((id == null) || (!isEnable())) {
            return;
        }

        Throwable t = JexDomainUtil.getErrorTrace(result);

        JexDefaultSystemLoggerDataInfo logInfo = getLogInfo(trscKindCd);
        if ((logInfo == null) || (logInfo.isEndLog())) {
            // The first end in a context whose result carries a trace sets the flag, gets "N" and
            // adds an error record. Any later end in the same context that carries a trace is
            // written with "Y" and no error record.
            if ((t != null) && !("true".equals(JexContext.getJexContext().getAttribute(
                            "_MAKE_TRACE_")))) {
                JexContext.getJexContext().setAttribute("_MAKE_TRACE_", "true");
                makeEndLogImpl(trscKindCd, id, JexDomainUtil
                                .getErrorCode(result), "N", achvDrtm, svc, true);

                // Goes through the public makeTrscErrLog, so the kind's error switch decides
                // whether this record is written.
                makeTrscErrLog(
                                trscKindCd,
                                id,
                                StringUtil.toString(JexErrorManager
                                                .getOriginalException(t)));
            }
            else {
                makeEndLogImpl(trscKindCd, id, JexDomainUtil
                                .getErrorCode(result), "Y", achvDrtm, svc, true);
            }
        }

        // Uses the public makeTrscIOLog, which looks up the kind's end-image switch again with
        // fource=false.
        if ((logInfo == null) || (logInfo.isEndImageLog()))
            makeTrscIOLog(trscKindCd, "O", id, result);
    }

    // The normal flag comes from JexDomainUtil.isError. The error-trace handling below runs even
    // when the end switch is off.
    private void makeEndLogImpl(String trscKindCd, String id,
                    JexDataList result, long achvDrtm, boolean svc) {
        if ((id == null) || (!isEnable())) {
            return;
        }

        JexDefaultSystemLoggerDataInfo logInfo = getLogInfo(trscKindCd);
        if ((logInfo == null) || (logInfo.isEndLog())) {

            makeEndLogImpl(trscKindCd, id, JexDomainUtil
                            .getErrorCode(result),
                            !JexDomainUtil.isError(result) ? "Y" : "N", achvDrtm, svc, true);

        }

        // The flag is set before the error switch is tested, so a kind with error logging off
        // still stops later error records in the same context.
        Throwable t = JexDomainUtil.getErrorTrace(result);
        if ((t != null) && !"true".equals(JexContext.getJexContext().getAttribute("_MAKE_TRACE_"))) {

            JexContext.getJexContext().setAttribute("_MAKE_TRACE_", "true");
            if ((logInfo == null) || (logInfo.isErrorLog()))
                makeTrscErrLog(trscKindCd, id, StringUtil
                                .toString(JexErrorManager.getOriginalException(t)));
        }
    }

    // Always records "N". The response code comes from the unwrapped original exception when it
    // implements IJexExceptionInfo, and is otherwise the fixed code "JexS0000000".
    private void makeEndLogImpl(String trscKindCd, String id, Throwable t, long achvDrtm,
                    boolean svc) {
        if ((id == null) || (!isEnable())) {
            return;
        }

        JexDefaultSystemLoggerDataInfo logInfo = getLogInfo(trscKindCd);
        Throwable tt = JexErrorManager.getOriginalException(t);
        if ((logInfo == null) || (logInfo.isEndLog())) {
            if (tt instanceof IJexExceptionInfo) {
                IJexExceptionInfo je = (IJexExceptionInfo) tt;
                makeEndLogImpl(trscKindCd, id, je.getCode(), "N", achvDrtm, svc, true);
            }
            else {
                makeEndLogImpl(trscKindCd, id, "JexS0000000", "N", achvDrtm, svc, true);
            }
        }

        // Only the first throwable handled in a context writes the error record, which holds the
        // unwrapped exception's text.
        if (!"true".equals(JexContext.getJexContext().getAttribute("_MAKE_TRACE_"))) {
            JexContext.getJexContext().setAttribute("_MAKE_TRACE_", "true");
            if ((logInfo == null) || (logInfo.isErrorLog()))
                makeTrscErrLog(trscKindCd, id, StringUtil.toString(tt));
        }
    }

    // Builds and emits the end record. fource=true skips the switch lookup because callers have
    // already applied it. The svc block runs even when the end record is skipped.
    private void makeEndLogImpl(String trscKindCd, String id, String rspsCd,
                    String trscNormalYn, long achvDrtm, boolean svc, boolean fource) {
        if ((id == null) || (!isEnable())) {
            return;
        }

        JexDefaultSystemLoggerDataInfo info = fource ? null
                        : getLogInfo(trscKindCd);
        if ((info == null) || (info.isEndLog())) {
            DJEX_TRSC_END_LOG_C01In in = new DJEX_TRSC_END_LOG_C01In(
                            getTargetDB());

            setDefaultIDOValue(in, id, trscKindCd);

            in.setRspsCd(StringUtil.null2void(rspsCd));

            in.setTrscNormYn(StringUtil.null2void(trscNormalYn));
            // Written as a decimal string in whatever unit the caller measured.
            in.setAchvDrtm(String.valueOf(achvDrtm));

            in.setTrDt(DateTime.getInstance().getDate("YYYYMMDD"));
            in.setTrTm(DateTime.getInstance().getDate("HH24MISS"));

            LOG_MON.info(new JexDBLogRecord(null, in));
        }

        if (svc) {
            JexContext context = JexContext.getJexContext(false);
            if (context != null) {
                // Removing the attribute rather than reading it keeps the stored input from
                // reaching a later service end. It is removed whether or not the service is in the
                // login list.
                JexData input = (JexData) context
                                .removeAttribute(KEY_LOG_LOGIN_SVC_INPUT);
                if (input != null) {
                    makeLginTrscLog(id, input, trscNormalYn, rspsCd);
                }
            }
        }
    }

    @Override
    public void makeTrscErrLog(String trscKindCd, String id,
                    String imgLog) {
        makeTrscErrLogImpl(trscKindCd, id, imgLog, false);
    }

    // Writes an error record holding the given text, gated by isEnable and, unless fource is set,
    // by the kind's error switch.
    private void makeTrscErrLogImpl(String trscKindCd, String id,
                    String imgLog, boolean fource) {
        if (!isEnable()) {
            return;
        }

        JexDefaultSystemLoggerDataInfo info = fource ? null
                        : getLogInfo(trscKindCd);
        if ((info == null) || (info.isErrorLog())) {
            DJEX_TRSC_ERR_LOG_C01In in = new DJEX_TRSC_ERR_LOG_C01In(
                            getTargetDB());
            setDefaultIDOValue(in, id, trscKindCd);

            in.setImgLog(imgLog);

            LOG_MON.info(new JexDBLogRecord(null, in));
        }
    }

    // input is dereferenced for its id before the impl's null check, so a null input throws here.
    @Override
    public void makeTrscIOLog(String trscKindCd, String ioDvCd,
                    JexData input) {
        makeTrscIOLogImpl(trscKindCd, ioDvCd, input.get_Id(),
                        input, false);
    }

    @Override
    public void makeTrscIOLog(String trscKindCd, String ioDvCd,
                    String id, JexData logData) {
        makeTrscIOLogImpl(trscKindCd, ioDvCd, id, logData, false);
    }

    private void makeTrscIOLogImpl(String trscKindCd, String ioDvCd,
                    String id, JexData logData, boolean fource) {
        // Returns silently on a null id or null data.
        if (!isEnable() || (id == null) || (logData == null)) {
            return;
        }

        JexDefaultSystemLoggerDataInfo info = fource ? null
                        : getLogInfo(trscKindCd);
        // "I" records need the start-image switch and "O" records need the end-image switch. Any
        // other ioDvCd passes whatever the switches say. A null info, whether unconfigured or
        // forced, always passes.
        if ((info != null)
                        && ((("I".equals(ioDvCd)) && (!info.isStartImageLog())) || ((("O".equals(ioDvCd)) &&
                        (!info.isEndImageLog()))))) {
            return;
        }

        DJEX_TRSC_IO_LOG_C01In in = new DJEX_TRSC_IO_LOG_C01In(getTargetDB());

        setDefaultIDOValue(in, id, trscKindCd);
        in.setIoDvCd(ioDvCd);
        // The image is stored as the JSON form produced by toJSONSystemLogString.
        in.setImgLog(JexDomainUtil.toJSONSystemLogString(logData));

        LOG_MON.info(new JexDBLogRecord(null, in));
    }

    /**
     * 업무 처리 종작점에 대한 로그 기록<br>
     * 본 처리 과정에서 발생한 Exception 추적에 사용한다.<br>
     * Exception이 발생한 부분에 대한 로그는 본 정보와 상관관계를 가지는 별도 테이블에 기록한다.
     * 
     * @param trscKindCd
     *        전문종류 코드
     * @param serviceInfo
     *        업무정보
     * @param result
     *        데이터 또는 데이터 집합
     * @param achvDrtm
     *        처리시간
     */
    @Override
    public void makeServiceEndLog(String trscKindCd,
                    JexServiceInfo serviceInfo, Object result, long achvDrtm) {
        // Uses svc=true so the end path can pick up the stored input and write a login record.
        if ((serviceInfo == null) || (!isEnable())) {
            return;
        }

        makeEndLogImpl(trscKindCd, serviceInfo.getId(), result, achvDrtm, true);
    }

    @Override
    public void makeServiceEndLog(String trscKindCd, JexServiceInfo serviceInfo, String rspsCd,
                    String trscNormalYn, long achvDrtm) {
        // Same as the overload above but with a ready-made response code and normal flag.
        // fource=false lets the final writer apply the end switch.
        if ((serviceInfo == null) || (!isEnable())) {
            return;
        }

        makeEndLogImpl(trscKindCd, serviceInfo.getId(), rspsCd, trscNormalYn, achvDrtm, true,
                        false);
    }

    // Fills the fields shared by every record. UUID and sequence number are read from the current
    // JexContext, and REG_DT is a single timestamp combining date and time.
    protected void setDefaultIDOValue(JexIDOData data, String compId, String trscKindCd) {
        JexDomainUtil.setValue(data, "PRJ_ID", getProjectId());
        JexDomainUtil.setValue(data, "UUID", getUUID());
        JexDomainUtil.setValue(data, "TRSC_SEQ_NO", getTrscSeqNo());

        JexDomainUtil.setValue(data, "TRSC_KIND_CD", trscKindCd);
        JexDomainUtil.setValue(data, "CMP_ID", compId);

        JexDomainUtil.setValue(data, "REG_DT", DateTime.getInstance().getDate("yyyymmddhh24miss"));
    }

    protected List<String> getLoginSVC() {
        return _listLoginSVC;
    }

    protected List<String> getIdField() {
        return _listIdField;
    }

    // When the UUID is blank and debug is on, prints the caller's stack trace to show where
    // logging ran without a "_UUID_". The blank value is still returned.
    protected String getUUID() {
        JexContext context = JexContext.getJexContext();

        String strUUID = (String) context.getAttribute("_UUID_");

        if (LOG.isDebug()) {
            if (StringUtil.isBlank(strUUID)) {
                LOG.debug("uuid null :: " + StringUtil.toString(new Exception()));
            }
        }

        return strUUID;
    }

    // The value of getTrscBrNo, converted to a string.
    protected String getTrscSeqNo() {
        JexContext context = JexContext.getJexContext();

        return String.valueOf(context.getTrscBrNo());
    }

    // Writes a login record only when id appears in the configured login list. The id field at the
    // same index names where the user id is read from the input.
    protected void makeLginTrscLog(String id, JexData inputData, String trscNormYn, String rspsCd) {
        if ((inputData == null) || (_listLoginSVC == null) || !isEnable()) {
            return;
        }

        int nIndex = _listLoginSVC.indexOf(id);
        if (nIndex == -1) {
            return;
        }

        DJEX_LGIN_TRSC_LOG_C01In in = new DJEX_LGIN_TRSC_LOG_C01In(getTargetDB());

        in.setPrjId(getProjectId());
        in.setUuid(getUUID());
        in.setTrscSeqNo(getTrscSeqNo());
        in.setRegDt(DateTime.getInstance().getDate("yyyymmddhh24miss"));

        // The same index as the service works because load fills both lists together.
        String strField = _listIdField.get(nIndex);
        if (!StringUtil.isBlank(strField)) {
            // The field's value is used only if the input actually has that field. Otherwise the
            // user id is left for the context fallback below.
            if (JexDomainUtil.hasField(inputData, strField, false)) {
                // Login User ID Setting
                in.setUsrId((String) JexDomainUtil.getValue(inputData, strField));
            }
        }

        JexContext context = JexContext.getJexContext(false);
        if (context != null) {
            if (context.getJexServiceInfo() != null) {
                in.setSvcId(id);
            }

            // Falls back to the context user id when no configured field supplied one.
            if (in.getUsrId() == null) {
                in.setUsrId(StringUtil.null2void((String) context.getAttribute("_BIZ_USR_ID_")));
            }
            in.setUsrIp(StringUtil.null2void((String) context.getAttribute("_BIZ_USR_IP_")));
        }

        in.setTrDt(DateTime.getInstance().getDate("YYYYMMDD"));
        in.setTrTm(DateTime.getInstance().getDate("HH24MISS"));

        in.setTrscNormYn(trscNormYn);
        in.setRspsCd(StringUtil.null2void(rspsCd));

        LOG_MON.info(new JexDBLogRecord(null, in));
    }

}
