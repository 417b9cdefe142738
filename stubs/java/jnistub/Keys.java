/*
 * Part of the stand-in for the native library IssacWebCMS_JNI (see NativeEngine): certificates and
 * password-protected keys, as files of the store, PKCS#8 and PKCS#12, done with BouncyCastle.
 */
package jnistub;

import java.io.ByteArrayInputStream;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.InputDecryptorProvider;
import org.bouncycastle.operator.OutputEncryptor;
import org.bouncycastle.operator.bc.BcDefaultDigestProvider;
import org.bouncycastle.pkcs.PKCS12PfxPdu;
import org.bouncycastle.pkcs.PKCS12PfxPduBuilder;
import org.bouncycastle.pkcs.PKCS12SafeBag;
import org.bouncycastle.pkcs.PKCS12SafeBagBuilder;
import org.bouncycastle.pkcs.PKCS12SafeBagFactory;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfoBuilder;
import org.bouncycastle.pkcs.bc.BcPKCS12MacCalculatorBuilder;
import org.bouncycastle.pkcs.bc.BcPKCS12MacCalculatorBuilderProvider;
import org.bouncycastle.pkcs.jcajce.JcaPKCS12SafeBagBuilder;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEInputDecryptorProviderBuilder;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEOutputEncryptorBuilder;

final class Keys {
	/** The PKCS#8 attribute that carries the random number R of a key. */
	static final ASN1ObjectIdentifier RANDOM_NUM = new ASN1ObjectIdentifier("1.2.410.200004.10.1.1.3");

	static final SecureRandom RANDOM = new SecureRandom();

	static {
		if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null)
			Security.addProvider(new BouncyCastleProvider());
	}

	private Keys() {
	}

	static X509Certificate cert(byte[] der) throws Exception {
		return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
	}

	/** Decrypts an EncryptedPrivateKeyInfo; a password that does not open it is -993. */
	static PrivateKeyInfo open(byte[] encrypted, String pin) throws Fail {
		if (pin == null)
			throw new Fail(Fail.WRONG_PIN);
		try {
			PrivateKeyInfo key = new PKCS8EncryptedPrivateKeyInfo(encrypted).decryptPrivateKeyInfo(decryptor(pin));
			privateKey(key);
			return key;
		} catch (Exception e) {
			throw new Fail(Fail.WRONG_PIN);
		}
	}

	/** Encrypts a key with a password (PBES2: PBKDF2 and AES-256-CBC). */
	static byte[] seal(PrivateKeyInfo key, String pin) throws Exception {
		return new PKCS8EncryptedPrivateKeyInfoBuilder(key).build(encryptor(pin)).getEncoded();
	}

	/** The key as the JCA uses it, without its attributes. */
	static PrivateKey privateKey(PrivateKeyInfo key) throws Exception {
		PrivateKeyInfo bare = new PrivateKeyInfo(key.getPrivateKeyAlgorithm(), key.parsePrivateKey());
		return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(bare.getEncoded()));
	}

	/** A key with R as its attribute. */
	static PrivateKeyInfo withRandomNum(PrivateKey key, byte[] r) throws Exception {
		PrivateKeyInfo bare = PrivateKeyInfo.getInstance(key.getEncoded());
		ASN1Set attributes = new DERSet(new Attribute(RANDOM_NUM, new DERSet(new DERBitString(r))));
		return new PrivateKeyInfo(bare.getPrivateKeyAlgorithm(), bare.parsePrivateKey(), attributes);
	}

	/** R of a key, or null when it carries none. */
	static byte[] randomNum(PrivateKeyInfo key) {
		if (key.getAttributes() == null)
			return null;
		for (ASN1Encodable a : key.getAttributes()) {
			Attribute attribute = Attribute.getInstance(a);
			if (attribute.getAttrType().equals(RANDOM_NUM))
				return DERBitString.getInstance(attribute.getAttrValues().getObjectAt(0)).getBytes();
		}
		return null;
	}

	/** A PKCS#12 file holding the certificate and the key, both protected by the password. */
	static byte[] pfx(X509Certificate cert, PrivateKeyInfo key, String pin) throws Exception {
		DEROctetString keyId = new DEROctetString(sha1(cert.getPublicKey().getEncoded()));
		PKCS12SafeBagBuilder certBag = new JcaPKCS12SafeBagBuilder(cert);
		certBag.addBagAttribute(PKCSObjectIdentifiers.pkcs_9_at_localKeyId, keyId);
		PKCS12SafeBagBuilder keyBag = new PKCS12SafeBagBuilder(key, encryptor(pin));
		keyBag.addBagAttribute(PKCSObjectIdentifiers.pkcs_9_at_localKeyId, keyId);
		PKCS12PfxPduBuilder builder = new PKCS12PfxPduBuilder();
		builder.addData(certBag.build());
		builder.addData(keyBag.build());
		return builder.build(new BcPKCS12MacCalculatorBuilder(), pin.toCharArray()).getEncoded();
	}

	/** Reads a PKCS#12 file: its end-entity certificate and its key. -993 when the password is wrong. */
	static Object[] readPfx(byte[] data, String pin) throws Exception {
		PKCS12PfxPdu pfx = new PKCS12PfxPdu(data);
		if (!pfx.isMacValid(new BcPKCS12MacCalculatorBuilderProvider(BcDefaultDigestProvider.INSTANCE), pin.toCharArray()))
			throw new Fail(Fail.WRONG_PIN);
		X509CertificateHolder cert = null;
		PrivateKeyInfo key = null;
		for (ContentInfo info : pfx.getContentInfos()) {
			PKCS12SafeBagFactory bags = info.getContentType().equals(PKCSObjectIdentifiers.encryptedData)
					? new PKCS12SafeBagFactory(info, decryptor(pin)) : new PKCS12SafeBagFactory(info);
			for (PKCS12SafeBag bag : bags.getSafeBags()) {
				Object value = bag.getBagValue();
				if (value instanceof X509CertificateHolder && (cert == null || !isCA((X509CertificateHolder) value)))
					cert = (X509CertificateHolder) value;
				else if (value instanceof PKCS8EncryptedPrivateKeyInfo)
					key = ((PKCS8EncryptedPrivateKeyInfo) value).decryptPrivateKeyInfo(decryptor(pin));
				else if (value instanceof PrivateKeyInfo)
					key = (PrivateKeyInfo) value;
			}
		}
		if (cert == null || key == null)
			throw new Fail(Fail.FAILED);
		return new Object[] { cert(cert.getEncoded()), key };
	}

	private static boolean isCA(X509CertificateHolder cert) {
		BasicConstraints bc = BasicConstraints.fromExtensions(cert.getExtensions());
		return bc != null && bc.isCA();
	}

	static byte[] sha1(byte[] data) throws Exception {
		return MessageDigest.getInstance("SHA-1").digest(data);
	}

	private static OutputEncryptor encryptor(String pin) throws Exception {
		return new JcePKCSPBEOutputEncryptorBuilder(NISTObjectIdentifiers.id_aes256_CBC).setProvider("BC")
				.setRandom(RANDOM).build(pin.toCharArray());
	}

	private static InputDecryptorProvider decryptor(String pin) throws Exception {
		return new JcePKCSPBEInputDecryptorProviderBuilder().setProvider("BC").build(pin.toCharArray());
	}
}
