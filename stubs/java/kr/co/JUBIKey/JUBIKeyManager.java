/*
 * Stand-in for the outside library that moves a certificate and its key from a phone to the PC.
 * The library and the phone cannot be had here: the phone is a folder named by the system
 * property ubikey.dir, holding signCert.der and signPri.key. Only the members IssacWebCMS and
 * SelectUserCertDialog call are here.
 */
package kr.co.JUBIKey;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JDialog;

public class JUBIKeyManager {
	private JDialog parent;
	private final Map<String, String> params = new HashMap<>();
	private byte[] cert;
	private byte[] key;

	public void setParentDlg(JDialog parent) {
		this.parent = parent;
	}

	/** The page's settings for the phone service; the folder stand-in needs none of them. */
	public void setUBIKeyParam(String name, String value) {
		params.put(name, value);
	}

	/** 1 when the phone gave a certificate and key, 0 otherwise. */
	public int tranx2PC() {
		String dir = System.getProperty("ubikey.dir");
		if (dir == null)
			return 0;
		try {
			cert = Files.readAllBytes(Path.of(dir, "signCert.der"));
			key = Files.readAllBytes(Path.of(dir, "signPri.key"));
			return 1;
		} catch (IOException e) {
			return 0;
		}
	}

	public byte[] getCert() {
		return cert;
	}

	public byte[] getKey() {
		return key;
	}
}
