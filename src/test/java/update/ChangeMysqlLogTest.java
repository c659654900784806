/*
 * Checks that ChangeMysqlLog.invoke adds a binary-log setting to my.ini directly below the
 * [mysqld] header and creates the log folder, and that it leaves a file that already has log-bin
 * byte for byte as it was. Each test writes a fresh my.ini into a JUnit temporary folder and
 * passes the erp folder as the install path.
 */
package update;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** my.ini lies beside the folder "erp" as the entry "erp\server\db\my.ini", as on Linux. */
class ChangeMysqlLogTest {

	@TempDir
	Path dir;

	private Path myIni(String content) throws Exception {
		// The erp folder must exist so that invoke gets a real install path, even though my.ini is
		// written beside it.
		Files.createDirectories(dir.resolve("erp"));
		return Files.write(dir.resolve("erp\\server\\db\\my.ini"), content.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	void addsBinaryLogAfterMysqldSection() throws Exception {
		Path ini = myIni("[client]\nport=3306\n[mysqld]\nport=3306\n");
		ChangeMysqlLog.invoke(dir.resolve("erp").toString());
		// The added lines go right after "[mysqld]" and before that section's own port line; the
		// [client] section stays unchanged.
		assertEquals("[client]\nport=3306\n[mysqld]\n\n# Path to generate binary log directory.\n"
				+ "log-bin=\"../log/binary_log\"\nport=3306\n", new String(Files.readAllBytes(ini), StandardCharsets.UTF_8));
		assertTrue(Files.isDirectory(dir.resolve("erp\\server\\db\\log")));
	}

	@Test
	void leavesExistingBinaryLogAlone() throws Exception {
		// CRLF endings and no final newline; comparing raw bytes proves that even these survive
		// when log-bin is already set.
		Path ini = myIni("[mysqld]\r\nlog-bin=mysql-bin");
		byte[] before = Files.readAllBytes(ini);
		ChangeMysqlLog.invoke(dir.resolve("erp").toString());
		assertArrayEquals(before, Files.readAllBytes(ini));
	}
}
