/*
 * Binds a list of DocBean entries to rows that show each file's name and a checkbox for its
 * selected flag, and forwards row taps to a listener with the row's position. The list is held by
 * reference. Callers that change it or flip a bean's flag must notify the adapter before the rows
 * redraw.
 */
package com.daldario.chooseFile.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.daldario.R;
import com.daldario.chooseFile.DocBean;

import java.util.List;

/**
 * Lists found files: each row shows the name and whether it is selected.
 */
public class ChooseFileAdapter extends RecyclerView.Adapter<ChooseFileAdapter.ViewHolder> {
    private LayoutInflater inflater;
    private List<DocBean> list;
    /**
     * May stay null, in which case taps are ignored.
     */
    private MyItemClickListener itemClickListener;

    public interface MyItemClickListener {
        void onItemClick(View view, int position);
    }

    public ChooseFileAdapter(Context context, List<DocBean> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public void setOnItemClickListener(MyItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewHolder holder = new ViewHolder(inflater.inflate(R.layout.choose_file_item, parent, false));
        // There is one listener per holder, and it reads the position at tap time, so it stays
        // correct after rows move. NO_POSITION means the row is being removed or is not yet laid
        // out, and such taps are dropped.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DocBean bean = list.get(position);
        holder.name.setText(bean.getName());
        holder.select.setChecked(bean.isselect());
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty instead of failing.
        return list == null ? 0 : list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        CheckBox select;

        ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.choose_file_name);
            select = (CheckBox) itemView.findViewById(R.id.choose_file_select);
        }
    }
}
