/*
 * Part of the stand-in for the native library IssacWebCMS_JNI (see NativeEngine): the CMP messages
 * that ask a CA for a certificate, its renewal and its revocation, and read the CA's answers, with
 * BouncyCastle's CMP and CRMF classes. CaStandIn uses the same helpers for the CA's side.
 */
package jnistub;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.cmp.CertRepMessage;
import org.bouncycastle.asn1.cmp.CertResponse;
import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.cmp.PKIMessage;
import org.bouncycastle.asn1.cmp.RevReqContent;
import org.bouncycastle.asn1.cmp.RevRepContent;
import org.bouncycastle.asn1.crmf.AttributeTypeAndValue;
import org.bouncycastle.asn1.crmf.CertReqMessages;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.cmp.CertificateConfirmationContentBuilder;
import org.bouncycastle.cert.cmp.GeneralPKIMessage;
import org.bouncycastle.cert.cmp.ProtectedPKIMessage;
import org.bouncycastle.cert.cmp.ProtectedPKIMessageBuilder;
import org.bouncycastle.cert.cmp.RevocationDetailsBuilder;
import org.bouncycastle.cert.crmf.PKMACBuilder;
import org.bouncycastle.cert.crmf.jcajce.JcaCertificateRequestMessageBuilder;
import org.bouncycastle.cert.crmf.jcajce.JcePKMACValuesCalculator;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

final class Cmp {
	/** The request in progress: its new key pair and R, its transaction, and how it was protected. */
	private static KeyPair pendingKeys;
	private static byte[] pendingR;
	private static byte[] transactionID;
	private static GeneralName sender;
	private static GeneralName recipient;
	/** The auth code of a MAC-protected request, or null when the current key signed it. */
	private static String authCode;
	private static X509Certificate lastStored;

	private Cmp() {
	}

	static ProtectedPKIMessage read(String base64) {
		return new ProtectedPKIMessage(new GeneralPKIMessage(PKIMessage.getInstance(Base64.getMimeDecoder().decode(base64))));
	}

	static String write(ProtectedPKIMessage message) throws Exception {
		return Base64.getEncoder().encodeToString(message.toASN1Structure().getEncoded());
	}

	static PKMACBuilder pkmac() {
		return new PKMACBuilder(new JcePKMACValuesCalculator().setProvider("BC"));
	}

	static ContentSigner signer(PrivateKey key) throws Exception {
		return new JcaContentSignerBuilder("SHA256withRSA").setProvider("BC").build(key);
	}

	/** A directory name; an empty one when the text is empty. */
	static GeneralName name(String dn) {
		return new GeneralName(dn == null || dn.isEmpty() ? X500Name.getInstance(new DERSequence()) : new X500Name(dn));
	}

	static ProtectedPKIMessageBuilder builder(GeneralName from, GeneralName to, byte[] transaction) {
		byte[] nonce = new byte[16];
		Keys.RANDOM.nextBytes(nonce);
		return new ProtectedPKIMessageBuilder(from, to).setTransactionID(transaction).setSenderNonce(nonce).setMessageTime(new Date());
	}

	/** Protects a message of the engine as its request was: by the auth code's MAC, or by the current key. */
	private static String protect(ProtectedPKIMessageBuilder builder) throws Exception {
		if (authCode != null)
			return write(builder.build(pkmac().build(authCode.toCharArray())));
		builder.addCMPCertificate(new JcaX509CertificateHolder(NativeEngine.certOf(NativeEngine.currentKeyPath)));
		PrivateKey key = Keys.privateKey(NativeEngine.openKey(NativeEngine.currentKeyPath, NativeEngine.currentPin));
		return write(builder.build(signer(key)));
	}

	/**
	 * An ir (with the auth code) or kur (signed with the current key, subject the current
	 * certificate's): a CRMF request for a new RSA key pair with R in regInfo, the policy asked for
	 * when given, and proof of possession.
	 */
	static String request(int type, int keyBits, String policy, byte[] senderKID, String code, String caIssuer) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(keyBits, Keys.RANDOM);
		pendingKeys = generator.generateKeyPair();
		pendingR = new byte[20];
		Keys.RANDOM.nextBytes(pendingR);
		transactionID = new byte[16];
		Keys.RANDOM.nextBytes(transactionID);
		authCode = code;
		X509Certificate current = code == null ? NativeEngine.certOf(NativeEngine.currentKeyPath) : null;
		sender = current == null ? name("") : new GeneralName(X500Name.getInstance(current.getSubjectX500Principal().getEncoded()));
		recipient = name(caIssuer);

		JcaCertificateRequestMessageBuilder crmf = new JcaCertificateRequestMessageBuilder(BigInteger.ZERO);
		crmf.setPublicKey(pendingKeys.getPublic());
		if (current != null)
			crmf.setSubject(X500Name.getInstance(current.getSubjectX500Principal().getEncoded()));
		else
			crmf.setAuthInfoPKMAC(pkmac(), code.toCharArray());
		if (policy != null && !policy.isEmpty())
			crmf.addExtension(Extension.certificatePolicies, false, new CertificatePolicies(new PolicyInformation(new ASN1ObjectIdentifier(policy))));
		crmf.setRegInfo(new AttributeTypeAndValue[] { new AttributeTypeAndValue(Keys.RANDOM_NUM, new DERBitString(pendingR)) });
		crmf.setProofOfPossessionSigningKeySigner(signer(pendingKeys.getPrivate()));
		ProtectedPKIMessageBuilder builder = builder(sender, recipient, transactionID)
				.setBody(new PKIBody(type, new CertReqMessages(crmf.build().toASN1Structure())));
		if (senderKID != null)
			builder.setSenderKID(senderKID);
		return protect(builder);
	}

	/** An rr for the current certificate, signed with the current key. */
	static String revocation() throws Exception {
		X509Certificate current = NativeEngine.certOf(NativeEngine.currentKeyPath);
		authCode = null;
		transactionID = new byte[16];
		Keys.RANDOM.nextBytes(transactionID);
		X500Name issuer = X500Name.getInstance(current.getIssuerX500Principal().getEncoded());
		ProtectedPKIMessageBuilder builder = builder(new GeneralName(X500Name.getInstance(current.getSubjectX500Principal().getEncoded())),
				new GeneralName(issuer), transactionID);
		builder.setBody(new PKIBody(PKIBody.TYPE_REVOCATION_REQ, new RevReqContent(
				new RevocationDetailsBuilder().setIssuer(issuer).setSerialNumber(current.getSerialNumber()).build().toASN1Structure())));
		return protect(builder);
	}

	/** The status of the first revocation in an rp: 0 when granted. */
	static int revocationStatus(String rp) throws Fail {
		PKIBody body = read(rp).getBody();
		if (body.getType() != PKIBody.TYPE_REVOCATION_REP)
			throw new Fail(Fail.FAILED);
		return RevRepContent.getInstance(body.getContent()).getStatus()[0].getStatus().intValue();
	}

	/**
	 * Reads a cp or kup; when it grants a certificate of the pending public key, stores that with
	 * the pending key (R as its attribute) in the hard-disk store and returns the key path. The key
	 * is encrypted with the PIN given for it, or for a renewal without one with the current PIN.
	 */
	static String store(String message, String pin, String renewalPin) throws Exception {
		PKIBody body = read(message).getBody();
		if (pin == null && body.getType() == PKIBody.TYPE_KEY_UPDATE_REP)
			pin = renewalPin;
		if (body.getType() != PKIBody.TYPE_CERT_REP && body.getType() != PKIBody.TYPE_KEY_UPDATE_REP)
			throw new Fail(Fail.FAILED);
		CertResponse response = CertRepMessage.getInstance(body.getContent()).getResponse()[0];
		if (response.getStatus().getStatus().intValue() > 1 || response.getCertifiedKeyPair() == null || pendingKeys == null)
			throw new Fail(Fail.FAILED);
		X509Certificate cert = Keys.cert(response.getCertifiedKeyPair().getCertOrEncCert().getCertificate().getEncoded());
		if (!Arrays.equals(cert.getPublicKey().getEncoded(), pendingKeys.getPublic().getEncoded()) || pin == null)
			throw new Fail(Fail.FAILED);
		String keyPath = Store.save(Store.folder(Store.root(Store.HDD), cert), "sign", cert.getEncoded(),
				Keys.seal(Keys.withRandomNum(pendingKeys.getPrivate(), pendingR), pin));
		lastStored = cert;
		return keyPath;
	}

	/** A certConf with the hash of the last stored certificate, protected as its request was. */
	static String confirmation() throws Exception {
		if (lastStored == null)
			throw new Fail(Fail.FAILED);
		X509CertificateHolder cert = new JcaX509CertificateHolder(lastStored);
		return protect(builder(sender, recipient, transactionID).setBody(PKIBody.TYPE_CERT_CONFIRM,
				new CertificateConfirmationContentBuilder().addAcceptedCertificate(cert, BigInteger.ZERO)
						.build(new JcaDigestCalculatorProviderBuilder().setProvider("BC").build())));
	}
}
