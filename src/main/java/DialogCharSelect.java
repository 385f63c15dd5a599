/*
 * Dialog that lets the user pick one character name from a combo box built from the name column of
 * a CharacterTableModel. OK stores the selection and sets the flag, the none button clears both,
 * and either button closes the dialog. Callers read isOK and getCharName after it closes, which
 * for a modal dialog means after setVisible returns.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JToolBar;

//DialogCharacterとほとんど構造は一緒
public class DialogCharSelect extends JDialog implements ActionListener{
	private static final long serialVersionUID = 1L;
	JToolBar toolBar;
	CharacterTableModel charList;
	boolean ok_flg = false;
	String selectedName = null;
	JComboBox com;

	DialogCharSelect(JFrame p_f,CharacterTableModel p_charList,boolean ismodal){
		super(p_f, "登場人物選択", ismodal);
		charList = p_charList;
		
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());		
		toolBar = new JToolBar("登場人物選択");
		toolBar.setRollover(true);		
		toolBar.add(Create.createButton("OK","ok",this));
		toolBar.add(Create.createButton("なし","ng",this));

		//CharacterTableModelのString[0]に対して、JComboBoxを作って行く
		Vector items = new Vector();
		Vector v = charList.getDataVector();
		Iterator it = v.iterator();
		while (it.hasNext()){
			// A row whose name cell fails the String cast is printed and skipped. A null name is
			// added as it is.
			try{
				Vector vv = (Vector)it.next();
				String n = (String)vv.get(CharacterTableModel.NAME);
				System.out.println("VV="+vv+" name="+n);
				items.addElement(n);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		com = new JComboBox(items);
		
		contentPane.add(toolBar, BorderLayout.NORTH);
		Container mainw = new Container();
		mainw.setLayout(new FlowLayout());
		mainw.add(com);		
		contentPane.add(mainw, BorderLayout.CENTER);
		int w=200;
		int h=200;
		// Size is the content pane's preferred size plus 200 in each direction.
		h += contentPane.getPreferredSize().height;
		w += contentPane.getPreferredSize().width;
		setSize(w, h);
	}
	public void actionPerformed(ActionEvent e){
		if (e.getActionCommand().equals("ok")){
			// With an empty model the combo box has no selection, so OK stores a null name with
			// the flag set.
			selectedName = (String)com.getSelectedItem();
			ok_flg = true;
			System.out.println("@OK="+selectedName);
			dispose();
		}else if (e.getActionCommand().equals("ng")){
			// 選ばずに閉じる
			selectedName = null;
			ok_flg = false;
			dispose();
		}
	}
	public boolean isOK(){
		return ok_flg;
	}
	public String getCharName(){
		return selectedName;
	}
}
