/*
 * Supplies the upgrade wizard's UI text in English or Chinese. A static table of
 * key/English/Chinese rows is loaded into two maps when the class loads. A process-wide language
 * setting picks which map every later lookup reads. The getString overloads fetch a message, can
 * fill {0}-style placeholders through MessageFormat, and return the key itself when no text is
 * found.
 */
package update;

import java.text.MessageFormat;
import java.util.HashMap;

public class Util {
    public static String ENGLISH = "english";
    public static String CHINESE = "chinese";

    /**
     * Starts as ENGLISH; any later value is shared by all callers, so a setLanguage call changes
     * every lookup made after it.
     */
    private static String language = ENGLISH;
    private static HashMap<String, String> enStrings = new HashMap<String, String>();
    private static HashMap<String, String> cnStrings = new HashMap<String, String>();

    /**
     * Each row is key, English text, Chinese text in that fixed column order, because the static
     * block reads indexes 1 and 2 by position; texts containing {0} are meant for the formatting
     * overloads.
     */
    private static String[][] values = new String[][] {
        new String[] { "MainUI.title", "2BizBox Upgrade Wizard", "2BizBox自动升级程序" },
        new String[] { "MainUI.btnUpgrade", "Start Upgrade", "开始升级" },
        new String[] { "MainUI.fontName", "Calibri", "微软雅黑" },
        new String[] { "MainUI.btnExit", "Exit", "退出" },
        new String[] { "MainUI.headerTitle", "<html>This program helps you to upgrade 2BizBox from any version of v3.x to latest version <font color=red>{0}",
                "<html>本程序帮助您将2BizBox从v3.x版本自动升级到最新版本<font color=red>{0}"},
        new String[] { "MainUI.warningMessageTitle", "<html>Before upgrade your 2BizBox, confirm following points have been checked carefully:<br><ul>",
                "<html>在运行本程序进行升级之前，请确认您已经认真阅读、熟知并执行以下事项：<br><ul>"},
        new String[] { "MainUI.warningMessageItem1", "<li>Run this software might be risky. Make sure your 2BizBox folder and MySQL database has been totally backuped and moved to safe location.",
                "<li>运行本升级程序存在一定风险。请确认您的2BizBox安装目录、MySQL数据库中的数据，已经完整备份，并转移到安全位置；"},
        new String[] { "MainUI.warningMessageItem2", "<li>You did not change 2BizBox database connection configuration, that is, 2BizBox is using the embedded MySQL.",
                "<li>您没修改过2BizBox的数据库连接配置，确保您的2BizBox使用的是程序内置MySQL数据库；"},
        new String[] { "MainUI.warningMessageItem3", "<li>2BizBox Server, 2BizBox Client, and MySQL database are stopped.",
                "<li>确认2BizBox服务器、2BizBox客户端、MySQL数据库已经完全停止运行；"},
        new String[] { "MainUI.warningMessageItem4", "<li>Strongly suggest shutting down all other programs before running this program.",
                "<li>运行本程序前，强烈建议关闭其他一切应用程序；"},
        new String[] { "MainUI.warningMessageItem5", "<li>MySQL will be started and stopped several times during the upgrade. Do not touch anything, unless a popup message shows up.",
                "<li>运行本程序期间，会自动启动或关闭MySQL等应用程序数次。除非程序弹出对话框需要您操作外，升级期间请不要对任何程序进行任何操作，耐心等待；"},
        new String[] { "MainUI.warningMessageItem6", "<li>If exception occurred or program forcibly terminated, restore 2BizBox install folder then retry.</ul>",
                "<li>如升级失败或程序被强行终止，可能会发生数据与程序版本不一致情况。此时，可将先前备份的安装目录内容恢复，然后重新执行本程序；</ul>"},
        new String[] { "MainUI.warningMessageTail", "<br>Continue?</html>", "<br>继续吗？</html>"},
        new String[] { "MainUI.warningTitle", "Warning", "警告"},
        new String[] { "MainUI.selectPathTitle", "2BizBox install path, such as ", "2BizBox安装目录，例如："},
        new String[] { "MainUI.invalidFolder", "Can not find 2BizBox in folder {0}.", "未能在目录{0}中发现2BizBox。"},
        new String[] { "Confirm", "Confirm", "确认" },
        new String[] { "VersionTooNew", "Your 2BizBox version is {0}, can not upgrade by this program.",
                "您的2BizBox版本是{0}，本程序尚无法处理。" },
        new String[] { "MainUI.useDefaultMysqlDataFilesPath", "I didn't change MySQL data location, it located in default directory (Default)",
                "未曾修改MySQL数据文件目录位置，请使用默认目录位置（默认）"},
        new String[] { "MainUI.useCustomMysqlDataFilesPath", "I've changed MySQL data location to another directory",
                "修改过MySQL配置，数据文件位于其他位置"},
        new String[] { "MainUI.selectMysqlDataFilesPath", "<html>Select MySQL data files directory. <br>Keep default selection if MySQL settings are not changed.",
                "<html>选择MySQL数据文件目录位置。<br>如果不清楚如何选择，或未曾修改过MySQL配置，请直接保持默认选项"},
        new String[] { "MainUI.selectMysqlDataFilesPathTitle", "Select MySQL data files directory",
                "选择MySQL数据文件所在目录"},
        new String[] { "MainUI.invalidMysqlDataFilesFolder", "Invalid MySQL data file location",
                "所选MySQL数据文件目录不存在"},
        new String[] { "MysqlTooOld", "Your 2BizBox MySQL is an old version {0}, can not upgrade by this program. Please upgrade 2BizBox to v3.2.* by former upgrade program, then retry.",
                "您的2BizBox使用的MySQL是过老版本{0}，本程序尚无法处理。请使用以前版本的升级程序，先升级2BizBox到v3.2.*，然后再试" },
        new String[] { "VersionAlreadyLatest", "Your 2BizBox version {0} is already the latest.",
                "您的2BizBox版本是{0}，已经是最新版本。" },
        new String[] { "Congrats", "Congrats! Your 2BizBox has been successfully upgraded to latest version {0}.",
                "恭喜！您的2BizBox已经被成功的升级为最新版本{0}。" },
        new String[] { "", "", ""},
    };

    static {
        // Runs once at class initialisation; a repeated key leaves the last row's texts in the
        // maps, and a row shorter than three elements would throw ArrayIndexOutOfBoundsException
        // here.
        for (int i = 0; i < values.length; ++i) {
            String[] item = values[i];
            enStrings.put(item[0], item[1]);
            cnStrings.put(item[0], item[2]);
        }
    }

    public static String getLanguage() {
        return Util.language;
    }

    public static void setLanguage(String language) {
        Util.language = language;
    }

    private static HashMap<String, String> getHashMap() {
        // Uses contains, not equals, so any language string holding "chinese", such as
        // "chinese-simplified", selects the Chinese map; a null language would throw
        // NullPointerException on this call.
        if (language.contains(CHINESE)) {
            return cnStrings;
        } else {
            return enStrings;
        }
    }

    public static String getString(String key) {
        // An unknown key makes the map return null, which processI18nString replaces with the key.
        String message = getHashMap().get(key);
        return processI18nString(key, message);
    }

    public static String getString(String key, String value) {
        // Wraps the single value in a one-element array so it fills placeholder {0}.
        return getString(key, new String[]{value});
    }

    public static String getString(String key, String[] values) {
        // The pattern comes from the plain getString, so a missing key becomes the pattern itself;
        // for example "MainUI.invalidFolder" with {"D:\\app"} gives "Can not find 2BizBox in
        // folder D:\app." in English. MessageFormat treats a single apostrophe as a quote mark, so
        // such characters in a pattern are not printed as written.
        String message = new MessageFormat(getString(key)).format(values);
        return processI18nString(key, message);
    }

    /**
     * Null and empty both count as missing: the key is logged to standard output and returned, so
     * the screen shows the key instead of blank text.
     */
    private static String processI18nString(String key, String message) {
        if (message == null || message.isEmpty()) {
        	System.out.println("i18n missing:" + key);
        	return key;
        }
        return message;
    }
}
