/*
 * Modal dialog for editing a list of BookmarkItem entries. The caller's DefaultListModel is shown
 * in a JList whose renderer prints each item's key. The delete button removes the selected entry
 * straight from that model, and OK sets a flag and closes the dialog. Because the model is shared,
 * deletions reach the caller even without OK, and isOk tells whether OK was pressed.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ListCellRenderer;

public class DialogBookmark extends JDialog implements ActionListener{
	private static final long serialVersionUID = 1L;
	JToolBar toolBar;
	JList list;
	DefaultListModel listModel;
	boolean ok_flg = false;
	/**
	 * Selected rows are drawn white on red. Every value must be a BookmarkItem, or the cast fails.
	 */
	class MyCellRenderer extends JLabel implements ListCellRenderer {
		private static final long serialVersionUID = 1L;
		public MyCellRenderer() {
			setOpaque(true);
		}

		public Component getListCellRendererComponent(
				JList list,
				Object value,
				int index,
				boolean isSelected,
				boolean cellHasFocus)
		{
			setBackground(isSelected ? Color.red : Color.white);
			setForeground(isSelected ? Color.white : Color.black);
			BookmarkItem item = (BookmarkItem)value;
			setText(item.key);
			return this;
		}
	}

	DialogBookmark(JFrame p_f,DefaultListModel p_listModel){
		super(p_f, "しおり編集", true);
		listModel = p_listModel;
		
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());		
		toolBar = new JToolBar("しおり編集");
		toolBar.setRollover(true);		
		toolBar.add(Create.createButton("OK","ok",this));
		toolBar.add(Create.createButton("削除","del",this));
		
		list = new JList(listModel);
		list.setCellRenderer(new MyCellRenderer());
		JScrollPane scrollPane = new JScrollPane(list);

		contentPane.add(toolBar, BorderLayout.NORTH);
		contentPane.add(scrollPane, BorderLayout.CENTER);
		// Width is twice the toolbar's preferred width, and height is 200 plus twice its height;
		// for example, a 100x30 toolbar gives 200x260.
		int w=0;
		int h=200;
		h += toolBar.getPreferredSize().height*2;
		w += toolBar.getPreferredSize().width*2;
		setSize(w, h);
	}
	public void actionPerformed(ActionEvent e){
		if (e.getActionCommand().equals("ok")){
			ok_flg = true;
			dispose();
		}else if (e.getActionCommand().equals("del")){
			int index = list.getSelectedIndex();
			// The index is -1 when nothing is selected, so delete then only repaints.
			if (index > -1 ){
				listModel.remove(index);
				System.out.println("del bookmark="+listModel.size());
			}
			repaint();
		}
	}
	public boolean isOk(){
		return ok_flg;
	}
	public DefaultListModel getBookMark(){
		System.out.println("getBookMark="+listModel.size());
		return listModel;
	}
}
