package app.backup;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import app.model.ItemDetail;

class DialogShowListener implements DialogInterface.OnShowListener {

	final DocumentDetailFragment fragment;
	final AlertDialog dialog;
	final ItemDetail item;
	
	DialogShowListener(DocumentDetailFragment fragment, AlertDialog dialog, ItemDetail item){
		this.fragment = fragment;
		this.dialog = dialog;
		this.item = item;
	}
	
	@Override
	public void onShow(DialogInterface dialog) {
		// The button exists only once the dialog is shown. Replacing its listener stops the
		// automatic dismiss, so saveItem decides when the dialog closes.
		this.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new SaveButtonClickListener(this));
	}

}
