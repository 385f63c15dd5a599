/*
 * Replacement for the client of a quotation web service that no longer exists: the service's
 * interface, of which only lookup is called.
 */
package jp.co.esm.objectclub.webservice.AWiseSaying;

public interface AWiseSayingSoap {
	AWSInfo[] lookup(String keyword) throws Exception;
}
