package jex.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import jex.json.parser.JexJSONParserAdapter;

public class JSONUtilTest {

	@Test
	public void parsesNestedTextAndWritesItBack() {
		String json = "{\"id\":\"A1\", \"n\":12, \"big\":12345678901, \"rate\":2.5, \"ok\":true, \"none\":null,"
				+ " \"sub\":{\"k\":\"v\"}, \"list\":[{\"x\":\"1\"}, \"s\", []]}";
		JSONObject obj = JSONObject.fromObject(json);

		assertEquals(Arrays.asList("id", "n", "big", "rate", "ok", "none", "sub", "list"), new ArrayList<Object>(obj.keySet()));
		assertEquals(12, obj.get("n"));
		assertEquals(12345678901L, obj.get("big"));
		assertEquals(2.5, obj.get("rate"));
		assertEquals(Boolean.TRUE, obj.get("ok"));
		// JSON null is a Java null under a present key
		assertTrue(obj.containsKey("none"));
		assertNull(obj.get("none"));
		assertTrue(obj.get("sub") instanceof JSONObject);
		JSONArray list = (JSONArray) obj.get("list");
		assertTrue(list.get(0) instanceof JSONObject);
		assertTrue(list.get(2) instanceof JSONArray);

		assertEquals("{\"id\":\"A1\",\"n\":12,\"big\":12345678901,\"rate\":2.5,\"ok\":true,\"none\":null,"
				+ "\"sub\":{\"k\":\"v\"},\"list\":[{\"x\":\"1\"},\"s\",[]]}", obj.toString());
		assertEquals(obj.toString(), obj.toJSONString());
		assertEquals("{\"SVC01\":{\"id\":\"A1\"}}", JSONUtil.toJexServiceJSONString("SVC01", JSONUtil.toMap("{\"id\":\"A1\"}")));
		assertEquals(Arrays.asList(1, "a", null), JSONUtil.toList(" [1, \"a\", null] "));
	}

	@Test
	public void escapesQuotesAndControlCharacters() {
		String value = "say \"hi\"\\ \n\t\r\b\f\u0001/\uAC00";
		String escaped = JSONUtil.toJSONValue(value);
		assertEquals("say \\\"hi\\\"\\\\ \\n\\t\\r\\b\\f\\u0001/\uAC00", escaped);
		assertEquals(value, JSONUtil.toJexValue(escaped));

		JSONObject obj = new JSONObject();
		obj.put("v", value);
		obj.put("c", 'x');
		assertEquals(obj.get("v"), JSONObject.fromObject(obj.toString()).get("v"));
		assertEquals("x", JSONObject.fromObject(obj.toString()).get("c"));
		assertEquals("A\"", JSONUtil.toJexValue("\\u0041\\\""));
	}

	@Test
	public void rejectsMalformedText() {
		String[] bad = { "", "{", "{\"a\":}", "{\"a\":1,}", "[1 2]", "{a:1}", "{\"a\":\"x\\q\"}", "{\"a\":\"x\ny\"}",
				"{\"a\":\"abc}", "{\"a\":1} x", "nul", "01", "{\"a\":-}" };
		for (String json : bad) {
			assertThrows(IllegalArgumentException.class, () -> JSONUtil.parse(json), json);
		}
		// a missing request parameter gives null, a top-level array is not an object
		assertNull(JSONObject.fromObject(null));
		assertThrows(IllegalArgumentException.class, () -> JSONObject.fromObject("[1]"));
	}

	@Test
	public void sendsEventsWithMemberNames() {
		final List<String> events = new ArrayList<String>();
		JSONUtil.parse("{\"D\":{\"version\":\"1\",\"attribute\":{\"k\":\"a\\\"b\"},\"L\":[{\"A\":1},\"s\"],\"C\":{}}}", new JexJSONParserAdapter() {
			public void startDocument() { events.add("doc"); }
			public void endDocument() { events.add("/doc"); }
			public void startMapElement(String id) { events.add("{" + id); }
			public void endMapElement(String id) { events.add("}" + id); }
			public void startArrayElement(String id) { events.add("[" + id); }
			public void endArrayElement(String id) { events.add("]" + id); }
			public void elementValue(String id, Object value) { events.add(id + "=" + value); }
		});
		// string values come undecoded, for JSONUtil.toJexValue
		assertEquals(Arrays.asList("doc", "{null", "{D", "version=1", "{attribute", "k=a\\\"b", "}attribute",
				"[L", "{null", "A=1", "}null", "null=s", "]L", "{C", "}C", "}D", "}null", "/doc"), events);
	}
}
