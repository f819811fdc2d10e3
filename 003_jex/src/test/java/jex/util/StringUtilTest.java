package jex.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

public class StringUtilTest {
	@Test
	public void masksPadAndCutByAlignment() {
		// Sequence numbers: zero-filled on the left, the rightmost digits kept when too long.
		assertEquals("00042", StringUtil.setMaskString("42", 5, '0', 'R'));
		assertEquals("345", StringUtil.setMaskString("12345", 3, '0', 'R'));
	}
}
