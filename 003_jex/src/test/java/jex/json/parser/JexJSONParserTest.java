/*
 * Builds a TestAcct with a name, a PIN, a nested TestSub and a two-record list. The tests check
 * the three JSON text forms it writes, then read the jex form, the standard form and a JSONObject
 * back into new instances and compare the results through toMap. TestTe, defined here with its own
 * method info map, checks that a list member whose id also ends the word attribute is still read
 * as a list.
 */
package jex.json.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import jex.data.JexDataList;
import jex.data.JexRecordDataList;
import jex.data.item.JexIDODataItem;
import jex.json.JSONArray;
import jex.json.JSONObject;
import jex.util.JexDomainUtil;
import jex.util.JexMethodInfo;
import jex.util.crypto.JexMessageDigest;

/**
 * JexData to JSON text and maps and back (JexDataAbstractImpl through JexJSONParser to 004_ext),
 * with the test data TestAcct (a masked PIN, a nested TestSub and a list of TestRec).
 */
public class JexJSONParserTest {

	/**
	 * MEMO is never set here, and that is what separates the jex form from the standard and mask
	 * forms below.
	 */
	private static TestAcct acct(String name) {
		TestAcct acct = new TestAcct();
		acct.setName(name);
		acct.setPin("1234");
		TestSub sub = new TestSub();
		sub.setCode("S1");
		acct.setSub(sub);
		JexRecordDataList<TestRec> recs = new JexRecordDataList<TestRec>();
		for (String code : new String[] { "r1", "r2" }) {
			TestRec rec = new TestRec();
			rec.setCode(code);
			recs.add(rec);
		}
		acct.setRecs(recs);
		return acct;
	}

	/**
	 * Moves the list's own cursor to before the first element, so any earlier position is reset
	 * before the walk.
	 */
	private static List<String> codes(JexDataList list) {
		List<String> result = new ArrayList<String>();
		list.beforeFirst();
		while (list.next()) {
			result.add(((TestRec) list.get()).getCode());
		}
		return result;
	}

	@Test
	public void writesThreeForms() {
		TestAcct acct = acct("Kim");
		// All three forms share this head and tail and differ only in the PIN and MEMO members
		// written between them.
		String strHead = "{\"TEST_ACCT\":{\"version\":\"1\", \"attribute\":{\"_resource_SUB\":\"jex.json.parser.TestSub\"},\"NAME\":\"Kim\",";
		String strTail = ",\"SUB\":{\"version\":\"1\",\"CODE\":\"S1\"},\"RECS\":[{\"version\":\"1\",\"CODE\":\"r1\"},{\"version\":\"1\",\"CODE\":\"r2\"}]}}";

		// jex form: null members left out; standard form: written as null; mask form: the PIN hashed
		assertEquals(strHead + "\"PIN\":\"1234\"" + strTail, acct.toJSONJexString());
		assertEquals(strHead + "\"PIN\":\"1234\",\"MEMO\":null" + strTail, acct.toJSONString());
		// The mask form writes the PIN as M5: followed by the MD5 hash string of 1234, computed
		// the same way here for comparison.
		String strHash = JexMessageDigest.getHashString(JexMessageDigest.Algorithm.MD5, "1234");
		assertEquals(strHead + "\"PIN\":\"M5:" + strHash + "\",\"MEMO\":null" + strTail, acct.toJSONMaskString());

		// the jex and standard forms escape quotes and control characters
		acct.setName("Kim \"K\"\n\t\\");
		assertTrue(acct.toJSONJexString().contains("\"NAME\":\"Kim \\\"K\\\"\\n\\t\\\\\""));
		assertTrue(acct.toJSONString().contains("\"NAME\":\"Kim \\\"K\\\"\\n\\t\\\\\""));
	}

	@Test
	public void readsJexFormBack() {
		TestAcct acct = acct("Kim \"K\"\n\t\\");
		TestAcct back = new TestAcct();
		back.setJSONData(acct.toJSONJexString());

		assertEquals("Kim \"K\"\n\t\\", back.getName());
		assertEquals("1234", back.getPin());
		assertNull(back.getMemo());
		assertEquals("S1", back.getSub().getCode());
		assertTrue(back.getRecs() instanceof JexRecordDataList);
		assertEquals(Arrays.asList("r1", "r2"), codes(back.getRecs()));
		// Comparing the toMap results checks every member at once, including the nested record and
		// the list.
		assertEquals(acct.toMap(), back.toMap());

		// the standard form reads back too, a null member as null
		TestAcct std = new TestAcct();
		// MEMO is set first so the test shows that an explicit null in the standard form clears it
		// instead of leaving the old value.
		std.setMemo("old");
		std.setJSONData(acct("Kim").toJSONString());
		assertNull(std.getMemo());
		assertEquals(Arrays.asList("r1", "r2"), codes(std.getRecs()));

		// Text cut off before its closing braces is rejected with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> new TestAcct().setJSONData("{\"TEST_ACCT\":{\"NAME\":\"x\""));
	}

	/** A record whose list member's id "te" ends the word "attribute". */
	public static class TestTe extends TestSub {
		private static final long serialVersionUID = 1L;
		/**
		 * Built once per class from a single item te whose resource is TestRec; get_MethodInfo
		 * answers from this map by name.
		 */
		private static Map<String, JexMethodInfo> _methodInfoMap = JexDomainUtil.loadMethodInfo(new JexIDODataItem[] {
			JexDomainUtil.parseIDODataItem("{\"id\":\"te\",\"name\":\"te\",\"resource\":\"jex.json.parser.TestRec\"}") }, TestTe.class);
		JexDataList Te = null;
		public JexDataList getTe(){ return Te; }
		public void setTe(JexDataList te){ Te = te; }
		public JexMethodInfo get_MethodInfo(String name){ return _methodInfoMap.get(name); }
	}

	@Test
	public void readsListNamedLikeTheEndOfAttribute() {
		TestTe te = new TestTe();
		// The member te inside the object keyed TE holds one record, which must be read into the
		// list.
		te.setJSONData("{\"TE\":{\"te\":[{\"CODE\":\"r1\"}]}}");
		assertEquals(Arrays.asList("r1"), codes(te.getTe()));
	}

	@Test
	public void convertsToMapAndBack() {
		TestAcct acct = acct("Kim");
		Map<Object, Object> map = acct.toMap();
		// toMap leaves out the null MEMO and keeps the order NAME, PIN, SUB, RECS.
		assertEquals(Arrays.asList("NAME", "PIN", "SUB", "RECS"), new ArrayList<Object>(map.keySet()));
		assertEquals("S1", ((JSONObject) map.get("SUB")).get("CODE"));
		assertEquals("r2", ((JSONObject) ((JSONArray) map.get("RECS")).get(1)).get("CODE"));
		JSONObject json = acct.toJSON();
		// toJSON gives the same content as toMap, so one map serves both checks.
		assertEquals(map, json);

		TestAcct back = new TestAcct();
		// Reading back from a JSONObject parsed from text exercises the object path of setJSONData
		// rather than the string path.
		back.setJSONData(JSONObject.fromObject(json.toString()));
		assertEquals("Kim", back.getName());
		assertEquals("S1", back.getSub().getCode());
		assertEquals(Arrays.asList("r1", "r2"), codes(back.getRecs()));
		assertEquals(map, back.toMap());
	}
}
