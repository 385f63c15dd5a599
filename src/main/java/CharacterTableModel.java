import javax.swing.table.DefaultTableModel;

public class CharacterTableModel extends DefaultTableModel {
    
	private static final long serialVersionUID = 1L;

    /**
     * Creates a table with the fixed columns and the given number of empty rows.
     */
    public CharacterTableModel(int rows) {
    	super(columnNames,rows);
    }
	  // Column value
	  static final String columnNames[] = {
		      "名前",
		      "役柄",
		      "性別",
		      "年齢",
		      "説明",
		      "画像",
		      "識別コード",
		  };
	  /**
	   * These indices must follow the order of columnNames; COLMNNUMBERS is its length, 7.
	   */
	  static final int NAME = 0;
	  static final int TYPE = 1;
	  static final int SEX = 2;
	  static final int AGE = 3;
	  static final int DESC = 4;
	  static final int IMG = 5;
	  static final int KEY = 6;
	  static final int COLMNNUMBERS = 7;
	  
	  public void clear(){
		  //データをすべてクリア
		  for (int i=this.getRowCount()-1;i>=0;i--){
			  this.removeRow(i);
		  }
	  }

	}
