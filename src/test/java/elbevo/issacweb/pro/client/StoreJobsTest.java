/*
 * Exercises the store, password and media jobs of IssacWebCMS. Key pairs are made with
 * AppletFixture.pair(), and its dialogs are run as background jobs that Gui helpers find, fill and
 * click. JNI_ calls then check what landed on disk. The system properties issacweb.usbkey,
 * issacweb.usbroot, issacweb.floppyroot and ubikey.dir, together with JNI_USBSetDrive, point the
 * token, USB, floppy and phone media at folders under dir. Errors are read back right after the
 * call they belong to, through issacwebpro_GetLastError or JNI_GetLastErr.
 */
package elbevo.issacweb.pro.client;

import static elbevo.issacweb.pro.client.Gui.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.concurrent.Future;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The store, password and media jobs of IssacWebCMS, through the native library and its stand-in. */
class StoreJobsTest extends AppletFixture {
	@Test
	void versionErrorAndLocale() throws Exception {
		assertEquals("2.5.0.0", cms.issacwebpro_GetVersion());
		// A value set with issacwebpro_SetLastError is what issacwebpro_GetLastError returns next.
		cms.issacwebpro_SetLastError(-7);
		assertEquals(-7, cms.issacwebpro_GetLastError());
		// After switching to "en" the dialog's cancel button reads "Cancel", and cancelling a
		// selection yields null. Passing "kr" switches back and reports "ko".
		assertEquals("en", cms.issacwebpro_SetLocale("en"));
		Future<String> job = selectUserCert(1, 0);
		click(window(SelectUserCertDialog.class), "Cancel");
		assertNull(result(job));
		assertEquals("ko", cms.issacwebpro_SetLocale("kr"));
	}

	@Test
	void selectUserCertListsTheStoreAndChecksThePassword() throws Exception {
		String path = pair("홍길동");
		Future<String> job = selectUserCert(1, 0);
		SelectUserCertDialog dlg = window(SelectUserCertDialog.class);
		JTable table = all(dlg, JTable.class).get(0);
		// Column 2 of the list shows the issuer's CN.
		assertEquals("Test Root CA", table.getValueAt(0, 2));
		select(table, "홍길동");
		// A wrong password shows the incorrect-password message and keeps the dialog open for a
		// second try.
		fill(dlg, "wrong12");
		click(dlg, text("button.confirm"));
		assertEquals(text("error.certi.incorrectPwd"), message());
		fill(dlg, PIN);
		click(dlg, text("button.confirm"));
		assertEquals(path, result(job));
	}

	@Test
	void anExpiredCertificateCannotBeChosen() throws Exception {
		// Makes a pair valid from 30 days ago until yesterday; with only that certificate listed,
		// confirm stays disabled.
		pair("Old User", -30, -1, null, 1);
		Future<String> job = selectUserCert(1, 0);
		SelectUserCertDialog dlg = window(SelectUserCertDialog.class);
		assertFalse(button(dlg, JButton.class, text("button.confirm")).isEnabled());
		click(dlg, text("button.cancel"));
		assertNull(result(job));
	}

	@Test
	void selectUserCertListsTheRemovableDriveChosenFromItsMenu() throws Exception {
		// The pair is written to usb1. The current drive is then moved to usb2, so the dialog only
		// finds the certificate after usb1 is picked again from its menu.
		cms.JNI_USBSetDrive(usb1.toString());
		String path = pair("Drive User", -1, 365, null, 2);
		assertTrue(path.startsWith(usb1.toString()), path);
		cms.JNI_USBSetDrive(dir.resolve("usb/usb2").toString());
		Future<String> job = selectUserCert(3, 0);
		SelectUserCertDialog dlg = window(SelectUserCertDialog.class);
		click(dlg, text("selectusercerti.portabledisk"));
		menu(usb1.toString());
		JTable table = all(dlg, JTable.class).get(0);
		select(table, "Drive User");
		fill(dlg, PIN);
		click(dlg, text("button.confirm"));
		assertEquals(path, result(job));
	}

	@Test
	void aPhoneCertificateIsSavedWithTheTypedPassword() throws Exception {
		// ubikey.dir is where the phone medium reads its files. The expired phone certificate is
		// refused: after confirm the dialog is still showing.
		Path phone = Files.createDirectories(dir.resolve("phone"));
		System.setProperty("ubikey.dir", phone.toString());
		cms.issacwebpro_SetCPhoneParameter("server", "127.0.0.1");
		onPhone(phone, "C=KR,O=TestCA,CN=Old Phone", -30, -1);

		Future<String> job = selectUserCert(17, 0);
		SelectUserCertDialog dlg = window(SelectUserCertDialog.class);
		click(dlg, text("selectusercerti.cphone"));
		JTable table = all(dlg, JTable.class).get(0);
		select(table, "Old Phone");
		fill(dlg, PIN);
		click(dlg, text("button.confirm"));
		assertTrue(dlg.isShowing(), "an expired certificate was taken");

		// onPhone overwrites the same two files. Pressing the phone button again reloads the list
		// with the valid certificate.
		onPhone(phone, "CN=Phone User", -1, 365);
		click(dlg, text("selectusercerti.cphone"));
		select(table, "Phone User");
		fill(dlg, "wrong12");
		click(dlg, text("button.confirm"));
		assertEquals(text("error.certi.incorrectPwd"), message());
		fill(dlg, PIN);
		click(dlg, text("button.confirm"));
		// The phone certificate is saved into the hard-disk store under home/Cert/User/CA, and its
		// key opens with the password typed in the dialog.
		String path = result(job);
		assertTrue(new File(path).isFile(), path);
		assertTrue(path.startsWith(dir.resolve("home/Cert/User/CA").toString()), path);
		assertEquals(0, cms.JNI_CheckPin(path, PIN));
	}

	/** Puts a certificate of the test CA, valid from..to days from now, and its key on the phone. */
	void onPhone(Path phone, String subject, int from, int to) throws Exception {
		KeyPair kp = TestPki.rsa();
		X509Certificate cert = TestPki.cert(subject, "C=KR,O=TestCA,CN=Test Root CA", kp.getPublic(), caKeys.getPrivate(), from, to,
				null, null, null);
		// The fixed names signCert.der and signPri.key mean the phone holds one certificate at a
		// time, and each call replaces it.
		Files.write(phone.resolve("signCert.der"), cert.getEncoded());
		Files.write(phone.resolve("signPri.key"), TestPki.sealed(kp.getPrivate(), null, PIN));
	}

	@Test
	void findImportsIntoTheListAndBothDeleteButtonsRemove() throws Exception {
		String path = pair("Delete Me");
		Path pfx = dir.resolve("found.pfx");
		// JNI_ExportCnK is called here with an empty password and writes found.pfx after
		// JNI_CheckPin has opened the key. The pair is then removed, so the list starts empty.
		cms.JNI_CheckPin(path, PIN);
		cms.JNI_ExportCnK(new byte[0], pfx.toString().getBytes(), path, "", "", 2);
		cms.JNI_RemoveCertFromBigGate(path);

		Future<String> job = selectUserCert(1, 1);
		SelectUserCertDialog dlg = window(SelectUserCertDialog.class);
		JTable empty = all(dlg, JTable.class).get(0);
		assertEquals(0, empty.getRowCount());
		// Delivers a focus-gained event to each of the empty table's listeners on the event
		// thread, as clicking into it would, before the search button is used.
		SwingUtilities.invokeAndWait(() -> {
			for (FocusListener l : empty.getFocusListeners())
				l.focusGained(new FocusEvent(empty, FocusEvent.FOCUS_GAINED));
		});
		click(dlg, text("selectusercerti.searchcert"));
		ImportCnkDialog importer = window(ImportCnkDialog.class);
		// The search opens the import dialog. Importing found.pfx with PIN reports success, and
		// the table then holds one row.
		click(importer, text("import.open") + "...");
		choose(pfx.toFile());
		fill(importer, PIN);
		click(importer, text("button.confirm"));
		assertEquals(text("import.success"), message());
		JTable table = all(dlg, JTable.class).get(0);
		assertEquals(1, table.getRowCount());

		pair("Delete Me Too");
		click(dlg, text("selectusercerti.open"));
		for (int i = 0; i < 2; i++) {
			// refreashTable is called before each pass so that the pair added after the dialog
			// opened is listed.
			SwingUtilities.invokeAndWait(() -> dlg.refreashTable());
			select(table, i == 0 ? "Delete Me" : "Delete Me Too");
			// Two showing delete buttons carry the same text; pass i uses the i-th of them. Each
			// deletion is confirmed and reports success.
			JButton delete = all(dlg, JButton.class).stream()
					.filter(b -> b.isShowing() && b.getText().equals(text("selectusercerti.delcert"))).toList().get(i);
			click(delete);
			confirm();
			assertEquals(text("error.deletesuccess"), message());
		}
		assertEquals(0, table.getRowCount());
		click(dlg, text("button.cancel"));
		result(job);
	}

	@Test
	void managementExportsChangesStorageAndPassword() throws Exception {
		String path = pair("Manager");
		Future<String> job = selectUserCert(1, 1);
		SelectUserCertDialog dlg = window(SelectUserCertDialog.class);
		click(dlg, text("selectusercerti.open"));

		// Export goes through a choice dialog, then a password dialog, then the file dialog; the
		// written file must not be empty.
		click(dlg, text("selectusercerti.outin"));
		ImportOrExportDialog choice = window(ImportOrExportDialog.class);
		click(choice, text("importorexport.export"));
		click(choice, text("button.confirm"));
		InputPinDialog pin = window(InputPinDialog.class);
		fill(pin, PIN);
		click(pin, text("button.confirm"));
		ExportCnkDialog exporter = window(ExportCnkDialog.class);
		click(exporter, text("export.open") + "...");
		choose(dir.resolve("out.pfx").toFile());
		click(exporter, text("button.confirm"));
		assertEquals(text("export.success"), message());
		assertTrue(Files.size(dir.resolve("out.pfx")) > 0);

		// The drive is set to usb2 so that usb1 has to be chosen from the storage menu. It is set
		// back to usb1 afterwards so that listed(2) reads the drive that was written.
		cms.JNI_USBSetDrive(dir.resolve("usb/usb2").toString());
		click(dlg, text("selectusercerti.changesavedisk"));
		pin = window(InputPinDialog.class);
		fill(pin, PIN);
		click(pin, text("button.confirm"));
		SelectStorageDialog storage = window(SelectStorageDialog.class);
		click(storage, text("selectstorage.portabledisk"));
		menu(usb1.toString());
		click(storage, text("button.confirm"));
		assertEquals(text("changestorage.success"), message());
		cms.JNI_USBSetDrive(usb1.toString());
		assertTrue(listed(2).contains("Manager"));

		click(dlg, text("selectusercerti.changepass"));
		ChangePinDialog change = window(ChangePinDialog.class);
		fill(change, PIN, "newpin1", "newpin1");
		click(change, text("button.confirm"));
		assertEquals(text("error.pwd.changeSuccess"), message());
		// After the change the old password gives -993 and the new one opens the key.
		assertEquals(-993, cms.JNI_CheckPin(path, PIN));
		assertEquals(0, cms.JNI_CheckPin(path, "newpin1"));
		click(dlg, text("button.cancel"));
		result(job);
	}

	@Test
	void importCnKFileFromAPfxAndFromTwoFiles() throws Exception {
		String path = pair("Importer");
		cms.JNI_CheckPin(path, PIN);
		// Mode 1 writes the certificate and key to separate files, and mode 2 writes one pfx; both
		// exports use the key opened just before with an empty password. The pair is then removed
		// so it can be imported back.
		cms.JNI_ExportCnK(dir.resolve("p.cer").toString().getBytes(), dir.resolve("p.key").toString().getBytes(), path, "", "", 1);
		cms.JNI_ExportCnK(new byte[0], dir.resolve("p.pfx").toString().getBytes(), path, "", "", 2);
		cms.JNI_RemoveCertFromBigGate(path);

		Future<String> job = start(() -> cms.issacwebpro_ImportCnKFileToBigGate("가져오기"));
		ImportCnkDialog dlg = window(ImportCnkDialog.class);
		click(dlg, text("import.open") + "...");
		choose(dir.resolve("p.pfx").toFile());
		fill(dlg, "wrong12");
		click(dlg, text("button.confirm"));
		assertEquals(text("error.certi.incorrectPwd"), message());
		fill(dlg, PIN);
		click(dlg, text("button.confirm"));
		// A wrong password shows the error and the dialog stays open. The right one ends the job
		// with "OK" and restores the pair at its old path.
		assertEquals("OK", result(job));
		assertEquals(0, cms.JNI_CheckPin(path, PIN));
		cms.JNI_RemoveCertFromBigGate(path);

		job = start(() -> cms.issacwebpro_ImportCnKFileToBigGate("가져오기"));
		dlg = window(ImportCnkDialog.class);
		// In separated-file mode only p.cer is chosen; the three password fields take the new
		// password twice, then the current one, and the pair is stored under newpin1.
		click(dlg, text("import.separatedfile"));
		click(dlg, text("import.open") + "...");
		choose(dir.resolve("p.cer").toFile());
		click(dlg, text("import.maincurrentpassword"));
		fill(dlg, "newpin1", "newpin1", PIN);
		click(dlg, text("button.confirm"));
		assertEquals("OK", result(job));
		assertEquals(0, cms.JNI_CheckPin(path, "newpin1"));
	}

	@Test
	void exportCnKFileAfterSelectionWritesFilesThatImportAgain() throws Exception {
		String path = pair("Exporter");
		assertEquals(0, cms.JNI_CheckPin(path, PIN));
		Future<Object> job = start(() -> {
			cms.issacwebpro_ExportCnKFileToBigGate(path, "내보내기");
			return null;
		});
		ExportCnkDialog dlg = window(ExportCnkDialog.class);
		// Exports to e.cer in separated-file mode with the new password typed twice. Importing
		// e.cer and e.key with newpin1 after removal brings the pair back to its original path.
		click(dlg, text("export.separatedfile"));
		click(dlg, text("export.open") + "...");
		choose(dir.resolve("e.cer").toFile());
		click(dlg, text("export.maintancurpassowrd"));
		fill(dlg, "newpin1", "newpin1");
		click(dlg, text("button.confirm"));
		result(job);
		assertEquals(0, cms.issacwebpro_GetLastError());
		cms.JNI_RemoveCertFromBigGate(path);
		assertEquals(path, cms.JNI_ImportCnK(dir.resolve("e.cer").toString(), dir.resolve("e.key").toString(), "newpin1", "", 1, 1));
	}

	@Test
	void changePinRefusesAWrongOldPassword() throws Exception {
		String path = pair("Changer");
		Future<Object> job = start(() -> {
			cms.issacwebpro_ChangePin(path);
			return null;
		});
		ChangePinDialog dlg = window(ChangePinDialog.class);
		// A wrong old password shows its message and leaves the dialog open; the next try with PIN
		// succeeds.
		fill(dlg, "wrong12", "newpin1", "newpin1");
		click(dlg, text("button.confirm"));
		assertEquals(text("error.pwd.wrongOld"), message());
		fill(dlg, PIN, "newpin1", "newpin1");
		click(dlg, text("button.confirm"));
		assertEquals(text("error.pwd.changeSuccess"), message());
		result(job);
		assertEquals(-993, cms.JNI_CheckPin(path, PIN));
		assertEquals(0, cms.JNI_CheckPin(path, "newpin1"));
	}

	@Test
	void changeMediaCopiesToTheChosenDrive() throws Exception {
		String path = pair("Mover");
		Future<Object> job = start(() -> {
			cms.issacwebpro_ChangeMedia(path);
			return null;
		});
		SelectStorageDialog dlg = window(SelectStorageDialog.class);
		// The pair already lives on the hard disk, so that choice is disabled.
		assertFalse(button(dlg, JRadioButton.class, text("selectstorage.harddisk")).isEnabled());
		click(dlg, text("selectstorage.portabledisk"));
		// The search entry opens a file chooser. Cancelling it leaves no drive chosen, so confirm
		// shows the select-storage error and the dialog stays.
		menu(text("selectstorage.search"));
		choose(null);
		click(dlg, text("button.confirm"));
		assertEquals(text("error.selectStorage"), message());
		click(dlg, text("selectstorage.portabledisk"));
		menu(usb1.toString());
		click(dlg, text("button.confirm"));
		result(job);
		// The copy is checked by making usb1 the current drive and listing medium 2.
		cms.JNI_USBSetDrive(usb1.toString());
		assertTrue(listed(2).contains("Mover"));
	}

	@Test
	void removeImportCertInputPinAndToken() throws Exception {
		String path = pair("Removed");
		cms.issacwebpro_RemoveCnK(path);
		assertEquals(0, cms.issacwebpro_GetLastError());
		assertFalse(new File(path).exists());
		// Removing a path that is already gone leaves a negative error.
		cms.issacwebpro_RemoveCnK(path);
		assertTrue(cms.issacwebpro_GetLastError() < 0);

		cms.issacwebpro_ImportCertToBigGate(Base64.getEncoder().encodeToString(ca.getEncoded()));
		assertEquals(0, cms.issacwebpro_GetLastError());

		Future<Object> job = start(() -> {
			cms.issacwebpro_InputPin();
			return null;
		});
		InputNewPinDialog dlg = window(InputNewPinDialog.class);
		// Cancelling the new-password dialog leaves -501. Confirming it, or setting a password
		// without a dialog, leaves 0.
		click(dlg, text("button.cancel"));
		result(job);
		assertEquals(-501, cms.issacwebpro_GetLastError());
		job = start(() -> {
			cms.issacwebpro_InputPin();
			return null;
		});
		dlg = window(InputNewPinDialog.class);
		fill(dlg, "newpin1", "newpin1");
		click(dlg, text("button.confirm"));
		result(job);
		assertEquals(0, cms.issacwebpro_GetLastError());
		cms.issacwebpro_InputPinNoDlg("other12");
		assertEquals(0, cms.issacwebpro_GetLastError());

		// The connected key type is 0 until issacweb.usbkey names an existing folder, after which
		// it is 1.
		assertEquals(0, cms.issacwebpro_GetConnectedUSBKeyType());
		System.setProperty("issacweb.usbkey", Files.createDirectories(dir.resolve("token")).toString());
		assertEquals(1, cms.issacwebpro_GetConnectedUSBKeyType());
	}

	@Test
	void theAllowAndDenyListsDecideWhatIsListed() throws Exception {
		pair("Allowed", -1, 365, "1.2.410.200004.5.2.1.2", 1);
		pair("Denied", -1, 365, "1.2.410.200004.5.2.1.1", 1);
		pair("Plain");
		// The allow list's label replaces the organisation in the row, while a pair outside both
		// lists shows its organisation TestCA.
		assertEquals(0, cms.issacwebpro_SetConf_AddAllowOidList("개인범용", "1.2.410.200004.5.2.1.2"));
		assertEquals(0, cms.issacwebpro_SetConf_AddDenyOidList("법인", "1.2.410.200004.5.2.1.1"));
		assertTrue(listed(1).contains("개인범용|Allowed|Test Root CA|"));
		assertTrue(listed(1).contains("TestCA|Plain|"));
		// With the allow list on, pairs whose OID is not allowed are hidden. With it off and the
		// deny list on, only the denied one is hidden.
		cms.issacwebpro_SetConf_UseAllowList("1");
		assertFalse(listed(1).contains("Plain"));
		assertFalse(listed(1).contains("Denied"));
		cms.issacwebpro_SetConf_UseAllowList("0");
		cms.issacwebpro_SetConf_UseDenyList("true");
		assertTrue(listed(1).contains("Plain"));
		assertFalse(listed(1).contains("Denied"));
	}

	@Test
	void selectUSBRootMakesTheChosenDriveCurrent() throws Exception {
		String[] ret = new String[1];
		Future<Object> job = start(() -> {
			// The dialog is built directly from cms and a new frame. It blocks in setVisible, so
			// its result string is passed out through ret once it closes.
			SelectUSBRootDialog dlg = new SelectUSBRootDialog(cms, new JFrame());
			dlg.setVisible(true);
			ret[0] = dlg.getRetString();
			return null;
		});
		SelectUSBRootDialog dlg = window(SelectUSBRootDialog.class);
		JList<?> list = all(dlg, JList.class).get(0);
		// The list has three entries. A mouse release on the third opens a file chooser, and
		// cancelling it leaves nothing chosen, so confirm asks for a drive.
		assertEquals(3, list.getModel().getSize());
		Point search = list.indexToLocation(2);
		SwingUtilities.invokeLater(() -> {
			list.setSelectedIndex(2);
			list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_RELEASED, 0, 0, search.x + 1, search.y + 1, 1, false));
		});
		choose(null);
		click(dlg, text("button.confirm"));
		assertEquals(text("selectUSBRoot.selectusb"), message());
		SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(1));
		click(dlg, text("button.confirm"));
		result(job);
		assertEquals("OK", ret[0]);
		// The copy to medium 2 lands under usb/usb2, so entry 1 has become the current drive.
		cms.JNI_CopyCert(pair("Copied"), 2);
		assertTrue(new File(dir.resolve("usb/usb2/NPKI").toString()).isDirectory());
	}

	@Test
	void aWrongPasswordIsMinus993WhereverAKeyIsOpened() throws Exception {
		String path = pair("Guarded");
		// -993 is the wrong-password code for JNI_CheckPin and JNI_ChangePIN, and also for export
		// and import further down.
		assertEquals(-993, cms.JNI_CheckPin(path, "wrong12"));
		assertEquals(-993, cms.JNI_ChangePIN(path, "wrong12", "newpin1"));
		assertEquals(0, cms.JNI_CheckPin(path, PIN));

		// A wrong password writes no pfx. An empty password works once the key is open, and so
		// does PIN.
		cms.JNI_ExportCnK(new byte[0], dir.resolve("g.pfx").toString().getBytes(), path, "wrong12", "", 2);
		assertEquals(-993, cms.JNI_GetLastErr());
		assertFalse(Files.exists(dir.resolve("g.pfx")));
		cms.JNI_ExportCnK(new byte[0], dir.resolve("g.pfx").toString().getBytes(), path, "", "", 2);
		cms.JNI_ExportCnK(dir.resolve("g.cer").toString().getBytes(), dir.resolve("g.key").toString().getBytes(), path, PIN, "", 1);
		assertEquals(0, cms.JNI_GetLastErr());

		assertEquals("", cms.JNI_ImportCnK("", dir.resolve("g.pfx").toString(), "wrong12", "", 2, 1));
		assertEquals(-993, cms.JNI_GetLastErr());
		assertEquals("", cms.JNI_ImportCnK(dir.resolve("g.cer").toString(), dir.resolve("g.key").toString(), "wrong12", "", 1, 1));
		assertEquals(-993, cms.JNI_GetLastErr());

		byte[] cert = Files.readAllBytes(dir.resolve("g.cer"));
		byte[] key = Files.readAllBytes(dir.resolve("g.key"));
		assertEquals("", cms.JNI_ImportCnKSaveByPath(cert, key, "wrong12", "/Cert/User/CA/"));
		assertEquals(-993, cms.JNI_GetLastErr());
		// Three zero bytes are not a certificate, so saving them fails with a negative error even
		// with the right password.
		assertEquals("", cms.JNI_ImportCnKSaveByPath(new byte[3], key, PIN, "/Cert/User/CA/"));
		assertTrue(cms.JNI_GetLastErr() < 0);
		assertTrue(new File(cms.JNI_ImportCnKSaveByPath(cert, key, PIN, "/Cert/User/CA/")).isFile());
	}

	@Test
	void namesAreListedInEucKr() throws Exception {
		pair("홍길동");
		byte[] rows = cms.JNI_GetSspCertsInfo(1, 1);
		// Rows are EUC-KR bytes in the form organisation|name|issuer|. Read as UTF-8 the name does
		// not appear, and media 2 and 16 give empty arrays here.
		assertTrue(new String(rows, "EUC-KR").startsWith("TestCA|홍길동|Test Root CA|"));
		assertFalse(new String(rows, "UTF-8").contains("홍길동"));
		assertEquals(0, cms.JNI_GetSspCertsInfo(1, 2).length);
		assertEquals(0, cms.JNI_GetSspCertsInfo(16, 1).length);
	}

	@Test
	void aPairIsCopiedToEachMedium() throws Exception {
		String path = pair("Copied");
		// Without a token folder, copying to medium 8 returns "" with a negative error.
		assertEquals("", cms.JNI_CopyCert(path, 8));
		assertTrue(cms.JNI_GetLastErr() < 0);
		System.setProperty("issacweb.usbkey", Files.createDirectories(dir.resolve("token")).toString());
		cms.JNI_USBSetDrive(usb1.toString());
		String copy = null;
		// Each copy gets a new path, opens with PIN and appears in that medium's list.
		for (int media : new int[] { 2, 8 }) {
			copy = cms.JNI_CopyCert(path, media);
			assertNotEquals(path, copy);
			assertEquals(0, cms.JNI_CheckPin(copy, PIN));
			assertTrue(listed(media).contains("Copied"));
		}
		// After the original is removed, copying the token copy back to medium 1 recreates it at
		// the original path.
		cms.JNI_RemoveCertFromBigGate(path);
		assertEquals(path, cms.JNI_CopyCert(copy, 1));
	}
}
