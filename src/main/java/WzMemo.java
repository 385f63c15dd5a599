/*
 * Converts between the scenario table and a plain-text memo. read parses lines into table rows and
 * bookmarks, write rebuilds text from the rows and bookmarks, calcTimes fills the SEC column with
 * seconds, and checkWords brackets dialogue and adds speaker names to the character list. Reading
 * classifies each line as a scene, change, dialogue or description line, groups the lines into
 * rows, and adds them through addRow. addRow also creates a bookmark holding the new row's key,
 * and write later matches that key to place headings. The table model and bookmark list given to
 * the constructor are the state that every public method reads or changes.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultListModel;

public class WzMemo 
{
    private SBDTableModel      tbl;                    // テーブル
    private DefaultListModel   bookmarks;              // ブックマーク
    /**
     * A line is a scene line when its first character is one of these marks; deleteDot also strips
     * them from the start of bookmark text.
     */
    private static final String         desc_checker = "□■○●◎§";
    /**
     * Opening brackets: any of them anywhere in a line makes it a dialogue line, and in getName
     * the first one ends the speaker name.
     */
    private static final String         word_checker = "「『（［｛([{｢";
    /**
     * Closing brackets, used only through isKakko so that countWordsLine can leave them out of the
     * character count.
     */
    private static final String         word_end_checker = "」』）］｝)]}";
    /**
     * A line containing either mark anywhere starts a new row, just as a scene line does.
     */
    private static final String         change_checker = "×※";
    private static final double WORD_PASE = 0.15 ; // 一文字読む速さ＝0.15秒
    private static final int    WORD_CUT  = 27;    // これより長いセリフは区切られていないとみなす。
    
    public WzMemo(SBDTableModel p_tbl, 
                  DefaultListModel   p_bookmarks)
    {
            // Both objects are kept by reference, so read, calcTimes and checkWords change the
            // caller's models in place.
            this.tbl = p_tbl;
            this.bookmarks = p_bookmarks;
    }
    
        
    /**
     * シナリオ形式をテキストファイルに書き込みます。
     * 
     * @param filename
     * @throws Exception 
     */
    public void write(String filename) throws Exception
    {
        // The text is built back to front: rows and bookmarks are visited from last to first and
        // each piece is inserted at position 0, so a row's description ends up above its dialogue.
        // Each bookmark takes rows upward until the row whose KEY equals its point, and its
        // heading goes above them. Example: rows A, B, C with keys k1, k2, k3 and bookmarks X at
        // k1 and Y at k3 give the title heading, X, A, B, Y, C.
        StringBuilder sb = new StringBuilder();
        BufferedWriter writer = new BufferedWriter(new FileWriter(filename));
        int    mode = -1;
        String key  = null;
        String point= null;
        String cmpkey  = null;
        
        // ファイル拡張子をチェックして、SNR 形式で出力させるか決める。
        if (filename.indexOf(".snr") > 0 || filename.indexOf(".SNR") > 0){
            mode = 0;
        }else{
            mode = 1;
        }
        
        // ブックマークが存在する場合は、その順番に出力する
        if (bookmarks != null && bookmarks.size() > 0){
            int line = tbl.getRowCount() - 1;
            for(int i = bookmarks.getSize() -1; i >= 0; i--){
                BookmarkItem item = (BookmarkItem)bookmarks.getElementAt(i);
                key   = deleteDot(item.key);
                point = item.point;
                // line is not reset between bookmarks, so each row is written once. If a
                // bookmark's point matches no row, that bookmark takes every remaining row and the
                // earlier bookmarks get headings with no rows.
                for(; line >= 0; line--){
                    cmpkey = tbl.getValueAt(line, SBDTableModel.KEY).toString();
                    String desc  = tbl.getValueAt(line, SBDTableModel.DESC).toString();
                    String words = tbl.getValueAt(line, SBDTableModel.WORDS).toString();
                    // In this branch empty cells are left out, control characters and full-width
                    // spaces are removed, and dialogue gets any missing bracket added.
                    if (words != null && words.length() > 0){
                        sb.insert(0, "\r\n");
                        sb.insert(0, addKakko(deleteCRLF(words)));
                    }
                    if (desc != null && desc.length() > 0){
                        sb.insert(0, "\r\n");
                        sb.insert(0, deleteCRLF(desc));
                    }
                    // The row that the bookmark points at is written, then this bookmark's
                    // heading is placed above it.
                    if (cmpkey.equalsIgnoreCase(point)){
                        line--;
                        break;
                    }
                }
                sb.insert(0, "\r\n");
                sb.insert(0, key);
                sb.insert(0, "■"); // セリフ以外の識別文字は「■」
                // Mode 1 puts an extra line holding a dot and the same text above the ■ heading;
                // read treats such dot lines as bookmark markers.
                if (mode == 1){
                    sb.insert(0, "\r\n");
                    sb.insert(0, key);
                    sb.insert(0, ".");
                }
            }
            // Rows above the first bookmark's point belong to no bookmark and go straight under
            // the title.
            for(; line >= 0; line--){
                String desc  = tbl.getValueAt(line, SBDTableModel.DESC).toString();
                String words = tbl.getValueAt(line, SBDTableModel.WORDS).toString();
                if (words != null && words.length() > 0){
                    sb.insert(0, "\r\n");
                    sb.insert(0, addKakko(deleteCRLF(words)));
                }
                if (desc != null && desc.length() > 0){
                    sb.insert(0, "\r\n");
                    sb.insert(0, deleteCRLF(desc));
                }
            }
            sb.insert(0, "\r\n");
            sb.insert(0, tbl.title);
            sb.insert(0, "■"); // セリフ以外の識別文字は「■」
            if (mode == 1){
                sb.insert(0, "\r\n");
                sb.insert(0, tbl.title);
                sb.insert(0, ".");
            }
        }else{
            // Without bookmarks, every row writes its description and dialogue unchanged and each
            // is followed by CRLF, so an empty cell becomes an empty line.
            for (int i = tbl.getRowCount() -1; i >= 0; i--){
                String desc  = tbl.getValueAt(i, SBDTableModel.DESC).toString();
                String words = tbl.getValueAt(i, SBDTableModel.WORDS).toString();
                sb.insert(0, "\r\n");
                sb.insert(0, words);
                sb.insert(0, "\r\n");
                sb.insert(0, desc);
            }
            sb.insert(0, "\r\n");
            sb.insert(0, tbl.title);
            sb.insert(0, "■"); // セリフ以外の識別文字は「■」
            if (mode == 1){
                sb.insert(0, "\r\n");
                sb.insert(0, tbl.title);
                sb.insert(0, ".");
            }
        }
        try {
            // Errors from writing are printed and rethrown; the finally block flushes and closes
            // the writer either way.
            writer.write(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }finally{
            writer.flush();
            writer.close();
            sb = null;
        }
    }

            
    /**
     * 制御文字と全角スペースを削除する。
     * @param inp
     * @return 
     */
    private String deleteCRLF(String inp)
    {
        // Walks from the end, so deleting a character never shifts one not yet visited. ISO
        // control characters such as CR, LF and tab are removed, as is the full-width space
        // U+3000; no character is both, so each position is deleted at most once.
        StringBuilder sb = new StringBuilder(inp);
        for(int i = sb.length()-1; i >= 0; i--){
            char c = sb.charAt(i);
            if (Character.isISOControl(c)){
                sb.deleteCharAt(i);
            }
            if (c == '　'){
                sb.deleteCharAt(i);
            }
        }
        return sb.toString();
    }
    
    /**
     * セリフに鉤カッコがない場合に追加する。
     * @param inp
     * @return 
     */
    private String addKakko(String inp)
    {
        // Each bracket is checked on its own: text ending in 」 but lacking 「 gains only the
        // opening one, and text holding both is returned unchanged.
        StringBuilder sb = new StringBuilder(inp);
        if (sb.indexOf("「") < 0){
            sb.insert(0, "「");
        }
        if (sb.indexOf("」") < 0){
            sb.append("」");
        }
        return sb.toString();        
    }
    
    /**
     * 頭の「.」とシーン識別文字を削除します。
     * 
     * @param inp
     * @return 
     */
    private String deleteDot(String inp)
    {
        // Deleting at i and then stepping i back keeps i at 0, so the whole leading run is
        // stripped: .■Scene becomes Scene, and the first other character ends the scan.
        StringBuilder sb = new StringBuilder(inp);
        for(int i = 0; i < sb.length(); i++){
            char c = sb.charAt(i);
            if (c == '.'  || isScene(c)){
                sb.deleteCharAt(i);
                i--;
            }else{
                break;
            }
        }
        return sb.toString();              
    }
    
    
    /**
     * 読取り
     * @param filename 
     * @throws Exception 
     */
    public void read(String filename) throws Exception
    {
        // Lines are grouped into rows by a state machine on flg: 6 after a scene or change line, 2
        // after a description line, 3 after a dialogue line and -1 before any of these. A pending
        // row is flushed through addRow when a scene or change line starts, when a description
        // line follows anything but a scene line, and when dialogue already longer than WORD_CUT
        // is followed by more dialogue. cutnum rises on every flush, whether or not addRow added a
        // row, and empty lines are skipped without changing any state.
        BufferedReader bf = new BufferedReader(new FileReader(filename));
        int cutnum        = 1;            // シーン
        int flg           = -1;           // 直前の処理
        StringBuilder sb_words = null;    // セリフ
        StringBuilder sb_desc  = null;    // 状況説明
        String  bmk      = null;    // ブックマーク
        boolean flg_bmk  = false;   // ブックマーク検出
        int     mode     = -1;      // ブックマークの形式　「■」または「.」
        
        // ファイルの読み込み
        String line;
        
        // ファイル拡張子をチェックして、SNR 形式で読み込むか決める。
        if (filename.indexOf(".snr") > 0 || filename.indexOf(".SNR") > 0){
            mode = 0;
        }else{
            mode = 1;
        }
        
        while((line=bf.readLine())!=null){
            if (line.length() > 0){
                // A line starting with a dot only records bookmark text and sets flg_bmk. While
                // flg_bmk is set, the next flush adds its row with no bookmark and clears the
                // flag.
                if (line.charAt(0) == '.'){
                    bmk  = line;
                    flg_bmk  = true; // ブックマーク行があった目印
                    continue;
                }
                // Scene or change lines start a new description. The pending row is written first
                // with its own bookmark, then the scene line becomes the bookmark of the row it starts.
                if (isScene(line) || isChange(line)){
                    // シーン行の前に溜まっている行を書き込む。
                    if (sb_desc != null || sb_words != null){
                        if (flg_bmk){
                            addRow(cutnum, sb_desc, sb_words, null);
                            flg_bmk = false;
                        }else{
                            addRow(cutnum, sb_desc, sb_words, bmk);
                            bmk = null;
                        }
                        sb_words = null;
                        sb_desc  = null;
                        cutnum++;
                    }
                    bmk  = line;
                    flg_bmk = false;
                    // The scene or change line itself is also the first line of the new row's
                    // description.
                    sb_desc = new StringBuilder();
                    sb_desc.append(line);
                    flg = 6;
                }else{
                    // Tested only after the scene and change checks, so a line starting with a
                    // scene mark is never dialogue even if it holds a bracket.
                    if (isWords(line)){
                        // 27字を超えるセリフは区切ってないやつなので、先に書き出す。
                        if (sb_words != null && sb_words.length() > WORD_CUT){
                            if (flg_bmk){
                                addRow(cutnum, sb_desc, sb_words, null);
                                flg_bmk = false;
                            } else{
                                addRow(cutnum, sb_desc, sb_words, bmk);
                                bmk = null;
                            }
                            sb_words = null;
                            sb_desc  = null;
                            cutnum++;
                        }
                        // A new line is joined with CRLF only when it follows another dialogue
                        // line; after a scene or description line it starts fresh dialogue in the
                        // same pending row.
                        switch (flg) {
                            // セリフ行を追記
                            case 3://前もセリフ行のとき
                                if (sb_words == null){
                                    sb_words = new StringBuilder();
                                }else{
                                    sb_words.append("\r\n");
                                }
                                break;
                            // 新しいセリフの始まり
                            case 2://前が状況説明行のとき
                                sb_words = new StringBuilder();
                                break;
                            default:    // not 2,3
                                sb_words = new StringBuilder();
                                break;
                        }
                        sb_words.append(line);
                        flg = 3;
                        
                    }else{
                        // シーン行の直後なら説明を続け、それ以外は前の行を書き出して状況説明行に移る。
                        if (flg == 6){
                            if (sb_desc == null){
                                sb_desc = new StringBuilder();
                            }
                            sb_desc.append("\r\n");                        
                        }else{
                            // A description line after dialogue or after another description
                            // always flushes, so each such line starts its own row.
                            if (flg_bmk){
                                addRow(cutnum, sb_desc, sb_words, null);
                                flg_bmk = false;
                            } else {
                                addRow(cutnum, sb_desc, sb_words, bmk);
                                bmk = null;
                            }
                            sb_words = null;
                            sb_desc  = null;
                            cutnum++;
                        }
                        if (sb_desc == null){
                            sb_desc = new StringBuilder();
                        }
                        sb_desc.append(line);
                        flg = 2;
                    }
                }
            }
        }
        bf.close();
        // The last pending row is added with bmk whether or not flg_bmk is still set.
        addRow(cutnum, sb_desc, sb_words, bmk);
    }
    
    
    /**
     * テーブルへ1行追加し、必要ならブックマークを登録する。
     * @param row
     * @param sb_desc
     * @param sb_words
     * @param bmk 
     */
    private void addRow(int row, StringBuilder sb_desc, StringBuilder sb_words, String bmk)
    {
        // Nothing is added when both parts are null, which happens when a flush comes before any
        // text has been read.
        if (sb_desc == null && sb_words == null){
            return;
        }
        Object[] rec = new Object[SBDTableModel.COLMNNUMBERS];
        // The cut number is an Integer, starting at 1. TOTAL stays null.
        rec[SBDTableModel.CUT] = Integer.valueOf(row);
        rec[SBDTableModel.IMG] = "";
        if (sb_desc != null){
            rec[SBDTableModel.DESC] = sb_desc.toString();
        }else{
            rec[SBDTableModel.DESC] = "";
        }
        if (sb_words != null){
            rec[SBDTableModel.WORDS] = sb_words.toString();
        }else{
            rec[SBDTableModel.WORDS] = "";
        }
        rec[SBDTableModel.SEC] = "";
        rec[SBDTableModel.KEY] = sbedit.makeKeyUID();
        tbl.addRow( rec);
        if (bmk != null){
            // The bookmark stores the new row's key, which write() later matches against KEY.
            BookmarkItem itm = new BookmarkItem(deleteDot(bmk), (String)rec[SBDTableModel.KEY]);
            bookmarks.addElement(itm);
        }
    }

    /**
     * シーン行かどうかを判定します。
     * @param line
     * @return  シーンならtrue
     */
    private boolean isScene(String line)
    {
        // Only the first character is tested, so an empty string would throw; read calls this only
        // for non-empty lines.
        if (desc_checker.indexOf(line.charAt(0)) >= 0){
            return true;
        }
        return false;
    }
    
    private boolean isScene(char c)
    {
        if (desc_checker.indexOf(c) >= 0){
            return true;
        }
        return false;
    }    
    
    /**
     * このセリフのフラグを与えます。
     * @param line
     * @return 
     */
    private boolean isWords(String line)
    {
        // Any opening bracket anywhere counts, so both 太郎「やあ」 and a(b are dialogue lines.
        for(int i = 0; i < word_checker.length(); i++){
            if (line.indexOf(word_checker.charAt(i)) >= 0){
                return true;
            }
        }
        return false;
    }

    /**
     * 演出変化のフラグを与えます。
     * @param line
     * @return 
     */
    private boolean isChange(String line)
    {
        for(int i = 0; i < change_checker.length(); i++){
            if (line.indexOf(change_checker.charAt(i)) >=0){
                return true;
            }
        }
        return false;
    }
    
    /**
     * 指定行を計算します。
     */
    public void calcTimes()
    {
        // 指定秒数のある行、セリフ行、計算対象行で分ける。
        int notcut   = 0;
        // Every row counted in notcut adds 4 seconds, which is spread over the description rows by
        // character count. Example: three rows of 10, 20 and 30 characters give 12 seconds over 60
        // characters, 0.2 seconds each, so 2.0, 4.0 and 6.0 seconds. A row with a null or empty
        // description still adds its 4 seconds, and that time goes to the other rows.
        int nolength = 0;
        
        // セリフの秒を確定する。
        for(int i = 0; i < tbl.getRowCount(); i++){
            // The test is on the exact class name, so a value of any other type, such as a String,
            // is recalculated.
            Object o = tbl.getValueAt(i, SBDTableModel.SEC);
            if (o != null && 
                o.getClass().getName().equalsIgnoreCase("java.lang.Double")){
                continue;
            }
            String words = (String)tbl.getValueAt(i, SBDTableModel.WORDS);
            // SEC values that are already Double are treated as fixed and skipped. Words of 2
            // characters or fewer count as description rows.
            if (words != null && words.length() > 2){
                // セリフは確定
                tbl.setValueAt(calcWordTime(words), i, SBDTableModel.SEC);
            }else{
                String desc  = (String)tbl.getValueAt(i, SBDTableModel.DESC);
                if (desc != null){
                    nolength += desc.length();
                }
                notcut++;
            }
        } 
        
        // 状況説明が何秒必要か判定する。
        // 1行あたり4秒として配分する。
        double totalsec = notcut * 4;
        // With no description text nolength is 0, and this double division gives Infinity or NaN
        // instead of throwing.
        double charsec = totalsec / nolength;
        System.out.println("notcut=" + notcut
                           + " nolength=" + nolength
                           + " totalsec=" + totalsec
                           + " charsec=" + charsec);
        
        // 状況説明の秒数を確定する。
        for(int i = 0; i < tbl.getRowCount(); i++){
            Object o = tbl.getValueAt(i, SBDTableModel.SEC);
            if (o != null && 
                o.getClass().getName().equalsIgnoreCase("java.lang.Double")){
                continue;
            }
            String desc  = (String)tbl.getValueAt(i, SBDTableModel.DESC);
            if (desc != null && desc.length() > 0){
                // Rounds to tenths, as calcWordTime does.
                double mysec = (int)(desc.length() * charsec * 10.0 + 0.5);
                mysec /= 10.0;
                tbl.setValueAt(new Double(mysec), i, SBDTableModel.SEC);
            }
        }   
        
    }
    
    /**
     * 特殊用途
     * @param sb
     * @return 
     */
    private Double calcWordTime(StringBuilder sb)
    {
        return calcWordTime(sb.toString());
    }
    
    /**
     * セリフだけ秒数計算
     * @param words
     * @return 　
     */
    private Double calcWordTime(String words)
    {
        // The counted characters are multiplied by 0.15 and rounded to tenths. Example: 「ああ……」
        // counts 4 characters, 0.6 seconds, and each of its two … then adds 1.5 seconds, giving
        // 3.6.
        double d = countWords(words);
        d *= WORD_PASE;
        d *= 10.0;
        double iv = (int)(d + 0.5);
        double ret = iv / 10.0;
        // 「…」と長音「ー」は1つごとに1.5秒加算する。
        int i;
        for(i = 0; (i = words.indexOf("\u2026",i)) >= 0; i++){
            ret += 1.5;
            System.out.println("i=" + i);
        }
        
        for(i = 0; (i = words.indexOf("\u30FC",i)) >= 0; i++){
            ret += 1.5;
            System.out.println("i=" + i);
        }
        
        return new Double(ret);
    }
    
    
    /**
     * ワードを数える
     *
     * @param words
     * @return 　
     */
    private int countWords(String words)
    {
        System.out.println("countWords." + words);
        int ret = 0;
        try{
            // The text is read again line by line through the default charset, and countWordsLine
            // is summed over the lines, so each line drops its own speaker name and brackets.
            InputStream is = new ByteArrayInputStream(words.getBytes());
            LineNumberReader lnr = new LineNumberReader(new InputStreamReader(is));
            String line = lnr.readLine();
            while(line != null){
                ret += countWordsLine(line);
                line = lnr.readLine();
            } 
            is.close();
            lnr.close();
            return ret;
        }catch(Exception e){
            e.printStackTrace();
        }
        return ret;
    }
             
    
    /**
     * ワードを数える
     * 
     * @param words
     * @return 　
     */
    private int countWordsLine(String words)
    {
        if (words == null){
            return -1;
        }
        // 制御文字と全角スペースを除く
        words = deleteCRLF(words);
        // Characters up to and including the first bracket of either kind are not counted, and
        // neither is any later bracket. Example: 太郎「やあ」 has length 6; removing 太郎「 leaves 3, and
        // removing the closing 」 leaves 2. A line with no opening bracket counts in full.
        int ret       = words.length();
        int point     = 0;
        
        // カギカッコがなければ強制抜ける。
        if (isWords(words) == false){
            return ret;
        }
        
        // 最初のカッコまでの文字を数から除く。
        int i;
        for(i = 0; i < words.length(); i++){
            ret--;
            if (isKakko(words.charAt(i))){
                 break;
            }
        }
        if (i >= words.length()){
            return ret;
        }
        point = i + 1;
        
        // それ以降のカッコを数から除く。
        String sub = words.substring(point);
        
        for(int j = 0; j < sub.length(); j++){
            if (isKakko(sub.charAt(j))){
                ret--;
            }
        }
        
        return ret;
    }
    
    /**
     * すべてのカッコを検知します。
     * @param c
     * @return 
     */
    private boolean isKakko(char c)
    {
        if (word_checker.indexOf(c) >= 0){
            return true;
        }
        if (word_end_checker.indexOf(c) >= 0){
            return true;
        }
        return false;
    }
    
    private boolean isOpenKakko(char c)
    {
        if (word_checker.indexOf(c) >= 0){
            return true;
        }
        return false;
    }
    
    /**
     * 登場人物をシートに登録する
     * @return 
     */
    public ArrayList<Integer> checkWords()
    {
        // Returns the indexes of rows whose dialogue had no opening bracket and was wrapped by
        // addKakko, with the wrapped text written back to WORDS, and of rows whose speaker name is
        // null or empty. A name found in a row is added as a new character row unless it matches
        // an existing one.
        CharacterTableModel charList = tbl.getCharList();
        Vector v = charList.getDataVector();
        ArrayList<Integer> ret = new ArrayList<>();
        for(int i = 0; i < tbl.getRowCount(); i++){
            String words = (String)tbl.getValueAt(i, SBDTableModel.WORDS);
            if (words != null && words.length() > 0){
                if (isWords(words) == false){
                    tbl.setValueAt(addKakko(words), i, SBDTableModel.WORDS);
                    ret.add(Integer.valueOf(i));
                }else{
                    String name = getName(words);
                    if (name != null && name.length() > 0){
                        System.out.println("登場人物=" + name);
                        // 重複チェック
                        boolean newflg = true;
                        Iterator it = v.iterator();
                        while(it.hasNext()){
                            try{
                                Vector vv = (Vector)it.next();
                                String n = (String)vv.get(CharacterTableModel.NAME);
                                System.out.println("VV=" + vv + " name=" + n);
                                // Names are compared ignoring case against the name of each row
                                // already in the character list.
                                if (n.equalsIgnoreCase(name)){
                                    System.out.println("重複" + name);
                                    newflg = false;
                                    break;
                                }
                                System.out.println("初登場?" + name);
                            }catch(Exception e){     
                                // A character row that cannot be read, such as one with a null
                                // name, is printed and skipped, and the scan goes on.
                                e.printStackTrace();
                                System.out.println("例外：" + name);
                            }
                        }
                        if (newflg){
                            Object[] rec = new Object[CharacterTableModel.COLMNNUMBERS];
                            rec[CharacterTableModel.NAME] = name;
                            // New characters get these fixed placeholder values from SEX to IMG.
                            rec[CharacterTableModel.SEX] = "S";
                            rec[CharacterTableModel.AGE] = "A";
                            rec[CharacterTableModel.DESC] = "D";
                            rec[CharacterTableModel.IMG] = "I";                            
                            rec[CharacterTableModel.KEY] = sbedit.makeKeyUID();
                            System.out.println("rec=" + rec.length);
                            charList.addRow( rec);
                        }
                    }else{
                        ret.add(Integer.valueOf(i));
                    }
                }
            }
            
        }
        System.out.println("人数＝" + charList.getRowCount());
        return ret;
    }
    
    private String getName(String words)
    {
        // Collects the text before the first opening bracket; a control character before it, or no
        // bracket at all, gives null. A の声 found after the first character is cut off together
        // with what follows, and the result is trimmed: 太郎の声「おい」 gives 太郎, while 「おい」 gives an
        // empty name.
        StringBuilder ret = new StringBuilder();
        boolean flg = false;

        for(int i = 0; i < words.length(); i++){
            if (Character.isISOControl(words.charAt(i))){
                break;
            }
            if (isOpenKakko(words.charAt(i))){
                 flg = true;
                 break;
            }
            ret.append(words.charAt(i));
        }
        if (flg == false){
            return null;
        }
        String name = ret.toString();
        int koe = name.indexOf("の声");
        if (koe > 0){
            name = name.substring(0, koe);
        }
        return name.trim();
    }
 
}
