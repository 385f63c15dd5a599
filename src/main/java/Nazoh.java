/*
 * Converts between the table model and a tab-separated text format. read() walks the file line by
 * line and classifies each line through splitLine(). PARAMS and KOMAINFO open sections that are
 * skipped until their END markers, DATA starts the rows, END stops reading, and every other line
 * after DATA becomes a new row via addRow(). write() emits each row as a description line followed
 * by a words line.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;

import javax.swing.DefaultListModel;

import org.apache.commons.lang.StringUtils;

public class Nazoh {
	private SBDTableModel tbl;

	public Nazoh(SBDTableModel p_tbl, DefaultListModel p_bookmarks) {
		tbl = p_tbl;
	}
	/**
	 * Cut numbers start at 1 and rise by one per added row, regardless of the file; lines before
	 * DATA are ignored even outside skipped sections.
	 */
	public void read(String filename) throws Exception {
		BufferedReader bf = new BufferedReader(new FileReader(filename));
		String line;
		int cutnum = 1;
		boolean data = false;	// DATA 行のあと
		boolean skip = false;	// PARAMS, KOMAINFO の中
		while ((line = bf.readLine()) != null) {
			if (line.length() <= 0) {
				continue;
			}
			NAZ_LINE naz_line = splitLine(line);
			if (naz_line == null) {
				continue;
			}
			System.out.println("NAZLINE=" + naz_line);
			switch (naz_line.type) {
			case PARAMS:
			case KOMAINFO:
				skip = true;
				break;
			case PARAMSEND:
			case KOMAINFOEND:
				skip = false;
				break;
			case DATA:
				data = true;
				break;
			case END:
				bf.close();
				return;
			// Covers KEYVALUE and OTHER, so a line with only a key still becomes a row with empty
			// words.
			default:
				// 1行が1カット: キーが説明、値が台詞
				if (data && !skip) {
					addRow(cutnum++, new StringBuilder(naz_line.key), new StringBuilder(naz_line.value), null);
				}
			}
		}
		bf.close();
	}
	NAZ_LINE splitLine(String line) {
		// StringUtils.split drops empty fields, so "a\t\tb" and "\ta\tb" both give [a, b], and
		// only the first two fields are used. A line of only tabs gives an empty array and
		// therefore null.
		String[] kv = StringUtils.split(line, '\t');
		System.out.println(line);
		if (kv.length <= 0) {
			return null;
		}
		NAZ_LINE ret = new NAZ_LINE();
		if (kv.length >= 1) {
			ret.key = kv[0];
		}
		if (kv.length >= 2) {
			ret.value = kv[1];
		}
		// 決まったキーはその種類、ほかは値があれば KEYVALUE
		ret.type = ret.value.length() > 0 ? NZ_TYPE.KEYVALUE : NZ_TYPE.OTHER;
		for (NZ_TYPE t : new NZ_TYPE[] {NZ_TYPE.PARAMS, NZ_TYPE.PARAMSEND, NZ_TYPE.DATA, NZ_TYPE.KOMAINFO, NZ_TYPE.KOMAINFOEND, NZ_TYPE.END}) {
			// Keywords match case-insensitively but otherwise exactly, so surrounding spaces make
			// a line an ordinary entry.
			if (t.name().equalsIgnoreCase(ret.key)) {
				ret.type = t;
			}
		}
		System.out.println(ret.key + ":" + ret.value);
		return ret;
	}
	private void addRow(int row, StringBuilder sb_desc, StringBuilder sb_words, String bmk) {
		// read always passes non-null builders, so it never returns early here.
		if (sb_desc == null && sb_words == null) {
			return;
		}
		Object[] rec = new Object[SBDTableModel.COLMNNUMBERS];
		rec[SBDTableModel.CUT] = Integer.valueOf(row);
		rec[SBDTableModel.IMG] = "";
		//説明
		if (sb_desc != null) {
			rec[SBDTableModel.DESC] = sb_desc.toString();
		} else {
			rec[SBDTableModel.DESC] = "";
		}
		//台詞
		if (sb_words != null) {
			rec[SBDTableModel.WORDS] = sb_words.toString();
		} else {
			rec[SBDTableModel.WORDS] = "";
		}
		rec[SBDTableModel.SEC] = "";
		rec[SBDTableModel.KEY] = sbedit.makeKeyUID();
		tbl.addRow(rec);
	}

	public void write(String filename) throws Exception {
		StringBuilder sb = new StringBuilder();
		// Walking backward while inserting at position 0 keeps rows in table order; for example,
		// rows (d1,w1),(d2,w2) give "d1\r\nw1\r\nd2\r\nw2\r\n". FileWriter uses the platform
		// default charset.
		for (int i = tbl.getRowCount() - 1; i >= 0; i--) {
			String desc = tbl.getValueAt(i, SBDTableModel.DESC).toString();
			String words = tbl.getValueAt(i, SBDTableModel.WORDS).toString();
			sb.insert(0, "\r\n");
			sb.insert(0, words);
			sb.insert(0, "\r\n");
			sb.insert(0, desc);
		}
		BufferedWriter writer = new BufferedWriter(new FileWriter(filename));
		try {
			writer.write(sb.toString());
		} catch (Exception e) {e.printStackTrace();throw e;
		} finally {
			writer.flush();
			writer.close();
			sb = null;
		}
	}

	class NAZ_LINE {
		NZ_TYPE type = NZ_TYPE.OTHER;
		String key = "";
		String value = "";
	}
	enum NZ_TYPE {
		PARAMS, PARAMSEND, DATA, KOMAINFO, KOMAINFOEND, END, KEYVALUE, OTHER;
	}
}
