/*
 * Modal dialog that asks for one secret entry and refuses an empty one. The text keys and the
 * length limit are constructor inputs. The public constructor uses the certificate-password keys
 * with 50 characters, and the protected one lets a subclass relabel the same dialog. OK and Enter
 * in the field run the same check. Success closes with "OK", Cancel or the close box with
 * "Cancel". The caller reads getRetString and getPassword after setVisible(true) returns.
 */
package elbevo.issacweb.pro.client;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

/**
 * 인증서 암호 입력 대화상자
 */
public class InputPinDialog extends JDialog
{
	public static final int	RET_CANCEL	= 0;
	public static final int	RET_OK		= 1;

	private JPanel			jPanel1;
	private JPanel			jPanel2;
	private JLabel			jLabel1;
	private JLabel			jLabel2;
	private JPasswordField	jPasswordField_Pin;
	private JButton			okButton;
	private JButton			cancelButton;
	private String			retString;
	private String			m_strPin	= "";
	MessageResource			mr			= MessageResource.getInstance();
	// 제목, 안내, 입력란 이름, 빈 입력 오류의 메시지 키와 최대 길이 (InputVIDDialog가 바꾼다)
	private String[]		m_strKeys;
	/**
	 * Passed to the field's JPasswordFieldLimit; an entry that would go beyond it is refused
	 * whole, not cut.
	 */
	private int				m_nMaxLength;

	public static void main(String[] args)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				JFrame frame = new JFrame();
				InputPinDialog inst = new InputPinDialog(frame);
				inst.setVisible(true);
			}
		});
	}

	public InputPinDialog(JFrame frame)
	{
		this(frame, new String[] { "title.inputpin", "inputpin.message", "inputpin.password", "error.pwd.enterCert" }, 50);
	}

	protected InputPinDialog(JFrame frame, String[] strKeys, int nMaxLength)
	{
		super(frame, true);
		// Both fields must be set before initGUI, which reads keys 0 to 2 and the limit; key 3 is
		// read only when OK finds the entry empty.
		m_strKeys = strKeys;
		m_nMaxLength = nMaxLength;
		initGUI();
		Toolkit tk = Toolkit.getDefaultToolkit();
		Dimension screenSize = tk.getScreenSize();
		this.setLocation((screenSize.width - this.getSize().width) / 2, (screenSize.height - this.getSize().height) / 2);
	}

	private void initGUI()
	{
		this.setTitle(mr.getResourceBundle().getString(m_strKeys[0]));
		this.setResizable(false);
		this.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent evt)
			{
				doClose(RET_CANCEL);
			}
		});
		getContentPane().setLayout(new BorderLayout());
		{
			jPanel1 = new JPanel();
			getContentPane().add(jPanel1, BorderLayout.CENTER);
			jPanel1.setLayout(null);
			{
				jLabel1 = new JLabel();
				jPanel1.add(jLabel1);
				jLabel1.setText(mr.getResourceBundle().getString(m_strKeys[1]));
				jLabel1.setBounds(7, 12, 310, 16);
			}
			{
				jLabel2 = new JLabel();
				jPanel1.add(jLabel2);
				jLabel2.setText(mr.getResourceBundle().getString(m_strKeys[2]));
				jLabel2.setBounds(7, 42, 129, 16);
			}
			{
				jPasswordField_Pin = new JPasswordField();
				jPanel1.add(jPasswordField_Pin);
				jPasswordField_Pin.setBounds(136, 39, 180, 22);
				jPasswordField_Pin.setDocument(new JPasswordFieldLimit(m_nMaxLength));
				// Pressing Enter in the field submits the entry the same way as the OK button.
				jPasswordField_Pin.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent evt)
					{
						okButtonActionPerformed(evt);
					}
				});
			}
		}
		{
			jPanel2 = new JPanel();
			getContentPane().add(jPanel2, BorderLayout.SOUTH);
			jPanel2.setPreferredSize(new java.awt.Dimension(309, 41));
			{
				okButton = new JButton();
				jPanel2.add(okButton);
				okButton.setText(mr.getResourceBundle().getString("button.confirm"));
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
				cancelButton.setPreferredSize(new java.awt.Dimension(90, 25));
				cancelButton.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent evt)
					{
						doClose(RET_CANCEL);
					}
				});
			}
		}
		pack();
		// Replaces pack's size; the constructor centers the dialog using this 330x145.
		this.setSize(330, 145);
	}

	/**
	 * 확인: 빈 입력은 받지 않는다.
	 */
	private void okButtonActionPerformed(ActionEvent evt)
	{
		// Read on every OK, including a refused empty one, so getPassword is empty unless the
		// dialog closed with "OK".
		m_strPin = new String(jPasswordField_Pin.getPassword());
		if (m_strPin.length() == 0)
		{
			MessageDialog msgdlg = new MessageDialog(this, true, mr.getResourceBundle().getString(m_strKeys[3]));
			msgdlg.setVisible(true);
			// The field is left as is, since only an empty entry is ever refused.
			jPasswordField_Pin.requestFocus();
			return;
		}
		doClose(RET_OK);
	}

	private void doClose(int retStatus)
	{
		retString = (retStatus == RET_OK) ? "OK" : "Cancel";
		setVisible(false);
		dispose();
	}

	public String getRetString()
	{
		return retString;
	}

	public String getPassword()
	{
		return m_strPin;
	}
}
