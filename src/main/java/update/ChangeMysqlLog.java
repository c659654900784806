/*
 * Turns on MySQL binary logging in server\db\my.ini under an install path. invoke first reads the
 * file into list, and while reading it sets two flags: a [mysqld] header has been seen, and a
 * later line starts with log-bin. Only when no such log-bin line exists does it rewrite the file
 * with a comment and a log-bin line inserted after each [mysqld] line, and create server\db\log.
 * All state sits in fields, so a new instance is needed per file, built with the installPath
 * constructor.
 */
package update;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

public class ChangeMysqlLog {
	
	/**
	 * Set at the first exact "[mysqld]" line and never reset, so every later line counts as being
	 * under that header.
	 */
	private boolean mysqldBelow       = false;
	private boolean useBinaryLog      = false;
	private String comment            = "# Path to generate binary log directory.";
	private String logbin             = "log-bin=\"";
	private ArrayList<String> list    = new ArrayList<String>();
	
	private String installPath  = null;
	private String filePath     = null;
	
	/**
	 * Leaves installPath and filePath null, so the read and write steps need the other
	 * constructor.
	 */
	public ChangeMysqlLog(){
		
	}
	
	public ChangeMysqlLog(String installPath){
		this.installPath  = installPath;
		filePath = this.installPath+"\\server\\db\\my.ini";
	}
	
	/**
	 * Returns false when reading fails, as the lines read so far are not the whole file.
	 */
	private boolean readMysqlConfigFile(){
		// When my.ini does not exist the list stays empty and this still returns true, so
		// useBinaryLog then writes the empty content to filePath.
		File file = new File(filePath);
		if(file!= null && file.exists() ){
			try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
				String tempStr        = null;
				while( (tempStr = reader.readLine())!=null ){
					list.add(tempStr);
					isMysqlBelow(tempStr);
					isUseBinaryLog(tempStr);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			
		}
		return true;
	}
	
	
	private void isMysqlBelow(String tempStr){
		if(!mysqldBelow){
			if("[mysqld]".equals(tempStr)){
				mysqldBelow = true;
			}
		}
	}
	
	/**
	 * log-bin lines before the header are ignored, and startsWith also matches longer keys such as
	 * log-bin-index.
	 */
	private void isUseBinaryLog(String tempStr){
		if(mysqldBelow){
			if(tempStr.startsWith("log-bin")){
				useBinaryLog = true;
			}
		}
	}
	
	
	
	/**
	 * Rebuilds the file from list with a "\n" after every line. After a "[mysqld]" line it adds a
	 * blank line, the comment, and log-bin="../log/binary_log".
	 */
	private void useBinaryLog(){
		if(!useBinaryLog){
			StringBuffer sb = new StringBuffer();
			for(String tempStr : list){
				sb.append(tempStr);
				sb.append("\n");
				if("[mysqld]".equals(tempStr)){
					sb.append("\n");
					sb.append(comment);
					sb.append("\n");
					sb.append(logbin+"../log/binary_log\"");
					sb.append("\n");
				}
			}
			writeFile(sb.toString());
			makeDirectoryLog();
		}
	}
	
	private void writeFile(String content){
		// The false flag truncates my.ini, so the whole file is replaced by content.
		try (FileWriter writer = new FileWriter(filePath,false)) {
			writer.write(content);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * mkdir creates only the last folder, so it succeeds only when server\db already exists.
	 */
	private void makeDirectoryLog() {
		File file = new File(installPath+"\\server\\db\\log");
		if (!file.exists()) {
			file.mkdir();
		}
	}
 	
	
	public static void main(String[] args) {
		
	}
	
	public static void invoke(String installPath) {
		ChangeMysqlLog cml = new ChangeMysqlLog(installPath);
		// Must run first: the line list and both flags come from this pass. After a failed read
		// my.ini is left as it is.
		if(cml.readMysqlConfigFile()){
			cml.useBinaryLog();
		}
	}

}
