/*
 * Runs UpgradeWorker.run end to end against a real MariaDB server. install builds an erp folder
 * with my.ini, an entry named mysqld linked to mariadbd, a data directory seeded with one
 * erp.db_version row, and some client files. upgrade runs the worker and returns the messages that
 * MainUI collected. The tests then check the order of the applied scripts, the final message and
 * which client files exist afterwards.
 */
package update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the upgrade on an installation laid out the way the code names its paths on Windows: on
 * Linux each backslash path is one entry in the temporary folder, beside the folder "erp". The
 * server listens on 3306, so the tests run one at a time.
 */
class UpgradeWorkerTest {

	@TempDir
	Path dir;

	/** Lays out an installation at the given version and returns its install path. */
	static String install(Path dir, String version) throws Exception {
		String erp = dir.resolve("erp").toString();
		Files.createDirectories(Paths.get(erp));
		Files.createDirectories(Paths.get(erp + "\\server"));
		// Puts the socket and the binary log inside the temporary folder; user=root lets the
		// server start when the tests run as root.
		Files.write(Paths.get(erp + "\\server\\db\\my.ini"), ("[mysqld]\nsocket=" + dir.resolve("mysqld.sock")
				+ "\nuser=root\nlog-bin=" + dir.resolve("binary_log") + "\n").getBytes(StandardCharsets.UTF_8));
		// The worker launches the entry named "\server\db\bin\mysqld" under the install path, and
		// that entry links to mariadbd.
		Files.createSymbolicLink(Paths.get(erp + "\\server\\db\\bin\\mysqld"), Paths.get("/usr/sbin/mariadbd"));
		String data = erp + "\\server\\db\\data";
		// The normal authentication method lets the worker log in over JDBC as root with an empty
		// password.
		run(null, "mariadb-install-db", "--auth-root-authentication-method=normal", "--user=root", "--datadir=" + data);
		// Bootstrap mode reads this SQL from stdin; the version stored here decides which scripts
		// the worker applies.
		run("CREATE DATABASE erp;\nCREATE TABLE erp.db_version (version VARCHAR(20));\n"
				+ "INSERT INTO erp.db_version VALUES ('" + version + "');\n",
				"/usr/sbin/mariadbd", "--no-defaults", "--user=root", "--datadir=" + data, "--bootstrap");
		Files.write(Paths.get(erp + "\\client\\client.exe"), new byte[1]);
		Files.write(Paths.get(erp + "\\client\\config\\PortList.properties"), new byte[0]);
		// patch1.jar and keep.jar let the test tell a removed library from a kept one.
		Path libs = Files.createDirectories(Paths.get(erp + "\\client\\bin\\libs"));
		Files.write(libs.resolve("patch1.jar"), new byte[0]);
		Files.write(libs.resolve("keep.jar"), new byte[0]);
		return erp;
	}

	private static void run(String input, String... command) throws Exception {
		// redirectOutput truncates the file, so target/fixture.log holds only the output of the
		// last fixture command.
		Process process = new ProcessBuilder(command).redirectErrorStream(true)
				.redirectOutput(new File("target/fixture.log")).start();
		OutputStream in = process.getOutputStream();
		if (input != null) {
			in.write(input.getBytes(StandardCharsets.UTF_8));
		}
		// Stdin is closed even when there is no input, so a bootstrap server reaches end of input
		// and exits.
		in.close();
		assertEquals(0, process.waitFor(), String.join(" ", command));
	}

	private static String upgrade(String erp) {
		MainUI ui = new MainUI();
		// Calling run instead of start keeps the worker on the test thread, so every message is
		// collected before getMessage is called.
		new UpgradeWorker(ui, erp, erp + "\\server\\db\\data").run();
		return ui.getMessage();
	}

	@Test
	void upgradesOldInstallationThenFindsItLatest() throws Exception {
		String erp = install(dir, "3.2.0");
		String message = upgrade(erp);
		// Starting from 3.2.0, 3.2.1.sql must appear before 3.3.0.sql.
		int first = message.indexOf("3.2.1.sql");
		int second = message.indexOf("3.3.0.sql");
		assertTrue(first >= 0 && first < second, message);
		assertTrue(message.trim().endsWith(Util.getString("Congrats", "3.3.0")), message);
		assertFalse(new File(erp + "\\client\\client.exe").exists());
		assertFalse(new File(erp + "\\client\\config\\PortList.properties").exists());
		assertTrue(new File(erp + "\\client\\config\\port_list.properties").exists());
		assertFalse(new File(erp + "\\client\\bin\\libs", "patch1.jar").exists());
		assertTrue(new File(erp + "\\client\\bin\\libs", "keep.jar").exists());

		// A second run on the same folder now reads 3.3.0 and applies no scripts.
		assertTrue(upgrade(erp).contains(Util.getString("VersionAlreadyLatest", "3.3.0")));
	}

	@Test
	void refusesUnknownVersionAndLeavesClientAlone() throws Exception {
		// 9.9 is not a known version, so the worker returns before any client change is made.
		String erp = install(dir, "9.9");
		assertTrue(upgrade(erp).contains(Util.getString("VersionTooNew", "9.9")));
		assertTrue(new File(erp + "\\client\\client.exe").exists());
		assertTrue(new File(erp + "\\client\\config\\PortList.properties").exists());
	}
}
