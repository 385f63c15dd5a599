/*
 * Replacement for the client of a quotation web service that no longer exists: instead of a SOAP
 * endpoint it hands out a service that searches the small quotation list shipped beside it
 * (quotations.txt: a quotation, a tab and its author on each line).
 */
package jp.co.esm.objectclub.webservice.AWiseSaying;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class AWiseSayingLocator {
	public AWiseSayingSoap getAWiseSayingSoap() throws Exception {
		final ArrayList<AWSInfo> list = new ArrayList<AWSInfo>();
		InputStream is = AWiseSayingLocator.class.getResourceAsStream("quotations.txt");
		if (is == null) {
			throw new IllegalStateException("quotations.txt not found");
		}
		BufferedReader br = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
		try {
			String line;
			while ((line = br.readLine()) != null) {
				String[] kv = line.split("\t");
				if (kv.length == 2) {
					list.add(new AWSInfo(kv[0], kv[1]));
				}
			}
		} finally {
			br.close();
		}
		return new AWiseSayingSoap() {
			public AWSInfo[] lookup(String keyword) {
				ArrayList<AWSInfo> ret = new ArrayList<AWSInfo>();
				for (AWSInfo info : list) {
					if (info.getWord().contains(keyword) || info.getAuthor().contains(keyword)) {
						ret.add(info);
					}
				}
				return ret.toArray(new AWSInfo[0]);
			}
		};
	}
}
