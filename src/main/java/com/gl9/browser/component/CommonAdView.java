/*
 * Wraps an ad banner in a LinearLayout, so callers hold the same view type whatever the ad type.
 * createByAdType builds the wrapper and adds a banner AdView only for AD_ADMOB. loadAd and
 * onLoadFinished act only when the held view is an AdView, so for any other type they do nothing.
 */
package com.gl9.browser.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.gl9.browser.util.SettingManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class CommonAdView extends LinearLayout
{
	private View adView;

	public void setAdView(View view)
	{
		this.adView = view;
	}
	
	/**
	 * Any type other than AD_ADMOB returns an empty wrapper whose adView stays null.
	 */
	public static CommonAdView createByAdType(int adType, Context context)
	{
		CommonAdView commonAdView = new CommonAdView( context );
		if ( adType == SettingManager.AD_ADMOB )
		{
			AdView admob = new AdView(context);
			admob.setAdUnitId( "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
			admob.setAdSize( AdSize.BANNER);
			
			// The banner fills the wrapper, and setAdView keeps it so that loadAd and
			// onLoadFinished can reach it.
			commonAdView.addView( admob, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			commonAdView.setAdView( admob);
			
		} else if ( adType == SettingManager.AD_INMOBI )
		{
			// no ad view is created for this type
		}
		return commonAdView;
	}
	
	public CommonAdView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public CommonAdView(Context context)
	{
		super(context);
	}
	
	public void loadAd()
	{
		if ( adView != null && adView instanceof AdView)
		{
			AdRequest adRequest = new AdRequest.Builder().build();
			((AdView)adView).loadAd( adRequest );
		}
	}
	
	/**
	 * Replaces any listener already set on the banner. The callback runs when an ad loads, and a
	 * null listener is ignored.
	 */
	public void onLoadFinished(final CommonAdViewListener listener)
	{
		if ( adView != null && adView instanceof AdView)
		{
			((AdView)adView).setAdListener(new AdListener()
			{
				@Override
				public void onAdLoaded()
				{
					if ( listener != null )
					{
						listener.adLoaded();
					}
				}
			});
		}
	}
}
