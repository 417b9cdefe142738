/*
 * Plain-text document that drops any insertion that would make it longer than the limit given to
 * the constructor.
 */
package elbevo.issacweb.pro.client;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * 암호 입력란의 Document: 최대 글자 수를 넘는 입력은 받지 않는다.
 */
public class JPasswordFieldLimit extends PlainDocument
{
	private int	m_nMax;

	public JPasswordFieldLimit(int nMax)
	{
		m_nMax = nMax;
	}

	public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException
	{
		// The whole string is refused, not trimmed: at 5 of 6 characters, inserting "67" adds
		// nothing, while "6" fits.
		if (str == null || getLength() + str.length() > m_nMax)
			return;
		super.insertString(offset, str, attr);
	}
}
