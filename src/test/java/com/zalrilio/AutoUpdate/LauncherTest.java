/*
 * Runs the whole launcher end to end and checks what it prints, stores and downloads. setUp starts
 * an HTTP server on a free loopback port that serves the files of the served folder. It builds
 * App.jar from the compiled StandInApp class, with that jar's MD5 as App.jar.chk, and publishes
 * both at version 1.1. It also fills a config that lists both files at version 0 for download into
 * lib. Each test edits the config or the served files, then run writes the config into the install
 * folder and starts Bootstrap there as a child java process.
 */
package com.zalrilio.AutoUpdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

/**
 * Runs the launcher as a user does: a child java process started in a temporary install folder
 * with Bootstrap's nine arguments, the update folder served on 127.0.0.1, and the stand-in
 * application of stubs/app served as App.jar with its .chk.
 */
public class LauncherTest {
	private static final String AU = "com.zalrilio.AutoUpdate.AutoUpdate";
	/**
	 * Positions as the tests use them: index 1 is the launcher class, index 4 the backup that
	 * boots when it is missing, index 6 the folder the application is loaded from, and indexes 7
	 * and 8 the class booted and its properties file.
	 */
	private static final String[] BOOT = { "au", AU, "AutoUpdate.properties", "au", AU, "AutoUpdate.properties",
			"lib", "StandInApp", "app.properties" };

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File install;
	private File served;
	private HttpServer server;
	private String base;
	private Properties config = new Properties();

	@Before
	public void setUp() throws Exception {
		install = tmp.newFolder("install");
		served = tmp.newFolder("served");
		// Port 0 lets the system pick a free port; base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// The request path is resolved under the served folder; a missing file answers 404
			// with length -1, meaning no body.
			File f = new File(served, ex.getRequestURI().getPath());
			byte[] body = f.isFile() ? Files.readAllBytes(f.toPath()) : null;
			ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				ex.getResponseBody().write(body);
			}
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";

		try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(served, "App.jar")))) {
			jar.putNextEntry(new JarEntry("StandInApp.class"));
			jar.write(Files.readAllBytes(Paths.get("target/test-classes/StandInApp.class")));
		}
		// The .chk holds the raw 16-byte MD5 digest of App.jar, not hex text.
		write(served, "App.jar.chk", md5(Files.readAllBytes(new File(served, "App.jar").toPath())));
		// Critical version 1.0 equals BOOTLOADER.VERSION 1.0, which is why the first test expects
		// checkCriticalUpdate to answer null.
		serve("CRITICALUPDATE.VERSION=1.0\n");

		config.setProperty("SERVER.CODEBASE", base);
		config.setProperty("BOOTLOADER.UI", "false");
		config.setProperty("BOOTLOADER.VERSION", "1.0");
		config.setProperty("APP.SOURCE", "App.jar,App.jar.chk");
		// Each list holds one comma-separated entry per APP.SOURCE file, in the same order; local
		// version 0 is below the served 1.1, so both files download into install/lib.
		config.setProperty("APP.SOURCE.VERSION", "0,0");
		config.setProperty("APP.SOURCE.UPDATE", "true,true");
		config.setProperty("APP.SOURCE.LOCALCODEBASE", "/lib,/lib");
		config.setProperty("APP.SOURCE.SERVERCODEBASE", base + "," + base);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/** the served AppVersion.properties: App.jar and its .chk at 1.1, then the given lines */
	private void serve(String lines) throws IOException {
		// Every served version file starts with the two 1.1 lines, and tests append
		// critical-update or config entries after them.
		write(served, "AppVersion.properties", ("App.jar.VERSION=1.1\nApp.jar.chk.VERSION=1.1\n" + lines).getBytes("UTF-8"));
	}

	private static void write(File dir, String name, byte[] data) throws IOException {
		Files.write(new File(dir, name).toPath(), data);
	}

	private static byte[] md5(byte[] data) throws Exception {
		return MessageDigest.getInstance("MD5").digest(data);
	}

	private static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	private String booted() {
		// The application receives the absolute path of its properties file and the launcher's
		// config name as it was given.
		return "StandInApp booted with [" + install.getAbsolutePath() + File.separator + "app.properties, AutoUpdate.properties]";
	}

	private Properties stored() throws IOException {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(new File(install, "AutoUpdate.properties"))) {
			p.load(in);
		}
		return p;
	}

	private Process start(File out, String... args) throws IOException {
		List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
				new File("target/classes").getAbsolutePath() + File.pathSeparator + new File("target/lib").getAbsolutePath() + "/*",
				"com.zalrilio.Bootstrap.Bootstrap"));
		cmd.addAll(Arrays.asList(args));
		// Running in the install folder makes the relative names in the arguments and config
		// resolve there; stderr joins stdout so stack traces reach the output file.
		return new ProcessBuilder(cmd).directory(install).redirectErrorStream(true).redirectOutput(out).start();
	}

	/** runs the launcher on the install folder as it is and returns what it printed */
	private String launch(String... args) throws Exception {
		File out = tmp.newFile();
		Process p = start(out, args);
		// A launcher that does not end, such as one held by a dialog, is killed after 60 seconds
		// and the test fails with what it printed.
		if (!p.waitFor(60, TimeUnit.SECONDS)) {
			p.destroyForcibly();
			fail("the launcher did not end: " + read(out));
		}
		return read(out);
	}

	private void writeConfig() throws IOException {
		try (OutputStream os = new FileOutputStream(new File(install, "AutoUpdate.properties"))) {
			config.store(os, null);
		}
	}

	/** writes the config into the install folder, then runs the launcher with Bootstrap's nine arguments */
	private String run(String... args) throws Exception {
		writeConfig();
		// No arguments means Bootstrap's standard nine.
		return launch(args.length > 0 ? args : BOOT);
	}

	@Test
	public void updatesVerifiesRecordsTheVersionsAndBootsTheApplication() throws Exception {
		String out = run();
		assertTrue(out, out.contains(booted()));
		assertArrayEquals(Files.readAllBytes(new File(served, "App.jar").toPath()), Files.readAllBytes(new File(install, "lib/App.jar").toPath()));
		assertEquals("1.1,1.1", stored().getProperty("APP.SOURCE.VERSION"));
		assertTrue(out, out.contains("StandInApp isUpdated false"));
		assertTrue(out, out.contains("StandInApp checkCriticalUpdate null"));
		// The console line uses the time | level | logger | message layout; (?s) lets .* cross the
		// line breaks around it.
		assertTrue(out, out.matches("(?s).*\\d\\d:\\d\\d:\\d\\d\\.\\d{3} \\| INFO \\| AutoUpdate \\| Booting object StandInApp.*"));
		assertTrue(read(new File(install, "AutoUpdate.log")).contains("Booting object StandInApp"));
	}

	@Test
	public void fewerThanNineArgumentsPrintTheUsage() throws Exception {
		// Three arguments are fewer than nine, so only the usage text is printed.
		assertTrue(launch("au", AU, "AutoUpdate.properties").startsWith("Usage: Bootstrap <bootstrap classpath>"));
	}

	@Test
	public void backupLauncherBootsWhenThePrimaryClassIsMissing() throws Exception {
		String[] args = BOOT.clone();
		args[1] = "no.such.Launcher";
		String out = run(args);
		// The failure to load the primary class is printed, yet the backup at index 4 still boots
		// the application.
		assertTrue(out, out.contains("ClassNotFoundException: no.such.Launcher"));
		assertTrue(out, out.contains(booted()));
	}

	@Test
	public void refusedFirstCodebaseFallsBackToTheNext() throws Exception {
		int closedPort;
		// Binding and then closing a socket leaves a port that nothing listens on, so the first
		// codebase refuses the connection.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			closedPort = s.getLocalPort();
		}
		config.setProperty("SERVER.CODEBASE", "http://127.0.0.1:" + closedPort + "/," + base);
		String out = run();
		assertTrue(out, out.contains(booted()));
		assertEquals("1.1,1.1", stored().getProperty("APP.SOURCE.VERSION"));
	}

	@Test
	public void filesThatNeedNoUpdateAreLeftAloneAndTheApplicationSeesNewerOnes() throws Exception {
		new File(install, "lib").mkdir();
		Files.copy(new File(served, "App.jar").toPath(), new File(install, "lib/App.jar").toPath());
		Files.copy(new File(served, "App.jar.chk").toPath(), new File(install, "lib/App.jar.chk").toPath());
		// Local 1.0 is below the served 1.1 but updating is off, so nothing downloads and the
		// versions stay 1.0. isUpdated is still expected true, and the critical 2.0, above the
		// launcher's 1.0, yields its message.
		config.setProperty("APP.SOURCE.VERSION", "1.0,1.0");
		config.setProperty("APP.SOURCE.UPDATE", "false,false");
		serve("CRITICALUPDATE.VERSION=2.0\nCRITICALUPDATE.MESSAGE=Get 2.0\n");
		String out = run();
		assertFalse(out, out.contains("download success"));
		assertEquals("1.0,1.0", stored().getProperty("APP.SOURCE.VERSION"));
		assertTrue(out, out.contains("StandInApp isUpdated true"));
		assertTrue(out, out.contains("StandInApp checkCriticalUpdate Get 2.0"));
	}

	@Test
	public void alternateSourceServerServesWhatTheFirstLacks() throws Exception {
		// SERVERNUMBER 2 brings in SERVERCODEBASE2; the first list points at gone/, which answers
		// 404 for every file.
		config.setProperty("APP.SOURCE.SERVERNUMBER", "2");
		config.setProperty("APP.SOURCE.SERVERCODEBASE", base + "gone/," + base + "gone/");
		config.setProperty("APP.SOURCE.SERVERCODEBASE2", base + "," + base);
		String out = run();
		assertTrue(out, out.contains(booted()));
		assertEquals("1.1,1.1", stored().getProperty("APP.SOURCE.VERSION"));
	}

	@Test
	public void checksumMismatchResetsTheVersionsAndTheNextStartDownloadsAgain() throws Exception {
		// The digest of other bytes makes the check fail, so the application is not booted and the
		// stored versions stay 0,0.
		write(served, "App.jar.chk", md5("another file".getBytes("UTF-8")));
		String out = run();
		assertFalse(out, out.contains("StandInApp booted"));
		assertEquals("0,0", stored().getProperty("APP.SOURCE.VERSION"));

		write(served, "App.jar.chk", md5(Files.readAllBytes(new File(served, "App.jar").toPath())));
		// This uses launch rather than run, so the config that the first start stored is the one
		// used.
		out = launch(BOOT);
		assertTrue(out, out.contains(booted()));
		assertEquals("1.1,1.1", stored().getProperty("APP.SOURCE.VERSION"));
	}

	@Test
	public void newerConfigOnTheServerIsMergedIn() throws Exception {
		// The config is itself a source, first in the lists, with an empty local codebase so that
		// it stays in the install folder.
		config.setProperty("APP.SOURCE", "AutoUpdate.properties,App.jar,App.jar.chk");
		config.setProperty("APP.SOURCE.VERSION", "1.0,0,0");
		config.setProperty("APP.SOURCE.UPDATE", "true,true,true");
		config.setProperty("APP.SOURCE.LOCALCODEBASE", ",/lib,/lib");
		config.setProperty("APP.SOURCE.SERVERCODEBASE", base + "," + base + "," + base);
		serve("AutoUpdate.properties.VERSION=2.0\nCRITICALUPDATE.VERSION=1.0\n");
		write(served, "AutoUpdate.properties", "BOOTLOADER.TITLE=Merged\nAPP.SOURCE.VERSION=9,9,9\n".getBytes("UTF-8"));
		String out = run();
		assertTrue(out, out.contains(booted()));
		assertEquals("Merged", stored().getProperty("BOOTLOADER.TITLE"));
		// The served file's TITLE is merged, but its 9,9,9 versions are not: the stored versions
		// are the ones just updated, 2.0 for the config and 1.1 for the rest.
		assertEquals("2.0,1.1,1.1", stored().getProperty("APP.SOURCE.VERSION"));
	}

	@Test
	public void restartOnUpdateWithTheWindowOffStoresTheFlagAndExits() throws Exception {
		// The test expects the flag to be stored back as FALSE, with the window off, and the
		// application not to be booted in this run.
		config.setProperty("BOOTLOADER.RESTART_ON_UPDATE", "TRUE");
		String out = run();
		assertEquals("FALSE", stored().getProperty("BOOTLOADER.RESTART_ON_UPDATE"));
		assertFalse(out, out.contains("StandInApp booted"));
	}

	@Test
	public void inApplicationCriticalCheckWithTheServerDownAnswersNull() throws Exception {
		// the API as the booted application calls it: in its own process, with the config's window on
		Path here = Paths.get("").toAbsolutePath();
		config.setProperty("BOOTLOADER.UI", "true");
		// Paths are made relative to the test's own working folder, because this runs in the test
		// process and not in the install folder.
		config.setProperty("BOOTLOADER.LOG", here.relativize(new File(install, "AutoUpdate.log").toPath()).toString());
		writeConfig();
		// With the server stopped the check can reach nothing, and the test expects isUpdated
		// false and a null answer.
		server.stop(0);
		AutoUpdate au = new AutoUpdate(here.relativize(new File(install, "AutoUpdate.properties").toPath()).toString());
		assertFalse(au.isUpdated());
		assertNull(au.checkCriticalUpdate());
	}

	@Test
	public void classpathArgumentIsWhereTheApplicationIsLoadedFrom() throws Exception {
		config.setProperty("APP.SOURCE.LOCALCODEBASE", "/app,/app");
		String[] args = BOOT.clone();
		// The classpath argument app matches the local codebase /app, so the downloaded jar is
		// loaded from install/app.
		args[6] = "app";
		String out = run(args);
		assertTrue(out, out.contains(booted()));
	}

	@Test
	public void windowRunsTheUpdateInTheConfiguredLanguage() throws Exception {
		config.setProperty("BOOTLOADER.UI", "true");
		config.setProperty("BOOTLOADER.LANGCODE", "ja");
		config.setProperty("BOOTLOADER.LOGO", "logo.png");
		// An all-black 120 by 40 PNG gives the window a logo file to load from the install folder.
		ImageIO.write(new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB), "png", new File(install, "logo.png"));
		String out = run();
		assertTrue(out, out.contains(booted()));
		assertEquals("1.1,1.1", stored().getProperty("APP.SOURCE.VERSION"));
	}

	@Test
	public void criticalUpdateAlertHoldsTheStartUntilItIsClosed() throws Exception {
		config.setProperty("BOOTLOADER.UI", "true");
		// A critical version 2.0, above the launcher's 1.0, raises an alert while the window is
		// on.
		serve("CRITICALUPDATE.VERSION=2.0\nCRITICALUPDATE.MESSAGE=Get 2.0\nCRITICALUPDATE.LINK=http://127.0.0.1/\n");
		writeConfig();
		File out = tmp.newFile();
		Process p = start(out, BOOT);
		try {
			long end = System.currentTimeMillis() + 60000;
			// Polls every 200 ms until the critical check's GET status appears, the process ends,
			// or 60 seconds pass.
			while (p.isAlive() && !read(out).contains("isCriticalUpdate :execute the GET status:200") && System.currentTimeMillis() < end) {
				Thread.sleep(200);
			}
			// Two seconds later the process must still be alive and not yet booted, held by the
			// alert.
			Thread.sleep(2000);
			assertTrue(read(out), p.isAlive());
			assertFalse(read(out), read(out).contains("StandInApp booted"));
		} finally {
			// Nothing closes the alert, so the process is killed in every outcome.
			p.destroyForcibly();
		}
	}
}
