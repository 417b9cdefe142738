package elbevo.issacweb.pro.client;

import java.util.StringTokenizer;

/**
 * 인증서 목록 문자열을 표 데이터로 나눈다: 행은 '!', 필드는 '|'로 구분한다
 * (구분, 사용자, 발급자, 만료일, 개인키 경로).
 */
public class TableComponents
{
	public String[][]	tableComp;

	public TableComponents(String strCertsInfo)
	{
		// Empty tokens are skipped, so a trailing '!' or an empty input adds no row.
		StringTokenizer st = new StringTokenizer(strCertsInfo, "!");
		tableComp = new String[st.countTokens()][];
		for (int i = 0; st.hasMoreTokens(); i++)
			tableComp[i] = st.nextToken().split("[|]");
	}
}
