package jex.util.seq.ido;

import java.lang.reflect.Method;
import java.util.Map;

import jex.data.ido.JexIDOInputData;
import jex.data.item.JexIDODataItem;
import jex.util.JexDomainUtil;
import jex.util.JexMethodInfo;

/**
 * Reads the current number of one key of the numbering table JEX_NGMG_NOGT
 * (DDL: jex/sql/JEX_NGMG_NOGT.sql). The key is sequence id, date and time; a null date or time
 * is bound as "-", so the key columns never hold NULL. {@link Raise} adds one to the number and
 * {@link Create} makes the row at 1; JexDBDefaultSeq runs them before this read, in one
 * transaction. Each of this class and DJex_NGMG_P_A_FOut names the other as its reverse class.
 */
public class DJex_NGMG_P_A_FIn extends JexIDOInputData {

	private static final long serialVersionUID = 1L;

	/** Value bound for a null date or time. */
	public static final String NONE = "-";

	/**
	 * The three key columns, in the order of the "?" of every SQL here.
	 */
	private static JexIDODataItem[] ITEMS = new JexIDODataItem[] {
			JexDomainUtil.parseIDODataItem("{\"name\":\"NOGT_ID\",\"id\":\"NOGT_ID\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),
			JexDomainUtil.parseIDODataItem("{\"name\":\"NOGT_DT\",\"id\":\"NOGT_DT\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"),
			JexDomainUtil.parseIDODataItem("{\"name\":\"NOGT_TM\",\"id\":\"NOGT_TM\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}")
			};
	String NogtId = null;
	String NogtDt = null;
	String NogtTm = null;

	/**
	 * Must stay declared after ITEMS, which it reads while the class initialises.
	 */
	private static Map<String, JexMethodInfo> _methodInfoMap
		= JexDomainUtil.loadMethodInfo(ITEMS, DJex_NGMG_P_A_FIn.class);

	private String _strTarget = null;

	public DJex_NGMG_P_A_FIn() {
	}

	/**
	 * @param target connection id; a system connection runs it on the spec "&lt;target&gt;_SYSTEM"
	 */
	public DJex_NGMG_P_A_FIn(String target) {
		set_Target(target);
	}

	public JexMethodInfo get_MethodInfo(String itemid) {
		return _methodInfoMap.get(itemid);
	}

	public String getNogtId() {
		return NogtId;
	}
	public String getNogtDt() {
		return NogtDt == null ? NONE : NogtDt;
	}
	public String getNogtTm() {
		return NogtTm == null ? NONE : NogtTm;
	}
	public void setNogtId(String val) {
		this.NogtId = val;
	}
	public void setNogtDt(String val) {
		this.NogtDt = val;
	}
	public void setNogtTm(String val) {
		this.NogtTm = val;
	}

	public String get_SQL() {
		return "SELECT NOGT_SEQ FROM JEX_NGMG_NOGT\n"
+"WHERE NOGT_ID = ? AND NOGT_DT = ? AND NOGT_TM = ?";
	}

	public String get_Creator() {
		return "jexdev";
	}
	public String get_Id() {
		return "JEX_NGMG_P_A_F";
	}
	public String get_Version() {
		return "1";
	}
	public int get_CRUDType() {
		return 0;
	}
	public String get_Target() {
		return _strTarget;
	}
	public JexIDODataItem[] get_JexDataItems() {
		return ITEMS;
	}
	public String get_PackgeName() {
		return "jex.util.seq";
	}
	public void invokeValue(Object obj, Method m, Object... value) throws Exception {
		m.invoke(obj, value);
	}
	public Class<?> get_ReverseClass() {
		return DJex_NGMG_P_A_FOut.class;
	}
	public void set_Target(String strTarget) {
		_strTarget = strTarget;
	}

	/**
	 * Copies target and key of the given input.
	 */
	protected void copyKey(DJex_NGMG_P_A_FIn in) {
		set_Target(in.get_Target());
		setNogtId(in.NogtId);
		setNogtDt(in.NogtDt);
		setNogtTm(in.NogtTm);
	}

	/**
	 * Adds one to the number of the key. Its result is a JexCountIDOData whose count is 0 when the
	 * row does not exist yet.
	 */
	public static class Raise extends DJex_NGMG_P_A_FIn {

		private static final long serialVersionUID = 1L;

		public Raise(DJex_NGMG_P_A_FIn in) {
			copyKey(in);
		}

		@Override
		public String get_SQL() {
			return "UPDATE JEX_NGMG_NOGT SET NOGT_SEQ = NOGT_SEQ + 1\n"
+"WHERE NOGT_ID = ? AND NOGT_DT = ? AND NOGT_TM = ?";
		}
		@Override
		public String get_Id() {
			return "JEX_NGMG_P_A_F_U01";
		}
		@Override
		public int get_CRUDType() {
			return 2;
		}
		@Override
		public Class<?> get_ReverseClass() {
			return Raise.class;
		}
	}

	/**
	 * Makes the row of the key with number 1. Fails on the primary key when another caller made it
	 * first.
	 */
	public static class Create extends DJex_NGMG_P_A_FIn {

		private static final long serialVersionUID = 1L;

		public Create(DJex_NGMG_P_A_FIn in) {
			copyKey(in);
		}

		@Override
		public String get_SQL() {
			return "INSERT INTO JEX_NGMG_NOGT (NOGT_ID, NOGT_DT, NOGT_TM, NOGT_SEQ)\n"
+"VALUES (?, ?, ?, 1)";
		}
		@Override
		public String get_Id() {
			return "JEX_NGMG_P_A_F_C01";
		}
		@Override
		public int get_CRUDType() {
			return 1;
		}
		@Override
		public Class<?> get_ReverseClass() {
			return Create.class;
		}
	}
}
