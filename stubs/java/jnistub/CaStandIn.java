/*
 * Stand-in for the certificate authority that answers the CMP messages of the native library's
 * stand-in; the real CA is a server that cannot be had here. It keeps its key and certificate in
 * a folder (made on first use) and answers one message a run:
 *
 *   CaStandIn <folder> cert
 *       prints the CA certificate in base64, for issacwebpro_ImportCertToBigGate
 *   CaStandIn <folder> answer <auth code> <subject DN> <ID number>  < request
 *       reads one base64 PKIMessage on standard input and prints the base64 answer: an ir whose
 *       MAC the auth code checks, or a kur signed by a certificate this CA issued, gets a cp or
 *       kup with a new certificate of that subject (C=KR,O=...,CN=... order), the requested policy
 *       and the identity data made from the ID number and the request's R; an rr gets an rp that
 *       grants the revocation of a certificate this CA issued and refuses any other; a certConf
 *       gets a pkiConf. Anything else is answered with an error message.
 */
package jnistub;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Date;

import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.cmp.CMPCertificate;
import org.bouncycastle.asn1.cmp.CertOrEncCert;
import org.bouncycastle.asn1.cmp.CertRepMessage;
import org.bouncycastle.asn1.cmp.CertResponse;
import org.bouncycastle.asn1.cmp.CertifiedKeyPair;
import org.bouncycastle.asn1.cmp.ErrorMsgContent;
import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.cmp.PKIFailureInfo;
import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.asn1.cmp.PKIStatusInfo;
import org.bouncycastle.asn1.cmp.RevRepContentBuilder;
import org.bouncycastle.asn1.cmp.RevReqContent;
import org.bouncycastle.asn1.crmf.AttributeTypeAndValue;
import org.bouncycastle.asn1.crmf.CertReqMessages;
import org.bouncycastle.asn1.crmf.CertReqMsg;
import org.bouncycastle.asn1.crmf.CertTemplate;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.cmp.ProtectedPKIMessage;
import org.bouncycastle.cert.cmp.ProtectedPKIMessageBuilder;
import org.bouncycastle.cert.crmf.CertificateRequestMessage;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.ContentVerifierProvider;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;

public final class CaStandIn {
	private final X509Certificate caCert;
	private final PrivateKey caKey;

	private CaStandIn(File folder) throws Exception {
		File certFile = new File(folder, "ca.der");
		File keyFile = new File(folder, "ca.key");
		if (!certFile.isFile()) {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(2048, Keys.RANDOM);
			KeyPair kp = generator.generateKeyPair();
			X500Name name = new X500Name("C=KR,O=Test CA,CN=Test Root CA");
			X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(name, BigInteger.ONE, new Date(),
					new Date(System.currentTimeMillis() + 3650L * 86400000), name, kp.getPublic());
			b.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
			folder.mkdirs();
			Files.write(certFile.toPath(), b.build(Cmp.signer(kp.getPrivate())).getEncoded());
			Files.write(keyFile.toPath(), kp.getPrivate().getEncoded());
		}
		caCert = Keys.cert(Files.readAllBytes(certFile.toPath()));
		caKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Files.readAllBytes(keyFile.toPath())));
	}

	public static void main(String[] args) throws Exception {
		if (args.length == 2 && args[1].equals("cert")) {
			System.out.println(Base64.getEncoder().encodeToString(new CaStandIn(new File(args[0])).caCert.getEncoded()));
		} else if (args.length == 5 && args[1].equals("answer")) {
			String request = new String(System.in.readAllBytes(), StandardCharsets.US_ASCII).trim();
			System.out.println(new CaStandIn(new File(args[0])).answer(request, args[2], args[3], args[4]));
		} else {
			System.err.println("usage: CaStandIn <folder> cert | CaStandIn <folder> answer <auth code> <subject DN> <ID number> < request");
			System.exit(2);
		}
	}

	String answer(String base64, String authCode, String subject, String idNumber) throws Exception {
		ProtectedPKIMessage request = Cmp.read(base64);
		PKIBody body = request.getBody();
		boolean macOk = request.hasPasswordBasedMacProtection() && request.verify(Cmp.pkmac(), authCode.toCharArray());
		X509CertificateHolder requester = request.hasPasswordBasedMacProtection() || request.getCertificates().length == 0 ? null
				: request.getCertificates()[0];
		boolean signedByOurs = requester != null && issuedHere(requester)
				&& request.verify(new JcaContentVerifierProviderBuilder().setProvider("BC").build(requester));

		PKIBody reply;
		if (body.getType() == PKIBody.TYPE_INIT_REQ && macOk)
			reply = new PKIBody(PKIBody.TYPE_CERT_REP, issue(body, subject, idNumber, authCode));
		else if (body.getType() == PKIBody.TYPE_KEY_UPDATE_REQ && signedByOurs)
			reply = new PKIBody(PKIBody.TYPE_KEY_UPDATE_REP, issue(body, subject, idNumber, null));
		else if (body.getType() == PKIBody.TYPE_REVOCATION_REQ && requester != null) {
			boolean revoked = signedByOurs && RevReqContent.getInstance(body.getContent()).toRevDetailsArray()[0].getCertDetails()
					.getSerialNumber().getValue().equals(requester.getSerialNumber());
			reply = new PKIBody(PKIBody.TYPE_REVOCATION_REP,
					new RevRepContentBuilder().add(new PKIStatusInfo(revoked ? PKIStatus.granted : PKIStatus.rejection)).build());
		} else if (body.getType() == PKIBody.TYPE_CERT_CONFIRM && (macOk || signedByOurs))
			reply = new PKIBody(PKIBody.TYPE_CONFIRM, DERNull.INSTANCE);
		else
			reply = new PKIBody(PKIBody.TYPE_ERROR, new ErrorMsgContent(
					new PKIStatusInfo(PKIStatus.rejection, null, new PKIFailureInfo(PKIFailureInfo.badMessageCheck))));

		ProtectedPKIMessageBuilder builder = new ProtectedPKIMessageBuilder(
				new GeneralName(X500Name.getInstance(caCert.getSubjectX500Principal().getEncoded())), request.getHeader().getSender())
				.setTransactionID(request.getHeader().getTransactionID() == null ? null : request.getHeader().getTransactionID().getOctets())
				.setMessageTime(new Date()).setBody(reply);
		if (request.getHeader().getSenderNonce() != null)
			builder.setRecipNonce(request.getHeader().getSenderNonce().getOctets());
		return Cmp.write(macOk ? builder.build(Cmp.pkmac().build(authCode.toCharArray())) : builder.build(Cmp.signer(caKey)));
	}

	private boolean issuedHere(X509CertificateHolder cert) {
		try {
			return cert.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider("BC").build(caCert));
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * A cp/kup content with a new certificate for the request's key, after its proof of possession
	 * (MAC-keyed with the auth code when the request has no subject).
	 */
	private CertRepMessage issue(PKIBody body, String subject, String idNumber, String authCode) throws Exception {
		CertReqMsg msg = CertReqMessages.getInstance(body.getContent()).toCertReqMsgArray()[0];
		CertTemplate template = msg.getCertReq().getCertTemplate();
		CertificateRequestMessage crm = new CertificateRequestMessage(msg);
		ContentVerifierProvider pop = new JcaContentVerifierProviderBuilder().setProvider("BC").build(template.getPublicKey());
		if (!(crm.hasSigningKeyProofOfPossessionWithPKMAC() ? crm.isValidSigningKeyPOP(pop, Cmp.pkmac(), authCode.toCharArray())
				: crm.isValidSigningKeyPOP(pop)))
			return new CertRepMessage(null, new CertResponse[] { new CertResponse(msg.getCertReq().getCertReqId(),
					new PKIStatusInfo(PKIStatus.rejection, null, new PKIFailureInfo(PKIFailureInfo.badPOP))) });
		byte[] r = null;
		if (msg.getRegInfo() != null)
			for (AttributeTypeAndValue info : msg.getRegInfo())
				if (info.getType().equals(Keys.RANDOM_NUM))
					r = DERBitString.getInstance(info.getValue()).getBytes();

		X500Name name = new X500Name(subject);
		long now = System.currentTimeMillis();
		X509v3CertificateBuilder b = new X509v3CertificateBuilder(X500Name.getInstance(caCert.getSubjectX500Principal().getEncoded()),
				new BigInteger(63, Keys.RANDOM), new Date(now - 86400000L), new Date(now + 365L * 86400000), name, template.getPublicKey());
		b.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
		if (template.getExtensions() != null && template.getExtensions().getExtension(Extension.certificatePolicies) != null)
			b.addExtension(template.getExtensions().getExtension(Extension.certificatePolicies));
		if (r != null)
			b.addExtension(Extension.subjectAlternativeName, false,
					Checks.identity(Store.name(name, BCStyle.CN), new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256), idNumber, r));
		X509CertificateHolder cert = b.build(Cmp.signer(caKey));
		return new CertRepMessage(new CMPCertificate[] { new CMPCertificate(new JcaX509CertificateHolder(caCert).toASN1Structure()) },
				new CertResponse[] { new CertResponse(msg.getCertReq().getCertReqId(), new PKIStatusInfo(PKIStatus.granted),
						new CertifiedKeyPair(new CertOrEncCert(new CMPCertificate(cert.toASN1Structure()))), null) });
	}
}
