/*
 * On the keyboard's Next action, always sends focus to the fragment's quantity field and consumes
 * the event; other actions return false and get default handling.
 */
package app.backup;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class FocusNextEditorActionListener implements TextView.OnEditorActionListener {

	private DocumentDetailFragment fragment;
	
	FocusNextEditorActionListener(DocumentDetailFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if(actionId == EditorInfo.IME_ACTION_NEXT){
			fragment.quantityInput.requestFocus();
			return true;
		}
		return false;
	}

}
