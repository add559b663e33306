package co.elnera.alio;

// 한글 초성 검색
public class HangulUtils {

	private static final char HANGUL_BEGIN_UNICODE = 0xAC00; // 가
	private static final char HANGUL_LAST_UNICODE = 0xD7A3; // 힣
	private static final int HANGUL_BASE_UNIT = 21 * 28; // 중성 수 * 종성 수
	private static final char[] INITIAL_SOUND = { 'ㄱ', 'ㄲ', 'ㄴ', 'ㄷ', 'ㄸ', 'ㄹ', 'ㅁ', 'ㅂ', 'ㅃ', 'ㅅ',
			'ㅆ', 'ㅇ', 'ㅈ', 'ㅉ', 'ㅊ', 'ㅋ', 'ㅌ', 'ㅍ', 'ㅎ' };

	private static boolean isHangul(char c) {
		return HANGUL_BEGIN_UNICODE <= c && c <= HANGUL_LAST_UNICODE;
	}

	// 이름의 각 글자를 초성으로 바꾼다. 검색어가 완성된 글자인 자리는 그대로 둔다.
	public static String getHangulInitialSound(String value, String searchKeyword) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			boolean keepSyllable = i < searchKeyword.length() && isHangul(searchKeyword.charAt(i));
			if (isHangul(c) && !keepSyllable) {
				result.append(INITIAL_SOUND[(c - HANGUL_BEGIN_UNICODE) / HANGUL_BASE_UNIT]);
			} else {
				result.append(c);
			}
		}
		return result.toString();
	}
}
