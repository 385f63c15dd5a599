/*
 * Installs a browser-based viewer next to a storyboard file and opens pages in a browser. copy()
 * copies the viewer's HTML pages and sbdConvert folder from a source directory, then rewrites its
 * two scripts so they name the storyboard's own file. open() launches a given executable with a
 * file URL, or falls back to BrowserLauncher.
 */
import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;
import java.util.regex.Matcher;

import org.apache.commons.io.FileUtils;

public class Nekomata {
	private Logger logger;
	Nekomata(Logger l) {
		logger = l;
	}
	/**
	 * Returns false without copying when an argument is null, or when sbdConvert.js already exists
	 * in the target and overwrite is off; otherwise existing copies are overwritten. Missing
	 * source files make FileUtils throw.
	 */
	public boolean copy(String fromDir, String sbdfile, boolean isoverwrite) throws Exception {
		if (fromDir == null || sbdfile == null) {
			logger.info("パラメータがnull " + fromDir + " " + sbdfile);
			return false;
		} 
		File sbdf = new File(sbdfile);
		String toDir = sbdf.getParent();
		logger.info("ToDIr=" + toDir + "  sbdfile=" + sbdfile + " Name=" + sbdf.getName());
		String to_js = toDir + File.separator + "sbdConvert.js";
		logger.info("FromDir=" + fromDir + "  jsf=" + to_js);
		File check = new File(to_js).getCanonicalFile();
		if (check.exists() && ! isoverwrite) {
			logger.info("sbdConvert.jsが既にあるのでコピーしない " + check.getCanonicalPath());
			return false;
		}
		// true keeps the source files' modification dates.
		FileUtils.copyFileToDirectory(new File(fromDir + File.separatorChar + "sbdConvert.html"), new File(toDir), true);
		FileUtils.copyFileToDirectory(new File(fromDir + File.separatorChar + "sbdPlayer.html"), new File(toDir), true);
		File srcDir = new File(fromDir + File.separatorChar + "sbdConvert");
		File destDir = new File(toDir);
		// Creates toDir/sbdConvert as a copy of the source folder.
		FileUtils.copyDirectoryToDirectory(srcDir, destDir);
		String data = FileUtils.readFileToString(new File(fromDir + File.separatorChar + "sbdConvert.js"), "UTF-8");
		// quoteReplacement keeps a $ or backslash in the file name literal, since replaceAll would
		// otherwise treat them as group references; for example, story.sbd replaces readme.sbd.
		data = data.replaceAll("readme.sbd", Matcher.quoteReplacement(sbdf.getName()));
		FileUtils.writeStringToFile(new File(toDir + File.separatorChar + "sbdConvert.js"), data, "UTF-8");
		data = FileUtils.readFileToString(new File(fromDir + File.separatorChar + "sbdPlayer.js"), "UTF-8");
		data = data.replaceAll("readme.sbd", Matcher.quoteReplacement(sbdf.getName()));
		FileUtils.writeStringToFile(new File(toDir + File.separatorChar + "sbdPlayer.js"), data, "UTF-8");
		return true;
	}

	public void open(String url, String firefoxDir) {
		if (firefoxDir != null) {
			logger.info("Firefox=" + firefoxDir);
			try {
				url = "file:///" + url;
				Process proc = Runtime.getRuntime().exec(new String[] {firefoxDir, url,});
				logger.info("Firefox起動　プロセス＝" + proc.toString());
			} catch (Exception e) {
				e.printStackTrace();
				logger.warning(e.toString());
			}
		} else {
			logger.info("use BrowserLauncher.openURL");
			try {
				BrowserLauncher.openURL(url);
			} catch (java.io.IOException ioe) {
				ioe.printStackTrace();
			}
		}
	}
}
