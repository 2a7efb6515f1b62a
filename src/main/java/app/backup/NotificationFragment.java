package app.backup;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.data.AppConstants;
import app.util.AppUtils;
import net.sdpmobile.inventorymanagement.R;

/**
 * Sets the minimum stock level; an issue that leaves an item's stock below it shows a warning.
 */
public class NotificationFragment extends BaseFragment implements View.OnClickListener {

    private View mView;
    private EditText minimumStockInput;

    @Override
    public void onClick(View v) {
        float minimumStock;
        try {
            minimumStock = Float.parseFloat(minimumStockInput.getText().toString());
        } catch (NumberFormatException e) {
            minimumStockInput.setError(getString(R.string.please_enter_minimum_stock));
            return;
        }
        getMainActivity().getSharedPreferences("inventorymanagement", Context.MODE_PRIVATE).edit().putFloat("minimum_stock", minimumStock).commit();
        AppConstants.minimumStock = minimumStock;
        getFragmentManager().popBackStack();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.notification, null);
            minimumStockInput = mView.findViewById(R.id.txtMinimumStock);
            minimumStockInput.setText(AppUtils.formatDecimal(AppConstants.minimumStock));
            mView.findViewById(R.id.btnSave).setOnClickListener(this);
        } else if (mView.getParent() != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
        return mView;
    }
}
