package app.backup;

import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;

import net.sdpmobile.inventorymanagement.activity.MainActivity;

/**
 * Base fragment with no-op search, print and export hooks. onBackPressed returns true only when a
 * subclass consumed back.
 */
public class BaseFragment extends Fragment implements SearchView.OnQueryTextListener {
    public void setSearchQuery(String search) {
    }

    public String getSearchQuery() {
        return "";
    }

    public void onPrint() {
    }

    public void onExport() {
    }

    public boolean onQueryTextChange(String newText) {
        return false;
    }

    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    public MainActivity getMainActivity() {
        return ((MainActivity) getActivity());
    }

    public boolean onBackPressed() {
        return false;
    }
}
