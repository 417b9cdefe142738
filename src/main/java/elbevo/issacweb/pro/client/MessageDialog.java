/*
 * Dialog that shows one message with an OK button, which hides and disposes it. Modal use blocks
 * the caller's setVisible(true) until OK is pressed. Modeless use returns at once and leaves
 * closing to the caller or the user. The public constructor takes the fixed product title from the
 * bundle. The protected one lets subclasses supply their own title and any Window as the parent.
 */
package elbevo.issacweb.pro.client;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * 메시지 대화상자: 문구와 확인 버튼을 보여준다. 확인을 누르면 닫힌다.
 */
public class MessageDialog extends JDialog
{
	private JPanel			jPanel1;
	private JPanel			jPanel2;
	private JLabel			jLabel_Message;
	private JButton			okButton;
	MessageResource			mr	= MessageResource.getInstance();
	private String			m_strTitle;
	private String			m_strMessage;

	public MessageDialog(JDialog parent, boolean modal, String strMessage)
	{
		// The title is looked up once, here, in whatever language the bundle holds at that moment.
		this(parent, modal, MessageResource.getInstance().getResourceBundle().getString("title.issacwebpro"), strMessage);
	}

	protected MessageDialog(Window parent, boolean modal, String strTitle, String strMessage)
	{
		// APPLICATION_MODAL blocks input to every other window of the application, not only the
		// parent.
		super(parent, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
		m_strTitle = strTitle;
		m_strMessage = strMessage;
		initGUI();
		Toolkit tk = Toolkit.getDefaultToolkit();
		Dimension screenSize = tk.getScreenSize();
		this.setLocation((screenSize.width - this.getSize().width) / 2, (screenSize.height - this.getSize().height) / 2);
	}

	private void initGUI()
	{
		this.setTitle(m_strTitle);
		this.setResizable(false);
		// The dialog stays above other windows, including the dialog that opened it.
		this.setAlwaysOnTop(true);
		getContentPane().setLayout(new BorderLayout());
		{
			jPanel1 = new JPanel();
			getContentPane().add(jPanel1, BorderLayout.CENTER);
			jPanel1.setLayout(null);
			{
				jLabel_Message = new JLabel();
				jPanel1.add(jLabel_Message);
				// HTML lets a long message, such as a folder path, wrap onto a second line.
				jLabel_Message.setText("<html><center>" + m_strMessage + "</center></html>");
				jLabel_Message.setHorizontalAlignment(SwingConstants.CENTER);
				jLabel_Message.setBounds(10, 15, 340, 40);
			}
		}
		{
			jPanel2 = new JPanel();
			getContentPane().add(jPanel2, BorderLayout.SOUTH);
			jPanel2.setPreferredSize(new java.awt.Dimension(360, 41));
			{
				okButton = new JButton();
				jPanel2.add(okButton);
				okButton.setText(mr.getResourceBundle().getString("button.confirm"));
				okButton.setPreferredSize(new java.awt.Dimension(90, 25));
				okButton.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent evt)
					{
						setVisible(false);
						dispose();
					}
				});
			}
		}
		pack();
		// The fixed 370x140 replaces pack's size and is the size the constructor centers on the
		// screen.
		this.setSize(370, 140);
	}
}
