/*
 * Saves the item when the keyboard's Done action fires in its field, by calling the fragment's
 * saveItem with the dialog and item it was built with.
 */
package app.backup;

import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import app.model.ItemDetail;

class SubmitEditorActionListener implements TextView.OnEditorActionListener {

	private DocumentDetailFragment fragment;
	private AlertDialog dialog;
	private ItemDetail item;
	
	SubmitEditorActionListener(DocumentDetailFragment fragment, AlertDialog dialog, ItemDetail item){
		this.fragment = fragment;
		this.dialog = dialog;
		this.item = item;
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if(actionId == EditorInfo.IME_ACTION_DONE){
			fragment.saveItem(dialog, item);
		}
		// Returns false even after saving, so the TextView still runs its default handling for the
		// action.
		return false;
	}

}
