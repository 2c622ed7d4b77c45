/*
 * Browser WebView that applies its settings, records each finished page in a history store, and
 * routes page events to a listener and the main activity. The chrome client moves full-screen
 * video into a separate container. The web client filters and rewrites navigations (market links,
 * user agent, initial scale) and sends analytics events. The download listener and the context
 * menu hand files and images to the download code. The activity, home page, video container and
 * listener are injected through setters after construction, and the video and context-menu paths
 * use mainActivity and videoContainer without null checks.
 */
package com.gl9.browser.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.gl9.browser.MainActivity;
import com.gl9.browser.download.BrowserDownloadManager;
import com.gl9.browser.download.NewDownloadTaskDialog;
import com.gl9.browser.history.HistoryDataSource;
import com.gl9.browser.history.SiteHistory;
import com.gl9.browser.util.BehaveHelper;
import com.gl9.browser.util.LogHelper;
import com.gl9.browser.util.PreferenceManager;
import com.gl9.browser.util.RateHelper;
import com.gl9.browser.util.StatisticsHelper;
import com.gl9.browser.util.UIHelper;
import com.gl9.cloudBrowser.R;

import java.io.InputStream;
import java.io.StringWriter;
import java.net.URI;
import java.sql.Date;
import java.util.Hashtable;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

public class MainWebView extends WebView implements View.OnCreateContextMenuListener
{
	/**
	 * Shared by all instances. The static block sets it when the class loads and updateDefaultUA
	 * recomputes it. It is applied on each navigation in shouldOverrideUrlLoading, not at
	 * construction.
	 */
	private static String defaultUA = "";
	private MainActivity mainActivity;
	/**
	 * Time in milliseconds of the last scroll step larger than 20 px; onScrollChanged uses it to
	 * skip events for 400 ms afterwards.
	 */
	private long lastTS;
	private HomePage homePage;
	private MainWebViewListener webViewListener;
	private boolean isFullScreen;
	private boolean isLoading;
	private boolean isHomePageShown = true;

	private HistoryDataSource dataSource;
	
	public boolean isLoading() {
		return isLoading;
	}

	public void setIsLoading(boolean isLoading) {
		this.isLoading = isLoading;
	}
	
	public static void updateDefaultUA ()
	{
		// The default here is -1, so any value other than 1, including an unset preference,
		// selects the mobile string built from the device release, manufacturer and model.
		int browseMode =  PreferenceManager.getSharedInstance().getInt("browseMode", -1);
		// 1 is the desktop browse mode
		if ( browseMode == 1) 
		{
			defaultUA = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_9_3) AppleWebKit/537.75.14 (KHTML, like Gecko) Version/7.0.3 Safari/7046A194A";
		} else {
			defaultUA = "Mozilla/5.0 (Android " +android.os.Build.VERSION.RELEASE + "; " +android.os.Build.MANUFACTURER +" " + android.os.Build.MODEL+") AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/30.0.0.0 Mobile Safari/537.36 SurfBrowser/3.0";
		}
	}

	static
	{
		updateDefaultUA();
	}
	
	public void setVideoContainer(FrameLayout videoContainer)
	{
		this.videoContainer = videoContainer;
	}

	public HomePage getHomePage()
	{
		return homePage;
	}
	
	public MainWebViewListener getWebViewListener()
	{
		return webViewListener;
	}

	public void setWebViewListener(MainWebViewListener webViewListener)
	{
		this.webViewListener = webViewListener;
	}

	public void setHomePage(HomePage homePage)
	{
		this.homePage = homePage;
	}

	public MainActivity getMainActivity()
	{
		return mainActivity;
	}

	public void setMainActivity(MainActivity mainActivity)
	{
		this.mainActivity = mainActivity;
	}

	public boolean isFullScreen()
	{
		return isFullScreen;
	}

	public void setFullScreen(boolean isFullScreen)
	{
		this.isFullScreen = isFullScreen;
	}
	
	public boolean isHomePageShown()
	{
		return isHomePageShown;
	}

	public void setHomePageShown( boolean isHomePageShown )
	{
		this.isHomePageShown = isHomePageShown;
	}	

	@Override
	public void goBack()
	{
		super.goBack();
	}

	/**
	 * A non-null videoView marks full-screen playback in progress. It is set in onShowCustomView
	 * and cleared in hideFullScreenVideo.
	 */
	public Boolean isFullScreenVideoPlaying()
	{
		return this.videoView != null;
	}

	// Functions for full screen video playing
	private View videoView;
	private WebChromeClient.CustomViewCallback videoCallback;
	private FrameLayout videoContainer;
	

	public Bitmap getScreenshot(WebView webView)
	{
		// Measures with unspecified specs, then lays the given view out at its current width and
		// 150 dp height before drawing it into the drawing cache that the bitmap is created from.
		webView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		webView.layout(0, 0, webView.getWidth(), UIHelper.dpToPixel(this.getContext() , 150));
		
		webView.setDrawingCacheEnabled(true);
		webView.buildDrawingCache();
		
		return Bitmap.createBitmap(webView.getDrawingCache());
	}
	private String videoJS;

	public MainWebView(final Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		Log.e("main web", "init");
		
		// The stream is closed by try-with-resources. If video.js cannot be read, the exception is
		// only logged and videoJS stays null.
		try (InputStream stream = context.getAssets().open("video.js"))
		{
			StringWriter writer = new StringWriter();
			IOUtils.copy(stream, writer);
			this.videoJS = writer.toString();
			
		} catch (Exception ex)
		{
			Log.e("video js ex", ex.getMessage());
		}
		
		// The history source is opened once here and every finished page load writes to it, until
		// destroy closes it.
		dataSource = new HistoryDataSource(context);
		dataSource.open();

		final MainWebView self = this;
		WebSettings settings = this.getSettings();
		settings.setJavaScriptEnabled( true);
		settings.setJavaScriptCanOpenWindowsAutomatically( true);
		settings.setAppCacheEnabled( true);
		settings.setSaveFormData( true);
		settings.setBuiltInZoomControls( true);
		settings.setDisplayZoomControls( false);
		settings.setPluginState( WebSettings.PluginState.ON );
		settings.setCacheMode( WebSettings.LOAD_DEFAULT);
		settings.setLoadWithOverviewMode( true);
		settings.setUseWideViewPort( true);
		settings.setDomStorageEnabled( true);

		this.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onShowCustomView(View view, CustomViewCallback callback)
			{
				// Only one custom view is held at a time; a second request is dismissed at once
				// through its own callback.
				if (videoView != null)
				{
					callback.onCustomViewHidden();
					return;
				}

				videoView = view;
				videoCallback = callback;
				Log.e("show custom view", "show");
				videoContainer.setVisibility(View.VISIBLE);
				videoContainer.addView(videoView);
				// The window goes full screen while the video plays. hideFullScreenVideo clears
				// this flag again.
				mainActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}

			@Override
			public void onHideCustomView()
			{
				hideFullScreenVideo();
			}			
			

			@Override
			public void onProgressChanged(WebView view, int newProgress)
			{
				super.onProgressChanged(view, newProgress);
				// Progress is forwarded only when a listener is set; the default handling runs
				// first either way.
				if ( webViewListener != null )
					webViewListener.onProgressChanged( view, newProgress);
			}			
		});

		this.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url)
			{
				// Any URL not starting with http, such as mailto:, is swallowed, because returning
				// true without a load leaves the page unchanged. https URLs pass this check
				// because they also start with http.
				if ( url.startsWith("http") == false)
				{
					return true;
				}
		
				// The listener hears of the URL before the market check, so market links also
				// reach onURLChanged.
				if (webViewListener != null)
					webViewListener.onURLChanged(url);
				
				try
				{
					if ( RateHelper.getSharedInstance().isMarketURL( url ) )
					{
						RateHelper.getSharedInstance().openMarketURL(url, context);
						
						StatisticsHelper.sendEvent( "1.3: Google Play links", url, "", null);
						StatisticsHelper.sendEvent( "1.3: Google Play links proportion", "YES", "",null);

						// Returning true keeps the WebView from loading the market URL as well,
						// since it is opened externally.
						return true;
					} else {
						
						Log.e("is market link", "false");
						StatisticsHelper.sendEvent( "1.3: Google Play links proportion", "NO", "",null);

					}
				} catch (Exception ex)
				{
					// If the market check throws, the exception is only logged and the URL goes on
					// to a normal load below.
					Log.e("ex", ex.getMessage());
				}
				
				// iCloud pages get a desktop user agent and a 20 percent initial scale. All other
				// pages get 100 percent and defaultUA, so the agent switches back once the user
				// leaves iCloud.
				if (url.startsWith("https://www.icloud.com"))
				{
					view.setInitialScale(20);
					view.getSettings().setUserAgentString("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_9_3) AppleWebKit/537.75.14 (KHTML, like Gecko) Version/7.0.3 Safari/7046A194A");
				} else {					
					view.setInitialScale(100);
					view.getSettings().setUserAgentString( defaultUA );
					
					StatisticsHelper.sendEvent("3.0 默认 UA", defaultUA);
					
					// 2 is the mobile browse mode, 1 the desktop one
					if ( PreferenceManager.getSharedInstance().getInt("browseMode", 2) == 1)
					{
						StatisticsHelper.sendEvent("3.1 浏览模式", "桌面模式");
					} else {
						StatisticsHelper.sendEvent("3.1 浏览模式", "手机模式");
					}
				}	
				
				StatisticsHelper.sendEvent("3.0 WebView 链接访问", url);
				StatisticsHelper.sendEvent("3.0 WebView 域名访问", StatisticsHelper.getDomain( url));
				
				// This view loads the URL itself and returns true, so every http navigation gets
				// the scale and user agent set above.
				view.loadUrl(url);
				return true;
			}

			
			@Override
			public void onLoadResource(WebView view, String url)
			{
				super.onLoadResource(view, url);
			}
			
			public String getDomainName(String url){
				try
				{
				    URI uri = new URI(url);
				    String domain = uri.getHost();
				    return domain.startsWith("www.") ? domain.substring(4) : domain;
				} catch (Exception ex)
				{
					return null;
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				// Brings the address bar and toolbar back at the start of each load.
				if ( self.mainActivity != null  )
					self.mainActivity.showAddressAndTool();
			
				if (webViewListener != null)
					webViewListener.onPageStarted(url);
				// Stays true until onPageFinished resets it.
				self.setIsLoading( true);
				LogHelper.log( "loading start " + url);
				
				super.onPageStarted(view, url, favicon);
				
				StatisticsHelper.sendEvent("1.3: Site Access", getDomainName(url), "", null);
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				self.setIsLoading( false);
				
				if ( url.startsWith("https://www.icloud.com/") || url.startsWith("http://www.icloud.com/"))
				{
					// Injected scripts shrink the page body to half and the first iframe's body to
					// 35 percent after each iCloud page finishes loading.
					view.loadUrl("javascript:document.body.style.zoom = 0.5;");
					view.loadUrl("javascript:" + "document.getElementsByTagName('iframe')[0].contentWindow.document.body.style.zoom = 0.35;");
					
					StatisticsHelper.sendEvent("2.9.1 iCloud 访问情况", url);
				}
				
				Hashtable<String, String> evt = new Hashtable<String, String>();
				evt.put( "url", url);
				BehaveHelper.sharedInstance().sendEvent("pageload", evt);

				LogHelper.log("page load finished: " + url);
				
				// Every call here adds one history row with an access count of 1 and the current
				// time, including repeat visits. Any merging of repeats is left to addHistory.
				SiteHistory history = new SiteHistory();
				history.setUrl( url);
				history.setTitle( view.getTitle());
				history.setLastUpdate( new java.sql.Date( new java.util.Date().getTime()));
				history.setAccessCount( 1);
				dataSource.addHistory( history);
					
				super.onPageFinished(view, url);
				if (webViewListener != null)
					webViewListener.onPageFinished(url);
				
				if (url.contains("m.ebay.com/itm"))
				{
					StatisticsHelper.sendEvent("2.9 ebay link", url);
				}
				
				StatisticsHelper.sendEvent("2.9.3 链接访问", url);
			}

		});

		// Installed with the clients, so a download opened directly, before any link tap, is
		// offered too.
		this.setDownloadListener( new DownloadListener ()
		{
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
			{
				// The file name comes from the Content-Disposition header or the URL, and the size
				// text is computed from contentLength.
				NewDownloadTaskDialog.show(self.mainActivity, url, NewDownloadTaskDialog.extractFileName(contentDisposition,  url), NewDownloadTaskDialog.calcFileSize(contentLength));			
			}
		});

		this.setOnCreateContextMenuListener( this );		
	}
	
	/**
	 * Closes the history source opened in the constructor.
	 */
	@Override
	public void destroy()
	{
		dataSource.close();
		super.destroy();
	}

	public void hideFullScreenVideo()
	{
		// Also handles the case where no video is shown: the container is hidden and the flag
		// cleared, while the view and callback steps are skipped when null. Each reference is
		// nulled after use, so a second call does not notify the callback again.
		videoContainer.setVisibility(View.GONE);
		if (videoView != null)
		{
			videoContainer.removeView(videoView);
			videoView = null;
		}
		if (videoCallback != null)
		{
			videoCallback.onCustomViewHidden();
			videoCallback = null;
		}
		mainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);		
	}
	
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
		
		// Events within 400 ms of the last recorded large scroll return early. A step of more than
		// 20 px in either direction records a new time; for example, t 500 after oldt 470 is a
		// step of 30. Smaller steps record nothing.
		if ( System.currentTimeMillis() - lastTS < 400 )
		{
			return;
		}
		
		if (mainActivity != null)
		{
			if ( (t - oldt ) > 20 )
			{
				lastTS = System.currentTimeMillis();
			} else if ( ( t - oldt) < -20 )
			{
				lastTS = System.currentTimeMillis();
			}
		}
	}

	

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		final WebView.HitTestResult result = getHitTestResult();

        // The menu_webview items are inflated into every context menu, and the header title is the
        // hit-test extra, such as the link or image URL.
        MenuInflater popupMenu = mainActivity.getMenuInflater();
        popupMenu.inflate(R.menu.menu_webview, menu);
      
		menu.setHeaderTitle(result.getExtra());
		// Save Image is offered only when the target is an image.
		if (result.getType() != WebView.HitTestResult.IMAGE_TYPE && result.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)
			return;
		menu.add(0, 1, 0, "Save Image").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
		{
			@Override
			public boolean onMenuItemClick(MenuItem item)
			{
				String imageUrl = result.getExtra();

				BrowserDownloadManager.getSharedInstance().addTask( imageUrl, /*url*/ FilenameUtils.getBaseName( imageUrl ) /* filename */);
				
				// The download toast is skipped when no activity is set, but the task is still
				// queued and the events sent.
				if ( mainActivity != null )
				    mainActivity.showDownloadToast();
			
				BehaveHelper.sharedInstance().sendEvent("saveimage", "imageurl", imageUrl);
				
				StatisticsHelper.sendEvent("4.7 保存图片", imageUrl);
				return true;
			}
		});
	}
}
