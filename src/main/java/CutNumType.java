//与えられた値が数字かどうかのチェック
//整数か、小数の種類はわかるが、指定値との大小を比べられない。
public class CutNumType {

	public enum Type { INT, FLOAT, NUMSTR, STRING };
	/**
	 * Scans every character once: a '.' sets the period flag and any other non-digit sets the char
	 * flag, so "12" is INT, "1.5" is FLOAT, "v1.2" is NUMSTR and "-3" is STRING.
	 */
	public static Type check(String p_str) {
		Type ret = Type.STRING;
		// Null and empty input both come back as STRING.
		if (p_str == null) return ret;
		if (p_str.length() <= 0) return ret;
		
		boolean flg_period = false;
		boolean flg_char = false;
		
		for (int i=0;i<p_str.length();i++){
			if (!Character.isDigit(p_str.charAt(i))){
				if (p_str.charAt(i) == '.'){
					flg_period = true;
				} else {
					flg_char = true;//とりあえず数字じゃなきゃ一緒
				}
			}
		}
		
		if (flg_char){
			if (flg_period){
				ret = Type.NUMSTR;
			} else {
				ret = Type.STRING;
			}
		} else  {
			if (flg_period){
				ret = Type.FLOAT;
			} else {
				ret = Type.INT;
			}
		} 
		return ret;
	}

	public static String renum(String p_str,int p_int){
		return p_str;
	}
}
