/*
 * Shows the rows of SBDTableModel in a JTable and rewrites the status-bar label with the selected
 * line and an approximate page whenever the selection changes. It also acts as its own drop
 * target, so dropped files are written into the IMG column. The constructor registers the table as
 * the listener of a new DropTarget and picks the status format from the locale. valueChanged and
 * drop both read and write the model given to the constructor.
 */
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
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;

/**
 * テーブル本体です。
 * テーブルに対する操作をここに集めています。
 */
class SBDTable extends JTable implements DropTargetListener
{
  /**
   * Table that shows the model, writes the selected line and approximate page to the status bar,
   * and accepts dropped files into IMG from the drop row downward.
   */
  private static final long  serialVersionUID   = 1L;
  private SBDTableModel model;
  private JLabel         statusBar;
  private Logger         logger;
  private Locale         lang;
  private String         formatStr;
  
  
  /**
   * Calling super(m) makes m the table's model; the field keeps the concrete type so
   * getLinesParPage and the IMG column writes can be reached.
   */
  SBDTable(SBDTableModel m, JLabel s, Locale lng, Logger l)
  {
    super(m);
    new DropTarget(this, this);
    this.model     = m;
    this.statusBar = s;
    this.lang      = lng;
    this.logger    = l;
    // Only the Locale.JAPANESE object itself selects the Japanese text, because the test compares
    // references; any other Locale, including other Japanese ones, gets the English format.
    if (lang == Locale.JAPANESE){
      formatStr = "%d行目…大体%d/%dページ目";
    }else{
      formatStr = "Line:%d About %d/%d page";
    }
  }
  
  
  public void valueChanged(ListSelectionEvent e)
  {
    super.valueChanged(e);
    try{
      int line = this.getSelectedRow();
      double pgf = line / model.getLinesParPage() + 0.5;
      long pg    = Math.round(pgf);
      // Rounds up, so a partial last page is counted: 95 rows at 40 per page gives 3.
      int max    = (this.getRowCount() + model.getLinesParPage() - 1) / model.getLinesParPage();
      String sts = String.format(lang, formatStr,
                                 line  + 1,
                                 pg,
                                 max);
      statusBar.setText(sts);
    }catch(Exception ex){
      logger.warning("ステータスバー描画失敗 " + ex.toString());
    }
  }  
  
  
  /**
   * Only a file list is taken. The first file goes to the drop row as given. The rest are limited
   * to the rows below it, in drop order, and only those that fit are sorted by canonical path and
   * written downward. Example: three files dropped on row 8 of a 10-row table fill rows 8 and 9
   * with the first two, and the third is ignored.
   */
  public void drop(DropTargetDropEvent dtde)
  {
    try {
      Transferable tr = dtde.getTransferable();

      if (tr.isDataFlavorSupported(DataFlavor.javaFileListFlavor)){
        dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
        List                    myList = (List)tr.getTransferData(DataFlavor.javaFileListFlavor);
        if (myList.size() >= 1){
          File   myFile = (File)myList.get(0);
          Point  p      = dtde.getLocation();
          // rowAtPoint returns -1 below the last row: a drop there fails.
          int    row    = this.rowAtPoint(p);
          if (row < 0){
            dtde.getDropTargetContext().dropComplete(false);
            return;
          }
          model.setValueAt(myFile.getCanonicalPath(), row, SBDTableModel.IMG);
          
          if (myList.size() > 1){
            ArrayList<String> al = new ArrayList<>();
            int               cnt = 0;            
            for(int i = 1; i < myList.size(); i++){
              myFile  = (File)myList.get(i);
              if (row + i >= model.getRowCount()){
                break;
              }else{
                al.add(myFile.getCanonicalPath());
              }
            }
            Object[] tmplist = al.toArray();
            logger.info("Len=" + tmplist.length);
            Arrays.sort(tmplist);
            cnt = 0;
            // This loop repeats the first loop's row bound, so cnt never passes the number of
            // sorted paths.
            for(int i = 1; i < myList.size(); i++){
              if (row + i < model.getRowCount()){
                model.setValueAt(tmplist[cnt], row + i, SBDTableModel.IMG);
                logger.info("2nd tmplist[" + cnt + "]=" + tmplist[cnt]);
                cnt++;
              }else{
                break;
              }
            }
          }
          dtde.getDropTargetContext().dropComplete(true);
        }else{
          logger.info("Invalid size.");
          dtde.getDropTargetContext().dropComplete(false);
        }
      }else{
        logger.info("Unsupported.");
        dtde.rejectDrop();
      }
    } catch (IOException ioe) {
      // getCanonicalPath can throw here after acceptDrop has already run; the drop is then
      // answered with rejectDrop.
      logger.info("I/O exception.");
      dtde.rejectDrop();
    } catch (UnsupportedFlavorException ufe) {
      logger.info("Unsupported");
      dtde.rejectDrop();
    }
  }

  
  public void dragEnter(DropTargetDragEvent dtde)
  {
    // Every drag entering the table is accepted as a copy, whatever its data; the data flavor is
    // checked only in drop.
    dtde.acceptDrag(DnDConstants.ACTION_COPY);
  }
  
  
  public void dragExit (DropTargetEvent dte)        {}
  public void dragOver (DropTargetDragEvent dtde)   {}
  public void dropActionChanged(DropTargetDragEvent dtde) {}
  
}
