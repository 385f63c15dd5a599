/*
 * Shows a modal dialog that lists the installed font families with a size box, and turns the OK
 * choice into a plain font. Because the dialog is modal, the caller's setVisible(true) returns
 * only after actionPerformed disposes it, and getSelectedFont is read at that point.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * フォント名と大きさを選ぶモーダルダイアログ。キャンセル時は getSelectedFont() が null
 */
public class FontChooser extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;
	private Font selectedFont = null;
	JList<String> names;
	JComboBox<Integer> sizes;

	FontChooser(JFrame p_f) {
		super(p_f, "フォント", true);
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		names = new JList<String>(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
		// If no family is named exactly Dialog, the list starts with nothing selected.
		names.setSelectedValue(Font.DIALOG, true);
		sizes = new JComboBox<Integer>(new Integer[] {8, 9, 10, 11, 12, 14, 16, 18, 20, 24});
		sizes.setSelectedItem(12);
		Container dw = new Container();
		dw.setLayout(new FlowLayout());
		dw.add(sizes);
		dw.add(Create.createButton("OK", "ok", this));
		dw.add(Create.createButton("キャンセル", "cancel", this));
		contentPane.add(new JScrollPane(names), BorderLayout.CENTER);
		contentPane.add(dw, BorderLayout.SOUTH);
		setSize(300, 300);
	}
	public void actionPerformed(ActionEvent e) {
		// OK needs a selected family; Cancel, or OK with none selected, yields null. For example,
		// OK with 'Serif' and 14 gives a 14-point plain Serif.
		if (e.getActionCommand().equals("ok") && names.getSelectedValue() != null) {
			selectedFont = new Font(names.getSelectedValue(), Font.PLAIN, (Integer) sizes.getSelectedItem());
		} else {
			selectedFont = null;
		}
		dispose();
	}
	public Font getSelectedFont() {
		return selectedFont;
	}
}
