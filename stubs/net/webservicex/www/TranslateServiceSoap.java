/*
 * Stand-in for the client of a translation web service that no longer exists: the service's
 * interface, of which only translate is called.
 */
package net.webservicex.www;

public interface TranslateServiceSoap {
	String translate(Language language, String text) throws Exception;
}
