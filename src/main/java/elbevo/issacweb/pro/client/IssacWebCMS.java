/*
 * Exposes an applet API for certificate and private-key handling: each public issacwebpro_ method
 * either forwards to a native JNI function or opens a Swing dialog that is handed this applet. The
 * static initializer loads the native libraries through the JNLP applet launcher, and the
 * constructor then initializes the native layer with a directory read reflectively from that
 * launcher. Wrappers turn a Java exception into a sentinel string or code and record -500 as the
 * native last error, which callers read back through issacwebpro_GetLastError. Several calls run
 * inside AccessController.doPrivileged and pass their result out through the shared m_strResult
 * field.
 */
package elbevo.issacweb.pro.client;

import java.applet.Applet;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.swing.JFrame;

import kr.co.JUBIKey.JUBIKeyManager;

public class IssacWebCMS extends Applet {
	
	/**
	 * Lower-cased once at class initialization; because this field is declared above the static
	 * block, it is already set when that block tests it.
	 */
	private static String systemOsName = System.getProperty("os.name").toLowerCase();
	/**
	 * Instance field initializers run before the constructor body, so the resource bundle is
	 * available when the constructor prints its version line.
	 */
	MessageResource mr = MessageResource.getInstance();
	/**
	 * Each native method below is bound through JNI to the libraries loaded in the static
	 * initializer; if those libraries did not load, the first call to any of them throws
	 * UnsatisfiedLinkError.
	 */
	public native void JNI_cis_initialize(String strName,
			String strPath);
	public native int JNI_GetLastErr();
	public native void JNI_SetLastErr(int nErrCode);
	public native String JNI_USBGetList();
	public native String JNI_FLOPPYGetList();
	public native void JNI_USBSetDrive(String strDrive);
	public native byte[] JNI_GetSspCertsInfo(int nStorage, int nCertType);
	public native int JNI_CheckPin(String strKeyPath, String strPin);
	public native int JNI_CheckVID(String strKeyPath, String strPin,
			String strVID);
	public native int JNI_ChangePIN(String strKeyPath, String strOldPin,
			String strNewPin);
	public native int JNI_RemoveCertFromBigGate(String strKeyPath);
	public native String JNI_CopyCert(String strKeyPath, int nMedia);
	public native byte[] JNI_GetCertStream(String strKeyPath);
	public native void JNI_ImportCert(String strBase64Cert);
	public native String JNI_ImportCnK(byte[] arrCertFilename,
			byte[] arrKeyFilename, String strPin, String strNewPin,
			int nCnkType, int nStorage);
	public native String JNI_ImportCnK(String strCertFilename,
			String strKeyFilename, String strPin, String strNewPin,
			int nCnkType, int nStorage);
	public native void JNI_ExportCnK(byte[] arrCertFilename,
			byte[] arrKeyFilename, String strKeyPath, String strPin,
			String strNewPin, int nCnkType);
	public native void JNI_InputPinNoDlg(String strPin);
	public native String JNI_MakeConfMessage();
	public native String JNI_MakeIRMessage(byte[] arrUserID,
			String strAuthCode, String strKeyPolicyID, int nAlgorithm,
			int nKeyBitLen, String strParameter, String strRACertSerialNum,
			String strRACertIssuerName, String strCACertSerialNum, String strCACertIssuerName);
	public native String JNI_MakeKURMessage(String strRACertSerialNum,
			String strRACertIssuerName, String strCACertSerialNum, String strCACertIssuerName);
	public native String JNI_MakeRRMessage(String strRACertSerialNum,
			String strRACertIssuerName);
	public native String JNI_ResolveRPMessage(String strEncodedRPMsg);
	public native String JNI_StoreIssuedCert(String strEncodedPKIMsg);
	public native String JNI_GetRandomNumFromPrivateKey();
	public native String JNI_MakeResponse(String strChallenge,
			String strKeyPath);
	public native String JNI_MakeSignature(String strMsg,
			String strKeyPath);
	public native int JNI_CheckCertPath(String strCert);
	public native String JNI_VerifyCert(String strKeyPath);
	public native String JNI_GetExtensionDataFromCert(String strKeyPath);
	public native int JNI_GetConnectedUSBKeyType();
	public native String JNI_ImportCnKSaveByPath(byte[] arrCert,
			byte[] arrPrivKey, String strPin, String strPath);
	public native int JNI_SetConf_AddAllowOidList(String strName,
			String strOid);
	public native int JNI_SetConf_AddDenyOidList(String strName,
			String strOid);
	public native int JNI_SetConf_UseDenyList(String strFlag);
	public native int JNI_SetConf_UseAllowList(String strFlag);
	public native String JNI_GetEncodedPrivateKeyInfo(String strKeyPath,
			String strPin);
	public native int JNI_VerifyResponse(String strChallenge,
			String strResponse);
	public native String JNI_MakeChallenge();
	private static String ISSAC_WEB_VERSION = "2.5.0.0";
	/**
	 * Returned by the String-valued wrappers when a Java exception occurred, alongside recording
	 * ERR_JAVA_EXCEPTION as the last error.
	 */
	private static String ERR_STR_JAVA_EXCEPTION = "JavaException";
	private static int ERR_JAVA_EXCEPTION = -500;
	/**
	 * Recorded as the last error by issacwebpro_InputPin when the dialog does not return "OK".
	 */
	private static int ERR_JAVA_CANCEL = -501;
	/**
	 * Storage media codes are distinct powers of two (1, 2, 4, 8, 16) and are passed straight to
	 * the native layer, for example as nMedia in JNI_CopyCert.
	 */
	public static final int STORAGE_HDD = 1;
	public static final int STORAGE_USB = 2;
	public static final int STORAGE_FLOPPY = 4;
	public static final int STORAGE_USBKEY = 8;
	public static final int STORAGE_CPHONE = 16;
	public static final int SSA_CNK_TYPE_PKCS8 = 1;
	public static final int SSA_CNK_TYPE_PKCS12 = 2;
	/**
	 * Set to true by the static initializer only when the marker file exists; nothing else in this
	 * class writes it.
	 */
	public static boolean m_bPrintDebugMessage = false;
	
	/**
	 * Holds this applet so the anonymous PrivilegedAction classes can pass it to the dialogs they
	 * construct.
	 */
	protected IssacWebCMS instanceCMS;
	/**
	 * Carries results out of the doPrivileged actions, because an anonymous class cannot assign a
	 * local variable of the enclosing method; it is overwritten by each such call.
	 */
	String m_strResult;
	int m_intResult;
	boolean m_booleanResult;

	public IssacWebCMS() {
		// Set before JNI_cis_initialize so the field is populated even if native initialization
		// fails.
		this.instanceCMS = this;
		System.out.println("IssacWebCMS() - JNI_cis_initialize");
		// May be null when the launcher class or its field cannot be read; that null is passed on
		// to the native initializer unchanged.
		String strCisPath = getNativePath();
		JNI_cis_initialize("CIS_CC_HMAC_PATH=", strCisPath);
		System.out.println("IssacWebCMS() - JNI_cis_initialize end");
		System.out.println("MultiBrowser V2.5 R3 " + mr.getResourceBundle().getString("IssacWebCMS.version"));
	}
	
	/**
	 * JNLPAppletLauncher가 사용 중이면 이를 통해 라이브러리를 로드하고,
	 * 로드하지 못한 경우 메시지만 출력
	 * 어플릿 컨텍스트에서 library 로드를 위한 API
	 *
	 * @param libraryName 로드한 라이브러리의 이름(확장자 제외)
	 *
	 * @throws java.lang.UnsatisfiedLinkError
	 */
	private static void loadLibraryInternal(String libraryName) throws UnsatisfiedLinkError {
		// Boolean.valueOf yields true only for the text "true" ignoring case; an absent property
		// gives null and therefore false, so nothing is loaded and the failure message at the end
		// is printed.
		String sunAppletLauncher = System.getProperty("sun.jnlp.applet.launcher");
		boolean usingJNLPAppletLauncher = Boolean.valueOf(sunAppletLauncher);

		boolean loaded = false;

		if (usingJNLPAppletLauncher) {
			// use JNLP
			try {
				Class<?> jnlpAppletLauncherClass = Class
						.forName("org.jdesktop.applet.util.JNLPAppletLauncher");
	
				Method jnlpLoadLibraryMethod = jnlpAppletLauncherClass
					.getDeclaredMethod("loadLibrary", String.class);
	
				// A static method is invoked with a null receiver; the launcher does the actual
				// loading of the named library.
				jnlpLoadLibraryMethod.invoke(null, libraryName);
	
				// load successful
				loaded = true;

			} catch (ClassNotFoundException ex) {
                System.err.println("loadLibrary(" + libraryName + ")");
				System.err.println(ex);
                System.err.println("Attempting to use System.loadLibrary instead");
			
			} catch (Exception e) {
				// Reflection wraps failures of the invoked method in InvocationTargetException;
				// unwrapping lets the launcher's own Error or RuntimeException reach the caller
				// as-is, while any other checked exception is wrapped in UnsatisfiedLinkError with
				// the original as cause.
				Throwable t = e;
	
				if (t instanceof InvocationTargetException) {
					t = ((InvocationTargetException) t).getTargetException();
				}
	
				if (t instanceof Error) {
					throw(Error) t;
				} else if (t instanceof RuntimeException) {
					throw(RuntimeException) t;
				}
	
				throw(UnsatisfiedLinkError) new UnsatisfiedLinkError().initCause(e);
			}
		}

		if (!loaded) {
            System.err.println("jnlpLoadLibrary false");
		}
	}  
	
	/**
	 * Reads a private static File field from the launcher by reflection: nativeTmpDir when the OS
	 * name starts with "window", otherwise cisTmpDir. setAccessible bypasses the private modifier,
	 * and any failure, including a null field value, is printed and yields null.
	 */
	private static String getNativePath() {
		try {						
			if(systemOsName.startsWith("window")){
				Class<?> jnlpAppletLauncherClass = Class.forName("org.jdesktop.applet.util.JNLPAppletLauncher");								
							
				Field f = jnlpAppletLauncherClass.getDeclaredField("nativeTmpDir");
				f.setAccessible(true);
							
				File nativeDirFile = (File)f.get(null);								
				
				return nativeDirFile.getAbsolutePath();
			}else{
				Class<?> jnlpAppletLauncherClass = Class.forName("org.jdesktop.applet.util.JNLPAppletLauncher");
								
				Field f = jnlpAppletLauncherClass.getDeclaredField("cisTmpDir");
				f.setAccessible(true);
								
				File nativeDirFile = (File)f.get(null);
				
				return nativeDirFile.getAbsolutePath();
			}	
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}	

	static {
		try {
			System.out.println(System.getProperty("os.name") + " Ver " + System.getProperty("os.version"));
			
			if(systemOsName.startsWith("windows")){
				System.out.println("IssacWebCMS static windows");
				loadLibraryInternal("cis_cc-3.1");
				loadLibraryInternal("cis_ce-3.1");
				loadLibraryInternal("IssacWebCMS_JNI");
			}else{
				System.out.println("IssacWebCMS static not windows");
				loadLibraryInternal("IssacWebCMS_JNI");
			}
		
			String strOS = System.getProperty("os.name");
			File logFile;
			// Tested against the unmodified os.name, so this check is case-sensitive, unlike the
			// lower-cased check above.
			if (strOS.startsWith("Windows")) {
				logFile = new File("c:\\IssacWeb_LogCheck.tmp");
			} else {
				logFile = new File("/tmp/IssacWeb_LogCheck.tmp");
			}
			// Debug output is switched on merely by the presence of this marker file; its contents
			// are never read.
			if (logFile.exists()) {
				m_bPrintDebugMessage = true;
			}
		} catch (Exception e) {
			System.out.println("loadLibraryInternal(IssacWebCMS Error)");
		}
	}

	public String issacwebpro_GetVersion() {
		return ISSAC_WEB_VERSION;
	}

	public int issacwebpro_CheckCertPath(String strCert) {
		try {
			return JNI_CheckCertPath(strCert);
		} catch (Exception e) {
			System.out.println("issacwebpro_CheckCertPath " + e);
			return ERR_JAVA_EXCEPTION;
		}
	}

	public int issacwebpro_GetLastError() {
		try {
			return JNI_GetLastErr();
		} catch (Exception e) {
			System.out.println("issacwebpro_GetLastError " + e);
			return ERR_JAVA_EXCEPTION;
		}
	}

	public void issacwebpro_SetLastError(int nErrCode) {
		try {
			JNI_SetLastErr(nErrCode);
		} catch (Exception e) {
			System.out.println("issacwebpro_SetLastError " + e);
		}
	}
	
	/**
	 * Only the exact text "en" selects English; any other value, including "EN", selects Korean. A
	 * null argument throws inside the try and the method returns an empty string.
	 */
	public String issacwebpro_SetLocale(String strLocale) {		
		try {
			if (strLocale.equals("en")) {
				System.out.println("EN");	
				mr.setM_English("1");
				return "en";
			} else {
				System.out.println("KO");	
				mr.setM_English("0");
				return "ko";
			}		
		} catch (Exception e) {
			System.out.println("issacwebpro_SetLocale " + e);
		}		
		return "";
	}

	public String issacwebpro_MakeConfMessage() {
		// doPrivileged runs the action synchronously, so m_strResult has been written by the time
		// the return below reads it.
		AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				try {
					m_strResult = JNI_MakeConfMessage();
				} catch (Exception e) {
					JNI_SetLastErr(ERR_JAVA_EXCEPTION);
					System.out.println("issacwebpro_MakeConfMessage " + e);
					m_strResult = ERR_STR_JAVA_EXCEPTION;
				}
				return null;
			}
		});
		return m_strResult;
	}

	public String issacwebpro_MakeIRMessage(final String strUserID,
			final String strAuthCode, final String strKeyPolicyID,
			final int nAlgorithm, final int nKeyBitLen,
			final String strParameter, final String strRACertSerialNum,
			final String strRACertIssuerName, final String strCACertSerialNum,
			final String strCACertIssuerName) {
		AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				try {
					// The dialog is shown for the duration of the native call and hidden once the
					// call returns normally.
					MakeIRMessageDialog dlg = new MakeIRMessageDialog(
							new JFrame(), false);
					dlg.setVisible(true);
					// getBytes uses the platform default charset, so the bytes sent to the native
					// layer depend on the client's locale settings.
					m_strResult = JNI_MakeIRMessage(strUserID
							.getBytes(), strAuthCode, strKeyPolicyID,
							nAlgorithm, nKeyBitLen, strParameter,
							strRACertSerialNum, strRACertIssuerName,
							strCACertSerialNum, strCACertIssuerName);
					dlg.setVisible(false);
				} catch (Exception e) {
					JNI_SetLastErr(ERR_JAVA_EXCEPTION);
					System.out.println("issacwebpro_MakeIRMessage " + e);
					m_strResult = ERR_STR_JAVA_EXCEPTION;
				}
				return null;
			}
		});
		return m_strResult;
	}

	public String issacwebpro_MakeKURMessage(String strRACertSerialNum,
			String strRACertIssuerName, String strCACertSerialNum,
			String strCACertIssuerName) {
		try {
			return JNI_MakeKURMessage(strRACertSerialNum,
					strRACertIssuerName, strCACertSerialNum,
					strCACertIssuerName);
		} catch (Exception e) {
			JNI_SetLastErr(ERR_JAVA_EXCEPTION);
			System.out.println("issacwebpro_MakeKURMessage " + e);
		}
		return ERR_STR_JAVA_EXCEPTION;
	}

	public String issacwebpro_MakeRRMessage(String strRACertSerialNum,
			String strRACertIssuerName) {
		try {
			return JNI_MakeRRMessage(strRACertSerialNum,
					strRACertIssuerName);
		} catch (Exception e) {
			JNI_SetLastErr(ERR_JAVA_EXCEPTION);
			System.out.println("issacwebpro_MakeRRMessage " + e);
		}
		return ERR_STR_JAVA_EXCEPTION;
	}

	public String issacwebpro_ResolveRPMessage(String strEncodedRPMsg) {
		try {
			return JNI_ResolveRPMessage(strEncodedRPMsg);
		} catch (Exception e) {
			JNI_SetLastErr(ERR_JAVA_EXCEPTION);
			System.out.println("issacwebpro_ResolveRPMessage " + e);
		}
		return ERR_STR_JAVA_EXCEPTION;
	}

	/**
	 * HDD stores directly. Other media first store on the hard disk, then copy to the chosen
	 * medium and remove the hard-disk copy once the copy succeeds. It returns the copied key path,
	 * an empty string when no device is found or storing or copying yields nothing, or the
	 * exception sentinel.
	 */
	public String issacwebpro_StoreIssuedCert(String strEncodedPKIMsg,
			int nMedia) {
		try {
			if (STORAGE_HDD == nMedia) {
				return JNI_StoreIssuedCert(strEncodedPKIMsg);
			}
			if (STORAGE_USBKEY == nMedia) {
				// A key type of 0 is treated as no USB key connected, and the method returns
				// before anything is stored.
				if (JNI_GetConnectedUSBKeyType() == 0) {
					System.out.println("not connected USB Key");
					return "";
				}
			} else if (STORAGE_FLOPPY == nMedia) {
				String strFloppyList = JNI_FLOPPYGetList();

				// The first listed floppy drive is selected as the USB target, and nMedia is
				// switched to STORAGE_USB so the copy goes to that drive; for example a list of
				// "A:|B:" selects "A:".
				String[] arrFloppyList = SelectStorageDialog.split(strFloppyList, "|");
				if (arrFloppyList.length == 0) {
					System.out.println("not connected FLOOPY disk Drive");

					return "";
				}
				JNI_USBSetDrive(arrFloppyList[0]);
				nMedia = STORAGE_USB;
			}

			String strStoredKeyPath = JNI_StoreIssuedCert(strEncodedPKIMsg);
			// An empty stored path means nothing was stored, so no copy or removal is attempted.
			if (strStoredKeyPath.length() < 1)
				return "";
			String strRet = JNI_CopyCert(strStoredKeyPath, nMedia);
			// The hard-disk copy is removed only once the pair stands on the chosen medium.
			if (strRet.length() >= 1) {
				JNI_RemoveCertFromBigGate(strStoredKeyPath);
				return strRet;
			}
		} catch (Exception e) {
			JNI_SetLastErr(ERR_JAVA_EXCEPTION);
			System.out.println("issacwebpro_StoreIssuedCert " + e);
			return ERR_STR_JAVA_EXCEPTION;
		}
		// Reached when JNI_CopyCert returns an empty string; in that case the hard-disk copy from
		// JNI_StoreIssuedCert is left in place.
		return "";
	}

	public void issacwebpro_InputPin() {
		AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				try {
					InputNewPinDialog dlg = new InputNewPinDialog(
							new JFrame());
					dlg.setVisible(true);
					// Only an "OK" result forwards the entered PIN; any other result records
					// ERR_JAVA_CANCEL so the page can tell a cancel from an exception.
					if (dlg.getRetString().equals("OK"))
						JNI_InputPinNoDlg(dlg.getPin());
					else
						JNI_SetLastErr(ERR_JAVA_CANCEL);
				} catch (Exception e) {
					JNI_SetLastErr(ERR_JAVA_EXCEPTION);
					System.out.println("issacwebpro_InputPin " + e);
				}
				return null;
			}
		});
	}

	public void issacwebpro_InputPinNoDlg(String strPin) {
		try {
			JNI_InputPinNoDlg(strPin);
		} catch (Exception e) {
			JNI_SetLastErr(ERR_JAVA_EXCEPTION);
			System.out.println("issacwebpro_InputPinNoDlg " + e);
		}
	}

	public void issacwebpro_ChangePin(final String strKeyPath) {
		AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				try {
					ChangePinDialog dlg = new ChangePinDialog(
							new JFrame(), instanceCMS, strKeyPath);
					dlg.setVisible(true);
				} catch (Exception e) {
					JNI_SetLastErr(ERR_JAVA_EXCEPTION);
					System.out.println("issacwebpro_ChangePin " + e);
				}
				return null;
			}
		});
	}

	public void issacwebpro_RemoveCnK(String strKeyPath) {
		try {
			// The native return code is stored as the last error instead of being returned, so
			// callers read it through issacwebpro_GetLastError.
			int ret = JNI_RemoveCertFromBigGate(strKeyPath);
			JNI_SetLastErr(ret);
		} catch (Exception e) {
			JNI_SetLastErr(ERR_JAVA_EXCEPTION);
			System.out.println("issacwebpro_RemoveCnK " + e);
		}
	}

	public void issacwebpro_ImportCertToBigGate(String strBase64Cert) {
		try {
			JNI_ImportCert(strBase64Cert);
		} catch (Exception e) {
			JNI_SetLastErr(ERR_JAVA_EXCEPTION);
			System.out.println("issacwebpro_ImportCertToBigGate " + e);
		}
	}

	public String issacwebpro_ImportCnKFileToBigGate(final String strCaption) {
		AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				try {
					ImportCnkDialog dlg = new ImportCnkDialog(new JFrame(), instanceCMS, STORAGE_HDD, strCaption);
					dlg.setVisible(true);
					m_strResult = dlg.getRetString();
				} catch (Exception e) {
					JNI_SetLastErr(ERR_JAVA_EXCEPTION);
					System.out.println("issacwebpro_ImportCnKFileToBigGate " + e);
					m_strResult = ERR_STR_JAVA_EXCEPTION;
				}
				return null;
			}
		});
		return m_strResult;
	}

	public void issacwebpro_ExportCnKFileToBigGate(final String strKeyPath,
			final String strCaption) {
		AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				try {
					ExportCnkDialog dlg = new ExportCnkDialog(new JFrame(), instanceCMS, strKeyPath, strCaption);
					dlg.setVisible(true);
					// A cancelled export is reported by setting the last error to -1; other
					// outcomes leave the last error to whatever the dialog or native code set.
					if (dlg.getRetString().equals("Cancel"))
						JNI_SetLastErr(-1);
				} catch (Exception e) {
					JNI_SetLastErr(ERR_JAVA_EXCEPTION);
					System.out.println("issacwebpro_ExportCnKFileToBigGate " + e);
				}
				return null;
			}
		});
	}

	public String issacwebpro_SelectUserCert(final String strCaption,
			final String strImageURL, final int nStorageType,
			final int nCertType, final int nShowOption) {
		AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				try {
					SelectUserCertDialog dlg = new SelectUserCertDialog(new JFrame(), instanceCMS, 
							strCaption, strImageURL, nStorageType, nCertType, nShowOption);
					dlg.setVisible(true);
					
					System.out.println(dlg.getRetString());
					
					// The dialog's return string is only printed; the selected certificate path is
					// the method's result.
					m_strResult = dlg.getStrCertPath();
				} catch (Exception e) {
					JNI_SetLastErr(ERR_JAVA_EXCEPTION);
					System.out.println("issacwebpro_SelectUserCert " + e);
					m_strResult = ERR_STR_JAVA_EXCEPTION;
				}
				return null;
			}
		});
		return this.m_strResult;
	}

	public String issacwebpro_GetRandomNumFromPrivateKey() {
		AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				try {
					m_strResult = JNI_GetRandomNumFromPrivateKey();
				} catch (Exception e) {
					JNI_SetLastErr(ERR_JAVA_EXCEPTION);
					System.out.println("issacwebpro_GetRandomNumFromPrivateKey " + e);
					m_strResult = ERR_STR_JAVA_EXCEPTION;
				}
				return null;
			}
		});
		return m_strResult;
	}

	public String issacwebpro_MakeResponse(final String strChallenge,
			final String strKeyPath) {
		// Unlike the neighbouring wrappers, the try surrounds doPrivileged itself: an unchecked
		// exception thrown in run propagates out of doPrivileged and is caught here, returning the
		// sentinel directly instead of through m_strResult.
		try {
			AccessController.doPrivileged(new PrivilegedAction() {
				public Object run() {
					m_strResult = JNI_MakeResponse(strChallenge, strKeyPath);
					return null;
				}
			});
		} catch (Exception e) {
			JNI_SetLastErr(ERR_JAVA_EXCEPTION);
			System.out.println("issacwebpro_MakeResponse " + e);
			return ERR_STR_JAVA_EXCEPTION;
		}
		return m_strResult;
	}

	public String issacwebpro_MakeSignature(final String strMsg,
			final String strKeyPath) {
		AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				try {
					m_strResult = JNI_MakeSignature(strMsg, strKeyPath);
				} catch (Exception e) {
					JNI_SetLastErr(ERR_JAVA_EXCEPTION);
					System.out.println("issacwebpro_MakeSignature " + e);
					m_strResult = ERR_STR_JAVA_EXCEPTION;
				}
				return null;
			}
		});
		return m_strResult;
	}

	public void issacwebpro_ChangeMedia(final String strInKeyPath) {
		AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				try {
					SelectStorageDialog dlg = new SelectStorageDialog(new JFrame(),
							instanceCMS, strInKeyPath);
					dlg.setVisible(true);
				} catch (Exception e) {
					JNI_SetLastErr(ERR_JAVA_EXCEPTION);
					System.out.println("issacwebpro_SelectStorage " + e);
				}
				return null;
			}
		});
	}

	public void issacwebpro_ViewCertFromBigGate(final String strKeyPath) {
		AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				try {
					CertViewerDialog dlg = new CertViewerDialog(new JFrame(),
							instanceCMS, strKeyPath);
					dlg.setVisible(true);
				} catch (Exception e) {
					JNI_SetLastErr(ERR_JAVA_EXCEPTION);
					System.out.println("issacwebpro_ViewCertFromBigGate " + e);
				}
				return null;
			}
		});
	}

	public int issacwebpro_GetConnectedUSBKeyType() {
		try {
			return JNI_GetConnectedUSBKeyType();
		} catch (Exception e) {
			JNI_SetLastErr(ERR_JAVA_EXCEPTION);
			System.out.println("issacwebpro_GetConnectedUSBKeyType " + e);
		}
		// Returned only when a Java exception occurred; a return of 0 means no key is connected,
		// as issacwebpro_StoreIssuedCert treats it.
		return -1;
	}

	/**
	 * Created lazily by issacwebpro_SetCPhoneParameter; until that first call isUbikeyInstalled
	 * reports false.
	 */
	JUBIKeyManager jUbiKeyMgr = null;

	/**
	 * Reports only whether the manager object has been created; it does not query any device.
	 */
	public boolean isUbikeyInstalled() {
		if (this.jUbiKeyMgr == null) {
			System.out.println("jUbiKeyMgr 생성실패");
			return false;
		}
		return true;
	}

	public void issacwebpro_SetCPhoneParameter(String paramName,
			String paramValue) {
		// The manager is created on the first parameter call and reused afterwards, so later calls
		// forward their parameters to the same instance.
		if (this.jUbiKeyMgr == null) {
			this.jUbiKeyMgr = new JUBIKeyManager();
			this.jUbiKeyMgr.setParentDlg(null);
		}
		if (isUbikeyInstalled())
			this.jUbiKeyMgr.setUBIKeyParam(paramName, paramValue);
	}

	public int issacwebpro_SetConf_AddAllowOidList(String strName,
			String strOid) {
		try {
			// Returns the native status directly; -1 is returned only when a Java exception
			// occurred, with -500 recorded as the last error.
			return JNI_SetConf_AddAllowOidList(strName, strOid);
		} catch (Exception e) {
			JNI_SetLastErr(ERR_JAVA_EXCEPTION);
			System.out.println("issacwebpro_SetConf_AddAllowOidList " + e);
		}
		return -1;
	}

	public int issacwebpro_SetConf_AddDenyOidList(String strName,
			String strOid) {
		try {
			return JNI_SetConf_AddDenyOidList(strName, strOid);
		} catch (Exception e) {
			JNI_SetLastErr(ERR_JAVA_EXCEPTION);
			System.out.println("issacwebpro_SetConf_AddDenyOidList " + e);
		}
		return -1;
	}

	public int issacwebpro_SetConf_UseDenyList(String strFlag) {
		try {
			return JNI_SetConf_UseDenyList(strFlag);
		} catch (Exception e) {
			JNI_SetLastErr(ERR_JAVA_EXCEPTION);
			System.out.println("issacwebpro_SetConf_UseDenyList " + e);
		}
		return -1;
	}

	public int issacwebpro_SetConf_UseAllowList(String strFlag) {
		try {
			return JNI_SetConf_UseAllowList(strFlag);
		} catch (Exception e) {
			JNI_SetLastErr(ERR_JAVA_EXCEPTION);
			System.out.println("issacwebpro_SetConf_UseAllowList " + e);
		}
		return -1;
	}

	/**
	 * Returns the native encoding of the private key for the given path and PIN, or the exception
	 * sentinel string.
	 */
	public String issacwebpro_GetEncodedPrivateKeyInfo(String strKeyPath, String strPin) {
		try {
			return JNI_GetEncodedPrivateKeyInfo(strKeyPath, strPin);
		} catch (Exception e) {
			JNI_SetLastErr(ERR_JAVA_EXCEPTION);
			System.out.println("issacwebpro_GetEncodedPrivateKeyInfo " + e);
		}
		return ERR_STR_JAVA_EXCEPTION;
	}
	
	/**
	 * Returns the native verification code for the challenge and response pair; -1 means a Java
	 * exception occurred rather than a failed check.
	 */
	public int issacwebpro_VerifyResponse(String strChallenge, String strResponse) {
		try {
			return JNI_VerifyResponse(strChallenge, strResponse);
		} catch (Exception e) {
			JNI_SetLastErr(ERR_JAVA_EXCEPTION);
			System.out.println("issacwebpro_VerifyResponse " + e);
		}
		return -1;
	}
	
	public String issacwebpro_MakeChallenge() {
		try {
			return JNI_MakeChallenge();
		} catch (Exception e) {
			JNI_SetLastErr(ERR_JAVA_EXCEPTION);
			System.out.println("issacwebpro_MakeChallenge " + e);
		}
		return ERR_STR_JAVA_EXCEPTION;
	}
}
