/*
 * Modal dialog that collects a new password twice and returns it only when it passes the checks in
 * okButtonActionPerformed. A failed check shows a modal MessageDialog and keeps this dialog open.
 * Success stores the password and closes with "OK". Cancel and the close box close with "Cancel"
 * and leave getPin at its empty default. Callers read getRetString and getPin after
 * setVisible(true) returns.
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
 * 새 인증서 암호 입력 대화상자: 새 암호와 확인을 받아 ChangePinDialog와 같은 규칙으로 검사한다.
 */
public class InputNewPinDialog extends JDialog
{
	public static final int	RET_CANCEL	= 0;
	public static final int	RET_OK		= 1;

	private JPanel			jPanel1;
	private JPanel			jPanel2;
	private JLabel			jLabel1;
	private JLabel			jLabel2;
	private JLabel			jLabel3;
	private JPasswordField	jPasswordField_New;
	private JPasswordField	jPasswordField_New2;
	private JButton			okButton;
	private JButton			cancelButton;
	private String			retString;
	/**
	 * Holds the accepted password; it is written only on a successful OK, so it is still empty
	 * after Cancel.
	 */
	private String			m_strPin	= "";
	MessageResource			mr			= MessageResource.getInstance();

	public static void main(String[] args)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				JFrame frame = new JFrame();
				InputNewPinDialog inst = new InputNewPinDialog(frame);
				inst.setVisible(true);
			}
		});
	}

	public InputNewPinDialog(JFrame frame)
	{
		super(frame, true);
		initGUI();
		Toolkit tk = Toolkit.getDefaultToolkit();
		Dimension screenSize = tk.getScreenSize();
		this.setLocation((screenSize.width - this.getSize().width) / 2, (screenSize.height - this.getSize().height) / 2);
	}

	private void initGUI()
	{
		this.setTitle(mr.getResourceBundle().getString("title.inputnewpin"));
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
				jLabel1.setText(mr.getResourceBundle().getString("inputnewpin.message"));
				jLabel1.setBounds(7, 12, 310, 16);
			}
			{
				jLabel2 = new JLabel();
				jPanel1.add(jLabel2);
				jLabel2.setText(mr.getResourceBundle().getString("change.newpassword"));
				jLabel2.setBounds(7, 42, 129, 16);
			}
			{
				jLabel3 = new JLabel();
				jPanel1.add(jLabel3);
				jLabel3.setText(mr.getResourceBundle().getString("change.changeconfirm"));
				jLabel3.setBounds(7, 69, 129, 16);
			}
			{
				jPasswordField_New = new JPasswordField();
				jPanel1.add(jPasswordField_New);
				jPasswordField_New.setBounds(136, 39, 180, 22);
				// Each field's document refuses any insertion that would take it past 32
				// characters.
				jPasswordField_New.setDocument(new JPasswordFieldLimit(32));
			}
			{
				jPasswordField_New2 = new JPasswordField();
				jPanel1.add(jPasswordField_New2);
				jPasswordField_New2.setBounds(136, 66, 180, 22);
				jPasswordField_New2.setDocument(new JPasswordFieldLimit(32));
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
		this.setSize(330, 170);
	}

	/**
	 * 확인: 빈 암호, 불일치, 6자 미만, 32자 초과, 공백 포함을 차례로 거절하고 두 입력란을 비운다.
	 */
	private void okButtonActionPerformed(ActionEvent evt)
	{
		// getPassword gives a char array, which is turned into a String so the checks can use
		// String methods.
		String strNewPIN = new String(jPasswordField_New.getPassword());
		String strNewPIN2 = new String(jPasswordField_New2.getPassword());
		String strError = null;
		// The order decides which error shows. Two empty fields report inputNew, not notMatch.
		// "abc" against "abd" reports notMatch before any length check. "short"/"short" passes the
		// match check and fails at 5 < 6. "sec ret1" is 8 characters long, so only the space rule
		// rejects it. Only the space character is checked, not tabs.
		if (strNewPIN.length() == 0)
			strError = "error.pwd.inputNew";
		else if (strNewPIN.compareTo(strNewPIN2) != 0)
			strError = "error.pwd.notMatch";
		else if (strNewPIN.length() < 6)
			strError = "error.pwd.short";
		else if (strNewPIN.length() > 32)
			strError = "error.pwd.long";
		else if (strNewPIN.indexOf(' ') > -1)
			strError = "error.reg.space";

		if (strError != null)
		{
			// The message box is modal, so the fields below are cleared only after the user has
			// dismissed it.
			MessageDialog msgdlg = new MessageDialog(this, true, mr.getResourceBundle().getString(strError));
			msgdlg.setVisible(true);
			jPasswordField_New.setText("");
			jPasswordField_New2.setText("");
			// Both fields are emptied on any error, so the user retypes the whole pair, starting
			// in the first field.
			jPasswordField_New.requestFocus();
			return;
		}
		// Stored before doClose so that getPin already has it when the caller's setVisible
		// returns.
		m_strPin = strNewPIN;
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

	public String getPin()
	{
		return m_strPin;
	}
}
