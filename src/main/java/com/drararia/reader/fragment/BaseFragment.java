/*
 * Lets subclasses pass their inflated layout to initLoadview and then switch one shared container
 * between a progress view and an error view. Each visibility setter hides the other child, so the
 * two never show together. The retry button forwards to tryAgain, which does nothing here until a
 * subclass overrides it.
 */
package com.drararia.reader.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drararia.reader.R;

/**
 * 带加载和错误视图的基础Fragment
 */
public abstract class BaseFragment extends Fragment {

    // 默认Loading视图
    private View progressView;

    // 错误视图
    private View errorView;

    private ImageView errorImg;

    private TextView errorMsg;

    private Button retyButton;

    // 布局视图
    private View loadingRootView;

    /**
     * The other views are looked up only when the layout contains rl_root_load, and the show and
     * hide methods depend on them being set.
     */
    protected void initLoadview(View root) {
        loadingRootView = root.findViewById(R.id.rl_root_load);
        if (loadingRootView != null) {
            progressView = root.findViewById(R.id.baseLoadingView);
            errorView = root.findViewById(R.id.retry_layout);
            errorImg = (ImageView) root.findViewById(R.id.show_error_img);
            errorMsg = (TextView) root.findViewById(R.id.show_error_text);
            retyButton = (Button) root.findViewById(R.id.show_error_retry);
            retyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tryAgain();
                }
            });
        }

    }


    // 重试
    protected void tryAgain() {

    }


    // 显示错误异常，子类可重写自定义错误页面
    protected void showErrorView() {
        showErrorView(R.mipmap.net_error, "网络不给力，请稍后刷新", true);
    }

    /**
     * The retry button appears only when showBtn is true; the final call also hides the progress
     * view.
     */
    protected void showErrorView(int imgResId, String msg, boolean showBtn) {
        errorImg.setImageResource(imgResId);
        errorMsg.setText(msg);
        retyButton.setVisibility(showBtn ? View.VISIBLE : View.GONE);
        setErrorVisibi(true);
    }

    // 设置加载是否可见
    protected void setProgressVisibi(boolean isShow) {
        // Passing false hides the whole container, the error view included.
        loadingRootView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        errorView.setVisibility(View.GONE);
        progressView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    // 设置异常是否可见
    protected void setErrorVisibi(boolean isShow) {
        loadingRootView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        progressView.setVisibility(View.GONE);
        errorView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }


}
