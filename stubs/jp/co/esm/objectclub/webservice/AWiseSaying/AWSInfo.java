/*
 * Replacement for the client of a quotation web service that no longer exists: one entry of the
 * quotation list (quotations.txt beside this file).
 */
package jp.co.esm.objectclub.webservice.AWiseSaying;

public class AWSInfo {
	private String word;
	private String author;

	public AWSInfo(String word, String author) {
		this.word = word;
		this.author = author;
	}
	public String getWord() {
		return word;
	}
	public String getAuthor() {
		return author;
	}
}
