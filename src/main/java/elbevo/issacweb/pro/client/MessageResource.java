package elbevo.issacweb.pro.client;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * 메시지 리소스: 모든 대화상자가 공유하는 하나의 인스턴스가 현재 언어의 번들을 돌려준다.
 */
public class MessageResource
{
	private static final String	         BUNDLE_NAME = "elbevo.issacweb.pro.client.messages";
	private static final MessageResource instance	 = new MessageResource();

	private ResourceBundle		         m_bundle;

	private MessageResource()
	{
		// Korean is the language until setM_English("1") is called.
		setM_English("0");
	}

	public static MessageResource getInstance()
	{
		return instance;
	}

	/**
	 * "1" selects the English texts; any other value the Korean ones.
	 */
	public void setM_English(String strEnglish)
	{
		Locale locale = "1".equals(strEnglish) ? Locale.ENGLISH : Locale.KOREAN;
		// The no-fallback control never falls back to the machine's default locale. Dialogs built
		// earlier keep their texts.
		m_bundle = ResourceBundle.getBundle(BUNDLE_NAME, locale,
				ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES));
	}

	public ResourceBundle getResourceBundle()
	{
		return m_bundle;
	}
}
