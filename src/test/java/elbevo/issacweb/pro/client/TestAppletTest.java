/*
 * Drives each TestApplet entry point as a background job, waits for the dialog it opens, works
 * that dialog through the static Gui helpers, and then checks the string the job returns or the
 * state the dialog keeps. Every test follows the same order: start the job, find the window of the
 * expected dialog class, click buttons by their label, and only then await the result, because the
 * job cannot finish while its dialog is open. Labels are looked up through text(...) so they
 * follow the locale set before each test. TestPki supplies the certificate the viewer reads.
 */
package elbevo.issacweb.pro.client;

import static elbevo.issacweb.pro.client.Gui.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jobs of TestApplet, which shows each dialog without the native side. */
class TestAppletTest {
	/**
	 * JUnit Jupiter makes a new test instance for each test method by default, so each test gets
	 * its own TestApplet.
	 */
	TestApplet applet = new TestApplet();

	/**
	 * JUnit creates this folder for each test and deletes it afterwards; the files chosen in the
	 * file dialogs live here.
	 */
	@TempDir
	Path dir;

	@BeforeEach
	void korean() {
		// Sets Korean before each test so the labels that text(...) returns match the dialog's
		// buttons, whatever language an earlier test chose.
		applet.krLocail();
	}

	@Test
	void localeChoosesTheLanguageOfTheNextDialog() throws Exception {
		// The job's answer is "Cancel" in both languages, so only the title and the button label
		// change with the locale.
		assertEquals("English", applet.engLocail());
		Future<String> job = start(applet::inputPin);
		assertEquals("Certificate password", window(InputPinDialog.class).getTitle());
		click(window(InputPinDialog.class), "Cancel");
		assertEquals("Cancel", result(job));

		assertEquals("Korean", applet.krLocail());
		job = start(applet::inputPin);
		assertEquals("인증서 암호", window(InputPinDialog.class).getTitle());
		click(window(InputPinDialog.class), "취소");
		assertEquals("Cancel", result(job));
	}

	@Test
	void certViewShowsTheFixedFile() throws Exception {
		// The viewer reads this fixed path, so the file must be written before the job starts.
		File file = new File("c://0FD92CAF8B33B1B2B4F1151C9D786162E19B1427_10078.der");
		// Creates the parent folder so the write below does not fail when it does not exist yet.
		file.getAbsoluteFile().getParentFile().mkdirs();
		// A 1024-bit self-signed certificate; its CN and key size are what the two label checks
		// below look for.
		Files.write(file.toPath(), TestPki.selfSigned("C=KR,O=Test CA,CN=Hong Gildong", TestPki.rsa()).getEncoded());
		// certView returns nothing, so it is wrapped in a callable that returns null to run as a
		// job.
		Future<Object> job = start(() -> {
			applet.certView();
			return null;
		});
		CertViewerDialog dlg = window(CertViewerDialog.class);
		assertTrue(all(dlg, JLabel.class).stream().anyMatch(l -> " : Hong Gildong".equals(l.getText())));
		assertTrue(all(dlg, JLabel.class).stream().anyMatch(l -> " : RSA(1024)".equals(l.getText())));
		click(dlg, text("button.confirm"));
		result(job);
	}

	@Test
	void changePinWithoutTheNativeSideSucceeds() throws Exception {
		Future<String> job = start(applet::changePin);
		ChangePinDialog dlg = window(ChangePinDialog.class);
		// Old password, then the new one twice; the success message appears before the job returns
		// "OK".
		fill(dlg, "old1234", "new1234", "new1234");
		click(dlg, text("button.confirm"));
		assertEquals(text("error.pwd.changeSuccess"), message());
		assertEquals("OK", result(job));
	}

	@Test
	void selectUserCertListsSampleRowsAndTakesTheFirst() throws Exception {
		Future<String> job = start(applet::selectUserCert);
		SelectUserCertDialog dlg = window(SelectUserCertDialog.class);
		JTable table = all(dlg, JTable.class).get(0);
		// Six sample rows, with the first already selected, so confirming takes row 0 without a
		// click.
		assertEquals(6, table.getRowCount());
		assertEquals("사용자1", table.getValueAt(0, 1));
		assertEquals(0, table.getSelectedRow());
		fill(dlg, "anything");
		click(dlg, text("button.confirm"));
		assertEquals("OK", result(job));
	}

	@Test
	void selectUSBRootTakesAChosenDrive() throws Exception {
		Future<String> job = start(applet::selectUSBRoot);
		SelectUSBRootDialog dlg = window(SelectUSBRootDialog.class);
		JList<?> list = all(dlg, JList.class).get(0);
		// The last list entry is the search item, not a drive.
		assertEquals(text("selectUSBRoot.search"), list.getModel().getElementAt(list.getModel().getSize() - 1));
		// Confirming with no drive selected only shows a message and keeps the dialog open.
		click(dlg, text("button.confirm"));
		assertEquals(text("selectUSBRoot.selectusb"), message());
		// Closing the window with no drive shows the same message; the one-second timeout below
		// proves the job is still waiting.
		SwingUtilities.invokeLater(() -> dlg.dispatchEvent(new WindowEvent(dlg, WindowEvent.WINDOW_CLOSING)));
		assertEquals(text("selectUSBRoot.selectusb"), message());
		assertThrows(TimeoutException.class, () -> job.get(1, TimeUnit.SECONDS), "closed with no drive chosen");
		// Selecting on the event thread, and waiting for it, makes the choice visible before the
		// confirm click.
		SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(0));
		click(dlg, text("button.confirm"));
		assertEquals("OK", result(job));
	}

	@Test
	void exportCnkTakesAFileNameAndAddsItsExtension() throws Exception {
		Future<String> job = start(applet::exportCnk);
		ExportCnkDialog dlg = window(ExportCnkDialog.class);
		click(dlg, text("export.open") + "...");
		choose(dir.resolve("mine").toFile());
		click(dlg, text("button.confirm"));
		// A successful export returns an empty string rather than "OK"; the chosen name "mine"
		// gains ".pfx" in the dialog's field.
		assertEquals("", result(job));
		assertEquals(dir.resolve("mine.pfx").toString(), dlg.m_strPFXFilename);
	}

	@Test
	void importCnkFromOneFileAsksForThePassword() throws Exception {
		Future<String> job = start(applet::importCnk);
		ImportCnkDialog dlg = window(ImportCnkDialog.class);
		// The first confirm has no file and gets the missing-name message; after a file is chosen,
		// the password is what is missing.
		click(dlg, text("button.confirm"));
		assertEquals(text("error.file.notName"), message());
		click(dlg, text("import.open") + "...");
		choose(dir.resolve("mine.pfx").toFile());
		click(dlg, text("button.confirm"));
		assertEquals(text("error.pwd.enterCert"), message());
		fill(dlg, "secret1");
		click(dlg, text("button.confirm"));
		assertEquals("OK", result(job));
	}

	@Test
	void importCnkFromTwoFilesFindsTheKeyAndChecksTheNewPassword() throws Exception {
		// One-byte files are enough because only their names and presence are used: choosing
		// mine.cer fills in mine.key from the same folder and base name.
		Files.write(dir.resolve("mine.cer"), new byte[1]);
		Files.write(dir.resolve("mine.key"), new byte[1]);
		Future<String> job = start(applet::importCnk);
		ImportCnkDialog dlg = window(ImportCnkDialog.class);
		click(dlg, text("import.separatedfile"));
		click(dlg, text("import.open") + "...");
		choose(dir.resolve("mine.cer").toFile());
		assertTrue(all(dlg, JTextField.class).stream().anyMatch(f -> dir.resolve("mine.key").toString().equals(f.getText())));
		click(dlg, text("import.maincurrentpassword"));
		// The first two fields differ, so the check fails on the mismatch before the length is
		// looked at.
		fill(dlg, "newpin1", "newpin2", "secret1");
		click(dlg, text("button.confirm"));
		assertEquals(text("error.pwd.notMatch"), message());
		// Matching but too short; "newpin1" below passes both checks.
		fill(dlg, "short", "short", "secret1");
		click(dlg, text("button.confirm"));
		assertEquals(text("error.pwd.short"), message());
		fill(dlg, "newpin1", "newpin1", "secret1");
		click(dlg, text("button.confirm"));
		assertEquals("OK", result(job));
	}

	@Test
	void messageShowsItsText() throws Exception {
		Future<Object> job = start(() -> {
			applet.message();
			return null;
		});
		// message() reads the fixed text the applet shows.
		assertEquals("테스트테스트중", message());
		result(job);
	}

	@Test
	void selectStorageWithoutTheNativeSideClosesOnOK() throws Exception {
		Future<String> job = start(applet::selectStorage);
		SelectStorageDialog dlg = window(SelectStorageDialog.class);
		click(dlg, text("button.confirm"));
		// Confirming before a storage is picked shows an error and keeps the dialog open.
		assertEquals(text("error.selectStorage"), message());
		click(dlg, text("selectstorage.harddisk"));
		click(dlg, text("button.confirm"));
		assertEquals("OK", result(job));
	}

	@Test
	void inputPinHandsOnThePassword() throws Exception {
		Future<String> job = start(applet::inputPin);
		InputPinDialog dlg = window(InputPinDialog.class);
		fill(dlg, "secret1");
		click(dlg, text("button.confirm"));
		assertEquals("OK", result(job));
		assertEquals("secret1", dlg.getPassword());
	}

	@Test
	void inputNewPinHandsOnTheNewPassword() throws Exception {
		Future<String> job = start(applet::inputNewPin);
		InputNewPinDialog dlg = window(InputNewPinDialog.class);
		fill(dlg, "secret1", "secret1");
		click(dlg, text("button.confirm"));
		assertEquals("OK", result(job));
		assertEquals("secret1", dlg.getPin());
	}

	@Test
	void inputVIDHandsOnTheNumber() throws Exception {
		Future<String> job = start(applet::inputVID);
		InputVIDDialog dlg = window(InputVIDDialog.class);
		fill(dlg, "8001011234567");
		click(dlg, text("button.confirm"));
		assertEquals("OK", result(job));
		assertEquals("8001011234567", dlg.getVID());
	}

	@Test
	void importOrExportTellsWhichWasChosen() throws Exception {
		Future<String> job = start(applet::importOrExport);
		ImportOrExportDialog dlg = window(ImportOrExportDialog.class);
		// Import is selected at first (0); choosing export makes it 1.
		assertEquals(0, dlg.getSelectRadio());
		click(dlg, text("importorexport.export"));
		click(dlg, text("button.confirm"));
		assertEquals("OK", result(job));
		assertEquals(1, dlg.getSelectRadio());
	}

	@Test
	void makeIRMessageShowsTheNoticeUntilOK() throws Exception {
		Future<String> job = start(applet::MakeIRMessage);
		MakeIRMessageDialog dlg = window(MakeIRMessageDialog.class);
		assertEquals(text("title.makeir"), dlg.getTitle());
		click(dlg, text("button.confirm"));
		// This dialog's job returns null rather than "OK".
		assertNull(result(job));
	}

	@Test
	void eachDialogsMainShowsIt() throws Exception {
		Class<?>[] dialogs = { ChangePinDialog.class, SelectUserCertDialog.class, SelectUSBRootDialog.class,
				ExportCnkDialog.class, ImportCnkDialog.class, SelectStorageDialog.class, CertViewerDialog.class,
				InputPinDialog.class, InputNewPinDialog.class, InputVIDDialog.class, ImportOrExportDialog.class,
				MakeIRMessageDialog.class };
		for (Class<?> type : dialogs) {
			// main is static, so invoke takes null as its receiver; the array is cast to Object so
			// it is passed as the single String[] argument.
			type.getMethod("main", String[].class).invoke(null, (Object) new String[0]);
			JDialog dlg = window(type.asSubclass(JDialog.class));
			// Disposes on the event thread, then polls up to 100 times 50 ms, about five seconds,
			// until the dialog is gone; the failure message names the class.
			SwingUtilities.invokeLater(dlg::dispose);
			for (int i = 0; i < 100 && dlg.isShowing(); i++)
				Thread.sleep(50);
			assertFalse(dlg.isShowing(), type.getSimpleName());
		}
	}
}
