package jex.util.code;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import jex.enums.JexLANG;

/**
 * Reads the code group TEST_CD under the codes path of test resources config/areas/foundations.xml.
 */
public class JexCodeManagerTest {

	@Test
	public void readsCodeGroupFromCodesPath() {
		assertEquals("Savings", JexCodeManager.getCode(JexLANG.EN, "TEST_CD", "01"));
		assertEquals("보통예금", JexCodeManager.getCode(JexLANG.KR, "TEST_CD", "01"));
		assertEquals("CHK", JexCodeManager.getSubCode(JexLANG.EN, "TEST_CD", "02"));
		assertEquals("02", JexCodeManager.getCodeKey(JexLANG.EN, "TEST_CD", "Checking", null));
		assertEquals("01", JexCodeManager.getCodeKey(JexLANG.KR, "TEST_CD", null, "SAV"));
		// the older format counts for the default language (EN in core.xml)
		assertEquals("Loan", JexCodeManager.getCode(JexLANG.EN, "TEST_CD", "03"));
		// a file with delyn="Y", an unknown code and a language without entry give null
		assertNull(JexCodeManager.getCode(JexLANG.EN, "TEST_CD", "04"));
		assertNull(JexCodeManager.getCode(JexLANG.EN, "TEST_CD", "99"));
		assertNull(JexCodeManager.getCode(JexLANG.KR, "TEST_CD", "02"));
		// RSPS_CD starts from the system error codes on the class path; an unknown group is empty
		assertEquals("Database error. ", JexCodeManager.getCode(JexLANG.EN, "RSPS_CD", "JEXD3000000"));
		assertNull(JexCodeManager.getCode(JexLANG.EN, "NO_SUCH_GROUP", "01"));
	}
}
