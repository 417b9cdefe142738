/*
 * Shows a modal dialog that describes one X.509 certificate on three tabs: a general summary, a
 * table of fields with a detail pane, and a certification-path tree. The one-argument constructor
 * reads DER bytes from a file path, and the three-argument constructor gets them from m_CMS for a
 * key path. Both parse the bytes with CertificateFactory and fill the summary labels.
 * setTableComponents then builds m_TableComponents, which backs jTable1. Selecting a row or a
 * combo entry copies a field's detail text into the detail area. The three-argument constructor
 * also splits a '|'-separated verification string into a chain of certInfo nodes, drawn by
 * MyRenderer with status icons, plus a message from FormatErrMessage. initGUI must run before any
 * label is filled, because it creates those components.
 */
package elbevo.issacweb.pro.client;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Enumeration;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

public class CertViewerDialog extends JDialog{
	private JPanel jPanel1;
	private JLabel jLabel_SerialNum;
	private JButton jButton_OK;
	private JLabel jLabel_PubKeyType;
	private JTable jTable1;
	private JScrollPane jScrollPane1;
	private JTextArea jTextArea_Detail;
	private JLabel jLabel_DateTo;
	private JLabel jLabel_DateFrom;
	private JLabel jLabel_Date;
	private JLabel jLabel_Issuer;
	private JLabel jLabel_Subject;
	private JLabel jLabel_Image;
	private JPanel jPanel5;
	private JPanel jPanel4;
	private JPanel jPanel3;
	private JTabbedPane jTabbedPane1;
	private JPanel jPanel2;
	private JPanel jPanel6;

	/**
	 * Both constructors assign this before initGUI, which reads every caption through it, so the
	 * assignment must stay first.
	 */
	MessageResource mr = null;
		/**
		 * setTableComponents calls this whenever its type argument is not 1, so it must be
		 * non-null before a full or extension-only table is built.
		 */
		private IssacWebCMS m_CMS;
	/**
	 * This path is passed to each m_CMS call and is passed again on every combo-box change to
	 * rebuild the table.
	 */
	private String m_strKeyPath;
	/**
	 * The parsed certificate. setTableComponents reads it for every general row, so it must be set
	 * before the table is first built.
	 */
	private X509Certificate m_cert;
	/**
	 * This is a cast of the certificate key. A non-RSA key throws ClassCastException, so the catch
	 * block prints the trace and every later step of the constructor is skipped.
	 */
	private RSAPublicKey m_pubKey;
	/**
	 * Only the CN value of the issuer DN, shown on the summary tab and in table row 3. The full DN
	 * goes into the detail column.
	 */
	private String m_strIssuerSimple;
	private String m_strSubjectSimple;
	/**
	 * Each row is {field name, short value, detail text}. The table model gets only two column
	 * names, so DefaultTableModel shows columns 0 and 1. The selection handlers read column 2 from
	 * this array directly, so its row order must match the model's rows.
	 */
	private String [][] m_TableComponents;
	private JComboBox jComboBox_Detail1;
	private JLabel jLabel_Detail;
	private JLabel jLabel6;
	private JTextArea jTextArea_CertPath1;
	private JTree jTree_CertPath1;
	private JLabel jLabel_CertPath1;
	private JScrollPane jScrollPane_CertPath1;
	private JScrollPane jScrollPane4;
	private JScrollPane jScrollPane3;	
	private JLabel jLabel5;
	private JLabel jLabel4;
	private JLabel jLabel3;
	private JLabel jLabel2;
	private JLabel jLabel1;
	/**
	 * This is a four-column working copy whose last column is always set to the empty string.
	 * setTableComponents copies its first three columns into m_TableComponents.
	 */
	private String[][] m_TableCmpGeneral;
	private JScrollPane jScrollPane2;
	
	/**
	 * Pads an odd-length hex string with one leading zero so the digits pair into whole bytes. For
	 * example, "a1f" becomes "0a1f" and "0a1f" is returned unchanged. A null argument throws
	 * NullPointerException at length().
	 */
	private static String GetCertiSerial(String serial) {
		String CertiSerial = serial;
		int cntStr = CertiSerial.length();
		
		if(cntStr % 2 == 1) {
			CertiSerial = "0"+CertiSerial;
		}
		return CertiSerial;
	}
	
	/**
	 * Output goes to standard out only while the static debug flag is true, so these calls cost
	 * nothing else when it is off.
	 */
	private static void debugstr(String message) {
		if (IssacWebCMS.m_bPrintDebugMessage == true) {
			System.out.println(message);
		}
	}

	/**
	 * User object for each path-tree node. certStatus holds GOOD_CERTIFICATE, BAD_CERTIFICATE or
	 * NOT_CHECKED_CERTIFICATE and selects the icon in MyRenderer.
	 */
	private class certInfo {
		public int certStatus;
		public String certName;
		
		public certInfo(String name, int status) {
			certName = name;
			certStatus = status;
		}
		
		/**
		 * DefaultMutableTreeNode.toString returns its user object's toString, so this name is the
		 * text the JTree shows for the node.
		 */
		public String toString() {
			return certName;
		}
	}
     /**
     * Displays this JDialog
     */
	public static void main(String[] args) {
	    // Builds a throwaway owner frame and the file-based dialog on the event thread. The dialog
	    // is modal, so setVisible does not return until it is closed.
	    SwingUtilities.invokeLater(new Runnable() {
	    	public void run() {
	    		JFrame frame = new JFrame();
	    		CertViewerDialog inst = new CertViewerDialog(frame);
	    		inst.setVisible(true);
	    	}
	    });
	    
	}
	
	/**
	 * These are matched against the errType field of the verification result in FormatErrMessage.
	 * Any value without a case there, -991 included, falls to the default message.
	 */
	private final int SSA_CERT_PATH_INVALID_SIG					= -1000;
	private final int SSA_CERT_PATH_INVALID_TIME				= -999;
	private final int SSA_CERT_PATH_INVALID_ISSUER				= -998;
	private final int SSA_CERT_PATH_INVALID_STATUS				= -997;
	private final int SSA_CERT_PATH_UNKNOWN_CRITICAL_EXTENSION	= -996;
	private final int SSA_CERT_PATH_NO_ACCEPTABLE_POLICY		= -995;
	private final int SSA_CERT_PATH_INVALID_NAME_CONSTRAINTS	= -994;
	private final int SSA_CERT_PATH_INVALID_BASIC_CONSTRAINTS	= -993;
	private final int SSA_CERT_PATH_INVALID_KEYUSAGE			= -992;
	
	private final int SSA_CERT_PATH_INVALID_INPUT				= -991;
	
	/**
	 * These status values are stored in certInfo.certStatus and read back by MyRenderer to pick
	 * each node's icon.
	 */
	public final int GOOD_CERTIFICATE = 0;
	public final int BAD_CERTIFICATE = 1;
	public final int NOT_CHECKED_CERTIFICATE = 2;
	
	/**
	 * Maps an extension name from the extension data to its localized caption under a resource key
	 * of the form "certi_extension." plus the name. The match ignores case, so "ID-CE-KEYUSAGE"
	 * finds the keyUsage caption. The key always uses the spelling written here, not the input's
	 * casing. Any name with no branch, including a raw OID string, is returned unchanged as the
	 * caption.
	 */
	private String formatExtensionName(String extName) {
		String convertedExtName;
		if (extName.equalsIgnoreCase("id-ce-authorityKeyIdentifier")) {
			convertedExtName = mr.getResourceBundle().getString("certi_extension.id-ce-authorityKeyIdentifier");
		} else if (extName.equalsIgnoreCase("id-ce-basicConstraints")) {
			convertedExtName = mr.getResourceBundle().getString("certi_extension.id-ce-basicConstraints");
		} else if (extName.equalsIgnoreCase("id-ce-cRLDistributionPoints")) {
			convertedExtName = mr.getResourceBundle().getString("certi_extension.id-ce-cRLDistributionPoints");
		} else if (extName.equalsIgnoreCase("id-ce-cRLNumber")) {
			convertedExtName = mr.getResourceBundle().getString("certi_extension.id-ce-cRLNumber");
		} else if (extName.equalsIgnoreCase("id-ce-certificateIssuer")) {
			convertedExtName = mr.getResourceBundle().getString("certi_extension.id-ce-certificateIssuer");
		} else if (extName.equalsIgnoreCase("id-ce-certificatePolicies")) {
			convertedExtName = mr.getResourceBundle().getString("certi_extension.id-ce-certificatePolicies");
		} else if (extName.equalsIgnoreCase("id-ce-deltaCRLIndicator")) {
			convertedExtName = mr.getResourceBundle().getString("certi_extension.id-ce-deltaCRLIndicator");
		} else if (extName.equalsIgnoreCase("id-ce-extKeyUsage")) {
			convertedExtName = mr.getResourceBundle().getString("certi_extension.id-ce-extKeyUsage");
		} else if (extName.equalsIgnoreCase("id-ce-holdInstructionCode")) {
			convertedExtName = mr.getResourceBundle().getString("certi_extension.id-ce-holdInstructionCode");
		} else if (extName.equalsIgnoreCase("id-ce-invalidityDate")) {
			convertedExtName = mr.getResourceBundle().getString("certi_extension.id-ce-invalidityDate");
		} else if (extName.equalsIgnoreCase("id-ce-issuerAltName")) {
			convertedExtName = mr.getResourceBundle().getString("certi_extension.id-ce-issuerAltName");
		} else if (extName.equalsIgnoreCase("id-ce-issuingDistributionPoint")) {
			convertedExtName = mr.getResourceBundle().getString("certi_extension.id-ce-issuingDistributionPoint");
		} else if (extName.equalsIgnoreCase("id-ce-keyUsage")) {
			convertedExtName = mr.getResourceBundle().getString("certi_extension.id-ce-keyUsage");
		} else if (extName.equalsIgnoreCase("id-ce-nameConstraints")) {
			convertedExtName = mr.getResourceBundle().getString("certi_extension.id-ce-nameConstraints");
		} else if (extName.equalsIgnoreCase("id-ce-policyConstraints")) {
			convertedExtName = mr.getResourceBundle().getString("certi_extension.id-ce-policyConstraints");
		} else if (extName.equalsIgnoreCase("id-ce-policyMappings")) {
			convertedExtName = mr.getResourceBundle().getString("certi_extension.id-ce-policyMappings");
		} else if (extName.equalsIgnoreCase("id-ce-privateKeyUsagePeroid")) {
			convertedExtName = mr.getResourceBundle().getString("certi_extension.id-ce-privateKeyUsagePeroid");
		} else if (extName.equalsIgnoreCase("id-ce-reasonCode")) {
			convertedExtName = mr.getResourceBundle().getString("certi_extension.id-ce-reasonCode");
		} else if (extName.equalsIgnoreCase("id-ce-subjectAltName")) {
			convertedExtName = mr.getResourceBundle().getString("certi_extension.id-ce-subjectAltName");
		} else if (extName.equalsIgnoreCase("id-ce-subjectDirectoryAttributes")) {
			convertedExtName = mr.getResourceBundle().getString("certi_extension.id-ce-subjectDirectoryAttributes");
		} else if (extName.equalsIgnoreCase("id-ce-subjectKeyIdentifier")) {
			convertedExtName = mr.getResourceBundle().getString("certi_extension.id-ce-subjectKeyIdentifier");
		} else if (extName.equalsIgnoreCase("id-ce-targetInformation")) {
			convertedExtName = mr.getResourceBundle().getString("certi_extension.id-ce-targetInformation");
		} else if (extName.equalsIgnoreCase("netscape")) {
			convertedExtName = mr.getResourceBundle().getString("certi_extension.netscape");
		} else if (extName.equalsIgnoreCase("netscape_base_url")) {
			convertedExtName = mr.getResourceBundle().getString("certi_extension.netscape_base_url");
		} else if (extName.equalsIgnoreCase("netscape_cert_extension")) {
			convertedExtName = mr.getResourceBundle().getString("certi_extension.netscape_cert_extension");
		} else if (extName.equalsIgnoreCase("netscape_cert_type")) {
			convertedExtName = mr.getResourceBundle().getString("certi_extension.netscape_cert_type");
		} else if (extName.equalsIgnoreCase("netscape_renewal_url")) {
			convertedExtName = mr.getResourceBundle().getString("certi_extension.netscape_renewal_url");
		} else if (extName.equalsIgnoreCase("netscape_revocation_url")) {
			convertedExtName = mr.getResourceBundle().getString("certi_extension.netscape_revocation_url");
		} else if (extName.equalsIgnoreCase("id-pe-authorityInfoAccess")) {
			convertedExtName = mr.getResourceBundle().getString("certi_extension.id-pe-authorityInfoAccess");
		} else {
			// An unrecognized name is shown as it is, so new extensions still get a row, just
			// without a translated caption.
			convertedExtName = extName;
		}
		return convertedExtName;
	}
	
	/**
	 * The model root must be a DefaultMutableTreeNode, because the recursion casts every path
	 * component to that type. The constructor calls this only when the root is non-null.
	 */
	public void expandAll(JTree tree, boolean expand) {
	    DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();

	    // Traverse tree from root
	    expandAll(tree, new TreePath(root), expand);
	}
	/**
	 * Works depth-first: it recurses into every child path before expanding or collapsing this
	 * one, so the whole subtree is visited. For the single chain built by the constructor, this
	 * expands every node from the leaf up to the root.
	 */
	private void expandAll(JTree tree, TreePath parent, boolean expand) {
	    // Traverse children
	    DefaultMutableTreeNode node = (DefaultMutableTreeNode) parent.getLastPathComponent();
	    if (node.getChildCount() >= 0) {
	        for (Enumeration<?> e=node.children(); e.hasMoreElements(); ) {
	            DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
	            TreePath path = parent.pathByAddingChild(n);
	            expandAll(tree, path, expand);
	        }
	    }

	    // Expansion or collapse must be done bottom-up
	    if (expand) {
	        tree.expandPath(parent);
	    } else {
	        tree.collapsePath(parent);
	    }
	}
	
	/**
	 * With errStatus 2 (revoked), the revoked text is joined to a reason text. For example, reason
	 * 1 gives the revoked text followed by the key-compromise text. With errStatus 3 (unknown),
	 * the reason alone picks the text. Reasons 0 to 8 each have their own message. Any other
	 * status, or a reason without a case, gives the program-error text. Revoked reason 7 has no
	 * case, so it ends in the program-error text after the revoked prefix.
	 */
	private String FormatStatusErrorMessage(int errStatus, int errReason) {		
		String strMessage;

		final int SSA_CERTSTATUS_REVOKED = 2;
		final int SSA_CERTSTATUS_UNKNOWN = 3;
		
		final int SSA_unspecified           				= 0;
		final int	SSA_keyCompromise               		= 1;
		final int	SSA_cACompromise                		= 2;
		final int	SSA_affiliationChanged          		= 3;
		final int	SSA_superseded                  		= 4;
		final int	SSA_cessationOfOperation        		= 5;
		final int	SSA_certificateHold             		= 6;
		final int SSA_removeFromCRL                       = 8;
		
		final int SSA_failToGetStatusInfo					= 0;
		final int SSA_cannotFindMethod					= 1;
		final int SSA_invalidOperation					= 2;
		final int SSA_invalidCDP							= 3;
		final int SSA_cannotGetCRL						= 4;
		final int SSA_invalidCRL							= 5;
		final int SSA_invalidOCSPServer					= 6;
		final int SSA_cannotConnectOCSP					= 7;
		final int SSA_invalidOCSPResponse					= 8;
		
		// Status 0 shares the default branch, so a status-type error whose status field is 0 shows
		// only the program-error text.
		switch(errStatus){
		case SSA_CERTSTATUS_REVOKED:
			strMessage = mr.getResourceBundle().getString("certi.certpath_err_SSA_revoked_certificate");
			switch(errReason) {
			case SSA_unspecified:
					strMessage += mr.getResourceBundle().getString("certi.certpath_err_SSA_unspecified");
					break;
			case SSA_keyCompromise:
					strMessage += mr.getResourceBundle().getString("certi.certpath_err_SSA_keyCompromise");
					break;
			case SSA_cACompromise:
					strMessage += mr.getResourceBundle().getString("certi.certpath_err_SSA_cACompromise");
					break;
			case SSA_affiliationChanged:
					strMessage += mr.getResourceBundle().getString("certi.certpath_err_SSA_affiliationChanged");
					break;
			case SSA_superseded:
					strMessage += mr.getResourceBundle().getString("certi.certpath_err_SSA_superseded");
					break;
			case SSA_cessationOfOperation:
					strMessage += mr.getResourceBundle().getString("certi.certpath_err_SSA_cessationOfOperation");
					break;
			case SSA_certificateHold:
					strMessage += mr.getResourceBundle().getString("certi.certpath_err_SSA_certificateHold");
					break;
			case SSA_removeFromCRL:
					strMessage += mr.getResourceBundle().getString("certi.certpath_err_SSA_removeFromCRL");
					break;				
			default:
				strMessage += mr.getResourceBundle().getString("certi.certpath_err_PROGRAM_ERROR");
				break;
			}			
			break;
		case SSA_CERTSTATUS_UNKNOWN:
			switch(errReason) {
			case SSA_failToGetStatusInfo:
					strMessage = mr.getResourceBundle().getString("certi.certpath_err_SSA_failToGetStatusInfo");
					break;
			case SSA_cannotFindMethod:
					strMessage = mr.getResourceBundle().getString("certi.certpath_err_SSA_cannotFindMethod");
					break;
			case SSA_invalidOperation:
					strMessage = mr.getResourceBundle().getString("certi.certpath_err_SSA_invalidOperation");
					break;
			case SSA_invalidCDP:
					strMessage = mr.getResourceBundle().getString("certi.certpath_err_SSA_invalidCDP");
					break;
			case SSA_cannotGetCRL:
					strMessage = mr.getResourceBundle().getString("certi.certpath_err_SSA_cannotGetCRL");
					break;
			case SSA_invalidCRL:
					strMessage = mr.getResourceBundle().getString("certi.certpath_err_SSA_invalidCRL");
					break;
			case SSA_invalidOCSPServer:
					strMessage = mr.getResourceBundle().getString("certi.certpath_err_SSA_invalidOCSPServer");
					break;
			case SSA_cannotConnectOCSP:
					strMessage = mr.getResourceBundle().getString("certi.certpath_err_SSA_cannotConnectOCSP");
					break;
			case SSA_invalidOCSPResponse:
					strMessage = mr.getResourceBundle().getString("certi.certpath_err_SSA_invalidOCSPResponse");
					break;
			default:
				strMessage = mr.getResourceBundle().getString("certi.certpath_err_PROGRAM_ERROR");
				break;
			}			
			break;
		case 0:
		default:
			strMessage = mr.getResourceBundle().getString("certi.certpath_err_PROGRAM_ERROR");
			break;
		}

		return strMessage;
	}
	
	/**
	 * The text is chosen by errType alone. Only the status case also uses errStatus and errReason,
	 * through FormatStatusErrorMessage. For example, errType -997 with status 3 and reason 7
	 * produces the cannot-connect-to-OCSP text.
	 */
	private String FormatErrMessage(int errCode, int errType, int errStatus, int errReason) {
		String strMessage;
		
		switch(errType) {
		case SSA_CERT_PATH_INVALID_SIG:
			strMessage = mr.getResourceBundle().getString("certi.certpath_err_INVALID_SIG");
			break;
		case SSA_CERT_PATH_INVALID_TIME:
			strMessage = mr.getResourceBundle().getString("certi.certpath_err_expired_or_not_yet");
			break;
		case SSA_CERT_PATH_INVALID_ISSUER:
			strMessage = mr.getResourceBundle().getString("certi.certpath_err_INVALID_ISSUER");
			break;
		case SSA_CERT_PATH_INVALID_STATUS:
			strMessage = FormatStatusErrorMessage(errStatus, errReason);
			break;
		case SSA_CERT_PATH_UNKNOWN_CRITICAL_EXTENSION:
			strMessage = mr.getResourceBundle().getString("certi.certpath_err_UNKNOWN_CRITICAL_EXTENSION");
			break;
		case SSA_CERT_PATH_NO_ACCEPTABLE_POLICY:
			strMessage = mr.getResourceBundle().getString("certi.certpath_err_NO_ACCEPTABLE_POLICY");
			break;
		case SSA_CERT_PATH_INVALID_NAME_CONSTRAINTS:
			strMessage = mr.getResourceBundle().getString("certi.certpath_err_INVALID_NAME_CONSTRAINTS");
			break;
		case SSA_CERT_PATH_INVALID_BASIC_CONSTRAINTS:
			strMessage = mr.getResourceBundle().getString("certi.certpath_err_INVALID_BASIC_CONSTRAINTS");
			break;
		case SSA_CERT_PATH_INVALID_KEYUSAGE:
			strMessage = mr.getResourceBundle().getString("certi.certpath_err_INVALID_KEYUSAGE");
			break;
		default:
			strMessage = mr.getResourceBundle().getString("certi.certpath_err_PROGRAM_ERROR");
			break;
		}
		return strMessage;
	}
	
	/**
	 * Builds the dialog from a DER file at a fixed path instead of from m_CMS, and shows no
	 * certification path. The path tab keeps its empty scroll panes.
	 */
	public CertViewerDialog(JFrame frame) {
		super(frame, true);
		
		mr =  	MessageResource.getInstance();
	
		initGUI();
		
		// This runs after initGUI has set the final size, so the centering uses that size. For
		// example, a 1920x1080 screen and a 480x440 dialog put the top-left corner at (720, 320).
		Toolkit tk = Toolkit.getDefaultToolkit() ;
		Dimension screenSize = tk.getScreenSize() ;
		setLocation((screenSize.width - getSize().width)/2 ,(screenSize.height - getSize().height)/2);
			
		try
		{
			File file = new File("c://0FD92CAF8B33B1B2B4F1151C9D786162E19B1427_10078.der");
			byte [] arrCert = null;
			
			// If the path is not a regular file, arrCert stays null. Building the byte stream then
			// fails, and the catch block only prints the trace, so the labels keep their initGUI
			// captions.
			if (file.isFile() == true) {
				FileInputStream in = new FileInputStream(file);
				FileChannel fc = in.getChannel();
				// The buffer is sized to the file length. flip sets the limit to the bytes
				// actually read, so arrCert gets exactly that many bytes.
				ByteBuffer bbuffer = ByteBuffer.allocateDirect ( (int) fc.size() );
				fc.read ( bbuffer );
				bbuffer.flip();
				arrCert = new byte[bbuffer.limit()];
				bbuffer.get ( arrCert );
				in.close();
			}
			
			ByteArrayInputStream certStream = new ByteArrayInputStream (arrCert);
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			m_cert = (X509Certificate) cf.generateCertificate(certStream);

			// Takes the text after the first "CN=" up to the next ", " or the end of the DN, wherever
			// the CN stands. If "CN=" is missing, indexOf returns -1 and the start becomes 2.
			m_strIssuerSimple = m_cert.getIssuerDN().toString().substring(m_cert.getIssuerDN().toString().indexOf("CN=")+3).split(", ")[0];
			m_strSubjectSimple = m_cert.getSubjectDN().toString().substring(m_cert.getSubjectDN().toString().indexOf("CN=")+3).split(", ")[0];
			
			jLabel_Issuer.setText(mr.getResourceBundle().getString("certi.issuser"));
			jLabel1.setText(" : " + m_strIssuerSimple);

			jLabel_Subject.setText(mr.getResourceBundle().getString("certi.subject"));
			jLabel2.setText(" : " + m_strSubjectSimple);

			jLabel_SerialNum.setText(mr.getResourceBundle().getString("certi.serial"));
			// This constructor shows the hex serial without padding, so serial 255 shows as "ff".
			// The table row uses GetCertiSerial and shows the same value padded when its length is
			// odd.
			jLabel3.setText(" : " + m_cert.getSerialNumber().toString(16));
			
			m_pubKey = (RSAPublicKey)m_cert.getPublicKey();
			jLabel_PubKeyType.setText(mr.getResourceBundle().getString("certi.ptype"));
			// The key size is the hex length of the modulus times four. For example, a 512-digit
			// modulus shows as RSA(2048). toString(16) drops leading zero digits, so the result is
			// always a multiple of 4.
			jLabel4.setText(" : " + m_cert.getPublicKey().getAlgorithm() + "("+ (m_pubKey.getModulus().toString(16).length() * 4)  + ")");

			// jLabel5 only supplies the colon between the validity caption and the two date
			// labels.
			jLabel5.setText( ":");
			jLabel_DateFrom.setText(m_cert.getNotBefore().toString() + " " + mr.getResourceBundle().getString("certi.from"));
			jLabel_DateTo.setText(m_cert.getNotAfter().toString() + " " + mr.getResourceBundle().getString("certi.to"));
			
			// Type 0 builds the general rows followed by one row per extension.
			setTableComponents("c://0FD92CAF8B33B1B2B4F1151C9D786162E19B1427_10078.der", 0);
			
			// A new model replaces the empty one from initGUI. Both columns report not editable,
			// so the table can only be selected and never edited.
			jTable1.setModel(new DefaultTableModel(
					m_TableComponents,
					new String[] { mr.getResourceBundle().getString("certi.field"), mr.getResourceBundle().getString("certi.value") }
					) {
				boolean[] canEdit = new boolean [] {
						false, false
				};

				public boolean isCellEditable(int rowIndex, int columnIndex) {
					return canEdit [columnIndex];
				}
			});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Builds the dialog for a key path. The certificate bytes, the extension list and the path
	 * verification all come from m_CMS using m_strKeyPath.
	 */
	public CertViewerDialog(JFrame frame, IssacWebCMS m_CMS, String m_strKeyPath) {
		super(frame, true);
		
		mr =  	MessageResource.getInstance();
		
		this.m_CMS = m_CMS;
		this.m_strKeyPath = m_strKeyPath;

		initGUI();
		
		Toolkit tk = Toolkit.getDefaultToolkit() ;
		Dimension screenSize = tk.getScreenSize() ;
		setLocation((screenSize.width - getSize().width)/2 ,(screenSize.height - getSize().height)/2);
				
		try
		{			
			byte [] arrCert = null;
			
			
			// With a null m_CMS, arrCert stays null, the stream construction fails, and the catch
			// block skips everything that follows.
			if (m_CMS != null)
				arrCert = m_CMS.JNI_GetCertStream(m_strKeyPath);
			
			ByteArrayInputStream certStream = new ByteArrayInputStream (arrCert);
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			m_cert = (X509Certificate) cf.generateCertificate(certStream);

			m_strIssuerSimple = m_cert.getIssuerDN().toString().substring(m_cert.getIssuerDN().toString().indexOf("CN=")+3).split(", ")[0];
			m_strSubjectSimple = m_cert.getSubjectDN().toString().substring(m_cert.getSubjectDN().toString().indexOf("CN=")+3).split(", ")[0];

			jLabel_Issuer.setText(mr.getResourceBundle().getString("certi.issuser"));
			jLabel1.setText(" : " + m_strIssuerSimple);

			jLabel_Subject.setText(mr.getResourceBundle().getString("certi.subject"));
			jLabel2.setText(" : " + m_strSubjectSimple);

			jLabel_SerialNum.setText(mr.getResourceBundle().getString("certi.serial"));
			// The padded serial keeps the summary label and table row 1 showing identical text.
			jLabel3.setText(" : " + GetCertiSerial(m_cert.getSerialNumber().toString(16)));

			m_pubKey = (RSAPublicKey)m_cert.getPublicKey();
			jLabel_PubKeyType.setText(mr.getResourceBundle().getString("certi.ptype"));
			jLabel4.setText(" : " + m_cert.getPublicKey().getAlgorithm() + "("+ (m_pubKey.getModulus().toString(16).length() * 4)  + ")");

			jLabel5.setText( ":");
			
			jLabel_DateFrom.setText(m_cert.getNotBefore().toString() + " " + mr.getResourceBundle().getString("certi.from"));
			jLabel_DateTo.setText(m_cert.getNotAfter().toString() + " " + mr.getResourceBundle().getString("certi.to"));
			
            // This success text stays in place unless verification reports an issuer that was not
            // found, or a nonzero errCode.
            String strMessage = mr.getResourceBundle().getString("certi.certpath_certificate_ok");
			if (m_CMS != null) {
				debugstr("VerifyKeyPath: " + m_strKeyPath);
				String strVerifyResult = m_CMS.JNI_VerifyCert(m_strKeyPath);
				debugstr("VerifyCert: " + strVerifyResult);
                debugstr("Ret: " + m_CMS.JNI_GetLastErr());
            	
				// The class "[|]" matches a literal bar, because a bare "|" is regex alternation.
				// Fields 0 to 5 are ret, errCode, errType, the index of the failing certificate,
				// its status and its reason. Field 6 is never read, and names start at field 7. A
				// non-numeric field or fewer than six fields throws here, and the catch block then
				// skips the tree and the table.
				String [] values = strVerifyResult.split("[|]");
				int ret = Integer.parseInt(values[0]);
				int errCode = Integer.parseInt(values[1]);
				int errType = Integer.parseInt(values[2]);
				int errCertNum = Integer.parseInt(values[3]);
				int errCertStatus = Integer.parseInt(values[4]);
				int errCertReason = Integer.parseInt(values[5]);
				int START_CERTIFICATE_LIST = 7;
				// This is the index of the last name. With fields 7, 8 and 9 present,
				// values.length is 10 and this is 9.
				int END_OF_CERTIFICATE_LIST = values.length - 1; 
				int ER_SSA_CHECK_CANNOT_FIND_ISSUER = -971;
				
				DefaultMutableTreeNode node = null;
				DefaultMutableTreeNode root = null;
				
				
				// When no issuer is found, the last name in the list becomes the root, and the
				// earlier names are chained beneath it in reverse order. The root gets
				// BAD_CERTIFICATE (fail icon) and every other node gets NOT_CHECKED_CERTIFICATE
				// (gray icon). For example, with names at fields 7, 8 and 9, the root is field 9,
				// then field 8, then field 7.
				if (ER_SSA_CHECK_CANNOT_FIND_ISSUER == ret) {
					root = new DefaultMutableTreeNode(new certInfo(values[END_OF_CERTIFICATE_LIST], BAD_CERTIFICATE));
					if (END_OF_CERTIFICATE_LIST > START_CERTIFICATE_LIST) {
						boolean bFirst = true;
						for (int i = END_OF_CERTIFICATE_LIST-1; i >= START_CERTIFICATE_LIST; i--) {
							DefaultMutableTreeNode node2 = new DefaultMutableTreeNode(new certInfo(values[i], NOT_CHECKED_CERTIFICATE));
							if (bFirst == true) {
								bFirst = false;
								root.add(node2);
							} else {
								node.add(node2);
							}
							node = node2;
						}
					}
					
					strMessage = mr.getResourceBundle().getString("certi.certpath_err_issuer_not_found");
				} else if (ret==0 /*no error*/) {
					// Names are chained in list order from field 7 down. count is each name's
					// position in the chain, compared with errCertNum. Nodes before the failing
					// one get GOOD_CERTIFICATE, the failing one gets BAD_CERTIFICATE, and all
					// nodes after it get NOT_CHECKED_CERTIFICATE. For example, with names at
					// fields 7, 8 and 9, errCertNum 1 and a nonzero errCode, field 7 is GOOD,
					// field 8 is BAD and field 9 is NOT_CHECKED.
					int count = 0;	// index
					boolean bErrChecked = false;	// error checked or not
					
					// The root counts as the failing certificate only when errCertNum is 0 and
					// errCode is nonzero.
					if (count == errCertNum && errCode != 0) {
						bErrChecked = true;
					}
					// At least one name is required here. A result with only seven fields throws
					// ArrayIndexOutOfBoundsException, and the catch block handles it.
					root = new DefaultMutableTreeNode(new certInfo(values[START_CERTIFICATE_LIST], (bErrChecked == false)?GOOD_CERTIFICATE:BAD_CERTIFICATE));
					count++;					
					
					if (values.length > START_CERTIFICATE_LIST) {
						// node always points at the deepest node so far, so each name becomes the
						// only child of the one before it.
						node = root;
						for (int i = START_CERTIFICATE_LIST + 1; i < values.length; i++) {							
							DefaultMutableTreeNode node2;
							
							if (bErrChecked == false) {
								if (count == errCertNum) {
									node2 = new DefaultMutableTreeNode(new certInfo(values[i], BAD_CERTIFICATE));
									bErrChecked = true;
								} else {
									node2 = new DefaultMutableTreeNode(new certInfo(values[i], GOOD_CERTIFICATE));
								}
							} else {
								node2 = new DefaultMutableTreeNode(new certInfo(values[i], NOT_CHECKED_CERTIFICATE));
							}
							
							node.add(node2);
							node = node2;
							count++;
						}
					}
					
					// With errCode 0, the success text stays even when a later node was marked
					// BAD.
					if (errCode!=0) {
						strMessage = FormatErrMessage(errCode, errType, errCertStatus, errCertReason);
					}
				}
				
				// If ret is neither -971 nor 0, root stays null and the tree is built with no
				// root and nothing to expand. The status label then shows the failure text.
				jTree_CertPath1 =  new JTree(root);
				if (root != null)
					expandAll(jTree_CertPath1, true);
				jScrollPane_CertPath1.setViewportView(jTree_CertPath1);
				// MyRenderer reads a certInfo from every node, so this renderer must only be used
				// on trees built from certInfo user objects, like this one.
				jTree_CertPath1.setCellRenderer(new MyRenderer());
				
				// The summary tab's bold status line reports a valid certificate only when both
				// ret and errCode are zero. Every other outcome shows the failure text, including
				// a missing issuer.
				if (errCode==0 && ret==0) {
					jLabel6.setText(mr.getResourceBundle().getString("certi.certpath_valid_certificate"));
				} else {
					jLabel6.setText(mr.getResourceBundle().getString("certi.certpath_fail_to_check_cert_status"));
				}
			}
			
			// This text area is created here, not in initGUI. When m_CMS is null it still shows
			// the default success text.
			jTextArea_CertPath1 = new JTextArea();

			jScrollPane4.setViewportView(jTextArea_CertPath1);
			jTextArea_CertPath1.setEditable(false);
			jTextArea_CertPath1.setLineWrap(true);
			jTextArea_CertPath1.setFont(new java.awt.Font("굴림",Font.PLAIN,12));
			jTextArea_CertPath1.setText(strMessage);
			
			// This rebuild runs only if everything above succeeded, because any earlier exception
			// jumps straight to the catch block.
			setTableComponents(m_strKeyPath, 0);
			
			jTable1.setModel(new DefaultTableModel(
					m_TableComponents,
					new String[] { mr.getResourceBundle().getString("certi.field"), mr.getResourceBundle().getString("certi.value") }
					) {
				boolean[] canEdit = new boolean [] {
						false, false
				};

				public boolean isCellEditable(int rowIndex, int columnIndex) {
					return canEdit [columnIndex];
				}
			});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * The three icons are loaded from the classpath and scaled once per renderer instance. The
	 * good icon is 17x12 and the other two are 17x15.
	 */
	private class MyRenderer extends DefaultTreeCellRenderer {
		/**
		 * Returns a new icon wrapping a smoothly scaled copy of the image. The input icon is left
		 * as it was.
		 */
		public ImageIcon resizeIcon(ImageIcon input, int width, int height) {
			Image img = input.getImage();
			Image newimg  = img.getScaledInstance(width, height, java.awt.Image.SCALE_SMOOTH);
			return new ImageIcon(newimg);
		}

		ImageIcon grayIcon = resizeIcon(new ImageIcon(getClass().getClassLoader().getResource("elbevo/issacweb/pro/client/BAD_CERT.PNG")),17,15);
		ImageIcon colorIcon = resizeIcon(new ImageIcon(getClass().getClassLoader().getResource("elbevo/issacweb/pro/client/GOOD_CERT.PNG")),17,12);
		ImageIcon failIcon = resizeIcon(new ImageIcon(getClass().getClassLoader().getResource("elbevo/issacweb/pro/client/BAD_CERT.PNG")),17,15);
		
		public MyRenderer() { /* empty */}
		
		public Component getTreeCellRendererComponent(JTree tree,
						Object value,
					    boolean sel,
					    boolean expanded,
					    boolean leaf,
					    int row,
					    boolean hasFocus) {
		     // The super call sets the node text and the selection colors. The icon chosen below
		     // replaces the default leaf or folder icon.
		     super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		
		     // The node status selects the icon: GOOD_CERTIFICATE shows the good icon,
		     // BAD_CERTIFICATE shows the failure icon, and any other value shows the gray icon.
		     // Every node must hold a certInfo object, or getIconType throws ClassCastException.
		     if (getIconType(value) == GOOD_CERTIFICATE) {
		    	 setIcon(colorIcon);
		     }
			 else if (BAD_CERTIFICATE == getIconType(value)){
				setIcon(failIcon);
			 }
			 else {
			    setIcon(grayIcon);
			 }
			
			return this;
		}
		/**
		 * Every value reaching this method must be a DefaultMutableTreeNode whose user object is a
		 * certInfo. Anything else throws ClassCastException.
		 */
		protected int getIconType(Object value) {
		    DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
		    certInfo nodeInfo = (certInfo)(node.getUserObject());
		    return nodeInfo.certStatus;
		}
	}
	
	/**
	 * Builds all three tabs and the OK bar. Most panels use a null layout, so each child is placed
	 * only by its setBounds call. Any exception is printed, and whatever was built up to that
	 * point stays in place.
	 */
	private void initGUI()
	{
		try {
			setTitle(mr.getResourceBundle().getString("title.certview"));
			// Resizing is turned off because the children have fixed pixel bounds and would not
			// follow a new window size.
			setResizable(false);
			addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent evt) {
					closeDialog(evt);
				}
			});
			// Moving the dialog or letting it lose focus makes it always-on-top and brings it to
			// the front again.
			addComponentListener(new ComponentAdapter() {
				public void componentMoved(ComponentEvent evt) {
					formcomponentMoved(evt);
				}
			});
			addWindowFocusListener(new WindowFocusListener() {
				public void windowGainedFocus(WindowEvent evt) {
				}

				public void windowLostFocus(WindowEvent evt) {
					formWindowLostFocus(evt);
				}
			});
			{
				jPanel1 = new JPanel();
				BorderLayout jTabbedPane1Layout = new BorderLayout();
				jPanel1.setLayout(jTabbedPane1Layout);
				getContentPane().add(jPanel1, BorderLayout.CENTER);
				jPanel1.setPreferredSize(new java.awt.Dimension(448, 496));
				{
					jTabbedPane1 = new JTabbedPane();
					jPanel1.add(jTabbedPane1, BorderLayout.CENTER);
					{
						jPanel3 = new JPanel();
						// With no layout manager, a child added without setBounds has zero size
						// and never appears.
						jPanel3.setLayout(null);
						jTabbedPane1.addTab(mr.getResourceBundle().getString("certi.general"), null, jPanel3, null);
						jPanel3.setPreferredSize(new java.awt.Dimension(443, 325));
						jPanel3.setFont(new Font("Dialog",Font.PLAIN,11));
						{
							jLabel_Subject = new JLabel();
							jPanel3.add(jLabel_Subject);
							jLabel_Subject.setText(mr.getResourceBundle().getString("certi.subject"));
							jLabel_Subject.setBounds(73, 105, 331, 15);
							jLabel_Subject.setFont(new java.awt.Font("굴림",Font.PLAIN,12));
						}
						{
							jLabel_Issuer = new JLabel();
							jPanel3.add(jLabel_Issuer);
							jLabel_Issuer.setText(mr.getResourceBundle().getString("certi.issuser"));
							jLabel_Issuer.setBounds(73, 127, 348, 17);
							jLabel_Issuer.setFont(new java.awt.Font("굴림",Font.PLAIN,12));
						}
						{
							jLabel_SerialNum = new JLabel();
							jPanel3.add(jLabel_SerialNum);
							jLabel_SerialNum.setText(mr.getResourceBundle().getString("certi.serial"));
							jLabel_SerialNum.setBounds(73, 151, 366, 15);
							jLabel_SerialNum.setFont(new java.awt.Font("굴림",Font.PLAIN,12));
						}
						{
							jLabel_PubKeyType = new JLabel();
							jPanel3.add(jLabel_PubKeyType);
							jLabel_PubKeyType.setText(mr.getResourceBundle().getString("certi.ptype"));
							jLabel_PubKeyType.setBounds(73, 174, 387, 16);
							jLabel_PubKeyType.setFont(new java.awt.Font("굴림",Font.PLAIN,12));
						}
						{
							jLabel_Date = new JLabel();
							jPanel3.add(jLabel_Date);
							jLabel_Date.setText(mr.getResourceBundle().getString("certi.validate"));
							jLabel_Date.setBounds(73, 199, 378, 14);
							jLabel_Date.setFont(new java.awt.Font("굴림",Font.PLAIN,12));
						}
						{
							jLabel_DateFrom = new JLabel();
							jPanel3.add(jLabel_DateFrom);
							jLabel_DateFrom.setText( mr.getResourceBundle().getString("certi.from"));
							jLabel_DateFrom.setBounds(199, 198, 321, 18);
							jLabel_DateFrom.setFont(new java.awt.Font("굴림",Font.PLAIN,12));
						}
						{
							jLabel_DateTo = new JLabel();
							jPanel3.add(jLabel_DateTo);
							jLabel_DateTo.setText(mr.getResourceBundle().getString("certi.to"));
							jLabel_DateTo.setBounds(199, 216, 239, 18);
							jLabel_DateTo.setFont(new java.awt.Font("굴림",Font.PLAIN,12));
						}
						{
							jLabel1 = new JLabel();
							jPanel3.add(jLabel1);
							// jLabel1 holds the issuer, so it sits on the issuer row beside jLabel_Issuer.
							jLabel1.setBounds(186, 128, 194, 17);
							jLabel1.setFont(new java.awt.Font("굴림",Font.PLAIN,12));
						}
						{
							jLabel2 = new JLabel();
							jPanel3.add(jLabel2);
							jLabel2.setBounds(186, 105, 200, 16);
							jLabel2.setFont(new java.awt.Font("굴림",Font.PLAIN,12));
						}
						{
							jLabel3 = new JLabel();
							jPanel3.add(jLabel3);
							jLabel3.setBounds(186, 151, 223, 14);
							jLabel3.setFont(new java.awt.Font("굴림",Font.PLAIN,12));
						}
						{
							jLabel4 = new JLabel();
							jPanel3.add(jLabel4);
							jLabel4.setBounds(186, 175, 242, 14);
							jLabel4.setFont(new java.awt.Font("굴림",Font.PLAIN,12));
						}
						{
							jLabel5 = new JLabel();
							jPanel3.add(jLabel5);
							jLabel5.setBounds(189, 200, 13, 13);
							jLabel5.setFont(new java.awt.Font("굴림",Font.PLAIN,12));
						}
						{
							jLabel6 = new JLabel();
							jPanel3.add(jLabel6);

							jLabel6.setFont(new java.awt.Font("굴림",Font.BOLD,12));
							jLabel6.setBounds(199, 249, 240, 46);
							
						}
						{
							// The background picture fills the whole tab. Swing paints lower-index
							// children last, so the labels added earlier are drawn on top of this
							// image.
							jLabel_Image = new JLabel();
							jPanel3.add(jLabel_Image);
							jLabel_Image.setBounds(7, 7, 455, 329);

							ImageIcon imgIcon = null;
							// The localized picture is used only when the bundle's language
							// matches the default locale's language. Otherwise the English picture
							// is shown.
							if (mr.getResourceBundle().getLocale().getDisplayLanguage().equals(Locale.getDefault().getDisplayLanguage()))
								imgIcon = new ImageIcon(getClass().getClassLoader().getResource("elbevo/issacweb/pro/client/IMAGE_CERT_VIEWER.PNG"));
							else
								imgIcon = new ImageIcon(getClass().getClassLoader().getResource("elbevo/issacweb/pro/client/IMAGE_CERT_VIEWER_EN.PNG"));

							jLabel_Image.setIcon(imgIcon);
						}
					}
					{
						jPanel4 = new JPanel();
						jTabbedPane1.addTab(mr.getResourceBundle().getString("certi.detail"), null, jPanel4, null);
						jPanel4.setLayout(null);
						jPanel4.setFont(new java.awt.Font("Dialog",Font.PLAIN,11));
						
						jPanel4.setPreferredSize(new java.awt.Dimension(469, 336));
						{
							jScrollPane1 = new JScrollPane();
							jPanel4.add(jScrollPane1);
							jScrollPane1.setBounds(7, 35, 445, 171);
							// setSize overrides the width and height given just above, so the
							// table pane ends up 452x155 at (7, 35).
							jScrollPane1.setSize(452, 155);
							
							{
								// This empty model stays only until a constructor installs the
								// real rows.
								jTable1 = new JTable();
								jTable1.setModel(new DefaultTableModel(
										new Object[][] { },
										new String[] { mr.getResourceBundle().getString("certi.field"), mr.getResourceBundle().getString("certi.value") }
										) {
									boolean[] canEdit = new boolean [] {
											false, false
									};

									public boolean isCellEditable(int rowIndex, int columnIndex) {
										return canEdit [columnIndex];
									}
								});
								// The release and click handlers both copy the selected row's
								// detail text, so a click updates the detail pane even if one of
								// the two events is missed.
								jTable1.addMouseListener(new MouseAdapter() {
									public void mouseReleased(MouseEvent evt) {
										jTable1MouseReleased(evt);
									}
									public void mouseClicked(MouseEvent evt) {
										jTable1MouseClicked(evt);
									}
								});
								// keyPressed runs before the table moves the selection, so the
								// handler shows the row one above or one below the current one.
								// For example, with row 0 selected, UP computes -1 and leaves the
								// text unchanged.
								jTable1.addKeyListener(new KeyAdapter() {
									public void keyPressed(KeyEvent evt) {
										jTable1KeyPressed(evt);
									}
								});
								jScrollPane1.setViewportView(jTable1);
							}
						}
						{
							jPanel5 = new JPanel();
							BorderLayout jPanel5Layout = new BorderLayout();
							jPanel4.add(jPanel5);
							jPanel5.setLayout(jPanel5Layout);
							jPanel5.setBounds(7, 198, 450, 135);
							jPanel5.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
							jPanel5.setSize(453, 135);
							{
								jScrollPane2 = new JScrollPane();
								jPanel5.add(jScrollPane2);
								jScrollPane2.setBounds(12, 222, 10, 10);
								jScrollPane2.setPreferredSize(new java.awt.Dimension(10, 10));
								jScrollPane2.setSize(450, 130);
								{
									jTextArea_Detail = new JTextArea();
									jScrollPane2.setViewportView(jTextArea_Detail);
									jTextArea_Detail.setEditable(false);
									jTextArea_Detail.setLineWrap(true);
									jTextArea_Detail.setPreferredSize(new java.awt.Dimension(432, 108));
								}
							}
						}
						{
							jLabel_Detail = new JLabel();
							jPanel4.add(jLabel_Detail);
							jLabel_Detail.setText(mr.getResourceBundle().getString("certi.indi") + ":");
							jLabel_Detail.setBounds(7, 6, 41, 18);
							jLabel_Detail.setFont(new java.awt.Font("굴림",Font.PLAIN,12));
						}
						{
							// Index 0 shows all rows, 1 shows only the general fields and 2 shows
							// only the extensions. The handler passes the index as the
							// setTableComponents type.
							ComboBoxModel jComboBox_Detail1Model = 
								new DefaultComboBoxModel<>(new String[] { "<" + mr.getResourceBundle().getString("certi.entire") + ">", mr.getResourceBundle().getString("certi.general"), mr.getResourceBundle().getString("certi.extendionf") });
							jComboBox_Detail1 = new JComboBox<>();
							jPanel4.add(jComboBox_Detail1);
							jComboBox_Detail1.setFont(new java.awt.Font("굴림",Font.PLAIN,12));
							jComboBox_Detail1.setModel(jComboBox_Detail1Model);
							jComboBox_Detail1.setBounds(66, 4, 111, 25);
							jComboBox_Detail1.addActionListener(new ActionListener() {
								public void actionPerformed(ActionEvent evt) {
									jComboBox_Detail1SelectActionPerformed(evt);
								}
							});
							
						}
					}
					{
						jPanel6 = new JPanel();
						jTabbedPane1.addTab(mr.getResourceBundle().getString("certi.certpath"), null, jPanel6, null);
						jPanel6.setLayout(null);
						jPanel6.setFont(new java.awt.Font("Dialog",Font.PLAIN,11));
						
						jPanel6.setPreferredSize(new java.awt.Dimension(469, 336));
						{
							jScrollPane_CertPath1 = new JScrollPane();
							jPanel6.add(jScrollPane_CertPath1);
							// This pane is added before jScrollPane3, so it is painted above it
							// and sits inside that pane's titled border.
							jScrollPane_CertPath1.setBounds(21, 27, 426, 184);
						}
						{
							jScrollPane3 = new JScrollPane();
							jPanel6.add(jScrollPane3);
							jScrollPane3.setBounds(7, 4, 450, 217);
							jScrollPane3.setBorder(BorderFactory.createTitledBorder(null, mr.getResourceBundle().getString("certi.certpath"), TitledBorder.LEADING, TitledBorder.TOP, new java.awt.Font("굴림",Font.PLAIN,12), new java.awt.Color(0,0,0)));
							
						}
						{
							// This pane holds the status text area that the three-argument
							// constructor creates and fills.
							jScrollPane4 = new JScrollPane();
							jPanel6.add(jScrollPane4);
							jScrollPane4.setBounds(9, 247, 447, 80);
						}
						{
							jLabel_CertPath1 = new JLabel();
							jPanel6.add(jLabel_CertPath1);
							jLabel_CertPath1.setText(mr.getResourceBundle().getString("certi.status") + ":");
							jLabel_CertPath1.setBounds(12, 228, 103, 18);
							
						}						
					}
				}
			}
			{
				jPanel2 = new JPanel();
				getContentPane().add(jPanel2, BorderLayout.SOUTH);
				jPanel2.setPreferredSize(new java.awt.Dimension(469, 42));
				jPanel2.setLayout(null);
				{
					jButton_OK = new JButton();
					jPanel2.add(jButton_OK);
					jButton_OK.setText(mr.getResourceBundle().getString("button.confirm"));
					jButton_OK.setBounds(373, 8, 90, 25);
					jButton_OK.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							jButton_OKActionPerformed(evt);
						}
					});
					
					
				}
			}
			// pack applies the preferred sizes first, then setSize fixes the final size. macOS
			// gets 490x450 and every other system gets 480x440.
			pack();
			
		    String strOS = System.getProperty("os.name").toLowerCase();
		    
			if (strOS.startsWith("mac")) {
				this.setSize(490, 450);		
			}
			else
				this.setSize(480, 440);
		} catch (Exception e) {
		    e.printStackTrace();
		}
	}

	/**
	 * Hiding and then disposing releases the window's native resources. A modal setVisible call
	 * that is waiting on this dialog then returns.
	 */
	private void closeDialog(WindowEvent evt) {
		setVisible(false);
	    dispose();
	}
	
	private void jTable1MouseReleased(MouseEvent evt) {
		// With no row selected (row -1) the detail text stays as it is. Column 2 holds the detail
		// text for the selected row.
		if (jTable1.getSelectedRow() > -1)
			jTextArea_Detail.setText(m_TableComponents[jTable1.getSelectedRow()][2]);
	}
	
	/**
	 * Only UP and DOWN are handled. Other keys, such as Page Up or Home, leave the detail text as
	 * it was.
	 */
	private void jTable1KeyPressed(KeyEvent evt) {
		if (evt.getKeyCode() == KeyEvent.VK_UP) {
			if (jTable1.getSelectedRow() - 1 >= 0)
				jTextArea_Detail.setText(m_TableComponents[jTable1.getSelectedRow() - 1][2]);
		} else if (evt.getKeyCode() == KeyEvent.VK_DOWN) {
			// getRowCount limits the index, so DOWN on the last row does not read past
			// m_TableComponents.
			if ((jTable1.getSelectedRow() + 1 < jTable1.getRowCount()))
				jTextArea_Detail.setText(m_TableComponents[jTable1.getSelectedRow() + 1][2]);
		}
	}

	/**
	 * Does the same as the release handler, so either event alone shows the selected row's detail.
	 */
	private void jTable1MouseClicked(MouseEvent evt) {
		if (jTable1.getSelectedRow() > -1)
			jTextArea_Detail.setText(m_TableComponents[jTable1.getSelectedRow()][2]);
	}
	/**
	 * Regaining the front on focus loss keeps the modal dialog from hiding behind other windows.
	 */
	private void formWindowLostFocus(WindowEvent evt) {
		setAlwaysOnTop( true );
		toFront();
	}
	private void formcomponentMoved(ComponentEvent evt) {
		setAlwaysOnTop( true );
		toFront();
	}
	/**
	 * The switch clamps any index other than 1 or 2 to type 0, then installs a fresh model built
	 * from the new rows. The detail area keeps its previous text until a row is selected again.
	 */
	private void jComboBox_Detail1SelectActionPerformed(ActionEvent evt) {		
	    JComboBox cb = (JComboBox)evt.getSource();
	    debugstr("selection : " + cb.getSelectedIndex());
	    
	    switch (cb.getSelectedIndex()) {
	    case 1:
	    	setTableComponents(m_strKeyPath, 1);
	    	break;
	    case 2:
	    	setTableComponents(m_strKeyPath, 2);
	    	break;
	    case 0:
	    default:
	    	setTableComponents(m_strKeyPath, 0);
	    	break;
	    }

    	jTable1.setModel(new DefaultTableModel(
		m_TableComponents,
		new String[] { mr.getResourceBundle().getString("certi.field"), mr.getResourceBundle().getString("certi.value") }
		) {
		boolean[] canEdit = new boolean [] {
				false, false
		};

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return canEdit [columnIndex];
		}
	});
	}
	
	private void jButton_OKActionPerformed(ActionEvent evt) {
		setVisible(false);
		dispose();
	}
	
	/**
	 * Type 0 builds general rows plus extensions, type 1 builds only the eight general rows, and
	 * type 2 builds only extensions. The extension string is split on backticks and read in groups
	 * of three: element 3i+1 is the name and element 3i+2 is the value, while element 3i is never
	 * read. For example, six elements give two extensions. Seven elements also give two, because
	 * the division rounds down and the leftover element is ignored.
	 */
	private void setTableComponents(String m_strKeyPath, int type) {
		String extensionData[] = null;
		int numOfExtensionFields=0;
		
		if (1 != type) {
			String strExtensionData = m_CMS.JNI_GetExtensionDataFromCert(m_strKeyPath);
			debugstr("extension: " + strExtensionData);
			extensionData = strExtensionData.split("[`]");
			numOfExtensionFields = extensionData.length / 3;
		}
	
		int i;
		
		if (2 != type) {
			// Rows 0 to 7 hold the general fields and extension i goes to row 8+i. For type 1 the
			// count is zero, so the array has exactly eight rows.
			m_TableCmpGeneral = new String[8 + numOfExtensionFields][4];
			
			for (i = 0; i < m_TableCmpGeneral.length; i++) {
				m_TableCmpGeneral[i][3] = "";
			}
			
			m_TableCmpGeneral[0][0] = mr.getResourceBundle().getString("certi.version");	m_TableCmpGeneral[0][1] = "V"+m_cert.getVersion();	m_TableCmpGeneral[0][2] = "V"+m_cert.getVersion();
			// The padded serial goes into both the short value and the detail column, so both show
			// the same text.
			m_TableCmpGeneral[1][0] = mr.getResourceBundle().getString("certi.serial");		m_TableCmpGeneral[1][1] = GetCertiSerial(m_cert.getSerialNumber().toString(16));	m_TableCmpGeneral[1][2] = GetCertiSerial(m_cert.getSerialNumber().toString(16));
			m_TableCmpGeneral[2][0] = mr.getResourceBundle().getString("certi.signatureal");	m_TableCmpGeneral[2][1] = m_cert.getSigAlgName();	m_TableCmpGeneral[2][2] = m_cert.getSigAlgName();
			// The short value shows only the CN, while the detail column shows the full issuer DN.
			m_TableCmpGeneral[3][0] = mr.getResourceBundle().getString("certi.issuser");		m_TableCmpGeneral[3][1] = m_strIssuerSimple;		m_TableCmpGeneral[3][2] = m_cert.getIssuerDN().toString();
			m_TableCmpGeneral[4][0] = mr.getResourceBundle().getString("certi.validate") + "(" + mr.getResourceBundle().getString("certi.start") + ")";
			m_TableCmpGeneral[4][1] = m_cert.getNotBefore().toString() + mr.getResourceBundle().getString("certi.from");
			m_TableCmpGeneral[4][2] = m_cert.getNotBefore().toString() + mr.getResourceBundle().getString("certi.from");
			m_TableCmpGeneral[5][0] = mr.getResourceBundle().getString("certi.validate") + "(" + mr.getResourceBundle().getString("certi.end") + ")";
			m_TableCmpGeneral[5][1] = m_cert.getNotAfter().toString() + mr.getResourceBundle().getString("certi.to");
			m_TableCmpGeneral[5][2] = m_cert.getNotAfter().toString() + mr.getResourceBundle().getString("certi.to");
			m_TableCmpGeneral[6][0] = mr.getResourceBundle().getString("certi.person");			m_TableCmpGeneral[6][1] = m_strSubjectSimple;		m_TableCmpGeneral[6][2] = m_cert.getSubjectDN().toString();
			// The detail text is the key's toString from the first "RSA " onward. If that text is
			// absent, indexOf returns -1 and substring throws StringIndexOutOfBoundsException,
			// which leaves the table unchanged.
			m_TableCmpGeneral[7][0] = mr.getResourceBundle().getString("certi.publickey");		m_TableCmpGeneral[7][1] = m_cert.getPublicKey().getAlgorithm()+"("+(m_pubKey.getModulus().toString(16).length() * 4)+")";	m_TableCmpGeneral[7][2] = m_cert.getPublicKey().toString().substring(m_cert.getPublicKey().toString().indexOf("RSA "));
			
			// No extension string is fetched for type 1, so this loop runs only for type 0.
			if (1 != type)
				for (i = 0; i < numOfExtensionFields; i++ ) {
					m_TableCmpGeneral[7+i+1][0] = formatExtensionName(extensionData[i*3+1]);
					m_TableCmpGeneral[7+i+1][1] = extensionData[i*3+2];
					m_TableCmpGeneral[7+i+1][2] = extensionData[i*3+2];
				}
		}
		else {
			debugstr("num of Selection: " + numOfExtensionFields);
			// An extension string with fewer than three elements gives zero rows, and the table
			// becomes empty.
			m_TableCmpGeneral = new String[numOfExtensionFields][4];
			
			for (i = 0; i < m_TableCmpGeneral.length; i++) {
				m_TableCmpGeneral[i][3] = "";
			}
			
			debugstr("length: " +m_TableCmpGeneral.length);
			
			for (i = 0; i< numOfExtensionFields; i++) {
				m_TableCmpGeneral[i][0] = formatExtensionName(extensionData[i*3+1]);
				m_TableCmpGeneral[i][1] = extensionData[i*3+2];
				m_TableCmpGeneral[i][2] = extensionData[i*3+2];
			}
		}
			
		// Only columns 0 to 2 are copied. Column 2 is what the selection handlers show in the
		// detail area.
		int nTableSize = m_TableCmpGeneral.length;
		m_TableComponents = new String[nTableSize][3];
		for (i = 0; i < m_TableCmpGeneral.length; i++) {
			m_TableComponents[i][0] = m_TableCmpGeneral[i][0];
			m_TableComponents[i][1] = m_TableCmpGeneral[i][1];
			m_TableComponents[i][2] = m_TableCmpGeneral[i][2];
		}
	}
}
