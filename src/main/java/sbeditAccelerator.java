/*
 * Runs without a window as a child process that fills the image cache for one storyboard file. It
 * parses the file named by the first argument as XML and hands the document to an SBDTableModel.
 * It then reads the IMG cell of each row that names an image, and calls flashImageCash(true) to
 * write the cache under the img folder beside the document. Progress goes to standard output.
 */
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * 画像キャッシュファイル作成用の子プロセス(画面なし)
 * 使い方: sbeditAccelerator 絵コンテファイル 実行パス
 */
public class sbeditAccelerator {
	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.out.println("usage: sbeditAccelerator FILE.sbd EXECPATH");
			return;
		}
		String filename = new File(args[0]).getCanonicalPath();
		System.out.println("sbeditAccelerator: file=" + filename + " execPath=" + args[1]);
		Logger logger = Logger.getLogger("sbedit");
		// 親プロセスは標準出力だけを読むので、標準エラーへのログは警告だけにする
		logger.setLevel(Level.WARNING);
		SBDTableModel model = new SBDTableModel(logger, new JPanel(), sbedit.columnNames);
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(filename));
		model.setDocFileName(filename);
		model.setDocument(doc);
		model.scanImageDef(filename);
		for (int i = 0; i < model.getRowCount(); i++) {
			String img = model.getImgNameAt(i);
			if (img != null && img.length() > 0) {
				System.out.println("load " + (i + 1) + "/" + model.getRowCount() + " " + img);
				// The value is thrown away; reading the IMG cell is what makes the model load the
				// image.
				model.getValueAt(i, SBDTableModel.IMG);
			}
		}
		model.flashImageCash(true);
		System.out.println("sbeditAccelerator: cache written under " + model.getDocFileDir() + File.separator + "img");
	}
}
