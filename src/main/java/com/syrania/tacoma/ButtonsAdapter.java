/*
 * Shows a string array as a RecyclerView list with one button per entry, and reports taps by
 * passing the clicked view and its label text to a listener set through setOnItemClickListener.
 * The listener is read at click time, so it can be set after the adapter is attached.
 */
package com.syrania.tacoma;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class ButtonsAdapter extends RecyclerView.Adapter<ButtonsAdapter.ViewHolder> {

    private Context context;
    private String[] datas;

    public ButtonsAdapter(Context context, String[] datas){
        this.context = context;
        this.datas = datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.general_lst_item, null);
        ViewHolder holder = new ViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The position indexes straight into the array, so it must be the same array whose length
        // getItemCount reported.
        Log.i("MainActivity", "Data at " + position + " is " +datas[position]);
        holder.btn_.setText(datas[position]);
    }

    @Override
    public int getItemCount() {
        Log.i("MainActivity", "Data size = " + datas.length);
        // An empty array yields an empty list with no buttons bound.
        return datas.length;
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        Button btn_;
        public ViewHolder(View itemView) {
            super(itemView);
            btn_ = itemView.findViewById(R.id.btn_);
            btn_.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps made before a listener is set are ignored.
                    if(onItemClickListener != null){
                        Button clickedButton = (Button) v;
                        // The label text, not the position, is reported, so entries with duplicate
                        // labels are told apart only by the view passed along.
                        onItemClickListener.onItemClick(v, clickedButton.getText().toString());
                    }
                }
            });
        }
    }

    private OnItemClickListener onItemClickListener;
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

}
