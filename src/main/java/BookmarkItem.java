//しおりパラメーター用クラス。DefaultListModelに書き混むのに都合がいいです。
public class BookmarkItem {
	/**
	 * Shown as the row text by DialogBookmark's list renderer.
	 */
	String key;
	String point;
	
	BookmarkItem(String p_key , String p_point){
		key = p_key;
		point = p_point;
	}
}
