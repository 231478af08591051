/*
 * Lists packages from a PackageListBean list, each with its name, its price converted from fen to
 * yuan and a check icon. The checked state of each row lives in SpUtil under the key
 * position+"isChoose" (0 unchecked, 1 checked), not in the adapter, and is read back on every
 * bind. A tap flips that stored value, swaps the icon at once and reports the change to
 * ToPayActivity.choosePackage, with 1 for checked and 2 for unchecked.
 */
package com.network.goodlookingpic.adapter;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.network.goodlookingpic.R;
import com.network.goodlookingpic.activity.ToPayActivity;
import com.network.goodlookingpic.bean.ColorBean;
import com.network.goodlookingpic.bean.PackageListBean;
import com.network.goodlookingpic.utils.SpUtil;
import com.network.goodlookingpic.utils.StaticFunctions;

import java.util.List;

public class PackageAdapter extends RecyclerView.Adapter {
    /**
     * Typed as ToPayActivity rather than a plain Activity because row taps call its choosePackage.
     */
    private final ToPayActivity mContext;
    private final List<PackageListBean> bean;
    private ViewClickListener mViewClickListener;
    private AlertDialog mDialogCustomerService;
    private int defItem = -1;

    public void setDefSelect(int position) {
        defItem = position;
        notifyDataSetChanged();
    }

    public PackageAdapter(ToPayActivity context, List<PackageListBean> bean) {
        this.mContext = context;
        this.bean = bean;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,int viewType){
        View view= LayoutInflater.from(mContext).inflate(R.layout.item_package,parent,false);
        return new MyViewHolder(view);
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,final int position){
        MyViewHolder myViewHolder=(MyViewHolder)holder;
        myViewHolder.tvTitle.setText(bean.get(position).name);
        // amt holds fen; fen2yuan turns it into the yuan text shown after the ¥ sign.
        myViewHolder.tvPrice.setText("¥"+ StaticFunctions.fen2yuan(bean.get(position).amt));
        // For row 2 the key is "2isChoose", and a missing key counts as unchecked; because the key
        // is tied to position, reordering the list moves a checked state to whichever package
        // lands at that index.
        if(SpUtil.getInstance().getInt(position+"isChoose",0)==0L){
            myViewHolder.ivChoose.setBackground(mContext.getResources().getDrawable(R.mipmap.icon_disagree));

        }else {
            myViewHolder.ivChoose.setBackground(mContext.getResources().getDrawable(R.mipmap.icon_agree));
        }

        myViewHolder.rlMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the stored value at tap time rather than the icon, so the toggle follows
                // what was saved even after the row was rebound.
                if(SpUtil.getInstance().getInt(position+"isChoose",0)==0L){
                    myViewHolder.ivChoose.setBackground(mContext.getResources().getDrawable(R.mipmap.icon_agree));
                    // Saved before choosePackage is called, so the activity sees the new value if
                    // it reads the same key.
                    SpUtil.getInstance().putInt(position+"isChoose",1);

                    // The activity gets 1 after checking and 2 after unchecking, along with the
                    // row position.
                    mContext.choosePackage(1,position);
                }else {
                    myViewHolder.ivChoose.setBackground(mContext.getResources().getDrawable(R.mipmap.icon_disagree));
                    SpUtil.getInstance().putInt(position+"isChoose",0);
                    mContext.choosePackage(2,position);
                }
            }
        });

    }
    @Override
    public int getItemCount(){
        // One row per package; an empty list shows no rows.
        return bean.size();
    }
    class MyViewHolder extends RecyclerView.ViewHolder{
        TextView tvTitle,tvPrice;
        ImageView ivChoose;
        RelativeLayout rlMain;

        public MyViewHolder(View itemView){
            super(itemView);
            tvTitle=itemView.findViewById(R.id.tvTitle);
            tvPrice=itemView.findViewById(R.id.tvPrice);
            ivChoose=itemView.findViewById(R.id.ivChoose);
            rlMain=itemView.findViewById(R.id.rlMain);
        }
    }

    public void setViewClickListener(ViewClickListener viewClickListener) {
        this.mViewClickListener = viewClickListener;
    }

    public interface ViewClickListener {
        void onViewClick(int position, ColorBean.DataBean bean);
    }

}
