/*
 * Supplies RTF-specific settings to the shared iText base class: a smaller blank image, per-mode
 * column widths, and an RTF writer. The blank image file is reused when its width already matches
 * the current mode and is otherwise regenerated as a plain white PNG of the mode's size.
 */
import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.Table;
import com.lowagie.text.rtf.RtfWriter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

public class MakeRTF extends MakeiTextTemp {

	// 幅指定:狭い
	static final int normal_width = 250;
	// 幅指定:広い
	static final int wide_width = 280;
	
	public MakeRTF(String p_filename,String p_path,
			SBDTableModel p_model,DialogProgress p_dlg,
			Font p_dfont,Font p_sfont,
			Hashtable<String, ImageReader> p_imageReaders){
		super(p_filename,p_path,p_model,p_dlg,p_dfont,p_sfont,
				p_imageReaders);
	}
	int getBlankX(){
		// アイコンモード 1 = 16:9
		if(model.getIconMode() == SBDTableModel.ICON_WIDE){
			return wide_width;
		}else{
			return normal_width;
		}
	}
	/**
	 * With 280 wide, 157 is close to 16:9 (280*9/16 = 157.5); with 250 wide, 187 is close to 4:3
	 * (250*3/4 = 187.5).
	 */
	int getBlankY(){
		if(model.getIconMode() == SBDTableModel.ICON_WIDE){
			return 157;
		}else{
			return 187;
		}
	}
	String getBlankImageFileName(){
		String blankimage;
		if(model.getIconMode() == SBDTableModel.ICON_WIDE){
			blankimage = execPath+File.separator+"img"
				+File.separator+"RTF_WIDE.png";
		}else{
			blankimage = execPath+File.separator+"img"
				+File.separator+"RTF_NORMAL.png";
		}
		// ブランク画像がすでに指定幅で作成されていたら使い回す。
		// そうでなければ作り直す。
		File f = new File(blankimage);
		if(f.getAbsoluteFile().exists()){
			try {
				Image ret = Image.getInstance(blankimage);
				// Only the width is compared, so a cached file of the right width is reused
				// whatever its height; a read failure falls through to regeneration.
				if(ret.plainWidth() == getBlankX()){
					logger.info("作成処理必要なし");
					return blankimage;					
				}
			} catch (Exception e) {
				logger.warning("縮小イメージ取得作成失敗:"+blankimage+" "+e.toString());
			}
		}
		// イメージバッファの作成
		BufferedImage img = new BufferedImage(
				getBlankX(),getBlankY(),
				BufferedImage.TYPE_INT_RGB);
		Graphics dstgr = img.createGraphics();
		dstgr.setColor(Color.white);
		dstgr.fillRect(0,0,getBlankX(),getBlankY());
		try {
			// A write failure is only logged, so the caller still receives the path even if no
			// file was written.
			ImageIO.write(img,
					"png",
					f.getAbsoluteFile());
		} catch (Exception e) {
			logger.warning(e.toString());
		}
		img.flush();
		img = null;
		return blankimage;
	}
	void setTableWidth(Table aTable) throws Exception {
		if(model.getIconMode() == SBDTableModel.ICON_WIDE){
			int[] width = {5,40,23,22,5,5};
			aTable.setWidths(width);
			aTable.setWidth(90f);
		}else{
			int[] width = {5,37,24,24,5,5};
			aTable.setWidths(width);
			aTable.setWidth(87f);
		}
	}
	void getWriter(Document doc) throws Exception {
	    RtfWriter.getInstance(doc, new FileOutputStream(fileName));
	}
}
