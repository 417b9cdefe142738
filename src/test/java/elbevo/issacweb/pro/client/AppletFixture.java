package elbevo.issacweb.pro.client;

import static elbevo.issacweb.pro.client.Gui.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.concurrent.Future;

import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** IssacWebCMS with the native library's stand-in, on media of its own for each test, and a test CA. */
abstract class AppletFixture {
	/**
	 * Every imported key uses this PIN; its 7 characters pass the 6-character minimum.
	 */
	static final String PIN = "secret1";
	static IssacWebCMS cms;
	static KeyPair caKeys;
	static X509Certificate ca;

	@TempDir
	Path dir;
	Path usb1;

	/**
	 * One IssacWebCMS and one CA are shared by all tests of a class; the media are separate for
	 * each test.
	 */
	@BeforeAll
	static void startApplet() throws Exception {
		cms = new IssacWebCMS();
		caKeys = TestPki.rsa();
		ca = TestPki.selfSigned("C=KR,O=TestCA,CN=Test Root CA", caKeys);
	}

	/** Each test has its own hard disk, two removable drives and no token. */
	@BeforeEach
	void media() throws Exception {
		// System properties are global to the JVM, so they are set again before every test.
		System.setProperty("issacweb.home", Files.createDirectories(dir.resolve("home")).toString());
		System.setProperty("issacweb.usbroot", dir.resolve("usb").toString());
		usb1 = Files.createDirectories(dir.resolve("usb/usb1"));
		Files.createDirectories(dir.resolve("usb/usb2"));
		// With no usbkey property, no token is present.
		System.clearProperty("issacweb.usbkey");
		// Resets the language and list settings so a setting from an earlier test cannot carry
		// over.
		cms.issacwebpro_SetLocale("ko");
		cms.issacwebpro_SetConf_UseAllowList("0");
		cms.issacwebpro_SetConf_UseDenyList("0");
	}

	/** A user certificate of the test CA, valid from..to days from now, imported into a medium. */
	String pair(String cn, int from, int to, String policy, int storage) throws Exception {
		KeyPair kp = TestPki.rsa();
		X509Certificate cert = TestPki.cert("C=KR,O=TestCA,OU=people,CN=" + cn, "C=KR,O=TestCA,CN=Test Root CA",
				kp.getPublic(), caKeys.getPrivate(), from, to, policy, null, null);
		return TestPki.importPair(cms, dir, cert, kp.getPrivate(), null, PIN, storage);
	}

	String pair(String cn) throws Exception {
		// By default the certificate is valid from yesterday for a year, has no policy and goes to
		// storage 1.
		return pair(cn, -1, 365, null, 1);
	}

	static String listed(int storage) throws Exception {
		// The listing comes back as EUC-KR bytes.
		return new String(cms.JNI_GetSspCertsInfo(storage, 1), "EUC-KR");
	}

	static void select(JTable table, String user) throws Exception {
		for (int row = 0; row < table.getRowCount(); row++)
			if (user.equals(table.getValueAt(row, 1))) {
				int r = row;
				SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(r, r));
				return;
			}
		throw new AssertionError(user + " not listed");
	}

	/** Clicks the showing menu item of that text, in any window. */
	static void menu(String text) throws Exception {
		// Polls for up to 100 × 50 ms = 5 s.
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows())
				for (JMenuItem item : all(w, JMenuItem.class))
					if (item.isShowing() && text.equals(item.getText())) {
						click(item);
						return;
					}
			Thread.sleep(50);
		}
		throw new AssertionError("no menu item " + text);
	}

	Future<String> selectUserCert(int storageType, int showOption) {
		// Runs on its own thread because the selection dialog is modal and would block the test.
		return start(() -> cms.issacwebpro_SelectUserCert("인증서 선택", "", storageType, 1, showOption));
	}

}
