/*
 * Prints a storyboard from an SBDTableModel, with one model row per ruled band and columns for the
 * cut label, a picture loaded from a file, the description, the dialogue, the seconds and a
 * running total. exec names the job after the model title and passes this object to the chosen
 * print service, which calls print for each page. print computes the band height and column edges
 * on page 0 and keeps them in fields for later pages to reuse, so page 0 must be printed first.
 * Each page draws its cells with printPage and then the rules and headers with printFrame.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;

import javax.imageio.ImageIO;
import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUI;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.JobName;
import javax.print.event.PrintJobAdapter;
import javax.print.event.PrintJobEvent;
import javax.print.event.PrintJobListener;

public class PrintSBD implements Printable {
	sbedit parent;
	Font m_font = null;
	SBDTableModel model;
	double gWidth; //印刷可能領域
	double gHeight;
	double topLine; //印刷開始位置
	double bottomLine;
	double headLine;
	double[] hlinesY; //水平線の位置
	double cutX; //C.欄の右端
	double picX; //内容の左端
	double expX; //音声の左端
	double wordX; //秒の左端
	double secX; //計の左端
	double wakuh; //枠高さ
	int Koma; //1ページの行数
	PrintSBD(sbedit pp) {
		parent = pp;
		m_font = null;
	}
	/**
	 * This font is applied to the graphics at the start of every page, so it also sets the text
	 * metrics used for row layout.
	 */
	public void selectFont(Font font) {
		m_font = font;
	}
	public void exec(SBDTableModel p) {
		model = p;
		DocFlavor flavor = DocFlavor.SERVICE_FORMATTED.PRINTABLE;
		PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
		aset.add(new JobName(model.getTitle(),null));
		 
		PrintService services[] = PrintServiceLookup.lookupPrintServices(flavor,null);
		PrintService defaultService = PrintServiceLookup.lookupDefaultPrintService();
		// Only services that accept a Printable are offered; a null service means the dialog was
		// cancelled and nothing is printed.
		PrintService service = ServiceUI.printDialog(
			null, 200, 200, services, defaultService, flavor, aset);
		if(service != null) {
			DocPrintJob pj = service.createPrintJob();
			try {
				Doc doc = new SimpleDoc(this, flavor, null);
				PrintJobListener listener = new PrintJobAdapter() {
					public void printDataTransferCompleted(PrintJobEvent e) {
						System.out.println("印刷完了");
					}
				};
				pj.addPrintJobListener(listener);
				pj.print(doc, aset);
			} catch(PrintException e) { System.err.println(e); }
		}
	}

	public int print(Graphics g, PageFormat pf, int pageIndex) {
 		if(pageIndex == 0) { //最初のページ
 			System.out.println("最初のページ");
			Graphics2D g2d = (Graphics2D)g;
			g2d.translate(pf.getImageableX(), pf.getImageableY());
			g2d.setColor(Color.black);
			if(m_font != null)
				g2d.setFont(m_font);
			gWidth = pf.getImageableWidth();
			gHeight = pf.getImageableHeight();
			FontMetrics fm = g2d.getFontMetrics();
			int h = fm.getHeight();
			// The band height is 25.875 percent of the printable width and does not depend on the
			// font; a 540 wide, 770 high area gives bands 139.725 high and 5 bands per page.
			wakuh = gWidth * 0.25875;
			int bun = (int)(gHeight/wakuh);
			hlinesY = new double[bun]; 
			bottomLine = wakuh * bun; 
			// The leftover height centres the bands while keeping at least one line above them for
			// the title; headLine adds a further line for the column headers, and hlinesY[i] is
			// the lower border of band i.
			topLine = (gHeight - bottomLine)/2.0; 
			if(topLine < h)
				topLine = h; //見出しを入れるため上を空けておく
			headLine = topLine + h;
			for(int i = 0; i < bun; i++) {
				hlinesY[i] = (i+1)*wakuh+headLine;
			}
			Koma = bun;
			bottomLine += headLine;

			// Column edges as a percentage of width: C. ends at 5.1, the picture runs to 39.6, the
			// description to 66.3, the dialogue to 89.8 and the seconds to 94.9, and the total
			// fills the rest.
			secX = gWidth - gWidth * 0.051; //計領域
			wordX = gWidth - gWidth * 0.102; //秒領域
			cutX = gWidth * 0.051; //C.領域
			picX = gWidth * 0.396;
			expX = gWidth * (0.051 * 13);
			printPage(g2d,pageIndex); //印刷データ出力
			printFrame(g2d,pageIndex); //枠印刷
			return Printable.PAGE_EXISTS;
		}else {
			// Page n exists while its first row, n times Koma, is below the row count; with 5
			// bands per page and 12 rows, pages 0 to 2 print.
			if(Koma * pageIndex < model.getRowCount()) {
				Graphics2D g2d = (Graphics2D)g;
				g2d.translate(pf.getImageableX(), pf.getImageableY());
				g2d.setColor(Color.black);
				if(m_font != null)
					g2d.setFont(m_font);
				printPage(g2d,pageIndex); //印刷データ出力
				printFrame(g2d,pageIndex); //枠印刷
				return Printable.PAGE_EXISTS;
			}else {
				return Printable.NO_SUCH_PAGE;
			}
		}
	}
	private void printFrame(Graphics2D g2d,int pageIndex) {
		g2d.setColor(Color.black);
		FontMetrics fm = g2d.getFontMetrics();
		int h = fm.getHeight();
		// This baseline puts the header text just above the line under the header band.
		int fontLine = (int)(headLine-(fm.getDescent()+fm.getLeading()));
		g2d.drawString("「" + model.getTitle() + "」　" + (pageIndex+1) + "ページ",
			0,h);//タイトル表示

		g2d.drawLine(0,(int)topLine,0,(int)bottomLine); //左端縦線
		g2d.drawLine((int)gWidth,(int)topLine,(int)gWidth,(int)bottomLine); //右端縦線 
		g2d.drawLine((int)secX,(int)topLine,(int)secX,(int)bottomLine); //計領域縦線
		g2d.drawString(" 計",(int)secX,fontLine); //計領域見出し
		g2d.drawLine((int)wordX,(int)topLine,(int)wordX,(int)bottomLine); //秒領域縦線
		g2d.drawString(" 秒",(int)wordX,fontLine); //秒領域見出し
		g2d.drawLine((int)cutX,(int)topLine,(int)cutX,(int)bottomLine); //C.領域縦線
		g2d.drawString(" C.",0,fontLine); //C.領域見出し
		g2d.drawLine((int)picX,(int)topLine,(int)picX,(int)bottomLine); //画面領域縦線
		g2d.drawString("　画　面",(int)cutX,fontLine); //画面領域見出し
		g2d.drawLine((int)expX,(int)topLine,(int)expX,(int)bottomLine); //内容・音声領域の境界縦線
		g2d.drawString("　内　容",(int)picX,fontLine); //内容領域見出し
		g2d.drawString("　音　声",(int)expX,fontLine); //音声領域見出し
		g2d.drawLine(0,(int)topLine,(int)gWidth,(int)topLine); //上端横線
		g2d.drawLine(0,(int)headLine,(int)gWidth,(int)headLine); //見出し下横線
		for(int i = 0; i < hlinesY.length; i++) { //各行の区切り横線
			g2d.drawLine(0,(int)hlinesY[i],(int)gWidth,(int)hlinesY[i]);
		}
		g2d.drawLine(0,(int)bottomLine-1,(int)gWidth,(int)bottomLine-1); //下端横線
	}
	private void printPage(Graphics2D g2d,int pageIndex) {
		// The first row of a page is derived from the page index alone, so a page printed more
		// than once shows the same rows.
		int row = pageIndex * Koma;

		FontMetrics fm = g2d.getFontMetrics();
		// Single-line cells (cut, seconds and total) are pushed down by half the band height less
		// one line; the shift is clamped to 0 when the font is taller than that.
		double halfheight = (wakuh/2.0) - fm.getHeight(); //空き枠半分の高さ
		if(halfheight < 0) halfheight = 0;
		if(row >= model.getRowCount()) { //終了判定
			return;
		}
		String text;
		// getValueAt for CUT must not be null, or toString throws. DESC and WORDS are cast
		// to String and may be null.
		text = model.getValueAt(row,SBDTableModel.CUT).toString();
		if(text != null && text.length() > 0)
			printTextArea(g2d,(int)(headLine + halfheight),0,(int)cutX,(int)(wakuh - halfheight),text); //C.
		// The picture fills the band from cutX to picX, while the description and dialogue start
		// at the top of the band and may use its full height.
		String fname = model.getImgNameAt(row);
		printImage(g2d,(int)headLine,fname);
		text = (String)model.getValueAt(row,SBDTableModel.DESC);
		printTextArea(g2d,(int)headLine,(int)picX,(int)(expX-picX),(int)wakuh,text); //内容
		text = (String)model.getValueAt(row,SBDTableModel.WORDS);
		printTextArea(g2d,(int)headLine,(int)expX,(int)(wordX-expX),(int)wakuh,text); //音声
		printTextArea(g2d,(int)(headLine + halfheight),(int)wordX,
			(int)(secX - wordX),(int)(wakuh - halfheight),getSecText(row)); //秒
		printTextArea(g2d,(int)(headLine + halfheight),(int)secX,
			(int)(gWidth - secX),(int)(wakuh - halfheight),getTotalText(row)); //計

		// The remaining Koma - 1 rows go below hlinesY[0], hlinesY[1] and so on, and the loop
		// stops when the model runs out of rows.
		for(int i = 0; i < Koma - 1; i++) {
			row++;
			if(row >= model.getRowCount())
				break;
			text = model.getValueAt(row,SBDTableModel.CUT).toString();
			if(text != null && text.length() > 0)
				printTextArea(g2d,(int)(hlinesY[i] + halfheight),0,
					(int)cutX,(int)(wakuh - halfheight),text); //C.
			fname = model.getImgNameAt(row);
			printImage(g2d,(int)hlinesY[i],fname);
			text = (String)model.getValueAt(row,SBDTableModel.DESC);
			printTextArea(g2d,(int)hlinesY[i],(int)picX,
				(int)(expX - picX),(int)wakuh,text); //内容
			text = (String)model.getValueAt(row,SBDTableModel.WORDS);
			printTextArea(g2d,(int)hlinesY[i],(int)expX,
				(int)(wordX - expX),(int)wakuh,text); //音声
			printTextArea(g2d,(int)(hlinesY[i] + halfheight),
				(int)wordX,(int)(secX - wordX),
				(int)(wakuh - halfheight),getSecText(row)); //秒
			printTextArea(g2d,(int)(hlinesY[i] + halfheight),
				(int)secX,(int)(gWidth - secX),
				(int)(wakuh - halfheight),getTotalText(row)); //計
		}
	}
	/**
	 * Formats SEC as seconds. Whole values drop the fraction, so 3.0 gives "3秒" and 2.5 gives
	 * "2.5秒". Negative or unparsable values give null.
	 */
	private String getSecText(int row) {
		Double dv;
		try {
			// A null cell makes toString throw; that exception is caught and yields null, just
			// like a value that does not parse.
			dv= new Double(model.getValueAt(row,SBDTableModel.SEC).toString());
		}catch(Exception e) {
			return null;
		}
		if(dv >= 0) { 
			double s = dv;
			int ss = dv.intValue();
			// Because dv is not negative, intValue truncates downward, so a difference of zero
			// means a whole number.
			if((s-ss) <= 0.0) {
				return ss + "秒";
			}else {
				return dv.toString() + "秒";
			}
		}else
			return null;
	}
	/**
	 * Formats TOTAL, read as "seconds + frames". It converts to minutes when the value is 60 or
	 * more, so 75 gives "1分15秒", and any frames are appended as " + nｺﾏ".
	 */
	private String getTotalText(int row) {
		Double total;
		String koma;
		try { 
			String str = model.getValueAt(row,SBDTableModel.TOTAL).toString();
System.out.println("Print 合計=" + str);
			if(str != null && str.length() > 0) {
				String sec;
				// The text is split only at a '+' after its first character; a leading '+' leaves
				// the whole string as seconds with no frame suffix.
				int i = str.indexOf('+');
				if(i > 0) {
					sec = str.substring(0,i);
					koma = " + " + str.substring(i+1) + "ｺﾏ";
				}else {
					sec = str;
					koma ="";
				}
System.out.println("Print 秒=" + sec + " こま＝" + koma);
				total = new Double(sec);
			}else
				return null;
		}catch(Exception e) {
			return null;
		}
		// For 60 or more, m counts whole minutes from the truncated value and s keeps the rest
		// with its fraction, so 75.5 gives m 1, s 15.5 and ss 15, which prints "1分15.5秒".
		if(total >= 60) {
			int m = total.intValue()/60; 
			double s = total - m * 60; 
			int ss = total.intValue() - m * 60; 
			if((s-ss) <= 0.0) {
				return m + "分" + ss + "秒" + koma;
			}else {
				return m + "分" + s + "秒" + koma;
			}
		}else if(total >= 0) {
			double s = total;
			int ss = total.intValue();
			if((s-ss) <= 0.0) {
				return ss + "秒" + koma;
			}else { 
				return s + "秒" + koma;
			}
		}else
			return null;
	}
	private void printImage(Graphics2D g2d,int y,String fname) {
		if(fname != null && fname.length() > 0) {
			try {
				File tmp = new File(fname);
				// Any exception while reading or drawing the file is printed, and the band is left
				// without a picture.
				BufferedImage img = ImageIO.read(tmp.getAbsoluteFile());

				// The size is polled every 500 milliseconds, up to 120 times (about a minute),
				// while either dimension is negative; if it is still unknown, the failure is
				// logged and nothing is drawn.
				int iw = img.getWidth(parent);
				int ih = img.getHeight(parent);
				int count = 120; //サイズが分かるまで最大120回待つ
				while((iw < 0 || ih < 0) && count > 0) {
					System.out.println("printIcon wait.iw=" + iw + " ih=" + ih);
					Thread.sleep(500);
					iw = img.getWidth(parent);
					ih = img.getHeight(parent);
					count--;
				}
				if(count <= 0) {
					System.out.println("ファイル読み込み失敗=" + fname); 
					return;
				}
				int w = (int)(picX-cutX);
				int h = (int)wakuh;
				// The image is stretched to fill the whole picture cell without keeping its aspect
				// ratio, and transparent pixels are painted white.
				g2d.drawImage(img,
					(int)cutX,y,
					w,h,
					Color.white,null);
			}catch(Exception ex) {
				ex.printStackTrace();
				return;
			}
		}
	}
	private void printTextArea(Graphics2D g2d,int py,int px,int width,int hight,String text) {
		if(text == null) return;
		int len = text.length();
		if(len <= 0) return; //データなし

		FontRenderContext fcontext = g2d.getFontRenderContext();
		// The graphics font's attributes are attached to the text, so line breaks are measured
		// with the font used for printing.
		AttributedCharacterIterator iter = (new AttributedString(text, g2d.getFont().getAttributes())).getIterator();
		LineBreakMeasurer lbreak = new LineBreakMeasurer(iter,fcontext);
		g2d.setColor(Color.black);
		float x = px;
		float y = py;
		if(lbreak != null) {
			lbreak.setPosition(0);
			// Lines are wrapped at width, and each baseline is moved down by ascent plus descent
			// before drawing, so the first line lies fully below py.
			while(lbreak.getPosition() < len) {
				TextLayout layout = lbreak.nextLayout(width);
				if(layout == null) {
					break;
				}else {
					y += layout.getAscent() + layout.getDescent();
					layout.draw(g2d,x,y);
				}
			}
		}
	}
}
