/*
 * Home-page search row: a 234×36dp keyword field next to a 50×36dp button, laid out horizontally
 * and centred. Both a button click and the keyboard Search action call doGoogleSearch. That method
 * picks a URL, sends statistics events, loads the URL through the main activity and hides the
 * keyboard. setMainActivity must be called before any search, since the load dereferences
 * mainActivity.
 */
package com.gl9.browser.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gl9.browser.MainActivity;
import com.gl9.browser.data.interact.SearchDataInteractor;
import com.gl9.browser.util.DeviceInfo;
import com.gl9.browser.util.SettingManager;
import com.gl9.browser.util.StatisticsHelper;
import com.gl9.browser.util.UIHelper;
import com.gl9.cloudBrowser.R;

@SuppressLint("NewApi")
public class TextSearchBar extends LinearLayout {
		
	private EditText textSearchBar;
	private Button btnSearch;
	
	private MainActivity mainActivity;
	
	public MainActivity getMainActivity() {
		return mainActivity;
	}
	public void setMainActivity(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}
	
	public TextSearchBar(final Context context, AttributeSet attrs) {
		super(context, attrs);
		
		final TextSearchBar self = this;
		
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setGravity(Gravity.CENTER);
		this.setPadding(
				UIHelper.dpToPixel(context, 18), 
				UIHelper.dpToPixel(context, 8), 
				UIHelper.dpToPixel(context, 18), 
				0
		);
		
		textSearchBar = new EditText(context);
		textSearchBar.setFocusable(true);
		textSearchBar.setHint(R.string.enterKeyword);
		textSearchBar.setTextColor(Color.rgb(40, 40, 40));
		// The Search action set here is the only action the editor listener below consumes.
		textSearchBar.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		textSearchBar.setGravity(Gravity.CENTER_VERTICAL);
		textSearchBar.setSingleLine();
		textSearchBar.setSelectAllOnFocus(true);
		textSearchBar.setBackgroundResource(R.drawable.search_bar_bg);
		textSearchBar.setTextSize(14);
		textSearchBar.setPadding(UIHelper.dpToPixel(context, 8), 0, 0, 0);
		// Sizes are fixed in dp, so the row spans 284dp plus 36dp of side padding, whatever the
		// screen width.
		this.addView(
				textSearchBar, 
				new LinearLayout.LayoutParams(UIHelper.dpToPixel(context, 234), UIHelper.dpToPixel(context, 36))
		);
		
		btnSearch = new Button(context);
		btnSearch.setBackgroundResource(R.drawable.search_btn);
		btnSearch.setTextSize(12);
		btnSearch.setText(R.string.homeSearchButton);
		this.addView(
				btnSearch, 
				new LinearLayout.LayoutParams(UIHelper.dpToPixel(context, 50), UIHelper.dpToPixel(context, 36))
		);
		
		// 监听搜索按钮
		btnSearch.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				doGoogleSearch(textSearchBar.getText().toString());
			}
		});
		
		// 监听键盘回车
		textSearchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Any other action returns false and is left to the field's default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					doGoogleSearch(textSearchBar.getText().toString());
					return true;
				} else {
					return false;
				}
			}
		});
		
		
		textSearchBar.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				
			}
		});
		

	}
	
	/**
	 * An empty field loads a fixed home URL; otherwise the keyword becomes an encoded search
	 * query. Unlike the address bar, no dot check is made, so "example.com" is searched rather
	 * than opened.
	 */
	private void doGoogleSearch(String keywords) {
		
		String url = null;
		
		// Only an empty string counts as no keyword: "  " goes down the keyword path and is
		// encoded as "%20%20".
		if (keywords.length() == 0) {
			StatisticsHelper.sendEvent("Home Search", "Has Keyword", "NO", null);
			// Shares the one-time first-action flag with the address bar; whichever bar is used
			// first clears it.
			if (SettingManager.getSharedInstance().getFirstAction()) {
				StatisticsHelper.sendEvent("3.0 首次动作", "首页搜索", "(无关键字)");
				SettingManager.getSharedInstance().setFirstAction(false);
			}
			
			url = "https://www.google.com";
			
		} else {
			StatisticsHelper.sendEvent("Home Search", "Has Keyword", "YES", null);
			if (SettingManager.getSharedInstance().getFirstAction()) {
				StatisticsHelper.sendEvent("3.0 首次动作", "首页搜索", keywords);
				SettingManager.getSharedInstance().setFirstAction(false);
			}
			
			// For example "cats & dogs" is encoded to "cats%20%26%20dogs". The field is cleared
			// only in this branch, so an empty search leaves nothing to clear.
			url = "https://www.baidu.com/s?wd=" + Uri.encode(keywords);
			textSearchBar.setText("");
			
			SearchDataInteractor.recordData(keywords, DeviceInfo.countryCode, DeviceInfo.rid);
		}
		
		StatisticsHelper.sendEvent("3.0 链接分布", "首页搜索", url);
		StatisticsHelper.sendEvent("3.0 域名分布", "首页搜索", StatisticsHelper.getDomain(url));
		
		// The address bar passes false here while this bar passes true.
		mainActivity.loadURL(url, true);
		
		// Hides the keyboard using this row's window token after the load has been requested.
		InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.getWindowToken(), 0);		
		
	}

	
}
