/*
 * Stand-in for the outside BrowserLauncher library (not served by any registry): the browser is a
 * host program, so the address is handed to the desktop's browser (java.awt.Desktop, else xdg-open).
 */
import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;

public class BrowserLauncher {
	public static void openURL(String url) throws IOException {
		// スキームのない指定はファイルのパスとみなす
		URI uri = url.matches("^[A-Za-z][A-Za-z0-9+.-]+:.*") ? URI.create(url) : new File(url).getAbsoluteFile().toURI();
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
			Desktop.getDesktop().browse(uri);
		} else {
			Runtime.getRuntime().exec(new String[] {"xdg-open", uri.toString()});
		}
	}
}
