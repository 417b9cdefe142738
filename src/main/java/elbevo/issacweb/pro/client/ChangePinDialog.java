/*
 * Collects an old PIN and a new PIN typed twice in a modal dialog, validates them, and passes them
 * with a key path to IssacWebCMS.JNI_ChangePIN. The constructors build a fixed layout through
 * initGUI and then centre the window, so the size set there must exist before centring. The OK
 * handler locks the three fields and checks them in a fixed order. On an error it reports the
 * problem and unlocks the fields; otherwise it closes through doClose. doClose is the only place
 * that sets retString, which callers read with getRetString after setVisible(true) returns.
 */
package elbevo.issacweb.pro.client;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

/**
 * 改口令对话框类
 */
public class ChangePinDialog extends JDialog
{
	/**
	 * Status codes passed to doClose: RET_CANCEL becomes "Cancel" in retString and RET_OK becomes
	 * "OK".
	 */
	public static final int	RET_CANCEL	  = 0;

	private JPanel			jPanel2;
	private JPanel			jPanel1;
	public static final int	RET_OK	      = 1;
	/**
	 * Null until doClose runs, then "Cancel" or "OK"; getRetString returns it.
	 */
	private String	        retString;
	private JLabel	        jLabel1;
	private JLabel	        jLabel2;
	private JLabel	        jLabel3;
	private JPasswordField	jPasswordField_Old;
	private JPasswordField	jPasswordField_New;
	private JButton	        okButton;
	private JButton	        cancelButton;
	private JPasswordField	jPasswordField_New2;			// 验证新口令
	MessageResource			mr	          = MessageResource.getInstance();// 消息资源文件
	private IssacWebCMS		m_CMS	      = null;			// DLL接口
	/**
	 * Passed unchanged as the first argument of JNI_ChangePIN; only the three-argument constructor
	 * sets it.
	 */
	private String	        m_strKeyPath;

	/**
	 * main method to display this JDialog
	 */
	public static void main(String[] args)
	{
		// Builds the dialog on the event thread with the one-argument constructor, so m_CMS and
		// m_strKeyPath stay null.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				JFrame frame = new JFrame();
				ChangePinDialog inst = new ChangePinDialog(frame);
				inst.setVisible(true);
			}
		});
	}

	public ChangePinDialog(JFrame frame)
	{
		// Passing true makes the dialog modal, so setVisible(true) blocks the caller until doClose
		// hides it.
		super(frame, true);
		initGUI();
		/* 获得屏幕的尺寸 */
		Toolkit tk = Toolkit.getDefaultToolkit();
		Dimension screenSize = tk.getScreenSize();

		// Centres on the 330x170 size set at the end of initGUI. On a 1920x1080 screen the origin
		// is ((1920-330)/2, (1080-170)/2) = (795, 455), so this must run after initGUI.
		this.setLocation((screenSize.width - this.getSize().width) / 2, (screenSize.height - this.getSize().height) / 2);
	}

	public ChangePinDialog(JFrame frame, IssacWebCMS cms, String strKeyPath)
	{
		super(frame, true);
		m_CMS = cms;
		m_strKeyPath = strKeyPath;
		initGUI();
		/* 获得屏幕的尺寸 */
		Toolkit tk = Toolkit.getDefaultToolkit();
		Dimension screenSize = tk.getScreenSize();

		this.setLocation((screenSize.width - this.getSize().width) / 2, (screenSize.height - this.getSize().height) / 2);
	}

	private void initGUI()
	{
		try
		{
			{
				this.enableInputMethods(true);
				this.setTitle(mr.getResourceBundle().getString("change.password"));
				this.setResizable(false);
				// Closing the window from its title bar is treated the same as pressing Cancel.
				this.addWindowListener(new WindowAdapter()
				{
					public void windowClosing(WindowEvent evt)
					{
						closeDialog(evt);
					}
				});
				this.addComponentListener(new ComponentAdapter()
				{
					public void componentMoved(ComponentEvent evt)
					{
						formcomponentMoved(evt);
					}
				});
				// Losing focus and moving the window both push the dialog back on top of other
				// windows.
				this.addWindowFocusListener(new WindowFocusListener()
				{
					public void windowGainedFocus(WindowEvent evt)
					{
					}

					public void windowLostFocus(WindowEvent evt)
					{
						formWindowLostFocus(evt);
					}
				});

				BorderLayout thisLayout = new BorderLayout();
				getContentPane().setLayout(thisLayout);
			}
			{
				jPanel1 = new JPanel();
				getContentPane().add(jPanel1, BorderLayout.CENTER);
				// With a null layout, the labels and fields below are placed only by their
				// setBounds values: fields sit at x=136, in rows about 27 pixels apart.
				jPanel1.setLayout(null);
				{
					jLabel1 = new JLabel();
					jPanel1.add(jLabel1);
					jLabel1.setText(mr.getResourceBundle().getString("change.oldpassword"));
					jLabel1.setBounds(7, 12, 129, 16);
				}
				{
					jLabel2 = new JLabel();
					jPanel1.add(jLabel2);
					jLabel2.setText(mr.getResourceBundle().getString("change.newpassword"));
					jLabel2.setBounds(7, 39, 129, 15);
				}
				{
					jLabel3 = new JLabel();
					jPanel1.add(jLabel3);
					jLabel3.setText(mr.getResourceBundle().getString("change.changeconfirm"));
					jLabel3.setBounds(7, 66, 130, 16);
				}
				{
					jPasswordField_Old = new JPasswordField();
					jPanel1.add(jPasswordField_Old);
					jPasswordField_Old.setBounds(136, 9, 180, 22);
					// Each field gets a JPasswordFieldLimit document built with 32, the same
					// number as the upper bound checked in okButtonActionPerformed.
					jPasswordField_Old.setDocument(new JPasswordFieldLimit(32));
					jPasswordField_Old.addKeyListener(new KeyAdapter()
					{
						public void keyReleased(KeyEvent evt)
						{
							jPasswordField_OldKeyReleased(evt);
						}
					});
				}
				{
					jPasswordField_New = new JPasswordField();
					jPanel1.add(jPasswordField_New);
					jPasswordField_New.setBounds(136, 37, 180, 22);
					jPasswordField_New.setDocument(new JPasswordFieldLimit(32));
					jPasswordField_New.addKeyListener(new KeyAdapter()
					{
						public void keyReleased(KeyEvent evt)
						{
							jPasswordField_NewKeyReleased(evt);
						}
					});
				}
				{
					jPasswordField_New2 = new JPasswordField();
					jPanel1.add(jPasswordField_New2);
					jPasswordField_New2.setBounds(136, 64, 180, 22);
					jPasswordField_New2.setDocument(new JPasswordFieldLimit(32));
					jPasswordField_New2.addKeyListener(new KeyAdapter()
					{
						public void keyReleased(KeyEvent evt)
						{
							jPasswordField_New2KeyReleased(evt);
						}
					});
				}
			}
			{
				jPanel2 = new JPanel();
				getContentPane().add(jPanel2, BorderLayout.SOUTH);
				// jPanel2 keeps JPanel's default FlowLayout, so the layout places the buttons and
				// sizes them from their 90x25 preferred sizes.
				jPanel2.setPreferredSize(new java.awt.Dimension(309, 41));
				{
					okButton = new JButton();
					jPanel2.add(okButton);
					okButton.setText(mr.getResourceBundle().getString("button.confirm"));
					okButton.setBounds(74, 100, 75, 26);

					okButton.setSize(90, 25);
					okButton.setPreferredSize(new java.awt.Dimension(90, 25));
					okButton.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent evt)
						{
							okButtonActionPerformed(evt);
						}
					});
				}
				{
					cancelButton = new JButton();
					jPanel2.add(cancelButton);
					cancelButton.setText(mr.getResourceBundle().getString("button.cancel"));
					cancelButton.setBounds(154, 100, 67, 25);

					cancelButton.setSize(90, 25);
					cancelButton.setPreferredSize(new java.awt.Dimension(90, 25));
					cancelButton.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent evt)
						{
							cancelButtonActionPerformed(evt);
						}
					});
				}
			}
			// setSize runs after pack, so the fixed 330x170 replaces the packed size, and the
			// constructors centre on it.
			pack();
			this.setSize(330, 170);
		} catch (Exception e)
		{
			// A failure while building is only printed, and the dialog keeps whatever components
			// were created before it.
			e.printStackTrace();
		}
	}

	/***
	 * 按下确定按钮触发
	 * 
	 * @param evt
	 */
	private void okButtonActionPerformed(ActionEvent evt)
	{
		// Reads all three entries before validating. The checks below run in order and the first
		// failure wins, so a new entry "abc" with confirmation "abcd" reports a mismatch rather
		// than a short PIN.
		String strOldPIN = new String(jPasswordField_Old.getPassword());
		String strNewPIN = new String(jPasswordField_New.getPassword());
		String strNewPIN2 = new String(jPasswordField_New2.getPassword());

		// The fields stay locked while the entry is handled. Every failure branch below unlocks
		// them again; the success branch closes the dialog instead.
		jPasswordField_Old.setEditable(false);
		jPasswordField_New.setEditable(false);
		jPasswordField_New2.setEditable(false);
		MessageDialog msgdlg;
		if (strOldPIN.length() == 0)
		{
			// An empty old PIN is reported first, and focus goes back to the old field without
			// clearing anything.
			msgdlg = new MessageDialog(this, true, mr.getResourceBundle().getString("error.pwd.inputOld"));
			msgdlg.setVisible(true);
			jPasswordField_Old.setEditable(true);
			jPasswordField_New.setEditable(true);
			jPasswordField_New2.setEditable(true);
			jPasswordField_Old.requestFocus();
			return;
		} else if (strNewPIN.length() == 0)
		{
			msgdlg = new MessageDialog(this, true, mr.getResourceBundle().getString("error.pwd.inputNew"));
			msgdlg.setVisible(true);
			jPasswordField_Old.setEditable(true);
			jPasswordField_New.setEditable(true);
			jPasswordField_New2.setEditable(true);
			jPasswordField_New.requestFocus();
			return;
		} else if (strNewPIN.compareTo(strNewPIN2) != 0)
		{
			// A mismatch clears both new entries but keeps the old PIN.
			msgdlg = new MessageDialog(this, true, mr.getResourceBundle().getString("error.pwd.notMatch"));
			msgdlg.setVisible(true);
			jPasswordField_Old.setEditable(true);
			jPasswordField_New.setEditable(true);
			jPasswordField_New2.setEditable(true);
			jPasswordField_New.setText("");
			jPasswordField_New2.setText("");
			jPasswordField_New.requestFocus();
			return;
		} else if (strNewPIN.length() < 6)
		{
			// Reached only when both new entries match. A six-character minimum applies, so
			// "abc12" (5 characters) fails and both new fields are cleared.
			msgdlg = new MessageDialog(this, true, mr.getResourceBundle().getString("error.pwd.short"));
			msgdlg.setVisible(true);
			jPasswordField_Old.setEditable(true);
			jPasswordField_New.setEditable(true);
			jPasswordField_New2.setEditable(true);
			jPasswordField_New.setText("");
			jPasswordField_New2.setText("");
			jPasswordField_New.requestFocus();
			return;
		} else if (strNewPIN.length() > 32)
		{
			msgdlg = new MessageDialog(this, true, mr.getResourceBundle().getString("error.pwd.long"));
			msgdlg.setVisible(true);
			jPasswordField_Old.setEditable(true);
			jPasswordField_New.setEditable(true);
			jPasswordField_New2.setEditable(true);
			jPasswordField_New.setText("");
			jPasswordField_New2.setText("");
			jPasswordField_New.requestFocus();
			return;
		}

		// ret starts at 0, the value handled below as success. The call sends the confirmation
		// entry, which equals the new entry after the match check.
		int ret = 0;
		if (m_CMS != null)
			ret = m_CMS.JNI_ChangePIN(m_strKeyPath, strOldPIN, strNewPIN2);
		else
		{
			System.out.println("No JNI_ChangePIN !");
		}

		if (ret == 0)
		{
			msgdlg = new MessageDialog(this, true, mr.getResourceBundle().getString("error.pwd.changeSuccess"));
			msgdlg.setVisible(true);
			// Closing with RET_OK makes getRetString return "OK".
			doClose(RET_OK);
			return;
		} else if (ret == -993)
		{
			// A return of -993 shows the wrongOld message and clears only the old PIN field,
			// keeping the new entries. Any other non-zero return clears all three fields.
			msgdlg = new MessageDialog(this, true, mr.getResourceBundle().getString("error.pwd.wrongOld"));
			msgdlg.setVisible(true);
			jPasswordField_Old.setEditable(true);
			jPasswordField_New.setEditable(true);
			jPasswordField_New2.setEditable(true);
			jPasswordField_Old.setText("");
			jPasswordField_Old.requestFocus();
			return;
		} else
		{
			msgdlg = new MessageDialog(this, true, mr.getResourceBundle().getString("error.pwd.changeFail"));
			msgdlg.setVisible(true);
			jPasswordField_Old.setEditable(true);
			jPasswordField_New.setEditable(true);
			jPasswordField_New2.setEditable(true);
			jPasswordField_Old.setText("");
			jPasswordField_New.setText("");
			jPasswordField_New2.setText("");
			jPasswordField_Old.requestFocus();
			return;
		}
	}

	/***
	 * 按下取消按钮时触发，关闭对话框
	 * 
	 * @param evt
	 */
	private void cancelButtonActionPerformed(ActionEvent evt)
	{
		doClose(RET_CANCEL);
	}

	/***
	 * 失去焦点，设置窗口重新置顶
	 * 
	 * @param evt
	 */
	private void formWindowLostFocus(WindowEvent evt)
	{
		this.setAlwaysOnTop(true);
	}

	/***
	 * 改变窗口位置时触发，设置窗口重新置顶
	 * 
	 * @param evt
	 */
	private void formcomponentMoved(ComponentEvent evt)
	{
		this.setAlwaysOnTop(true);
		this.toFront();
	}

	/***
	 * 关闭窗口，执行方法
	 * 
	 * @param evt
	 */
	private void closeDialog(WindowEvent evt)
	{
		doClose(RET_CANCEL);
	}

	/**
	 * 执行关闭窗口方法
	 * 
	 * @param retStatus
	 *            窗口状态（取消 和 确定）
	 */
	private void doClose(int retStatus)
	{
		// Reset first, so a status other than RET_CANCEL or RET_OK leaves retString null.
		retString = null;
		if (retStatus == RET_CANCEL)
		{
			retString = "Cancel";
		} else if (retStatus == RET_OK)
		{
			retString = "OK";
		}
		setVisible(false);
		// Hiding the dialog ends the caller's modal setVisible(true) call. dispose releases the
		// window's native resources, and retString can still be read afterwards.
		dispose();
	}

	/**
	 * 获取窗口状态
	 * 
	 * @return 返回窗口状态
	 */
	public String getRetString()
	{
		return retString;
	}

	/***
	 * 旧口令输入框事件监听，不允许输入空格
	 * 
	 * @param evt
	 */
	private void jPasswordField_OldKeyReleased(KeyEvent evt)
	{
		// Runs on key release, after the space is already in the field. The whole content is
		// stripped of spaces, not just the last one, so "ab c" becomes "abc" once the message is
		// shown.
		if (evt.getKeyChar() == ' ')
		{
			MessageDialog msgdlg = new MessageDialog(this, true, mr.getResourceBundle().getString("error.reg.space"));
			msgdlg.setVisible(true);
			String str = new String(jPasswordField_Old.getPassword());
			str = str.replace(" ", "");
			jPasswordField_Old.setText(str);
			return;
		}
	}

	/***
	 * 新口令输入框事件监听，不允许输入空格
	 * 
	 * @param evt
	 */
	private void jPasswordField_NewKeyReleased(KeyEvent evt)
	{
		// Same space check and stripping as the old PIN field, applied to the new PIN entry.
		if (evt.getKeyChar() == ' ')
		{
			MessageDialog msgdlg = new MessageDialog(this, true, mr.getResourceBundle().getString("error.reg.space"));
			msgdlg.setVisible(true);
			String str = new String(jPasswordField_New.getPassword());
			str = str.replace(" ", "");
			jPasswordField_New.setText(str);
			return;
		}
	}

	/***
	 * 验证新口令输入框事件监听，不允许输入空格
	 * 
	 * @param evt
	 */
	private void jPasswordField_New2KeyReleased(KeyEvent evt)
	{
		// Same space check and stripping, applied to the confirmation entry.
		if (evt.getKeyChar() == ' ')
		{
			MessageDialog msgdlg = new MessageDialog(this, true, mr.getResourceBundle().getString("error.reg.space"));
			msgdlg.setVisible(true);
			String str = new String(jPasswordField_New2.getPassword());
			str = str.replace(" ", "");
			jPasswordField_New2.setText(str);
			return;
		}
	}
}
