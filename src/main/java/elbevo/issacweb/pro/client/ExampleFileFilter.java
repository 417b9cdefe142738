/*
 * Filters a Swing file chooser's list. Folders always pass, and a file passes when the text after
 * its last dot, lowercased, is one of the added extensions. addExtension also stores each
 * extension lowercased.
 */
package elbevo.issacweb.pro.client;

import java.io.File;
import java.util.Vector;

import javax.swing.filechooser.FileFilter;

/**
 * 파일 선택 필터: 폴더와, 추가한 확장자 중 하나를 가진 파일을 보여준다.
 */
public class ExampleFileFilter extends FileFilter
{
	private Vector<String>	m_extensions	= new Vector<String>();
	private String			m_strDescription = "";

	public ExampleFileFilter()
	{
	}

	public void addExtension(String extension)
	{
		m_extensions.addElement(extension.toLowerCase());
	}

	public void setDescription(String description)
	{
		m_strDescription = description;
	}

	public boolean accept(File f)
	{
		if (f.isDirectory())
			return true;
		String name = f.getName();
		int i = name.lastIndexOf('.');
		// i > 0 rejects names with no dot and names whose only dot comes first, such as ".cer".
		return i > 0 && m_extensions.contains(name.substring(i + 1).toLowerCase());
	}

	public String getDescription()
	{
		return m_strDescription;
	}
}
