package jex.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

public class StringUtilTest {
	@Test
	public void masksPadAndCutByAlignment() {
		// Sequence numbers: zero-filled on the left, the rightmost digits kept when too long.
		assertEquals("00042", StringUtil.setMaskString("42", 5, '0', 'R'));
		assertEquals("345", StringUtil.setMaskString("12345", 3, '0', 'R'));
		assertEquals("ab   ", StringUtil.setMask("ab", 5, ' ', 'L'));
		assertEquals("abc", StringUtil.setMaskString("abcdef", 3, ' ', 'L'));
		assertEquals("  ab   ", StringUtil.setMaskString("ab", 7, ' ', 'C'));
		assertEquals("    ", StringUtil.setMaskString(null, 4, ' ', 'L'));
	}

	@Test
	public void paddingCharsAndFullWidth() {
		assertEquals(' ', StringUtil.toChar("0x20"));
		assertEquals('*', StringUtil.toChar("*"));
		assertEquals("\uFF21\uFF11\u3000\uFF0D\uAC00", StringUtil.toFullChar("A1 -\uAC00"));
	}

	@Test
	public void replaceAllOrFirstOnly() {
		assertEquals("a 'x' b 'x'", StringUtil.replace("a ? b ?", "?", "'x'"));
		assertEquals("a 'x' b ?", StringUtil.replace("a ? b ?", "?", "'x'", false));
	}
}
