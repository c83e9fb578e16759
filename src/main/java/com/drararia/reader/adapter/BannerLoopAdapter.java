/*
 * Drives an auto-looping ad banner above a list. The constructor registers on RxBus and requests
 * the ads for one ad id. When the bus delivers the "adResult" event, adResult looks the ads up
 * again, shows or hides the banner pager, and shifts the list's top padding to match. Until that
 * happens getRealCount is zero, so no pages are built.
 */
package com.drararia.reader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drararia.ad.AdManager;
import com.drararia.ad.bean.AdItem;
import com.drararia.ad.bean.Ads;
import com.drararia.custom_library.bus.BusMethad;
import com.drararia.custom_library.bus.RxBus;
import com.drararia.reader.R;
import com.drararia.reader.utils.ImageOptions;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.LoopPagerAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BannerLoopAdapter extends LoopPagerAdapter {
   private Context mContext;
    private Ads ads;
    private int adId = 0;
    private RecyclerView mRecyclerView;
    public BannerLoopAdapter(Context context, RollPagerView viewPager,int adId,RecyclerView recyclerView) {
        super(viewPager);
        this.adId=adId;
        this.mContext=context;
        this.mRecyclerView=recyclerView;
        RxBus.get().register(this);
        AdManager.getInstance().requestAd(this,new int[]{adId});
    }

    /**
     * Runs on the bus event "adResult". A banner is shown only when the ad set exists, its switch
     * is on, and it has at least one item. Showing it also bumps loaclCount and hands the ad set
     * back to AdManager.
     */
    @BusMethad(id="adResult")
    private void adResult(Object... params){
        ads= AdManager.getInstance().getAdById(adId);
        if (ads!=null&&ads.adSwitch&&ads.ads!=null&&ads.ads.size()>0){
            mViewPager.setVisibility(View.VISIBLE);
            // Top padding equal to the banner height keeps the list from starting under the
            // banner; the else branch resets it to zero when the banner is hidden.
            mRecyclerView.setPadding(0,mContext.getResources().getDimensionPixelSize(R.dimen.s_ad_height),0,0);
            this.notifyDataSetChanged();
            ads.loaclCount++;
            AdManager.getInstance().updateAdS(ads);
        }else{
            mViewPager.setVisibility(View.GONE);
            mRecyclerView.setPadding(0,0,0,0);
        }
    }
    @Override
    public View getView(ViewGroup container, int position) {
        ImageView view = new ImageView(container.getContext());
        // position is an index into ads.ads, from 0 to getRealCount() - 1.
        final AdItem adItem = ads.ads.get(position);
        ImageLoader.getInstance().displayImage(adItem.icon,view, ImageOptions.getDisOptions(0,0));
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdManager.getInstance().startAdActivity(mContext,adId,adItem);
            }
        });
        return view;
    }

    @Override
    public int getRealCount() {
        return (ads!=null&&ads.ads!=null) ? ads.ads.size() : 0;
    }
}
