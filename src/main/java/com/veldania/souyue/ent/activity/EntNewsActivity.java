/*
 * Shows news as a tabbed pager, one EntNewsFragment per category. onCreate wires an adapter over
 * an empty category list to the ViewPager and TabPageIndicator, then fetches the categories. When
 * they arrive, the adapter and the indicator are refreshed and the tab whose id matches the
 * intent's cate_id is selected. The activity also owns an ImageFetcher with a disk cache and
 * exposes it through getmImageFetcher; each fragment's grid adapter is given this activity.
 */
package com.veldania.souyue.ent.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.veldania.souyue.R;
import com.veldania.souyue.ent.bitmap.ImageFetcher;
import com.veldania.souyue.ent.http.HttpHelper;
import com.veldania.souyue.ent.http.async.JsonHttpResponseHandler;
import com.veldania.souyue.ent.model.NewsCategory;
import com.veldania.souyue.ent.ui.UIHelper;
import com.veldania.souyue.ent.ui.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class EntNewsActivity extends BaseFragmentActivity {

    /**
     * Keeps up to three pages on each side of the current one alive, so swiping between nearby
     * categories does not rebuild them.
     */
    private static final int offscreenPageLimit = 3;

    private TextView headTitle;

    private TabPageIndicator indicator;
    private ViewPager pager;

    /**
     * Starts empty, so the adapter reports zero pages until the list loads; a successful load
     * replaces it outright.
     */
    private List<NewsCategory> cates;
    private FragmentPagerAdapter adapter;

    private List<EntNewsFragment> fragmentList;

    private ImageFetcher mImageFetcher;

    /**
     * Category to open first; a missing extra gives 0, which skips the preselection.
     */
    private long cate_id;
    private int currentItem = 0;//默认显示第一页
    private Button btnGoBack;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ent_news);
        cate_id = getIntent().getLongExtra("cate_id", 0);

        mImageFetcher = new ImageFetcher(this, 160);
        mImageFetcher.addImageCache(this, "entimg");
        fragmentList = new ArrayList<EntNewsFragment>();
        cates = new ArrayList<NewsCategory>();
        // The adapter reads the cates field on every call, so replacing the list later shows up
        // after notifyDataSetChanged.
        adapter = new EntNewsFragmentAdapter(getSupportFragmentManager());
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setOffscreenPageLimit(offscreenPageLimit);
        pager.setAdapter(adapter);
        indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        // Must come after indicator is assigned, because initHeadView calls into it.
        initHeadView();
        loadNewsCateData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * head显示
     */
    private void initHeadView() {
        headTitle = (TextView) findViewById(R.id.main_head_title);
        headTitle.setText(R.string.news_title);
        headTitle.setVisibility(View.VISIBLE);

        btnGoBack = (Button) findViewById(R.id.btn_goback);

        btnGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnGoBack.setVisibility(View.VISIBLE);
        indicator.setDynamicTabFontSize(true);

    }

    private void loadNewsCateData() {
        HttpHelper.getNewsCateList(new JsonHttpResponseHandler() {
            public void onSuccess(JSONArray response) {
                Log.i("ent_news_cate", response.toJSONString());
                // Replaces the list instead of adding to it; the adapter picks up the new list
                // through the field.
                cates = JSONArray.parseArray(response.toJSONString(), NewsCategory.class);
                // With no categories only a toast appears, and the pager stays empty.
                if (cates == null || cates.size() == 0) {
                    UIHelper.ToastMessage(EntNewsActivity.this, "暂无活动信息", Toast.LENGTH_LONG);
                } else {
                    // The adapter is refreshed first, so the page count is known before the
                    // indicator rebuilds its tabs.
                    adapter.notifyDataSetChanged();
                    // With a single category the tab strip is hidden, and the pager shows that one
                    // page.
                    if (cates.size() == 1) {
                        indicator.setVisibility(View.GONE);
                    } else {
                        // Example: cate_id 7 and category ids [3, 7, 9] give currentItem 1; no
                        // match leaves it at 0.
                        if (cate_id > 0) {
                            for (int i = 0; i < cates.size(); i++) {
                                NewsCategory c = cates.get(i);
                                if (cate_id == c.getCate_id()) {
                                    currentItem = i;
                                    break;
                                }
                            }
                        }

                        indicator.notifyDataSetChanged();
                        indicator.setCurrentItem(currentItem);
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, String s) {
                super.onFailure(e, s);
                System.out.println(s);
                // A failure only shows the no-network toast; nothing retries the request.
                UIHelper.ToastMessage(EntNewsActivity.this, getString(R.string.nonetworkerror));
            }

            @Override
            public void onSuccess(JSONObject response) {
                System.out.println(response.toJSONString());
            }
        });
    }



    class EntNewsFragmentAdapter extends FragmentPagerAdapter {

        public EntNewsFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A fresh fragment for the category at this position; FragmentPagerAdapter asks for it
            // only when it holds no fragment for that position.
            return EntNewsFragment.newInstance(cates.get(position).getCate_id());
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return cates.get(position).getCate_name();
        }

        @Override
        public int getCount() {
            return cates.size();
        }


    }

    public ImageFetcher getmImageFetcher() {
        return mImageFetcher;
    }
}
