/*
 * Part of the stand-in for the native library IssacWebCMS_JNI (see NativeEngine): certificate
 * paths to the trust anchors, the owner's identity data, and extensions as text.
 */
package jnistub;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.util.ASN1Dump;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.OtherName;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.util.encoders.Hex;

final class Checks {
	static final int ISSUER_NOT_FOUND = -971;
	static final int BAD_SIGNATURE = -1000;
	static final int BAD_TIME = -999;

	/** The otherName of subjectAltName that holds the owner's identity data. */
	static final ASN1ObjectIdentifier IDENTIFY_DATA = new ASN1ObjectIdentifier("1.2.410.200004.10.1.1");

	/** The names CertViewerDialog.formatExtensionName knows, by OID. */
	private static final Map<String, String> EXTENSION_NAMES = Map.ofEntries(
			Map.entry("2.5.29.35", "id-ce-authorityKeyIdentifier"), Map.entry("2.5.29.19", "id-ce-basicConstraints"),
			Map.entry("2.5.29.31", "id-ce-cRLDistributionPoints"), Map.entry("2.5.29.20", "id-ce-cRLNumber"),
			Map.entry("2.5.29.29", "id-ce-certificateIssuer"), Map.entry("2.5.29.32", "id-ce-certificatePolicies"),
			Map.entry("2.5.29.27", "id-ce-deltaCRLIndicator"), Map.entry("2.5.29.37", "id-ce-extKeyUsage"),
			Map.entry("2.5.29.23", "id-ce-holdInstructionCode"), Map.entry("2.5.29.24", "id-ce-invalidityDate"),
			Map.entry("2.5.29.18", "id-ce-issuerAltName"), Map.entry("2.5.29.28", "id-ce-issuingDistributionPoint"),
			Map.entry("2.5.29.15", "id-ce-keyUsage"), Map.entry("2.5.29.30", "id-ce-nameConstraints"),
			Map.entry("2.5.29.36", "id-ce-policyConstraints"), Map.entry("2.5.29.33", "id-ce-policyMappings"),
			Map.entry("2.5.29.16", "id-ce-privateKeyUsagePeroid"), Map.entry("2.5.29.21", "id-ce-reasonCode"),
			Map.entry("2.5.29.17", "id-ce-subjectAltName"), Map.entry("2.5.29.9", "id-ce-subjectDirectoryAttributes"),
			Map.entry("2.5.29.14", "id-ce-subjectKeyIdentifier"), Map.entry("2.5.29.55", "id-ce-targetInformation"),
			Map.entry("2.16.840.1.113730.1", "netscape_cert_extension"), Map.entry("2.16.840.1.113730.1.1", "netscape_cert_type"),
			Map.entry("2.16.840.1.113730.1.2", "netscape_base_url"), Map.entry("2.16.840.1.113730.1.3", "netscape_revocation_url"),
			Map.entry("2.16.840.1.113730.1.7", "netscape_renewal_url"), Map.entry("1.3.6.1.5.5.7.1.1", "id-pe-authorityInfoAccess"));

	private Checks() {
	}

	/** The certificate and its issuers among the trust anchors, upward, as far as they are found. */
	static List<X509Certificate> chain(X509Certificate cert) throws Exception {
		List<X509Certificate> anchors = new ArrayList<>();
		File[] files = NativeEngine.anchors().listFiles();
		if (files != null)
			for (File f : files)
				anchors.add(Keys.cert(Files.readAllBytes(f.toPath())));
		List<X509Certificate> chain = new ArrayList<>(List.of(cert));
		X509Certificate last = cert;
		while (!anchors.contains(last) && chain.size() < 10) {
			X509Certificate issuer = null;
			for (X509Certificate a : anchors)
				if (a.getSubjectX500Principal().equals(last.getIssuerX500Principal()))
					issuer = a;
			if (issuer == null)
				break;
			chain.add(issuer);
			last = issuer;
		}
		return chain;
	}

	/** True when the chain reaches a trust anchor: every certificate after the first is one. */
	static boolean complete(List<X509Certificate> chain) {
		return chain.size() > 1 || new File(NativeEngine.anchors(), Store.dn(chain.get(0)) + ".der").isFile();
	}

	/**
	 * 0, or the error of chain[i]: a signature that its issuer does not verify (a self-signed top
	 * verifies itself; another top is an anchor as it is), or a date out of range.
	 */
	static int check(List<X509Certificate> chain, int i) {
		X509Certificate cert = chain.get(i);
		try {
			if (i + 1 < chain.size())
				cert.verify(chain.get(i + 1).getPublicKey());
			else if (cert.getSubjectX500Principal().equals(cert.getIssuerX500Principal()))
				cert.verify(cert.getPublicKey());
		} catch (Exception e) {
			return BAD_SIGNATURE;
		}
		try {
			cert.checkValidity(new Date());
		} catch (Exception e) {
			return BAD_TIME;
		}
		return 0;
	}

	static String cn(X509Certificate cert) {
		String cn = Store.name(X500Name.getInstance(cert.getSubjectX500Principal().getEncoded()), BCStyle.CN);
		return cn.isEmpty() ? Store.dn(cert) : cn;
	}

	/** oid`name`value` for each extension, the value as readable text. */
	static String extensions(X509Certificate cert) throws Exception {
		StringBuilder data = new StringBuilder();
		Extensions extensions = new X509CertificateHolder(cert.getEncoded()).getExtensions();
		if (extensions != null)
			for (ASN1ObjectIdentifier oid : extensions.getExtensionOIDs()) {
				ASN1Encodable value = extensions.getExtension(oid).getParsedValue();
				String text = value instanceof ASN1OctetString ? Hex.toHexString(((ASN1OctetString) value).getOctets())
						: ASN1Dump.dumpAsString(value, true).trim();
				data.append(oid.getId()).append('`').append(EXTENSION_NAMES.getOrDefault(oid.getId(), oid.getId())).append('`')
						.append(text.replace('`', '\'')).append('`');
			}
		return data.toString();
	}

	/** H(H(IDN, R)), H the digest hashAlg names; H(IDN, R) digests SEQUENCE { PrintableString IDN, BIT STRING R }. */
	static byte[] virtualId(AlgorithmIdentifier hashAlg, String idn, byte[] r) throws Exception {
		MessageDigest h = MessageDigest.getInstance(hashAlg.getAlgorithm().getId(), "BC");
		byte[] inner = h.digest(new DERSequence(new ASN1Encodable[] { new DERPrintableString(idn), new DERBitString(r) }).getEncoded());
		return h.digest(inner);
	}

	/**
	 * The subjectAltName holding the identity data: otherName IDENTIFY_DATA with
	 * SEQUENCE { realName UTF8String, SEQUENCE OF SEQUENCE { hashAlg AlgorithmIdentifier, virtualID OCTET STRING } }.
	 */
	static GeneralNames identity(String realName, AlgorithmIdentifier hashAlg, String idn, byte[] r) throws Exception {
		ASN1EncodableVector vid = new ASN1EncodableVector();
		vid.add(hashAlg);
		vid.add(new DEROctetString(virtualId(hashAlg, idn, r)));
		ASN1Encodable data = new DERSequence(new ASN1Encodable[] { new DERUTF8String(realName), new DERSequence(new DERSequence(vid)) });
		return new GeneralNames(new GeneralName(GeneralName.otherName, new OtherName(IDENTIFY_DATA, data)));
	}

	/** True when the certificate's identity data holds the virtual ID made from idn and r. */
	static boolean ownedBy(X509Certificate cert, String idn, byte[] r) throws Exception {
		GeneralNames names = GeneralNames.fromExtensions(new X509CertificateHolder(cert.getEncoded()).getExtensions(), Extension.subjectAlternativeName);
		if (names == null || r == null)
			return false;
		for (GeneralName name : names.getNames()) {
			if (name.getTagNo() != GeneralName.otherName)
				continue;
			OtherName other = OtherName.getInstance(name.getName());
			if (!other.getTypeID().equals(IDENTIFY_DATA))
				continue;
			for (ASN1Encodable v : ASN1Sequence.getInstance(ASN1Sequence.getInstance(other.getValue()).getObjectAt(1))) {
				ASN1Sequence vid = ASN1Sequence.getInstance(v);
				byte[] expected = ASN1OctetString.getInstance(vid.getObjectAt(1)).getOctets();
				if (MessageDigest.isEqual(expected, virtualId(AlgorithmIdentifier.getInstance(vid.getObjectAt(0)), idn, r)))
					return true;
			}
		}
		return false;
	}
}
