/*
 * Builds a table whose child 0 is a grey header row; each data row gets one cell per header
 * column, so headers must all be added before items. Row numbers skip the header: the first item
 * is child 1 but row 0, and clear keeps only child 0.
 */
package to.pns.slimstatus;

import android.content.Context;
import android.graphics.Color;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

//見出し行の下に行を並べる表
class ListView extends TableLayout {
	TableRow mHeader;

	ListView(Context context){
		super(context);
		setStretchAllColumns(true);
		mHeader = new TableRow(context);
		mHeader.setBackgroundColor(0xFF444444);
		addView(mHeader);
	}

	void addHeader(String text){
		TextView cell = newCell(text);
		cell.setTextColor(Color.WHITE);
		mHeader.addView(cell);
	}

	//行を追加して、その行番号(最初の行が0)を返す
	int addItem(String text){
		TableRow row = new TableRow(getContext());
		row.addView(newCell(text));
		for(int i = 1; i < mHeader.getChildCount(); i++){
			row.addView(newCell(""));
		}
		addView(row);
		// After the header and one item, the child count is 2, so the new row is 0.
		return getChildCount() - 2;
	}

	void setItem(int row, int column, String text){
		TableRow r = (TableRow)getChildAt(row + 1);
		((TextView)r.getChildAt(column)).setText(text);
	}

	//見出しは残す
	void clear(){
		removeViews(1, getChildCount() - 1);
	}

	TextView newCell(String text){
		TextView cell = new TextView(getContext());
		cell.setText(text);
		cell.setPadding(8, 4, 8, 4);
		return cell;
	}
}
