/*
 * Swing window for an upgrade tool. While the frame is built, the version list is read from
 * data/sql/main_versions.txt under the working directory, and its last entry is shown as the
 * latest version in the title and header. The Upgrade button shows a warning and asks for the
 * install folder, which must contain a server subfolder, and then for the MySQL data folder. Only
 * after both are set does it start an UpgradeWorker with the two paths. enableButton,
 * enableCloseButton, addMessage and addErrorMessage are public so other code can drive the buttons
 * and append progress text; main picks the display language before the frame is created.
 */
package update;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GraphicsConfiguration;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class MainUI extends JFrame{
	
	
	
	public final static String MAIN_VERSION_FILE = "main_versions.txt";
	public final static String SG_VERSION_FILE   = "sg_versions.txt";
	
	/**
	 * These labels are looked up while the field is initialised, so the language must be set
	 * before a MainUI is constructed, as main does.
	 */
	private JButton btnUpdate   = new JButton(Util.getString("MainUI.btnUpgrade"));
	private JButton btnClose    = new JButton(Util.getString("MainUI.btnExit"));
	
    private JFileChooser chooser = new JFileChooser();
	
    private    JTextPane txtMessage = new JTextPane();
    /**
     * The style belongs to txtMessage's document; initSwing gives it its red foreground.
     */
    private    Style styleRed = txtMessage.addStyle("Red", null);
	
    /**
     * Once set, initInstallPath skips the folder chooser, so later upgrades in the same session
     * reuse this folder.
     */
    private String installPath = null;
    private String mysqlDataFilesPath = null;
    /**
     * Field initialisers run before the constructor body, so the list is ready when the
     * constructor builds the title from getLatestVersion.
     */
    private ArrayList<String> allBB2Versions = getAllVersions();
    
    
    
	public MainUI(){
		this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		// With an empty version list getLatestVersion returns null and the title ends in "vnull".
		this.setTitle(Util.getString("MainUI.title") + " v"
				+ this.getLatestVersion());
        this.setSize(800,600);
        try{
        	this.setIconImage(new ImageIcon(MainUI.class.getResource("/update/logo.png")).getImage());
        }catch(Exception ex){
        	ex.printStackTrace();
        }
        this.centerWindow();
        this.initSwing();
	}
	
	 /**
	  * Centers the frame in the screen area left free by insets such as a taskbar, so it must run
	  * after setSize. Example: a 1920x1080 screen with a 40-pixel bottom inset and the 800x600
	  * frame gives blankHeight 1040, y = (1040 - 600) / 2 + 0 = 220 and x = (1920 - 800) / 2 =
	  * 560.
	  */
	 private void centerWindow(){
		    Dimension screenSize = this.getToolkit().getScreenSize();
		    Dimension mySize = this.getSize();
		    GraphicsConfiguration config = this.getGraphicsConfiguration();
		    Insets screenInsets;
		    if (config != null){
		      screenInsets = this.getToolkit().getScreenInsets(config);
		    }else{
		      screenInsets = new Insets(0, 0, 0, 0);
		    }
		    int blankHeight = screenSize.height - screenInsets.top - screenInsets.bottom;
		    int blankWidth = screenSize.width - screenInsets.left - screenInsets.right;
		    int y = (blankHeight - mySize.height) / 2 + screenInsets.top;
		    int x = (blankWidth - mySize.width) / 2 + screenInsets.left;
		    this.setLocation(x, y);
		  }
	
	/**
	 * The latest version is the last line of the versions file, so the file must list versions in
	 * ascending order.
	 */
	public String getLatestVersion(){
		if(allBB2Versions!=null && allBB2Versions.size()>0){
			return allBB2Versions.get(allBB2Versions.size()-1);
		}
		return null;
	}
	
	/**
	 * Exact, case-sensitive string match against the parsed version names.
	 */
	public boolean isKnownVersion(String version){
		if(allBB2Versions!=null && allBB2Versions.contains(version)){
			return true;
		}
		return false;
	}
	
	private void initSwing(){
		JPanel buttonPane = new JPanel(new FlowLayout(FlowLayout.RIGHT,10,10));
		this.add(buttonPane, BorderLayout.SOUTH);
		btnUpdate.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				doUpgrade();
			}
		});
		buttonPane.add(btnUpdate);
		btnClose.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// Exits the whole JVM at once, because the frame itself ignores the window close
				// button.
				System.exit(0);
			}
		});
		buttonPane.add(btnClose);
		
		txtMessage.setEditable(false);
		StyleConstants.setForeground(styleRed, Color.red);
		
		JPanel centerPane = new JPanel(new BorderLayout(10,10));
		centerPane.setBorder(BorderFactory.createEmptyBorder(10,10,0,10));
		centerPane.add(new JScrollPane(txtMessage), BorderLayout.CENTER );
		JLabel txtHeaderTitle  = new JLabel();
		String headerTitle = Util.getString("MainUI.headerTitle", getLatestVersion() );
		txtHeaderTitle.setText(headerTitle);
		centerPane.add(txtHeaderTitle, BorderLayout.NORTH);
		this.add(centerPane, BorderLayout.CENTER);
	}
	
	/**
	 * Runs on the event thread. Both buttons are disabled first; every branch that does not start
	 * a worker enables them again, but a started worker leaves them disabled. An invalid folder
	 * raises a RuntimeException, whose message is shown in a dialog.
	 */
	private void doUpgrade() {
		this.enableButton(false);
		txtMessage.setText("");
		String message = Util.getString("MainUI.warningMessageTitle");
		message += Util.getString("MainUI.warningMessageItem1");
		message += Util.getString("MainUI.warningMessageItem2");
		message += Util.getString("MainUI.warningMessageItem3");
		message += Util.getString("MainUI.warningMessageItem4");
		message += Util.getString("MainUI.warningMessageItem5");
		message += Util.getString("MainUI.warningMessageItem6");
		message += Util.getString("MainUI.warningMessageTail");
		JLabel  messageLabel = new JLabel(message);
		int answer = JOptionPane.showConfirmDialog(this, messageLabel, Util.getString("MainUI.warningTitle"), JOptionPane.YES_NO_OPTION);
		if(answer ==JOptionPane.YES_OPTION){
			try {
				boolean installPathSelected = this.initInstallPath();
				if(installPathSelected){
					boolean dataFilePathSelected = this.initMysqlDataFilesPath();
					if(dataFilePathSelected){
						// Both init methods set their field before returning true, so this
						// re-checks values that should already be set.
						if(installPath!=null && mysqlDataFilesPath!=null){
							UpgradeWorker thread = new UpgradeWorker(this,installPath,mysqlDataFilesPath);
							thread.start();	 
						}else{
							this.enableButton(true);
						}			
					}else{
						this.enableButton(true);
					}
				}else{
					this.enableButton(true);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				JOptionPane.showMessageDialog(MainUI.this, ex.getMessage());
				this.enableButton(true);
			} 
		}else{
			this.enableButton(true);
		}
	}
	
	public void addMessage(String message){
		appendMessage(message,false);
	}
	
	public void addErrorMessage(String message){
		appendMessage(message,true);
	}
	
	/**
	 * Each message is prefixed with a newline so it starts on its own line. For red text, the span
	 * skips that newline: with a document length of 10 and the message "fail", the inserted text
	 * sits at 10..14 and red covers 11..14. Every message is also echoed to standard output.
	 */
	private void appendMessage(String message, boolean error){
		StyledDocument doc = txtMessage.getStyledDocument();
		try {
			int offset = doc.getLength();
			doc.insertString(offset, "\n" + message, null );
			if(error){
				doc.setCharacterAttributes(offset + 1, message.length(), styleRed, true);
			}
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		System.out.println(message);
	}
	
	
	
	
	/**
	 * Returns true at once when a folder was chosen earlier, and false if the chooser is
	 * cancelled. It throws if the selection is not an existing directory or has no server
	 * subfolder, leaving installPath unset.
	 */
	private boolean initInstallPath() throws Exception {
		if (installPath== null) {
			String selectedPath = null;
			chooser.setCurrentDirectory(new File("C:\\Program Files\\"));
			String title = Util.getString("MainUI.selectPathTitle");
			chooser.setDialogTitle(title + "'C:\\Program Files\\2BizBox ERP 3'");
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			chooser.setAcceptAllFileFilterUsed(false);
			chooser.setSelectedFile(new File("C:\\Program Files\\2BizBox ERP 3"));
			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				selectedPath = chooser.getSelectedFile().getAbsolutePath();
				File path = new File(selectedPath);
				if(path.isDirectory() && path.exists()){
					String serverPathString = selectedPath + "\\server";
					File serverPath = new File(serverPathString);
					if(serverPath.isDirectory() && serverPath.exists()){
						installPath = selectedPath;
					}else{
						throw new RuntimeException(Util.getString("MainUI.invalidFolder",selectedPath));
					}
					
				}else{
					throw new RuntimeException(Util.getString("MainUI.invalidFolder",selectedPath));
				}
			}else{
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Loops until a folder is settled: OK with the default option uses installPath\server\db\data,
	 * and Cancel returns false. Cancelling the custom-folder chooser shows the radio dialog again
	 * instead of returning. Because the chooser is shared with initInstallPath, every setting is
	 * applied again here.
	 */
	private boolean initMysqlDataFilesPath(){
		
		JRadioButton rdDefaultDir = new JRadioButton(Util.getString("MainUI.useDefaultMysqlDataFilesPath"));
		JRadioButton rdCustomDir  = new JRadioButton(Util.getString("MainUI.useCustomMysqlDataFilesPath"));
		ButtonGroup  group = new ButtonGroup();
		group.add(rdDefaultDir);
		group.add(rdCustomDir);
		rdDefaultDir.setSelected(true);
		
		Object[] message = new Object[3];
		JLabel    lbTitle        = new JLabel(Util.getString("MainUI.selectMysqlDataFilesPath"));
		message[0] = lbTitle;
		message[1] = rdDefaultDir;
		message[2] = rdCustomDir;
		
		do{
			int option = JOptionPane.showConfirmDialog(this, message, UIManager.getString("OptionPane.titleText"),JOptionPane.OK_CANCEL_OPTION);
			if(option==JOptionPane.OK_OPTION){
				// installPath is already set here because doUpgrade calls this only after
				// initInstallPath returned true.
				String defaultMysqlDataFilesPath =  installPath + "\\server\\db\\data";
				if(rdDefaultDir.isSelected()){
					this.mysqlDataFilesPath = defaultMysqlDataFilesPath;	
					return true;
				}else{
					File currentSelectedDir = new File(defaultMysqlDataFilesPath);
					chooser.setCurrentDirectory(currentSelectedDir);
					chooser.setDialogTitle(Util.getString("MainUI.selectMysqlDataFilesPathTitle"));
					chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
					chooser.setAcceptAllFileFilterUsed(false);
					chooser.setSelectedFile(currentSelectedDir);
					if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
						String selectedPath = chooser.getSelectedFile().getAbsolutePath();
						File path = new File(selectedPath);
						if(path.isDirectory() && path.exists()){
							this.mysqlDataFilesPath = selectedPath;
							return true;
						}else{
							// The exception leaves mysqlDataFilesPath as it was and reaches
							// doUpgrade's catch.
							throw new RuntimeException(Util.getString("MainUI.invalidMysqlDataFilesFolder",selectedPath));
						}
					}
				}
			}else{
				return false;
			}
			
		}while(true);

	}
	
	public void enableButton(boolean enabled){
		this.btnUpdate.setEnabled(enabled);
		this.btnClose.setEnabled(enabled);
	}
	/**
	 * Lets other code re-enable only Close, for example to allow exit without offering a second
	 * upgrade.
	 */
	public void enableCloseButton(boolean enabled){
		this.btnClose.setEnabled(enabled);
	}
	
	/**
	 * Each trimmed line yields the trimmed text before its first "=", so "1.0 = x" gives "1.0"; a
	 * line without "=" is kept whole. File order is kept. On a read error a dialog shows the
	 * message and the lines read so far are returned, possibly none.
	 */
	private ArrayList<String> getAllVersions(){
		 ArrayList<String> versions = new ArrayList<String>();
		String filename = "data/sql/" + MAIN_VERSION_FILE;
		try(BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(filename)))){
			String line = reader.readLine();
			while(line!=null){
				line = line.trim();
				//extract version number
				String[] splits = line.split("=");
				String version = splits[0].trim();
				versions.add(version);
				
				line = reader.readLine();
			}
			
		}catch(Exception ex){
			JOptionPane.showMessageDialog(this,ex.getMessage());
		}
		return versions;
	}

	/**
	 * Returns the log pane's plain text; the red styling is not included.
	 */
	public String getMessage() {
		return txtMessage.getText();
	}
	
    
    /**
     * Sets the system look and feel before any component is created, then asks for the language.
     * Chinese is preselected when the default locale's language is "zh", and English otherwise.
     * Since one button in the group is always selected, closing the dialog in any way still sets a
     * language before MainUI is built.
     */
    public static void main(String[] args) throws Exception{
		UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

		JRadioButton rbEnglish  = new JRadioButton("English");
		JRadioButton rbChinese = new JRadioButton("中文");
		JPanel languagePane = new JPanel(new GridLayout(2,1));
		languagePane.add(rbEnglish);
		languagePane.add(rbChinese);
		ButtonGroup group = new ButtonGroup();
		group.add(rbEnglish);
		group.add(rbChinese);
		if(Locale.getDefault().getLanguage().equalsIgnoreCase("zh")){
			rbChinese.setSelected(true);
		}else{
			rbEnglish.setSelected(true);
		}
		
		JOptionPane.showMessageDialog(null,languagePane, "Select Language", JOptionPane.PLAIN_MESSAGE);
		if(rbEnglish.isSelected()){
			Util.setLanguage(Util.ENGLISH);
		}
		if(rbChinese.isSelected()){
			Util.setLanguage(Util.CHINESE);
		}
		MainUI ui = new MainUI();
		ui.setVisible(true);

	}

}
