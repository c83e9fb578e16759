/*
 * Base screen for the push activities. onCreate installs a shared frame with a center content
 * area, a loading overlay, a progress overlay and an error area, and subclasses add their own
 * layout into the center with setCenterView. Subclasses toggle the overlays and show an error
 * panel. When retry is allowed and the network is up, a tap on that panel hides it, shows loading
 * and calls the tryAgain hook. The class also builds the image display options that subclasses
 * hand to their adapters.
 */
package com.drararia.push.activity;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.Resources.Theme;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drararia.analytics.MobclickAgent;
import com.drararia.push.R;
import com.drararia.push.utils.CommonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class BaseActivity extends FragmentActivity {

	/**
	 * Keys for intent extras and saved state, shared with subclasses and adapters; DATA1 carries
	 * the id array for the list screen and an app id for the detail screen, and DATA_3 carries the
	 * push id.
	 */
	public static final String DATA1 = "dataa1";
	public static final String DATA2 = "data2";
	public static final String DATA_3 = "data3";
	/**
	 * When set, getAssets and getResources return these instead of the activity's own, and log
	 * each call.
	 */
	protected AssetManager asm;
	protected Resources res;
	private Theme thm;
	protected View errorView = null;
	protected RelativeLayout loadingView = null;
	protected RelativeLayout progress = null;
	protected RelativeLayout errorViewLayout = null;
	protected RelativeLayout centerViewLayout = null;
	public DisplayImageOptions options;// 显示图像设置
	public ImageLoader imageLoader;

	@Override
	public AssetManager getAssets() {
		if (asm == null) {
			return super.getAssets();
		} else {
			Log.e("getAssets", "getAssets");
			return asm;
		}
	}

	@Override
	public Resources getResources() {
		if (res == null) {
			return super.getResources();
		} else {
			Log.e("getResources", "getResources");
			return res;
		}
	}

	/**
	 * Depends on onCreate having found loadingView; GONE means the hidden overlay takes no layout
	 * space.
	 */
	protected void setIsShowLoad(boolean isShow) {
		if (isShow) {
			loadingView.setVisibility(View.VISIBLE);
		} else {
			loadingView.setVisibility(View.GONE);
		}
	}

	protected void setIsShowProgress(boolean isShow) {
		if (isShow) {
			progress.setVisibility(View.VISIBLE);
		} else {
			progress.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before the findViewById calls below and before any subclass calls
		// setCenterView, so subclasses call super.onCreate first.
		setContentView(R.layout.base_main);

		loadingView = (RelativeLayout) findViewById(R.id.baseLoadingView);
		errorViewLayout = (RelativeLayout) findViewById(R.id.baseErrorView);
		centerViewLayout = (RelativeLayout) findViewById(R.id.baseCenterView);
		progress = (RelativeLayout) findViewById(R.id.baseProgress);
		initImageLoad();
	}

	/**
	 * Default network-error panel, with retry enabled.
	 */
	protected void showErrorView() {
		showErrorView(R.drawable.net_error, "网络不给力，请稍后刷新", true);
	}
	
	/**
	 * Inflated with no parent; the three-argument overload gives it match-parent size within the
	 * center area.
	 */
	protected void setCenterView(int classLayout){
		View view = View.inflate(this,classLayout, null);
		setCenterView(view);
	}
	
	protected void setCenterView(View view) {
		setCenterView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected void setCenterView(View view, android.view.ViewGroup.LayoutParams mLayoutParams) {
		centerViewLayout.addView(view, mLayoutParams);
	}

	/**
	 * removeAllViews keeps at most one error panel, so a repeated call replaces the old one; the
	 * area stays visible until a retry tap hides it.
	 */
	protected void showErrorView(int resourceId, String showString,	boolean isShowRetryButton) {
		errorViewLayout.removeAllViews();
		errorView = getErrorView(resourceId, showString, isShowRetryButton);
		errorViewLayout.setVisibility(View.VISIBLE);
		errorViewLayout.addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected View getErrorView(int resourceId, String showString,	final boolean isShowRetryButton) {
		View view = View.inflate(this, R.layout.show_error, null);
		ImageView img = (ImageView) view.findViewById(R.id.show_error_img);
		TextView textView = (TextView) view.findViewById(R.id.show_error_text);
		Button retryButton = (Button) view.findViewById(R.id.show_error_retry);
		RelativeLayout retry = (RelativeLayout) view.findViewById(R.id.retry_layout);
		// The click is on the whole retry layout, not just the button; it does nothing when retry
		// is disabled or the network is down.
		retry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtils.isNetworkAvailable(getApplicationContext())&& isShowRetryButton) {
					if (loadingView != null) {
						loadingView.setVisibility(View.VISIBLE);
						if (errorViewLayout != null) {
							errorViewLayout.setVisibility(View.GONE);
						}
					}
					tryAgain();
				}
			}
		});
		// Hiding the button matches the click check above, which ignores taps when retry is
		// disabled.
		if (!isShowRetryButton) {
			retryButton.setVisibility(View.GONE);
		}
		img.setBackgroundResource(resourceId);
		textView.setText(showString);
		return view;
	}

	/**
	 * Empty hook; subclasses override it to reload their data after a retry tap.
	 */
	protected void tryAgain() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs on every destroy of any subclass, not only when the app exits.
		MobclickAgent.onKillProcess(this);
	}

	/**
	 * Uses the default icon while loading, for an empty URI and on failure; caches in memory and
	 * on disk; decodes to RGB_565 (2 bytes per pixel, no alpha) and rounds corners with a 5 px
	 * radius.
	 */
	public void initImageLoad() {
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_icon)
				.showImageForEmptyUri(R.drawable.default_icon)
				.showImageOnFail(R.drawable.default_icon).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.NONE)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(5)).build();
	}
}
