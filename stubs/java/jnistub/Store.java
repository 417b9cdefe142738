/*
 * Part of the stand-in for the native library IssacWebCMS_JNI (see NativeEngine): the media and the
 * certificate store on them. Devices that these machines lack are folders named by settings:
 * issacweb.home (hard disk), issacweb.usbroot (one sub-folder a removable drive),
 * issacweb.floppyroot (one sub-folder a floppy drive) and issacweb.usbkey (a USB key token).
 */
package jnistub;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;

final class Store {
	static final int HDD = 1;
	static final int USB = 2;
	static final int USBKEY = 8;

	/** The removable drive chosen with JNI_USBSetDrive. */
	static String currentDrive;

	private Store() {
	}

	static File home() {
		return new File(System.getProperty("issacweb.home", System.getProperty("user.home")));
	}

	/** The sub-folders of the folder a setting names, each an absolute path followed by '|'. */
	static String drives(String setting, String fallback) {
		String root = System.getProperty(setting, fallback);
		File[] folders = root == null ? null : new File(root).listFiles(File::isDirectory);
		if (folders == null)
			return "";
		Arrays.sort(folders);
		StringBuilder list = new StringBuilder();
		for (File f : folders)
			list.append(f.getAbsolutePath()).append('|');
		return list.toString();
	}

	static String usbDrives() {
		return drives("issacweb.usbroot", "/media/" + System.getProperty("user.name"));
	}

	static File usbKey() {
		String dir = System.getProperty("issacweb.usbkey");
		return dir != null && new File(dir).isDirectory() ? new File(dir) : null;
	}

	/**
	 * The store of a medium: 1 the hard disk, 2 the current removable drive (the first listed one
	 * when none was set; an empty one is no drive), 8 the token.
	 */
	static File root(int media) throws Fail {
		File medium = null;
		if (media == HDD)
			medium = home();
		else if (media == USB) {
			String drive = currentDrive;
			if (drive == null && !usbDrives().isEmpty())
				drive = usbDrives().split("[|]")[0];
			medium = drive == null || drive.isEmpty() ? null : new File(drive);
		} else if (media == USBKEY)
			medium = usbKey();
		if (medium == null)
			throw new Fail(Fail.FAILED);
		return new File(medium, "NPKI");
	}

	/** <store>/<issuer O, else CN>/USER/<subject DN>/ */
	static File folder(File root, X509Certificate cert) {
		X500Name issuer = X500Name.getInstance(cert.getIssuerX500Principal().getEncoded());
		String org = name(issuer, BCStyle.O);
		return new File(new File(new File(root, org.isEmpty() ? name(issuer, BCStyle.CN) : org), "USER"), dn(cert));
	}

	static String dn(X509Certificate cert) {
		return X500Name.getInstance(cert.getSubjectX500Principal().getEncoded()).toString().replace('/', '_');
	}

	/** The first value of that attribute in a name, or "". */
	static String name(X500Name name, ASN1ObjectIdentifier type) {
		RDN[] rdns = name.getRDNs(type);
		return rdns.length == 0 ? "" : IETFUtils.valueToString(rdns[0].getFirst().getValue());
	}

	/** Writes a pair, the key only when there is one, and returns the key path. */
	static String save(File folder, String kind, byte[] cert, byte[] key) throws IOException {
		folder.mkdirs();
		Files.write(new File(folder, kind + "Cert.der").toPath(), cert);
		File keyFile = new File(folder, kind + "Pri.key");
		if (key != null && key.length > 0)
			Files.write(keyFile.toPath(), key);
		return keyFile.getAbsolutePath();
	}

	/** The certificate beside a key: signPri.key goes with signCert.der, kmPri.key with kmCert.der. */
	static File certOf(String keyPath) {
		File key = new File(keyPath);
		return new File(key.getParentFile(), key.getName().replace("Pri.key", "Cert.der"));
	}

	/** The key paths of a store: sign pairs when bit 1 of certType is set, km pairs with bit 2. */
	static List<File> keys(File root, int certType) {
		List<File> keys = new ArrayList<>();
		File[] issuers = root.listFiles(File::isDirectory);
		if (issuers == null)
			return keys;
		Arrays.sort(issuers);
		for (File issuer : issuers) {
			File[] users = new File(issuer, "USER").listFiles(File::isDirectory);
			if (users == null)
				continue;
			Arrays.sort(users);
			for (File user : users) {
				if ((certType & 1) != 0 && new File(user, "signPri.key").isFile())
					keys.add(new File(user, "signPri.key"));
				if ((certType & 2) != 0 && new File(user, "kmPri.key").isFile())
					keys.add(new File(user, "kmPri.key"));
			}
		}
		return keys;
	}

	static void delete(File f) throws IOException {
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				delete(c);
		Files.delete(f.toPath());
	}
}
