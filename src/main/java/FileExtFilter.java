/*
 * Lets a Swing file chooser show folders plus files whose extension, compared without regard to
 * case, is in a list.
 */
import java.io.File;
import java.util.ArrayList;

import javax.swing.filechooser.FileFilter;

/**
 * 拡張子でファイルを選ぶファイルチューザ用フィルタ
 */
public class FileExtFilter extends FileFilter {
	private ArrayList<String> exts = new ArrayList<String>();
	private String description = "";

	public void addExtension(String ext) {
		exts.add(ext.toLowerCase());
	}
	public void setDescription(String p) {
		description = p;
	}
	@Override
	public boolean accept(File f) {
		if (f.isDirectory())
			return true;
		String name = f.getName();
		int i = name.lastIndexOf('.');
		// Needs a dot after the first character: 'a.SBD' passes for 'sbd', while '.sbd' and
		// 'readme' do not.
		return i > 0 && exts.contains(name.substring(i + 1).toLowerCase());
	}
	@Override
	public String getDescription() {
		return description;
	}
}
