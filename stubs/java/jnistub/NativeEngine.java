/*
 * Stand-in for the native library IssacWebCMS_JNI, which cannot be had here. The C forwarder
 * stubs/native/IssacWebCMS_JNI.c hands each of IssacWebCMS's 39 natives to the static method of the
 * same name and parameters below. What the callers need of each is ../shared/natives.md; the work
 * is done with BouncyCastle. Every call sets the last error: 0 on success, -993 for a wrong
 * password, another negative number for any other failure; strings are "" on failure.
 */
package jnistub;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.X509Certificate;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;

public final class NativeEngine {
	private static int lastErr;
	/** The key path and PIN of the last successful JNI_CheckPin. */
	static String currentKeyPath;
	static String currentPin;
	/** The PIN given by JNI_InputPinNoDlg for the next key the engine stores. */
	static String inputPin;
	private static final Map<String, String> allowList = new LinkedHashMap<>();
	private static final Map<String, String> denyList = new LinkedHashMap<>();
	private static boolean useAllowList;
	private static boolean useDenyList;

	private NativeEngine() {
	}

	interface Job<T> {
		T run() throws Exception;
	}

	/** Runs a call: its result and last error 0, or on failure the given value and the failure's code. */
	static <T> T call(T onFailure, Job<T> job) {
		try {
			T result = job.run();
			lastErr = 0;
			return result;
		} catch (Fail e) {
			lastErr = e.code;
		} catch (Exception e) {
			lastErr = Fail.FAILED;
		}
		return onFailure;
	}

	/** Runs a call that answers with its error code. */
	static int status(Job<?> job) {
		call(null, job);
		return lastErr;
	}

	public static void JNI_cis_initialize(String name, String path) {
		lastErr = 0;
	}

	public static int JNI_GetLastErr() {
		return lastErr;
	}

	public static void JNI_SetLastErr(int err) {
		lastErr = err;
	}

	public static String JNI_USBGetList() {
		return call("", Store::usbDrives);
	}

	public static String JNI_FLOPPYGetList() {
		return call("", () -> Store.drives("issacweb.floppyroot", null));
	}

	public static void JNI_USBSetDrive(String path) {
		call(null, () -> Store.currentDrive = path);
	}

	public static int JNI_GetConnectedUSBKeyType() {
		lastErr = 0;
		return Store.usbKey() == null ? 0 : 1;
	}

	/** Rows kind|user|issuer|expiry|keyPath! of a medium's certificates, in EUC-KR. */
	public static byte[] JNI_GetSspCertsInfo(int storage, int certType) {
		return call(new byte[0], () -> {
			StringBuilder rows = new StringBuilder();
			if (storage == Store.HDD || storage == Store.USB || storage == Store.USBKEY)
				for (File key : Store.keys(Store.root(storage), certType)) {
					X509Certificate cert = certOf(key.getPath());
					String kind = kind(cert);
					if (kind == null)
						continue;
					X500Name subject = X500Name.getInstance(cert.getSubjectX500Principal().getEncoded());
					X500Name issuer = X500Name.getInstance(cert.getIssuerX500Principal().getEncoded());
					rows.append(kind).append('|').append(Store.name(subject, BCStyle.CN)).append('|')
							.append(Store.name(issuer, BCStyle.CN)).append('|')
							.append(new SimpleDateFormat("yyyy.MM.dd").format(cert.getNotAfter())).append('|')
							.append(key.getAbsolutePath()).append('!');
				}
			return rows.toString().getBytes(Charset.forName("EUC-KR"));
		});
	}

	/**
	 * The kind a certificate is listed as: the allow list's name for its policy, else its issuer's
	 * O; null when the allow or deny list in use drops it.
	 */
	private static String kind(X509Certificate cert) throws Exception {
		String allowed = null;
		boolean denied = false;
		Extension ext = new X509CertificateHolder(cert.getEncoded()).getExtension(Extension.certificatePolicies);
		if (ext != null) {
			for (PolicyInformation p : CertificatePolicies.getInstance(ext.getParsedValue()).getPolicyInformation()) {
				String oid = p.getPolicyIdentifier().getId();
				if (allowed == null)
					allowed = allowList.get(oid);
				denied |= denyList.containsKey(oid);
			}
		}
		if ((useAllowList && allowed == null) || (useDenyList && denied))
			return null;
		return allowed != null ? allowed : Store.name(X500Name.getInstance(cert.getIssuerX500Principal().getEncoded()), BCStyle.O);
	}

	/** 0 when the PIN opens the key, which then becomes the current one; -993 when not. */
	public static int JNI_CheckPin(String keyPath, String pin) {
		return status(() -> {
			openKey(keyPath, pin);
			currentKeyPath = keyPath;
			currentPin = pin;
			return null;
		});
	}

	public static int JNI_ChangePIN(String keyPath, String oldPin, String newPin) {
		return status(() -> {
			PrivateKeyInfo key = openKey(keyPath, oldPin);
			Files.write(Path.of(keyPath), Keys.seal(key, newPin));
			if (keyPath.equals(currentKeyPath))
				currentPin = newPin;
			return null;
		});
	}

	public static void JNI_InputPinNoDlg(String pin) {
		inputPin = pin;
		lastErr = 0;
	}

	/** Deletes the folder of a certificate and its key. */
	public static int JNI_RemoveCertFromBigGate(String keyPath) {
		return status(() -> {
			File folder = new File(keyPath).getParentFile();
			if (!folder.isDirectory())
				throw new Fail(Fail.FAILED);
			Store.delete(folder);
			return null;
		});
	}

	/** Copies a pair into the store of medium 1, 2 or 8 and returns its key path there. */
	public static String JNI_CopyCert(String keyPath, int media) {
		return call("", () -> {
			File key = new File(keyPath);
			byte[] cert = Files.readAllBytes(Store.certOf(keyPath).toPath());
			File folder = Store.folder(Store.root(media), Keys.cert(cert));
			return Store.save(folder, key.getName().replace("Pri.key", ""), cert, Files.readAllBytes(key.toPath()));
		});
	}

	public static byte[] JNI_GetCertStream(String keyPath) {
		return call(null, () -> Files.readAllBytes(Store.certOf(keyPath).toPath()));
	}

	/** Keeps a certificate as a trust anchor. */
	public static void JNI_ImportCert(String base64Cert) {
		call(null, () -> {
			byte[] der = Base64.getMimeDecoder().decode(base64Cert);
			File anchors = anchors();
			anchors.mkdirs();
			Files.write(new File(anchors, Store.dn(Keys.cert(der)) + ".der").toPath(), der);
			return null;
		});
	}

	/** The folder of the trust anchors, in the hard-disk store. */
	static File anchors() {
		return new File(new File(Store.home(), "NPKI"), "CACerts");
	}

	public static String JNI_ImportCnK(byte[] cert, byte[] key, String pin, String newPin, int mode, int storage) {
		return JNI_ImportCnK(new String(cert), new String(key), pin, newPin, mode, storage);
	}

	/**
	 * Mode 2: key names a PKCS#12 file; mode 1: cert names a certificate file and key its
	 * encrypted key. The pair is stored into the medium, protected by newPin, else by pin.
	 */
	public static String JNI_ImportCnK(String cert, String key, String pin, String newPin, int mode, int storage) {
		return call("", () -> {
			X509Certificate x509;
			PrivateKeyInfo privateKey;
			if (mode == 2) {
				Object[] pair = Keys.readPfx(Files.readAllBytes(Path.of(key)), pin);
				x509 = (X509Certificate) pair[0];
				privateKey = (PrivateKeyInfo) pair[1];
			} else if (mode == 1) {
				x509 = Keys.cert(Files.readAllBytes(Path.of(cert)));
				privateKey = openKey(key, pin);
			} else
				throw new Fail(Fail.FAILED);
			String protect = newPin == null || newPin.isEmpty() ? pin : newPin;
			return Store.save(Store.folder(Store.root(storage), x509), "sign", x509.getEncoded(), Keys.seal(privateKey, protect));
		});
	}

	/**
	 * Mode 2 writes a PKCS#12 file to keyFile; mode 1 the certificate to certFile and the key to
	 * keyFile. An empty pin is the current PIN; the files are protected by newPin, else by it.
	 */
	public static void JNI_ExportCnK(byte[] certFile, byte[] keyFile, String keyPath, String pin, String newPin, int mode) {
		call(null, () -> {
			String open = pin == null || pin.isEmpty() ? currentPin : pin;
			PrivateKeyInfo key = openKey(keyPath, open);
			byte[] cert = Files.readAllBytes(Store.certOf(keyPath).toPath());
			String protect = newPin == null || newPin.isEmpty() ? open : newPin;
			if (mode == 2)
				Files.write(Path.of(new String(keyFile)), Keys.pfx(Keys.cert(cert), key, protect));
			else if (mode == 1) {
				Files.write(Path.of(new String(certFile)), cert);
				Files.write(Path.of(new String(keyFile)), Keys.seal(key, protect));
			} else
				throw new Fail(Fail.FAILED);
			return null;
		});
	}

	/**
	 * Writes a certificate, and its encrypted key when there is one, under
	 * <issacweb.home><path><subject DN>/ and returns the key path; "" when the certificate cannot be
	 * read or a given PIN does not open the key.
	 */
	public static String JNI_ImportCnKSaveByPath(byte[] cert, byte[] key, String pin, String path) {
		return call("", () -> {
			X509Certificate x509 = Keys.cert(cert);
			if (key.length > 0 && pin != null && !pin.isEmpty())
				Keys.open(key, pin);
			return Store.save(new File(Store.home() + path + Store.dn(x509)), "sign", cert, key);
		});
	}

	public static int JNI_SetConf_AddAllowOidList(String name, String oid) {
		allowList.put(oid, name);
		return lastErr = 0;
	}

	public static int JNI_SetConf_AddDenyOidList(String name, String oid) {
		denyList.put(oid, name);
		return lastErr = 0;
	}

	public static int JNI_SetConf_UseAllowList(String flag) {
		useAllowList = "1".equals(flag) || "true".equalsIgnoreCase(flag);
		return lastErr = 0;
	}

	public static int JNI_SetConf_UseDenyList(String flag) {
		useDenyList = "1".equals(flag) || "true".equalsIgnoreCase(flag);
		return lastErr = 0;
	}

	/** The key at keyPath opened with the PIN; -993 when it does not open it. */
	static PrivateKeyInfo openKey(String keyPath, String pin) throws Exception {
		return Keys.open(Files.readAllBytes(Path.of(keyPath)), pin);
	}

	static X509Certificate certOf(String keyPath) throws Exception {
		return Keys.cert(Files.readAllBytes(Store.certOf(keyPath).toPath()));
	}

	/** A CMS SignedData holding the message and the signer's certificate, signed with the key at keyPath. */
	static byte[] sign(byte[] message, String keyPath) throws Exception {
		X509Certificate cert = certOf(keyPath);
		CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
		generator.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder().setProvider("BC")
				.build("SHA256withRSA", Keys.privateKey(openKey(keyPath, currentPin)), cert));
		generator.addCertificate(new JcaX509CertificateHolder(cert));
		return generator.generate(new CMSProcessableByteArray(message), true).getEncoded();
	}

	public static String JNI_MakeSignature(String msg, String keyPath) {
		return call("", () -> Base64.getEncoder().encodeToString(sign(msg.getBytes(StandardCharsets.UTF_8), keyPath)));
	}

	public static String JNI_MakeChallenge() {
		byte[] challenge = new byte[32];
		Keys.RANDOM.nextBytes(challenge);
		return call("", () -> Base64.getEncoder().encodeToString(challenge));
	}

	public static String JNI_MakeResponse(String challenge, String keyPath) {
		return JNI_MakeSignature(challenge, keyPath);
	}

	/** 0 when the response holds exactly the challenge and its signature verifies with the certificate inside. */
	public static int JNI_VerifyResponse(String challenge, String response) {
		return status(() -> {
			CMSSignedData signed = new CMSSignedData(Base64.getMimeDecoder().decode(response));
			byte[] content = (byte[]) signed.getSignedContent().getContent();
			if (!Arrays.equals(content, challenge.getBytes(StandardCharsets.UTF_8)) || signed.getSignerInfos().size() == 0)
				throw new Fail(Fail.FAILED);
			for (SignerInformation signer : signed.getSignerInfos()) {
				Collection<X509CertificateHolder> certs = signed.getCertificates().getMatches(signer.getSID());
				if (certs.isEmpty()
						|| !signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC").build(certs.iterator().next())))
					throw new Fail(Fail.FAILED);
			}
			return null;
		});
	}

	/** R of the current key. */
	public static String JNI_GetRandomNumFromPrivateKey() {
		return call("", () -> {
			byte[] r = Keys.randomNum(openKey(currentKeyPath, currentPin));
			if (r == null)
				throw new Fail(Fail.FAILED);
			return Base64.getEncoder().encodeToString(r);
		});
	}

	public static String JNI_GetEncodedPrivateKeyInfo(String keyPath, String pin) {
		return call("", () -> Base64.getEncoder().encodeToString(openKey(keyPath, pin).getEncoded()));
	}

	/** 0 when the certificate's identity data holds the virtual ID made from vid and the key's R. */
	public static int JNI_CheckVID(String keyPath, String pin, String vid) {
		return status(() -> {
			byte[] r = Keys.randomNum(openKey(keyPath, pin));
			if (!Checks.ownedBy(certOf(keyPath), vid, r))
				throw new Fail(Fail.FAILED);
			return null;
		});
	}

	/** 0 when the certificate chains to a trust anchor with good signatures and dates; else the first error. */
	public static int JNI_CheckCertPath(String base64Cert) {
		return status(() -> {
			List<X509Certificate> chain = Checks.chain(Keys.cert(Base64.getMimeDecoder().decode(base64Cert)));
			if (!Checks.complete(chain))
				throw new Fail(Checks.ISSUER_NOT_FOUND);
			for (int i = chain.size() - 1; i >= 0; i--)
				if (Checks.check(chain, i) != 0)
					throw new Fail(Checks.check(chain, i));
			return null;
		});
	}

	/**
	 * ret|errCode|errType|errCertNum|status|reason|count|names: a complete chain gives ret 0 and the
	 * names from the root down, with the first failing certificate's index and error (-1 and 0
	 * when all hold); a missing issuer gives ret -971 and the names from the certificate upward.
	 */
	public static String JNI_VerifyCert(String keyPath) {
		String result = call("", () -> {
			List<X509Certificate> up = Checks.chain(certOf(keyPath));
			List<X509Certificate> names = new ArrayList<>(up);
			int ret = 0, err = 0, errCertNum = -1;
			if (Checks.complete(up)) {
				Collections.reverse(names);
				for (int i = 0; i < names.size() && err == 0; i++) {
					err = Checks.check(up, names.size() - 1 - i);
					errCertNum = err == 0 ? -1 : i;
				}
			} else
				ret = err = Checks.ISSUER_NOT_FOUND;
			StringBuilder text = new StringBuilder();
			text.append(ret).append('|').append(err).append('|').append(err).append('|').append(errCertNum).append("|0|0|")
					.append(names.size());
			for (X509Certificate c : names)
				text.append('|').append(Checks.cn(c));
			return text.toString();
		});
		if (result.startsWith(Checks.ISSUER_NOT_FOUND + "|"))
			lastErr = Checks.ISSUER_NOT_FOUND;
		return result;
	}

	public static String JNI_GetExtensionDataFromCert(String keyPath) {
		return call("", () -> Checks.extensions(certOf(keyPath)));
	}

	/** An ir for a new RSA key pair of keyBitLen bits, protected by a MAC keyed with the auth code. */
	public static String JNI_MakeIRMessage(byte[] userID, String authCode, String keyPolicyID, int algorithm, int keyBitLen,
			String parameter, String raSerial, String raIssuer, String caSerial, String caIssuer) {
		return call("", () -> Cmp.request(PKIBody.TYPE_INIT_REQ, keyBitLen, keyPolicyID, userID, authCode, caIssuer));
	}

	/** A kur for the current certificate, signed with the current key. */
	public static String JNI_MakeKURMessage(String raSerial, String raIssuer, String caSerial, String caIssuer) {
		return call("", () -> Cmp.request(PKIBody.TYPE_KEY_UPDATE_REQ, 2048, null, null, null, caIssuer));
	}

	public static String JNI_MakeRRMessage(String raSerial, String raIssuer) {
		return call("", Cmp::revocation);
	}

	/** "0" when the rp grants the revocation, else its status number. */
	public static String JNI_ResolveRPMessage(String rp) {
		String status = call("", () -> String.valueOf(Cmp.revocationStatus(rp)));
		if (!status.isEmpty() && !status.equals("0"))
			lastErr = Fail.FAILED;
		return status;
	}

	/** Stores the certificate of a cp or kup with the pending key; the PIN given for it is then used up. */
	public static String JNI_StoreIssuedCert(String msg) {
		return call("", () -> {
			String keyPath = Cmp.store(msg, inputPin, currentPin);
			inputPin = null;
			return keyPath;
		});
	}

	public static String JNI_MakeConfMessage() {
		return call("", Cmp::confirmation);
	}
}
