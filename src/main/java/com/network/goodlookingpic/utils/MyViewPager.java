/*
 * A ViewPager whose height follows the page currently shown instead of filling its parent.
 * onMeasure measures the child at the current index, and measureHeight picks the final height from
 * that child and the parent's height spec. measeureView is a separate helper that measures any
 * view at its natural size.
 */
package com.network.goodlookingpic.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class MyViewPager extends ViewPager {


    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View view = getChildAt(getCurrentItem());//Viewpage的孩子就是对应的fragment实例
        if (view != null){
            // The child is measured with the pager's own specs, so under wrap_content its reported
            // height is what measureHeight reads.
            view.measure(widthMeasureSpec, heightMeasureSpec);//测量fragment的高度
        }
        setMeasuredDimension(getMeasuredWidth(), measureHeight(heightMeasureSpec, view));//设置Viewpage的高度
    }

    /**
     * 测量View的高度
     * @param heightMeasureSpec
     * @param view
     * @return
     */
    private int measureHeight(int heightMeasureSpec, View view) {
        int result = 0;
        //你这个view就是viewpage的子view，及当前展示的fragment对应的layout
        int hMode = MeasureSpec.getMode(heightMeasureSpec);//获取测量模式
        int hSize = MeasureSpec.getSize(heightMeasureSpec);//测量出ViewPage高度
        if (hMode == MeasureSpec.EXACTLY){//当ViewPage高度定义成具体值时，直接使用该高度
            result = hSize;
        } else {
            int val = 0; //假设ViewPage是wrap_content
            if (view != null){ //防止当前无Fragment展示
                val = view.getMeasuredHeight();//把fragment的具体高度，赋值给ViewPage
            }
            if (hMode == MeasureSpec.AT_MOST){//当ViewPage是wrap_content时，fragment的高度肯定是小于等于ViewPage大小的
                // For example, AT_MOST 800 px with a page measuring 1000 px gives 800.
                result = Math.min(val, hSize);//例如fragment比viewpage多点高度，就会选用最小值，当前我选用的是fragment的高度
            } else {
                // UNSPECIFIED: there is no cap, so the page's own height is used, or 0 if no page
                // is shown.
                result = val;
            }
        }
        return result;
    }

    /**
     * 测量view高度
     * @param view
     */
    public void measeureView(View view) {
        view.measure( View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.getMeasuredWidth();
        view.getMeasuredHeight();
    }

}
