/*
 * Renders the table model as a PDF storyboard with iText. exec() builds a document with a
 * page-numbered header and a six-column table, with one row per model row: the cut, a picture, the
 * description, the words, the seconds and a formatted running total. Subclasses supply the PDF
 * writer, the column widths, the placeholder image and the picture size through the abstract
 * hooks. Pictures whose height differs from getBlankY() are resized by getScaledImage(), which
 * caches resized PNGs in a PDF folder beside each source. The loop stops early when lock's state
 * turns false, and progress is posted to the Swing thread after each row.
 */
import com.lowagie.text.Cell;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.HeaderFooter;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.Table;
import com.lowagie.text.pdf.BaseFont;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.swing.SwingUtilities;

abstract public class MakeiTextTemp extends MakeTemplate {
	/**
	 * Only the point sizes of these fonts are used, for the description and words columns; null
	 * falls back to size 9.
	 */
	Font dfont, sfont;
	/**
	 * Decoders looked up by exact file extension, for pictures that are not png, gif, jpg or jpeg.
	 */
	Hashtable<String, ImageReader> imageReaders;

	MakeiTextTemp(String p_filename, String p_path, SBDTableModel p_model, DialogProgress p_dlg, Font p_dfont, Font p_sfont, Hashtable<String, ImageReader> p_imageReaders) {
		super(p_filename, p_path, p_model, p_dlg);
		dfont = p_dfont;
		sfont = p_sfont;
		imageReaders = p_imageReaders;
	}

	@Override
	void exec() {
		String blankimage = getBlankImageFileName();
		float iconhight = getBlankY();
		Document document = new Document();
		try {
			// The subclass must bind a writer here, before open(), or the document has no output.
			getWriter(document);

			// Asian fonts from iText's CJK font set, referenced with their CMaps and not embedded
			// (false).
			BaseFont minchoF = BaseFont.createFont("HeiseiMin-W3", "UniJIS-UCS2-HW-H", false);
			BaseFont gothF = BaseFont.createFont("HeiseiKakuGo-W5", "UniJIS-UCS2-H", false);

			com.lowagie.text.Font font = new com.lowagie.text.Font(gothF, 12);
			document.addAuthor(model.getAuthor());
			document.addTitle(model.getTitle());
			document.addCreator("\u7d75\u30b3\u30f3\u30c6\u30a8\u30c7\u30a3\u30bf by taro");
			// With two phrases, HeaderFooter prints the page number between them; it is set before
			// open() so the first page gets it too.
			HeaderFooter header = new HeaderFooter(new Phrase(model.getTitle() + "     \u30da\u30fc\u30b8 ", font), new Phrase("."));
			header.setAlignment(HeaderFooter.ALIGN_LEFT);
			document.setHeader(header);
			document.open();

			com.lowagie.text.Font fontk = new com.lowagie.text.Font(gothF, 10);
			com.lowagie.text.Font fontd;
			if (dfont == null) {
				fontd = new com.lowagie.text.Font(minchoF, 9);
			} else {
				logger.info("dfont.size=" + dfont.getSize());
				fontd = new com.lowagie.text.Font(minchoF, dfont.getSize());
			}
			com.lowagie.text.Font fonts;
			if (sfont == null) {
				fonts = new com.lowagie.text.Font(minchoF, 9);
			} else {
				logger.info("sfont.size=" + sfont.getSize());
				fonts = new com.lowagie.text.Font(minchoF, sfont.getSize());
			}

			// The column order must match the six header cells and the six cells added per row,
			// since Table fills cells left to right.
			Table aTable = new Table(6);
			aTable.setDefaultHorizontalAlignment(Element.ALIGN_CENTER);
			aTable.setDefaultVerticalAlignment(Element.ALIGN_MIDDLE);
			aTable.setPadding(2);
			setTableWidth(aTable);
			Cell[] col = new Cell[6];
			col[0] = new Cell(new Phrase("\uff76\uff6f\uff84", font)); //カット
			col[1] = new Cell(new Phrase("\u753b\u9762", font)); //画面
			col[2] = new Cell(new Phrase("\u8aac\u660e", font)); //説明
			col[3] = new Cell(new Phrase("\u53f0\u8a5e", font)); //台詞
			col[4] = new Cell(new Phrase("\u79d2", font)); //秒
			col[5] = new Cell(new Phrase("\u8a08", font)); //計
			for (int i = 0; i < col.length; i++) {
				aTable.addCell(col[i]);
			}
			// Marks the row above as the header repeated on each page; setCellsFitPage keeps a
			// row's cells from splitting across a page break.
			aTable.endHeaders();
			aTable.setCellsFitPage(true);

			for (int i = 0; i < model.getRowCount(); i++) {
				// A false state stops the loop, but the rows already added are still written by
				// document.add below.
				if (lock.getState() == false) {
					logger.warning("メインスレッドからの指示でiText出力中断");
					break;
				}
				//カット
				Cell cell = new Cell(new Phrase(model.getValueAt(i, SBDTableModel.CUT).toString(), fontk));
				aTable.addCell(cell);
				//画面
				Image img = null;
				try {
					String imgname = model.getImgNameAt(i);
					logger.info(model.getImgNameAt(i));
					if (imgname != null && imgname.length() > 0) {
						img = Image.getInstance(imgname);
						logger.info("X=" + img.plainWidth() + " Y=" + img.plainHeight());
						// Only the height is compared, so an image of the right height but any
						// width is used as is.
						if (img.plainHeight() != iconhight) {
							img = getScaledImage(imgname);
							logger.info("CHANGE X=" + img.plainWidth() + " Y=" + img.plainHeight());
						}
					} else {
						img = Image.getInstance(blankimage);
					}
				} catch (Exception e) {
					e.printStackTrace();
					logger.warning(e.toString());
					img = Image.getInstance(blankimage);
				}
				cell = new Cell(img);
				aTable.addCell(cell);
				//説明
				cell = new Cell(new Phrase((String) model.getValueAt(i, SBDTableModel.DESC), fontd));
				aTable.addCell(cell);
				//台詞
				cell = new Cell(new Phrase((String) model.getValueAt(i, SBDTableModel.WORDS), fonts));
				aTable.addCell(cell);
				//秒
				cell = new Cell(new Phrase(model.getValueAt(i, SBDTableModel.SEC).toString(), fontk));
				aTable.addCell(cell);
				//計
				double total = model.getSecond(i, SBDTableModel.TOTAL);
				StringBuilder strb = new StringBuilder();
				
				// Splits total into whole minutes m and the remainder. For example, 75.5 gives
				// m=1, s=15.5 and ss=15, and since s-ss is 0.5 the fractional 15.5 is printed; 120
				// gives m=2, s=0, ss=0 and the integer form. Negative totals append nothing.
				if (total >= 60) {
					final int m = ((int) total) / 60;
					final double s = total - (m * 60);
					final int ss = ((int) total) - (m * 60);
					// s-ss is zero for whole seconds, so the int ss is appended to avoid a
					// trailing ".0".
					if (s - ss <= 0) {
						strb.append(" ").append(m).append("\u5206").append(ss).append("\u79d2");
					} else {
						strb.append(" ").append(m).append("\u5206").append(s).append("\u79d2");
					}
				} else if (total >= 0) {
					final double s = total;
					final int ss = (int) total;
					if (s - ss <= 0) {
						strb.append(" ").append(ss).append("\u79d2");
					} else {
						strb.append(" ").append(s).append("\u79d2");
					}
				}
				// Extra frames beyond the seconds go on a second line of the same cell, only when
				// positive.
				int koma = model.getKoma(i, SBDTableModel.TOTAL);
				if (koma > 0) {
					strb.append("\n + ").append(koma).append("\uff7a\uff8f");
				}
				cell = new Cell(new Phrase(strb.toString(), fontk));
				aTable.addCell(cell);
				try {
					// prog is shared with updateAComponent, which invokeLater runs later on the
					// Swing event thread, so it may read a newer index.
					prog = i;
					SwingUtilities.invokeLater(updateAComponent);
				} catch (Exception e) {
				}
			}
			// The table is added once after the loop, so no rows reach the document until every
			// row is built.
			document.add(aTable);
		} catch (DocumentException de) {
			System.err.println(de.getMessage());
			showError("ファイル出力失敗。\n原因＝" + de.toString(), "ファイル出力失敗");
		} catch (IOException ioe) {
			System.err.println(ioe.getMessage());
			showError("ファイル出力失敗。\n原因＝" + ioe.toString(), "ファイル出力失敗");
		} catch (Exception e) {
			System.err.println(e.getMessage());
			showError("ファイル出力失敗。\n原因＝" + e.toString(), "ファイル出力失敗");
		} finally {
			// Runs on success and on each failure alike; the three handlers show the same dialog,
			// and closing finishes the PDF output.
			document.close();
		}
	}
	/**
	 * Returns an iText image of exactly getBlankX() by getBlankY() pixels. It reuses PDF/<name>
	 * beside the source when that copy is at least as new as the source and already that size.
	 * Otherwise it decodes the source, stretches it onto a white canvas, writes it there as PNG
	 * and loads it back. Errors other than folder creation propagate to the caller.
	 */
	private Image getScaledImage(String imgName) throws Exception {
		Image ret = null;
		File imgfile = new File(imgName);
		String tmpdir = imgfile.getParent();
		String tmpfile = imgfile.getName();
		final String pdfdir = tmpdir + File.separator + "PDF";
		try {
			File pdfdirfile = new File(pdfdir);
			// A failure is only logged; the later ImageIO.write then fails and exec falls back to
			// the placeholder.
			pdfdirfile.getCanonicalFile().mkdirs();
		} catch (Exception e) {
			logger.warning("PDF出力用ディレクトリ(" + pdfdir + ")作成失敗　" + e.getLocalizedMessage());
		}

		final String newImgName = pdfdir + File.separator + tmpfile;
		logger.info("PDF File=" + newImgName + " pdfpath=" + pdfdir);
		final int x = getBlankX();
		final int y = getBlankY();

		File imgFile = new File(imgName);
		File newImgFile = new File(newImgName);
		// The cache is checked by modification time; a cached copy of the wrong size, or one that
		// fails to load, is regenerated below.
		if (newImgFile.getAbsoluteFile().exists() && newImgFile.getAbsoluteFile().lastModified() >= imgFile.getAbsoluteFile().lastModified()) {
			try {
				ret = Image.getInstance(newImgName);
				if (ret.plainWidth() == x && ret.plainHeight() == y) {
					logger.info("縮小処理必要なし. x=" + x + " plainWidth=" + ret.plainWidth());
					return ret;
				}
			} catch (Exception e) {
				logger.warning("縮小イメージ取得作成失敗:" + newImgName + " " + e.toString());
			}
		}

		BufferedImage bf;
		// Takes the text after the last dot; a name without a dot yields the whole name, which
		// then goes to the imageReaders lookup.
		final String ext = imgName.substring(imgName.lastIndexOf('.') + 1);
		if (ext.equalsIgnoreCase("png") || ext.equalsIgnoreCase("gif") || ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg")) {
			// Toolkit loads asynchronously, so getImageSize waits for the image before the buffer
			// is sized.
			java.awt.Image img = Toolkit.getDefaultToolkit().getImage(imgFile.getCanonicalPath());
			Point p = getImageSize(img);
			bf = new BufferedImage(p.x, p.y, BufferedImage.TYPE_INT_ARGB);
			Graphics g = bf.createGraphics();
			g.drawImage(img, 0, 0, null);
		} else {
			File readImgFile = new File(imgName).getAbsoluteFile();

			// The lookup is case-sensitive; a missing reader gives null, the next call throws, and
			// exec catches it.
			ImageReader imgReader = imageReaders.get(ext);
			InputStream is = new FileInputStream(readImgFile);
			try {
				imgReader.setInput(ImageIO.createImageInputStream(is));
				bf = imgReader.read(0);
			} finally {
				is.close();
			}
		}

		// RGB without alpha plus a white fill, so transparent areas of the source become white.
		BufferedImage newImg = new BufferedImage(x, y, BufferedImage.TYPE_INT_RGB);
		Graphics dstgr = newImg.createGraphics();

		dstgr.setColor(Color.WHITE);
		dstgr.fillRect(0, 0, getBlankX(), getBlankY());

		// Stretches to exactly x by y without keeping proportions; for example, a 400x300 source
		// with x=160 and y=90 becomes 160x90.
		dstgr.drawImage(bf.getScaledInstance(x, y, BufferedImage.SCALE_SMOOTH), 0, 0, null, null);
		ImageIO.write(newImg, "png", newImgFile.getCanonicalFile());
		dstgr.dispose();
		dstgr = null;
		bf.flush();
		bf = null;
		newImg.flush();
		newImg = null;

		return Image.getInstance(newImgName);
	}

	private Point getImageSize(java.awt.Image img) {
		// MediaTracker needs a Component, here the progress dialog. waitForID blocks until the
		// image loads or fails, and an interrupt is ignored. After a failed load the sizes can be
		// -1, which makes the BufferedImage constructor in getScaledImage throw.
		MediaTracker tracker = new MediaTracker(dlg);
		tracker.addImage(img, 0);
		try {
			tracker.waitForID(0);
		} catch (InterruptedException e) {
		}
		//異常な場合の時の処理は省略

		// 画像のサイズを返す
		return new Point(img.getWidth(null), img.getHeight(null));
	}
	/**
	 * Path of the placeholder picture, used for rows without an image or whose image fails.
	 */
	abstract String getBlankImageFileName();
	/**
	 * Target width in pixels of resized pictures.
	 */
	abstract int getBlankX();
	/**
	 * Target height; each picture's height is also compared with it to decide on resizing.
	 */
	abstract int getBlankY();
	/**
	 * Must attach a writer to document; called before open().
	 */
	abstract void getWriter(Document document) throws Exception;
	/**
	 * Sets the widths of the six-column table before any cell is added.
	 */
	abstract void setTableWidth(Table aTable) throws Exception;
}
