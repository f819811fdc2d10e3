-- Login rows of the monitoring log (jex.log.impl.ido.DJEX_LGIN_TRSC_LOG_C01In): one row per end of
-- a service named in jex.xml monitoring@login (svc[:userIdField],...).
CREATE TABLE JEX_LGIN_TRSC_LOG (
    PRJ_ID        VARCHAR(20),
    UUID          VARCHAR(40),
    TRSC_SEQ_NO   VARCHAR(10),
    TR_DT         VARCHAR(8),
    TR_TM         VARCHAR(6),
    RSPS_CD       VARCHAR(20),
    TRSC_NORM_YN  VARCHAR(1),
    SVC_ID        VARCHAR(100),
    USR_ID        VARCHAR(50),
    USR_IP        VARCHAR(50),
    REG_DT        VARCHAR(14)
);
