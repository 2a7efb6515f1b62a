/*
 * Fills the item dialog from the inventory table as the user types a code. After each change it
 * looks the code up; on a match it rewrites the typed code in the stored casing, copies name, unit
 * and category, and locks those fields. It also fills the quantity (mode 3 only) and the price
 * from the fragment's stock and price lookups at the document date. With no match the fields are
 * unlocked so a new item can be entered, and an empty code only clears the code field's error.
 */
package app.backup;

import android.database.Cursor;
import android.text.Editable;
import android.text.TextWatcher;

import app.data.DatabaseHelper;
import app.model.ItemDetail;
import app.util.AppUtils;

class ItemCodeTextWatcher implements TextWatcher {
	
	/**
	 * Null when adding a row; otherwise the row being edited.
	 */
	private ItemDetail item;
	private DocumentDetailFragment fragment;
	
	ItemCodeTextWatcher(DocumentDetailFragment fragment, ItemDetail item){
		this.fragment = fragment;
		this.item = item;
	}

	@Override
	public void afterTextChanged(Editable s) {
		if(s.length() > 0){
			Cursor cursor = null;
			try{
				if(item != null){
					// The code matches ASCII case-insensitively. When editing, the item's own code
					// is excluded.
					cursor = DatabaseHelper.getInstance(fragment.getActivity()).getDatabase().query("inventory", new String[]{"code,name,unit,category"}, "code=? collate nocase and code!=?", new String[]{s.toString(), item.code}, null, null, null);
				}else{
					cursor = DatabaseHelper.getInstance(fragment.getActivity()).getDatabase().query("inventory", new String[]{"code,name,unit,category"}, "code=? collate nocase", new String[]{s.toString()}, null, null, null);
				}
				// Only the first matching row is used.
				if(cursor.getCount() > 0){
					cursor.moveToNext();
					// setText triggers this watcher again; this equality check ends that second
					// pass. Example: typed "abc" with stored "ABC" gives "ABC", and the selection
					// is restored at the same offsets because NOCASE matches only strings of equal
					// length.
					if(!fragment.codeInput.getText().toString().equals(cursor.getString(cursor.getColumnIndex("code")))){
						int selectionStart = fragment.codeInput.getSelectionStart();
						int selectionEnd = fragment.codeInput.getSelectionEnd();
						fragment.codeInput.setText(cursor.getString(cursor.getColumnIndex("code")));
						fragment.codeInput.setSelection(selectionStart, selectionEnd);
					}
					fragment.nameInput.setText(cursor.getString(cursor.getColumnIndex("name")));
					fragment.nameInput.setEnabled(false);
					// Mode 3 prefills the quantity with the stock before the document date.
					if(fragment.mode == 3){
						fragment.quantityInput.setText(AppUtils.formatDecimal(fragment.getStockQuantity(fragment.codeInput.getText().toString(), fragment.document.documentDate.getTime())));
					}
					String unit = cursor.getString(cursor.getColumnIndex("unit"));
					// The unit and category spinners are matched by equals against the adapter
					// items; if nothing matches, the selection stays as it was but the spinner is
					// still disabled.
					for(int i=0;i<fragment.unitSpinner.getAdapter().getCount();i++){
						if(unit.equals(fragment.unitSpinner.getAdapter().getItem(i))){
							fragment.unitSpinner.setSelection(i);
							break;
						}
					}
					fragment.unitSpinner.setEnabled(false);
					String category = cursor.getString(cursor.getColumnIndex("category"));
					for(int i=0;i<fragment.categorySpinner.getAdapter().getCount();i++){
						if(category.equals(fragment.categorySpinner.getAdapter().getItem(i))){
							fragment.categorySpinner.setSelection(i);
							break;
						}
					}
					fragment.categorySpinner.setEnabled(false);
					// Outside mode 3 the price is the latest price, formatted; in mode 3 it is the
					// stock price written with plain string conversion.
					if(fragment.mode != 3){
						fragment.priceInput.setText(AppUtils.formatDecimal(fragment.getLatestPrice(fragment.codeInput.getText().toString(), fragment.document.documentDate.getTime())));
					}else{
						fragment.priceInput.setText("" + fragment.getStockPrice(fragment.codeInput.getText().toString(), fragment.document.documentDate.getTime()));
					}
					return;
				}
				// Reached only when no inventory row matched.
				fragment.nameInput.setEnabled(true);
				fragment.unitSpinner.setEnabled(true);
				fragment.categorySpinner.setEnabled(true);
			}catch(Exception e){
			
			}finally{
				try{
					cursor.close();
				}catch(Exception e){
					
				}
			}
		}else{
			fragment.codeInput.setError(null);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

}
