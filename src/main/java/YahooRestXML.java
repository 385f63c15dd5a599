/*
 * Queries an image-search REST service and saves the first image it can read as a PNG file. exec
 * builds the request from system properties and the query, then parses the XML reply. It walks the
 * Url children of each Result element in order and returns true at the first save.
 */
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 画像検索 REST サービス(V1 imageSearch)を呼び出し、最初に読めた画像を PNG で保存する。
 * サービスのアドレスはシステムプロパティ sbedit.imagesearch.url、アプリケーションIDは
 * sbedit.imagesearch.appid で変えられる。
 */
public class YahooRestXML {
	static final String URL_PROPERTY = "sbedit.imagesearch.url";
	static final String APPID_PROPERTY = "sbedit.imagesearch.appid";
	static final String DEFAULT_URL = "http://search.yahooapis.com/ImageSearchService/V1/imageSearch";

	private String query;
	private int max;
	private String imgfilename;
	private Logger logger;

	YahooRestXML(String p_query, int p_max, String p_imgfilename, Logger p_logger) {
		query = p_query;
		max = p_max;
		imgfilename = p_imgfilename;
		logger = p_logger;
	}

	/**
	 * 検索して画像を保存できたら true。該当なしなら false、通信できなければ例外
	 */
	boolean exec() throws Exception {
		// The appid and query are URL-encoded in UTF-8; results is a plain integer.
		String req = System.getProperty(URL_PROPERTY, DEFAULT_URL)
				+ "?appid=" + URLEncoder.encode(System.getProperty(APPID_PROPERTY, "sbedit"), "UTF-8")
				+ "&query=" + URLEncoder.encode(query, "UTF-8")
				+ "&results=" + max;
		logger.info("request=" + req);
		Document doc;
		// Connection and parse errors leave exec as exceptions; the finally block still closes the
		// stream.
		InputStream is = new URL(req).openStream();
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
		} finally {
			is.close();
		}
		NodeList results = doc.getElementsByTagName("Result");
		for (int i = 0; i < results.getLength(); i++) {
			for (Node n = results.item(i).getFirstChild(); n != null; n = n.getNextSibling()) {
				// Only direct Url children count; other nodes, including whitespace text, are
				// skipped.
				if (!(n instanceof Element) || !"Url".equals(n.getNodeName()))
					continue;
				String url = n.getTextContent().trim();
				// Any failure here, from download to writing, is logged and the next URL is tried;
				// ImageIO returning null for an unreadable format also moves on.
				try {
					BufferedImage img = ImageIO.read(new URL(url));
					if (img != null) {
						File f = new File(imgfilename).getAbsoluteFile();
						f.getParentFile().mkdirs();
						ImageIO.write(img, "png", f);
						logger.info("saved " + url + " -> " + f);
						return true;
					}
				} catch (Exception e) {
					logger.warning("画像取得失敗 " + url + " " + e.toString());
				}
			}
		}
		return false;
	}
}
