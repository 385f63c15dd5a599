/*
 * Stand-in for the client of a translation web service that no longer exists. No served package
 * translates, so the service handed out does not translate: it returns the text marked with the
 * target language, e.g. "[English] 朝".
 */
package net.webservicex.www;

public class TranslateServiceLocator {
	public TranslateServiceSoap getTranslateServiceSoap() throws Exception {
		return new TranslateServiceSoap() {
			public String translate(Language language, String text) {
				return "[" + language.getTarget() + "] " + text;
			}
		};
	}
}
