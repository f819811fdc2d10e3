-- Start rows of the monitoring log (jex.xml monitoring@target_db, written by
-- jex.log.impl.JexDefaultSystemLogger through jex.log.impl.ido.DJEX_TRSC_STR_LOG_C01In into the
-- resource <target_db>_SYSTEM): one row per service, task, BCS, CCS, IDO, IMO or batch start.
-- TRSC_KIND_CD is the kind (SVC, ASVC, TASK, BCS, CCS, IDO, IMO, BATCH, ...), CMP_ID the id of the
-- component, TR_DT YYYYMMDD, TR_TM HH24MISS, REG_DT yyyymmddhh24miss.
CREATE TABLE JEX_TRSC_STR_LOG (
    PRJ_ID        VARCHAR(20),
    UUID          VARCHAR(40),
    TRSC_SEQ_NO   VARCHAR(10),
    TRSC_KIND_CD  VARCHAR(10),
    CMP_ID        VARCHAR(100),
    CMP_NM        VARCHAR(200),
    BIZ_UUID      VARCHAR(40),
    LGIN_UUID     VARCHAR(40),
    COM_ITEM_1    VARCHAR(200),
    COM_ITEM_2    VARCHAR(200),
    COM_ITEM_3    VARCHAR(200),
    COM_ITEM_4    VARCHAR(200),
    COM_ITEM_5    VARCHAR(200),
    COM_ITEM_6    VARCHAR(200),
    COM_ITEM_7    VARCHAR(200),
    COM_ITEM_8    VARCHAR(200),
    COM_ITEM_9    VARCHAR(200),
    COM_ITEM_10   VARCHAR(200),
    TR_DT         VARCHAR(8),
    TR_TM         VARCHAR(6),
    SVC_ID        VARCHAR(100),
    USR_ID        VARCHAR(50),
    USR_IP        VARCHAR(50),
    REG_DT        VARCHAR(14)
);
