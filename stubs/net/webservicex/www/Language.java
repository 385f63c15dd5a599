/*
 * Stand-in for the client of a translation web service that no longer exists (no served package
 * translates): the language pairs that the translation dialog offers.
 */
package net.webservicex.www;

public enum Language {
	JapaneseTOEnglish, EnglishTOChinese, EnglishToDutch, EnglishTOFrench, EnglishTOGerman,
	EnglishTOItalian, EnglishTOKorean, EnglishTOPortuguese, EnglishToRussian, EnglishTOSpanish;

	/**
	 * The pair of that code; an unknown code is refused with IllegalArgumentException.
	 */
	public static Language fromString(String code) {
		return valueOf(code);
	}
	/**
	 * The target language, the part after "TO".
	 */
	public String getTarget() {
		return name().substring(name().toUpperCase().lastIndexOf("TO") + 2);
	}
}
