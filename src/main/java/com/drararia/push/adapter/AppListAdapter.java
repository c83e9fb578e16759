/*
 * Binds AppInfo items to rows that show either a summary block or a download-progress block,
 * depending on the item's download state. onBindViewHolder fills the text and icon and then calls
 * updateView; the activity also calls updateView directly on download events, so both paths draw
 * state the same way. Each row's button acts on the current state: start a download, cancel it,
 * install the finished file or open the installed app. Tapping the row caches the item in
 * DataManager and opens the detail screen with its app id and push id.
 */
package com.drararia.push.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drararia.push.R;
import com.drararia.push.activity.AppDetailActivity;
import com.drararia.push.activity.BaseActivity;
import com.drararia.push.bean.AppInfo;
import com.drararia.push.datamanager.DataManager;
import com.drararia.push.download.DownloadUtils;
import com.drararia.push.utils.ApkUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.MyViewHolder> {
	List<AppInfo> mListData;
	DisplayImageOptions options;
	private Context mContext;

	public AppListAdapter(List<AppInfo> mListData, Context mContext, DisplayImageOptions options) {
		this.mListData = mListData;
		this.options = options;
		this.mContext = mContext;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.app_list_item, viewGroup, false);
		return new MyViewHolder(view);
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		// The position is kept in the view tag and read at click time; recycled rows are rebound,
		// so the tag follows the row's current item.
		holder.downBt.setTag(position);
		holder.downBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int pos = (Integer) v.getTag();
				AppInfo appInfo = mListData.get(pos);
				 // NotDownload, Update and DownError queue a download; InstallFinish opens the
				 // app; DownFinish installs from filePath; Downloading and Wait cancel. A tap in
				 // Paused or any other state does nothing.
				 if(appInfo.state==AppInfo.DownState.NotDownload||appInfo.state==AppInfo.DownState.Update||appInfo.state==AppInfo.DownState.DownError){
					DownloadUtils.getInstance(mContext).addDownTask(appInfo);
				}else if(appInfo.state==AppInfo.DownState.InstallFinish){
					ApkUtils.openApp(mContext, appInfo.packageName);
				}else if(appInfo.state==AppInfo.DownState.DownFinish){
					ApkUtils.startInstall(mContext, appInfo.filePath);
				}else if (appInfo.state==AppInfo.DownState.Downloading||appInfo.state==AppInfo.DownState.Wait) {
					DownloadUtils.getInstance(mContext).cancelDownTask(appInfo);
				}
			}
		});
		
		holder.itemView.setTag(position);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int pos = (Integer) v.getTag();
				AppInfo appInfo = mListData.get(pos);
				// The detail screen gets only the ids in the intent, so the full item is put in
				// the DataManager cache first.
				DataManager.getInstance(mContext).putAppinfoToCache(appInfo);
				Intent intent = new Intent(mContext, AppDetailActivity.class);
				intent.putExtra(BaseActivity.DATA1, appInfo.appId);
				intent.putExtra(BaseActivity.DATA_3, appInfo.pushId);
				mContext.startActivity(intent);
			}
		});
		
		AppInfo appInfo = mListData.get(position);
		holder.title.setText(mListData.get(position).title);
		ImageLoader.getInstance().displayImage(appInfo.appIcon, holder.icon, options);
		// The format string takes two strings: the formatted size and the download count.
		holder.sizeAndDowncount.setText(String.format(mContext.getString(R.string.sizeAndDown), Formatter.formatFileSize(mContext, appInfo.size) , appInfo.downloadVl+""));
		holder.summary.setText(appInfo.description);
		updateView(appInfo, holder);
	}

	/**
	 * Called on every bind and on each download event, so its result depends only on state,
	 * downSize and size.
	 */
	public void updateView(AppInfo appInfo, MyViewHolder holder) {
		switch (appInfo.state) {
		case AppInfo.DownState.Downloading:
			// Progress ticks repeat this case often; the check avoids re-toggling the layout when
			// the progress block is already shown.
			if(holder.progressLayout.getVisibility()!=View.VISIBLE){
				holder.setIsPrograss(true);
			}
			holder.downBt.setText(R.string.down_cancel);
			// A size of 0 (not known yet) shows 0%; e.g. 512 of 2048 bytes gives 25%.
			float fraction = (float) appInfo.downSize / (float) appInfo.size;
			// The cast truncates, so 999 of 1000 bytes shows 99%, and only a complete download
			// reaches 100%.
			int percent = appInfo.size > 0 ? (int) (fraction * 100) : 0;
			holder.downState.setText(Formatter.formatFileSize(mContext, appInfo.downSize) + "/" + Formatter.formatFileSize(mContext, appInfo.size));
			holder.percentage.setText(percent+"%");
			holder.pb.setProgress(percent);
			break;
		case AppInfo.DownState.Paused:
			// Shows the progress block with the waiting text, but leaves the button text,
			// percentage and bar as the last state set them.
			holder.setIsPrograss(true);
			holder.downState.setText(R.string.drararia_waitedown);
			break;
		case AppInfo.DownState.Update:
			holder.setIsPrograss(false);
			holder.downBt.setText(R.string.drararia_update);
			break;
		case AppInfo.DownState.DownFinish:
			holder.setIsPrograss(false);
			holder.downBt.setText(R.string.drararia_downfinish);
			break;
		case AppInfo.DownState.NotDownload:
		case AppInfo.DownState.DownError:
			holder.setIsPrograss(false);
			holder.downBt.setText(R.string.drararia_down);
			break;
		// States not listed here change nothing, so the row keeps the layout from its previous
		// state.
		case AppInfo.DownState.InstallFinish:
			holder.setIsPrograss(false);
			holder.downBt.setText(R.string.app_open);
			break;
		}
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty.
		return mListData == null ? 0 : mListData.size();
	}

	/**
	 * Public and static so that the activity can wrap an existing row view in updateProgress; the
	 * constructor looks up every subview by id.
	 */
	public static class MyViewHolder extends RecyclerView.ViewHolder {
		TextView title;
		ImageView icon;
		LinearLayout summaryLayout;
		TextView sizeAndDowncount;
		TextView summary;
		LinearLayout progressLayout;
		TextView downState;
		ProgressBar pb;
		TextView percentage;
		TextView downBt;

		public MyViewHolder(View itemView) {
			super(itemView);
			title = (TextView) itemView.findViewById(R.id.tv_title);
			icon = (ImageView) itemView.findViewById(R.id.iv_icon);
			summaryLayout = (LinearLayout) itemView.findViewById(R.id.ll_summary);
			sizeAndDowncount = (TextView) itemView.findViewById(R.id.tv_size_down_count);
			summary = (TextView) itemView.findViewById(R.id.tv_summary);
			progressLayout = (LinearLayout) itemView.findViewById(R.id.ll_progress);
			downState = (TextView) itemView.findViewById(R.id.tv_state);
			percentage = (TextView) itemView.findViewById(R.id.tv_percentage);
			pb = (ProgressBar) itemView.findViewById(R.id.pb);
			downBt = (TextView) itemView.findViewById(R.id.tv_down);
		}
		/**
		 * The progress block and the summary block take turns in the row: exactly one of them is
		 * visible after each call.
		 */
		public void setIsPrograss(boolean isPrograss){
			if(isPrograss){
				progressLayout.setVisibility(View.VISIBLE);
				summaryLayout.setVisibility(View.GONE);
			}else{
				progressLayout.setVisibility(View.GONE);
				summaryLayout.setVisibility(View.VISIBLE);
			}
		}
	}
}
