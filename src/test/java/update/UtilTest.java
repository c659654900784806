/*
 * Checks that Util.getString follows the language chosen with setLanguage, fills the {0}
 * placeholder, and returns an unknown key unchanged. The language is static, so each test resets
 * it to English afterwards.
 */
package update;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class UtilTest {

	@AfterEach
	void backToEnglish() {
		Util.setLanguage(Util.ENGLISH);
	}

	@Test
	void givesTextOfChosenLanguage() {
		Util.setLanguage(Util.CHINESE);
		assertEquals("退出", Util.getString("MainUI.btnExit"));
		Util.setLanguage(Util.ENGLISH);
		assertEquals("Exit", Util.getString("MainUI.btnExit"));
	}

	@Test
	void fillsPlaceholderAndGivesUnknownKeyBack() {
		assertEquals(Util.getString("MainUI.invalidFolder").replace("{0}", "D:\\erp"),
				Util.getString("MainUI.invalidFolder", "D:\\erp"));
		assertEquals("No.such.key", Util.getString("No.such.key"));
	}
}
