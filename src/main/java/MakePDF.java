/*
 * Supplies the PDF-specific settings that the shared iText base class asks for: blank-image size
 * and file, table column widths, and a writer bound to the document. Every size depends only on
 * whether the model is in wide icon mode.
 */
import com.lowagie.text.Document;
import com.lowagie.text.Table;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Font;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;

import javax.imageio.ImageReader;

public class MakePDF extends MakeiTextTemp {
	MakePDF(String p_filename,String p_path,
			SBDTableModel p_model,DialogProgress p_dlg,
			Font p_dfont,Font p_sfont,
			Hashtable<String, ImageReader> p_imageReaders){
		super(p_filename,p_path,p_model,p_dlg,p_dfont,p_sfont,
				p_imageReaders);
	}
	int getBlankX(){
		return 640;
	}
	/**
	 * Height keeps the 640 width at 16:9 (640x360) in the wide icon mode and at 4:3 (640x480) otherwise.
	 */
	int getBlankY(){
		// アイコンモード 1 = 16:9
		if(model.getIconMode() == SBDTableModel.ICON_WIDE){
			return 360;
		}else{
			return 480;
		}
	}
	String getBlankImageFileName(){
		String blankimage;
		if(model.getIconMode() == SBDTableModel.ICON_WIDE){
			blankimage = execPath+File.separator+"img"
				+File.separator+"640_360.png";
		}else{
			blankimage = execPath+File.separator+"img"
				+File.separator+"640_480.png";
		}		
		return blankimage;
	}
	void setTableWidth(Table aTable) throws Exception {
		// Relative column weights summing to 100; wide mode then stretches the table to 99.5
		// percent of the available width instead of 90.8.
		int[] width = {5,40,23,22,5,5};
		aTable.setWidths(width);
		if(model.getIconMode() == SBDTableModel.ICON_WIDE){
			aTable.setWidth(99.5f);
		}else{
			aTable.setWidth(90.8f);
		}
	}
	void getWriter(Document doc) throws Exception {
	    PdfWriter.getInstance(doc, new FileOutputStream(fileName));
	}
}
