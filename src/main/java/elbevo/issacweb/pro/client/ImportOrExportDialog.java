/*
 * Modal dialog that asks whether to import or export. The caller's setVisible(true) blocks until
 * OK, Cancel or the window's close box runs doClose. The caller then reads getRetString for "OK"
 * or "Cancel" and getSelectRadio for the choice. All labels come from the shared MessageResource
 * bundle, so its language must be set before the dialog is built. The controls sit at fixed pixel
 * bounds in a null-layout panel above a row of buttons.
 */
package elbevo.issacweb.pro.client;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

/**
 * 가져오기/내보내기 선택 대화상자
 */
public class ImportOrExportDialog extends JDialog
{
	public static final int	RET_CANCEL	= 0;
	public static final int	RET_OK		= 1;

	private JPanel			jPanel1;
	private JPanel			jPanel2;
	private JLabel			jLabel1;
	private ButtonGroup		buttonGroup1;
	private JRadioButton	jRadioButton_Import;
	private JRadioButton	jRadioButton_Export;
	private JButton			okButton;
	private JButton			cancelButton;
	/**
	 * Stays null until doClose runs. After that it is "OK" only for the OK button and "Cancel" for
	 * the other two ways out.
	 */
	private String			retString;
	MessageResource			mr	= MessageResource.getInstance();

	public static void main(String[] args)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				JFrame frame = new JFrame();
				ImportOrExportDialog inst = new ImportOrExportDialog(frame);
				inst.setVisible(true);
			}
		});
	}

	public ImportOrExportDialog(JFrame frame)
	{
		// true makes the dialog modal, which is what makes the caller's setVisible(true) wait for
		// the answer.
		super(frame, true);
		initGUI();
		Toolkit tk = Toolkit.getDefaultToolkit();
		Dimension screenSize = tk.getScreenSize();
		// Centers on the screen using the size initGUI ended with: on a 1920x1080 screen the
		// 330x170 dialog goes to (795, 455).
		this.setLocation((screenSize.width - this.getSize().width) / 2, (screenSize.height - this.getSize().height) / 2);
	}

	private void initGUI()
	{
		this.setTitle(mr.getResourceBundle().getString("title.importorexport"));
		this.setResizable(false);
		this.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent evt)
			{
				// Closing the window counts as Cancel, the same as the Cancel button.
				doClose(RET_CANCEL);
			}
		});
		getContentPane().setLayout(new BorderLayout());
		{
			jPanel1 = new JPanel();
			getContentPane().add(jPanel1, BorderLayout.CENTER);
			// With a null layout, each child is placed only by its own setBounds call.
			jPanel1.setLayout(null);
			{
				jLabel1 = new JLabel();
				jPanel1.add(jLabel1);
				jLabel1.setText(mr.getResourceBundle().getString("importorexport.message"));
				jLabel1.setBounds(7, 12, 310, 16);
			}
			{
				buttonGroup1 = new ButtonGroup();

				jRadioButton_Import = new JRadioButton();
				jPanel1.add(jRadioButton_Import);
				jRadioButton_Import.setText(mr.getResourceBundle().getString("importorexport.import"));
				// Import starts selected and the group allows only one button on, so there is
				// always a choice.
				jRadioButton_Import.setSelected(true);
				jRadioButton_Import.setBounds(20, 38, 290, 20);
				buttonGroup1.add(jRadioButton_Import);

				jRadioButton_Export = new JRadioButton();
				jPanel1.add(jRadioButton_Export);
				jRadioButton_Export.setText(mr.getResourceBundle().getString("importorexport.export"));
				jRadioButton_Export.setBounds(20, 62, 290, 20);
				buttonGroup1.add(jRadioButton_Export);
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
						doClose(RET_OK);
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
		// Replaces the size pack computed; this fixed size is what the constructor's centering
		// reads.
		this.setSize(330, 170);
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

	/**
	 * 0: 가져오기, 1: 내보내기
	 */
	public int getSelectRadio()
	{
		// Meant to be read after setVisible returns; only a selected Export gives 1, and anything
		// else gives 0.
		return jRadioButton_Export.isSelected() ? 1 : 0;
	}
}
