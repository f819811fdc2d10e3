-- End rows of the monitoring log (jex.log.impl.ido.DJEX_TRSC_END_LOG_C01In): response code,
-- TRSC_NORM_YN Y (normal) or N (error), ACHV_DRTM the run time in milliseconds.
CREATE TABLE JEX_TRSC_END_LOG (
    PRJ_ID        VARCHAR(20),
    UUID          VARCHAR(40),
    TRSC_SEQ_NO   VARCHAR(10),
    TRSC_KIND_CD  VARCHAR(10),
    CMP_ID        VARCHAR(100),
    RSPS_CD       VARCHAR(20),
    TRSC_NORM_YN  VARCHAR(1),
    TR_DT         VARCHAR(8),
    TR_TM         VARCHAR(6),
    ACHV_DRTM     BIGINT,
    REG_DT        VARCHAR(14)
);
