/*
 * Pages through album items passed as a JSON string in the "album" extra, starting at the "index"
 * extra. showAlbums builds one page view per item up front, loading its picture with Picasso and
 * wiring a play button for videos or linked items. setupViews hands that list to a PagerAdapter
 * that only attaches and detaches the views, and keeps an "n / total" title. Without the extra,
 * nothing is set up.
 */
package com.selrano.paizhuli.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.util.AbStrUtil;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.model.AssistantAlbum;
import com.selrano.paizhuli.util.picasso.PicassoUtil;

import java.util.ArrayList;
import java.util.List;

public class ImageViewerActivity extends AbBaseActivity {

    private Context context;

    private ViewPager viewPager;
    private ImageButton backButton;
    private TextView titleView;

    private List<AssistantAlbum> albums;
    private List<View> pageViews = new ArrayList<View>();
    /**
     * Replaced by the "index" extra, default 0, whenever an album is passed.
     */
    private int startIndex = 1;

    private int pageCount = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);
        context = getBaseContext();

        String str = getIntent().getStringExtra("album");
        if (!AbStrUtil.isEmpty(str)) {
            startIndex = getIntent().getIntExtra("index", 0);
            albums = JSON.parseArray(str, AssistantAlbum.class);
            showAlbums();
            setupViews();
        }
    }

    /**
     * Builds every page eagerly in list order, so page i matches albums item i. File type "1"
     * hides the play button, and "2" opens PlayVideoActivity with the item's video as "path". Any
     * other type shows the button only when the item has a url, which is opened with ACTION_VIEW.
     */
    private void showAlbums() {
        LayoutInflater inflater = getLayoutInflater();
        for (final AssistantAlbum album : albums) {
            View view = inflater.inflate(R.layout.image_viewer_item, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_img);
            ImageButton playButton = (ImageButton) view.findViewById(R.id.ibtn_play);
            PicassoUtil.getPicasso(context)
                    .load(PicassoUtil.getImageUrl(album.getImage()))
                    .placeholder(R.mipmap.default_picture)
                    .error(R.mipmap.default_picture_failed)
                    .into(imageView);
            if ("1".equals(album.getFileType())) {
                // 图片
                playButton.setVisibility(View.GONE);
            } else if ("2".equals(album.getFileType())) {
                // 视频
                final String video = album.getVideo();
                playButton.setVisibility(View.VISIBLE);
                playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(context, PlayVideoActivity.class);
                        i.putExtra("path", video);
                        startActivity(i);
                    }
                });
            } else {
                // 其它
                final String url = album.getUrl();
                if (AbStrUtil.isEmpty(url)) {
                    playButton.setVisibility(View.GONE);
                } else {
                    playButton.setVisibility(View.VISIBLE);
                    playButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                        }
                    });
                }
            }
            pageViews.add(view);
        }
        pageCount = pageViews.size();
    }

    private void setupViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        backButton = (ImageButton) findViewById(R.id.ibtn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The counter is one-based and appears only for more than one item, so position 2
                // of 5 reads "3 / 5".
                if (albums.size() > 1) {
                    titleView.setText((position + 1) + " / " + pageCount);
                } else {
                    titleView.setText("");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The start title is written here directly, using the same format: startIndex 0 with 4
        // items gives "1 / 4".
        if (albums.size() > 1) {
            titleView.setText((startIndex + 1) + " / " + pageCount);
        } else {
            titleView.setText("");
        }
        viewPager.setCurrentItem(startIndex);
    }

    /**
     * instantiateItem attaches the stored view and returns it as the page key, which is why
     * isViewFromObject compares by identity. destroyItem only detaches the view and keeps it in
     * pageViews, so swiping back re-adds the same view.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }
    };

}
