/*
 * Address bar that stacks a 2dp progress strip, a single-line URL field, a 22dp state icon and two
 * right-aligned buttons (clear and refresh) inside one frame. On Go, the typed text is turned into
 * a URL or a search URL and loaded through the main activity. bindWebView hooks the page events:
 * start and finish rewrite the field from savedUrl, and progress moves the strip. updateUIStatus
 * is rerun from those events and from focus changes to decide which overlay is visible.
 * setHomePage, bindShadowView, bindWebView and setMainActivity must all be called before any input
 * or page event, because the handlers dereference those fields without null checks.
 */
package com.gl9.browser.component;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.net.Uri;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gl9.browser.MainActivity;
import com.gl9.browser.data.interact.SearchDataInteractor;
import com.gl9.browser.util.DeviceInfo;
import com.gl9.browser.util.LogHelper;
import com.gl9.browser.util.SettingManager;
import com.gl9.browser.util.StatisticsHelper;
import com.gl9.browser.util.UIHelper;
import com.gl9.cloudBrowser.R;

public class TextAddressBar extends FrameLayout {

	private ProgressBar progressBar = null;
	private EditText addressText = null;

	private ImageButton btnClear = null;
	private ImageButton btnRefresh = null;
	private ImageView imageState = null;

	/**
	 * Last URL loaded or submitted, written back into the field by restoreAddressText; null until
	 * the first page event or submission.
	 */
	private String savedUrl = null;
	
	private HomePage homePage;
	private SuggestionView suggestionView;
	
	public HomePage getHomePage() {
		return homePage;
	}
	public void setHomePage(HomePage homePage) {
		this.homePage = homePage;
	}

	private MainWebView webView;
	private View shadowView;
	
	private MainActivity mainActivity;
	
	
	public void setMainActivity(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	
	public void setSuggestionView(SuggestionView suggestionView) {
		this.suggestionView = suggestionView;
	}

	public TextAddressBar(final Context context, AttributeSet attrs) {
		super(context, attrs);

		final TextAddressBar self = this;

		progressBar = new ProgressBar(context, null,
				android.R.style.Widget_ProgressBar_Horizontal);
		// The drawable is clipped from the left edge, so the visible width follows the progress;
		// max 100 matches the web view's 0 to 100 percentage.
		progressBar.setProgressDrawable(new ClipDrawable(getResources()
				.getDrawable(R.drawable.address_progress_bar),
				Gravity.LEFT, ClipDrawable.HORIZONTAL));
		progressBar.setIndeterminate(false);
		LayoutParams progressBarLP = new LayoutParams(LayoutParams.MATCH_PARENT,
				UIHelper.dpToPixel(context, 2).intValue());
		progressBarLP.gravity = Gravity.BOTTOM;
		addView(progressBar, progressBarLP);
		progressBar.setMax(100);
		progressBar.setProgress(0);

		addressText = new AddressEditText(context);
		addressText.setFocusable(true);
		addressText.setHint(R.string.enterUrl);
		addressText.setImeOptions(EditorInfo.IME_ACTION_GO);
		addressText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
		addressText.setSingleLine();
		addressText.setSelectAllOnFocus(true);
		addressText.setBackgroundResource(android.R.color.transparent);
		addressText.setTextSize(14);
		addressText.setPadding(15, 3, 5, 0);
		LayoutParams addressTextFLP = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The 30dp left margin clears the state icon, which spans 8dp to 30dp; the 45dp right
		// margin leaves room for the clear and refresh buttons.
		addressTextFLP.setMargins(UIHelper.dpToPixel(context, 30),
				UIHelper.dpToPixel(context, 5),
				UIHelper.dpToPixel(context, 45),
				UIHelper.dpToPixel(context, 5));
		addView(addressText, addressTextFLP);

		imageState = new ImageView(context);
		LayoutParams imageStateFLP = new LayoutParams(
				UIHelper.dpToPixel(context, 22),
				UIHelper.dpToPixel(context, 22));
		imageStateFLP.setMargins(UIHelper.dpToPixel(context, 8),
				UIHelper.dpToPixel(context, 11),
				UIHelper.dpToPixel(context, 0),
				UIHelper.dpToPixel(context, 5));
		imageState.setImageResource(R.drawable.ic_search);
		addView(imageState, imageStateFLP);

		// 监听搜索按钮
		addressText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			// Both UNSPECIFIED and GO are accepted; UNSPECIFIED is 0, the same value (IME_NULL)
			// the field reports for Enter from a hardware key. Returning true consumes the action.
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				Log.e("action ID", "id: " + actionId);
				StatisticsHelper.sendEvent("3.8 地址栏 Action ID", actionId + "");

				switch (actionId) {
				case EditorInfo.IME_ACTION_UNSPECIFIED:
				case EditorInfo.IME_ACTION_GO:

					// Focus moves to the web view first, so the field loses focus and its focus
					// listener hides the keyboard.
					self.webView.requestFocus();

					String str = addressText.getText().toString();
					String s = null;

					// Handles url or search keywords
					if (str.split("\\.").length >= 2) {
						s = handleUrl(str);
						StatisticsHelper.sendEvent("3.2 地址栏输入(关键字 or URL)",
								"url", str);							
					} else {
						// Uri.encode escapes the query, e.g. "hello world" becomes
						// "hello%20world".
						s = "https://www.baidu.com/s?wd=" + Uri.encode(str);
						StatisticsHelper.sendEvent("3.2 地址栏输入(关键字 or URL)",
								"关键字", str);
						SearchDataInteractor.recordData(str, DeviceInfo.countryCode, DeviceInfo.rid);							
					}

					mainActivity.loadURL(s, false);
					
					// Saved right away, so the submitted URL is what restoreAddressText puts back
					// even before onPageStarted reports the real one.
					savedUrl = s;

					// 收起软键盘
					self.clearFocus();
					
					// The first-action flag is shared through SettingManager with the home search
					// bar, so only the first input from either bar sends this event.
					if (SettingManager.getSharedInstance().getFirstAction()) {
						StatisticsHelper.sendEvent("3.0 首次动作", "用户地址栏输入", s);
						SettingManager.getSharedInstance().setFirstAction(false);
					}
					
					StatisticsHelper.sendEvent("3.0 链接分布", "用户地址栏输入", s);
					StatisticsHelper.sendEvent("3.0 域名分布", "用户地址栏输入", StatisticsHelper.getDomain(s));
					StatisticsHelper.sendEvent("urlType", "keyboardGo", s, null);

					return true;
				}

				return false;
			}
		});
		
		// Every change runs a new suggestion search, including programmatic setText calls from
		// restoreAddressText and clearAddressText.
		addressText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (suggestionView != null) {
					suggestionView.reSearch(s.toString());
				}
			}
		});

		addressText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				// The new focus state is passed in explicitly, so the overlays follow the field's
				// focus.
				self.updateUIStatus(hasFocus);

				if (!hasFocus) {
					InputMethodManager imm = (InputMethodManager) self
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(self.getWindowToken(), 0);
				}

			}
		});

		// 清空地址输入框按钮
		btnClear = new ImageButton(context);
		// The clear and refresh buttons share the same right-aligned slot; updateUIStatus never
		// shows both at once.
		btnClear.setImageResource(R.drawable.address_btn_close);
		btnClear.setBackgroundResource(android.R.color.transparent);
		btnClear.setVisibility(View.INVISIBLE);
		LayoutParams btnClearFLP = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		btnClearFLP.gravity = Gravity.RIGHT;
		btnClearFLP.setMargins(0, UIHelper.dpToPixel(context, 1), 0, 0);
		addView(btnClear, btnClearFLP);

		// 刷新按钮
		btnRefresh = new ImageButton(context);
		btnRefresh.setImageResource(R.drawable.address_btn_refresh);
		btnRefresh.setBackgroundResource(android.R.color.transparent);
		btnRefresh.setVisibility(View.INVISIBLE);
		LayoutParams btnRefreshFLP = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		btnRefreshFLP.gravity = Gravity.RIGHT;
		btnRefreshFLP.setMargins(0, UIHelper.dpToPixel(context, 1), 0, 0);
		addView(btnRefresh, btnRefreshFLP);

		// 监听清空按钮
		btnClear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rather than emptying the field, this puts savedUrl back (when the home page is
				// hidden) and hands focus to the web view.
				self.restoreAddressText();
				self.clearFocus();
				self.addressText.clearFocus();
				self.webView.requestFocus();
			}
		});

		// 监听刷新按钮
		btnRefresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				self.webView.reload();
			}
		});

	}

	/**
	 * Hides the keyboard and returns focus to the page; webView must already be bound.
	 */
	public void unSelect() {
		InputMethodManager imm = (InputMethodManager) this.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.getWindowToken(), 0);

		this.addressText.clearFocus();
		this.webView.requestFocus();
	}

	public String handleUrl(String url) {
		if (url.matches(".+?:\\/\\/.+")) {
			return url;
		} else {
			return "http://" + url;
		}
	}

	public void updateUIStatus() {
		updateUIStatus(false);
	}

	/**
	 * The no-argument form passes false, so it relies only on the field's current focus.
	 */
	public void updateUIStatus(boolean hasFocus) {

		if (addressText.isFocused() || hasFocus) {
			// 获得焦点时
			progressBar.setVisibility(View.INVISIBLE);
			btnRefresh.setVisibility(View.INVISIBLE);
			// shadowView must be bound via bindShadowView before any focus change.
			shadowView.setVisibility(View.VISIBLE);
			
			// Clear is offered only when there is text to act on.
			if (addressText.getText().length() > 0) {
				btnClear.setVisibility(View.VISIBLE);
			} else {
				btnClear.setVisibility(View.INVISIBLE);
			}
			
		} else {
			shadowView.setVisibility(View.INVISIBLE);
			// 不是获得焦点时
			btnClear.setVisibility(View.INVISIBLE);

			// homePage must be set; while it is shown, neither the refresh button nor the progress
			// strip appears.
			if (homePage.isShown()) {
				// 如果home page显示，不管是刷新、进度条一律取消
				btnRefresh.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.INVISIBLE);
			} else {
				progressBar.setVisibility(View.VISIBLE);
				// Refresh takes the button slot only when no load is running.
				if (!webView.isLoading()) {
					btnRefresh.setVisibility(View.VISIBLE);
				} else {
					btnRefresh.setVisibility(View.INVISIBLE);
				}
			}

		}

	}

	public void bindWebView(MainWebView webView) {
		this.webView = webView;

		// Replaces any listener previously set on this web view, so only the most recently bound
		// bar receives its events.
		this.webView.setWebViewListener(new MainWebViewListener() {

			@Override
			public void onPageStarted(String url) {

				LogHelper.log("log page start " + url);
				savedUrl = url;

				// The URL is written only when the home page is hidden; updateUIStatus then
				// recomputes the overlays.
				restoreAddressText();
				updateUIStatus();
			}

			@Override
			public void onPageFinished(String url) {

				savedUrl = url;

				restoreAddressText();
				updateUIStatus();
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// A finished load resets the strip to 0, so a completed page leaves no bar drawn.
				if (newProgress >= 100) {
					progressBar.setProgress(0);
				} else {
					progressBar.setProgress(newProgress);
				}
				updateUIStatus();
			}

			@Override
			public void onTitleChanged(String url) {
			}

			@Override
			public void onURLChanged(String url) {
			}
		});

	}

	public void clearAddressText() {
		addressText.setText("");
	}

	/**
	 * Does nothing while savedUrl is null, when homePage is unset, or while the home page is
	 * visible, so the home page field keeps its hint.
	 */
	public void restoreAddressText() {
		if (savedUrl != null) {
			if (homePage != null && homePage.getVisibility() != View.VISIBLE) {
				addressText.setText(savedUrl);
			}
		}
	}

	public void bindShadowView(View shadowView) {
		this.shadowView = shadowView;
	}

	/**
	 * Uses the outer class's webView, which must be bound before Back is pressed while the field
	 * has focus.
	 */
	class AddressEditText extends EditText {

		public AddressEditText(Context context) {
			super(context);
		}

		@Override
		public boolean onKeyPreIme(int keyCode, KeyEvent event) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				clearFocus();
				webView.requestFocus();
				// Back is taken before the IME sees it, so the field loses focus and the page gets
				// focus.
				return true; // 因为ime状态而将back事件消费掉
			}
			return super.onKeyPreIme(keyCode, event);
		}

	}

}
