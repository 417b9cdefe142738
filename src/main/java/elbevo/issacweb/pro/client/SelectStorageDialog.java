/*
 * Shows a modal dialog where the user picks a storage medium (hard disk, floppy, USB key or
 * portable disk) and, on OK, passes the key path and the chosen medium to m_CMS.JNI_CopyCert. Each
 * radio handler queries the native layer through m_CMS for available drives, may set the drive to
 * use, and records the choice in m_nSelectedMedia. OK will not close the dialog while that value
 * is still -1. Because the dialog is modal, a caller's setVisible(true) blocks until doClose hides
 * it; after that, getRetString gives "Cancel", "OK" or the copy result. Without m_CMS the handlers
 * use fixed fallback lists and nothing is copied.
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
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class SelectStorageDialog extends javax.swing.JDialog {
	// GUI Variables
	private JPanel jPanel1;
	private JButton okButton;
	private ButtonGroup buttonGroup1;
	private JRadioButton jRadioButton_USB;
	private JRadioButton jRadioButton_HDD;
	private JRadioButton jRadioButton_FLOPPY;
	private JRadioButton jRadioButton_USBKEY;
	private JButton cancelButton;
	private JPanel jPanel2;
	/**
	 * Supplies every label and message text through its resource bundle, looked up by key.
	 */
	MessageResource mr = MessageResource.getInstance();
	
	/**
	* Main method to display this JDialog
	*/
	
	public static void main(String[] args) {
		// Builds the dialog on the event dispatch thread with a throwaway frame and no m_CMS, so
		// the handlers use their fallback lists and OK ends with "OK".
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				SelectStorageDialog inst = new SelectStorageDialog(frame);
				inst.setVisible(true);
			}
		});
	}
	
	public static final int RET_CANCEL = 0;
	public static final int RET_OK = 1;
	/**
	 * Stays null until doClose runs, so it should only be read after the modal setVisible(true)
	 * has returned.
	 */
	private String retString;
	public IssacWebCMS m_CMS = null;
	/**
	 * The two shorter constructors leave this empty, and doClose passes it unchanged to
	 * JNI_CopyCert.
	 */
	private String m_strKeyPath = "";
	
	/**
	 * -1 means nothing chosen yet; the handlers set IssacWebCMS.STORAGE_HDD, STORAGE_USB (floppy or
	 * portable disk) or STORAGE_USBKEY, and this value is passed to JNI_CopyCert.
	 */
	public int m_nSelectedMedia = -1;

	
	public SelectStorageDialog(JFrame frame) {
		super(frame, true);
		initGUI();
		Toolkit tk = Toolkit.getDefaultToolkit();
		Dimension screenSize = tk.getScreenSize();
		
		// The centring must come after initGUI, because pack() there fixes the size; for example,
		// a 400 by 150 dialog on a 1920 by 1080 screen lands at (760, 465).
		this.setLocation((screenSize.width-this.getSize().width)/2, (screenSize.height-this.getSize().height)/2);
	}
	
	public SelectStorageDialog(JFrame frame, IssacWebCMS m_CMS) {
		super(frame, true);
		this.m_CMS = m_CMS;
		initGUI();
		
		Toolkit tk = Toolkit.getDefaultToolkit();
		Dimension screenSize = tk.getScreenSize();
		
		this.setLocation((screenSize.width-this.getSize().width)/2, (screenSize.height-this.getSize().height)/2);
	}
	
	public SelectStorageDialog(JFrame frame, IssacWebCMS m_CMS, String strKeyPath) {
		super(frame, true);
		this.m_CMS = m_CMS;
		initGUI();
		
		this.m_strKeyPath = strKeyPath;
		// Disables the button for the medium the key path already points at: any of the four
		// USB-key markers disables the USB key button, "/USB" or "Portable" disables floppy and
		// portable disk, and any other path disables the hard disk. strKeyPath must be non-null
		// here.
		if(this.m_strKeyPath.indexOf("/NLSUSB") > -1
				|| this.m_strKeyPath.indexOf("/XIUSB") > -1
				|| this.m_strKeyPath.indexOf("/NSTUSB") > -1
				|| this.m_strKeyPath.indexOf("/ISUSB") > -1) {
			this.jRadioButton_USBKEY.setEnabled(false);
		}
		else {
			if(this.m_strKeyPath.indexOf("/USB") > -1 || this.m_strKeyPath.indexOf("Portable") > -1) {
				this.jRadioButton_USB.setEnabled(false);
				this.jRadioButton_FLOPPY.setEnabled(false);
			}
			else {
				this.jRadioButton_HDD.setEnabled(false);
			}
		}

		// Off Windows, floppy and USB key are always disabled, whatever the path check above did.
		String strOS = System.getProperty("os.name");
		if (!strOS.startsWith("Windows")) {
			this.jRadioButton_FLOPPY.setEnabled(false);
			this.jRadioButton_USBKEY.setEnabled(false);
		}
		Toolkit tk = Toolkit.getDefaultToolkit();
		Dimension screenSize = tk.getScreenSize();
		
		this.setLocation((screenSize.width-this.getSize().width)/2, (screenSize.height-this.getSize().height)/2);
	}
	
	private void initGUI() {
		try {
			
			this.setTitle(mr.getResourceBundle().getString("title.storage"));
			this.setResizable(false);
			this.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent evt) {
					closeDialog(evt);
				}
			});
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
				jPanel1 = new JPanel();
				getContentPane().add(jPanel1, BorderLayout.CENTER);
				jPanel1.setPreferredSize(new java.awt.Dimension(400, 74));
				// With a null layout, each radio button is placed only by its own setBounds call,
				// side by side across the 400-pixel-wide panel.
				jPanel1.setLayout(null);
				{
					buttonGroup1 = new ButtonGroup();
				}
				{
					jRadioButton_HDD = new JRadioButton();
					jPanel1.add(jRadioButton_HDD, "jRadioButton_HDD");
					jRadioButton_HDD.setLayout(null);
					jRadioButton_HDD.setText(mr.getResourceBundle().getString("selectstorage.harddisk"));
					jRadioButton_HDD.setHorizontalTextPosition(SwingConstants.CENTER);
					jRadioButton_HDD.setVerticalAlignment(SwingConstants.TOP);
					jRadioButton_HDD.setVerticalTextPosition(SwingConstants.BOTTOM);
					jRadioButton_HDD.setIcon(new ImageIcon(getClass().getClassLoader().getResource("elbevo/issacweb/pro/client/ICON_STORAGE_HDD.PNG")));
					jRadioButton_HDD.setHorizontalAlignment(SwingConstants.CENTER);
					jRadioButton_HDD.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							jRadioButton_HDDActionPerformed(evt);
						}
					});
					buttonGroup1.add(jRadioButton_HDD);
					jRadioButton_HDD.setBounds(10, 14, 92, 61);
				}
				{
					jRadioButton_FLOPPY = new JRadioButton();
					jPanel1.add(jRadioButton_FLOPPY, "jRadioButton_FLOPPY");
					jRadioButton_FLOPPY.setText(mr.getResourceBundle().getString("selectstorage.floppydisk"));
					jRadioButton_FLOPPY.setIcon(new ImageIcon(getClass().getClassLoader().getResource("elbevo/issacweb/pro/client/ICON_STORAGE_FLOPPY.PNG")));
					buttonGroup1.add(jRadioButton_FLOPPY);
					jRadioButton_FLOPPY.setSelected(true);
					jRadioButton_FLOPPY.setVerticalAlignment(SwingConstants.TOP);
					jRadioButton_FLOPPY.setVerticalTextPosition(SwingConstants.BOTTOM);
					jRadioButton_FLOPPY.setHorizontalTextPosition(SwingConstants.CENTER);
					jRadioButton_FLOPPY.setHorizontalAlignment(SwingConstants.CENTER);
					jRadioButton_FLOPPY.setBounds(107, 14, 95, 61);
					jRadioButton_FLOPPY.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							jRadioButton_FLOPPYActionPerformed(evt);
						}
					});
				}
				{
					jRadioButton_USBKEY = new JRadioButton();
					jPanel1.add(jRadioButton_USBKEY, "jRadioButton_USBKEY");
					jRadioButton_USBKEY.setText(mr.getResourceBundle().getString("selectstorage.usbkey"));
					jRadioButton_USBKEY.setIcon(new ImageIcon(getClass().getClassLoader().getResource("elbevo/issacweb/pro/client/ICON_STORAGE_USBKEY.PNG")));
					buttonGroup1.add(jRadioButton_USBKEY);
					jRadioButton_USBKEY.setSelected(true);
					jRadioButton_USBKEY.setVerticalAlignment(SwingConstants.TOP);
					jRadioButton_USBKEY.setVerticalTextPosition(SwingConstants.BOTTOM);
					jRadioButton_USBKEY.setHorizontalTextPosition(SwingConstants.CENTER);
					jRadioButton_USBKEY.setHorizontalAlignment(SwingConstants.CENTER);
					jRadioButton_USBKEY.setBounds(207, 14, 84, 61);
					jRadioButton_USBKEY.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							jRadioButton_USBKEYActionPerformed(evt);
						}
					});
				}
				{
					jRadioButton_USB = new JRadioButton();
					jPanel1.add(jRadioButton_USB, "jRadioButton_USB");
					jRadioButton_USB.setText(mr.getResourceBundle().getString("selectstorage.portabledisk"));
					jRadioButton_USB.setIcon(new ImageIcon(getClass().getClassLoader().getResource("elbevo/issacweb/pro/client/ICON_STORAGE_USB.PNG")));
					buttonGroup1.add(jRadioButton_USB);
					// In a ButtonGroup only the last setSelected(true) holds, so portable disk
					// starts out shown as selected. m_nSelectedMedia still stays -1 until a
					// handler runs, so OK will ask for a choice until the user clicks a button.
					jRadioButton_USB.setSelected(true);
					jRadioButton_USB.setVerticalAlignment(SwingConstants.TOP);
					jRadioButton_USB.setVerticalTextPosition(SwingConstants.BOTTOM);
					jRadioButton_USB.setHorizontalTextPosition(SwingConstants.CENTER);
					jRadioButton_USB.setHorizontalAlignment(SwingConstants.CENTER);
					jRadioButton_USB.setBounds(297, 14, 97, 61);
					jRadioButton_USB.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							jRadioButton_USBActionPerformed(evt);
						}
					});
				}
			}
			{
				jPanel2 = new JPanel();
				getContentPane().add(jPanel2, BorderLayout.SOUTH);
				jPanel2.setPreferredSize(new java.awt.Dimension(244, 40));
				{
					okButton = new JButton();
					jPanel2.add(okButton);
					okButton.setText(mr.getResourceBundle().getString("button.confirm"));
					okButton.setSize(10, 25);
					okButton.setPreferredSize(new java.awt.Dimension(90, 25));
					okButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							okButtonActionPerformed(evt);
						}
					});
				}
				{
					cancelButton = new JButton();
					jPanel2.add(cancelButton);
					cancelButton.setText(mr.getResourceBundle().getString("button.cancel"));
					cancelButton.setSize(60, 25);
					cancelButton.setPreferredSize(new java.awt.Dimension(90, 25));
					cancelButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							cancelButtonActionPerformed(evt);
						}
					});
				}
			}
			pack();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void formWindowLostFocus(WindowEvent evt) {
		// Puts the dialog back on top whenever it loses focus or is moved, so it stays above other
		// windows while it is open.
		this.setAlwaysOnTop(true);
	}
	
	private void formcomponentMoved(ComponentEvent evt) {
		this.setAlwaysOnTop(true);
	}
	
	/**
	 * Holds the label of the extra popup entry, which starts as the search text, or the folder
	 * picked in the chooser; the HDD handler only prints it.
	 */
	private String m_strLastDrvName;
	
	private void jRadioButton_HDDActionPerformed(ActionEvent evt) {
		this.m_nSelectedMedia = IssacWebCMS.STORAGE_HDD;
		System.out.println("HDD Selected : " + this.m_strLastDrvName);
	}
	
	private void jRadioButton_FLOPPYActionPerformed(ActionEvent evt) {
		String strFloppyList = null;
		if(this.m_CMS != null) {
			strFloppyList = this.m_CMS.JNI_FLOPPYGetList();
		}
		else {
			// Split on "|", this fallback gives four tokens, so the dialog can run without m_CMS
			// and the empty-list branch is not taken.
			strFloppyList = "not\\|loaded\\|jni\\|module\\|";
		}
		String arrFloppyList[] = split(strFloppyList, "|");

		if(arrFloppyList.length == 0) {
			MessageDialog msgdlg = new MessageDialog(this, true, mr.getResourceBundle().getString("error.noFloppyDisk"));
			msgdlg.setVisible(true);
		}
		else {
			if(this.m_CMS != null) {
				// Only the first listed floppy drive is used, and it goes through the same drive
				// setter as portable disks.
				this.m_CMS.JNI_USBSetDrive(arrFloppyList[0]);
			}
			
			this.m_nSelectedMedia = IssacWebCMS.STORAGE_USB;
			MessageDialog msgdlg = new MessageDialog(this, true, mr.getResourceBundle().getString("selectstorage.floppydisk_selected"));
			msgdlg.setVisible(true);
		}
	}
	private void jRadioButton_USBKEYActionPerformed(ActionEvent evt) {
		// Without m_CMS no USB key can be found.
		int usbType = (m_CMS != null) ? m_CMS.JNI_GetConnectedUSBKeyType() : 0;
		// Any type below 1, including the 0 fallback, counts as no key connected and leaves the
		// earlier choice unchanged.
		if(usbType < 1) {
			MessageDialog msgdlg = new MessageDialog(this, true, mr.getResourceBundle().getString("error.noUSBKey"));
			msgdlg.setVisible(true);
		}
		else {
			this.m_nSelectedMedia = IssacWebCMS.STORAGE_USBKEY;
			MessageDialog msgdlg = new MessageDialog(this, true, mr.getResourceBundle().getString("selectstorage.usbkey_selected"));
			msgdlg.setVisible(true);
		}
	}
	
	private void jRadioButton_USBActionPerformed(ActionEvent evt) {
		String strUSBList = null;
		if(this.m_CMS != null) {
			strUSBList = this.m_CMS.JNI_USBGetList();
		}
		else {
			strUSBList = "E://|F://|";
		}
		
		String arrUSBList[] = strUSBList.split("[|]");
		
		// Resets the extra entry to the search label each time the popup is rebuilt, so a folder
		// picked earlier is not offered again.
		this.m_strLastDrvName = mr.getResourceBundle().getString("selectstorage.search");
		final JPopupMenu jPopupMenu_USB = new JPopupMenu();

		ActionListenerEx menuListener = new ActionListenerEx() {
			private JDialog m_parent;
			public void setParent(JDialog parent) {
				m_parent = parent;
			}
			public void actionPerformed(ActionEvent event) {
				// A JMenuItem's action command defaults to its text, so a match here means the
				// search entry was clicked; any other command is a drive name from the list.
				if(mr.getResourceBundle().getString("selectstorage.search").equals(event.getActionCommand())) {
					JFileChooser usbChooser = new JFileChooser();
					usbChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
					int returnVal = usbChooser.showOpenDialog(this.m_parent);
					if(returnVal == JFileChooser.APPROVE_OPTION) {
						m_strLastDrvName = usbChooser.getSelectedFile().toString();
						MessageDialog msgdlg = new MessageDialog(this.m_parent, true, mr.getResourceBundle().getString("error.potableDiskLocation") + m_strLastDrvName);
						msgdlg.setVisible(true);
						if(m_CMS != null) {
							m_CMS.JNI_USBSetDrive(m_strLastDrvName);
						}
						System.out.println("USB Selected1 : " + m_strLastDrvName);
						m_nSelectedMedia = IssacWebCMS.STORAGE_USB;
					}
					// Returning here keeps the chooser's folder from being overwritten by the
					// search label below; a cancelled chooser leaves the choice as it was.
					return;
				}
				if(m_CMS != null) {
					m_CMS.JNI_USBSetDrive(event.getActionCommand());
				}
				System.out.println("USB Selected2 : " + event.getActionCommand());
				m_nSelectedMedia = IssacWebCMS.STORAGE_USB;
			}
		};
			
		// Gives the listener this dialog as owner for the chooser and message dialogs it opens;
		// this must happen before the popup can be shown.
		menuListener.setParent(this);
		
		this.setUSBList(jPopupMenu_USB, menuListener, arrUSBList);

		String strOS = System.getProperty("os.name");
		// On Windows an empty list shows an error instead of the popup, because there the popup
		// holds only drives. Elsewhere the popup always has the search entry, so it is shown even
		// when the list is empty.
		if(strOS.startsWith("Windows")) {
			if(arrUSBList.length == 0) {
				MessageDialog msgdlg = new MessageDialog(this, true, mr.getResourceBundle().getString("error.noPotableDisk"));
				msgdlg.setVisible(true);
			}
			else {
				jPopupMenu_USB.show(jRadioButton_USB, 85, 40);
			}
		}
		else {
			jPopupMenu_USB.show(jRadioButton_USB, 85, 40);
		}
		
	}
	
	private void okButtonActionPerformed(ActionEvent evt) {
		// -1 means no handler has recorded a medium yet; the dialog then stays open and shows a
		// prompt.
		if(this.m_nSelectedMedia != -1) {
			doClose(RET_OK);
		}
		else {
			MessageDialog msgdlg = new MessageDialog(this, true, mr.getResourceBundle().getString("error.selectStorage"));
			msgdlg.setVisible(true);
		}
	}
	
	private void cancelButtonActionPerformed(ActionEvent evt) {
		doClose(RET_CANCEL);
	}
	
	private void closeDialog(WindowEvent evt) {
		doClose(RET_CANCEL);
	}
	
	/**
	 * Cancel only records "Cancel"; OK copies the certificate from m_strKeyPath to the chosen
	 * medium through m_CMS, and its result becomes the return string. Without m_CMS nothing is
	 * copied and OK returns "OK".
	 */
	private void doClose(int retStatus) {
		if(retStatus==RET_CANCEL)
			retString = "Cancel";
		else if(this.m_CMS != null) {
			System.out.println("JNI_CopyCert : " + this.m_strKeyPath + ", " + this.m_nSelectedMedia);
			retString = this.m_CMS.JNI_CopyCert(this.m_strKeyPath, this.m_nSelectedMedia);
		}
		else
			retString = "OK";
		// Hiding the dialog ends the modal wait, so the caller's setVisible(true) returns and
		// retString is already set.
		setVisible(false);
		dispose();
	}
	
	public String getRetString() {
		return retString;
	}
	
	/**
	 * StringTokenizer treats each character of t as a delimiter and yields no empty tokens, so
	 * "A:||B:|" gives ["A:", "B:"] and an empty string gives a zero-length array, which triggers
	 * the no-floppy message.
	 */
	public static String[] split(String s, String t) {
		StringTokenizer st = new StringTokenizer(s, t);
		Vector<String> v = new Vector<String>();
		while(st.hasMoreTokens()) {
			v.addElement( st.nextToken() );
		}
		String ret[] = new String[v.size()];
		for(int i=0;i<v.size();i++) ret[i] = v.elementAt(i);
		
		return ret;
	}
	
	private void setUSBList(JPopupMenu popup, ActionListener menuListener, String[] arrList) {
		
		JMenuItem item;
		
		// Adds one menu item per drive, all sharing the one listener, which tells them apart by
		// their text.
		popup.removeAll();
		
		for(int i=0;i<arrList.length;i++) {
			popup.add(item = new JMenuItem(arrList[i]));
			item.addActionListener(menuListener);
		}

		// Only non-Windows systems get the extra entry that leads to the folder chooser.
		String strOS = System.getProperty("os.name");
		if(!strOS.startsWith("Windows")) {
			popup.add(item = new JMenuItem(this.m_strLastDrvName));
			item.addActionListener(menuListener);
		}
		
	}
	
}
