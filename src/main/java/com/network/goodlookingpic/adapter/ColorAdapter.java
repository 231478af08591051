/*
 * Shows one colour swatch per ColorBean entry, drawing each with the custom circle view and a
 * tvChoose mark over it. Binding picks the swatch and mark colours from the entry's rgb string and
 * shows the mark on position 0 until a selection exists. Taps forward the position and its entry
 * to the listener given to setViewClickListener. setDefSelect records which position carries the
 * mark and rebinds all rows.
 */
package com.network.goodlookingpic.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.network.goodlookingpic.R;
import com.network.goodlookingpic.bean.ColorBean;
import com.network.goodlookingpic.view.circle;

public class ColorAdapter extends RecyclerView.Adapter {
    private final Activity mContext;
    private final ColorBean bean;
    private ViewClickListener mViewClickListener;
    private AlertDialog mDialogCustomerService;
    /**
     * Stays -1 until setDefSelect is called; while it is -1, only position 0 shows the mark.
     */
    private int defItem = -1;

    public void setDefSelect(int position) {
        defItem = position;
        notifyDataSetChanged();
    }


    public ColorAdapter(Activity context, ColorBean bean) {
        this.mContext = context;
        this.bean = bean;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,int viewType){
        View view= LayoutInflater.from(mContext).inflate(R.layout.item_colorpreview,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,final int position){
        MyViewHolder myViewHolder=(MyViewHolder)holder;
        // Matched as the exact string "#ffffff": this entry gets a grey mark and a grey circle
        // with the true flag, while "#FFFFFF" in capitals takes the else branch and is drawn from
        // its own rgb with a white mark.
        if (bean.data.get(position).rgb.equals("#ffffff")){
            myViewHolder.tvChoose.setTextColor(Color.parseColor("#949494"));
            myViewHolder.circle.setAttrs("#979797", true, 30, bean.data.get(position).gradientType);

        }else {
            myViewHolder.tvChoose.setTextColor(Color.parseColor("#ffffff"));
            myViewHolder.circle.setAttrs(bean.data.get(position).rgb,false, 30, bean.data.get(position).gradientType);

        }
        // Default mark on the first swatch, replaced by the check below once a selection is set.
        if(position==0){
            myViewHolder.tvChoose.setVisibility(View.VISIBLE);
        }else {
            myViewHolder.tvChoose.setVisibility(View.GONE);
        }
        myViewHolder.rlMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener has no null check here, so setViewClickListener must be called
                // before the first tap.
                mViewClickListener.onViewClick(position,bean.data.get(position));
            }
        });
        // Runs after the default above, so a stored selection moves the mark off position 0 onto
        // the chosen row.
        if (defItem != -1) {
             if(defItem==position){
                myViewHolder.tvChoose.setVisibility(View.VISIBLE);
            }else {
                myViewHolder.tvChoose.setVisibility(View.GONE);
            }
        }

    }
    @Override
    public int getItemCount(){
        // One row per entry with no extra leading cell, unlike ClothesAdapter.
        return bean.data.size();
    }
    class MyViewHolder extends RecyclerView.ViewHolder{
        circle  circle;
        TextView tvChoose;
        RelativeLayout rlMain;

        public MyViewHolder(View itemView){
            super(itemView);
            circle=itemView.findViewById(R.id.circle);
            tvChoose=itemView.findViewById(R.id.tvChoose);
            rlMain=itemView.findViewById(R.id.rlMain);
        }
    }

    public void setViewClickListener(ViewClickListener viewClickListener) {
        this.mViewClickListener = viewClickListener;
    }

    /**
     * Receives the tapped position and the data entry at that position.
     */
    public interface ViewClickListener {
        void onViewClick(int position, ColorBean.DataBean bean);
    }

}
