-- Numbering table of jex.util.seq.JexDBDefaultSeq (jex.xml: jex/sequence/<id> type="database",
-- resource="<database spec id>"), read and written by jex.util.seq.ido.DJex_NGMG_P_A_FIn.
-- One row per sequence id (or "<id>_<subId>"), date and time; a date or time that is not
-- configured (pvdate / pvtime) is stored as '-'. NOGT_SEQ is the last number handed out.
CREATE TABLE JEX_NGMG_NOGT (
    NOGT_ID   VARCHAR(100) NOT NULL,
    NOGT_DT   VARCHAR(20)  NOT NULL,
    NOGT_TM   VARCHAR(20)  NOT NULL,
    NOGT_SEQ  INTEGER      NOT NULL,
    PRIMARY KEY (NOGT_ID, NOGT_DT, NOGT_TM)
);
