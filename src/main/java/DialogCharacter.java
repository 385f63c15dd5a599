/*
 * Dialog showing the caller's CharacterTableModel in a table, with a delete button that removes
 * the selected row and an OK button that sets a flag and closes. The table also accepts a dropped
 * file: dropping exactly one file onto a row writes its absolute path into that row's image
 * column. Because the model is shared, edits, deletions and dropped paths change it at once,
 * whether or not OK is pressed.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.table.DefaultTableCellRenderer;

public class DialogCharacter extends JDialog implements ActionListener{
	private static final long serialVersionUID = 1L;
	JToolBar toolBar;
	CharacterTableModel charList;
	boolean ok_flg = false;
	CharacterTable table;
	
	/**
	 * The table registers itself as its own drop target in the constructor, so drops anywhere on
	 * it reach drop below.
	 */
	class CharacterTable extends JTable implements DropTargetListener {
		private static final long serialVersionUID = 1L;

		CharacterTable (CharacterTableModel m){
			super(m);
			System.out.println("人数＠コンストラクタ＝"+m.getRowCount());
			new DropTarget(this, this);
		}
		
		public void drop(DropTargetDropEvent dtde) {
			try {
				Transferable tr = dtde.getTransferable();
				// Only file lists are accepted. Other data, such as text, is rejected before
				// acceptDrop is called.
				if(tr.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
					dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE); // 許可するアクションの指定
					List myList = (List)tr.getTransferData(  // ファイル群取得
					DataFlavor.javaFileListFlavor);               
					// Zero files or several files end the drop as failed without touching the
					// model.
					if( myList.size() == 1 ) { // ウィンドウへのドロップは1つのみ対応
						File myFile = (File)myList.get(0);                     // ファイル取得
						Point p = dtde.getLocation();        //  ドロップ位置の取得                           
						// rowAtPoint gives -1 below the last row: a drop there fails.
						int row = rowAtPoint(p);
						if( row < 0 ) {
							dtde.getDropTargetContext().dropComplete(false);
							return;
						}
						columnAtPoint(p);
						// The path always goes to the IMG column, whichever column of the row was
						// under the pointer.
						charList.setValueAt(myFile.getAbsolutePath(), row, CharacterTableModel.IMG);
						dtde.getDropTargetContext().dropComplete(true);
					} else {
						System.out.println("Too much elements.");
						dtde.getDropTargetContext().dropComplete(false);                     
					}
				} else {
					System.out.println("Unsupported.");
					dtde.rejectDrop();
				}
			} catch(IOException ioe) {
				System.out.println("I/O exception.");
				dtde.rejectDrop();
			} catch(UnsupportedFlavorException ufe) {
				System.out.println("Unsupported");
				dtde.rejectDrop();
			}
		}
		/**
		 * A drag is accepted as a copy on entry, and the other drag callbacks do nothing.
		 */
		public void dragEnter(DropTargetDragEvent dtde) {
			dtde.acceptDrag(DnDConstants.ACTION_COPY);
		}
		public void dragExit(DropTargetEvent dte) {
		}
		public void dragOver(DropTargetDragEvent dtde) {
		}
		public void dropActionChanged(DropTargetDragEvent dtde) {
		}
	}
	class MyCellRenderer extends DefaultTableCellRenderer  {
		private static final long serialVersionUID = 1L;
		public MyCellRenderer() {
			setOpaque(true);
		}

		public Component getTableCellRendererComponent(
				JTable table,
				Object value,
				boolean isSelected,
				boolean hasFocus,
				int row,
				int column)
		{
			return this;
		}
	}

	DialogCharacter(JFrame p_f,CharacterTableModel p_charList,boolean ismodal){
		super(p_f, "登場人物一覧", ismodal);
		charList = p_charList;
		
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());		
		toolBar = new JToolBar("登場人物一覧");
		toolBar.setRollover(true);		
		toolBar.add(Create.createButton("OK","ok",this));
		toolBar.add(Create.createButton("削除","del",this));
		
		table = new CharacterTable(charList);
		JScrollPane scrollPane = new JScrollPane(table);
	
		contentPane.add(toolBar, BorderLayout.NORTH);
		contentPane.add(scrollPane, BorderLayout.CENTER);
		// Size is 200 plus twice the toolbar's preferred size in each direction.
		int w=200;
		int h=200;
		h += toolBar.getPreferredSize().height*2;
		w += toolBar.getPreferredSize().width*2;
		setSize(w, h);
	}
	public void actionPerformed(ActionEvent e){
		if (e.getActionCommand().equals("ok")){
			ok_flg = true;
			// Closing the window any other way leaves ok_flg false.
			dispose();
		}else if (e.getActionCommand().equals("del")){
			// 選択した人物を削除する
			int index = table.getSelectedRow();
			// With no selection, getSelectedRow returns -1 and delete does nothing.
			if (index > -1 ){
				charList.removeRow(index);
			}
		}
	}
}
