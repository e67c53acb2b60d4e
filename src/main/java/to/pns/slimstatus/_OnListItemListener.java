/*
 * Callback contract for handling a click on a list item.
 */
package to.pns.slimstatus;

import android.view.ViewGroup;

interface _OnListItemListener {
  /**
   * Receives the clicked item's view group and its position.
   */
  void onItemClick(ViewGroup vg, int position);
}
