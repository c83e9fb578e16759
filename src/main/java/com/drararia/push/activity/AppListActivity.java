/*
 * Shows a list of apps fetched from the server for a set of ids, and keeps each row's download
 * state in step with download events. onCreate reads the ids and pushId from the saved state or
 * the launching intent, places the list layout into the base frame, requests the data and
 * registers the activity as a download listener; onDestroy unregisters it. stateChange posts each
 * changed AppInfo to a Handler made in onCreate, so handleMessage repaints the matching row on
 * that thread. The fetched appList is shared with the adapter and with updateProgress, which finds
 * the changed item in it.
 */
package com.drararia.push.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.drararia.push.R;
import com.drararia.push.adapter.AppListAdapter;
import com.drararia.push.bean.AppInfo;
import com.drararia.push.datamanager.DataManager;
import com.drararia.push.datamanager.ResultCallback;
import com.drararia.push.download.DownloadListner;
import com.drararia.push.utils.LogUtil;

import java.util.List;

public class AppListActivity extends BaseActivity implements DownloadListner{
	private LinearLayoutManager linearLayoutManager;
	private RecyclerView recyclerView;
	private AppListAdapter listAdaper ;
	private DataManager dataManager;
	private List<AppInfo> appList;
	private String[] ids;
	private int pushId;
	/**
	 * Message code that handleMessage uses to tell a row update posted by stateChange.
	 */
	private static final int UPDATEPBCODE = 8;
	private Handler handler;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before getAppData, which sends no request while ids is null; its error view
		// relies on the base views that super.onCreate set up.
		initIds(savedInstanceState);
		setCenterView(R.layout.activity_applist);
		dataManager = DataManager.getInstance(this);
		initView();
		getAppData();
		// The listener is added once the handler exists, as stateChange posts to it.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case UPDATEPBCODE:
					if(listAdaper!=null){
						// Skips events that arrive before the first successful load, which is when
						// the adapter and appList are set.
						updateProgress((AppInfo)msg.obj);
					}
					break;
				}
			}
		};
		dataManager.addDownListener(this);
	}
	
	/**
	 * Intent values win over saved ones: ids only when the intent array is non-empty, but pushId
	 * whenever there is an intent, falling back to 0 when the extra is absent.
	 */
	private void initIds(Bundle savedInstanceState){
		if (savedInstanceState != null) {
			String[] saveIds = savedInstanceState.getStringArray(BaseActivity.DATA1);
			pushId = savedInstanceState.getInt(BaseActivity.DATA_3);
			if(saveIds!=null&&saveIds.length>0){
				ids = saveIds;
			}
		}
		Intent intent = getIntent();
		if(intent!=null){
			String[] intentIds = intent.getStringArrayExtra(BaseActivity.DATA1);
			if(intentIds!=null&&intentIds.length>0){
				ids=intentIds;
			}
			pushId =  intent.getIntExtra(BaseActivity.DATA_3,0);
		}
		// With no ids from either source, the empty-data view is shown and getAppData does
		// nothing.
		if(ids==null){
			showErrorView(R.drawable.empt, "没有数据", false);
		}
	}

	private void initView(){
		recyclerView = (RecyclerView)findViewById(R.id.recyclerview);
		linearLayoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(linearLayoutManager); 
		recyclerView.setHasFixedSize(true);
		findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}});
	}
	
	private void getAppData(){
		if(ids!=null){
			setIsShowLoad(true);
			// A result object that is not a List fails at the cast; that and any other exception
			// in the handler end in the data-error view.
			dataManager.getAppinfoForServer(ids, new ResultCallback(){
				@Override
				public void onError(int errorCode, String msg) {
					setIsShowLoad(false);
					showErrorView();
				}
				@Override
				public void onSuccess(int SuccessCode, Object object) {
					try {
						setIsShowLoad(false);
						List<AppInfo> infos = (List<AppInfo>)object;
						if(infos!=null&&infos.size()>0){
							// Called before showList, so whatever it sets on the items is already
							// in place for the first bind.
							dataManager.setAppinfoStatu(infos,pushId);
							appList = infos;
							showList();
						}else{
							showErrorView(R.drawable.empt, "没有数据", false);
						}
					} catch (Exception e) {
						LogUtil.i(e.getLocalizedMessage(),e);
						showErrorView(R.drawable.empt, "数据异常", false);
					}
					// Runs on the error-free path too; a null object is logged as "null".
					LogUtil.i(String.valueOf(object));
				}});
		}
	}
	
	private void showList(){
		listAdaper = new AppListAdapter(appList,this,options);
		recyclerView.setAdapter(listAdaper);
	}

	@Override
	protected void tryAgain() {
		getAppData();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(ids!=null){
			outState.putStringArray(BaseActivity.DATA1, ids);
		}
		outState.putInt(BaseActivity.DATA_3, pushId);
	}
	
	@Override
	public void stateChange(AppInfo appinfo) {
		// Views are not touched here; the AppInfo goes through the Handler and is applied in
		// handleMessage.
		handler.sendMessage(handler.obtainMessage(UPDATEPBCODE,appinfo));
	}
	
	/**
	 * Only a row that is on screen is repainted. indexOf relies on AppInfo.equals to find the
	 * event's item in appList. The adapter position becomes a child index by subtracting the first
	 * visible position; for example, item 7 with item 5 first visible is child 2. A new
	 * MyViewHolder wraps that child only to reach its subviews for updateView. Exceptions are
	 * printed and swallowed.
	 */
	private void updateProgress(AppInfo appinfo) {
		int positionInAdapter = appList.indexOf(appinfo);
		try {
			if (positionInAdapter >= linearLayoutManager.findFirstVisibleItemPosition()
					&& positionInAdapter <= linearLayoutManager.findLastVisibleItemPosition()) {
				int positionInListView = positionInAdapter - linearLayoutManager.findFirstVisibleItemPosition();
				View itemView = recyclerView.getChildAt(positionInListView);
				AppListAdapter.MyViewHolder holder = new AppListAdapter.MyViewHolder(itemView);
				listAdaper.updateView(appinfo, holder);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		dataManager.removeListener(this);
	}
}
