/*
 * Normalises the image column of every row: images given by an absolute path are copied under
 * ./img and the row is repointed to the copy, and rows whose image file is missing get an empty
 * image name. Progress is reported after each row.
 */
import java.io.File;

import javax.swing.SwingUtilities;

public class MakeRegularization extends MakeTemplate {

	public MakeRegularization(
			String p_filename,String p_path,
			SBDTableModel p_model,DialogProgress p_dlg){
		super(p_filename,p_path,p_model,p_dlg);
		model.removeSpace();
	}

	@Override
	void exec() {

		try{
			// イメージ格納ディレクトリがなければ作成
			File imgdir = new File("."+File.separator+"img");
			// The result of mkdirs is ignored, and an existing directory is left as it is.
			imgdir.getAbsoluteFile().mkdirs();
			
		}catch(Exception e){
			logger.warning("ディレクトリ作成失敗　"+e.toString());
		}
		for (int i=0;i<model.getRowCount();i++){
			String src = model.getImgNameAt(i);
			File srcFile = new File(src);
			// Existing files given by a relative path are left untouched; only absolute ones are
			// copied.
			if(srcFile.getAbsoluteFile().exists()){
				if(srcFile.isAbsolute()){
					logger.warning("絶対パス="+src);
					// 絶対パスで指定された画像を、img以下にコピー
					String ext = src.substring(src.lastIndexOf('.'));
					// The copy is named after the row key, so two rows with equal keys
					// and extension overwrite the same file.
					String dst = "."+File.separator+"img"+File.separator
					+model.getValueAt(i,SBDTableModel.KEY)+ext;
					try {
						FileCopy.copy(src, dst);
						model.setValueAt(dst, i, SBDTableModel.IMG);
					} catch (Exception ie) {
						ie.printStackTrace();
					}
				}
			}else{
				model.setValueAt("",i,SBDTableModel.IMG);
			}
			try {
				prog = i;
				SwingUtilities.invokeLater(updateAComponent);
			} catch (Exception ex) {
				logger.warning(ex.toString());
			}
		}
	}
}
