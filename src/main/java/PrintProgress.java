/*
 * Prints a progress table: the first column holds one string per list entry, and the other columns
 * are ruled, labelled blanks whose left edges are percentages of the page width. exec sets the
 * data, the title and the column layout, using a default set unless setDocument loaded one, and
 * then hands this object to the print service, which calls print once per page. print works out
 * the grid geometry on page 0 and keeps it in fields for later pages, so page 0 must be printed
 * first. printPage fills the first column, and printFrame then draws the lines and headers over
 * it.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextLayout;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.HashMap;
import java.util.LinkedList;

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

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PrintProgress implements Printable {
	/**
	 * One column: its header text and the x position of its left edge, as a percentage of the
	 * printable width.
	 */
	class columnData {
		String name;
		double len;
		public columnData(String colName,double colLen) {
			name = colName;
			len = colLen;
		}
	}
	sbedit parent;
	Font m_font = null;
	String m_title;
	double gWidth; //印刷可能領域
	double gHeight;
	double topLine; //印刷開始位置
	double bottomLine;
	double headLine;
	double[] hlinesY; //水平線の位置
	double cutRX; //先頭列の右端
	/**
	 * printFrame adds this half column width, in percent, to each left edge to place the dashed
	 * centre line.
	 */
	double halfX; //列幅の半分
	double wakuh; //枠高さ
	int Koma; //1ページの行数

	LinkedList model; //テーブルのデータ
	LinkedList column; //テーブルの列定義

	PrintProgress(sbedit pp) {
		parent = pp;
		column= null;
		m_font = null;
	}
	public void selectFont() {
	}

	public void exec(LinkedList p,String p_title) {
		// Maps a page index to the first entry printed on that page, so printPage can restart from
		// the same entry when the printing system asks for a page more than once.
		pageMap =  new HashMap(p.size());
		model = p;
		DocFlavor flavor = DocFlavor.SERVICE_FORMATTED.PRINTABLE;
		PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
		m_title = p_title;
		aset.add(new JobName(m_title,null));
		// The six default columns start at 5.1 percent, after the C. column, and each takes one
		// sixth of the remaining 94.9 percent, about 15.82; halfX is half of that, about 7.91.
		if(column == null) {
			System.out.println("progress.xmlが見つからない。デフォルトを使用");
			column = new LinkedList();
			column.addLast(new columnData("レイアウト",5.1));
			column.addLast(new columnData("作画",20.91));
			column.addLast(new columnData("トレス",36.73));
			column.addLast(new columnData("仕上げ",52.55));
			column.addLast(new columnData("背景",68.37));
			column.addLast(new columnData("撮影",84.183));
			double add = (100.0-5.1)/6.0;
			halfX = add/2.0;
		}

		PrintService services[] = PrintServiceLookup.lookupPrintServices(flavor,null);
		PrintService defaultService = PrintServiceLookup.lookupDefaultPrintService();
		// The dialog offers only services that accept a Printable; a null result means the dialog
		// was cancelled and nothing is printed.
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
				// Print failures are only written to standard error, and the method returns either
				// way.
				pj.print(doc, aset);
			} catch(PrintException e) { System.err.println(e); }
		}
	}

	/**
	 * Index of the next entry to print; it is shared between calls and moved forward by printPage.
	 */
	int row = 0;
	HashMap pageMap = null;

	public int print(Graphics g, PageFormat pf, int pageIndex) {
 		if(pageIndex == 0) { //最初のページ
			Graphics2D g2d = (Graphics2D)g;
			g2d.translate(pf.getImageableX(), pf.getImageableY());
			g2d.setColor(Color.black);
			if(m_font != null)
				g2d.setFont(m_font);
			gWidth = pf.getImageableWidth();
			gHeight = pf.getImageableHeight();
			FontMetrics fm = g2d.getFontMetrics();
			int h = fm.getHeight();
			// Each row is two font lines tall, and bun is the number of whole rows that fit in the
			// height; a 14 high line and a 700 high area give wakuh 28 and 25 rows.
			wakuh = h * 2;
			int bun = (int)(gHeight/wakuh);
			hlinesY = new double[bun];
			bottomLine = wakuh * bun; 
			// The leftover height is split above and below to centre the grid, but at least one
			// line height is kept above it for the title; headLine adds one more line for the
			// column headers.
			topLine = (gHeight - bottomLine)/2.0; 
			if(topLine < h)
				topLine = h; //見出しを入れるため上を空けておく
			headLine = topLine + h;
			for(int i = 0; i < bun; i++) {
				// hlinesY[i] is the lower border of row i, so row 0 lies between headLine and
				// hlinesY[0], and row i+1 lies below hlinesY[i].
				hlinesY[i] = (i + 1) * wakuh + headLine;
			}
			Koma = bun;
			bottomLine += headLine;

			// The first column is 5.1 percent wide, which matches the left edge of the first
			// default column.
			cutRX = gWidth * 0.051; 
			row = 0; //行カウンター初期化
			printPage(g2d,pageIndex); //印刷データ出力
			printFrame(g2d,pageIndex); //枠印刷
			return Printable.PAGE_EXISTS;
		}else {
			// A later page exists only while its first entry index is inside the list; with 25
			// rows per page and 60 entries, pages 0 to 2 print and page 3 ends the job.
			if(Koma * pageIndex < model.size()) {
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
		g2d.drawString("「" + m_title + "」　" + (pageIndex+1) + "ページ",
			0,h);//タイトル表示	
		g2d.drawLine(0,(int)topLine,0,(int)bottomLine); //左端縦線
		g2d.drawLine((int)gWidth,(int)topLine,(int)gWidth,(int)bottomLine); //右端縦線 

		g2d.drawString(" C.",1,fontLine); //先頭列見出し
		for(int i = 0; i < column.size(); i++) {
			columnData dat = (columnData)(column.get(i));
			int x = (int)(gWidth * dat.len / 100.0); 
			g2d.drawLine(x,(int)topLine,x,(int)bottomLine); //縦線
			//列タイトル
			g2d.drawString(dat.name,x+1,fontLine);
		}
		g2d.drawLine(0,(int)topLine,(int)gWidth,(int)topLine); //上端横線
		g2d.drawLine(0,(int)headLine,(int)gWidth,(int)headLine); //見出し下横線
		for(int i = 0; i < hlinesY.length; i++) { 
			g2d.drawLine(0,(int)hlinesY[i],(int)gWidth,(int)hlinesY[i]);
		}
		g2d.drawLine(0,(int)bottomLine-1,(int)gWidth,(int)bottomLine-1); //下端横線

		java.awt.Stroke saves = g2d.getStroke();
		float dash[] = { 2, 1 };
		// The dashed stroke is 2 units on and 1 off; the previous stroke is saved first and
		// restored at the end, so later drawing is solid again.
		BasicStroke dashed = new BasicStroke(0.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.f, dash, 0.f);
		g2d.setStroke(dashed);
		//各列の中央に点線
		for(int i = 0; i < column.size(); i++) {
			columnData dat = (columnData)column.get(i);
			int x = (int)(gWidth * (dat.len + halfX )/ 100.0); 
			g2d.drawLine(x,(int)headLine,x,(int)bottomLine); 
		}
		g2d.setStroke(saves); //直線の種類を戻す
	}
	private void printPage(Graphics2D g2d,int pageIndex) {
		//ページ先頭の行番号を記憶し、同じページの再印刷時に使う
		Integer ipageIndex = pageIndex;
		// When a page is requested again, row goes back to that page's stored start; on the first
		// request for a page, the current row is stored instead.
		Integer irow = (Integer)pageMap.get(ipageIndex);
		if(irow == null){
			irow = new Integer(row);
			pageMap.put(ipageIndex, irow);
		}else {
			row = irow.intValue();
		}

		FontMetrics fm = g2d.getFontMetrics();
		// Because wakuh is twice the font height, this gap is 0 when the font is the same as on
		// page 0.
		double halfheight = (wakuh/2) - fm.getHeight(); //空き枠半分の高さ
		if(halfheight < 0) halfheight = 0;
		if(row >= model.size()) { //終了判定
			return;
		}
		String text;
		text = (String)model.get(row);
		// The first entry goes in the row just under the header; the loop then fills the Koma - 1
		// rows below hlinesY[0] onward and stops when the list runs out.
		printTextArea(g2d,(int)(headLine + halfheight),0,(int)cutRX,(int)(wakuh - halfheight),text); //先頭列

		row++;
		for(int i = 0; i < Koma - 1; i++) {
			if(row >= model.size()) //終了判定
				break;
			text = (String)model.get(row);
			printTextArea(g2d,(int)(hlinesY[i] + halfheight),0,(int)cutRX,(int)(wakuh - halfheight),text); //先頭列
			row++;
		}
	}
	private void printTextArea(Graphics2D g2d,int py,int px,int width,int hight,String text) {
		if(text == null) return;
		int len = text.length();
		if(len <= 0) return; //データなし

		FontRenderContext fcontext = g2d.getFontRenderContext();
		AttributedCharacterIterator iter = (new AttributedString(text)).getIterator();
		LineBreakMeasurer lbreak = new LineBreakMeasurer(iter,fcontext);
		g2d.setColor(Color.black);
		float x = px;
		float y = py;
		if(lbreak != null) {
			lbreak.setPosition(0);
			// Text is wrapped at width, and each line's baseline is moved down by its ascent plus
			// descent before drawing, so the first line sits fully below py.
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
	public void setDocument(Document pdoc) throws Exception {
		if(pdoc == null) return;

		Element root = pdoc.getDocumentElement();
		Element tbltag;
		try {
			// If looking up the table throws, the stack trace is printed and the current column
			// set is kept.
			NodeList list = root.getElementsByTagName("table");
			tbltag = (Element)list.item(0);
		}catch(Exception ex) {
			ex.printStackTrace();
			return;
		}
		NodeList list = tbltag.getElementsByTagName("tr");
		int lis = list.getLength();
		// Each tr element becomes one column named by its first child's text, and the columns are
		// spaced evenly over the 94.9 percent to the right of the C. column; for 4 rows add is
		// 23.725, giving left edges 5.1, 28.825, 52.55 and 76.275.
		double add = (100.0 - 5.1)/lis;
		column = new LinkedList();
		for(int i = 0; i < lis; i++) {
			//各セルの値を読み込む
			Element element = (Element)list.item(i);
			String value = element.getFirstChild().getNodeValue();
			double len = 5.1 + add * i;
			column.addLast(new columnData(value,len));
		}
		halfX = add/2.0;
	}
}
