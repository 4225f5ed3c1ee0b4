/*
 * RecyclerView adapter that shows each DocBean's name in a file_item row and forwards taps on the
 * row's delete icon to a Handler, as message what 2 carrying the adapter position. The adapter
 * removes nothing itself; the code handling the message must change the list and notify the
 * adapter.
 */
package com.daldario.chooseFile.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldario.R;
import com.daldario.chooseFile.DocBean;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.ViewHolder> {
    private Context mContext;
    private LayoutInflater inflater;
    private List<DocBean> ItemBeans;
    private int deleteposition = 0;
    Message mesg;
    private Handler handler;

    public FileListAdapter(Context context, List<DocBean> listItemBeans, Handler handler) {
        this.mContext = context;
        this.ItemBeans = listItemBeans;
        this.handler=handler;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public FileListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.file_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        vh.delete_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than when the holder was created, so
                // it stays right after rows move. It is NO_POSITION (-1) if the row is no longer
                // in the adapter, and that value is sent unchanged.
                deleteposition=vh.getAdapterPosition();
                mesg=new Message();
                mesg.what=2;
                mesg.obj=deleteposition;
                handler.sendMessage(mesg);

            }
        });
        return vh;
    }

    @Override
    public void onBindViewHolder(final FileListAdapter.ViewHolder holder, int position) {
        DocBean p = ItemBeans.get(position);
        String jsr = p.getName();

        try {
            // Encodes the name with the platform default charset and decodes the bytes as UTF-8;
            // if this throws, the stack trace is printed and the name is shown as read.
            jsr = new String(jsr.getBytes(), "UTF-8");
            Log.e("-00000--------", "onActivityResult: fff" + jsr);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        holder.file_name.setText(jsr);
        holder.itemView.setTag(position);

    }


    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return ItemBeans == null ? 0 : ItemBeans.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder  {
        private ImageView delete_file;
        private TextView file_name;

        public ViewHolder(View itemView) {
            super(itemView);
            file_name = (TextView) itemView.findViewById(R.id.file_name);
            delete_file = (ImageView) itemView.findViewById(R.id.delete_file);
        }
    }


}
