/*
 * Callback for a click on one ListView cell, identified by row and column.
 */
package to.pns.slimstatus;

interface OnListItemListener {
	void onItemClick(ListView listView, int row, int column);
}
