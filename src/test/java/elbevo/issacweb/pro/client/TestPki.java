/*
 * Builds RSA material for the tests: 1024-bit key pairs, X.509 certificates signed with
 * SHA256withRSA, and PKCS#8 keys encrypted under a password with AES-256-CBC. selfSigned and
 * importPair sit on top of cert and sealed; importPair writes a pair to files named by the serial
 * number and hands their paths to IssacWebCMS.JNI_ImportCnK.
 */
package elbevo.issacweb.pro.client;

import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfoBuilder;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEOutputEncryptorBuilder;

/** Makes the RSA keys and certificates that the tests need. */
final class TestPki {
	/**
	 * Milliseconds in a day; as a long it turns from * DAY into long arithmetic, so large day
	 * counts do not overflow int.
	 */
	static final long DAY = 24L * 3600 * 1000;

	private TestPki() {
	}

	static KeyPair rsa() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		// 1024 bits is the size the certificate viewer test expects to see as RSA(1024).
		g.initialize(1024);
		return g.generateKeyPair();
	}

	/** A certificate of subject for key, signed by signer in issuer's name, valid from..to days from now. */
	static X509Certificate cert(String subject, String issuer, PublicKey key, PrivateKey signer, int from, int to,
			String policy, ASN1ObjectIdentifier extra, ASN1Encodable extraValue) throws Exception {
		long now = System.currentTimeMillis();
		// The serial is the current time plus the low 16 bits of the subject's hash, so
		// certificates for different subjects made in the same millisecond usually differ;
		// validity runs from now plus from days to now plus to days.
		X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(new X500Name(issuer),
				BigInteger.valueOf(now).add(BigInteger.valueOf(subject.hashCode() & 0xffff)), new Date(now + from * DAY),
				new Date(now + to * DAY), new X500Name(subject), key);
		// A self-issued certificate gets a critical basicConstraints marking it as a CA.
		if (subject.equals(issuer))
			b.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
		// The policy, when given, is an OID string added as a non-critical certificatePolicies
		// extension.
		if (policy != null)
			b.addExtension(Extension.certificatePolicies, false,
					new CertificatePolicies(new PolicyInformation(new ASN1ObjectIdentifier(policy))));
		// extraValue is used only together with extra, as one more non-critical extension.
		if (extra != null)
			b.addExtension(extra, false, extraValue);
		return new JcaX509CertificateConverter().getCertificate(b.build(new JcaContentSignerBuilder("SHA256withRSA").build(signer)));
	}

	/** A key encrypted with a password as the store keeps it, with R as its attribute when given. */
	static byte[] sealed(PrivateKey key, byte[] r, String pin) throws Exception {
		PrivateKeyInfo info = PrivateKeyInfo.getInstance(key.getEncoded());
		// With r given, the key info is rebuilt with the same algorithm and key plus one attribute
		// holding r as a BIT STRING.
		if (r != null)
			info = new PrivateKeyInfo(info.getPrivateKeyAlgorithm(), info.parsePrivateKey(), new DERSet(
					new Attribute(new ASN1ObjectIdentifier("1.2.410.200004.10.1.1.3"), new DERSet(new DERBitString(r)))));
		// The BouncyCastle provider is passed in directly, so it need not be registered for the
		// AES-256-CBC encryption to work.
		return new PKCS8EncryptedPrivateKeyInfoBuilder(info)
				.build(new JcePKCSPBEOutputEncryptorBuilder(NISTObjectIdentifiers.id_aes256_CBC)
						.setProvider(new BouncyCastleProvider()).build(pin.toCharArray()))
				.getEncoded();
	}

	/** Writes a certificate and its key as files in dir and imports them into a medium; the key path. */
	static String importPair(IssacWebCMS cms, Path dir, X509Certificate cert, PrivateKey key, byte[] r, String pin, int storage)
			throws Exception {
		// Both files are named by the serial number, so two certificates with the same serial
		// overwrite each other's files in dir.
		Path cer = Files.write(dir.resolve(cert.getSerialNumber() + ".cer"), cert.getEncoded());
		Path pri = Files.write(dir.resolve(cert.getSerialNumber() + ".key"), sealed(key, r, pin));
		return cms.JNI_ImportCnK(cer.toString(), pri.toString(), pin, "", 1, storage);
	}

	/**
	 * Valid from one day ago for 365 days, so it is already in force when the tests run; no policy
	 * or extra extension.
	 */
	static X509Certificate selfSigned(String subject, KeyPair kp) throws Exception {
		return cert(subject, subject, kp.getPublic(), kp.getPrivate(), -1, 365, null, null, null);
	}
}
