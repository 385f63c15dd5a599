import java.io.File;
import java.text.DateFormat;
import java.util.Date;

/**
 * 編集ファイルのバックアップファイルコピー(sbdbakupに吐き出します)
 */
public class FileBakup{
	/**
	 * Null or empty src does nothing. Backups go into a sbdbakup folder beside the source file.
	 */
	public static void make(String src)throws Exception{
    	if(src!=null&&src.length()>0){
    		File srcfile=new File(src);
    		String dst=srcfile.getParent()+File.separator+"sbdbakup";
    		File dstdir=new File(dst);
    		dstdir.mkdirs();
    		Date d=new Date();
    		DateFormat f=DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
        	String ext=f.format(d);
        	// The locale's date-time text, to the second, is turned into file-name-safe characters
        	// and appended to the backup name.
        	ext=ext.replaceAll("/","-");
        	ext=ext.replaceAll(" ","_");
        	ext=ext.replaceAll(":","-");
    		dst+=File.separator+srcfile.getName()+"_"+ext;
    		FileCopy.copy(src,dst);
    	}
	}
}
