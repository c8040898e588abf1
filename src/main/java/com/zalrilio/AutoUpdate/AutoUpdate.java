/*
 * Bootstraps an application by reading a properties file that lists application files with their
 * local versions and server codebases, comparing them against a version properties file fetched
 * over HTTP, and downloading files that are newer or missing. It then checks MD5 companion files,
 * offers to install CJK fallback fonts, loads every .jar and .class under the configured classpath
 * into a URLClassLoader and hands control to a BootstrapSupport class. The four-argument
 * constructor runs the whole sequence in order: load config, build the UI, refresh the config file
 * itself from the server, download updates, verify, write versions back, probe fonts, check for a
 * critical bootloader update, possibly exit for a restart, then loadApp. appList keeps the file
 * order and appMap maps each name to its AppObject; both are rebuilt on every config load.
 * serverCodebase, m_serverPath and m_serverSideVersion cache the chosen server and its fetched
 * versions across isUpdated calls.
 */
package com.zalrilio.AutoUpdate;

import com.zalrilio.Bootstrap.BootstrapSupport;

import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;

/**
 * Implements BootstrapSupport so that another launcher can boot this updater with four string
 * arguments through boot.
 */
public class AutoUpdate implements BootstrapSupport
{

    public final static String      separator               = System.getProperty("file.separator");
    public final static String      newline                 = System.getProperty("line.separator");
    /**
     * A file named X with this suffix appended holds the MD5 digest of X; checkVerify pairs
     * entries by stripping this suffix.
     */
    public final static String      checkSumSuffix          = ".chk";

    /**
     * Static so that each config load can close the handler opened by an earlier load before it
     * opens a new one on the same log file.
     */
    public static FileHandler       logFH                   = null;                            // Logger file

    private Logger                  log                     = Logger.getLogger("AutoUpdate");  // Logger
                                                                                               // instance
    private Object                  bootObj;                                                   // Bootstrap
                                                                                               // object
    private Class                   bootClass;                                                 // Bootstrap
                                                                                               // class

    private ArrayList               appList;                                                   // Application
                                                                                               // data
                                                                                               // entry
                                                                                               // list
    private HashMap                 appMap;                                                    // Application
                                                                                               // data
                                                                                               // entries
    private String                  appUnicodeFontCJKA;
    private String                  appUnicodeFontCJKB;

    /**
     * Created only when isUI is true; it is disposed, and isUI cleared, just before control passes
     * to the boot class.
     */
    private AutoUpdateUI            ui;
    private boolean                 isUI;

    /**
     * Raised by failed downloads, by failed version checks in isUpdated when a UI exists, and by
     * checkCriticalUpdate; once it reaches 2, checkUpdateStatus offers to skip the remaining
     * downloads.
     */
    private int                     httpConnectFailCount    = 0;

    private Properties              autoupdateConfig        = null;
    private String                  autoupdateConfigPath;
    private String                  autoupdateConfigFileName;
    private String                  bootClassName;
    private String                  bootClassPath;
    private String                  bootClassConfigPath;

    /**
     * Candidate server base URLs in priority order: the comma-separated SERVER.CODEBASE entries
     * first, then SERVER.CODEBASE2 up to SERVER.CODEBASEn. Each config load appends to this list
     * without clearing it.
     */
    private ArrayList<String>       serverCodebaseList      = new ArrayList<String>();
    /**
     * File names from APP.SOURCE.ALWAYSUPDATEFILES, downloaded whenever checkUpdateStatus reaches
     * them, whatever their versions.
     */
    private ArrayList               alwaysUpdateFileList    = new ArrayList();
    /**
     * Null until isUpdated picks the first reachable entry of serverCodebaseList; once set, later
     * isUpdated calls and checkCriticalUpdate reuse it.
     */
    private String                  serverCodebase;                                            // Url
    // this is most motherly addess, when
    // created, contains whole Adress(until separator)

    private String                  libPath;
    private String                  uiTitle;
    private String                  langCode;
    private String                  bootLoaderLogo;
    private String                  bootLoaderVersion;
    private String                  bootLoaderDLLink;
    /**
     * Resource key passed to RS.T together with uiTitle when telling the user to restart.
     */
    private String                  sRestartOnUpdateMsg;
    /**
     * Together with isUpdateAvailable, this makes the constructor exit before loadApp so that the
     * next launch picks up the update.
     */
    private boolean                 isRestartOnUpdate;

    private boolean                 isUpdateAvailable       = false;

    /**
     * Milliseconds from SO_TIMEOUT, used as both the connect and the socket timeout for
     * HttpClient.
     */
    private int                     nSoTimeout;
    /**
     * Number of alternate APP.SOURCE.SERVERCODEBASEn lists; 1 means only the base list exists.
     */
    private int                     nSourceNumber;
    private int                     nCodebaseNumber;

    /**
     * Per-language UI fonts chosen by setUIFont; every config load overwrites the traditional
     * Chinese, English and Japanese fonts, while the simplified Chinese font keeps this default.
     */
    public static Font              chineseFont             = new Font("MingLiU", Font.PLAIN, 12);
    public static Font              simplifiedChineseFont   = new Font("SimSun", Font.PLAIN, 12);
    public static Font              englishFont             = new Font("Tahoma", Font.PLAIN, 12);
    public static Font              japaneseFont            = new Font("MS Mincho", Font.PLAIN, 12);

    /**
     * Leaves every config field unset and applies only the logger formatter.
     */
    public AutoUpdate()
    {
        initLoggerFormat();
    }

    /**
     * Loads the config and builds the entries without a UI, update checks or app loading; any
     * failure is only printed, which leaves the fields set so far in place.
     */
    public AutoUpdate(String auConfigPath)
    {
        try
        {
            initLoggerFormat();
            autoupdateConfigPath = auConfigPath;
            libPath = new File("").getAbsolutePath();
            autoupdateConfig = new Properties();
            File auConfigFile = new File(libPath + separator + autoupdateConfigPath);
            autoupdateConfigFileName = auConfigFile.getName();
            FileInputStream auConfigIn = new FileInputStream(auConfigFile);
            autoupdateConfig.load(auConfigIn);
            auConfigIn.close();
            loadAutoUpdateDataFromConfig();
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    public AutoUpdate(String auConfigPath, String bootClsPath, String bootClsName, String bootClsConfigPath) throws Exception
    {

        log.info("````````constructor()");

        try
        {
            initLoggerFormat();
            autoupdateConfigPath = auConfigPath;
            bootClassPath = bootClsPath;
            bootClassName = bootClsName;
            bootClassConfigPath = bootClsConfigPath;

            // The config path argument is appended to this directory, so it is relative to the
            // working directory.
            libPath = new File("").getAbsolutePath();

            autoupdateConfig = new Properties();
            File auConfigFile = new File(libPath + separator + autoupdateConfigPath);
            autoupdateConfigFileName = auConfigFile.getName();
            FileInputStream auConfigIn = new FileInputStream(auConfigFile);
            autoupdateConfig.load(auConfigIn);
            auConfigIn.close();
            loadAutoUpdateDataFromConfig();
            // Must follow the config load because it reads isUI, uiTitle, langCode and the font
            // fields.
            jbinit();
        } catch (Exception ex)
        {
            // Setup failure is fatal: the error dialog blocks until the user closes it, then the
            // exception propagates to the caller.
            onBootFail(ex);
            throw ex;
        }

        try
        {
            // The config file can list itself as an application entry. If the server holds a newer
            // version, the server keys are merged into the in-memory config, written out and
            // reloaded before any other file is checked, so the rest of the run uses the server's
            // file lists and codebases.
            if (appMap.containsKey(autoupdateConfigFileName))
            {
                AppObject bsAppObj = (AppObject) appMap.get(autoupdateConfigFileName);
                boolean isbsAppObjUpdated = isUpdated(bsAppObj);

                if (bsAppObj.needUpdate() && isbsAppObjUpdated)
                {
                    updateAutoUpdateConfigFile(bsAppObj, autoupdateConfig);
                    loadAutoUpdateDataFromConfig();
                }
            }
        } catch (Exception ex)
        {
            onBootFail(ex);
        }

        // Used only for the critical-update dialog: closing that dialog ends the process, so the
        // application is not started with an outdated bootloader.
        WindowAdapter wl = new WindowAdapter() {

            public void windowClosing(WindowEvent evt)
            {
                try
                {
                    System.exit(0);
                }
                catch (Exception exit_ex)
                {
                    exit_ex.printStackTrace();
                }
            }
        };

        try
        {
            // Order matters: downloads come first so that checkVerify checks the freshly written
            // files, and setAppProperties then persists the local versions that downloads raised.
            checkUpdateStatus();

            checkVerify();
            setAppProperties();
            checkUnicodeCapable();

            // Runs only with a UI and only after isUpdated has chosen a server; otherwise no
            // critical message exists.
            String sCriticalMsg = (isUI && serverCodebase != null) ? checkCriticalUpdate() : null;
            if (sCriticalMsg != null)
            {
                JDialog dlgAlert = new JDialog(ui.getMainFrame(), RS.T("Update"), true);
                dlgAlert.getContentPane().add(new PanelDownloadAlert(bootLoaderDLLink, sCriticalMsg));
                dlgAlert.addWindowListener(wl);
                dlgAlert.pack();
                dlgAlert.setLocationRelativeTo(ui.getMainFrame());
                dlgAlert.setVisible(true);
            }
        } catch (Exception ex)
        {
            onBootFail(ex);
        }
        // Set either by BOOTLOADER.RESTART_ON_UPDATE=TRUE in the config or by a font install. The
        // flag is stored back as FALSE before the exit, so the next launch goes on to loadApp
        // instead of exiting again.
        if (this.isUpdateAvailable && this.isRestartOnUpdate)
        {
            if (isUI)
            {
                ui.popMessage(RS.T("Restart"), RS.T(sRestartOnUpdateMsg, uiTitle));
            }
            this.autoupdateConfig.setProperty("BOOTLOADER.RESTART_ON_UPDATE", "FALSE");
            storeConfigFile(autoupdateConfig, this.libPath + this.separator, this.autoupdateConfigFileName);
            System.exit(0);
        }

        // Reached only when no restart was requested and no earlier step exited the process.
        loadApp();
    }

    /**
     * The parent of this logger is the root logger; its formatter is replaced only when it has
     * exactly one handler, and with none or several handlers nothing changes.
     */
    private void initLoggerFormat()
    {
        Handler[] handler = log.getParent().getHandlers();
        IFXFESimpleFormatter logFormatter = new IFXFESimpleFormatter(" | ");
        if (handler.length == 1)
        {
            handler[0].setFormatter(logFormatter);
        }
    }

    /**
     * Walks appList from the end. For every entry X.chk whose X is also listed, it compares X's
     * MD5 with the digest stored in X.chk; entries without the suffix, or whose base file is not
     * listed, are skipped. A mismatch or a read error sets both entries to local version 0 and
     * rewrites the config at once, so the next launch downloads them again. After all pairs are
     * checked, any failure exits the process.
     */
    private void checkVerify() throws Exception
    {
        String appName;
        AppObject verifyObj, verifyChksumObj;
        boolean bVerifyFail = false;
        for (int i = appList.size(); i-- > 0;)
        {
            appName = appList.get(i).toString();
            verifyObj = null;
            verifyChksumObj = null;

            if (appName.endsWith(checkSumSuffix))
            {
                verifyChksumObj = (AppObject) appMap.get(appName);
                // For example, app.jar.chk minus its four suffix characters gives app.jar, which
                // is looked up as the file to verify.
                appName = appName.substring(0, appName.length() - checkSumSuffix.length());
                verifyObj = (AppObject) appMap.get(appName);
                // check file list has the verify object
                if (verifyObj == null) continue;
            } else
            {
                continue;
            }

            try
            {
                if (verify(verifyObj.getLocalCodeBase() + verifyObj.getAppName()) < 0)
                {
                    throw new Exception(RS.T("Verify_Fail", verifyObj.getAppName()));
                }
                log.info("Verify success:" + verifyObj.getAppName());
            } catch (Exception ex)
            {
                // Version 0 is stored for both the file and its checksum so that both compare
                // lower than any server version on the next run.
                verifyObj.setLocalVersionNo(new VersionNo("0"));
                verifyChksumObj.setLocalVersionNo(new VersionNo("0"));
                setAppProperties(); // reset version to 0 to force auto update
                                    // file in the meantime
                if (this.isUI)
                {
                    ui.popMessage(RS.T("Error"), RS.T("Verify_Fail", verifyObj.getAppName()));
                }
                logStackTrace(log, ex);
                bVerifyFail = true;
            }
        }
        if (bVerifyFail)
        {
            System.exit(0);
        }
    }

    /**
     * Goes through appList in order and downloads each file that is missing, newer on the server,
     * or listed in alwaysUpdateFileList. Existing files marked as not needing an update, and the
     * config file itself (already handled by the constructor), are skipped before any network
     * call. A successful download raises the local version to the server version in memory only,
     * and setAppProperties persists it later. Failed downloads are counted, shown and skipped.
     */
    private void checkUpdateStatus() throws Exception
    {
        AppObject appObj;

        for (int i = 0; i < appList.size(); i++)
        {
            if (isUI)
            {
                // The count includes failures from isUpdated as well as from downloads; if the
                // user declines, the question comes back on each following entry because the count
                // does not drop.
                if (httpConnectFailCount >= 2)
                {
                    if (ui.popConfirmMessage(RS.T("Error"), "The network seems to have problems.\n" + "Skip downloading updates?"))
                    {
                        break;
                    }

                }
            }

            appObj = (AppObject) appMap.get(appList.get(i));
            File appObjFile = new File(appObj.getLocalCodeBase() + appObj.getAppName());

            // check file (skips file that already exists and does not need updates)
            if (appObjFile.exists())
            {
                if (!appObj.needUpdate() || (appObj.getAppName().equals(autoupdateConfigFileName)))
                {
                    // may continue, file already exists and need no update
                    continue;
                }
            }

            if (isUI)
            {
                ui.setMsg(RS.T("Checking for update"));
            }
            // isUpdated is evaluated first for every file that gets here, so the server version
            // assigned after a download is fetched even when the file is merely missing or always
            // updated.
            if (isUpdated(appObj) || (!appObjFile.exists()) || (alwaysUpdateFileList.contains(appObj.getAppName())))
            {
                if (isUI)
                {
                    ui.setMsg(RS.T("Downloading...") + " " + appObj.getAppName());
                }
                try
                {
                    downloadFile(appObj);
                    log.info(appObj.getAppName() + " download success");
                } catch (Exception ex)
                {
                    logStackTrace(log, ex);
                    httpConnectFailCount = httpConnectFailCount + 1;
                    if (isUI)
                    {
                        ui.popMessage(RS.T("Error"), RS.T("Err_Downlaod_File", appObj.getAppName()));
                    }
                    continue; // skip download for this file
                }
                appObj.setLocalVersionNo(appObj.getServerVersion());
            }
        }
    }

    /**
     * Asks a SansSerif font whether it can display one code point for each of the two CJK
     * extensions named in the dialogs. For each missing extension, it asks the user whether to
     * fetch the configured zip from each server codebase in turn and unpack it. The first server
     * that succeeds ends the loop and sets both restart flags, so the constructor exits before
     * loadApp and the font is available on the next start. If the user agreed but every server
     * failed, an exception goes back to the constructor, which reports it through onBootFail.
     */
    private void checkUnicodeCapable() throws Exception
    {
        System.out.println("CECK");

        boolean bExtACapable;
        boolean bExtBCapable;

        bExtACapable = (new Font("SansSerif", Font.PLAIN, 12)).canDisplay(0x36AC);
        bExtBCapable = (new Font("SansSerif", Font.PLAIN, 12)).canDisplay(0x20000);

        if (bExtACapable && bExtBCapable) return; // all installed, done

        String sZipFontFileNameA = this.appUnicodeFontCJKA;
        String sZipFontFileNameB = this.appUnicodeFontCJKB;

        // Fonts are unpacked under the running Java installation's lib/fonts/fallback directory;
        // unzip creates any missing directories along this path.
        String sDest = System.getProperty("java.home") + separator + "lib" + separator + "fonts" + separator + "fallback";

        if (bExtACapable == false)
        {
            // The confirm dialog appears whether or not isUI is set; only the progress message
            // depends on it.
            if (JOptionPane.showConfirmDialog(null, "Your system is not capable of display Unicode CJK extension A. Do you wish to download and install font now?", "Unicode CJK extension A",
                    JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
            {
                boolean bInstalledA = false;

                if (isUI)
                {
                    ui.setMsg(RS.T("Downloading Unicode CJK A font"));
                }

                for (String sUrlBase : serverCodebaseList)
                {

                    try
                    {
                        // A non-200 status or a network error throws here and is caught below, so
                        // the next codebase is tried.
                        unzip(getHttpInputStream(sUrlBase + sZipFontFileNameA, "AutoInstallUnicodeFontCJKA"), sDest);
                        isRestartOnUpdate = true;
                        isUpdateAvailable = true;
                        bInstalledA = true;
                        break;

                    } catch (Exception ex)
                    {
                        logStackTrace(log, ex);
                    }

                }

                if (bInstalledA == false)
                    throw new Exception("error installing font CJK A: " + sZipFontFileNameA);

            }
        }
        if (bExtBCapable == false)
        {
            if (JOptionPane.showConfirmDialog(null, "Your system is not capable of display Unicode CJK extension B. Do you wish to download and install font now?", "Unicode CJK extension B",
                    JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
            {
                boolean bInstalledB = false;
                if (isUI)
                {
                    ui.setMsg(RS.T("Downloading Unicode CJK B font"));
                }

                for (String sUrlBase : serverCodebaseList)
                {
                    try
                    {
                        unzip(getHttpInputStream(sUrlBase + sZipFontFileNameB, "AutoInstallUnicodeFontCJKB"), sDest);
                        isRestartOnUpdate = true;
                        isUpdateAvailable = true;
                        bInstalledB = true;
                        break;
                    } catch (Exception ex)
                    {
                        logStackTrace(log, ex);
                    }
                }

                if (bInstalledB == false)
                    throw new Exception("error installing font CJK B: " + sZipFontFileNameB);
            }
        }
    }

    /**
     * Disposes any existing window before building a new one. setUIFont runs before the window is
     * created so that its components are built with the language font.
     */
    private void jbinit() throws Exception
    {
        if (ui != null)
        {
            ui.dispose();
        }
        if (isUI)
        {
            setUIFont();
            ui = new AutoUpdateUI(uiTitle, bootLoaderVersion, langCode, bootLoaderLogo);
        }
    }

    /**
     * Builds the exception's toString followed by one stack frame per line, logs it at WARNING so
     * it reaches the log file, prints it to stderr as well, and returns the text.
     */
    private static String logStackTrace(Logger lg, Exception ex)
    {
        StackTraceElement[] stElm = ex.getStackTrace();
        String sStackTrace = ex.toString() + newline;
        for (int t = 0; t < stElm.length; t++)
        {
            sStackTrace += stElm[t].toString() + newline;

        }
        lg.warning(sStackTrace);
        ex.printStackTrace();
        return sStackTrace;
    }

    /**
     * The modal dialog has no parent, and setVisible blocks until the user closes it; each caller
     * then decides whether to continue or rethrow.
     */
    private void onBootFail(Exception ex)
    {
        AutoUpdate.logStackTrace(log, ex);
        JOptionPane pane = new JOptionPane(ex.getMessage(), JOptionPane.QUESTION_MESSAGE, JOptionPane.DEFAULT_OPTION, null, null);
        JDialog dlgError = pane.createDialog(null, "Error");
        dlgError.setVisible(true);
        dlgError.dispose();
    }

    /**
     * Copies settings from autoupdateConfig into fields and rebuilds appList and appMap from the
     * parallel comma-separated lists APP.SOURCE, .VERSION, .UPDATE, .LOCALCODEBASE and
     * .SERVERCODEBASE, matched by position. It also sets JVM-wide URL connection timeouts and
     * reopens the log file handler. SERVER.CODEBASE, APP.SOURCE and its four companion keys are
     * required: getProperty returns null for a missing key and the split then throws.
     */
    private void loadAutoUpdateDataFromConfig() throws Exception
    {
        int i;
        String[] serverCodebaseArray = autoupdateConfig.getProperty("SERVER.CODEBASE").split(",");
        for (i = 0; i < serverCodebaseArray.length; i++)
        {
            serverCodebaseList.add(serverCodebaseArray[i]);
        }

        // With SERVER.CODEBASENUMBER=3, SERVER.CODEBASE2 and SERVER.CODEBASE3 are appended after
        // the comma-separated SERVER.CODEBASE entries.
        nCodebaseNumber = Integer.parseInt(autoupdateConfig.getProperty("SERVER.CODEBASENUMBER", "1"));
        if (nCodebaseNumber > 1)
        {
            for (i = 2; i <= nCodebaseNumber; i++)
            {
                serverCodebaseList.add(autoupdateConfig.getProperty("SERVER.CODEBASE" + String.valueOf(i)));
            }
        }
        isUI = autoupdateConfig.getProperty("BOOTLOADER.UI", "true").equalsIgnoreCase("TRUE");
        uiTitle = autoupdateConfig.getProperty("BOOTLOADER.TITLE", "Horizon");
        bootLoaderLogo = autoupdateConfig.getProperty("BOOTLOADER.LOGO");
        bootLoaderVersion = autoupdateConfig.getProperty("BOOTLOADER.VERSION");
        sRestartOnUpdateMsg = autoupdateConfig.getProperty("BOOTLOADER.RESTART_ON_UPDATE_MSG", "Update_Completed");
        chineseFont = new Font(autoupdateConfig.getProperty("BOOTLOADER.CHINESEFONTNAME", "MingLiU"), Font.PLAIN, 12);
        englishFont = new Font(autoupdateConfig.getProperty("BOOTLOADER.ENGLISHFONTNAME", "Tahoma"), Font.PLAIN, 12);
        japaneseFont = new Font(autoupdateConfig.getProperty("BOOTLOADER.JAPANESEFONTNAME", "MS Mincho"), Font.PLAIN, 12);

        // Check Language from an external config where the Language Code can be
        // overwrite
        // in an external config file, eg.:
        /*
         * #UserConfig [user] UserLang=en_US ...
         */
        String sUserConfig = autoupdateConfig.getProperty("BOOTLOADER.USERCONFIG", "");
        String sUserConfigLangKey = autoupdateConfig.getProperty("BOOTLOADER.USERCONFIG_LANGKEY", "");
        if (sUserConfig.length() > 0 && sUserConfigLangKey.length() > 0)
        {
            try
            {
                Properties userConfig = new Properties();
                FileInputStream userConfigIn = new FileInputStream(sUserConfig);
                userConfig.load(userConfigIn);
                userConfigIn.close();
                langCode = userConfig.getProperty(sUserConfigLangKey, "");
            } catch (Throwable t)
            {
                t.printStackTrace();
            }

        }
        // Precedence: a non-empty value from the user config, otherwise BOOTLOADER.LANGCODE,
        // otherwise en.
        if (langCode == null || langCode.length() <= 0)
        {
            langCode = autoupdateConfig.getProperty("BOOTLOADER.LANGCODE", "en");
        }

        // The same string is parsed for HttpClient and set as the default connect and read
        // timeouts of the JDK URL connections used by the openStream fallbacks.
        String sSoTimeout = autoupdateConfig.getProperty("SO_TIMEOUT", "30000");
        nSoTimeout = Integer.parseInt(sSoTimeout);

        System.setProperty("sun.net.client.defaultConnectTimeout", sSoTimeout);
        System.setProperty("sun.net.client.defaultReadTimeout", sSoTimeout);

        nSourceNumber = Integer.parseInt(autoupdateConfig.getProperty("APP.SOURCE.SERVERNUMBER", "1"));
        if (autoupdateConfig.getProperty("BOOTLOADER.RESTART_ON_UPDATE", "FALSE").equalsIgnoreCase("TRUE"))
        {
            isRestartOnUpdate = true;
            isUpdateAvailable = true;
        }

        // An empty value splits into one empty string, so the list then holds an entry that
        // matches no file name.
        String alwaysUpdateFilesArray[] = autoupdateConfig.getProperty("APP.SOURCE.ALWAYSUPDATEFILES", "").split(",");
        for (i = 0; i < alwaysUpdateFilesArray.length; i++)
            alwaysUpdateFileList.add(alwaysUpdateFilesArray[i]);

        appUnicodeFontCJKA = autoupdateConfig.getProperty("APP.FONT.UNICODE.CJK_EXT_A");
        appUnicodeFontCJKB = autoupdateConfig.getProperty("APP.FONT.UNICODE.CJK_EXT_B");

        // New collections replace the old ones, so AppObjects and their in-memory versions from an
        // earlier load are dropped and versions come again from the config.
        appMap = new HashMap();
        appList = new ArrayList();

        String appName[] = autoupdateConfig.getProperty("APP.SOURCE").split(",");
        String appVersion[] = autoupdateConfig.getProperty("APP.SOURCE.VERSION").split(",");
        String appUpdate[] = autoupdateConfig.getProperty("APP.SOURCE.UPDATE").split(",");
        String appLocalcb[] = autoupdateConfig.getProperty("APP.SOURCE.LOCALCODEBASE").split(",");
        String appServercb[] = autoupdateConfig.getProperty("APP.SOURCE.SERVERCODEBASE").split(",");

        // When alternate server lists exist, the first file is requested from the current list. On
        // failure the code switches to APP.SOURCE.SERVERCODEBASE2, then 3, up to nSourceNumber.
        // With APP.SOURCE.SERVERNUMBER=2, the base list is tried once and, if it fails, list 2 is
        // taken without being tried because the loop then ends.
        if (nSourceNumber > 1 && appName.length > 0 && appServercb.length > 0)
        {

            boolean bValid = false;
            int nServer = 2;
            int nApp = 0;
            while (!bValid && nSourceNumber >= nServer)
            {
                try
                {
                    // URLEncoder turns spaces into '+', which is rewritten to %20 for a URL path;
                    // for example, my app.jar becomes my%20app.jar.
                    String sServerPath = appServercb[nApp] + (URLEncoder.encode(appName[nApp], "UTF-8")).replaceAll("\\+", "%20");
                    InputStream in = getHttpInputStream(sServerPath, "download File");
                    in.close();
                    bValid = true;
                } catch (Throwable t)
                {
                    appServercb = (autoupdateConfig.getProperty("APP.SOURCE.SERVERCODEBASE" + String.valueOf(nServer))).split(",");
                    nServer += 1;
                }

            }
        }

        // Positions missing from the shorter companion lists fall back to local codebase "/", an
        // empty server codebase, version 0 and update true; only an explicit FALSE turns updates
        // off.
        for (i = 0; i < appName.length; i++)
        {
            appList.add(appName[i].trim());

            String sLocalcb = "/";
            String sServercb = "";
            String sVersion = "0";
            boolean bUpdate = true;

            // The configured value is appended directly to libPath with nothing between them; for
            // example, libPath /opt/x and value /lib give /opt/x/lib/.
            if (appLocalcb.length > i) sLocalcb = libPath + appLocalcb[i].trim() + separator;
            if (appServercb.length > i) sServercb = appServercb[i].trim();
            if (appVersion.length > i) sVersion = appVersion[i].trim();
            if (appUpdate.length > i) bUpdate = !appUpdate[i].trim().equalsIgnoreCase("FALSE");

            appMap.put(appName[i].trim(), new AppObject(appName[i].trim(), sLocalcb, sServercb, sVersion, bUpdate));
        }

        // Removing and closing the earlier handler keeps a reload from leaving two handlers
        // writing to the same file.
        if (logFH != null)
        {
            log.removeHandler(logFH);
            logFH.close();
        }
        // Appends across runs with a single file limited to 5*1024*1024 bytes.
        logFH = new FileHandler(libPath + separator + autoupdateConfig.getProperty("BOOTLOADER.LOG", "AutoUpdate.log"), 5 * 1024 * 1024, 1, true);
        logFH.setFormatter(new SimpleFormatter());
        log.addHandler(logFH);
    }

    /**
     * Collects every file under each semicolon-separated APP.CLASSPATH directory, recursively,
     * keeps the .jar and .class files and puts them all on a new URLClassLoader. It then creates
     * bootClassName through its no-argument constructor and calls boot with the boot config path
     * and this updater's config path. Any Throwable from creating or booting the instance shows
     * the restart message, stores the restart flag as FALSE and exits; failures before that point
     * are reported, logged and rethrown.
     */
    private void loadApp() throws Exception
    {
        try
        {
            // The default is the boot class path argument with a leading separator, so a single
            // directory relative to libPath is scanned.
            String classPaths[] = autoupdateConfig.getProperty("APP.CLASSPATH", separator + bootClassPath).split(";");
            List classList = null;

            int i;
            for (i = 0; i < classPaths.length; i++)
            {
                if (classList == null)
                {
                    classList = getFileListing(new File(libPath + classPaths[i]));
                } else
                {
                    classList.addAll(getFileListing(new File(libPath + classPaths[i])));
                }
            }

            if (classList == null)
            {
                JOptionPane.showConfirmDialog(ui.getMainFrame(), "Unable to load library!", RS.T("Error"), JOptionPane.DEFAULT_OPTION);
                return;
            } else
            {

                // files is sized for every entry, but only its first validFileCount slots are
                // filled and used.
                File[] filesAndDir = (File[]) classList.toArray(new File[classList.size()]);
                int validFileCount = 0;
                File[] files = new File[filesAndDir.length];
                for (i = 0; i < filesAndDir.length; i++)
                {
                    if (!filesAndDir[i].isDirectory() && (filesAndDir[i].getName().endsWith(".jar") || filesAndDir[i].getName().endsWith(".class")))
                    {
                        files[validFileCount++] = filesAndDir[i];
                    }
                }
                String classNames = "";
                URL[] urls = new URL[validFileCount];
                for (i = 0; i < validFileCount; i++)
                {
                    urls[i] = files[i].toURL(); // change to URL
                    classNames += files[i].getName() + "; ";
                }

                // This constructor uses the system class loader as the parent, so classes already
                // on the launcher's own classpath are found there first.
                ClassLoader cl = new URLClassLoader(urls);

                log.info("Libraries/Classes loaded: " + classNames);

                Class cls = cl.loadClass(bootClassName); // Load Application

                log.info("Generating instance of " + bootClassName);
                try
                {
                    // From here on, the UI is disposed and isUI is cleared so that nothing else
                    // touches the splash window while the application runs.
                    bootObj = cls.newInstance(); // Instance
                    if (isUI)
                    {
                        if (ui != null) ui.dispose();
                    }
                    isUI = false;

                    log.info("Booting object " + bootClassName);
                    ((BootstrapSupport) bootObj).boot(new String[] { libPath + separator + bootClassConfigPath, autoupdateConfigPath });
                } catch (Throwable t)
                {
                    if (ui != null)
                    {
                        ui.popMessage(RS.T("Restart"), RS.T(sRestartOnUpdateMsg, uiTitle));
                    }

                    log.log(Level.WARNING, "Error on boot", t);

                    this.autoupdateConfig.setProperty("BOOTLOADER.RESTART_ON_UPDATE", "FALSE");

                    storeConfigFile(autoupdateConfig, this.libPath + this.separator, this.autoupdateConfigFileName);

                    System.exit(0);
                }
            }
        } catch (Exception ex)
        {
            onBootFail(ex);
            if (ui != null)
                JOptionPane.showConfirmDialog(ui.getMainFrame(), ex.getCause() != null ? ex.getCause().toString() : ex.toString(), RS.T("Error"), JOptionPane.DEFAULT_OPTION);
            log.warning("Error loading specified class:");
            logStackTrace(log, ex);
            throw ex;
        }
    }

    /**
     * Lists depth-first: each entry is added, and anything that is not a plain file is listed
     * recursively, so a directory appears together with its contents. Each level's result is
     * sorted by File's natural path order before it is returned.
     */
    public static List getFileListing(File aStartingDir) throws FileNotFoundException
    {
        validateDirectory(aStartingDir);
        List result = new ArrayList();
        File[] filesAndDirs = aStartingDir.listFiles();
        List filesDirs = Arrays.asList(filesAndDirs);
        for (int i = 0; i < filesDirs.size(); i++)
        {
            File file = (File) filesDirs.get(i);
            result.add(file);
            if (!file.isFile())
            {
                List deeperList = getFileListing(file);
                result.addAll(deeperList);
            }
        }
        Collections.sort(result);
        return result;
    }

    // PRIVATE //
    private static void validateDirectory(File aDirectory) throws FileNotFoundException
    {
        // A missing directory raises the checked FileNotFoundException; the other failures raise
        // unchecked IllegalArgumentException, which loadApp's catch of Exception also handles.
        if (aDirectory == null)
        {
            throw new IllegalArgumentException("Directory should not be null.");
        }
        if (!aDirectory.exists())
        {
            throw new FileNotFoundException("Directory does not exist: " + aDirectory);
        }
        if (!aDirectory.isDirectory())
        {
            throw new IllegalArgumentException("Is not a directory: " + aDirectory);
        }
        if (!aDirectory.canRead())
        {
            throw new IllegalArgumentException("Directory cannot be read: " + aDirectory);
        }
    }

    /**
     * Returns 1 when the stored digest matches and -1 when it does not; errors in reading either
     * file are logged and rethrown, and checkVerify treats them like a mismatch.
     */
    private int verify(String filename) throws Exception
    {
        int rc = 0;

        try
        {
            // calculate checksum for filename
            byte[] chk1 = createChecksum(filename);
            byte[] chk2 = new byte[chk1.length];

            File f = new File(filename + checkSumSuffix);

            // read in compare checksum from file
            InputStream is = new FileInputStream(f);

            // Reads as many bytes as the computed digest has (16 for MD5), so the .chk file holds
            // the raw digest bytes rather than hex text.
            is.read(chk2);

            // Both byte arrays are turned into Strings with the platform charset and compared as
            // text.
            if (new String(chk2).equals(new String(chk1)))
            {
                log.info("Verify " + filename + " Success.");
                rc = 1;
            } else
            {
                log.info("Verify " + filename + " Fail!!!");
                rc = -1;
            }
            is.close();
        } catch (Exception ex)
        {
            AutoUpdate.logStackTrace(log, ex);
            throw ex;
        }
        return rc;
    }

    /**
     * Streams the file through MD5 in 1 KB chunks and returns the 16-byte digest.
     */
    private byte[] createChecksum(String filename) throws Exception
    {
        InputStream fis = new FileInputStream(filename);

        byte[] buffer = new byte[1024];
        MessageDigest complete = MessageDigest.getInstance("MD5");
        int numRead;
        do
        {
            numRead = fis.read(buffer);
            if (numRead > 0)
            {
                complete.update(buffer, 0, numRead);
            }
        } while (numRead != -1);

        fis.close();
        return complete.digest();
    }

    // ////////////////////////////////////////////////////////////////////////////////
    // Update Version Compare & Control
    // ////////////////////////////////////////////////////////////////////////////////
    public boolean isUpdated()
    {
        // Reports whether any listed file is newer on the server, scanning from the end and
        // stopping at the first hit; each entry checked gets its server version set along the way.
        try
        {
            for (int i = appList.size(); i-- > 0;)
            {
                AppObject appObj = (AppObject) appMap.get(appList.get(i));
                if (isUpdated(appObj))
                {
                    return true;
                }
            }

        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Sends a GET through HttpClient with both timeouts set to nSoTimeout, following redirects,
     * without authentication. Any status other than 200 releases the connection and throws, which
     * callers use to try another server or to fall back to URL.openStream. On success the caller
     * owns the returned body stream and must close it.
     */
    private InputStream getHttpInputStream(String sServerPath, String sDescription) throws Exception
    {
        GetMethod get = null;
        int status;
        log.info(sDescription + " " + ":Check update from server:" + sServerPath);
        HttpClient client = new HttpClient();
        client.setTimeout(nSoTimeout);
        client.setConnectionTimeout(nSoTimeout);
        log.info(sDescription + " " + ":Socket Timeout:" + nSoTimeout);

        get = new GetMethod(sServerPath);
        log.info(sDescription + " " + ":After new the get method:" + get.getName());
        get.setDoAuthentication(false);
        log.info(sDescription + " " + ":set Do not Authentication:" + get.getName());
        get.setFollowRedirects(true);

        status = client.executeMethod(get);
        log.info(sDescription + " " + ":execute the GET status:" + status);
        if (status != HttpStatus.SC_OK)
        {
            System.out.println("Http status code: " + status);
            get.releaseConnection();
            throw new Exception("Error downloading file for " + sDescription + " [" + status + "]");
        }
        log.info(sDescription + " " + ":Before get whole response as input stream.....");
        return get.getResponseBodyAsStream();
    }

    /**
     * The version-file URL whose contents were last loaded into m_serverSideVersion, so each
     * server's file is fetched once rather than once per application file.
     */
    private String m_serverPath = "";
    /**
     * Loaded into without being cleared, so a second server's file is merged over the keys of the
     * first.
     */
    private Properties m_serverSideVersion = new Properties();

    /**
     * @param appObj
     * @return true if file need to update
     */
    private boolean isUpdated(AppObject appObj)
    {
        // On first use, picks a server by requesting each codebase's version file in order and
        // keeping the first one that answers 200. If every one fails, the first codebase is kept
        // anyway so that later requests still have a URL. Example with [A, B]: A fails and B
        // remains, so the field goes back to null; B fails and none remain, so the field becomes
        // A.
        ArrayList tmpServerCodebaseList = (ArrayList) serverCodebaseList.clone();
        String sFirstServerCodeBase = tmpServerCodebaseList.size() > 0 ? (String) tmpServerCodebaseList.get(0) : null;
        while (serverCodebase == null && tmpServerCodebaseList.size() > 0)
        {

            try
            {
                serverCodebase = (String) tmpServerCodebaseList.remove(0);

                String serverTestPath = serverCodebase + autoupdateConfig.getProperty("SERVER.APP.VERSION", "AppVersion.properties");
                log.info("isUpdated-serverTestPath:" + serverTestPath);

                InputStream in = getHttpInputStream(serverTestPath, "isUpdate");
                in.close();
            } catch (Throwable t)
            {
                t.printStackTrace();
                if (tmpServerCodebaseList.size() > 0)
                {
                    serverCodebase = null;
                } else
                {
                    serverCodebase = sFirstServerCodeBase;
                }
            }
        }

        String serverPath = serverCodebase + autoupdateConfig.getProperty("SERVER.APP.VERSION", "AppVersion.properties");
        log.info("isUpdated-serverPath:" + serverPath);
        log.info("isUpdated-m_serverPath:" + m_serverPath);

        InputStream in = null;
        try
        {
            // The version file is downloaded only when the chosen server differs from the cached
            // one; later calls for other files reuse the loaded properties.
            if (!m_serverPath.equals(serverPath))
            {
                log.info("isUpdated-serverPath-download:" + serverPath);
                try
                {
                    in = getHttpInputStream(serverPath, "isUpdate");
                } catch (Throwable t)
                {
                    // If HttpClient fails, the file is fetched once more through the JDK URL
                    // connection, which uses the timeouts set in loadAutoUpdateDataFromConfig.
                    URL serverURL = new URL(serverPath);
                    in = serverURL.openStream();
                }
                m_serverSideVersion.load(in);
                m_serverPath = serverPath;
            }

            log.info("isUpdated-serverPath-appObj.getAppName():" + appObj.getAppName());
            // The key is the file name plus .VERSION, for example app.jar.VERSION; the result is
            // true only when the local version is strictly lower than the server's.
            appObj.setServerVersionNo(new VersionNo(m_serverSideVersion.getProperty(appObj.getAppName() + ".VERSION")));
            return (appObj.getLocalVersion().compareTo(appObj.getServerVersion()) < 0);
        } catch (Exception ex)
        {
            ex.printStackTrace();
            if (isUI)
            {
                if (ui != null)
                {
                    httpConnectFailCount = httpConnectFailCount + 1;
                    if (ex instanceof java.io.FileNotFoundException)
                    {
                        ui.popMessage(RS.T("Error"), RS.T("Err_Server_File_Not_Find", ex.getMessage()));
                    } else if (ex instanceof java.net.ConnectException)
                    {
                        ui.popMessage(RS.T("Error"), RS.T("Err_Connet_Server", serverPath));
                    } else
                    {
                        ui.popMessage(RS.T("Error"), RS.T("Err_Connet_Server", serverPath));
                    }
                }
            }
            logStackTrace(log, ex);
        } finally
        {
            try
            {
                if (in != null)
                {
                    in.close();
                }
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        return false;
    }

    // return critical update message; the critical update link is stored in bootLoaderDLLink.
    public String checkCriticalUpdate()
    {
        // Relies on serverCodebase having been chosen by isUpdated, which is why the constructor
        // calls this only when it is non-null. The version file is fetched afresh, and
        // BOOTLOADER.VERSION from the local config is compared with CRITICALUPDATE.VERSION from
        // the server. A lower local version returns CRITICALUPDATE.MESSAGE and stores
        // CRITICALUPDATE.LINK for the alert panel.
        String serverPath = serverCodebase + autoupdateConfig.getProperty("SERVER.APP.VERSION", "AppVersion.properties");

        String criticalMsg = null;
        InputStream in = null;
        try
        {
            try
            {
                in = getHttpInputStream(serverPath, "isCriticalUpdate");
            } catch (Throwable t)
            {
                // A failed HttpClient attempt counts as a network failure even when the fallback
                // below succeeds.
                httpConnectFailCount = httpConnectFailCount + 1;
                URL serverURL = new URL(serverPath);
                in = serverURL.openStream();
            }

            Properties serverSideVersion = new Properties();
            serverSideVersion.load(in);
            VersionNo localBootLoaderVersion = new VersionNo(this.bootLoaderVersion);
            VersionNo serverBootLoaderVersion = new VersionNo(serverSideVersion.getProperty("CRITICALUPDATE.VERSION"));
            in.close();

            if (localBootLoaderVersion.compareTo(serverBootLoaderVersion) < 0)
            {
                criticalMsg = serverSideVersion.getProperty("CRITICALUPDATE.MESSAGE");
                this.bootLoaderDLLink = serverSideVersion.getProperty("CRITICALUPDATE.LINK");
            }
        } catch (Exception ex)
        {
            httpConnectFailCount = httpConnectFailCount + 1;
            if (isUI && ui != null)
            {
                if (ex instanceof java.io.FileNotFoundException)
                {
                    ui.popMessage(RS.T("Error"), RS.T("Err_Server_File_Not_Find", ex.getMessage()));
                } else if (ex instanceof java.net.ConnectException)
                {
                    ui.popMessage(RS.T("Error"), RS.T("Err_Connet_Server", serverPath));
                } else
                {
                    ui.popMessage(RS.T("Error"), RS.T("Err_Connet_Server", serverPath));
                }
            }
            logStackTrace(log, ex);
        } finally
        {
            try
            {
                in.close();
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        return criticalMsg;
    }

    /**
     * Copies in 8 KB blocks, moving the progress bar to the running total of bytes written.
     * filesize comes from getContentLength, which gives -1 when the server sends no length, or
     * stays 0 when that request failed; the bar range is set with that value all the same. Both
     * streams are closed in every case.
     */
    private void copy(InputStream src, OutputStream dest, int filesize) throws Exception
    {
        try
        {
            byte[] buffer = new byte[8192];
            int len = 0;
            int written = 0;

            if (isUI)
            {
                ui.resetProgressBar(0, filesize);
            }
            while ((len = src.read(buffer)) > 0)
            {
                dest.write(buffer, 0, len);
                written += len;
                if (isUI)
                {
                    ui.refreshProgressBar(written);
                }
            }
        } catch (Exception ex)
        {
            log.warning("File copy Exception");
            logStackTrace(log, ex);
            throw ex;
        } finally
        {
            src.close();
            dest.close();
        }
    }

    /**
     * Extracts each entry of the zip stream into sExtractBase. Only the base directory path is
     * created beforehand, so an entry whose parent directory does not exist raises
     * FileNotFoundException, which is logged and rethrown.
     */
    private void unzip(InputStream isInput, String sExtractBase) throws IOException, FileNotFoundException
    {
        int BUFFER = 80 * 1024;

        createPath(sExtractBase);
        BufferedOutputStream dest = null;
        ZipEntry entry;
        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(isInput));

        try
        {
            while ((entry = zis.getNextEntry()) != null)
            {
                if (isUI)
                {
                    // getSize returns -1 when the entry's local header does not carry its size,
                    // and the bar range is then set with that value.
                    ui.resetProgressBar(0, (int) entry.getSize());
                }
                int written = 0;
                int count;
                byte data[] = new byte[BUFFER];
                // write the files to the disk

                try
                {
                    // Example: with base /x/fallback, an entry named ../a.ttf resolves to
                    // /x/a.ttf, which lacks the /x/fallback/ prefix and is refused before anything
                    // is written.
                    String sEntryPath = sExtractBase + separator + entry.getName();
                    // reject entries that would be written outside the extract base
                    if (!new File(sEntryPath).getCanonicalPath().startsWith(new File(sExtractBase).getCanonicalPath() + separator))
                    {
                        throw new IOException("Invalid zip entry: " + entry.getName());
                    }
                    FileOutputStream fos = new FileOutputStream(sEntryPath);
                    dest = new BufferedOutputStream(fos, BUFFER);
                    while ((count = zis.read(data, 0, BUFFER)) != -1)
                    {
                        dest.write(data, 0, count);
                        written += count;
                        if (isUI)
                        {
                            ui.refreshProgressBar(written);
                        }

                    }
                    dest.flush();
                } catch (FileNotFoundException fnfe)
                {
                    log.warning("Zip File extract writing Exception");
                    logStackTrace(log, fnfe);
                    throw fnfe;
                } finally
                {
                    // The same dest variable is reused for each entry, so it is closed here after
                    // every entry.
                    if (dest != null) dest.close();
                }

            }
        } catch (IOException ioe)
        {
            throw ioe;
        } finally
        {
            // Closing the zip stream also closes the HTTP body stream wrapped inside it.
            zis.close();
        }
    }

    /**
     * Creates each directory along sPath one level at a time. Because split takes a regex, a
     * backslash separator is escaped first. Example: /a/b splits into "", a and b, so the
     * directories tried are /, /a/ and /a/b/; mkdir results are ignored.
     */
    private void createPath(String sPath)
    {
        String sPathBase = "";
        for (String sPathPart : sPath.split(separator.equals("\\") ? "\\\\" : separator))
        {
            sPathBase += sPathPart + separator;
            File dlFilePath = new File(sPathBase);
            if (!dlFilePath.exists())
            {
                dlFilePath.mkdir();
            }
        }
    }

    /**
     * Makes sure the parent directory exists, then asks the server for the content length over a
     * separate connection, used only for the progress bar (a failure leaves 0). It fetches the
     * body through HttpClient, with URL.openStream as a fallback, and copies it over the local
     * file. On any failure the partial file is deleted and the exception is rethrown for
     * checkUpdateStatus to report.
     */
    private void downloadFile(AppObject appObj) throws Exception
    {
        // write to file
        File dlFile = new File(appObj.getLocalCodeBase() + appObj.getAppName());

        // Make sure the path ready
        try
        {
            File dlFilePath = new File(dlFile.getParent());
            if (!dlFilePath.exists())
            {
                dlFilePath.mkdirs();
            }
        } catch (Exception ex)
        {
            throw ex;
        }

        InputStream in = null;
        // The file name is URL-encoded with spaces as %20, while the server codebase is used as it
        // stands.
        String sServerPath = appObj.getServerCodeBase() + (URLEncoder.encode(appObj.getAppName(), "UTF-8")).replaceAll("\\+", "%20");
        int nFileSize = 0;
        try
        {
            URL url = new URL(sServerPath);
            nFileSize = url.openConnection().getContentLength();

        } catch (Exception ex)
        {
            ex.printStackTrace();
        }

        try
        {
            try
            {
                in = getHttpInputStream(sServerPath, "download File");
            } catch (Throwable t)
            {
                URL serverURL = new URL(sServerPath);
                in = serverURL.openStream();
            }

            // FileOutputStream truncates an existing file, so the old content is gone once copying
            // starts.
            copy(in, new FileOutputStream(dlFile), nFileSize); // write file
        } catch (Exception ex)
        {
            if (dlFile != null) dlFile.delete(); // remove corrupted file
            throw ex; // throw again, allow render UI to pop message
        }
    }

    private void removeFile(AppObject appObj) throws Exception
    {
        File rmFile = new File(appObj.getLocalCodeBase() + appObj.getAppName());
        removeFile(rmFile);
    }

    /**
     * A file that does not exist counts as removed; a delete that returns false raises
     * AutoUpdateFileDeleteException with the absolute path.
     */
    private void removeFile(File rmFile) throws Exception
    {
        if (rmFile.exists())
        {
            try
            {
                boolean isDeleted = rmFile.delete();
                log.info("removeFile:remove " + rmFile.getName() + " success:" + isDeleted);
                if (!isDeleted)
                {
                    throw new AutoUpdateFileDeleteException(rmFile.getAbsolutePath());
                }
            } catch (Exception ex)
            {
                throw ex;
            }
        }
    }

    /**
     * Both names are resolved in the same codebase directory, and a false result from renameTo
     * becomes AutoUpdateFileRenameException.
     */
    private void renameFile(String cb, String srcName, String destName) throws Exception
    {
        File srcFile = new File(cb + srcName);
        File destFile = new File(cb + destName);

        try
        {

            boolean isRenamed = srcFile.renameTo(destFile);
            log.info("renameFile:rename " + srcFile.getName() + " to " + destFile.getName() + " success:" + isRenamed);
            if (!isRenamed)
            {
                throw new AutoUpdateFileRenameException(srcFile.getAbsolutePath());
            }
        } catch (Exception ex)
        {
            throw ex;
        }
    }

    /**
     * Writes the whole Properties object with no header text. Write errors are shown and logged
     * but not rethrown; only a failing close propagates.
     */
    private void storeConfigFile(Properties c, String cPath, String cName) throws Exception
    {
        FileOutputStream out = null;
        try
        {
            out = new FileOutputStream(cPath + cName);
            c.store(out, null);
        } catch (Exception ex)
        {
            if (isUI)
            {
                ui.popMessage(RS.T("Error"), RS.T("Err_Writing_File", cName));
            }
            logStackTrace(log, ex);
        } finally
        {
            if (out != null) out.close();
        }
    }

    /**
     * Rebuilds APP.SOURCE, APP.SOURCE.VERSION and APP.SOURCE.UPDATE from the in-memory AppObjects
     * in appList order, so version raises from downloads and resets from checkVerify reach the
     * file. The codebase keys are set again to their current values, and then the whole config is
     * written back.
     */
    private void setAppProperties() throws Exception
    {
        String names = "";
        String versions = "";
        String updates = "";
        String localcbs = "";
        String servercbs = "";

        for (int i = 0; i < appList.size(); i++)
        {
            AppObject appObj = (AppObject) appMap.get(appList.get(i));
            names += appObj.getAppName() + ",";
            versions += appObj.getLocalVersion() + ",";
            updates += appObj.needUpdate() + ",";
        }
        // appList always holds at least one entry after loading, because split returns at least
        // one element, so each string has a trailing comma to strip.
        names = names.substring(0, names.length() - 1);
        versions = versions.substring(0, versions.length() - 1);
        updates = updates.substring(0, updates.length() - 1);
        localcbs = autoupdateConfig.getProperty("APP.SOURCE.LOCALCODEBASE");
        servercbs = autoupdateConfig.getProperty("APP.SOURCE.SERVERCODEBASE");

        autoupdateConfig.setProperty("APP.SOURCE", names);
        autoupdateConfig.setProperty("APP.SOURCE.VERSION", versions);
        autoupdateConfig.setProperty("APP.SOURCE.UPDATE", updates);

        autoupdateConfig.setProperty("APP.SOURCE.LOCALCODEBASE", localcbs);
        autoupdateConfig.setProperty("APP.SOURCE.SERVERCODEBASE", servercbs);
        for (int i = 2; i <= nSourceNumber; i++)
            autoupdateConfig.setProperty("APP.SOURCE.SERVERCODEBASE" + String.valueOf(i), autoupdateConfig.getProperty("APP.SOURCE.SERVERCODEBASE" + String.valueOf(i)));

        storeConfigFile(autoupdateConfig, libPath + separator, autoupdateConfigFileName);
    }

    /**
     * Reads the server copy of the config file through URL.openStream and copies every server key
     * into c, overriding local values. APP.SOURCE.VERSION is the exception: it is merged through
     * getComparedVersion, so the local versions of installed files are kept. Keys found only
     * locally stay, and the result is written to the file's local path. Errors are shown and
     * logged, not rethrown, and the constructor reloads from c in either case.
     */
    private void updateAutoUpdateConfigFile(AppObject appObj, Properties c) throws Exception
    {
        String serverPath = appObj.getServerCodeBase() + appObj.getAppName();
        InputStream in = null;

        try
        {
            URL serverURL = new URL(serverPath);
            in = serverURL.openStream();

            Properties serverConfig = new Properties();
            serverConfig.load(in);

            Object key[] = serverConfig.keySet().toArray();
            for (int i = key.length; i-- > 0;)
            {
                String sNewValue = serverConfig.getProperty(key[i].toString());
                if (key[i].toString().equalsIgnoreCase("APP.SOURCE.VERSION"))
                {
                    sNewValue = this.getComparedVersion(sNewValue);
                }
                c.setProperty(key[i].toString(), sNewValue);
            }

            storeConfigFile(c, appObj.getLocalCodeBase(), appObj.getAppName());
        } catch (Exception ex)
        {
            if (isUI)
            {
                if (ex instanceof java.io.FileNotFoundException)
                {
                    ui.popMessage(RS.T("Error"), RS.T("Err_Server_File_Not_Find", ex.getMessage()));
                } else if (ex instanceof java.net.ConnectException)
                {
                    ui.popMessage(RS.T("Error"), RS.T("Err_Connet_Server", serverPath));
                } else
                {
                    ui.popMessage(RS.T("Error"), RS.T("Err_Writing_File", appObj.getAppName()));
                }
            }
            logStackTrace(log, ex);
        } finally
        {
            if (in != null) in.close();
        }
    }

    /**
     * Builds the version list to store, matched by position. Each appList position keeps its local
     * version, except the config file's own entry, which takes its server version (or 0 when the
     * server list is shorter). Positions beyond appList come from the server list. Example: local
     * list app.jar,cfg with app.jar at 3, server list 3,2,1 and cfg's server version 2; this
     * yields 3, 2, 1.
     */
    private String getComparedVersion(String version)
    {
        String[] sNewVersionArray = version.split(",");
        VersionNo[] vNewVersionArray = new VersionNo[sNewVersionArray.length];
        for (int i = 0; i < sNewVersionArray.length; i++)
            vNewVersionArray[i] = new VersionNo(sNewVersionArray[i]);

        VersionNo[] vCurrVersionArray = new VersionNo[appList.size()];
        for (int i = 0; i < appList.size(); i++)
        {
            AppObject appObj = (AppObject) appMap.get(appList.get(i));
            if (appList.get(i).toString().equals(this.autoupdateConfigFileName))
            {
                if (i < vNewVersionArray.length)
                    vCurrVersionArray[i] = appObj.getServerVersion();
                else
                    vCurrVersionArray[i] = new VersionNo("0");
            } else
            {
                vCurrVersionArray[i] = appObj.getLocalVersion();
            }
        }

        int len = Math.max(vNewVersionArray.length, vCurrVersionArray.length);

        String sVersion = "";
        for (int i = 0; i < len; i++)
        {
            if (vCurrVersionArray.length > i)
            {
                sVersion += vCurrVersionArray[i].toString() + ",";
            } else
            {
                if (vNewVersionArray.length > i) sVersion += vNewVersionArray[i].toString() + ",";
            }
        }

        return sVersion.substring(0, sVersion.length() - 1);
    }

    /**
     * Same path that loadApp passes as the first argument to the boot class.
     */
    public String getClassConfigPath()
    {
        return this.libPath + this.separator + this.bootClassConfigPath;
    }

    /**
     * Maps langCode en, zh_TW, zh_GB and ja to a font; any other code keeps the English font. The
     * font is put on every UIManager key ending in .font, which affects only components created
     * afterwards, so jbinit calls this before building the window.
     */
    private void setUIFont()
    {
        Font font = englishFont;
        if (langCode.equals("en"))
        {
            font = englishFont;
        } else if (langCode.equals("zh_TW"))
        {
            font = chineseFont;
        } else if (langCode.equals("zh_GB"))
        {
            font = simplifiedChineseFont;
        } else if (langCode.equals("ja"))
        {
            font = japaneseFont;
        }
        UIDefaults defaults = UIManager.getDefaults();
        for (Enumeration enumeration = defaults.keys(); enumeration.hasMoreElements();)
        {
            Object key = enumeration.nextElement();
            if (key.toString().endsWith(".font"))
            {
                UIManager.put(key, font);
            }
        }
    }

    /**
     * Exits the whole JVM, including any application booted by loadApp.
     */
    public void shutdown()
    {
        System.exit(0);
    }

    public void boot(String[] args) throws Exception
    {
        // The arguments are, in order, the config path, boot class path, boot class name and boot
        // config path; the constructor does all the work, and fewer than four arguments throw
        // ArrayIndexOutOfBoundsException.
        new AutoUpdate(args[0], args[1], args[2], args[3]);
    }

}
