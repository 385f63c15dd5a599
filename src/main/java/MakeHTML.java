/*
 * Exports the table model as HTML. It first copies each row's image into a folder named after the
 * output file without its extension, naming each copy by the row key, and adds blank.gif. It then
 * points the IMG column at relative links, builds a DOM from the model and restores the original
 * paths. Finally it transforms the DOM through xsl/html.xsl into the output file as UTF-8.
 * Progress goes to Swing through invokeLater, and the copy loop stops early when lock.getState()
 * turns false.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.swing.SwingUtilities;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;

public class MakeHTML extends MakeTemplate{
	MakeHTML(String p_filename
			,String p_path
			,SBDTableModel p_model
			,DialogProgress p_dlg){
		super(p_filename,p_path,p_model,p_dlg);
		model.removeSpace();

	}

	@Override
	void exec(){
		// For fileName "/out/doc.xml", imagedir is "/out/doc" and imagedir2 "/doc". The name must
		// contain a separator and a dot, or substring throws here before any try.
		String imagedir=fileName.substring(0,fileName.lastIndexOf('.'));
		String imagedir2=fileName.substring(fileName.lastIndexOf(File.separator),fileName.lastIndexOf('.'));
	    //画像コピー先フォルダ作成
    	try{
    		File f=new File(imagedir);
    		f.mkdirs();
		    for(int i=0;i<model.getRowCount();i++){
		    	String src = model.getImgNameAt(i);
		    	if(src!=null && src.length()>0){
		    		// An image path with no dot makes substring throw; the outer catch then ends
		    		// the whole export before any HTML is written.
		    		String ext = src.substring(src.lastIndexOf('.'));
			    	// Each image is copied under its row key plus its own extension.
			    	String dst = imagedir+File.separator+model.getValueAt(i, SBDTableModel.KEY)+ext;
					try{
						// A failed copy is only printed, and the loop moves on to the next row.
						FileCopy.copy(src, dst);
					}catch(IOException ie){
						ie.printStackTrace();
					}
		    	}
				// Breaking here skips the remaining copies but still goes on to blank.gif and the
				// HTML output.
				if(!lock.getState()){
					logger.warning("メインスレッドからの指示でiText出力中断");
					break;
				}    			                        
				try {
					// Progress is 80 percent of the row index; e.g. row 50 reports 40.
					prog = (int) (i * 0.8);
					SwingUtilities.invokeLater(updateAComponent);
				} catch (Exception e) {
				}
		    }
			try{
				FileCopy.copy(execPath+File.separator+"xsl"+File.separator+"blank.gif", imagedir+File.separator+"blank.gif");
			}catch(IOException ie){
				ie.printStackTrace();
			}
    	}
    	catch(Exception ex){
    		ex.printStackTrace();
    		return;
    	}

    	// Checked after imagedir was derived, so "/out/doc.xml" becomes "/out/doc.xml.html" with
    	// images still in "/out/doc".
    	if(fileName.indexOf(".htm")<0) fileName=fileName+".html";
		try {
			String save_curdir=System.getProperty("user.dir");
			TransformerFactory transFactory =TransformerFactory.newInstance();
		    StreamSource xslsrc = new StreamSource(new File(execPath+File.separator+"xsl"+File.separator+"html.xsl"));
		    Transformer transformer = transFactory.newTransformer(xslsrc);
		    Properties prop = new Properties();
		    prop.setProperty("encoding","UTF-8");
			transformer.setOutputProperties(prop);
		    // Holds each row's original image path so the model can be put back after getDocument.
		    String[] org_img=new String[model.getRowCount()];
		    File f = new File(fileName);
			// IMG paths are swapped for links relative to the output file, such as
			// "./doc/img.png". user.dir points at the output folder while getDocument builds the
			// tree.
			System.setProperty("user.dir",f.getParentFile().getAbsolutePath()); 
			for(int i=0;i<org_img.length;i++){
				org_img[i]=model.getImgNameAt(i);
				if(org_img[i]!=null&&org_img[i].length()>0){
					String src=model.getImgNameAt(i);
					String ext=src.substring(src.lastIndexOf('.'));//拡張子取得
			    	// With key "K1" and ext ".png", this gives "./doc/K1.png" for the example
			    	// above.
			    	String fname="."+imagedir2+File.separator+model.getValueAt(i, SBDTableModel.KEY)+ext;
			    	logger.info("一時ファイル＝"+fname);
			    	model.setValueAt(fname, i, SBDTableModel.IMG);
				}
				else
					model.setValueAt("."+imagedir2+File.separator+"blank.gif", i, SBDTableModel.IMG);
			}
			Document xdoc;
			try {
				xdoc = model.getDocument();
			} finally {
				// Restoring must come after getDocument, because xdoc must hold the relative links
				// while the model keeps the original paths; it is done even when getDocument throws.
				System.setProperty("user.dir",save_curdir);
				for(int i=0;i<org_img.length;i++){
					model.setValueAt(org_img[i], i, SBDTableModel.IMG);
				}
			}
			
		    DOMSource source = new DOMSource(xdoc);
		    File newXML = new File(fileName);
		    // Writes to the same path as f; the stream is closed even when transform throws.
		    FileOutputStream os = new FileOutputStream(newXML);
		    try {
		    	StreamResult result = new StreamResult(os);
		    	transformer.transform(source,result);
		    	os.flush();
		    } finally {
		    	os.close();
		    }
		}
		catch(Exception pce){
			pce.printStackTrace();
			showError("HTML出力失敗。\n原因＝" + pce.toString(), "HTML出力失敗");
		}

		
	}

	
	
}
