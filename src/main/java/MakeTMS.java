/*
 * Writes the storyboard as a TMS XML document: a header with version, canvas size from the icon
 * mode and the model frame rate, a material section listing one img per row, a single peg and
 * layer in the format section, and a script with one piece per row pointing into layer L1 by row
 * index. Image paths are resolved to canonical form, and rows with no usable image reuse the
 * previous path or fall back to a blank image. Any failure aborts the output and shows an error
 * dialog.
 */
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MakeTMS extends MakeTemplate {
	public MakeTMS(String p_filename,String p_path,
			SBDTableModel p_model,DialogProgress p_dlg){
		super(p_filename,p_path,p_model,p_dlg);
		model.removeSpace();
	}
	int getBlankX(){
		return 640;
	}
	int getBlankY(){
		// アイコンモード 1 = 16:9
		if(model.getIconMode() == SBDTableModel.ICON_WIDE){
			return 360;
		}else{
			return 480;
		}
	}
	/**
	 * execPath is joined with no separator here, so it must end in one; a missing blank image
	 * throws, and exec reports it and stops.
	 */
	String getBlankImageFileName()throws Exception{
		String blankimage;
		logger.info("execPath="+execPath);
		if(model.getIconMode() == SBDTableModel.ICON_WIDE){
			blankimage = execPath+"img"+File.separator+"640_360.png";
		}else{
			blankimage = execPath+"img"+File.separator+"640_480.png";
		}
		File f = new File(blankimage);
		if(!f.getAbsoluteFile().exists()){
			throw new Exception("Blank Image Not Fond. file="+blankimage);
		}
		return f.getCanonicalPath();
	}
	@Override
	void exec() {
		if(fileName == null)
			return;
		if(fileName.length() <= 0)
			return;
		try{
			// Get the Document builderfactory.
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	
			// Get document builder that can be used to build document objects.
			DocumentBuilder builder = factory.newDocumentBuilder();
	
			// Create a new document object.
			Document retdoc = builder.newDocument();
			Element root = retdoc.createElement("tms");
			root.setAttribute("xmlns","http://tms-format.example/tms");
			retdoc.appendChild(root);
			Element e = retdoc.createElement("version");
			e.setAttribute("number","1.0");
			root.appendChild(e);
			e = retdoc.createElement("context");
			e.setAttribute("sizex",Integer.toString(getBlankX()));
			e.setAttribute("sizey",Integer.toString(getBlankY()));
			// The model frame rate is written unchanged, unlike the SWF export, which divides it
			// by six.
			e.setAttribute("framerate",Integer.toString(model.frameRate));
			root.appendChild(e);
			e = retdoc.createElement("option");
			e.setAttribute("xmlns","http://tms-format.example/tms/option");
			root.appendChild(e);
			// この要素に、掲載アイテムを記述する
			e = retdoc.createElement("material");
			e.setAttribute("xmlns","http://tms-format.example/tms/material");
			root.appendChild(e);
			Element e2 = retdoc.createElement("layer");
			e2.setAttribute("name","L1");
			e2.setAttribute("comment","単一レイヤ");
			e.appendChild(e2);
			// 空白画像ファイル名を作成しておく
			String save_dst = getBlankImageFileName();
			for (int i=0;i<model.getRowCount();i++){
				Element e3 = retdoc.createElement("img");
				String imgfilename = model.getImgNameAt(i);
				String comment = null;
				// Empty names and directories reuse the previous row's path without updating
				// save_dst; a missing file is replaced by the blank image, which then becomes the
				// path later empty rows reuse.
				if(imgfilename == null || imgfilename.length() <= 0){
					imgfilename = save_dst;
					comment = "同上(null)";
				}else{
					File f = new File(imgfilename);
					if(f.getAbsoluteFile().exists()){
						if(f.isDirectory()){
							imgfilename = save_dst;
							comment = "同上(ディレクトリ)";
						}else{
							imgfilename = f.getCanonicalPath();
						}
					}else{
						imgfilename = getBlankImageFileName();
						comment = "指定ファイルなし。空白に置換＝"+imgfilename;
					}
					save_dst = imgfilename;
				}
				logger.info("imgfilename="+imgfilename);
				e3.setAttribute("src",imgfilename);
				if(comment != null){
					e3.setAttribute("comment",comment);
				}
				e2.appendChild(e3);
			}
			e = retdoc.createElement("format");
			e.setAttribute("xmlns","http://tms-format.example/tms/format");
			root.appendChild(e);
			e2 = retdoc.createElement("peg");
			e2.setAttribute("name","P1");
			e2.setAttribute("mode","normal");
			e.appendChild(e2);
			Element e3 = retdoc.createElement("layer");
			e3.setAttribute("name","L1");
			e2.appendChild(e3);
			e = retdoc.createElement("script");
			e.setAttribute("bgcolor","#ffffff");
			e.setAttribute("xmlns","http://tms-format.example/tms/script");
			root.appendChild(e);
			// Progress is reported only during this second loop, after all image paths have been
			// resolved.
			for (int i=0;i<model.getRowCount();i++){
				e2 = retdoc.createElement("piece");
				e.appendChild(e2);
				e3 = retdoc.createElement("peg");
				e3.setAttribute("name","P1");
				e2.appendChild(e3);
				Element e4 = retdoc.createElement("layer");
				e4.setAttribute("name","L1");
				// Each piece refers to its image by zero-based position within layer L1, so both
				// loops must visit the rows in the same order and number.
				e4.setAttribute("number",Integer.toString(i));
				e3.appendChild(e4);
				try {
					prog = i;
					SwingUtilities.invokeLater(updateAComponent);
				} catch (Exception ex) {
					logger.warning(ex.toString());
				}
			}
			TransformerFactory transFactory = TransformerFactory.newInstance();
			Transformer transformer = transFactory.newTransformer();
	
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			DOMSource source = new DOMSource(retdoc);
			File newXML = new File(fileName);
			// The stream is closed even when transform throws.
			FileOutputStream os = new FileOutputStream(newXML);
			try {
				StreamResult result = new StreamResult(os);
				transformer.transform(source, result);
				os.flush();
			} finally {
				os.close();
			}
		}catch(Exception e){
			// This catch covers the blank-image check, DOM building and file writing alike.
			logger.warning(e.toString());
			showError("TMS出力失敗。\n原因＝" + e.toString(), "TMS出力失敗");
			return;
		}
	}
}
