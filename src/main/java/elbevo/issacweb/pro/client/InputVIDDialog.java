package elbevo.issacweb.pro.client;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * 본인 확인 대화상자: 인증서 소유자의 주민등록번호를 받는다. 번호는 화면에 보이지 않게 암호
 * 입력란으로 받는다.
 */
public class InputVIDDialog extends InputPinDialog
{
	public static void main(String[] args)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				JFrame frame = new JFrame();
				InputVIDDialog inst = new InputVIDDialog(frame);
				inst.setVisible(true);
			}
		});
	}

	public InputVIDDialog(JFrame frame)
	{
		// Uses InputPinDialog's layout with its own message keys and a 13-character limit on the
		// number.
		super(frame, new String[] { "title.inputvid", "inputvid.message", "inputvid.vid", "error.vid.empty" }, 13);
	}

	/**
	 * Same value as getPassword, so it is "" after a cancel.
	 */
	public String getVID()
	{
		return getPassword();
	}
}
