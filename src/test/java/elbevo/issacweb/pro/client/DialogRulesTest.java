/*
 * Tests that drive the real dialogs through the Gui helpers. Each modal dialog is built and shown
 * inside a start job on its own thread, because setVisible blocks until the dialog closes.
 * Meanwhile the test thread finds the shown window, fills its fields, clicks its buttons and reads
 * the message boxes. Each job's result is the dialog's return string. Rules that need no window,
 * such as the document limit, table splitting, the file filter and the key-file names, are checked
 * by direct calls.
 */
package elbevo.issacweb.pro.client;

import static elbevo.issacweb.pro.client.Gui.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Future;

import javax.swing.JFrame;
import javax.swing.text.Document;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules that the dialogs' jobs rest on. */
class DialogRulesTest {
	@TempDir
	Path dir;

	@BeforeEach
	void korean() {
		// The message bundle is a shared singleton, so each test resets it to Korean before
		// comparing texts looked up through it.
		MessageResource.getInstance().setM_English("0");
	}

	@Test
	void newPasswordMustBeFilledEqualLongEnoughAndWithoutSpaces() throws Exception {
		InputNewPinDialog[] dlg = new InputNewPinDialog[1];
		Future<String> job = start(() -> {
			dlg[0] = new InputNewPinDialog(new JFrame());
			dlg[0].setVisible(true);
			return dlg[0].getRetString();
		});
		InputNewPinDialog shown = window(InputNewPinDialog.class);
		// Each case is rejected by a different check. The dialog clears both fields after each
		// one, so the next fill starts from empty.
		String[][] cases = { { "", "", "error.pwd.inputNew" }, { "secret1", "secret2", "error.pwd.notMatch" },
				{ "short", "short", "error.pwd.short" }, { "sec ret1", "sec ret1", "error.reg.space" } };
		for (String[] c : cases) {
			fill(shown, c[0], c[1]);
			click(shown, text("button.confirm"));
			assertEquals(text(c[2]), message());
		}
		fill(shown, "secret1", "secret1");
		click(shown, text("button.confirm"));
		assertEquals("OK", result(job));
	}

	@Test
	void passwordAndIdNumberMustNotBeEmpty() throws Exception {
		Future<String> job = start(() -> {
			InputVIDDialog dlg = new InputVIDDialog(new JFrame());
			dlg.setVisible(true);
			return dlg.getRetString();
		});
		InputVIDDialog vid = window(InputVIDDialog.class);
		click(vid, text("button.confirm"));
		assertEquals(text("error.vid.empty"), message());
		// A window-closing event runs the same doClose(RET_CANCEL) as the close box, so the job
		// returns "Cancel".
		vid.dispatchEvent(new java.awt.event.WindowEvent(vid, java.awt.event.WindowEvent.WINDOW_CLOSING));
		assertEquals("Cancel", result(job));

		job = start(() -> {
			InputPinDialog dlg = new InputPinDialog(new JFrame());
			dlg.setVisible(true);
			return dlg.getRetString();
		});
		InputPinDialog pin = window(InputPinDialog.class);
		click(pin, text("button.confirm"));
		assertEquals(text("error.pwd.enterCert"), message());
		click(pin, text("button.cancel"));
		assertEquals("Cancel", result(job));
	}

	@Test
	void changePinChecksTheEntriesBeforeAnyChange() throws Exception {
		Future<String> job = start(() -> {
			ChangePinDialog dlg = new ChangePinDialog(new JFrame());
			dlg.setVisible(true);
			return dlg.getRetString();
		});
		ChangePinDialog dlg = window(ChangePinDialog.class);
		// The first case has an empty old entry but a valid new pair, which shows the old entry is
		// checked first.
		String[][] cases = { { "", "secret1", "secret1", "error.pwd.inputOld" }, { "old1234", "", "", "error.pwd.inputNew" },
				{ "old1234", "secret1", "secret2", "error.pwd.notMatch" }, { "old1234", "short", "short", "error.pwd.short" } };
		for (String[] c : cases) {
			fill(dlg, c[0], c[1], c[2]);
			click(dlg, text("button.confirm"));
			assertEquals(text(c[3]), message());
		}
		click(dlg, text("button.cancel"));
		assertEquals("Cancel", result(job));
	}

	@Test
	void passwordDocumentRefusesInputPastItsLimit() throws Exception {
		Document doc = new JPasswordFieldLimit(6);
		doc.insertString(0, "12345", null);
		// "67" would make 7 characters against a limit of 6, so the whole insertion is refused and
		// the length stays 5.
		doc.insertString(5, "67", null);
		assertEquals(5, doc.getLength());
		doc.insertString(5, "6", null);
		assertEquals("123456", doc.getText(0, doc.getLength()));
	}

	@Test
	void tableComponentsSplitsRowsAndFields() {
		// The trailing '!' makes no empty third row, and an empty string gives zero rows.
		String[][] rows = new TableComponents("A|u1|i1|2030.01.01|/k1!B|u2|i2|2031.01.01|/k2!").tableComp;
		assertEquals(2, rows.length);
		assertArrayEquals(new String[] { "B", "u2", "i2", "2031.01.01", "/k2" }, rows[1]);
		assertEquals(0, new TableComponents("").tableComp.length);
	}

	@Test
	void fileFilterAcceptsFoldersAndItsExtensionsInAnyCase() throws Exception {
		ExampleFileFilter filter = new ExampleFileFilter();
		filter.addExtension("cer");
		filter.addExtension("der");
		filter.setDescription("Cert file");
		assertTrue(filter.accept(dir.toFile()));
		assertTrue(filter.accept(Files.createFile(dir.resolve("a.CER")).toFile()));
		assertTrue(filter.accept(Files.createFile(dir.resolve("b.der")).toFile()));
		assertFalse(filter.accept(Files.createFile(dir.resolve("c.key")).toFile()));
		// A file named just "cer" has no dot, so it is rejected even though its name equals an
		// extension.
		assertFalse(filter.accept(Files.createFile(dir.resolve("cer")).toFile()));
		assertEquals("Cert file", filter.getDescription());
	}

	@Test
	void importGuessesTheKeyBesideTheCertificate() throws Exception {
		ImportCnkDialog dlg = new ImportCnkDialog(new JFrame());
		String cer = dir.resolve("signCert.der").toString();
		// As asserted: with no .key file beside the certificate the result is empty. A lone other
		// .key file is then taken. Once a .key file named after the certificate exists, that one
		// is returned. "a.Cer" gives empty.
		assertEquals("", dlg.getKeyString(cer));
		File other = Files.createFile(dir.resolve("signPri.key")).toFile();
		assertEquals(other.getAbsolutePath(), dlg.getKeyString(cer));
		File same = Files.createFile(dir.resolve("signCert.key")).toFile();
		assertEquals(same.getPath(), dlg.getKeyString(cer));
		assertEquals("", dlg.getKeyString(dir.resolve("a.Cer").toString()));
		dlg.dispose();
	}

	@Test
	void exportNamesTheKeyAfterTheCertificate() {
		ExportCnkDialog dlg = new ExportCnkDialog(new JFrame());
		assertEquals("/home/u/a.key", dlg.getKeyString("/home/u/a.cer"));
		// The extension is swapped in the case it was written in, and a mixed-case "Cer" gives an
		// empty name.
		assertEquals("X.KEY", dlg.getKeyString("X.CER"));
		assertEquals("", dlg.getKeyString("a.Cer"));
		dlg.dispose();
	}
}
