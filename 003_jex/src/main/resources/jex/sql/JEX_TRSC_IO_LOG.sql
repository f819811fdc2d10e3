-- Input and output images of the monitoring log (jex.log.impl.ido.DJEX_TRSC_IO_LOG_C01In):
-- IO_DV_CD I (input) or O (output), IMG_LOG the data as JSON. CLOB is standard SQL; use TEXT on
-- PostgreSQL and LONGTEXT on MariaDB/MySQL.
CREATE TABLE JEX_TRSC_IO_LOG (
    PRJ_ID        VARCHAR(20),
    UUID          VARCHAR(40),
    TRSC_SEQ_NO   VARCHAR(10),
    TRSC_KIND_CD  VARCHAR(10),
    CMP_ID        VARCHAR(100),
    IO_DV_CD      VARCHAR(1),
    IMG_LOG       CLOB,
    REG_DT        VARCHAR(14)
);
