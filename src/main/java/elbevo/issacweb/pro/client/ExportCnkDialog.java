/*
 * Shows a modal dialog that asks where to export a certificate and key, and whether to set a new
 * password, then passes those choices to the IssacWebCMS native call JNI_ExportCnK on confirm.
 * initGUI builds a fixed-size absolute layout in which two panels share one spot, and the radio
 * buttons swap which one is visible, while the checkbox unlocks the two password fields. The file
 * buttons fill read-only text fields through JFileChooser save dialogs that share a remembered
 * folder. Confirming copies the fields into the public m_ fields, checks them for the chosen mode
 * and calls doClose, which runs the export or records a cancel and then disposes the dialog;
 * callers then read getRetString and the public fields.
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
import javax.swing.border.EtchedBorder;

/**
 * Modal because both constructors pass true to super, so a caller's setVisible(true) blocks until
 * doClose hides the dialog; results stay in the public fields and retString for the caller to read
 * afterwards.
 */
public class ExportCnkDialog extends javax.swing.JDialog {
    
    private javax.swing.JPanel jPanel1;
    private javax.swing.JButton okButton;
    private JPasswordField jPasswordField_NewPin2;
    private JLabel jLabel5;
    private JLabel jLabel7;
    private JLabel jLabel6;
    private JLabel jLabel4;
    private JTextField jTextField_KEYFile;
    private JTextField jTextField_CERFile;
    private JLabel jLabel2;
    private JLabel jLabel1;
    private JButton jButton_KEYFile;
    private JButton jButton_CERFile;
    /**
     * Holds the certificate and key file rows; it has the same bounds as jPanel_PFX and starts
     * hidden, so only one of the two panels is on screen at a time.
     */
    private JPanel jPanel_CNK;
    private JPanel jPanel_PFX;
    private javax.swing.JLabel jLabel3;
    private JButton jButton_PFXFile;
    private JTextField jTextField_PFXFile;
    private ButtonGroup buttonGroup1;
    private JRadioButton jRadioButton_CNK;
    private JRadioButton jRadioButton_PFX;
    private JPanel jPanel3;
    private JPasswordField jPasswordField_NewPin;
    private JLabel jLabel_NewPin;
    private JLabel jLabel_NewPin2;
    /**
     * Selected means keep the current password; its initial selected state matches m_bChangePin
     * starting false and the password fields starting read-only.
     */
    private JCheckBox jCheckBox_NewPin;
    private javax.swing.JButton cancelButton;
    private javax.swing.JPanel jPanel2;    
	/**
	 * Source of every user-visible label and message in the dialog, each looked up by key through
	 * getResourceBundle.
	 */
	private MessageResource mr = MessageResource.getInstance();
    
    
    /**
     * Null until doClose runs, then "" after confirm or "Cancel" after Cancel or closing the
     * window.
     */
    private String retString;
    /**
     * Only compared inside doClose; neither code is handed back to callers, who read getRetString
     * instead.
     */
    public static final int RET_CANCEL = 0;
    public static final int RET_OK = 1;
    /**
     * Null when the one-argument constructor is used, in which case doClose skips every native
     * call.
     */
    private IssacWebCMS m_CMS;
    /**
     * Passed unchanged as the third argument of every JNI_ExportCnK call.
     */
    private String strKeyPath;
    
    /**
     * Filled from the text fields by okButtonActionPerformed before any check, so they hold values
     * even when a message box rejects the input and the dialog stays open.
     */
    public String m_strPFXFilename;
    public String m_strCertFilename;
    public String m_strKeyFilename;
    public boolean m_bChangePin = false;
    /**
     * Tracks the radio choice; true selects the single-file branch both in okButtonActionPerformed
     * and in doClose.
     */
    public boolean m_bPFXSelected = true;
    /**
     * Both are read from the password fields on confirm, but they are only checked when
     * m_bChangePin is true.
     */
    public String m_strNewPin;
    public String m_strNewPin2;
    /**
     * Folder last browsed in any of the three choosers; null until the first approved choice, so
     * the first chooser opens at JFileChooser's default folder.
     */
    private File m_fileCurDir = null;
    
    /**
    * Main method to display this JDialog
    */
    public static void main(String[] args) {
        // Builds the dialog on the event thread with a bare frame and no CMS, so confirming here
        // only checks the input and closes.
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                javax.swing.JFrame frame = new javax.swing.JFrame();
                ExportCnkDialog inst = new ExportCnkDialog(frame);
                inst.setVisible(true);
            }
        });
    }
    
    /**
     * Centres after initGUI because getSize then reflects the fixed 450 by 424 size set there; on
     * a 1920 by 1080 screen the corner lands at (735, 328).
     */
    public ExportCnkDialog(javax.swing.JFrame frame) {
        super(frame, true);
        initGUI();
        Toolkit tk = Toolkit.getDefaultToolkit();
        Dimension screenSize = tk.getScreenSize();
        setLocation((screenSize.width - this.getSize().width) / 2, (screenSize.height - this.getSize().height) / 2);
    }
    
    /**
     * Stores CMS and KeyPath before initGUI so doClose has them later; centring works as in the
     * other constructor.
     */
    public ExportCnkDialog(javax.swing.JFrame frame, IssacWebCMS CMS, String KeyPath, String strCaption) {
        super(frame, true);
        setTitle(strCaption);
        m_CMS = CMS;
        strKeyPath = KeyPath;
        initGUI();
        Toolkit tk = Toolkit.getDefaultToolkit();
        Dimension screenSize = tk.getScreenSize();
        setLocation((screenSize.width - this.getSize().width) / 2, (screenSize.height - this.getSize().height) / 2);
    }
    
    /**
     * Builds the dialog in layers: jPanel2 with OK and Cancel at the bottom, and jPanel1 in the
     * centre holding the mode radio panel, the two overlapping file panels and the password block.
     * Any exception while building is caught and only printed.
     */
    private void initGUI() {
        try {
            setTitle(mr.getResourceBundle().getString("title.export"));
            setResizable(false);
            // Closing with the window button goes through doClose(RET_CANCEL), the same path as
            // Cancel.
            this.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent evt) {
                    closeDialog(evt);
                }
            });
            // Moving the dialog or losing focus both force it to stay on top; nothing in this
            // class turns that off again.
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
                jPanel2 = new javax.swing.JPanel();
                getContentPane().add(jPanel2, BorderLayout.SOUTH);
                // These preferred sizes feed pack, but the setSize call at the end of initGUI
                // decides the final window size.
                jPanel2.setPreferredSize(new java.awt.Dimension(444, 40));
                {
                    okButton = new javax.swing.JButton();
                    jPanel2.add(okButton);
                    okButton.setText(mr.getResourceBundle().getString("button.confirm"));
                    okButton.setSize(90, 25);
                    okButton.setPreferredSize(new java.awt.Dimension(90, 25));
                    okButton.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                            okButtonActionPerformed(evt);
                        }
                    });
                }
                {
                    cancelButton = new javax.swing.JButton();
                    jPanel2.add(cancelButton);
                    cancelButton.setText(mr.getResourceBundle().getString("button.cancel"));
                    cancelButton.setPreferredSize(new java.awt.Dimension(90, 25));
                    cancelButton.setSize(90, 25);
                    cancelButton.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                            cancelButtonActionPerformed(evt);
                        }
                    });
                }
            }
            {
                jPanel1 = new javax.swing.JPanel();
                getContentPane().add(jPanel1, BorderLayout.CENTER);
                jPanel1.setPreferredSize(new java.awt.Dimension(445, 316));
                // With a null layout, each child below is placed only by its setBounds call, so
                // any layout change means editing those coordinates by hand.
                jPanel1.setLayout(null);
                {
                    jCheckBox_NewPin = new JCheckBox();
                    jPanel1.add(jCheckBox_NewPin);
                    jCheckBox_NewPin.setText(mr.getResourceBundle().getString("export.maintancurpassowrd"));
                    jCheckBox_NewPin.setBounds(24, 265, 338, 21);
                    jCheckBox_NewPin.setSelected(true);
                    jCheckBox_NewPin.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                            jCheckBox_NewPinActionPerformed(evt);
                        }
                    });
                }
                {
                    jLabel_NewPin = new JLabel();
                    jPanel1.add(jLabel_NewPin);
                    jLabel_NewPin.setText(mr.getResourceBundle().getString("export.newpassword"));
                    jLabel_NewPin.setBounds(45, 292, 330, 18);
                    // The new-password labels and fields start disabled or read-only because the
                    // checkbox starts selected; jCheckBox_NewPinActionPerformed switches them
                    // together.
                    jLabel_NewPin.setEnabled(false);
                    
                }
                {
                    jLabel_NewPin2 = new JLabel();
                    jPanel1.add(jLabel_NewPin2);
                    jLabel_NewPin2.setText(mr.getResourceBundle().getString("export.confirm"));
                    jLabel_NewPin2.setBounds(45, 322, 336, 20);
                    jLabel_NewPin2.setEnabled(false);
                    
                }
                {
                    jPasswordField_NewPin = new JPasswordField();
                    jPanel1.add(jPasswordField_NewPin);
                    jPasswordField_NewPin.setBounds(185, 290, 241, 22);
                    jPasswordField_NewPin.setSize(241, 23);
                    jPasswordField_NewPin.setEditable(false);
                    // Each password field gets its own JPasswordFieldLimit document built with 32,
                    // the same number as the upper length bound checked in
                    // okButtonActionPerformed.
                    jPasswordField_NewPin.setDocument(new JPasswordFieldLimit(32));
                }
                {
                    jPasswordField_NewPin2 = new JPasswordField();
                    jPanel1.add(jPasswordField_NewPin2);
                    jPasswordField_NewPin2.setBounds(185, 320, 241, 22);
                    jPasswordField_NewPin2.setSize(241, 23);
                    jPasswordField_NewPin2.setEditable(false);
                    jPasswordField_NewPin2.setDocument(new JPasswordFieldLimit(32));
                }
                {
                    jPanel3 = new JPanel();
                    jPanel1.add(jPanel3);
                    jPanel3.setLayout(null);
                    jPanel3.setBounds(24, 53, 408, 58);
                    jPanel3.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
                    {
                        buttonGroup1 = new ButtonGroup();
                        jRadioButton_PFX = new JRadioButton();
                        jPanel3.add(jRadioButton_PFX);
                        jRadioButton_PFX.setText(mr.getResourceBundle().getString("export.singlefile"));
                        // PFX starts selected, which matches m_bPFXSelected starting true and
                        // jPanel_PFX being the visible panel; adding both radios to buttonGroup1
                        // makes them mutually exclusive.
                        jRadioButton_PFX.setSelected(true);
                        jRadioButton_PFX.setBounds(9, 9, 377, 20);
                        buttonGroup1.add(jRadioButton_PFX);
                        jRadioButton_PFX.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent evt) {
                                jRadioButtonPFXActionPerformed(evt);
                            }
                        });
                    }
                    {
                        jRadioButton_CNK = new JRadioButton();
                        jPanel3.add(jRadioButton_CNK);
                        jRadioButton_CNK.setText(mr.getResourceBundle().getString("export.separatedfile"));
                        jRadioButton_CNK.setBounds(9, 30, 375, 20);
                        buttonGroup1.add(jRadioButton_CNK);
                        jRadioButton_CNK.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent evt) {
                                jRadioButtonCNKActionPerformed(evt);
                            }
                        });
                    }
                }
                {
                    jLabel3 = new JLabel();
                    jPanel1.add(jLabel3);
                    
                }
                {
                    jLabel4 = new JLabel();
                    jLabel4.setText(mr.getResourceBundle().getString("export.sttype"));
                    jLabel4.setBounds(12, 33, 412, 15);
                    jPanel1.add(jLabel4);
                }
                {
                    jLabel5 = new JLabel();
                    jLabel5.setText(mr.getResourceBundle().getString("export.fileout"));
                    jLabel5.setBounds(12, 12, 375, 15);
                    jPanel1.add(jLabel5);
                }
                {
                    jLabel7 = new JLabel();
                    jLabel7.setText(mr.getResourceBundle().getString("export.saveCertLocation"));
                    jLabel7.setBounds(12, 138, 369, 15);
                    jPanel1.add(jLabel7);
                }
                {
                    // Overlaps jPanel_PFX at (12, 161, 417, 67); the radio handlers flip both
                    // panels' visibility so the two never show together.
                    jPanel_CNK = new JPanel();
                    jPanel_CNK.setLayout(null);
                    jPanel_CNK.setLayout(null);
                    jPanel_CNK.setBounds(12, 161, 417, 67);
                    jPanel_CNK.setVisible(false);
                    {
                        jButton_CERFile = new JButton();
                        jButton_CERFile.setText(mr.getResourceBundle().getString("export.open")+"...");
                        jButton_CERFile.setBounds(327, 3, 80, 25);
                        jPanel_CNK.add(jButton_CERFile);
                        jButton_CERFile.setSize(90, 25);
                        jButton_CERFile.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent evt) {
                                jButton_CERFileActionPerformed(evt);
                            }
                        });
                    }
                    {
                        jButton_KEYFile = new JButton();
                        jButton_KEYFile.setText(mr.getResourceBundle().getString("export.open")+"...");
                        jButton_KEYFile.setBounds(327, 34, 82, 24);
                        jPanel_CNK.add(jButton_KEYFile);
                        jButton_KEYFile.setSize(90, 25);
                        jButton_KEYFile.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent evt) {
                                jButton_KEYFileActionPerformed(evt);
                            }
                        });
                    }
                    {
                        jLabel1 = new JLabel();
                        jLabel1.setText(mr.getResourceBundle().getString("export.certificate"));
                        jLabel1.setBounds(12, 8, 101, 14);
                        jPanel_CNK.add(jLabel1);
                    }
                    {
                        jLabel2 = new JLabel();
                        jLabel2.setText(mr.getResourceBundle().getString("export.privatekey"));
                        jLabel2.setBounds(12, 37, 101, 15);
                        jPanel_CNK.add(jLabel2);
                    }
                    {
                        jTextField_CERFile = new JTextField();
                        jTextField_CERFile.setBounds(119, 4, 202, 23);
                        jPanel_CNK.add(jTextField_CERFile);
                        // Both path fields are disabled, so only the choosers can fill them; the
                        // key field can be set by the certificate chooser through getKeyString or
                        // by its own chooser.
                        jTextField_CERFile.setEnabled(false);
                    }
                    {
                        jTextField_KEYFile = new JTextField();
                        jTextField_KEYFile.setBounds(119, 35, 202, 23);
                        jPanel_CNK.add(jTextField_KEYFile);
                        jTextField_KEYFile.setEnabled(false);
                    }
                    jPanel1.add(jPanel_CNK);
                }
                {
                    jPanel_PFX = new JPanel();
                    jPanel1.add(jPanel_PFX);
                    jPanel_PFX.setBounds(12, 161, 417, 67);
                    jPanel_PFX.setLayout(null);
                    {
                        jButton_PFXFile = new JButton();
                        jPanel_PFX.add(jButton_PFXFile);
                        jButton_PFXFile.setText(mr.getResourceBundle().getString("export.open")+"...");
                        jButton_PFXFile.setBounds(327, 3, 90, 25);
                        jButton_PFXFile.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent evt) {
                                jButton_PFXFileActionPerformed(evt);
                            }
                        });
                    }
                    {
                        jTextField_PFXFile = new JTextField();
                        jPanel_PFX.add(jTextField_PFXFile);
                        jTextField_PFXFile.setBounds(120, 4, 201, 23);
                        jTextField_PFXFile.setEnabled(false);
                    }
                    {
                        jLabel6 = new JLabel();
                        jLabel6.setText(mr.getResourceBundle().getString("export.file"));
                        jLabel6.setBounds(12, 3, 96, 24);
                        jPanel_PFX.add(jLabel6);
                    }
                }
            }
            // jLabel3 was added empty above and gets its text and bounds here, after every other
            // component exists.
            jLabel3.setText(mr.getResourceBundle().getString("export.newpasswordsaveselect"));
            jLabel3.setBounds(12, 246, 335, 15);
            // pack computes preferred sizes, but the fixed setSize right after replaces the packed
            // size, and the constructors centre on this final 450 by 424.
            pack();
            this.setSize(450, 424);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void formWindowLostFocus(WindowEvent evt) {
        // Called on each focus loss; repeated calls just set the same flag again.
        this.setAlwaysOnTop(true);
    }
    
    private void formcomponentMoved(ComponentEvent evt) {
        this.setAlwaysOnTop(true);
    }
    
    /**
     * Keeping the password clears both fields, so a value typed earlier and then dropped is not
     * exported; choosing to change moves focus to the first field.
     */
    private void jCheckBox_NewPinActionPerformed(ActionEvent evt) {
        if (jCheckBox_NewPin.isSelected()) // 현재 암호 유지
        {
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
     * Only the flag and the panel visibility change; text already in the hidden panel's fields
     * stays and is still copied on confirm, but the checks and the export ignore it.
     */
    private void jRadioButtonPFXActionPerformed(ActionEvent evt) {
        m_bPFXSelected = true;
        jPanel_PFX.setVisible(true);
        jPanel_CNK.setVisible(false);
    }
    
    private void jRadioButtonCNKActionPerformed(ActionEvent evt) {
        m_bPFXSelected = false;
        jPanel_PFX.setVisible(false);
        jPanel_CNK.setVisible(true);
    }
    
    /**
     * Uses a save dialog because the file is to be created. The chosen path is shown as is, then
     * ".pfx" is appended unless it already ends in ".pfx" or ".PFX"; "/home/u/mycert" becomes
     * "/home/u/mycert.pfx", while mixed case such as "a.Pfx" becomes "a.Pfx.pfx".
     */
    private void jButton_PFXFileActionPerformed(ActionEvent evt) {
        JFileChooser pfxChooser = new JFileChooser();
        // Opens in the folder of whichever chooser was approved last.
        if(m_fileCurDir != null ){
			pfxChooser.setCurrentDirectory(m_fileCurDir);
		}
        ExampleFileFilter filter = new ExampleFileFilter();
        filter.addExtension("pfx");
        filter.setDescription("PFX file");
        pfxChooser.setFileFilter(filter);
        
        int returnVal = pfxChooser.showSaveDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            jTextField_PFXFile.setText(pfxChooser.getSelectedFile().getPath());
            if (!jTextField_PFXFile.getText().endsWith(".pfx") && !jTextField_PFXFile.getText().endsWith(".PFX")) {
                jTextField_PFXFile.setText(jTextField_PFXFile.getText() + ".pfx");
            }
            // Only an approved choice updates the shared folder; cancelling the chooser leaves
            // every field as it was.
            m_fileCurDir = pfxChooser.getCurrentDirectory();
        }
    }
    
    /**
     * Same flow as the PFX chooser, using ".key" or ".KEY"; a key file picked here replaces the
     * name derived from the certificate choice.
     */
    private void jButton_KEYFileActionPerformed(ActionEvent evt) {
    	JFileChooser keyChooser = new JFileChooser(); 
    	if(m_fileCurDir != null ){
			keyChooser.setCurrentDirectory(m_fileCurDir);
		}
        ExampleFileFilter filter = new ExampleFileFilter();
        filter.addExtension("key");
        filter.setDescription("Key file");
        keyChooser.setFileFilter(filter);
        
        int returnVal = keyChooser.showSaveDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            jTextField_KEYFile.setText(keyChooser.getSelectedFile().getPath());
            if (!jTextField_KEYFile.getText().endsWith(".key") && !jTextField_KEYFile.getText().endsWith(".KEY")) {
                jTextField_KEYFile.setText(jTextField_KEYFile.getText() + ".key");
            }
            m_fileCurDir = keyChooser.getCurrentDirectory();
        }
    }
    
    /**
     * Fills the certificate path and derives the key path from it with getKeyString. For
     * "/home/u/cert.cer" the key becomes "/home/u/cert.key" straight away. For "/home/u/cert" the
     * first derivation gives "" because there is no "cer" extension; then ".cer" is appended, and
     * the key is derived again as "/home/u/cert.key".
     */
    private void jButton_CERFileActionPerformed(ActionEvent evt) {
    	JFileChooser cerChooser = new JFileChooser();
    	if(m_fileCurDir != null ){
			cerChooser.setCurrentDirectory(m_fileCurDir);
		}
        ExampleFileFilter filter = new ExampleFileFilter();
        filter.addExtension("cer");
        filter.setDescription("Cert file");
        cerChooser.setFileFilter(filter);
        
        int returnVal = cerChooser.showSaveDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            jTextField_CERFile.setText(cerChooser.getSelectedFile().getPath());
            jTextField_KEYFile.setText(getKeyString(cerChooser.getSelectedFile().getPath()));
            if (!jTextField_CERFile.getText().endsWith(".cer") && !jTextField_CERFile.getText().endsWith(".CER")) {
                jTextField_CERFile.setText(jTextField_CERFile.getText() + ".cer");
                jTextField_KEYFile.setText(getKeyString(jTextField_CERFile.getText()));
            }
            m_fileCurDir = cerChooser.getCurrentDirectory();
        }
    }
    
    /**
     * Checking stops at the first failure, which shows its message in a MessageDialog and returns,
     * leaving this dialog open so the user can correct the input.
     */
    private void okButtonActionPerformed(ActionEvent evt) {
        m_strPFXFilename = jTextField_PFXFile.getText();
        m_strCertFilename = jTextField_CERFile.getText();
        m_strKeyFilename = jTextField_KEYFile.getText();
        
        // getPassword returns char arrays, which are copied into Strings here so doClose and
        // callers can use them.
        m_strNewPin = new String(jPasswordField_NewPin.getPassword());
        m_strNewPin2 = new String(jPasswordField_NewPin2.getPassword());
        // Only the fields of the selected mode must be non-empty: single-file mode needs the PFX
        // path, and separate mode needs both the certificate and key paths.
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
        if (m_bChangePin) {
            if (m_strNewPin.length() == 0) {
                MessageDialog msgdlg = new MessageDialog(this, true, mr.getResourceBundle().getString("error.pwd.inputNew"));
                msgdlg.setVisible(true);
                return;
            }
            // Equality is checked before length, so entering "abc" and "abd" reports a mismatch,
            // not a short password; length is counted in Java chars, and 6 to 32 inclusive passes.
            if (m_strNewPin.compareTo(m_strNewPin2) != 0) {
                //새 암호와 확인이 일치하지 않습니다.
                MessageDialog msgdlg = new MessageDialog(this, true, mr.getResourceBundle().getString("error.pwd.notMatch"));
                msgdlg.setVisible(true);
                return;
            }
            if( m_strNewPin.length() < 6 ) {
				MessageDialog msgdlg = new MessageDialog(this, true, mr.getResourceBundle().getString("error.pwd.short"));
				msgdlg.setVisible(true);
				return;
			}      
			if( m_strNewPin.length() > 32 ) {
				MessageDialog msgdlg = new MessageDialog(this, true, mr.getResourceBundle().getString("error.pwd.long"));
				msgdlg.setVisible(true);
				return;
			}      
        }
        
        // Reached only when every check passes; doClose then performs the export.
        doClose(RET_OK);
    }
    
    /**
     * Cancel and window close share RET_CANCEL.
     */
    private void cancelButtonActionPerformed(ActionEvent evt) {
        doClose(RET_CANCEL);
    }
    
    private void closeDialog(WindowEvent evt) {
        doClose(RET_CANCEL);
    }
    
    /**
     * On confirm it runs the native export for the chosen mode on the event thread, then hides and
     * disposes the dialog, which releases a caller blocked in setVisible(true).
     */
    private void doClose(int retStatus) {
        // Cleared first so that after close a caller can only see "" or "Cancel".
        retString = null;
        if (retStatus == RET_OK) {
            try {
                // The OS name decides how paths become bytes: on names starting with "Mac" they
                // are encoded as UTF-8, and elsewhere getBytes() uses the platform default
                // charset.
                String strOS = System.getProperty("os.name");
                
                if (strOS.startsWith("Mac")) {
                    if (m_bPFXSelected) {
                        if (m_CMS != null) {
                            // The last argument selects the mode: PKCS12 for a single PFX file,
                            // where the certificate path is passed as empty bytes, and PKCS8 for
                            // separate certificate and key files. m_strNewPin is "" when the
                            // password is kept.
                            m_CMS.JNI_ExportCnK("".getBytes("utf-8"), m_strPFXFilename.getBytes("utf-8"), strKeyPath, "", m_strNewPin, IssacWebCMS.SSA_CNK_TYPE_PKCS12);
                        }
                    } else {
                        if (m_CMS != null) {
                            m_CMS.JNI_ExportCnK(m_strCertFilename.getBytes("utf-8"), m_strKeyFilename.getBytes("utf-8"), strKeyPath, "", m_strNewPin, IssacWebCMS.SSA_CNK_TYPE_PKCS8);
                        }
                    }
                } else {
                    if (m_bPFXSelected) {
                        if (m_CMS != null) {
                            // Same arguments as the Mac branch, but encoded with the default
                            // charset.
                            m_CMS.JNI_ExportCnK("".getBytes(), m_strPFXFilename.getBytes(), strKeyPath, "", m_strNewPin, IssacWebCMS.SSA_CNK_TYPE_PKCS12);
                        }
                    } else {
                        if (m_CMS != null) {
                            m_CMS.JNI_ExportCnK(m_strCertFilename.getBytes(), m_strKeyFilename.getBytes(), strKeyPath, "", m_strNewPin, IssacWebCMS.SSA_CNK_TYPE_PKCS8);
                        }
                    }
                }
            } catch (Exception e) {
                System.out.println("Char Encoding Error.");
            }
            // Set after the try block, so confirm yields "" even when the native call or the
            // encoding threw and only a message was printed.
            retString = "";
        } else {
            // 취소할 경우 에러번호를 -1 로 셋팅한다.
            if (m_CMS != null) {
				m_CMS.JNI_SetLastErr(-1);
			}
            retString = "Cancel";
        }
        // Hiding the modal dialog returns control to the code that showed it; dispose then frees
        // its window resources.
        setVisible(false);
        dispose();
    }
    /**
     * Maps a certificate path to a key path: "/tmp/a.cer" gives "/tmp/a.key", "/tmp/A.CER" gives
     * "/tmp/A.KEY", and "/tmp/a.Cer" gives "".
     */
    public String getKeyString(String path){
    	// With no dot, lastIndexOf returns -1, so the whole path becomes the extension and usually
    	// falls through to "".
    	String extention = path.substring(path.lastIndexOf(".")+1);
    	String strRet;
    	// Only the extension is swapped, the rest of the path stays untouched
    	if( extention.equals("cer"))
    	{
    		strRet = path.substring(0, path.length() - 3) + "key";	
    	} else if( extention.equals("CER"))
    	{
    		strRet = path.substring(0, path.length() - 3) + "KEY";
    	}
    	else
    	{
    		// An empty result leaves the key field blank, which okButtonActionPerformed rejects in
    		// separate-file mode.
    		strRet = "";
    	}
    	return strRet;    	
    }
    
    /**
     * Meaningful only after the dialog has closed; before that it returns null.
     */
    public String getRetString() {
        return retString;
    }
    
}
