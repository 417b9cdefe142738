/*
 * Drives the certificate-request jobs of IssacWebCMS against a CA that runs in a child JVM. The
 * client builds initialization, key-update and revocation messages. answer() writes each message
 * to request.b64 in the fixture directory and runs jnistub.CaStandIn on it. The Base64 reply is
 * typed with Bouncy Castle and handed back to the client to store or resolve. A password has to be
 * set with issacwebpro_InputPin or issacwebpro_InputPinNoDlg before an initialization request is
 * made. cms, dir, PIN, pair() and the USB folders come from AppletFixture.
 */
package elbevo.issacweb.pro.client;

import static elbevo.issacweb.pro.client.Gui.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.Future;

import javax.swing.JTable;

import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.cmp.PKIMessage;
import org.junit.jupiter.api.Test;

/** Issuance, renewal and revocation through IssacWebCMS, the native stand-in and the CA stand-in. */
class IssuanceJobsTest extends AppletFixture {
	/**
	 * Passed as the CA name in every initialization and key-update request these tests build.
	 */
	static final String CA_NAME = "C=KR,O=Test CA,CN=Test Root CA";
	/**
	 * Sent to the CA with each answer as the subject of the certificate it issues; its CN is the
	 * row the selection dialog is searched for.
	 */
	static final String SUBJECT = "C=KR,O=Test CA,OU=people,CN=김발급";
	/**
	 * Sent to the CA with each answer; JNI_CheckVID later passes for this number and fails for one
	 * that differs in a single digit.
	 */
	static final String IDN = "8001011234567";

	/** Runs the CA stand-in, as the page's server would: its certificate, or its answer to one message. */
	String ca(String... args) throws Exception {
		// Starts a fresh JVM from the running java.home with the test's own class path, so the CA
		// class and Bouncy Castle are found; the CA directory is always its first argument.
		String[] command = { Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), "jnistub.CaStandIn", dir.resolve("ca").toString() };
		// The child's stderr goes to the test output, while stdout is kept as the result.
		ProcessBuilder pb = new ProcessBuilder(concat(command, args)).redirectError(ProcessBuilder.Redirect.INHERIT);
		// Only the "answer" command reads a request, taken as stdin from the file answer() has
		// just written; args must hold at least one element.
		if (args[0].equals("answer"))
			pb.redirectInput(dir.resolve("request.b64").toFile());
		Process p = pb.start();
		// Reads stdout until the child closes it, so the call returns once the CA has finished
		// writing; trim drops the trailing line end from the Base64 or certificate text.
		return new String(p.getInputStream().readAllBytes(), StandardCharsets.US_ASCII).trim();
	}

	/**
	 * Joins two arrays in order, for example {"java","-cp"} and {"answer","auth1234"} give a
	 * four-element array with the second pair last.
	 */
	static String[] concat(String[] a, String[] b) {
		String[] all = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}

	/**
	 * Each call overwrites request.b64, so answers must be asked for one at a time; the auth code,
	 * subject and number go to the CA as arguments.
	 */
	String answer(String request, String authCode) throws Exception {
		Files.writeString(dir.resolve("request.b64"), request);
		return ca("answer", authCode, SUBJECT, IDN);
	}

	/**
	 * Decodes the Base64 message and returns its PKIBody tag, which the tests compare with the
	 * PKIBody.TYPE_ constants.
	 */
	static int type(String message) {
		return PKIMessage.getInstance(Base64.getDecoder().decode(message)).getBody().getType();
	}

	/**
	 * Every argument but the auth code is fixed. anAnswerForAnotherKeyIsNotStored shows that only
	 * the answer to the most recent request is stored.
	 */
	String makeIR(String authCode) {
		return cms.issacwebpro_MakeIRMessage("user01", authCode, "1.2.410.200004.5.2.1.2", 1, 1024, "", "1", "", "1", CA_NAME);
	}

	/** A new password given with issacwebpro_InputPin, as the page asks before an issuance. */
	void inputPin(String pin) throws Exception {
		// issacwebpro_InputPin blocks until its dialog closes, so it runs as a background job
		// while this thread fills the dialog; result() then waits for the job to finish.
		Future<Object> job = start(() -> {
			cms.issacwebpro_InputPin();
			return null;
		});
		InputNewPinDialog dlg = window(InputNewPinDialog.class);
		// The same text goes into both fields, the new password and its confirmation.
		fill(dlg, pin, pin);
		click(dlg, text("button.confirm"));
		result(job);
	}

	/** An issued certificate in the hard-disk store, its key under PIN; its key path. */
	String issued() throws Exception {
		// Sets the password without a dialog, then requests, answers and stores with a matching
		// auth code on medium 1, which puts the certificate in the hard-disk store.
		cms.issacwebpro_InputPinNoDlg(PIN);
		return cms.issacwebpro_StoreIssuedCert(answer(makeIR("auth1234"), "auth1234"), 1);
	}

	@Test
	void issuanceStoresACertificateThatIsListedAndOpens() throws Exception {
		// Imports the CA certificate first; the later issacwebpro_CheckCertPath can return 0 only
		// once it is known.
		cms.issacwebpro_ImportCertToBigGate(ca("cert"));
		inputPin("newpin1");
		String ir = makeIR("auth1234");
		assertEquals(PKIBody.TYPE_INIT_REQ, type(ir));
		// Building the request leaves a MakeIRMessageDialog behind that is no longer showing.
		assertTrue(Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof MakeIRMessageDialog && !w.isShowing()));

		// With the wrong auth code the CA replies with an error body, and storing that reply
		// yields "" rather than a path.
		String refusal = answer(ir, "wrong-code");
		assertEquals(PKIBody.TYPE_ERROR, type(refusal));
		assertEquals("", cms.issacwebpro_StoreIssuedCert(refusal, 1));

		String cp = answer(ir, "auth1234");
		assertEquals(PKIBody.TYPE_CERT_REP, type(cp));
		String path = cms.issacwebpro_StoreIssuedCert(cp, 1);
		assertTrue(new File(path).isFile(), path);
		// After storing, the confirmation message is accepted by the CA, which replies with a
		// confirm body.
		assertEquals(PKIBody.TYPE_CONFIRM, type(answer(cms.issacwebpro_MakeConfMessage(), "auth1234")));

		// Choosing the new certificate with the password given through the dialog returns the
		// stored path, so that password protects the key.
		Future<String> job = selectUserCert(1, 0);
		SelectUserCertDialog dlg = window(SelectUserCertDialog.class);
		select(all(dlg, JTable.class).get(0), "김발급");
		fill(dlg, "newpin1");
		click(dlg, text("button.confirm"));
		assertEquals(path, result(job));
		assertEquals(0, cms.issacwebpro_CheckCertPath(Base64.getEncoder().encodeToString(cms.JNI_GetCertStream(path))));
		assertEquals(0, cms.JNI_CheckVID(path, "newpin1", IDN));
		// The number here differs from IDN in one digit, and the check fails.
		assertNotEquals(0, cms.JNI_CheckVID(path, "newpin1", "8001012234567"));
	}

	@Test
	void anIssuedCertificateGoesToEachMedium() throws Exception {
		// Points the removable drive at usb1, so medium 2 writes there and medium 8 fails while no
		// token folder is set.
		cms.JNI_USBSetDrive(usb1.toString());
		cms.issacwebpro_InputPinNoDlg(PIN);
		String cp = answer(makeIR("auth1234"), "auth1234");
		assertTrue(cms.issacwebpro_StoreIssuedCert(cp, 2).startsWith(usb1.toString()));
		assertEquals("", cms.issacwebpro_StoreIssuedCert(cp, 8));

		// The issacweb.usbkey property names the token folder; once it exists, medium 8 stores
		// under it. The password is re-entered before each further store in this test.
		System.setProperty("issacweb.usbkey", Files.createDirectories(dir.resolve("token")).toString());
		cms.issacwebpro_InputPinNoDlg(PIN);
		assertTrue(cms.issacwebpro_StoreIssuedCert(cp, 8).startsWith(dir.resolve("token").toString()));

		cms.issacwebpro_InputPinNoDlg(PIN);
		// Medium 4 fails until issacweb.floppyroot is set and its a folder exists. The property is
		// cleared straight afterwards, so the later steps do not see it.
		assertEquals("", cms.issacwebpro_StoreIssuedCert(cp, 4));
		System.setProperty("issacweb.floppyroot", dir.resolve("floppy").toString());
		Path floppy = Files.createDirectories(dir.resolve("floppy/a"));
		cms.issacwebpro_InputPinNoDlg(PIN);
		String onFloppy = cms.issacwebpro_StoreIssuedCert(cp, 4);
		System.clearProperty("issacweb.floppyroot");
		assertTrue(onFloppy.startsWith(floppy.toString()), onFloppy);
		assertEquals(0, cms.JNI_CheckPin(onFloppy, PIN));
		// None of the stores so far went to medium 1, so the hard-disk list is empty.
		assertEquals("", listed(1));

		// With the USB root pointing at a missing folder and no drive set, the store to medium 2
		// fails with a negative error, yet the certificate is then listed on the hard disk.
		System.setProperty("issacweb.usbroot", dir.resolve("none").toString());
		cms.JNI_USBSetDrive(null);
		cms.issacwebpro_InputPinNoDlg(PIN);
		assertEquals("", cms.issacwebpro_StoreIssuedCert(cp, 2));
		assertTrue(cms.issacwebpro_GetLastError() < 0);
		assertTrue(listed(1).contains("김발급"), "the certificate is kept on the hard disk");
	}

	@Test
	void renewalStoresANewKeyForTheChosenCertificate() throws Exception {
		String path = issued();
		byte[] old = cms.JNI_GetCertStream(path);
		assertEquals(0, cms.JNI_CheckPin(path, PIN));
		// The key-update request is made after JNI_CheckPin has opened the issued key; the CA
		// answers it without checking an auth code.
		String kur = cms.issacwebpro_MakeKURMessage("1", "", "1", CA_NAME);
		assertEquals(PKIBody.TYPE_KEY_UPDATE_REQ, type(kur));
		String kup = answer(kur, "unused");
		assertEquals(PKIBody.TYPE_KEY_UPDATE_REP, type(kup));
		// The key-update reply replaces the certificate at the same path; its bytes change, and
		// the same PIN still opens the new key.
		assertEquals(path, cms.issacwebpro_StoreIssuedCert(kup, 1));
		assertFalse(Arrays.equals(old, cms.JNI_GetCertStream(path)));
		assertEquals(0, cms.JNI_CheckPin(path, PIN));
		assertNotEquals(cms.issacwebpro_GetEncodedPrivateKeyInfo(path, PIN), "");
	}

	@Test
	void revocationIsGrantedOnlyForACertificateOfThisCA() throws Exception {
		// JNI_CheckPin opens the issued key before the revocation request is built; the test
		// relies on that request being made for the key opened last.
		assertEquals(0, cms.JNI_CheckPin(issued(), PIN));
		String rr = cms.issacwebpro_MakeRRMessage("1", "");
		assertEquals(PKIBody.TYPE_REVOCATION_REQ, type(rr));
		// For a certificate of this CA, the resolved reply is "0".
		assertEquals("0", cms.issacwebpro_ResolveRPMessage(answer(rr, "unused")));

		// pair() makes a certificate the CA did not issue. After it is opened, the same request
		// resolves to "2" with a negative last error.
		assertEquals(0, cms.JNI_CheckPin(pair("Elsewhere"), PIN));
		assertEquals("2", cms.issacwebpro_ResolveRPMessage(answer(cms.issacwebpro_MakeRRMessage("1", ""), "unused")));
		assertTrue(cms.issacwebpro_GetLastError() < 0);
	}

	@Test
	void anAnswerForAnotherKeyIsNotStored() throws Exception {
		cms.issacwebpro_InputPinNoDlg(PIN);
		String first = makeIR("auth1234");
		// A second request is made before the first is answered, so the answer to the first is
		// refused and nothing reaches the hard-disk list.
		makeIR("auth1234");
		assertEquals("", cms.issacwebpro_StoreIssuedCert(answer(first, "auth1234"), 1));
		assertEquals("", listed(1));
	}
}
