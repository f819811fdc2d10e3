/*
 * Decides whether the current clock time falls within a service's allowed window. Times are
 * integers in hhmmss form, compared with the current time read as hh24miss, so 09:30:00 becomes
 * 93000. The single-window form applies every day. The three-window form picks the business-day,
 * half-day or holiday window by today's business type from the system BusinessDateUtil.
 */
package jex.sys.info;

import jex.sys.JexSystem;
import jex.util.BusinessDateUtil;
import jex.util.DateTime;
import jex.util.JexUtil;
import jex.util.StringUtil;
import jex.util.config.impl.JexConfig;

/**
 * 업무시간 관련 정보
 */
public class JexServiceTimeInfo {
    public static JexServiceTimeInfo parserJexServiceTimeInfo(JexConfig config) {
        JexServiceTimeInfo result = null;
        
        // A svc_time_ctrl_yn of y gives one window and h gives three; any other value, or none,
        // returns null. Missing times default to 0 and 240000, which together cover every hh24miss
        // value up to 235959.
        if ("y".equalsIgnoreCase(config.get("jex", "svc_time_ctrl_yn"))) {
            result = new JexServiceTimeInfo(
                JexUtil.toInt(config.get("jex", "svc_str_tm"), 0),
                JexUtil.toInt(config.get("jex", "svc_end_tm"), 240000));
        } else if ("h".equalsIgnoreCase(config.get("jex", "svc_time_ctrl_yn"))) {
            result = new JexServiceTimeInfo(
                JexUtil.toInt(config.get("jex", "svc_biz_day_str_tm"), 0),
                JexUtil.toInt(config.get("jex", "svc_biz_day_end_tm"), 240000),
                JexUtil.toInt(config.get("jex", "svc_half_day_str_tm"), 0),
                JexUtil.toInt(config.get("jex", "svc_half_day_end_tm"), 240000),
                JexUtil.toInt(config.get("jex", "svc_holy_day_str_tm"), 0),
                JexUtil.toInt(config.get("jex", "svc_holy_day_end_tm"), 240000));
        }

        return result;
    }
    
    private int _nStartTime = -1;
    private int _nEndTime = -1;

    private int _nDayStartTime = -1;
    private int _nDayEndTime = -1;

    private int _nHalfStartTime = -1;
    private int _nHalfEndTime = -1;
    
    private int _nHoliStart = -1;
    private int _nHoliEnd = -1;
    
    public JexServiceTimeInfo(int startTime, int endTime
            ) {
        _nStartTime = startTime;
        _nEndTime = endTime;
    }

    public JexServiceTimeInfo(int dayStartTime, int dayEndTime,
            int halfStartTime, int halfEndTime,
            int holiStart, int holiEnd
            ) {
        _nDayStartTime = dayStartTime;
        _nDayEndTime = dayEndTime;
        _nHalfStartTime = halfStartTime;
        _nHalfEndTime = halfEndTime;
        _nHoliStart = holiStart;
        _nHoliEnd = holiEnd;
    }

    public boolean isValidServiceTime() {
        int nStart = -1;
        int nEnd = -1;
        
        // A start other than -1 marks the single-window form; the three-window constructor leaves
        // it at -1.
        if (_nStartTime != -1) {
            nStart = _nStartTime;
            nEnd = _nEndTime;
        } else {
            BusinessDateUtil dateUtil = JexSystem.getClassManager().getBusinessDateUtil();
            if (dateUtil != null) {
                int nType = dateUtil.getBusinessTypeOfToday();
                // 1: 영업일, 8: 반일 영업일, 그 외: 휴일
                if (nType == 1) {
                    nStart = _nDayStartTime;
                    nEnd = _nDayEndTime;
                } else if (nType == 8) {
                    nStart = _nHalfStartTime;
                    nEnd = _nHalfEndTime;
                } else {
                    nStart = _nHoliStart;
                    nEnd = _nHoliEnd;
                }
            }
        }

        // Without a business date util, both bounds stay -1 and every time is allowed.
        if (nStart == -1 && nEnd == -1) {
            return true;
        }
        
        int nTime = StringUtil.toInt(DateTime.getInstance().getDate("hh24miss"));
        
        // Both bounds are inclusive: for a window of 90000 to 180000, 180000 passes and 180001
        // fails. A bound of -1 is ignored, so only the other bound applies.
        if (    (nStart != -1 && nTime < nStart) 
             || (nEnd != -1 && nTime > nEnd)) {
            return false;
        } else {
            return true;
        }
    }
}
