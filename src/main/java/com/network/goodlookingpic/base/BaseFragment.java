/*
 * Base for fragments that put off their setup until first shown. onCreateView inflates the layout
 * id returned by setContentView, and tryLazyLoad runs lazyLoad once when three things hold: the
 * view exists, the user-visible hint is true and the fragment is attached to an activity. Both
 * onViewCreated and setUserVisibleHint run the check, so whichever comes last starts the load.
 * onDestroyView resets both flags so a recreated view loads again.
 */
package com.network.goodlookingpic.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * 懒加载Fragment基类：布局在onCreateView中创建，页面第一次可见时调用一次lazyLoad()。
 */
public abstract class BaseFragment extends Fragment {
    private View rootView;
    private boolean isViewCreated;
    private boolean isLoaded;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is kept so findViewById below can search it, which means subclasses may only
        // look up views after onCreateView.
        rootView = inflater.inflate(setContentView(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isViewCreated = true;
        tryLazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        tryLazyLoad();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isViewCreated = false;
        isLoaded = false;
    }

    private void tryLazyLoad() {
        if (isViewCreated && !isLoaded && getUserVisibleHint() && getActivity() != null) {
            // The flag is set before lazyLoad runs, so an exception thrown from it still counts as
            // loaded and is not retried until the view is destroyed.
            isLoaded = true;
            try {
                lazyLoad();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected View findViewById(int id) {
        return rootView.findViewById(id);
    }

    /**
     * 页面第一次可见时调用
     */
    protected abstract void lazyLoad() throws Exception;

    /**
     * @return 布局id
     */
    protected abstract int setContentView();
}
