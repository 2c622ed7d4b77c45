/*
 * Home screen panel that inflates the home page layout, paints it white and sets up a vertical
 * RecyclerView whose adapter is supplied later by loadData. setMainActivity also passes the
 * activity to the embedded search bar. isShown is redefined to mean only this view's own
 * visibility, and the toolbar reads it to decide where back and forward go.
 */
package com.gl9.browser.component;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.gl9.browser.MainActivity;
import com.gl9.browser.homepage.view.HomeListAdapter;
import com.gl9.cloudBrowser.R;

public class HomePage extends RelativeLayout
{
	private HomeListAdapter adapter;
	private ListView listView;
	
	MainActivity mainActivity;
	private MainWebView webView;

	
	
	public MainActivity getMainActivity()
	{
		return mainActivity;
	}

	/**
	 * The search bar is looked up by id on each call, so it must exist in the inflated home
	 * layout.
	 */
	public void setMainActivity(MainActivity mainActivity)
	{
		this.mainActivity = mainActivity;
		((TextSearchBar) this.findViewById(R.id.homeSearchBar)).setMainActivity(mainActivity);
	}

	public void setWebView(MainWebView webView)
	{
		this.webView = webView;
	}
	
	public MainWebView getWebView()
	{
		return this.webView;
	}
	
	public HomePage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		LinearLayout homePageLayout = (LinearLayout) LinearLayout.inflate(context,
				R.layout.home_page, null);
		this.addView(homePageLayout);
		
		this.setBackgroundColor(Color.WHITE);

		// The RecyclerView is found inside the layout added just above, so the inflate must come
		// before this lookup.
		homeList = (RecyclerView)this.findViewById(R.id.homeListView);
		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		homeList.setLayoutManager(layoutManager);
	}


	private HomeListAdapter homeListAdapter;
	private RecyclerView homeList;
	/**
	 * Each call creates a fresh adapter and replaces the old one, so the list is rebuilt from
	 * scratch. The activity passed in, not the field, is handed to the adapter.
	 */
	public void loadData(MainActivity mainActivity)
	{
		HomeListAdapter homeListAdapter = new HomeListAdapter( mainActivity );
		this.homeList.setAdapter( homeListAdapter );
	}
	
	@Override
	public boolean isShown()
	{
		// Unlike View.isShown, the visibility of ancestors is ignored, so a home page set to
		// VISIBLE counts as shown even inside a hidden parent.
		return this.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * Does nothing while homeList is null.
	 */
	public void scrollToTop()
	{
		if ( this.homeList != null )
		{
			this.homeList.scrollToPosition(0);
		}
	}
}
