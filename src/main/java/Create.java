/*
 * Static helpers that build a labelled button or check box, set its action command and attach one
 * listener, so a dialog can route clicks by command string.
 */
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;

final class Create {
	//マジックワードに対して共通項目を短くまとめる
	
	private Create(){
		//インスタンス作らない
	}
	public static JButton createButton(String title
									,String cmd
									,ActionListener act
									){
		JButton button = new JButton(title);
		button.setActionCommand(cmd);
		button.addActionListener(act);
		return button;
	}
	public static JCheckBox createCheckBox(String title
									,String cmd
									,ItemListener act
									){
		JCheckBox check = new JCheckBox(title);
		check.setActionCommand(cmd);
		// The action command is set, but the listener added is an ItemListener, so it receives
		// item events rather than action events.
		check.addItemListener(act);
		return check;
	}
}
