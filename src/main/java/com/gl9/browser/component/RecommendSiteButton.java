/*
 * Shows one recommended site as a vertical stack of a 45 dp square logo button over a 45 by 18 dp
 * caption, and forwards taps on either child to one listener. bindSite fills the caption and loads
 * the logo with Picasso, first from its cache only and, if that fails, again with the default
 * network policy. Once either load delivers an image, the grey placeholder background is cleared.
 */
package com.gl9.browser.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gl9.browser.data.entity.RecommendSite;
import com.gl9.browser.util.UIHelper;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

public class RecommendSiteButton extends LinearLayout{

    private ImageButton siteButton;
    private TextView siteTitle;
    private RecommendSite site;
    /**
     * Both child click handlers share this field and read it at tap time, so it may be set before
     * or after bindSite; while it is null, taps are ignored.
     */
    private OnClickListener listener;

    public RecommendSiteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUI();
    }

    public RecommendSiteButton(Context context) {
        super(context);
        setupUI();
    }

    public void setListener(OnClickListener listener){
        this.listener = listener;
    }

    private void setupUI(){
        this.setOrientation(LinearLayout.VERTICAL);
        siteButton = new ImageButton(this.getContext());
        siteButton.setScaleType(ImageView.ScaleType.FIT_XY);
        // Grey placeholder that stays visible until a logo load succeeds and a success callback
        // makes it transparent.
        siteButton.setBackgroundColor(Color.rgb(220,220,220));
        siteButton.setPadding(0, 0, 0, 0);
        siteTitle = new TextView(this.getContext());
        siteTitle.setTextColor(Color.rgb(60, 60, 60));
        siteTitle.setGravity(Gravity.CENTER);
        siteTitle.setTextSize(11);

        siteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The view passed on is the tapped child, the image button here or the caption
                // below, never this layout itself.
                if(listener != null){
                    listener.onClick(v);
                }
            }
        });

        siteTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onClick(v);
                }
            }
        });

        // UIHelper converts dp to pixels for the display density, so both children keep a 45 dp
        // width on any screen.
        this.addView(siteButton, new LayoutParams(UIHelper.dpToPixel(getContext(), 45), UIHelper.dpToPixel(getContext(), 45)));
        this.addView(siteTitle, new LayoutParams(UIHelper.dpToPixel(getContext(), 45), UIHelper.dpToPixel(getContext(), 18)));
    }

    /**
     * Expects a non-null site with a logo string; calling it again rebinds the same children and
     * starts new loads into the same button.
     */
    public void bindSite(final RecommendSite site){
         this.site = site;

        if(siteTitle != null){
            siteTitle.setText(site.getTitle());
        }

        // Try the offline cache first, fall back to a network load on failure
        Picasso.with(getContext())
                .load(site.getLogo())
                .noFade()
                .fit()
                .networkPolicy(NetworkPolicy.OFFLINE)
                .into(siteButton, new Callback() {
                    @Override
                    public void onSuccess() {
                        siteButton.setBackgroundColor(Color.TRANSPARENT);
                    }

                    @Override
                    public void onError() {
                        // The retry drops the offline policy, so Picasso may fetch the logo over
                        // the network; fit() again scales it to the button's measured size.
                        Log.d("load fail", site.getLogo());
                        Picasso.with(getContext())
                                .load(site.getLogo())
                                .noFade()
                                .fit()
                                .into(siteButton, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        siteButton.setBackgroundColor(Color.TRANSPARENT);
                                    }

                                    // If the network load fails too, nothing changes and the grey
                                    // placeholder remains.
                                    @Override
                                    public void onError() {

                                    }
                                });
                    }
                });

    }
}
