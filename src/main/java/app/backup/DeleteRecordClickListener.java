/*
 * Confirms deletion of one document detail row. On the dialog's positive button it deletes the row
 * by rowid from the table that the fragment's mode selects, then reloads the fragment's list for
 * its current category. Any other button does nothing.
 */
package app.backup;

import android.content.DialogInterface;

import app.data.DatabaseHelper;
import app.model.ItemDetail;

class DeleteRecordClickListener implements DialogInterface.OnClickListener {

	private Object item;
	private DocumentDetailFragment fragment;
	
	DeleteRecordClickListener(DocumentDetailFragment fragment, Object item){
		this.fragment = fragment;
		this.item = item;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(which == DialogInterface.BUTTON_POSITIVE){
			// Mode picks the table: 1 receipt_detail, 2 issue_detail, anything else
			// stock_opname_detail. item must be an ItemDetail with the row's rowId.
			if(fragment.mode == 1){
				// The rowid is bound as a string argument, so rowId 42 becomes "42" in "rowid=?".
				DatabaseHelper.getInstance(fragment.getActivity()).getDatabase().delete("receipt_detail", "rowid=?", new String[]{""+((ItemDetail)item).rowId});
			}else if(fragment.mode == 2){
				DatabaseHelper.getInstance(fragment.getActivity()).getDatabase().delete("issue_detail", "rowid=?", new String[]{""+((ItemDetail)item).rowId});
			}else{
				DatabaseHelper.getInstance(fragment.getActivity()).getDatabase().delete("stock_opname_detail", "rowid=?", new String[]{""+((ItemDetail)item).rowId});
			}
			// The list is reloaded after the delete so the removed row disappears from the screen.
			fragment.loadItems(fragment.category);
		}
	}

}
