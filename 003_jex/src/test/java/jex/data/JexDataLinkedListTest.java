package jex.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

import jex.data.imo.JexIMODataList;

public class JexDataLinkedListTest {

	private static JexData record() {
		return (JexData) Proxy.newProxyInstance(JexData.class.getClassLoader(), new Class<?>[] { JexData.class },
				(proxy, method, args) -> null);
	}

	@Test
	public void movesCursorAndResetsToMark() {
		JexIMODataList<JexData> list = new JexIMODataList<JexData>();
		assertFalse(list.next());
		JexData a = record(), b = record(), c = record();
		list.add(a);
		list.add(b);
		list.add(c);

		// the cursor starts before the first record
		assertTrue(list.isBeforeFirst());
		assertThrows(IndexOutOfBoundsException.class, () -> list.get());
		assertTrue(list.next());
		assertSame(a, list.get());
		assertTrue(list.isFirst());
		assertFalse(list.hasPrevious());
		assertFalse(list.previous());
		assertSame(a, list.get());

		assertTrue(list.next());
		list.mark();
		assertTrue(list.last());
		assertTrue(list.isLast());
		assertFalse(list.hasNext());
		assertFalse(list.next());
		assertSame(c, list.get());
		list.reset();
		assertSame(b, list.get());
		assertTrue(list.previous());
		assertSame(a, list.get());

		assertTrue(list.beforeFirst());
		assertTrue(list.isBeforeFirst());
		assertTrue(list.first());
		assertSame(a, list.remove(0));
		assertEquals(2, list.size());
		assertSame(b, list.get());

		list.close();
		assertEquals(0, list.size());
		assertFalse(list.next());
	}
}
