/*
 * Covers the key-using jobs of IssacWebCMS: CMS signing, challenge and response, key export, the
 * resident-number owner check, certificate-path checking and CertViewerDialog. owned() builds a
 * certificate signed with the fixture's caKeys. Its subjectAltName holds the CN and a double
 * SHA-256 of IDN and R, and the key pair is imported with R as its random value. Each test imports
 * the CA certificate only when it calls importCA(), so path results before and after that call
 * differ. view() and selectUser() run blocking dialogs as background jobs that Gui helpers then
 * fill and close.
 */
package elbevo.issacweb.pro.client;

import static elbevo.issacweb.pro.client.Gui.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Future;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.OtherName;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.jupiter.api.Test;

/** Signatures, challenge and response, key data, owner check, certificate path and the viewer. */
class PkiJobsTest extends AppletFixture {
	/**
	 * Twenty bytes stored with each key owned() imports. issacwebpro_GetRandomNumFromPrivateKey
	 * returns them, and they are hashed into the identity data.
	 */
	static final byte[] R = "0123456789abcdefghij".getBytes();
	/**
	 * The number the identity data is built from; changing one digit or dropping the first makes
	 * JNI_CheckVID fail.
	 */
	static final String IDN = "8001011234567";

	/** A certificate of the test CA whose key carries R and whose identity data names IDN; its key path. */
	String owned(String cn, int from, int to) throws Exception {
		MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
		// Computes SHA-256 twice over the DER of SEQUENCE { PrintableString IDN, BIT STRING R }.
		// The owner check has to reach the same digest from the number typed in and the stored R.
		byte[] vid = sha256.digest(sha256.digest(new DERSequence(new ASN1Encodable[] { new DERPrintableString(IDN), new DERBitString(R) }).getEncoded()));
		// Builds SEQUENCE { UTF8String cn, SEQUENCE { SEQUENCE { sha256 AlgorithmIdentifier, OCTET
		// STRING vid } } }, which goes into the otherName of the subjectAltName.
		DERSequence data = new DERSequence(new ASN1Encodable[] { new DERUTF8String(cn), new DERSequence(new DERSequence(
				new ASN1Encodable[] { new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256), new DEROctetString(vid) })) });
		GeneralNames san = new GeneralNames(new GeneralName(GeneralName.otherName,
				new OtherName(new ASN1ObjectIdentifier("1.2.410.200004.10.1.1"), data)));
		KeyPair kp = TestPki.rsa();
		// The issuer name matches the fixture CA and the certificate is signed with caKeys, so its
		// path verifies once importCA() has run. from and to are the validity bounds passed
		// through to TestPki.cert.
		X509Certificate cert = TestPki.cert("C=KR,O=TestCA,OU=people,CN=" + cn, "C=KR,O=TestCA,CN=Test Root CA", kp.getPublic(),
				caKeys.getPrivate(), from, to, "1.2.410.200004.5.2.1.2", Extension.subjectAlternativeName, san);
		// Stores the certificate and key with R under PIN on medium 1 and returns the key path the
		// tests pass to the client.
		return TestPki.importPair(cms, dir, cert, kp.getPrivate(), R, PIN, 1);
	}

	void importCA() throws Exception {
		// Imports the CA certificate as Base64 DER. Until then, path checks report the issuer as
		// missing (-971).
		cms.issacwebpro_ImportCertToBigGate(Base64.getEncoder().encodeToString(ca.getEncoded()));
	}

	/** Picks the certificate of that user with SelectUserCertDialog, as the page does before it signs. */
	String selectUser(String user) throws Exception {
		// Lists medium 1, picks the row of that user, types PIN and confirms; the job's result is
		// the chosen key path.
		Future<String> job = selectUserCert(1, 0);
		SelectUserCertDialog dlg = window(SelectUserCertDialog.class);
		select(all(dlg, JTable.class).get(0), user);
		fill(dlg, PIN);
		click(dlg, text("button.confirm"));
		return result(job);
	}

	@Test
	void makeSignatureSignsTheMessageWithTheChosenCertificate() throws Exception {
		owned("Signer", -1, 365);
		String path = selectUser("Signer");
		// The signature comes back as Base64 CMS SignedData with the content embedded, so the
		// content can be read back and compared as UTF-8.
		CMSSignedData signed = new CMSSignedData(Base64.getDecoder().decode(cms.issacwebpro_MakeSignature("계좌이체 10000원", path)));
		assertEquals("계좌이체 10000원", new String((byte[]) signed.getSignedContent().getContent(), StandardCharsets.UTF_8));
		// Takes the first signer and finds its certificate among those embedded by signer ID, then
		// checks its subject and verifies the signature with that certificate's key.
		SignerInformation signer = signed.getSignerInfos().getSigners().iterator().next();
		X509CertificateHolder cert = (X509CertificateHolder) signed.getCertificates().getMatches(signer.getSID()).iterator().next();
		assertTrue(cert.getSubject().toString().endsWith("CN=Signer"));
		assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert)));
		// No path is passed, so the call reads R from the key opened during the selection above.
		assertEquals(Base64.getEncoder().encodeToString(R), cms.issacwebpro_GetRandomNumFromPrivateKey());
	}

	@Test
	void aResponseVerifiesOnlyForItsOwnChallengeUnchanged() throws Exception {
		String path = owned("Responder", -1, 365);
		// Opens the key before the response is made; the return value is not checked here.
		cms.JNI_CheckPin(path, PIN);
		String challenge = cms.issacwebpro_MakeChallenge();
		// A challenge is 32 bytes, and two successive challenges differ.
		assertEquals(32, Base64.getDecoder().decode(challenge).length);
		assertNotEquals(challenge, cms.issacwebpro_MakeChallenge());
		String response = cms.issacwebpro_MakeResponse(challenge, path);
		assertEquals(0, cms.issacwebpro_VerifyResponse(challenge, response));
		// A response verifies only against its own challenge. Another challenge fails, as does the
		// response with one bit flipped five bytes from the end, or a Base64 string that is not a
		// response.
		assertNotEquals(0, cms.issacwebpro_VerifyResponse(cms.issacwebpro_MakeChallenge(), response));
		byte[] changed = Base64.getDecoder().decode(response);
		changed[changed.length - 5] ^= 1;
		assertNotEquals(0, cms.issacwebpro_VerifyResponse(challenge, Base64.getEncoder().encodeToString(changed)));
		assertNotEquals(0, cms.issacwebpro_VerifyResponse(challenge, "bm90IGEgcmVzcG9uc2U="));
	}

	@Test
	void encodedPrivateKeyInfoNeedsTheRightPassword() throws Exception {
		String path = owned("Key Owner", -1, 365);
		// The result is a Base64 PKCS#8 PrivateKeyInfo that carries exactly one attribute.
		PrivateKeyInfo key = PrivateKeyInfo.getInstance(Base64.getDecoder().decode(cms.issacwebpro_GetEncodedPrivateKeyInfo(path, PIN)));
		assertEquals("1.2.840.113549.1.1.1", key.getPrivateKeyAlgorithm().getAlgorithm().getId());
		assertEquals(1, key.getAttributes().size());
		// A wrong password gives "" and leaves -993 as the last error.
		assertEquals("", cms.issacwebpro_GetEncodedPrivateKeyInfo(path, "wrong12"));
		assertEquals(-993, cms.issacwebpro_GetLastError());
	}

	@Test
	void checkCertPathTellsEachFault() throws Exception {
		KeyPair kp = TestPki.rsa();
		// A certificate signed by the CA fails with -971 before the CA is imported and passes with
		// 0 afterwards.
		String good = base64(TestPki.cert("C=KR,O=TestCA,CN=Good", "C=KR,O=TestCA,CN=Test Root CA", kp.getPublic(), caKeys.getPrivate(), -1, 365, null, null, null));
		assertEquals(-971, cms.issacwebpro_CheckCertPath(good));
		importCA();
		assertEquals(0, cms.issacwebpro_CheckCertPath(good));
		// Expired certificates give -999. Certificates that name the CA as issuer but are signed
		// with their own key give -1000.
		assertEquals(-999, cms.issacwebpro_CheckCertPath(base64(TestPki.cert("C=KR,O=TestCA,CN=Old", "C=KR,O=TestCA,CN=Test Root CA",
				kp.getPublic(), caKeys.getPrivate(), -30, -1, null, null, null))));
		assertEquals(-1000, cms.issacwebpro_CheckCertPath(base64(TestPki.cert("C=KR,O=TestCA,CN=Forged", "C=KR,O=TestCA,CN=Test Root CA",
				kp.getPublic(), kp.getPrivate(), -1, 365, null, null, null))));
	}

	static String base64(X509Certificate cert) throws Exception {
		return Base64.getEncoder().encodeToString(cert.getEncoded());
	}

	/** Opens the viewer for a key path; the caller closes it. */
	CertViewerDialog view(String path) throws Exception {
		// The viewer blocks until closed, so it opens in a job whose Future is dropped; the
		// caller's confirm click closes it and ends the job.
		start(() -> {
			cms.issacwebpro_ViewCertFromBigGate(path);
			return null;
		});
		return window(CertViewerDialog.class);
	}

	static JLabel label(CertViewerDialog dlg, String text) {
		// Returns the first label whose text is exactly text; get() throws if there is none, which
		// fails the test.
		return all(dlg, JLabel.class).stream().filter(l -> text.equals(l.getText())).findFirst().get();
	}

	static List<String> labels(CertViewerDialog dlg) {
		// Collects the text of every label in the dialog; entries may be null, which labelAfter
		// allows for.
		return all(dlg, JLabel.class).stream().map(JLabel::getText).toList();
	}

	@Test
	void viewCertShowsTheGeneralDetailAndPathTabs() throws Exception {
		importCA();
		String path = owned("Viewed", -1, 365);
		CertViewerDialog dlg = view(path);
		// The viewer prefixes each value label with " : ".
		assertTrue(labels(dlg).containsAll(List.of(" : Viewed", " : Test Root CA", " : RSA(1024)")));
		// A caption and its value count as one row when their tops are within 3 pixels.
		assertTrue(Math.abs(label(dlg, text("certi.subject")).getY() - label(dlg, " : Viewed").getY()) < 3);
		assertTrue(Math.abs(label(dlg, text("certi.issuser")).getY() - label(dlg, " : Test Root CA").getY()) < 3);
		JTable table = all(dlg, JTable.class).get(0);
		// The first view lists 8 base fields plus the 2 extensions, so row 8 is the first
		// extension, the policies with their OID.
		assertEquals(8 + 2, table.getRowCount());
		assertEquals(text("certi_extension.id-ce-certificatePolicies"), table.getValueAt(8, 0));
		assertTrue(((String) table.getValueAt(8, 1)).contains("1.2.410.200004.5.2.1.2"));
		JComboBox<?> views = all(dlg, JComboBox.class).get(0);
		// Switching the combo on the event thread and waiting makes the table rebuild before it is
		// counted: view 1 has only the 8 base fields, view 2 only the 2 extensions.
		SwingUtilities.invokeAndWait(() -> views.setSelectedIndex(1));
		assertEquals(8, table.getRowCount());
		SwingUtilities.invokeAndWait(() -> views.setSelectedIndex(2));
		assertEquals(2, table.getRowCount());
		assertEquals(text("certi_extension.id-ce-subjectAltName"), table.getValueAt(1, 0));
		assertEquals(text("certi.certpath_valid_certificate"), labelAfter(dlg));
		click(dlg, text("button.confirm"));

		KeyPair kp = TestPki.rsa();
		// A subject with only a CN, imported without R, is still shown with its name and issuer
		// and a valid path.
		X509Certificate solo = TestPki.cert("CN=Solo", "C=KR,O=TestCA,CN=Test Root CA", kp.getPublic(), caKeys.getPrivate(), -1, 365,
				null, null, null);
		dlg = view(TestPki.importPair(cms, dir, solo, kp.getPrivate(), null, PIN, 1));
		assertTrue(labels(dlg).containsAll(List.of(" : Solo", " : Test Root CA")));
		assertEquals(text("certi.certpath_valid_certificate"), labelAfter(dlg));
		click(dlg, text("button.confirm"));
	}

	/**
	 * Returns the first label showing either path-status text, or null when neither is there;
	 * labels without text are skipped.
	 */
	static String labelAfter(CertViewerDialog dlg) {
		return labels(dlg).stream().filter(t -> t != null && (t.equals(text("certi.certpath_valid_certificate"))
				|| t.equals(text("certi.certpath_fail_to_check_cert_status")))).findFirst().orElse(null);
	}

	/** The path tab for each outcome of VerifyCert: its tree from the top, its status and message. */
	@Test
	void thePathTabShowsEachVerifyOutcome() throws Exception {
		// Before the CA is imported, the tree holds only the leaf, and JNI_VerifyCert starts with
		// -971.
		String missing = owned("No Issuer", -1, 365);
		assertPath(view(missing), List.of("No Issuer"), "certi.certpath_fail_to_check_cert_status", "certi.certpath_err_issuer_not_found");
		assertTrue(cms.JNI_VerifyCert(missing).startsWith("-971|"));
		importCA();
		assertPath(view(missing), List.of("Test Root CA", "No Issuer"), "certi.certpath_valid_certificate", "certi.certpath_certificate_ok");
		String expired = owned("Expired", -30, -1);
		// The "|"-separated result carries -999 twice for the expired certificate and ends with
		// the chain's names from the CA down, the same order the tree shows.
		assertEquals("0|-999|-999|1|0|0|2|Test Root CA|Expired", cms.JNI_VerifyCert(expired));
		assertPath(view(expired), List.of("Test Root CA", "Expired"), "certi.certpath_fail_to_check_cert_status",
				"certi.certpath_err_expired_or_not_yet");
	}

	/**
	 * Walks the tree from its root through each first child, comparing one name per level. It then
	 * checks the status label and the first non-empty text area, and closes the viewer.
	 */
	static void assertPath(CertViewerDialog dlg, List<String> names, String status, String message) throws Exception {
		JTree tree = all(dlg, JTree.class).get(0);
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getModel().getRoot();
		for (String name : names) {
			assertEquals(name, node.getUserObject().toString());
			node = node.getChildCount() > 0 ? (DefaultMutableTreeNode) node.getChildAt(0) : null;
		}
		assertEquals(text(status), labelAfter(dlg));
		assertEquals(text(message), all(dlg, JTextArea.class).stream().filter(a -> !a.getText().isEmpty()).findFirst().get().getText());
		click(dlg, text("button.confirm"));
	}

	@Test
	void extensionDataComesInTriples() throws Exception {
		// Fields are separated by a backquote in triples of OID, name and value, so two extensions
		// give 6 parts; the values at 2 and 5 are not compared.
		String[] parts = cms.JNI_GetExtensionDataFromCert(owned("Triples", -1, 365)).split("`");
		assertEquals(6, parts.length);
		assertEquals(List.of("2.5.29.32", "id-ce-certificatePolicies", "2.5.29.17", "id-ce-subjectAltName"),
				List.of(parts[0], parts[1], parts[3], parts[4]));
	}

	@Test
	void theOwnerCheckPassesOnlyForTheHoldersNumber() throws Exception {
		String path = owned("Holder", -1, 365);
		// Each pass opens the owner check from the management view, types the password and then a
		// number. The holder's number gives the success message; a number differing in one digit
		// gives the failure message.
		Future<String> job = selectUserCert(1, 1);
		SelectUserCertDialog dlg = window(SelectUserCertDialog.class);
		click(dlg, text("selectusercerti.open"));
		for (String[] c : new String[][] { { IDN, "vid.success" }, { "8001012234567", "vid.fail" } }) {
			click(dlg, text("selectusercerti.owner") + " " + text("selectusercerti.validate"));
			InputPinDialog pin = window(InputPinDialog.class);
			fill(pin, PIN);
			click(pin, text("button.confirm"));
			InputVIDDialog vid = window(InputVIDDialog.class);
			fill(vid, c[0]);
			click(vid, text("button.confirm"));
			assertEquals(text(c[1]), message());
		}
		// The view button in the same dialog opens the viewer for the chosen certificate;
		// cancelling the selection afterwards ends the job.
		click(dlg, text("selectusercerti.viewcert"));
		CertViewerDialog viewer = window(CertViewerDialog.class);
		assertTrue(labels(viewer).contains(" : Holder"));
		click(viewer, text("button.confirm"));
		click(dlg, text("button.cancel"));
		result(job);
		// Calling JNI_CheckVID directly fails for a wrong password and for IDN without its first
		// digit, and passes only with PIN and the full number.
		assertNotEquals(0, cms.JNI_CheckVID(path, "wrong12", IDN));
		assertEquals(0, cms.JNI_CheckVID(path, PIN, IDN));
		assertNotEquals(0, cms.JNI_CheckVID(path, PIN, IDN.substring(1)));
	}
}
