/*
 * Cleans up a client installation under a Windows install path. invoke deletes client\client.exe,
 * then renames config\PortList.properties to port_list.properties, or copies port_list.properties
 * in from the working directory's data\port folder when the old name is absent, and last deletes
 * the patch files in client\bin\libs. Each step builds its own paths from installPath and shares
 * no state with the others; main runs only the patch removal against a fixed folder.
 */
package update;

import java.io.File;
import java.io.IOException;

public class ChangeDirectoryName {
	
	
	private void modfyDirectoryName(String oldFullName){
		String newFullName = oldFullName.replace("2BizBox ERP 3", "2BizBox ERP");
		File file = new File(oldFullName);
		file.renameTo(new File(newFullName));
	}
	
	/**
	 * Deletes the file only when it exists; the boolean result of delete is not used, so the
	 * method returns normally either way.
	 */
	private void deleteClientFile(String installPath) {
		File file = new File(installPath + "\\client\\client.exe");
		if(file.exists()){
			file.delete();
		}
	}
	
	private void modifyPropertiesFileName(String installPath) {
		File file = new File(installPath + "\\client\\config\\PortList.properties");
		if(file.exists()){
			// The rename keeps the existing file's content under the new name, so the copy below
			// is needed only when no PortList.properties exists.
			file.renameTo(new File(installPath + "\\client\\config\\port_list.properties"));
		}else{
			String dir       = System.getProperty("user.dir");
			String clientSourceDir   =  dir + "\\data\\port\\port_list.properties";
			File dest = new File(installPath+"\\client\\config");
			// The trailing backslash on the target tells xcopy it is a folder, and /y overwrites
			// an existing file without asking.
			String commandString = "cmd /c xcopy \"" + clientSourceDir + "\"  \"" + dest.getAbsolutePath() + "\\\" /s /e /h /y";
			Runtime runtime = Runtime.getRuntime();
			
			try {
				// exec starts xcopy and does not wait for it, so the copy may still be running
				// when invoke moves on to removePatch.
				runtime.exec(commandString);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Deletes only the direct entries of libs whose names begin with "patch", matched
	 * case-sensitively; subfolders are not searched.
	 */
	private void removePatch(String installPath){
		File file = new File(installPath + "\\client\\bin\\libs");
		
		
		File[] files = file.listFiles();
		// the libs directory may be missing
		if(files == null){
			return;
		}
		for(File f : files){
			if(f.getName().startsWith("patch")){
				f.delete();
			}
		}
	}
	public static void main(String[] args) {
		ChangeDirectoryName cdn = new ChangeDirectoryName();
		cdn.removePatch("C:\\Program Files\\2BizBox ERP 3");
	}
	
	public static void invoke(String installPath) {
		ChangeDirectoryName cdn = new ChangeDirectoryName();
		cdn.deleteClientFile(installPath);
		cdn.modifyPropertiesFileName(installPath);
		cdn.removePatch(installPath);
		
	}

}
