/*
 * Shows a list of clothes from ClothesBean with one extra "none" cell at adapter position 0, so
 * data entry i sits at position i+1. Binding hides the name and picture on position 0 and shows
 * tvNo with a blue border; every other row shows the entry's name and loads its image with Glide.
 * Taps go to the ViewClickListener2 given to setViewClickListener, which must be set before the
 * first tap. setDefSelect stores a highlighted position and rebinds every row so that only this
 * row keeps the border.
 */
package com.network.goodlookingpic.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.network.goodlookingpic.R;
import com.network.goodlookingpic.bean.ClothesBean;
import com.network.goodlookingpic.view.DrawableCenterTextView;

public class ClothesAdapter extends RecyclerView.Adapter {
    private final Activity mContext;
    private final ClothesBean bean;
    private ViewClickListener2 mViewClickListener;
    private AlertDialog mDialogCustomerService;
    /**
     * -1 means no selection yet; in that case the default backgrounds from onBindViewHolder stand,
     * which give position 0 the blue border.
     */
    private int defItem = -1;

    public void setDefSelect(int position) {
        // Any position is stored as given; every row is then rebound, because the previously
        // highlighted row is not tracked and must lose its border.
        defItem = position;
        notifyDataSetChanged();
    }


    public ClothesAdapter(Activity context, ClothesBean bean) {
        this.mContext = context;
        this.bean = bean;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,int viewType){
        View view= LayoutInflater.from(mContext).inflate(R.layout.item_cloth,parent,false);
        return new MyViewHolder(view);
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,final int position){
        MyViewHolder myViewHolder=(MyViewHolder)holder;
        // Position 0 is the "none" cell and has no entry in bean.data, so it must never index the
        // list.
        if(position==0){
            myViewHolder.tvName.setVisibility(View.GONE);
            myViewHolder.rlPic.setVisibility(View.GONE);
            myViewHolder.rlMain.setBackground(mContext.getResources().getDrawable(R.drawable.border_blue));
            myViewHolder.tvNo.setVisibility(View.VISIBLE);
            myViewHolder.ivCloth.setVisibility(View.GONE);
        }else {
            myViewHolder.tvName.setVisibility(View.VISIBLE);
            myViewHolder.rlPic.setVisibility(View.VISIBLE);
            myViewHolder.tvNo.setVisibility(View.GONE);
            myViewHolder.ivCloth.setVisibility(View.VISIBLE);
            // Cleared here because a recycled holder may still carry the border from position 0.
            myViewHolder.rlMain.setBackground(null);
            // Shifted by one to skip the leading cell: position 3 reads bean.data.get(2).
            myViewHolder.tvName.setText(bean.data.get(position-1).clothesName);
            Glide.with(mContext).load(bean.data.get(position-1).clothesUrl).into(myViewHolder.ivCloth);

        }
        myViewHolder.rlMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The leading cell reports the id "-1"; every other cell reports the id of entry
                // position-1.
                if(position!=0){
                    mViewClickListener.onViewClick2(position,bean.data.get(position-1).id);
                }else {
                    mViewClickListener.onViewClick2(position, "-1");
                }

            }
        });
        // Runs after the branch above, so once a selection exists it overrides the default border
        // on position 0 and clears it on every other row.
        if (defItem != -1) {
            if(defItem==position){
                myViewHolder.rlMain.setBackground(mContext.getResources().getDrawable(R.drawable.border_blue));

            }else {
                myViewHolder.rlMain.setBackground(null);

            }
        }

    }
    @Override
    public int getItemCount(){
        // One more than the data size for the leading cell, so an empty list still shows the
        // "none" cell.
        return bean.data.size()+1;
    }
    class MyViewHolder extends RecyclerView.ViewHolder{
        ImageView ivCloth;
        TextView tvName;
        DrawableCenterTextView tvNo;
        RelativeLayout rlMain,rlPic;

        public MyViewHolder(View itemView){
            super(itemView);
            rlMain=itemView.findViewById(R.id.rlMain);
            rlPic=itemView.findViewById(R.id.rlPic);
            ivCloth=itemView.findViewById(R.id.ivCloth);
            tvNo=itemView.findViewById(R.id.tvNo);
            tvName=itemView.findViewById(R.id.tvName);
        }
    }

    public void setViewClickListener(ViewClickListener2 viewClickListener) {
        this.mViewClickListener = viewClickListener;
    }

    /**
     * Receives the tapped adapter position and either the clothes id or "-1" for the leading cell.
     */
    public interface ViewClickListener2 {
        void onViewClick2(int position, String id);
    }

}
