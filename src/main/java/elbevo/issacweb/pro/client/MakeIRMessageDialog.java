package elbevo.issacweb.pro.client;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * 발급 요청 안내 대화상자: 새 키 쌍과 발급 요청을 만드는 동안 보인다. 모달이 아닐 때는 부르는
 * 쪽이 작업이 끝난 뒤 감춘다.
 */
public class MakeIRMessageDialog extends MessageDialog
{
	public static void main(String[] args)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				JFrame frame = new JFrame();
				MakeIRMessageDialog inst = new MakeIRMessageDialog(frame);
				inst.setVisible(true);
			}
		});
	}

	public MakeIRMessageDialog(JFrame frame)
	{
		// By default the dialog is modal, so setVisible blocks until OK is pressed.
		this(frame, true);
	}

	/**
	 * When modal is false, setVisible returns at once, so the caller can do the work while the
	 * dialog shows.
	 */
	public MakeIRMessageDialog(JFrame frame, boolean modal)
	{
		super(frame, modal, MessageResource.getInstance().getResourceBundle().getString("title.makeir"),
				MessageResource.getInstance().getResourceBundle().getString("makeir.message"));
	}
}
