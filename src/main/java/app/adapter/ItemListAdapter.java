package app.adapter;

import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.List;

import app.model.ItemDetail;
import app.util.AppUtils;
import net.sdpmobile.inventorymanagement.R;

/**
 * The lines of a document: name, code, quantity with unit, and the line total (ItemDetail.price
 * holds the line total). Tapping a row opens its menu, edit and delete.
 */
public class ItemListAdapter extends RecyclerView.Adapter<ItemListAdapter.ViewHolder> {

    private final NumberFormat totalFormat = NumberFormat.getNumberInstance();
    private final List<ItemDetail> items;
    private final ItemListCallback callback;

    /**
     * @param decimals the most fraction digits a line total shows
     */
    public ItemListAdapter(int decimals, List<ItemDetail> items, ItemListCallback callback) {
        totalFormat.setMaximumFractionDigits(decimals);
        this.items = items;
        this.callback = callback;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ItemDetail item = items.get(position);
        holder.item = item;
        holder.name.setText(item.name);
        holder.code.setText(item.code);
        holder.quantity.setText(AppUtils.formatDecimal(item.quantity) + " " + item.unit);
        holder.total.setText(totalFormat.format(item.price));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
        final TextView name, code, quantity, total;
        ItemDetail item;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.txtName);
            code = view.findViewById(R.id.txtCode);
            quantity = view.findViewById(R.id.txtQuantity);
            total = view.findViewById(R.id.txtTotal);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            PopupMenu popup = new PopupMenu(view.getContext(), view);
            popup.inflate(R.menu.item);
            popup.setOnMenuItemClickListener(this);
            popup.show();
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            callback.onItemAction(menuItem, item);
            return true;
        }
    }
}
