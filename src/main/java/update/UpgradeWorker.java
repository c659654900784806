package update;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import com.mysql.cj.jdbc.JdbcConnection;

public class UpgradeWorker extends Thread {
	
	private static final String URL = "jdbc:mysql://localhost:3306/erp?allowMultiQueries=true";
	private static final String SQL_DIR = "data/sql/";
	
	private MainUI ui;
	private String installPath;
	private String mysqlDataFilesPath;
	
	public UpgradeWorker(MainUI ui, String installPath, String mysqlDataFilesPath){
		this.ui = ui;
		this.installPath = installPath;
		this.mysqlDataFilesPath = mysqlDataFilesPath;
	}
	
	public void run(){
		boolean upgraded = false;
		Process mysqld = null;
		Connection conn = null;
		try {
			String dbPath = installPath + "\\server\\db";
			mysqld = new ProcessBuilder(dbPath + "\\bin\\mysqld", "--defaults-file=" + dbPath + "\\my.ini",
					"--datadir=" + mysqlDataFilesPath).inheritIO().start();
			conn = connect();
			upgraded = upgrade(conn);
		} catch (Exception ex) {
			ex.printStackTrace();
			ui.addErrorMessage(ex.getMessage());
		} finally {
			stopMysql(mysqld, conn);
		}
		if(upgraded){
			ChangeMysqlLog.invoke(installPath);
			ChangeDirectoryName.invoke(installPath);
			ui.addMessage(Util.getString("Congrats", ui.getLatestVersion()));
			ui.enableCloseButton(true);
		}else{
			ui.enableButton(true);
		}
	}
	
	/**
	 * The embedded server takes a while to come up, so the connection is tried once a second for
	 * 30 seconds before the driver's error is passed on.
	 */
	private Connection connect() throws Exception {
		for(int i = 0; ; i++){
			try {
				return DriverManager.getConnection(URL, "root", "");
			} catch (SQLException ex) {
				if(i >= 30){
					throw ex;
				}
				Thread.sleep(1000);
			}
		}
	}
	
	/**
	 * Returns true only when the scripts of the newer versions have been applied.
	 */
	private boolean upgrade(Connection conn) throws Exception {
		DatabaseMetaData meta = conn.getMetaData();
		if(meta.getDatabaseMajorVersion() < 5){
			ui.addErrorMessage(Util.getString("MysqlTooOld", meta.getDatabaseProductVersion()));
			return false;
		}
		Statement stmt = conn.createStatement();
		ResultSet rs = stmt.executeQuery("SELECT version FROM db_version");
		rs.next();
		String version = rs.getString(1);
		rs.close();
		if(!ui.isKnownVersion(version)){
			ui.addErrorMessage(Util.getString("VersionTooNew", version));
			return false;
		}
		if(version.equals(ui.getLatestVersion())){
			ui.addMessage(Util.getString("VersionAlreadyLatest", version));
			return false;
		}
		// Lines are version=script in release order; the scripts after the installed version run.
		boolean newer = false;
		for(String line : Files.readAllLines(Paths.get(SQL_DIR + MainUI.MAIN_VERSION_FILE), StandardCharsets.UTF_8)){
			String[] splits = line.trim().split("=");
			if(newer){
				String script = splits[1].trim();
				stmt.execute(new String(Files.readAllBytes(Paths.get(SQL_DIR + script)), StandardCharsets.UTF_8));
				ui.addMessage(script);
			}else if(splits[0].trim().equals(version)){
				newer = true;
			}
		}
		stmt.close();
		return true;
	}
	
	/**
	 * Shuts the server down through the connection, or ends the process when no connection was
	 * made, and waits for mysqld to exit.
	 */
	private void stopMysql(Process mysqld, Connection conn){
		if(mysqld == null){
			return;
		}
		try {
			if(conn != null){
				conn.unwrap(JdbcConnection.class).shutdownServer();
				conn.close();
			}else{
				mysqld.destroy();
			}
			mysqld.waitFor();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
