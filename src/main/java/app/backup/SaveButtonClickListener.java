/*
 * Passes a positive-button click to the fragment's saveItem, using the dialog and item that its
 * DialogShowListener holds.
 */
package app.backup;

import android.view.View;

class SaveButtonClickListener implements View.OnClickListener {

	private DialogShowListener listener;
	
	SaveButtonClickListener(DialogShowListener listener){
		this.listener = listener;
	}
	
	@Override
	public void onClick(View v) {
		listener.fragment.saveItem(listener.dialog, listener.item);
	}

}
