/*
 * Modal Swing dialog that collects a certificate to import, either as one PFX file or as a
 * separate certificate and private-key pair, along with the certificate password and an optional
 * new password. The two radio buttons flip m_bPFXSelected and swap which of two panels sharing the
 * same bounds is visible. The checkbox flips m_bChangePin and unlocks the new-password fields. The
 * confirm button validates the inputs in okButtonActionPerformed and then hands off to doClose,
 * which calls JNI_ImportCnK on the supplied IssacWebCMS with arguments shaped by the operating
 * system. Callers show the dialog, which blocks because it is modal, and afterwards read
 * getRetString and getStrKeyPath.
 */
package elbevo.issacweb.pro.client;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.io.File;
import java.io.FilenameFilter;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

/**
 * 인증서 가져오기 dialog
 */
@SuppressWarnings("serial")
public class ImportCnkDialog extends JDialog {
	
	/**
	 * Component fields are created and positioned once in initGUI; the event handlers below only
	 * read them or toggle their enabled, editable and visible states.
	 */
	private JPanel jPanel1;
	private JButton okButton;
	private JPasswordField jPasswordField_NewPin2;
	private JPasswordField jPasswordField_Pin;
	private JLabel jLabel8;
	private JLabel jLabel7;
	private JLabel jLabel5;
	private JLabel jLabel6;
	private JLabel jLabel4;
	private JButton jButton_Key;
	private JButton jButton_Cert;
	private JTextField jTextField_KeyFile;
	private JTextField jTextField_CertFile;
	private JLabel jLabel10;
	private JLabel jLabel9;
	private JPanel jPanel_CnK;
	private JPanel jPanel_PFX;
	private JLabel jLabel3;
	private JButton jButton_PFXFile;
	private JTextField jTextField_PFXFile;
	/**
	 * Keeps the two radio buttons mutually exclusive, so one import mode is selected at a time.
	 */
	private ButtonGroup buttonGroup1;
	private JRadioButton jRadioButton_CnK;
	private JRadioButton jRadioButton_PFX;
	private JPanel jPanel3;
	private JPasswordField jPasswordField_NewPin;
	private JLabel jLabel_NewPin2;
	private JLabel jLabel_NewPin;
	private JCheckBox jCheckBox_NewPin;
	private JButton cancelButton;
	private JPanel jPanel2;

	/**
	 * Source of every visible string; each label and message is looked up by key in its resource
	 * bundle.
	 */
	private MessageResource mr = MessageResource.getInstance();
	/**
	 * Status codes passed to doClose: RET_OK runs the import, and any other value takes the cancel
	 * branch.
	 */
	private final static int RET_CANCEL = 0;
	private final static int RET_OK = 1;

	/**
	 * Set to "OK" or "Cancel" at the end of doClose; stays null while the dialog is open or after
	 * an early return from doClose.
	 */
	private String retString;
	/**
	 * Last directory approved in any of the three file choosers, shared so each chooser opens
	 * where the previous one left off.
	 */
	private File m_fileCurDir = null;
	/**
	 * Tracks the new-password checkbox inversely: false while the checkbox is selected, which is
	 * its initial state, and true when it is cleared.
	 */
	private boolean m_bChangePin = false;
	/**
	 * Starts true to match jRadioButton_PFX being selected at startup; decides both which file
	 * fields are validated and which import type doClose requests.
	 */
	private boolean m_bPFXSelected = true;
	/**
	 * These strings are snapshots of the text and password fields taken at the start of
	 * okButtonActionPerformed; doClose reads them rather than the widgets.
	 */
	private String m_strPFXFilename;
	private String m_strCertFilename;
	private String m_strKeyFilename;
	private String m_strPin;
	private String m_strNewPin;
	private String m_strNewPin2;

	/**
	 * Import backend; null when the single-argument constructor is used, in which case doClose
	 * skips the import and only closes.
	 */
	private IssacWebCMS m_CMS = null;
	private String m_strCaption = null;
	/**
	 * Holds the value returned by JNI_ImportCnK; reset to an empty string on cancel and left null
	 * when no import call is made.
	 */
	private String m_strKeyPath = null;
	/**
	 * Passed through unchanged as the last argument of JNI_ImportCnK.
	 */
	private int m_nSelectedStorage = 0;

	/**
	 * Launcher that builds the dialog on the event dispatch thread with a bare frame and no
	 * IssacWebCMS, so confirming only validates the form and closes.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				ImportCnkDialog inst = new ImportCnkDialog(frame);
				inst.setVisible(true);
			}
		});
	}
	
	/**
	 * Variant without an import backend; the title falls back to the title.import resource because
	 * m_strCaption is still null when initGUI runs.
	 */
	public ImportCnkDialog(JFrame frame) {
		
		super(frame, true);
		initGUI();

		// Centering uses the size fixed at the end of initGUI, 455 by 430; on a 1920 by 1080
		// screen integer division places the dialog at (732, 325).
		Toolkit tk = Toolkit.getDefaultToolkit();
		Dimension screenSize = tk.getScreenSize();
		this.setLocation((screenSize.width - this.getSize().width) / 2,  (screenSize.height - this.getSize().height) / 2);

		jPasswordField_NewPin.requestFocus();
	}

	/**
	 * The three assignments must come before initGUI, which reads m_strCaption for the title;
	 * moving them below it would always show the default title.
	 */
	public ImportCnkDialog(JFrame frame, IssacWebCMS cms, int nSelectedStorage, String strCaption) {
		super(frame, true);

		m_CMS = cms;
		m_strCaption = strCaption;
		m_nSelectedStorage = nSelectedStorage;

		initGUI();

		Toolkit tk = Toolkit.getDefaultToolkit();
		Dimension screenSize = tk.getScreenSize();
		this.setLocation((screenSize.width - this.getSize().width) / 2,  (screenSize.height - this.getSize().height) / 2);

		jPasswordField_NewPin.requestFocus();
	}
	
	/**
	 * Builds a fixed-size form: jPanel1 holds the fields at absolute positions, and a southern
	 * strip holds the confirm and cancel buttons. Each listener only forwards to a private
	 * handler. Any exception during construction is printed and the dialog is left partly built.
	 */
	private void initGUI() {
		try {
			this.enableInputMethods(true);
			if (m_strCaption == null) {
				this.setTitle(mr.getResourceBundle().getString("title.import"));
			} else {
				this.setTitle(m_strCaption);
			}
			this.setResizable(false);
			// Closing through the window frame is routed to doClose as a cancel, so m_strKeyPath
			// is cleared and the last error is set just as with the cancel button.
			this.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent evt) {
					closeDialog(evt);
				}
			});
			// Moving the dialog, like losing focus below, pins it above other windows through
			// setAlwaysOnTop.
			this.addComponentListener(new ComponentAdapter() {
				public void componentMoved(ComponentEvent evt) {
					formcomponentMoved(evt);
				}
			});
			this.addWindowFocusListener(new WindowFocusListener() {
				public void windowGainedFocus(WindowEvent evt) {
				}
				public void windowLostFocus(WindowEvent evt) {
					formWindowLostFocus(evt);
				}
			});
			{
				jPanel2 = new JPanel();
				getContentPane().add(jPanel2, BorderLayout.SOUTH);
				jPanel2.setPreferredSize(new java.awt.Dimension(441, 40));
				{
					okButton = new JButton();
					jPanel2.add(okButton);
					okButton.setText(mr.getResourceBundle().getString("button.confirm"));
					okButton.setSize(90, 25);
					okButton.setPreferredSize(new java.awt.Dimension(90, 25));
					okButton.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent evt) {
							okButtonActionPerformed(evt);
						}
					});
				}
				{
					cancelButton = new JButton();
					jPanel2.add(cancelButton);
					cancelButton.setText(mr.getResourceBundle().getString("button.cancel"));
					cancelButton.setPreferredSize(new java.awt.Dimension(90, 25));
					cancelButton.setSize(60, 25);
					cancelButton.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent evt) {
							cancelButtonActionPerformed(evt);
						}
					});
				}
			}
			{
				jPanel1 = new JPanel();
				getContentPane().add(jPanel1, BorderLayout.CENTER);
				jPanel1.setPreferredSize(new java.awt.Dimension(445, 387));
				// With a null layout every child needs explicit setBounds, with coordinates
				// relative to jPanel1.
				jPanel1.setLayout(null);
				{
					jCheckBox_NewPin = new JCheckBox();
					jPanel1.add(jCheckBox_NewPin);
					jCheckBox_NewPin.setText(mr.getResourceBundle().getString("import.maincurrentpassword"));
					jCheckBox_NewPin.setBounds(24, 272, 396, 26);
					// Selected at start, matching m_bChangePin being false and the disabled labels
					// and read-only new-password fields set just below.
					jCheckBox_NewPin.setSelected(true);
					jCheckBox_NewPin.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent evt) {
							jCheckBox_NewPinActionPerformed(evt);
						}
					});
				}
				{
					jLabel_NewPin = new JLabel();
					jPanel1.add(jLabel_NewPin);
					jLabel_NewPin.setText(mr.getResourceBundle().getString("import.newpassword"));
					jLabel_NewPin.setBounds(46, 303, 156, 19);
					jLabel_NewPin.setEnabled(false);
				}
				{
					jLabel_NewPin2 = new JLabel();
					jPanel1.add(jLabel_NewPin2);
					jLabel_NewPin2.setText(mr.getResourceBundle().getString("import.confirm"));
					jLabel_NewPin2.setBounds(45, 330, 152, 19);
					jLabel_NewPin2.setAutoscrolls(true);
					jLabel_NewPin2.setEnabled(false);
				}
				{
					jPasswordField_NewPin = new JPasswordField();
					jPanel1.add(jPasswordField_NewPin);
					jPasswordField_NewPin.setBounds(188, 299, 247, 23);
					jPasswordField_NewPin.setEditable(false);
					// Both new-password fields get a JPasswordFieldLimit built with 32, the same
					// upper length that okButtonActionPerformed enforces on the new password.
					jPasswordField_NewPin.setDocument(new JPasswordFieldLimit(32));
				}
				{
					jPasswordField_NewPin2 = new JPasswordField();
					jPanel1.add(jPasswordField_NewPin2);
					jPasswordField_NewPin2.setBounds(188, 327, 247, 23);
					jPasswordField_NewPin2.setEditable(false);
					jPasswordField_NewPin2.setDocument(new JPasswordFieldLimit(32));
				}
				{
					jPanel3 = new JPanel();
					jPanel1.add(jPanel3);
					jPanel3.setLayout(null);
					jPanel3.setBounds(24, 53, 411, 54);
					jPanel3.setBorder(BorderFactory.createEtchedBorder(BevelBorder.LOWERED));
					{
						buttonGroup1 = new ButtonGroup();
						
						jRadioButton_PFX = new JRadioButton();
						jPanel3.add(jRadioButton_PFX);
						jRadioButton_PFX.setText(mr.getResourceBundle().getString("import.singlefile"));
						// PFX is the default mode; jPanel_CnK is hidden further down so that the
						// visible panel agrees with this choice.
						jRadioButton_PFX.setSelected(true);
						jRadioButton_PFX.setBounds(7, 6, 375, 20);
						buttonGroup1.add(jRadioButton_PFX);
						jRadioButton_PFX.addActionListener(new java.awt.event.ActionListener() {
							public void actionPerformed(java.awt.event.ActionEvent evt) {
								jRadioButtonPFXActionPerformed(evt);
							}
						});
						
						jRadioButton_CnK = new JRadioButton();
						jPanel3.add(jRadioButton_CnK);
						jRadioButton_CnK.setText(mr.getResourceBundle().getString("import.separatedfile"));
						jRadioButton_CnK.setBounds(7, 27, 375, 20);
						buttonGroup1.add(jRadioButton_CnK);
						jRadioButton_CnK.addActionListener(new java.awt.event.ActionListener() {
							public void actionPerformed(java.awt.event.ActionEvent evt) {
								jRadioButtonCnKActionPerformed(evt);
							}
						});
					}
				}
				{
					jLabel3 = new JLabel();
					jPanel1.add(jLabel3);
					jLabel4 = new JLabel();
					jLabel4.setText(mr.getResourceBundle().getString("import.inputname"));
					jLabel4.setBounds(12, 33, 408, 15);
					jPanel1.add(jLabel4);

					jLabel5 = new JLabel();
					jLabel5.setText(mr.getResourceBundle().getString("import.savecertificate"));
					jLabel5.setBounds(12, 12, 423, 15);
					jPanel1.add(jLabel5);
					jLabel7 = new JLabel();
					jLabel7.setText(mr.getResourceBundle().getString("import.enterpassword"));
					jLabel7.setBounds(12, 188, 408, 15);
					jPanel1.add(jLabel7);
					jLabel8 = new JLabel();
					jLabel8.setText(mr.getResourceBundle().getString("import.certipassword"));
					jLabel8.setBounds(24, 212, 152, 15);
					jPanel1.add(jLabel8);
				}
				{
					jPasswordField_Pin = new JPasswordField(20);
					jPanel1.add(jPasswordField_Pin);
					jPasswordField_Pin.setBounds(189, 211, 241, 22);
					// The current-password field is built with 50 rather than 32, so it accepts
					// longer input than a new password may have.
					jPasswordField_Pin.setDocument(new JPasswordFieldLimit(50));
				}
				{
					jPanel_PFX = new JPanel();
					// jPanel_PFX and jPanel_CnK share the origin (12, 113). Only one is visible at
					// a time, toggled by the radio handlers.
					jPanel_PFX.setBounds(12, 113, 423, 54);
					jPanel_PFX.setLayout(null);
					jPanel1.add(jPanel_PFX);

					{
						jTextField_PFXFile = new JTextField();
						jPanel_PFX.add(jTextField_PFXFile);
						jTextField_PFXFile.setBounds(120, 8, 205, 22);
						// The path fields are disabled, so paths only arrive through the file
						// choosers.
						jTextField_PFXFile.setEnabled(false);
					}
					{
						jButton_PFXFile = new JButton();
						jPanel_PFX.add(jButton_PFXFile);
						jButton_PFXFile.setText(mr.getResourceBundle().getString("import.open") + "...");
						jButton_PFXFile.setBounds(331, 7, 74, 25);
						// setSize after setBounds overrides the width, leaving the button at 90 by
						// 25; the certificate and key buttons below do the same.
						jButton_PFXFile.setSize(90, 25);
						jButton_PFXFile.addActionListener(new java.awt.event.ActionListener() {
							public void actionPerformed(java.awt.event.ActionEvent evt) {
								jButton_PFXFileActionPerformed(evt);
							}
						});
					}
					{
						jLabel6 = new JLabel();
						jLabel6.setText(mr.getResourceBundle().getString("import.file"));
						jLabel6.setBounds(12, 10, 52, 19);
						jPanel_PFX.add(jLabel6);
					}
				}
				{
					// jLabel3 was added to jPanel1 in the label block above; its text and position
					// are only set here.
					jLabel3.setText(mr.getResourceBundle().getString("import.newpasswordsaveselect"));
					jLabel3.setBounds(12, 253, 410, 15);
				}
				{
					jPanel_CnK = new JPanel();
					jPanel_CnK.setLayout(null);
					jPanel_CnK.setBounds(12, 113, 423, 63);
					jPanel1.add(jPanel_CnK);
					// Hidden at start because PFX is the default mode.
					jPanel_CnK.setVisible(false);
					{
						jLabel9 = new JLabel();
						jLabel9.setText(mr.getResourceBundle().getString("import.certificate"));
						jLabel9.setBounds(12, 10, 102, 18);
						jPanel_CnK.add(jLabel9);
					}
					{
						jLabel10 = new JLabel();
						jLabel10.setText(mr.getResourceBundle().getString("import.privateKey"));
						jLabel10.setBounds(12, 40, 102, 14);
						jPanel_CnK.add(jLabel10);
					}
					{
						jTextField_CertFile = new JTextField();
						jTextField_CertFile.setBounds(120, 8, 205, 22);
						jTextField_CertFile.setEnabled(false);
						jPanel_CnK.add(jTextField_CertFile);
					}
					{
						jTextField_KeyFile = new JTextField();
						jTextField_KeyFile.setBounds(120, 38, 205, 22);
						jTextField_KeyFile.setEnabled(false);
						jPanel_CnK.add(jTextField_KeyFile);
					}
					{
						jButton_Cert = new JButton();
						jButton_Cert.setText(mr.getResourceBundle().getString("import.open") + "...");
						jButton_Cert.setBounds(331, 7, 74, 26);
						jPanel_CnK.add(jButton_Cert);
						jButton_Cert.setSize(90, 25);
						jButton_Cert.addActionListener(new java.awt.event.ActionListener() {
							public void actionPerformed(java.awt.event.ActionEvent evt) {
								jButton_CertActionPerformed(evt);
							}
						});
					}
					{
						jButton_Key = new JButton();
						jButton_Key.setText(mr.getResourceBundle().getString("import.open") + "...");
						jButton_Key.setBounds(331, 37, 75, 24);
						jPanel_CnK.add(jButton_Key);
						jButton_Key.setSize(90, 25);
						jButton_Key.addActionListener(new java.awt.event.ActionListener() {
							public void actionPerformed(java.awt.event.ActionEvent evt) {
								jButton_KeyActionPerformed(evt);
							}
						});
					}
				}
			}
			// pack computes the preferred sizes, and setSize then fixes the final 455 by 430 that
			// both constructors use for centering.
			pack();
			setSize(455, 430);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 포커스를 잃었을 때 이벤트
	 * @param evt
	 */
	private void formWindowLostFocus(WindowEvent evt) {
		// Keeps the dialog above other windows whenever it loses focus; nothing in this class ever
		// turns always-on-top off again.
		setAlwaysOnTop(true);
	}

	/**
	 * 윈도우 무브시 이벤트
	 * @param evt
	 */
	private void formcomponentMoved(ComponentEvent evt) {
		setAlwaysOnTop(true);
	}

	/**
	 * 인증서 파일 [열기] 버튼 클릭시 이벤트
	 * @param evt
	 */
	private void jButton_CertActionPerformed(ActionEvent evt) {

		// The certificate chooser accepts cer and der files. On approval it fills the certificate
		// path, guesses the key path through getKeyString, and records the directory. Cancelling
		// the chooser leaves both fields untouched.
		JFileChooser cerChooser = new JFileChooser();
		if (m_fileCurDir != null) {
			cerChooser.setCurrentDirectory(m_fileCurDir);
		}
		ExampleFileFilter filter = new ExampleFileFilter();
		filter.addExtension("cer");
		filter.addExtension("der");
		filter.setDescription("Cert file");
		cerChooser.setFileFilter(filter);

		int returnVal = cerChooser.showOpenDialog(this);

		// Here the password field is made read-only only after the chooser returns, while the key
		// and PFX handlers lock it before opening theirs; all three make it editable again at the
		// end.
		jPasswordField_Pin.setEditable(false);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			jTextField_CertFile.setText(cerChooser.getSelectedFile().getPath());
			jTextField_KeyFile.setText(getKeyString(cerChooser.getSelectedFile().getPath()));
			m_fileCurDir = cerChooser.getCurrentDirectory();
		}
		jPasswordField_Pin.setEditable(true);
	}

	/**
	 * 개인키 파일 [열기] 버튼 클릭시 이벤트
	 * @param evt
	 */
	private void jButton_KeyActionPerformed(ActionEvent evt) {

		// Key chooser with a key-only filter; unlike the certificate handler it leaves the
		// certificate field as it is.
		JFileChooser keyChooser = new JFileChooser();
		if (m_fileCurDir != null) {
			keyChooser.setCurrentDirectory(m_fileCurDir);
		}
		ExampleFileFilter filter = new ExampleFileFilter();
		filter.addExtension("key");
		filter.setDescription("Key file");
		keyChooser.setFileFilter(filter);

		jPasswordField_Pin.setEditable(false);
		int returnVal = keyChooser.showOpenDialog(this);

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			jTextField_KeyFile.setText(keyChooser.getSelectedFile().getPath());
			m_fileCurDir = keyChooser.getCurrentDirectory();
		}
		jPasswordField_Pin.setEditable(true);
	}

	/**
	 * PFX 파일 [열기] 버튼 클릭시 이벤트
	 * @param evt
	 */
	private void jButton_PFXFileActionPerformed(ActionEvent evt) {

		JFileChooser pfxChooser = new JFileChooser();
		if (m_fileCurDir != null) {
			pfxChooser.setCurrentDirectory(m_fileCurDir);
		}
		ExampleFileFilter filter = new ExampleFileFilter();
		filter.addExtension("pfx");
		filter.setDescription("PFX file");
		pfxChooser.setFileFilter(filter);

		jPasswordField_Pin.setEditable(false);
		int returnVal = pfxChooser.showOpenDialog(this);

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			jTextField_PFXFile.setText(pfxChooser.getSelectedFile().getPath());
			m_fileCurDir = pfxChooser.getCurrentDirectory();
		}
		jPasswordField_Pin.setEditable(true);
	}

	/**
	 * 새 패스워드 입력 여부 체크 이벤트
	 * @param evt
	 */
	private void jCheckBox_NewPinActionPerformed(ActionEvent evt) {
		// Selected means no new password: the fields are locked and cleared, so m_strNewPin
		// becomes an empty string when the confirm button reads them. Clearing the checkbox
		// unlocks both fields and moves focus to the first.
		if (jCheckBox_NewPin.isSelected()) {
			m_bChangePin = false;
			jLabel_NewPin.setEnabled(false);
			jLabel_NewPin2.setEnabled(false);
			jPasswordField_NewPin.setEditable(false);
			jPasswordField_NewPin2.setEditable(false);

			jPasswordField_NewPin.setText("");
			jPasswordField_NewPin2.setText("");
		} else {
			m_bChangePin = true;
			jLabel_NewPin.setEnabled(true);
			jLabel_NewPin2.setEnabled(true);
			jPasswordField_NewPin.setEditable(true);
			jPasswordField_NewPin2.setEditable(true);

			jPasswordField_NewPin.requestFocus();
		}
	}

	/**
	 * PFX 방식 가져오기 선택 이벤트
	 * @param evt
	 */
	private void jRadioButtonPFXActionPerformed(ActionEvent evt) {
		m_bPFXSelected = true;
		jPanel_PFX.setVisible(true);
		jPanel_CnK.setVisible(false);
	}

	/**
	 * 분리 방식 가져오기 선택 이벤트
	 * @param evt
	 */
	private void jRadioButtonCnKActionPerformed(ActionEvent evt) {
		m_bPFXSelected = false;
		jPanel_CnK.setVisible(true);
		jPanel_PFX.setVisible(false);
	}

	/**
	 * [확인] 버튼 클릭시 이벤트
	 * @param evt
	 */
	private void okButtonActionPerformed(ActionEvent evt) {

		// Snapshots every input first. Paths for both modes are read regardless of the selection,
		// but only the active mode's paths are checked.
		m_strPFXFilename = jTextField_PFXFile.getText();

		m_strCertFilename = jTextField_CertFile.getText();
		m_strKeyFilename = jTextField_KeyFile.getText();
		m_strPin = new String (jPasswordField_Pin.getPassword());
		m_strNewPin = new String (jPasswordField_NewPin.getPassword());
		m_strNewPin2 = new String (jPasswordField_NewPin2.getPassword());

		// An empty path in the active mode shows error.file.notName and keeps the dialog open.
		if (m_bPFXSelected) {
			if (m_strPFXFilename.length() == 0) {
				MessageDialog msgdlg = new MessageDialog(this, true, mr.getResourceBundle().getString("error.file.notName"));
				msgdlg.setVisible(true);
				return;
			}
		} else {
			if (m_strCertFilename.length() == 0 || m_strKeyFilename.length() == 0) {
				MessageDialog msgdlg = new MessageDialog(this, true, mr.getResourceBundle().getString("error.file.notName"));
				msgdlg.setVisible(true);
				return;
			}
		}

		// With a new password requested, the checks run in the order empty, mismatch, under 6,
		// over 32, and the first failure returns. For example, "abc12" typed twice passes the
		// match check, fails the length check and clears both fields; "abc123" against "abc124"
		// fails on the mismatch before any length check.
		if (m_bChangePin) {
			// The fields stay locked while a message is shown; each failure path unlocks them
			// again before returning.
			jPasswordField_NewPin.setEditable(false);
			jPasswordField_NewPin2.setEditable(false);

			if (m_strNewPin.length() == 0) {
				MessageDialog msgdlg = new MessageDialog(this, true, mr.getResourceBundle().getString("error.pwd.inputNew"));
				msgdlg.setVisible(true);
				jPasswordField_NewPin.setEditable(true);
				jPasswordField_NewPin2.setEditable(true);
				jPasswordField_NewPin.requestFocus();
				return;
			}
			if (m_strNewPin.compareTo(m_strNewPin2) != 0) {
				MessageDialog msgdlg = new MessageDialog(this, true, mr.getResourceBundle().getString("error.pwd.notMatch"));
				msgdlg.setVisible(true);
				jPasswordField_NewPin.setEditable(true);
				jPasswordField_NewPin2.setEditable(true);
				jPasswordField_NewPin.setText("");
				jPasswordField_NewPin2.setText("");
				jPasswordField_NewPin.requestFocus();
				return;
			}
			if (m_strNewPin.length() < 6) {
				MessageDialog msgdlg = new MessageDialog(this, true, mr.getResourceBundle().getString("error.pwd.short"));
				msgdlg.setVisible(true);
				jPasswordField_NewPin.setEditable(true);
				jPasswordField_NewPin2.setEditable(true);
				jPasswordField_NewPin.setText("");
				jPasswordField_NewPin2.setText("");
				jPasswordField_NewPin.requestFocus();
				return;
			}
			if (m_strNewPin.length() > 32) {
				MessageDialog msgdlg = new MessageDialog(this, true, mr.getResourceBundle().getString("error.pwd.long"));
				msgdlg.setVisible(true);
				jPasswordField_NewPin.setEditable(true);
				jPasswordField_NewPin2.setEditable(true);
				jPasswordField_NewPin.setText("");
				jPasswordField_NewPin2.setText("");
				jPasswordField_NewPin.requestFocus();
				return;
			}
		} else {
			// This else branch is the only place the current password is required to be non-empty.
			if (m_strPin.length() == 0) {
				MessageDialog msgdlg = new MessageDialog(this, true, mr.getResourceBundle().getString("error.pwd.enterCert"));
				msgdlg.setVisible(true);
				jPasswordField_Pin.setEditable(true);
				jPasswordField_Pin.requestFocus();
				return;
			}
		}

		// 입력 검증을 통과하면 가져오기 수행
		doClose(RET_OK);
	}

	/**
	 * [취소] 버튼 클릭시 이벤트
	 * @param evt
	 */
	private void cancelButtonActionPerformed(ActionEvent evt) {
		doClose(RET_CANCEL);
	}

	/**
	 * 다이얼로그 닫을 시 실행되는 이벤트
	 * @param evt
	 */
	private void closeDialog(WindowEvent evt) {
		doClose(RET_CANCEL);
	}

	/**
	 * 인증서 가져오기 작업 수행
	 * 
	 * @param retStatus
	 */
	private void doClose(int retStatus) {
		// Runs the import for RET_OK, then sets retString, hides the dialog and disposes it.
		// Because the dialog is modal, hiding it is what lets the caller's setVisible(true)
		// return.
		if (retStatus == RET_OK) {

			try {
				// The OS name chooses the argument form: Mac gets UTF-8 byte arrays, Windows gets
				// Strings, and any other system gets bytes in the platform default charset.
				String strOS = System.getProperty("os.name");

				if (strOS.startsWith("Mac")) {	
					if (m_bPFXSelected) {
						if (m_CMS != null) {
							// The PFX path goes in the key slot with an empty certificate
							// argument; PKCS12 is passed for single-file import and PKCS8 for
							// the separate certificate and key pair.
							m_strKeyPath = m_CMS.JNI_ImportCnK("".getBytes("utf-8"), m_strPFXFilename.getBytes("utf-8"), m_strPin, m_strNewPin, IssacWebCMS.SSA_CNK_TYPE_PKCS12, m_nSelectedStorage);
						}
					} else {
						if (m_CMS != null) {
							m_strKeyPath = m_CMS.JNI_ImportCnK(m_strCertFilename.getBytes("utf-8"), m_strKeyFilename.getBytes("utf-8"), m_strPin, m_strNewPin, IssacWebCMS.SSA_CNK_TYPE_PKCS8, m_nSelectedStorage);
						}
					}
				} else if (strOS.startsWith("Windows")) {
					if (m_bPFXSelected) {
						if (m_CMS != null) {
							m_strKeyPath = m_CMS.JNI_ImportCnK("", m_strPFXFilename, m_strPin, m_strNewPin, IssacWebCMS.SSA_CNK_TYPE_PKCS12, m_nSelectedStorage);
						}
					} else {
						if (m_CMS != null) {
							m_strKeyPath = m_CMS.JNI_ImportCnK(m_strCertFilename, m_strKeyFilename, m_strPin, m_strNewPin, IssacWebCMS.SSA_CNK_TYPE_PKCS8, m_nSelectedStorage);
						}
					}
				} else {
					if (m_bPFXSelected) {
						if (m_CMS != null) {
							m_strKeyPath = m_CMS.JNI_ImportCnK("".getBytes(), m_strPFXFilename.getBytes(), m_strPin, m_strNewPin, IssacWebCMS.SSA_CNK_TYPE_PKCS12, m_nSelectedStorage);
						}
					} else {
						if (m_CMS != null) {
							m_strKeyPath = m_CMS.JNI_ImportCnK(m_strCertFilename.getBytes(), m_strKeyFilename.getBytes(), m_strPin, m_strNewPin, IssacWebCMS.SSA_CNK_TYPE_PKCS8, m_nSelectedStorage);
						}
					}
				}
			} catch (Exception e) {
				// Any exception from the encoding or the import lands here. It is printed,
				// m_strKeyPath keeps its previous value, and flow continues to the error check.
				System.out.println("Char Encoding Error.");
			}

			// A last error of -993 shows the error.certi.incorrectPwd message and returns without
			// closing, so the user can correct the password and confirm again; retString stays
			// unset in that case.
			if (m_CMS != null && -993 == m_CMS.JNI_GetLastErr()) {
				MessageDialog msgdlg = new MessageDialog(this, true, mr.getResourceBundle().getString("error.certi.incorrectPwd"));
				msgdlg.setVisible(true);
				return;
			}
		} else {
			if (m_CMS != null) {
				// Cancelling records -3 as the backend's last error before closing.
				m_CMS.JNI_SetLastErr(-3);
			}
			System.out.println("m_CMS.JNI_SetLastErr(-3)");
		}

		// On OK, m_strKeyPath keeps whatever the import returned, or null when m_CMS is null; on
		// cancel it is reset to an empty string.
		if (retStatus == RET_OK) {
			retString = "OK";
			System.out.println(m_strKeyPath);
		} else {
			retString = "Cancel";
			m_strKeyPath = "";
			System.out.println(m_strKeyPath);
		}
		this.setVisible(false);
		this.dispose();
	}

	/**
	 * Meant to be read after the modal dialog returns; it is empty after a cancel.
	 */
	public String getStrKeyPath() {
		return m_strKeyPath;
	}

	/**
	 * Returns "OK" or "Cancel", or null if the dialog has not closed through doClose.
	 */
	public String getRetString() {
		return retString;
	}

	/**
	 * Accepts any name ending in key or KEY, with or without a dot, so a name like "monkey"
	 * matches while mixed case such as "Key" does not.
	 */
	FilenameFilter fileFilter = new FilenameFilter() {
		public boolean accept(File dir, String name) {
		 	if (name.endsWith("key") || name.endsWith("KEY")) {
                return true;
           } else {
                 return false;
           }
		}
	};	

	/**
	 * 인증서 파일 선택시 개인키가 있을 경우 파일명 입력 이벤트
	 * 
	 * @param path
	 * @return
	 */
	public String getKeyString(String path) {
		// Turns a certificate path into a key path by swapping a cer or der extension for key in
		// the same case: user.cer becomes user.key and USER.DER becomes USER.KEY. Mixed-case or
		// other extensions give an empty string.
		String extention = path.substring(path.lastIndexOf(".")+1);
		// 확장자를 제외한 경로
		String base = path.substring(0, path.length() - extention.length());

		String strRet = "";
		if (extention.equals("cer")) {
			strRet = base + "key";
		} else if (extention.equals("CER")) {
			strRet = base + "KEY";
		} else if (extention.equals("der")) {
			strRet = base + "key";
		} else if (extention.equals("DER")) {
			strRet = base + "KEY";
		} else {
			strRet = "";
		}

		// If the derived key file is missing, the method falls back to scanning the certificate's
		// directory with fileFilter.
		if (strRet.length() != 0) {
			File keyFile = new File(strRet);
			String dir = path.substring(0, path.lastIndexOf(File.separatorChar));
			if (keyFile.exists() == false) {
				File file = new File(dir);
				File[] files = file.listFiles(fileFilter);
				strRet = "";
				// listFiles returns null when the directory cannot be listed, and the result is
				// then an empty string.
				if (files == null) {
					return strRet;
				}
				// 디렉터리를 만날 때까지 마지막 키 파일 경로를 사용
				for(int i=0; i<files.length && !files[i].isDirectory(); i++) {
					// For example, with a.key and b.key listed in that order and no directory
					// among them, the result is b.key's absolute path, which need not share the
					// certificate's base name.
					strRet = files[i].getAbsolutePath();
				}
				return strRet;
			}
		}
		return strRet;
	}
}
