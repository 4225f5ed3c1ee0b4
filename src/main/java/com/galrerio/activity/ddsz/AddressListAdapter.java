/*
 * Shows AMap POI search results in a RecyclerView, one row per PoiItem with its title and snippet.
 * Rows are inflated in onCreateViewHolder, which also attaches the click handler once per holder.
 * onBindViewHolder refills a row from list.get(position) each time a holder is reused. The adapter
 * keeps the caller's list object itself, so changes to it appear only after the caller notifies
 * the adapter.
 */
package com.galrerio.activity.ddsz;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.galrerio.R;

import java.util.ArrayList;

/**
 * Lists searched POIs: each row shows the title and the address.
 */
public class AddressListAdapter extends RecyclerView.Adapter<AddressListAdapter.ViewHolder> {
    private LayoutInflater inflater;
    /**
     * Null is allowed and counts as zero rows, so onBindViewHolder is never reached for a null
     * list.
     */
    private ArrayList<PoiItem> list;
    private OnAddressItemClickListener onAddressItemClickListener;

    public interface OnAddressItemClickListener {
        void onItemClick(View v, int position);
    }

    public AddressListAdapter(Context context, ArrayList<PoiItem> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public void setOnAddressItemClickListener(OnAddressItemClickListener listener) {
        this.onAddressItemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches rows itself; the parent is still
        // passed so the layout's own params apply.
        final ViewHolder holder = new ViewHolder(inflater.inflate(R.layout.address_list_item, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than captured at bind, since a holder is
                // rebound to other rows. NO_POSITION (a row being removed, or data changed before
                // layout) drops the tap, and so does an unset listener.
                if (onAddressItemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    onAddressItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PoiItem item = list.get(position);
        holder.title.setText(item.getTitle());
        holder.address.setText(item.getSnippet());
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView address;

        ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.address_list_item_title);
            address = (TextView) itemView.findViewById(R.id.address_list_item_address);
        }
    }
}
