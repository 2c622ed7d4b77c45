/*
 * Bottom navigation bar with back, forward, menu, tabs and home buttons, built from an inflated
 * grid layout. Each click handler sends an analytics event and then delegates to the MainActivity
 * given through setMainActivity; all but the menu button hide the menu first. The back, forward
 * and home handlers then call updateToolbarStatus, so the enabled states follow the WebView and
 * HomePage passed to the setters. Those setters must run before any click, because the handlers
 * use mainActivity, webView, homePage and menuView without null checks.
 */
package com.gl9.browser.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gl9.browser.MainActivity;
import com.gl9.browser.util.StatisticsHelper;
import com.gl9.cloudBrowser.R;

public class BottomToolBar extends LinearLayout
{
	private MainActivity mainActivity;
	private WebView webView;
	private ImageButton btnBack;
	private ImageButton btnMenu;
	private ImageButton btnForward;
	private ImageButton btnTabs; 
	private ImageButton btnHome;
	private MenuView menuView;
	private HomePage homePage;
	
	public MainActivity getMainActivity()
	{
		return mainActivity;
	}
	public void setMainActivity(MainActivity mainActivity)
	{
		this.mainActivity = mainActivity;
	}
	public void setMenuView(MenuView menuView)
	{
		this.menuView = menuView;
	}
	
	public MenuView getMenuView()
	{
		return this.menuView;
	}
	public void setHomePage(HomePage homePage)
	{
		this.homePage = homePage;
	}
	public HomePage getHomePage()
	{
		return homePage;
	}
	
	public void setWebView(WebView webView)
	{
		this.webView = webView;
	}
	
	/**
	 * Chooses button states from two cases. While the home page is visible, back and home are
	 * disabled, and forward is enabled only if the WebView already holds a URL, so forward can
	 * return to that page. Otherwise back and home are enabled and forward follows canGoForward.
	 * Tabs and menu are enabled in both cases.
	 */
	public void updateToolbarStatus()
	{
		if (this.homePage != null && this.homePage.isShown() )
		{
			btnBack.setEnabled( false);
			if (this.webView != null && this.webView.getUrl() != null)
			{
				btnForward.setEnabled(  true);
			} else {
				btnForward.setEnabled(  false);
			}
			btnHome.setEnabled(  false);
			btnTabs.setEnabled(  true);
			btnMenu.setEnabled(  true);
		} else {
			
			btnBack.setEnabled(true);
			if (this.webView != null && this.webView.canGoForward())
			{
				btnForward.setEnabled( true);
			} else {
				btnForward.setEnabled( false);
			}
			
			btnHome.setEnabled(true);
			btnTabs.setEnabled(true);
			btnMenu.setEnabled(true);
		}
	}

	
	public BottomToolBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		this.setOrientation(LinearLayout.VERTICAL);

		 // The layout must contain every button id looked up below, or the casts and
		 // setOnClickListener calls fail while the bar is being built.
		 GridLayout mainPart = (GridLayout) View.inflate(context, R.layout.bottom_tool_bar, null);
		 this.addView(mainPart, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		 
		btnBack = (ImageButton) this.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				StatisticsHelper.sendEvent("底部工具条点击情况", "后退", null, null);
				mainActivity.hideMenu();
				// With no back history the home page is shown instead, so pressing back on the
				// first page leads home. The address bar and button states are refreshed
				// afterwards in either case.
				if ( webView.canGoBack() )
				{
					webView.goBack();
				} else {
					mainActivity.showHomePage();
				}
				mainActivity.updateAddressBar();
				updateToolbarStatus();
			}
		});

		btnForward = (ImageButton) this.findViewById(R.id.btnForward);
		btnForward.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				StatisticsHelper.sendEvent("底部工具条点击情况", "前进", null, null);
				mainActivity.hideMenu();
				// From the home page, forward only hides it and reveals the page still loaded in
				// the WebView; it does not navigate.
				if ( homePage.isShown()  )
				{
					mainActivity.hideHomePage();
				} else {
					webView.goForward();
				}
				updateToolbarStatus();

			}
		});

		btnMenu = (ImageButton) this.findViewById(R.id.btnMenu);
		btnMenu.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				StatisticsHelper.sendEvent("底部工具条点击情况", "菜单", null, null);
				// Toggles the menu by reading the menu view's current visibility to choose hide or
				// show.
				if (menuView.getVisibility() == View.VISIBLE)
				{
					mainActivity.hideMenu();
				} else {
					mainActivity.showMenu();
				}
			}
		});

		btnHome = (ImageButton) this.findViewById(R.id.btnHome);
		btnHome.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				StatisticsHelper.sendEvent("底部工具条点击情况", "首页", null, null);
				mainActivity.hideMenu();
				// Does nothing while the home page is already visible. The explicit enables below
				// are then recomputed by updateToolbarStatus, which enables forward only when the
				// WebView holds a URL.
				if (homePage.getVisibility() != View.VISIBLE)
				{
					mainActivity.showHomePage();
					btnBack.setEnabled(false);
					btnForward.setEnabled(true);

					mainActivity.updateAddressBar();
					updateToolbarStatus();
				}
			}
		});

		btnTabs = (ImageButton) this.findViewById(R.id.btnTabs);
		btnTabs.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				// Hides the menu before opening the tab manager, so the two never overlap.
				mainActivity.hideMenu();
				StatisticsHelper.sendEvent("底部工具条点击情况", "全屏", null, null);
				mainActivity.showTabManager();
			}
		});
	}
}
