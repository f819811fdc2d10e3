-- Error rows of the monitoring log (jex.log.impl.ido.DJEX_TRSC_ERR_LOG_C01In): IMG_LOG holds the
-- stack trace. CLOB is standard SQL; use TEXT on PostgreSQL and LONGTEXT on MariaDB/MySQL.
CREATE TABLE JEX_TRSC_ERR_LOG (
    PRJ_ID        VARCHAR(20),
    UUID          VARCHAR(40),
    TRSC_SEQ_NO   VARCHAR(10),
    TRSC_KIND_CD  VARCHAR(10),
    CMP_ID        VARCHAR(100),
    IMG_LOG       CLOB,
    REG_DT        VARCHAR(14)
);
