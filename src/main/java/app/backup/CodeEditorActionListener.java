/*
 * On the keyboard's Next action, moves focus straight to the quantity field when the name field is
 * disabled, which happens after the code matched a stored item.
 */
package app.backup;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class CodeEditorActionListener implements TextView.OnEditorActionListener {

	private DocumentDetailFragment fragment;
	
	CodeEditorActionListener(DocumentDetailFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if(actionId == EditorInfo.IME_ACTION_NEXT){
			if(!fragment.nameInput.isEnabled()){
				fragment.quantityInput.requestFocus();
				return true;
			}
		}
		// Otherwise it returns false and default Next handling moves focus.
		return false;
	}

}
