/*
 * Modal Swing dialog that lists the certificates found on one storage medium at a time, takes the
 * certificate password and, on confirm, checks it through m_CMS before closing with the chosen key
 * path. The constructors store the storage mask, certificate type and show option, and then
 * initGUI builds the dialog: one radio button per allowed medium, the table, the password panel
 * and, when the show option is 1, a collapsible management panel. Each medium handler sets
 * m_nSelectedStorage and calls refreashTable, which refills m_tableComponents and the table model.
 * The button handlers then read the selected row's key path from column 4 of that array. doClose
 * stores "OK" or "Cancel" in retString, which callers read with getRetString and getStrCertPath
 * once the modal setVisible call returns. When m_CMS is null, each native call is skipped and the
 * code falls back to a fixed literal or a fixed result.
 */
package elbevo.issacweb.pro.client;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.io.ByteArrayInputStream;
import java.net.URL;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

public class SelectUserCertDialog extends javax.swing.JDialog {
	private JLabel jLabel1;
	private JPanel jPanel1;
	private JLabel jLabel2;
	private JPasswordField jPasswordField1;
	private JPanel jPanel4;
	private JButton jButtonDelete3;
	private JButton jButton2View;
	private JLabel jLabel4;
	private JLabel jLabel5;
	private JPanel jPanel8;
	private JPanel jPanel9;
	private JPanel jPanel10;
	private JPanel jPanel7;
	private JPanel jPanel6;
	private JScrollPane jScrollPane1;
	private JButton cancelButton;
	private JButton okButton;
	private JButton jButton4;
	private JButton jButton5;
	private JLabel jLabel3;
	private JPanel jPanel5;
	private JButton jButton1Import;
	private JTable jTable1;
	private JPanel jPanel3;
	private JPanel jPanel2;
	private JRadioButton jRadioButton_USB = null;
	private JRadioButton jRadioButton_HDD = null;
	private JRadioButton jRadioButton_FLOPPY = null;
	private JRadioButton jRadioButton_USBKEY = null;
	private JRadioButton jRadioButton_CPHONE = null;
	private JButton jButton7;
	private JButton jButton8Delete;
	private JButton jButton9Copy;
	private JButton jButton10View;
	private JButton jButton11VID;
	private JButton jButton12;

	/**
	 * Gives access to the native certificate functions. Only the second constructor sets it, so
	 * the handlers check it for null before each native call.
	 */
	private IssacWebCMS m_CMS = null;
	
	private String m_strCaption;
	private String m_strImageURL;
	/**
	 * Bit mask of media the caller allows. initGUI tests each medium with a bitwise AND, so
	 * several media can be enabled at once.
	 */
	private int    m_nStorageType;
	private int    m_nCertType;
	private int    m_nShowOption;
	/**
	 * Storage code of the medium now listed in the table. It stays 0 until a medium is chosen, or
	 * until initGUI picks HDD because HDD is allowed, and it is passed as-is to
	 * JNI_GetSspCertsInfo.
	 */
	private int    m_nSelectedStorage =0;
	
	/**
	 * Label of the extra directory-search entry in the USB popup. After a directory is chosen it
	 * holds that directory.
	 */
	private String m_strLastDrvName;
	private String m_strCertPin;
	/**
	 * Key path of the accepted certificate. okButtonActionPerformed sets it on success and doClose
	 * sets it to null on cancel. For the phone medium it also holds the path returned by the
	 * import, which refreashTable puts in the table row.
	 */
	private String m_strCertPath;

	public static final int RET_CANCEL = 0;
	public static final int RET_OK = 1;
	/**
	 * Stays null until doClose runs. After that it is "OK" or "Cancel", which callers compare by
	 * string.
	 */
	private String retString;
	
	/**
	 * One row per table row. Index 0 is the type, 3 is the expiry as yyyy.MM.dd and 4 is the key
	 * path. Columns 0 to 3 are shown, and column 4 is used only by the handlers.
	 */
	private String[][] m_tableComponents;

	// 인증서 관리 패널 열기/닫기 Flag
	private int doc_open_flag;
	MessageResource mr =MessageResource.getInstance();
	
	// 휴대폰 저장매체에서 받아온 인증서와 개인키
	private byte[]  m_arrCert   = null;
	/**
	 * Both arrays are cleared each time the phone medium is chosen. They are filled only when a
	 * transfer returns 1, and refreashTable and okButtonActionPerformed use the phone path only
	 * when they are non-null.
	 */
	private byte[]  m_arrPrivKey= null;
	/**
	* main method to display this JDialog
	*/
	public static void main(String[] args) {
		// Builds the dialog on the event thread with an owner frame and no m_CMS, so only the
		// fallback data paths run.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				SelectUserCertDialog inst = new SelectUserCertDialog(frame);
				inst.setVisible(true);
			}
		});
	}
	
	/**
	 * Without m_CMS every table refresh uses the fixed literal in refreashTable, and the OK button
	 * closes with status OK whatever password is typed, because checkPin stays 0.
	 */
	public SelectUserCertDialog(JFrame frame) {
		super(frame, true);
		setTitle(mr.getResourceBundle().getString("title.user"));		
		// The header image's address; the system property issacweb.titleimage points it elsewhere.
		setStrImageURL(System.getProperty("issacweb.titleimage", "http://203.0.113.24:8080/MultiBrowser_CMS/issac.png"));
		// Fixed defaults for the no-module dialog: storage mask 15, certificate type 1, and show
		// option 1, which builds the management panel.
		m_nStorageType = 15;
		m_nCertType = 1;
		m_nShowOption = 1;
		doc_open_flag = 0;
		initGUI();
		// Single selection keeps getSelectedRow equal to the one row that every handler acts on.
		jTable1.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
		// setRowSelectionInterval throws IllegalArgumentException for an index outside the table,
		// so the first row is selected only when at least one row exists.
		if(jTable1.getRowCount()>0) {
			jTable1.setRowSelectionInterval(0, 0);
			jPasswordField1.requestFocus();
		}
		// 화면 중앙에 배치
		Toolkit tk = Toolkit.getDefaultToolkit();  
		Dimension screenSize = tk.getScreenSize();
		// Centres the dialog. For example, a 1280-pixel-wide screen and the 440-pixel width set in
		// initGUI give x = (1280 - 440) / 2 = 420.
		setLocation((screenSize.width - this.getSize().width)/2, (screenSize.height - this.getSize().height)/2);
		setResizable(false);
	}
	
	public SelectUserCertDialog(JFrame frame, IssacWebCMS cms, String strCaption, String strImageURL, int nStorageType, int nCertType, int nShowOption) {
		super(frame, true);
		setTitle(strCaption);
		m_CMS = cms;
		m_strCaption = strCaption;		
		setStrImageURL(strImageURL);
		m_nStorageType = nStorageType;
		m_nCertType = nCertType;
		m_nShowOption = nShowOption;
		doc_open_flag = 0;
		initGUI();		
		jTable1.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
		if(jTable1.getRowCount()>0) {
			jTable1.setRowSelectionInterval(0, 0);
			jPasswordField1.requestFocus();
			// Checks the auto-selected first row right away, so an expired certificate disables OK
			// and greys the password panel before the user does anything. The expiry message is
			// shown only when the table later gains focus.
			if(IsSelectedCertificateExpired()) {
				okButton.setEnabled(false);
				jPasswordField1.setEnabled(false);
				jPanel4.setBorder(BorderFactory.createTitledBorder(null,
						mr.getResourceBundle().getString("selectusercerti.certificatepassword"), TitledBorder.LEADING, TitledBorder.TOP,
						new java.awt.Font("굴림", Font.PLAIN, 11),
						Color.gray));
				jLabel2.setForeground(Color.gray);
			}
		}
		// 화면 중앙에 배치
		Toolkit tk = Toolkit.getDefaultToolkit();  
		Dimension screenSize = tk.getScreenSize();
		setLocation((screenSize.width - this.getSize().width)/2, (screenSize.height - this.getSize().height)/2);
		setResizable(false);
	}
	
	private void initGUI() {
		try {
			// Together with the focus listener below, this puts the dialog back on top each time
			// it moves or loses window focus.
			addComponentListener(new ComponentAdapter() {
				public void componentMoved(ComponentEvent evt) {
					formComponentMoved(evt);
				}
			});

			addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent evt) {
					closeDialog(evt);
				}
			});
			addWindowFocusListener(new WindowFocusListener() {
			    public void windowGainedFocus(WindowEvent evt) {
			    }

			    public void windowLostFocus(WindowEvent evt) {
			    	formWindowLostFocus(evt);
			    }
			});
			
			BorderLayout thisLayout = new BorderLayout();
			getContentPane().setLayout(thisLayout);

		    try {
			// The header panel is added only when the image loads. ImageIcon reports width -1 for
			// an image that did not load, and that case throws here.
			if(!IsImageURLEmpty() ) { 
		    	ImageIcon tmpIcon = new ImageIcon(new URL(getStrImageURL()));	    			    	
		    	if(-1==tmpIcon.getIconWidth()) 
		    		throw new Exception("image not found from URL : "+getStrImageURL());
		    	jPanel6 = new JPanel();
		    	getContentPane().add(jPanel6, BorderLayout.NORTH);
		    	jPanel6.setLayout(null);
		    	jPanel6.setSize(400, 100);
				jPanel6.setPreferredSize(new java.awt.Dimension(481, 85));
		    	jLabel1 = new JLabel();
		    	jPanel6.add(jLabel1, BorderLayout.NORTH);
		    	jLabel1.setText("Title image");
		    	jLabel1.setBounds(7, 7, 420, 72);
		    	jLabel1.setBackground(new java.awt.Color(255,255,255));
				jLabel1.setSize(422, 72);
				
				jLabel1.setIcon(tmpIcon);
				
			}
		    } catch(Exception e) {
		    	System.out.println("Top Image Loading Failed.");
		    	System.out.println(e);
					// Clearing the URL makes IsImageURLEmpty true from here on, so the sizing at
					// the end of initGUI and the panel toggle use the smaller heights meant for a
					// dialog with no header.
					setStrImageURL("");						
		    }
			

			jPanel8 = new JPanel();			
			FlowLayout jPanel8Layout = new FlowLayout();
			jPanel8Layout.setAlignment(FlowLayout.LEFT);
			jPanel8.setLayout(jPanel8Layout);
			getContentPane().add(jPanel8, BorderLayout.CENTER);
			jPanel8.setPreferredSize(new java.awt.Dimension(412, 320));
						
			jPanel1 = new JPanel();
			FlowLayout jPanel1Layout = new FlowLayout();
			jPanel1Layout.setAlignment(FlowLayout.LEFT);
			jPanel8.add(jPanel1);
			jPanel1.setLayout(jPanel1Layout); 
			jPanel1.setBorder(BorderFactory.createTitledBorder(null, mr.getResourceBundle().getString("selectusercerti.selectstr"), TitledBorder.LEADING, TitledBorder.TOP, new java.awt.Font("굴림",Font.PLAIN,11), new java.awt.Color(0,0,0)));
			jPanel1.setBackground(new java.awt.Color(255,255,255));		
			jPanel1.setBounds(10, 5, 390, 70);	
			jPanel1.setPreferredSize(new java.awt.Dimension(422, 87));
			jPanel1.setSize(422, 87);
			jPanel1.setFont(new java.awt.Font("굴림",Font.PLAIN,12));
		 
			// 하드디스크 버튼
			if ((m_nStorageType & IssacWebCMS.STORAGE_HDD) > 0) {
				jRadioButton_HDD = new JRadioButton();
				jPanel1.add(jRadioButton_HDD);
				jRadioButton_HDD.setText(mr.getResourceBundle().getString("selectusercerti.harddisk"));
				jRadioButton_HDD.setIcon(new ImageIcon(getClass().getClassLoader()
						.getResource("elbevo/issacweb/pro/client/ICON_STORAGE_HDD.PNG")));
				jRadioButton_HDD.setBackground(new java.awt.Color(255, 255, 255));
				jRadioButton_HDD.setHorizontalAlignment(SwingConstants.CENTER);
				jRadioButton_HDD.setHorizontalTextPosition(SwingConstants.CENTER);
				jRadioButton_HDD.setPreferredSize(new java.awt.Dimension(75, 60));
				jRadioButton_HDD.setSize(70, 59);
				jRadioButton_HDD.setVerticalTextPosition(SwingConstants.BOTTOM);
				jRadioButton_HDD.setVerticalAlignment(SwingConstants.TOP);
				jRadioButton_HDD.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						jRadioButton_HDDActionPerformed(evt);
					}
				});
			}

			// 플로피디스크 버튼 (Windows 전용)
			String strOS = System.getProperty("os.name");
			if(strOS.startsWith("Windows")) {
				if((m_nStorageType & IssacWebCMS.STORAGE_FLOPPY)>0) {
					jRadioButton_FLOPPY = new JRadioButton();
					jPanel1.add(jRadioButton_FLOPPY);
					jRadioButton_FLOPPY.setText(mr.getResourceBundle().getString("selectusercerti.floppydisk"));
					jRadioButton_FLOPPY.setIcon(new ImageIcon(getClass().getClassLoader().getResource("elbevo/issacweb/pro/client/ICON_STORAGE_FLOPPY.PNG")));
					jRadioButton_FLOPPY.setBackground(new java.awt.Color(255,255,255));
					jRadioButton_FLOPPY.setHorizontalAlignment(SwingConstants.CENTER);
					jRadioButton_FLOPPY.setHorizontalTextPosition(SwingConstants.CENTER);
					jRadioButton_FLOPPY.setPreferredSize(new java.awt.Dimension(90, 60));
					jRadioButton_FLOPPY.setSize(70, 59);
					jRadioButton_FLOPPY.setVerticalTextPosition(SwingConstants.BOTTOM);
					jRadioButton_FLOPPY.setVerticalAlignment(SwingConstants.TOP);
					jRadioButton_FLOPPY.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							jRadioButton_FLOPPYActionPerformed(evt);
						}
					});
				}
			
		  
			// 보안토큰(USB Key) 버튼 (Windows 전용)
				if((m_nStorageType & IssacWebCMS.STORAGE_USBKEY)>0) {
					jRadioButton_USBKEY = new JRadioButton();
					jPanel1.add(jRadioButton_USBKEY);
					jRadioButton_USBKEY.setText(mr.getResourceBundle().getString("selectusercerti.usbkey"));
					jRadioButton_USBKEY.setIcon(new ImageIcon(getClass().getClassLoader().getResource("elbevo/issacweb/pro/client/ICON_STORAGE_USBKEY.PNG")));
					jRadioButton_USBKEY.setBackground(new java.awt.Color(255,255,255));
					jRadioButton_USBKEY.setHorizontalAlignment(SwingConstants.CENTER);
					jRadioButton_USBKEY.setHorizontalTextPosition(SwingConstants.CENTER);
					jRadioButton_USBKEY.setPreferredSize(new java.awt.Dimension(90, 60));
					jRadioButton_USBKEY.setSize(70, 59);
					jRadioButton_USBKEY.setVerticalTextPosition(SwingConstants.BOTTOM);
					jRadioButton_USBKEY.setVerticalAlignment(SwingConstants.TOP);
					jRadioButton_USBKEY.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							jRadioButton_USBKEYActionPerformed(evt);
						}
					});
				}
			}
			// 휴대폰 버튼
			if((m_nStorageType & IssacWebCMS.STORAGE_CPHONE)>0) {
				jRadioButton_CPHONE = new JRadioButton();
				jPanel1.add(jRadioButton_CPHONE);
				jRadioButton_CPHONE.setText(mr.getResourceBundle().getString("selectusercerti.cphone"));
				jRadioButton_CPHONE.setIcon(new ImageIcon(getClass().getClassLoader().getResource("elbevo/issacweb/pro/client/ICON_STORAGE_CPHONE.PNG")));
				jRadioButton_CPHONE.setBackground(new java.awt.Color(255,255,255));
				jRadioButton_CPHONE.setHorizontalAlignment(SwingConstants.CENTER);
				jRadioButton_CPHONE.setHorizontalTextPosition(SwingConstants.CENTER);
				jRadioButton_CPHONE.setPreferredSize(new java.awt.Dimension(60, 60));
				jRadioButton_CPHONE.setSize(60, 59);
				jRadioButton_CPHONE.setVerticalTextPosition(SwingConstants.BOTTOM);
				jRadioButton_CPHONE.setVerticalAlignment(SwingConstants.TOP);
				jRadioButton_CPHONE.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						jRadioButton_CPHONEActionPerformed(evt);
					}
				});
			}
			
			// 이동식디스크 버튼
			if((m_nStorageType & IssacWebCMS.STORAGE_USB)>0) {
				jRadioButton_USB = new JRadioButton();
				jPanel1.add(jRadioButton_USB);
				jRadioButton_USB.setText(mr.getResourceBundle().getString("selectusercerti.portabledisk"));
				jRadioButton_USB.setIcon(new ImageIcon(getClass().getClassLoader().getResource("elbevo/issacweb/pro/client/ICON_STORAGE_USB.PNG")));
				jRadioButton_USB.setBackground(new java.awt.Color(255,255,255));
				jRadioButton_USB.setHorizontalAlignment(SwingConstants.LEFT);
				jRadioButton_USB.setHorizontalTextPosition(SwingConstants.CENTER);
				jRadioButton_USB.setVerticalTextPosition(SwingConstants.BOTTOM);
				jRadioButton_USB.setPreferredSize(new java.awt.Dimension(75, 60));
				jRadioButton_USB.setSize(70, 59);
				jRadioButton_USB.setVerticalAlignment(SwingConstants.TOP);
				jRadioButton_USB.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						jRadioButton_USBActionPerformed(evt);
					}
				});
			}
			// Adding a component that is already in jPanel1 first removes it, so these lines move
			// the buttons to the end. The final order is HDD, floppy, USB key, USB, phone, no
			// matter which of them were built.
			if(jRadioButton_FLOPPY != null) jPanel1.add(jRadioButton_FLOPPY);
			if(jRadioButton_USBKEY != null) jPanel1.add(jRadioButton_USBKEY);
			if(jRadioButton_USB    != null) jPanel1.add(jRadioButton_USB);
			if(jRadioButton_CPHONE != null) jPanel1.add(jRadioButton_CPHONE);

			jPanel3 = new JPanel();	
			BorderLayout jPanel3Layout = new BorderLayout();
			jPanel8.add(jPanel3);
			jPanel3.setLayout(jPanel3Layout);
			jPanel3.setBounds(10, 85, 343, 480);			
			jPanel3.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));		
			jPanel3.setPreferredSize(new java.awt.Dimension(422, 116));
			jPanel3.setSize(422, 116);
			{
				jScrollPane1 = new JScrollPane();
				jPanel3.add(jScrollPane1, BorderLayout.CENTER);
				jScrollPane1.setBounds(2, 2, 418, 112);
				jScrollPane1.setPreferredSize(new java.awt.Dimension(418, 118));
				{
					jTable1 = new JTable();
					jScrollPane1.setViewportView(jTable1);
					jTable1.setModel(new DefaultTableModel(
							new Object[][] {},
							new String[] {mr.getResourceBundle().getString("selectusercerti.index"), mr.getResourceBundle().getString("selectusercerti.user"), mr.getResourceBundle().getString("selectusercerti.issuer"), mr.getResourceBundle().getString("selectusercerti.expirdate")}){
			                // Every column is read-only. The same model shape is rebuilt in
			                // refreashTable, which replaces this one on its first call.
			                boolean[] canEdit = new boolean [] { false, false, false, false };
			                public boolean isCellEditable(int rowIndex, int columnIndex) {
			                    return canEdit [columnIndex];
			                }
						});
					jTable1.getColumnModel().getColumn(0).setPreferredWidth(30);
					jTable1.setMaximumSize(new java.awt.Dimension(450, 5000));
					jTable1.setPreferredScrollableViewportSize(new java.awt.Dimension(450, 5000));
					jTable1.setMinimumSize(new java.awt.Dimension(450, 0));
					// Gaining focus on the table is what updates the controls for the selected
					// certificate, as handled in jTable1FocusGained.
					jTable1.addFocusListener(new FocusAdapter() {
						public void focusGained(FocusEvent evt) {
							jTable1FocusGained(evt);
						}
					});
				}
			}
			// 하드디스크를 기본 저장매체로 사용
			if ((m_nStorageType & IssacWebCMS.STORAGE_HDD)>0)	m_nSelectedStorage = IssacWebCMS.STORAGE_HDD;
			
			// Runs before the buttons and the password panel exist. Its error path only opens a
			// message dialog and touches no later-built fields.
			refreashTable();
			
			jPanel2 = new JPanel();
			jPanel8.add(jPanel2);
			jPanel2.setBounds(10, 205, 390, 100);
			jPanel2.setBackground(new java.awt.Color(255,255,255));
			jPanel2.setLayout(null);
			jPanel2.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
			jPanel2.setPreferredSize(new java.awt.Dimension(422, 102));
			jPanel2.setSize(422, 102);
			{
				jButton1Import = new JButton();
				jPanel2.add(jButton1Import);
				jButton1Import.setText(mr.getResourceBundle().getString("selectusercerti.searchcert"));
				jButton1Import.setBounds(9, 16, 122, 22);
				jButton1Import.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						jButton1ImportActionPerformed(evt);
					}
				});
			}
			{
				jButton2View = new JButton();
				jPanel2.add(jButton2View);
				jButton2View.setText(mr.getResourceBundle().getString("selectusercerti.viewcert"));
				jButton2View.setBounds(9, 43, 122, 22);
				jButton2View.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						jButton2ViewActionPerformed(evt);
					}
				});
			}
			{
				jButtonDelete3 = new JButton();
				jPanel2.add(jButtonDelete3); 
				jButtonDelete3.setText(mr.getResourceBundle().getString("selectusercerti.delcert"));
				jButtonDelete3.setBounds(9, 70, 122, 22);
				jButtonDelete3.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						jButtonDelete3ActionPerformed(evt);
					}
				});
			}
			{
				jPanel4 = new JPanel();
				jPanel2.add(jPanel4);
				jPanel4.setBounds(136, 14, 276, 80);
				jPanel4
					.setBorder(BorderFactory.createTitledBorder(null,
							mr.getResourceBundle().getString("selectusercerti.certificatepassword"),
							TitledBorder.LEADING, TitledBorder.TOP, new java.awt.Font("굴림",Font.PLAIN,11),
							new java.awt.Color(0, 0, 0)));
				jPanel4.setLayout(null);
				jPanel4.setBackground(new java.awt.Color(255,255,255));
				jPanel4.setFont(new java.awt.Font("굴림",Font.PLAIN,12));
				{
					jPasswordField1 = new JPasswordField();
					jPanel4.add(jPasswordField1);
					jPasswordField1.setBounds(10, 24, 256, 20);
					// Replaces the field's document with a JPasswordFieldLimit built with 50.
					jPasswordField1.setDocument(new JPasswordFieldLimit(50));
					jPasswordField1.addKeyListener(new KeyAdapter() {
						public void keyPressed(KeyEvent evt) {
							jPasswordField1KeyPressed(evt);
						}
					});
				}
				{
					jLabel2 = new JLabel();
					jPanel4.add(jLabel2);
					jLabel2.setText(mr.getResourceBundle().getString("selectusercerti.message"));
					jLabel2.setBounds(10, 50, 256, 15);
				}
			}
			// 인증서 관리 패널은 nShowOption 이 1 일 때만 보임
			if(getnShowOption()==1) {
				jPanel5 = new JPanel(new BorderLayout());
				jPanel8.add(jPanel5);
				jPanel5.setPreferredSize(new java.awt.Dimension(422, 86));
				jPanel9 = new JPanel();				
				jPanel5.add(jPanel9, BorderLayout.CENTER);
				jPanel9.setLayout(null);
			
				jPanel9.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
				jPanel9.setSize(422, 32);
				
				jPanel8.add(jPanel5);
				
				jPanel10 = new JPanel();				
				jPanel5.add(jPanel10, BorderLayout.CENTER);
				jPanel10.setLayout(null);
			
				jPanel10.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

				{
					jLabel3 = new JLabel();
					jPanel9.add(jLabel3);
					jPanel9.add(jLabel3);
					jLabel3.setText(mr.getResourceBundle().getString("selectusercerti.certmenge"));
					jLabel3.setBounds(6, 5, 300, 20);
				}
				{
					jButton4 = new JButton();
					jPanel9.add(jButton4);
					jButton4.setText(mr.getResourceBundle().getString("selectusercerti.open"));
					jButton4.setBounds(325, 4, 90, 22);
					jButton4.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							jButton4ActionPerformed(evt);
						}
					});
				}
				
				// 인증서 관리 패널 닫기 버튼
				{
					jButton5 = new JButton();
					jPanel10.add(jButton5);
					jButton5.setText(mr.getResourceBundle().getString("selectusercerti.close"));
					jButton5.setBounds(325, 4, 90, 22);
					jButton5.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							// The close button calls the same handler as the open button, which
							// flips between the two panels using doc_open_flag.
							jButton4ActionPerformed(evt);
						}
					});
				}
				{
					
					jButton7 = new JButton();
					FlowLayout jButton7Layout = new FlowLayout();					
					jButton7.setLayout(jButton7Layout);					
					jPanel10.add(jButton7);
					jButton7.setBounds(6, 31, 144, 22);
					jButton7.setText(mr.getResourceBundle().getString("selectusercerti.outin"));		
					jButton7.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							jButton7ActionPerformed(evt);
						}
					});
					
				}
				
				{

					jButton8Delete = new JButton();
					jPanel10.add(jButton8Delete);
					jButton8Delete.setText(mr.getResourceBundle().getString("selectusercerti.delcert"));
					jButton8Delete.setBounds(155, 31, 130, 22);
					jButton8Delete.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							jButton8DeleteActionPerformed(evt);
						}
					});
				}
				// 저장매체 변경
				{
					jButton9Copy = new JButton();
					jPanel10.add(jButton9Copy);
					jButton9Copy.setText(mr.getResourceBundle().getString("selectusercerti.changesavedisk"));
					jButton9Copy.setBounds(290, 31, 125, 22);
					jButton9Copy.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							jButton9CopyActionPerformed(evt);
						}
					});
				}
				{
					jButton10View = new JButton();
					jPanel10.add(jButton10View);
					jButton10View.setText(mr.getResourceBundle().getString("selectusercerti.viewcert"));
					jButton10View.setBounds(6, 57, 144, 22);
					jButton10View.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							jButton10ViewActionPerformed(evt);
						}
					});
				}
				{
					jButton11VID = new JButton();
					jPanel10.add(jButton11VID);
					jButton11VID.setText(mr.getResourceBundle().getString("selectusercerti.owner") + " " + mr.getResourceBundle().getString("selectusercerti.validate"));
					jButton11VID.setBounds(155, 57, 130, 22);
					jButton11VID.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							jButton11VIDActionPerformed(evt);
						}
					});
				}
				{
					jButton12 = new JButton();
					jPanel10.add(jButton12);
					jButton12.setText(mr.getResourceBundle().getString("selectusercerti.changepass"));
					jButton12.setBounds(290, 57, 125, 22);
					jButton12.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							jButton12ActionPerformed(evt);
						}
					});
				}
				{
					jLabel4 = new JLabel();
					jPanel10.add(jLabel4);
					jLabel4.setText(mr.getResourceBundle().getString("selectusercerti.certmenge"));
					jLabel4.setBounds(6, 8, 300, 15);
				}
				// 인증서 관리 끝
				
				jPanel10.setVisible(false);
				jPanel10.setSize(422, 86);
			}

			jPanel7 = new JPanel();
			getContentPane().add(jPanel7, BorderLayout.SOUTH);
			jPanel7.setPreferredSize(new java.awt.Dimension(412, 39));
			jPanel7.setLayout(null);
			{
				cancelButton = new JButton();
				jPanel7.add(cancelButton);
				cancelButton.setText(mr.getResourceBundle().getString("button.cancel"));
				cancelButton.setBounds(333, 6, 90, 25);
				cancelButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						cancelButtonActionPerformed(evt);
					}
				});				
			}
			{
				okButton = new JButton();
				jPanel7.add(okButton);
				okButton.setText(mr.getResourceBundle().getString("button.confirm"));
				okButton.setBounds(238, 6, 90, 25);
				okButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						okButtonActionPerformed(evt);
					}
				});
			}
			{
				jLabel5 = new JLabel();
				jPanel7.add(jLabel5);
				jLabel5.setText("MultiBrowser V2.5 R3 " + mr.getResourceBundle().getString("IssacWebCMS.version"));
				jLabel5.setBounds(1, 21, 209, 18);
				jLabel5.setFont(new java.awt.Font("굴림",Font.PLAIN,11));
			}			

			// pack sets sizes from the layouts, and the explicit setSize calls below then replace
			// them.
			pack();
			// 창 크기는 상단 이미지 유무, Java 1.6 여부, 인증서 관리 패널 표시 여부에 따라 다름
			String javaVersion = System.getProperty("java.version");
			
			// Heights for the fixed 440 width: without an image, 395 or 430 when "1.6" appears in
			// java.version, otherwise 415 or 450; with an image, 480 or 520 when "1.6" appears,
			// otherwise 500 or 540. In each pair the larger value is for a show option other than
			// 0.
			if(IsImageURLEmpty()) {
				if(javaVersion.indexOf("1.6")!=-1) {
					if(m_nShowOption==0) 
						this.setSize(440, 395);
					else
						this.setSize(440, 430); 
				} else {
					if(m_nShowOption==0) 
						this.setSize(440, 415);
					else
						this.setSize(440, 450); 
				}
			}
			else {		
				if(javaVersion.indexOf("1.6")!=-1) {
					if(m_nShowOption==0) 
						this.setSize(440, 480);
					else
						this.setSize(440, 520);
				}
				else {
					if(m_nShowOption==0) 
						this.setSize(440, 500);
					else
						this.setSize(440, 540);					
				}
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void jTable1FocusGained(FocusEvent evt) {		
		jPasswordField1.setEditable(false);
		jPasswordField1.setEditable(true);
		// Clears any password typed for a previously selected certificate each time the table
		// gains focus.
		jPasswordField1.setText("");		
		jPasswordField1.requestFocus();
		// With no row selected there is no certificate to check.
		if(-1 == jTable1.getSelectedRow()) return;
		
		String strSelectedCertType = m_tableComponents[jTable1.getSelectedRow()][0];
			// The owner-validation button is disabled when column 0 of the selected row equals the
			// literal tested here, and enabled for every other type.
			if  (strSelectedCertType.equals("Penta")) {
			if (jButton11VID != null) jButton11VID.setEnabled(false);
		} 
		else {
			if (jButton11VID != null) jButton11VID.setEnabled(true);
		}
		if(IsSelectedCertificateExpired()) {
			okButton.setEnabled(false);
			jPasswordField1.setEnabled(false);
			jPanel4.setBorder(BorderFactory.createTitledBorder(null,mr.getResourceBundle().getString("selectusercerti.certificatepassword"), TitledBorder.LEADING, TitledBorder.TOP,
					new java.awt.Font("굴림",Font.PLAIN,11), Color.gray));
			jLabel2.setForeground(Color.gray);
			// The expiry notice appears on each focus gain while an expired row is selected, not
			// only once.
			MessageDialog msgdlg = new MessageDialog(this, true, mr.getResourceBundle().getString("error.validate.start"));
			msgdlg.setVisible(true);
		} 
		else {
			jPanel4.setBorder(BorderFactory.createTitledBorder(null,mr.getResourceBundle().getString("selectusercerti.certificatepassword"), TitledBorder.LEADING, TitledBorder.TOP,
					new java.awt.Font("굴림",Font.PLAIN,11), Color.black));
			jLabel2.setForeground(Color.black);
			okButton.setEnabled(true);
			jPasswordField1.setEnabled(true);
		}
		// 휴대폰 저장매체에서는 인증서 찾기, 삭제 기능 비활성화
		if (m_nSelectedStorage == IssacWebCMS.STORAGE_CPHONE) {
			jButton1Import.setEnabled(false);
			jButtonDelete3.setEnabled(false);
		}
		else {
			jButton1Import.setEnabled(true);
			jButtonDelete3.setEnabled(true);
		}
	}
	
	/**
	 * The check compares strings, which works because yyyy.MM.dd is fixed-width and zero-padded,
	 * so the order of the strings matches the order of the dates. An expiry equal to today
	 * compares as 0, which is not expired, so a certificate counts as expired only from the
	 * following day.
	 */
	private boolean IsSelectedCertificateExpired() {		
		String strExpireDate = m_tableComponents[jTable1.getSelectedRow()][3];		
		SimpleDateFormat formatDate= new SimpleDateFormat("yyyy.MM.dd");
		Date dateCurrent = new Date( ); 
		String strToday = formatDate.format(dateCurrent);
		if(strToday.compareTo(strExpireDate) > 0) 
			return true;
		else 
			return false;
	}
	
	private void jRadioButton_HDDActionPerformed(ActionEvent evt) {
		m_nSelectedStorage = IssacWebCMS.STORAGE_HDD;
		refreashTable();
	}

	/**
	 * Clears the previous phone transfer first, so a failed or skipped transfer leaves both arrays
	 * null, and refreashTable then falls through to the native listing.
	 */
	private void jRadioButton_CPHONEActionPerformed(ActionEvent evt) {
		m_nSelectedStorage = IssacWebCMS.STORAGE_CPHONE;
		m_arrCert    = null;
		m_arrPrivKey = null;
		
		if (m_CMS.isUbikeyInstalled()) {
			try {
				m_CMS.jUbiKeyMgr.setParentDlg(this);
				// The transfer counts as done only when it returns exactly 1; only then are the
				// cert and key read.
				if (1 == m_CMS.jUbiKeyMgr.tranx2PC()) {
					m_arrCert    = m_CMS.jUbiKeyMgr.getCert();
					m_arrPrivKey = m_CMS.jUbiKeyMgr.getKey();
					// Imports the certificate with an empty key and empty PIN, only to get a path
					// for the table row. okButtonActionPerformed imports again with the real key
					// and the typed password.
					m_strCertPath= m_CMS.JNI_ImportCnKSaveByPath(m_arrCert, "".getBytes(), "", "/Cert/User/CA/");
				}
			} catch (Exception e1) {
				System.out.println(e1.toString());
			}
		} else {
			MessageDialog msgdlg = new MessageDialog(this, true, mr.getResourceBundle().getString("error.noCPhoneDrv"));
			msgdlg.setVisible(true);
		}
		refreashTable();
	}
	
	private void jRadioButton_FLOPPYActionPerformed(ActionEvent evt) {
		String strFloppyList = null;
		if(m_CMS != null) 
			strFloppyList = m_CMS.JNI_FLOPPYGetList();
		else 
			strFloppyList = "not\\|loaded\\|jni\\|module\\|";

		// StringTokenizer drops empty tokens, so an empty list gives length 0 and leads to the "no
		// floppy" message.
		String[] arrFloppyList = split(strFloppyList, "|");	
		m_strLastDrvName = mr.getResourceBundle().getString("selectusercerti.search");
		if(arrFloppyList.length == 0){
			MessageDialog msgdlg = new MessageDialog(this, true,mr.getResourceBundle().getString("error.noFloppyDisk"));
			msgdlg.setVisible(true);
		} else {
			// Only the first drive in the list is used. The floppy is then listed through the USB
			// storage code, so m_nSelectedStorage becomes STORAGE_USB, not a floppy code.
			if(m_CMS != null) m_CMS.JNI_USBSetDrive(arrFloppyList[0]);
			m_nSelectedStorage = IssacWebCMS.STORAGE_USB;
			refreashTable();
		}
	}

	private void jRadioButton_USBKEYActionPerformed(ActionEvent evt) {
		// Without m_CMS no USB key can be found.
		int usbType = (m_CMS != null) ? m_CMS.JNI_GetConnectedUSBKeyType() : 0;
		
		// Any type below 1 means no key was found. The medium and the table stay as they were.
		if (usbType < 1) {
			MessageDialog msgdlg = new MessageDialog(this, true, mr.getResourceBundle().getString("error.noUSBKey"));
			msgdlg.setVisible(true);
			return;
		}

		System.out.println("selected USB key : "+usbType);
		
		m_nSelectedStorage = IssacWebCMS.STORAGE_USBKEY;
		refreashTable();
	}
	
	/**
	 * The storage code is set before the drive is chosen. The table is refreshed only after a
	 * popup item picks a drive, so closing the popup leaves the old rows under the new medium
	 * code.
	 */
	private void jRadioButton_USBActionPerformed(ActionEvent evt) {
		m_nSelectedStorage = IssacWebCMS.STORAGE_USB;
		String strUSBList = null;
		if(m_CMS != null) 
			strUSBList = m_CMS.JNI_USBGetList();
		else 
			strUSBList = "not\\|loaded\\|jni\\|module\\|";
		String[] arrUSBList = split(strUSBList, "|");		
		m_strLastDrvName = mr.getResourceBundle().getString("selectusercerti.search");
		JPopupMenu jPopupMenu_USB = new JPopupMenu();
		ActionListenerEx menuListener = new ActionListenerEx() {
			private JDialog m_parent;
			
			public void setParent(JDialog parent) {
				m_parent = parent;
			}
				
				public void actionPerformed(ActionEvent event) {
				    // Only the entry whose command equals the "selectstorage.search" text opens
				    // the directory chooser. Any other entry's text is used directly as the drive.
				    if(mr.getResourceBundle().getString("selectstorage.search").equals(event.getActionCommand())) {
						JFileChooser usbChooser = new JFileChooser();
			        	usbChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
						int returnVal = usbChooser.showOpenDialog(m_parent);
						// Cancelling the chooser returns before refreashTable, so the drive and
						// the table stay unchanged.
						if(returnVal != JFileChooser.APPROVE_OPTION) return;
						m_strLastDrvName = usbChooser.getSelectedFile().toString();

						MessageDialog msgdlg = new MessageDialog(m_parent, true, mr.getResourceBundle().getString("error.potableDiskLocation") + m_strLastDrvName);
						msgdlg.setVisible(true);
				        if(m_CMS != null) m_CMS.JNI_USBSetDrive(m_strLastDrvName);
					} else {
					    if(m_CMS != null) m_CMS.JNI_USBSetDrive(event.getActionCommand());
					    if(IssacWebCMS.m_bPrintDebugMessage) System.out.println("JNI_USBSetDrive : "+event.getActionCommand());
				    }				
					refreashTable();
				};
			};
	        menuListener.setParent(this);
	        setUSBList(jPopupMenu_USB, menuListener, arrUSBList);
	       
	        String strOS = System.getProperty("os.name");
	        // On Windows an empty drive list shows a message instead of the popup. Elsewhere the
	        // popup always has at least the search entry that setUSBList adds.
	        if(strOS.startsWith("Windows")) {
	        	if(arrUSBList.length == 0){
	        		MessageDialog msgdlg = new MessageDialog(this, true, mr.getResourceBundle().getString("error.noPotableDisk"));
	        		msgdlg.setVisible(true);				
	        	} else {
	        		jPopupMenu_USB.show(jRadioButton_USB, 85, 40);
	        	}
	        } else {
	        	jPopupMenu_USB.show(jRadioButton_USB, 85, 40);
	        }
		
	}
	
	private void jButton4ActionPerformed(ActionEvent evt) {
		
	// 인증서 관리 패널 열기/닫기
	if (this.IsImageURLEmpty()) {
		if (doc_open_flag == 0) {
			this.setSize(440, 490);
			jPanel9.setVisible(false);
			jPanel10.setVisible(true);
			doc_open_flag = 1;
		} else if (doc_open_flag == 1) {
			this.setSize(440, 430);
			jPanel9.setVisible(true);
			jPanel10.setVisible(false);
			doc_open_flag = 0;
		}
	} else {
		if (doc_open_flag == 0) {
			this.setSize(440, 570);
			jPanel9.setVisible(false);
			jPanel10.setVisible(true);
			doc_open_flag = 1;
		} else if (doc_open_flag == 1) {
			this.setSize(440, 520);
			jPanel9.setVisible(true);
			jPanel10.setVisible(false);
			doc_open_flag = 0;
		}
	}
	}
	
	private void okButtonActionPerformed(AWTEvent evt) {
		if(-1 == jTable1.getSelectedRow()) {	
			MessageDialog msgdlg = new MessageDialog(this, true, mr.getResourceBundle().getString("error.certi.select"));
			msgdlg.setVisible(true);
			return;
		}
		// An expired selection returns without any message. The notice comes from
		// jTable1FocusGained instead.
		if( IsSelectedCertificateExpired() )
			return;
		
		String strKeyPath = m_tableComponents[jTable1.getSelectedRow()][4];
		if(IssacWebCMS.m_bPrintDebugMessage) System.out.println(strKeyPath);
		m_strCertPin = String.copyValueOf(jPasswordField1.getPassword());
		
		int checkPin = 0;
		if(m_CMS != null){
			try
			{			
				// 휴대폰 인증서는 입력한 비밀번호로 먼저 저장한 뒤 확인
				if (m_nSelectedStorage == IssacWebCMS.STORAGE_CPHONE && m_arrPrivKey != null)
				{
					if(IssacWebCMS.m_bPrintDebugMessage) System.out.println("ImportCnKSaveByPath run");
					
					strKeyPath = m_CMS.JNI_ImportCnKSaveByPath(m_arrCert, m_arrPrivKey, m_strCertPin, "/Cert/User/CA/");
					if (strKeyPath.equals(""))
					{
						if(IssacWebCMS.m_bPrintDebugMessage) System.out.println("ImportCnKSaveByPath FAILED");
						
						checkPin = -1;
					}
				}

				// JNI_CheckPin returns 0 for a correct password. A thrown exception is also turned
				// into -1.
				if (-1 != checkPin)
					checkPin = m_CMS.JNI_CheckPin(strKeyPath, m_strCertPin);
			}
			catch (Exception e) {
				checkPin = -1;
				System.out.println(e.toString());
			}			
		}
		// Without m_CMS, checkPin stays 0, so the dialog closes with the table's key path.
		if( checkPin==0 ) {
			m_strCertPath= strKeyPath;
			doClose(RET_OK);
		} else {
			try {
			MessageDialog msgdlg = new MessageDialog(this, true, mr.getResourceBundle().getString("error.certi.incorrectPwd"));			
			msgdlg.setVisible(true);
			}
			catch (Exception e) {
				System.out.println(e.toString());
				return;
			}
		}
	}
	
	private void cancelButtonActionPerformed(ActionEvent evt) {
		m_strCertPin = "";
		doClose(RET_CANCEL);
	}
	
	private void jButton1ImportActionPerformed(ActionEvent evt) {
		if(IssacWebCMS.m_bPrintDebugMessage) System.out.println("인증서 찾기(가져오기)");
		ImportCnkDialog dlg;
		if(m_CMS != null) dlg = new ImportCnkDialog(new JFrame(), m_CMS, m_nSelectedStorage, mr.getResourceBundle().getString("import.importcert"));
		else 	          dlg = new ImportCnkDialog(new JFrame());
		dlg.setVisible(true);		
		// Cancelling the import dialog skips both the result message and the refresh.
		if(dlg.getRetString().equals("Cancel")) {
			return;
		} else {
			// Without m_CMS nothing was imported, and like the other no-module branches this
			// reports success.
			if(m_CMS == null || m_CMS.JNI_GetLastErr()==0) {
				MessageDialog msgdlg = new MessageDialog(this, true, mr.getResourceBundle().getString("import.success"));
				msgdlg.setVisible(true);
			} else {
				MessageDialog msgdlg = new MessageDialog(this, true, mr.getResourceBundle().getString("import.fail"));
				msgdlg.setVisible(true);
			}
			refreashTable();
		}	 
	}
	
	private void jButton2ViewActionPerformed(ActionEvent evt) {
		if(IssacWebCMS.m_bPrintDebugMessage) System.out.println("인증서 보기");
		if(-1 == jTable1.getSelectedRow()) {	
			MessageDialog msgdlg = new MessageDialog(this, true, mr.getResourceBundle().getString("error.certi.select"));
			msgdlg.setVisible(true);
			return;
		}
		String strKeyPath = m_tableComponents[jTable1.getSelectedRow()][4];
		if(IssacWebCMS.m_bPrintDebugMessage) System.out.println(strKeyPath);
		CertViewerDialog dlg;
		if(m_CMS != null) dlg = new CertViewerDialog(new JFrame(), m_CMS, strKeyPath);
		else 	          dlg = new CertViewerDialog(new JFrame());
		dlg.setVisible(true);
	}
	
	private void jButtonDelete3ActionPerformed(ActionEvent evt) {
		if(IssacWebCMS.m_bPrintDebugMessage) System.out.println("인증서 삭제");
		if(-1 == jTable1.getSelectedRow()) {	
			MessageDialog msgdlg = new MessageDialog(this, true, mr.getResourceBundle().getString("error.certi.select"));
			msgdlg.setVisible(true);
			return;
		}

		String strKeyPath = m_tableComponents[jTable1.getSelectedRow()][4];
		if(IssacWebCMS.m_bPrintDebugMessage) System.out.println(strKeyPath);
		int ret = JOptionPane.showConfirmDialog(this, 
				mr.getResourceBundle().getString("selectusercerti.confirmdelete"), 
				mr.getResourceBundle().getString("selectusercerti.certmenge"), 
				JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE);
		if(JOptionPane.YES_OPTION != ret) return;
		// Without m_CMS, ret is -1, so the failure message is shown. Both outcomes still refresh
		// the table.
		if(m_CMS != null) ret = m_CMS.JNI_RemoveCertFromBigGate(strKeyPath);
		else 			  ret = -1;
		if(ret != 0) {
			MessageDialog msgdlg = new MessageDialog(this, true, mr.getResourceBundle().getString("error.deletefail"));
			msgdlg.setVisible(true);
			
		} else {
			MessageDialog msgdlg = new MessageDialog(this, true, mr.getResourceBundle().getString("error.deletesuccess"));
			msgdlg.setVisible(true);
		}
		refreashTable();
	}
	
	private void jButton7ActionPerformed(ActionEvent evt) {
		if(IssacWebCMS.m_bPrintDebugMessage) System.out.println("내보내기 / 가져오기");
		ImportOrExportDialog dlg = new ImportOrExportDialog(new JFrame());
		dlg.setVisible(true);		
		if(dlg.getRetString().equals("Cancel")) return;
		// Radio choice 0 imports and 1 exports. Any other value does nothing.
		if(dlg.getSelectRadio()==0) { //가져오기
			ImportCnkDialog importdlg;
			if(m_CMS != null) importdlg = new ImportCnkDialog(new JFrame(), m_CMS, m_nSelectedStorage, mr.getResourceBundle().getString("title.issacwebpro"));
			else 	          importdlg = new ImportCnkDialog(new JFrame());
			importdlg.setVisible(true);	
			if(importdlg.getRetString().equals("Cancel")) {
				return;
			} else {
				if(m_CMS == null || m_CMS.JNI_GetLastErr()==0) {
					MessageDialog msgdlg = new MessageDialog(this, true,mr.getResourceBundle().getString("import.success"));
					msgdlg.setVisible(true);
				} else {
					MessageDialog msgdlg = new MessageDialog(this, true,mr.getResourceBundle().getString("import.fail"));
					msgdlg.setVisible(true);
				}
				refreashTable();
			}	 
		} else if(1==dlg.getSelectRadio()){ //내보내기
			if(-1 == jTable1.getSelectedRow()) {	
				MessageDialog msgdlg = new MessageDialog(this, true, mr.getResourceBundle().getString("error.certi.select"));
				msgdlg.setVisible(true);
				return;
			}
			String strKeyPath = m_tableComponents[jTable1.getSelectedRow()][4];
			InputPinDialog pindlg = new InputPinDialog(new JFrame());
			pindlg.setVisible(true);
			if(pindlg.getRetString().equals("Cancel")) return;
			ExportCnkDialog exportdlg = null;
			if(m_CMS != null) {
				// Export is reached only after JNI_CheckPin returns 0 for the password from
				// InputPinDialog.
				if(m_CMS.JNI_CheckPin(strKeyPath, pindlg.getPassword()) == 0) {
					exportdlg = new ExportCnkDialog(new JFrame(), m_CMS, strKeyPath, mr.getResourceBundle().getString("title.issacwebpro"));
					exportdlg.setVisible(true);
				} else {
					MessageDialog msgdlg = new MessageDialog(this, true, mr.getResourceBundle().getString("error.certi.incorrectPwd"));
					msgdlg.setVisible(true);
					return;
				}
			} else {
				exportdlg = new ExportCnkDialog(new JFrame());
				exportdlg.setVisible(true);
			}
			if(exportdlg.getRetString().equals("Cancel")) {
				return;
			} else {
				if(m_CMS == null || m_CMS.JNI_GetLastErr()==0) {
					MessageDialog msgdlg = new MessageDialog(this, true,mr.getResourceBundle().getString("export.success"));
					msgdlg.setVisible(true);
				}else {
					MessageDialog msgdlg = new MessageDialog(this, true, mr.getResourceBundle().getString("export.fail"));
					msgdlg.setVisible(true);
				}
			}
		}		
	}
	
	
	private void jButton8DeleteActionPerformed(ActionEvent evt) {
		if(IssacWebCMS.m_bPrintDebugMessage) System.out.println("인증서 삭제");
		if(-1 == jTable1.getSelectedRow()) {	
			MessageDialog msgdlg = new MessageDialog(this, true, mr.getResourceBundle().getString("error.certi.select"));
			msgdlg.setVisible(true);
			return;
		}
		String strKeyPath = m_tableComponents[jTable1.getSelectedRow()][4];
		if(IssacWebCMS.m_bPrintDebugMessage) System.out.println(strKeyPath);
		int ret = JOptionPane.showConfirmDialog(this, 
				mr.getResourceBundle().getString("selectusercerti.confirmdelete"), 
				mr.getResourceBundle().getString("selectusercerti.certmenge"), 
				JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE);
		if(JOptionPane.YES_OPTION != ret) return;
		// Unlike jButtonDelete3ActionPerformed, this one returns without a message or a refresh
		// when m_CMS is null.
		if(m_CMS != null) ret = m_CMS.JNI_RemoveCertFromBigGate(strKeyPath);
		else 			  return;
		if( ret != 0 ) {
			MessageDialog msgdlg = new MessageDialog(this, true, mr.getResourceBundle().getString("error.deletefail"));
			msgdlg.setVisible(true);
		} else {
			MessageDialog msgdlg = new MessageDialog(this, true, mr.getResourceBundle().getString("error.deletesuccess"));
			msgdlg.setVisible(true);
		}
		refreashTable();
	}
	
	private void jButton9CopyActionPerformed(ActionEvent evt) {
		if(IssacWebCMS.m_bPrintDebugMessage) System.out.println("저장매체 변경");
		if(-1 == jTable1.getSelectedRow()) {	
			MessageDialog msgdlg = new MessageDialog(this, true, mr.getResourceBundle().getString("error.certi.select"));
			msgdlg.setVisible(true);
			return;
		}
		String strKeyPath = m_tableComponents[jTable1.getSelectedRow()][4];
		if(IssacWebCMS.m_bPrintDebugMessage) System.out.println(strKeyPath);
		InputPinDialog pindlg = new InputPinDialog(new JFrame());
		pindlg.setVisible(true);
		if(pindlg.getRetString().equals("Cancel")) return;
		if(m_CMS != null) {
			// The storage change needs a correct PIN first. Afterwards success is judged by
			// JNI_GetLastErr, and the table is not refreshed here.
			if(m_CMS.JNI_CheckPin(strKeyPath, pindlg.getPassword()) == 0) {
				SelectStorageDialog dlg = new SelectStorageDialog(new JFrame(), m_CMS, strKeyPath);
				dlg.setVisible(true);
				if(dlg.getRetString().equals("Cancel")) return;
				if(m_CMS.JNI_GetLastErr()==0) {
					MessageDialog msgdlg = new MessageDialog(this, true, mr.getResourceBundle().getString("changestorage.success"));
					msgdlg.setVisible(true);
				}else {
					MessageDialog msgdlg = new MessageDialog(this, true, mr.getResourceBundle().getString("changestorage.fail"));
					msgdlg.setVisible(true);
				}
			} else {
				MessageDialog msgdlg = new MessageDialog(this, true, mr.getResourceBundle().getString("error.certi.incorrectPwd"));
				msgdlg.setVisible(true);
				return;
			}
		} else {
			SelectStorageDialog dlg = new SelectStorageDialog(new JFrame());
			dlg.setVisible(true);
		}
	}
	
	private void jButton10ViewActionPerformed(ActionEvent evt) {
		if(IssacWebCMS.m_bPrintDebugMessage) System.out.println("인증서 보기 / (검증)");
		if(-1 == jTable1.getSelectedRow()) {	
			MessageDialog msgdlg = new MessageDialog(this, true, mr.getResourceBundle().getString("error.certi.select"));
			msgdlg.setVisible(true);
			return;
		}
		String strKeyPath = m_tableComponents[jTable1.getSelectedRow()][4];
		if(IssacWebCMS.m_bPrintDebugMessage) System.out.println(strKeyPath);
		CertViewerDialog dlg;
		if(m_CMS != null) {
			dlg = new CertViewerDialog(new JFrame(), m_CMS, strKeyPath);
			dlg.setVisible(true);
		} else {
			dlg = new CertViewerDialog(new JFrame());
			dlg.setVisible(true);
		}
	}
	
	private void jButton11VIDActionPerformed(ActionEvent evt) {
		if(IssacWebCMS.m_bPrintDebugMessage) System.out.println("소유자 검증");
		if(-1 == jTable1.getSelectedRow()) {	
			MessageDialog msgdlg = new MessageDialog(this, true, mr.getResourceBundle().getString("error.certi.select"));
			msgdlg.setVisible(true);
			return;
		}
		String strKeyPath = m_tableComponents[jTable1.getSelectedRow()][4];
		if(IssacWebCMS.m_bPrintDebugMessage) System.out.println(strKeyPath);
		InputPinDialog inputpindlg = new InputPinDialog(new JFrame());
		inputpindlg.setVisible(true);
		if(inputpindlg.getRetString().equals("Cancel")) return;
		if(m_CMS != null) {
			int  ret = m_CMS.JNI_CheckPin(strKeyPath, inputpindlg.getPassword());
			if( ret != 0 ) {
				MessageDialog msgdlg = new MessageDialog(this, true, mr.getResourceBundle().getString("error.certi.incorrectPwd"));
				msgdlg.setVisible(true);
				return;
			}
		} else
			System.out.println("no m_CMS.JNI_CheckPin()");
		
		InputVIDDialog viddlg = new InputVIDDialog(new JFrame());
		viddlg.setVisible(true);
		if(viddlg.getRetString().equals("Cancel")) return;
		if(m_CMS != null) {
			// Validation reuses the PIN entered in the first dialog together with the VID from the
			// second. A return value of 0 counts as success.
			int  ret = m_CMS.JNI_CheckVID(strKeyPath, inputpindlg.getPassword(), viddlg.getVID());
			if( ret != 0 ) {
				MessageDialog msgdlg = new MessageDialog(this, true, mr.getResourceBundle().getString("vid.fail"));
				msgdlg.setVisible(true);
			} else {
				MessageDialog msgdlg = new MessageDialog(this, true, mr.getResourceBundle().getString("vid.success"));
				msgdlg.setVisible(true);			
			}
		} else
			System.out.println("no m_CMS.JNI_CheckVID()");	
	}
	
	private void jButton12ActionPerformed(ActionEvent evt) {
		if(IssacWebCMS.m_bPrintDebugMessage) System.out.println("비밀번호 변경");
		if(-1 == jTable1.getSelectedRow()) {	
			MessageDialog msgdlg = new MessageDialog(this, true, mr.getResourceBundle().getString("error.certi.select"));
			msgdlg.setVisible(true);
			return;
		}
		String strKeyPath = m_tableComponents[jTable1.getSelectedRow()][4];
		if(IssacWebCMS.m_bPrintDebugMessage) System.out.println(strKeyPath);
		// ChangePinDialog is given m_CMS even when it is null.
		ChangePinDialog dlg = new ChangePinDialog(new JFrame(), m_CMS, strKeyPath);
		dlg.setVisible(true);
	}
	
	private void jPasswordField1KeyPressed(KeyEvent evt) {
		if(evt.getKeyCode()==KeyEvent.VK_ENTER) {
			// Enter in the password field acts the same as the OK button.
			okButtonActionPerformed(evt);
		}
	}

	private void formWindowLostFocus(WindowEvent evt) {
		// Both window listeners set the dialog always-on-top so it stays above other windows.
		this.setAlwaysOnTop(true);		
	}
	
	private void formComponentMoved(ComponentEvent evt) {
		this.setAlwaysOnTop(true);		
	}

	public void refreashTable(){	
		String strCertsInfo = null;
		String strOS = System.getProperty("os.name");
		
		// Without m_CMS, the table is filled from a fixed literal: six rows when HDD is selected,
		// two otherwise.
		if(m_CMS == null) {
			if(m_nSelectedStorage==IssacWebCMS.STORAGE_HDD) {
				strCertsInfo = "구분1|사용자1|발급자1|만료일1|패스1!구분2|사용자2|발급자2|만료일2|패스2!구분1|사용자1|발급자1|만료일1|패스1!구분2|사용자2|발급자2|만료일2|패스2!구분1|사용자1|발급자1|만료일1|패스1!구분2|사용자2|발급자2|만료일2|패스2!";
			} else {
				strCertsInfo = "구분1|사용자1|발급자1|만료일1|패스1!구분2|사용자2|발급자2|만료일2|패스2!";
			}
		} else {
			try {
				// 휴대폰에서 받아온 인증서는 직접 목록 문자열을 만듦
				if (m_nSelectedStorage == IssacWebCMS.STORAGE_CPHONE && m_arrCert != null && m_arrPrivKey != null) {
					
					ByteArrayInputStream certStream = new ByteArrayInputStream(m_arrCert);
					CertificateFactory   cf  = CertificateFactory.getInstance("X.509");
					X509Certificate x509cert = (X509Certificate)cf.generateCertificate(certStream);
					// The simple name is the text after the first "CN=" up to the next ", " or the
					// end of the DN string; e.g. "OU=x, CN=Kim" and "CN=Kim, OU=x" give "Kim".
					String strIssuerSimple   = x509cert.getIssuerDN().toString().substring(x509cert.getIssuerDN().toString().indexOf("CN=") + 3).split(", ")[0];
					String strSubjectSimple  = x509cert.getSubjectDN().toString().substring(x509cert.getSubjectDN().toString().indexOf("CN=") + 3).split(", ")[0];

					// The row has five "|"-separated fields and ends with "!", the same shape as
					// the literal rows above. The last field is the key path that the handlers
					// read from column 4.
					strCertsInfo = "NPKI" + "|";
					strCertsInfo += strSubjectSimple + "|";
					strCertsInfo += strIssuerSimple + "|";
					// The expiry takes the "yyyy.MM.dd" form that IsSelectedCertificateExpired
					// compares against, as the native rows do.
					strCertsInfo += new SimpleDateFormat("yyyy.MM.dd").format(x509cert.getNotAfter()) + "|";
					strCertsInfo += m_strCertPath;
					strCertsInfo += "!";
				}
				else if(strOS.startsWith("Windows")) {
					strCertsInfo = new String(m_CMS.JNI_GetSspCertsInfo(m_nSelectedStorage, m_nCertType));
				} else if(strOS.startsWith("Mac")) {
					strCertsInfo = new String(m_CMS.JNI_GetSspCertsInfo(m_nSelectedStorage, m_nCertType));
				} else {
						// Native output is decoded as EUC-KR on hosts other than Windows and Mac.
						// Windows and Mac use the platform default charset.
						strCertsInfo = new String(m_CMS.JNI_GetSspCertsInfo(m_nSelectedStorage, m_nCertType), "EUC-KR");
				}
				if(IssacWebCMS.m_bPrintDebugMessage) System.out.println("strCertsInfo : "+strCertsInfo);
			} catch(Exception e) {		
				MessageDialog msgdlg = new MessageDialog(this, true, mr.getResourceBundle().getString("error.certi.info"));
				msgdlg.setVisible(true);	
				// On failure the message is shown and the method returns, so the previous model
				// and m_tableComponents stay in place.
				return;
			}
		}
		
		TableComponents tc = new TableComponents(strCertsInfo);
		m_tableComponents = tc.tableComp;
		// A new model replaces the old one, which also rebuilds the columns. This is why the width
		// of column 0 is set again after it.
		jTable1.setModel(new DefaultTableModel(
				m_tableComponents,
				new String[] {mr.getResourceBundle().getString("selectusercerti.index"), mr.getResourceBundle().getString("selectusercerti.user"), mr.getResourceBundle().getString("selectusercerti.issuer"), mr.getResourceBundle().getString("selectusercerti.expirdate")}){
            boolean[] canEdit = new boolean [] { false, false, false, false };
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
		});
		jTable1.getColumnModel().getColumn(0).setPreferredWidth(30);
	}
	
	//split for Java 1.3 or under
	private String[] split(String s, String t) {
		// Each character of t is a separate delimiter and runs of delimiters give no empty tokens.
		// For example, splitting "A|B||" on "|" gives {"A", "B"}.
		StringTokenizer st = new StringTokenizer(s, t); 
		Vector<String> v = new Vector<String>(); 
		while (st.hasMoreTokens()) 
			v.addElement(st.nextToken()); 
		String ret[] = new String[v.size()]; 
		for (int i=0; i < v.size(); i++) 
			ret[i] = v.elementAt(i); 
		return ret; 
	}	
	   
	private void setUSBList(JPopupMenu popup, ActionListener menuListener, String[] arrList){		
		// The menu is rebuilt from scratch, one item per drive, and every item shares the one
		// listener.
		popup.removeAll();
		JMenuItem item;
		for(int i=0; i<arrList.length; i++) {
			popup.add(item = new JMenuItem(arrList[i]));
			item.addActionListener(menuListener);
		}
		
		String strOS = System.getProperty("os.name");
		// On non-Windows hosts an extra item labelled with m_strLastDrvName is added after the
		// drives.
		if(!strOS.startsWith("Windows")) {
			popup.add(item = new JMenuItem(m_strLastDrvName));
			item.addActionListener(menuListener);		
		}	
	}
	
	private void closeDialog(WindowEvent evt) {
		m_strCertPin = "";
		doClose(RET_CANCEL);
	}
	
	private void doClose(int retStatus) {
		
		// Cancel wipes the PIN and the path, so getStrCertPath returns null afterwards. OK keeps
		// the path set by okButtonActionPerformed.
		if(retStatus == RET_CANCEL) { 
			m_strCertPin = "";
			m_strCertPath= null;
			retString = "Cancel";
		} else if(retStatus == RET_OK) {
			retString = "OK";
		}		
		this.dispose();
		this.setVisible(false);
	}
	
	public String getStrCaption() {
		return m_strCaption;
	}

	public void setStrCaption(String strCaption) {
		this.m_strCaption = strCaption;
	}

	public String getStrImageURL() {
		return m_strImageURL;
	}

	public void setStrImageURL(String strImageURL) {
		this.m_strImageURL = strImageURL;
	}

	public int getnStorageType() {
		return m_nStorageType;
	}

	public int getnShowOption() {
		return m_nShowOption;
	}

	public void setnShowOption(int nShowOption) {
		this.m_nShowOption = nShowOption;
	}

	public String getStrCertPath() {
		return m_strCertPath;
	}

	public String getRetString() {
		return retString;
	}

	public boolean IsImageURLEmpty(){
			// A null URL and an empty URL both count as empty. initGUI sets it to "" when the
			// header image fails to load.
			if (m_strImageURL == null || m_strImageURL.length() <= 0) {				
			return true;
		} 
		return false;
}
}
