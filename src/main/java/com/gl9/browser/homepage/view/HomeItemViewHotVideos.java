/*
 * Builds the hot-videos home card. setupView inflates the card layout into this view and
 * immediately calls load. load asks the shared VideoDAO for items, and its success callback
 * refills the videoList row with at most five inflated buttons showing title, duration and image.
 * Because load runs from the constructor, setMainActivity can only be called afterwards, but the
 * click handler reads the field at click time, so a later set still takes effect.
 */
package com.gl9.browser.homepage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gl9.browser.MainActivity;
import com.gl9.browser.data.dao.imp.VideoDAO;
import com.gl9.browser.data.dao.imp.VideoDAOCallback;
import com.gl9.browser.data.entity.VideoItem;
import com.gl9.cloudBrowser.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

public class HomeItemViewHotVideos extends HomeItemView {

    /**
     * Null until setMainActivity is called; clicks do nothing while it stays null.
     */
    private MainActivity mainActivity;

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public HomeItemViewHotVideos(Context context) {
        super(context);
        setupView();
    }

    public HomeItemViewHotVideos(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    public void load() {
        // Kept as final locals so the anonymous callback can reach the list and use this view as
        // the inflation parent.
        final LinearLayout videoList = findViewById(R.id.videoList);
        final HomeItemViewHotVideos self = this;

        VideoDAO.getSharedInstance().getData(new VideoDAOCallback() {
            @Override
            public void onSuccess(final List<VideoItem> videoItems) {

                // A null result keeps the previous buttons; an empty list clears them and adds
                // none.
                if (videoItems == null) {
                    return;
                }
                // Clearing first stops repeated load calls from stacking duplicate buttons.
                videoList.removeAllViews();
                int count = 0;
                for (final VideoItem item : videoItems) {
                    // count is raised before the check, so the sixth item breaks the loop; with 8
                    // items, only items 1 to 5 get buttons.
                    count++;
                    // show at most five videos
                    if (count > 5) {
                        break;
                    }

                    // This view is passed only for layout params (attachToRoot false); the button
                    // is attached to videoList at the end of the loop.
                    RelativeLayout button = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.home_item_hot_videos_button, self, false);
                    button.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // item is final per iteration, so each button opens its own url.
                            if (mainActivity != null) {
                                mainActivity.loadURL(item.url, true);
                            }
                        }
                    });

                    final ImageView imageView = button.findViewById(R.id.video_image);

                    // try the cached image first, fall back to the network on failure
                    Picasso.with(getContext()).load(item.imgURL).noFade().networkPolicy(NetworkPolicy.OFFLINE).into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            // The second attempt drops the offline policy, so Picasso may fetch
                            // the image from the network.
                            Picasso.with(getContext()).load(item.imgURL).noFade().into(imageView);
                        }
                    });

                    TextView textView = button.findViewById(R.id.text_title);
                    textView.setText(item.title);
                    TextView textViewDuration = button.findViewById(R.id.textDuration);
                    textViewDuration.setText(item.duration);

                    videoList.addView(button);
                }
            }
        });
    }

    /**
     * The inflated layout must be added before load, or findViewById in load could not find
     * videoList.
     */
    public void setupView() {
        View inflated = LayoutInflater.from(getContext()).inflate(R.layout.home_item_hot_videos, this, false);
        addView(inflated);

        load();
    }

}
