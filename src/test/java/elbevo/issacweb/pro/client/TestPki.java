package elbevo.issacweb.pro.client;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/** Makes the RSA keys and certificates that the tests need. */
final class TestPki {
	static final long DAY = 24L * 3600 * 1000;

	private TestPki() {
	}

	static KeyPair rsa() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(1024);
		return g.generateKeyPair();
	}

	/** A certificate of subject for key, signed by signer in issuer's name, valid from..to days from now. */
	static X509Certificate cert(String subject, String issuer, PublicKey key, PrivateKey signer, int from, int to,
			String policy, ASN1ObjectIdentifier extra, ASN1Encodable extraValue) throws Exception {
		long now = System.currentTimeMillis();
		X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(new X500Name(issuer),
				BigInteger.valueOf(now).add(BigInteger.valueOf(subject.hashCode() & 0xffff)), new Date(now + from * DAY),
				new Date(now + to * DAY), new X500Name(subject), key);
		if (subject.equals(issuer))
			b.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
		if (policy != null)
			b.addExtension(Extension.certificatePolicies, false,
					new CertificatePolicies(new PolicyInformation(new ASN1ObjectIdentifier(policy))));
		if (extra != null)
			b.addExtension(extra, false, extraValue);
		return new JcaX509CertificateConverter().getCertificate(b.build(new JcaContentSignerBuilder("SHA256withRSA").build(signer)));
	}

	static X509Certificate selfSigned(String subject, KeyPair kp) throws Exception {
		return cert(subject, subject, kp.getPublic(), kp.getPrivate(), -1, 365, null, null, null);
	}
}
