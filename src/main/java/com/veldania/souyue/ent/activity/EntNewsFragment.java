/*
 * Shows one category's news in a grid and loads it page by page as the user scrolls to the bottom.
 * loadNewsData fetches page pno for cate_id and appends it to newsList, the same list the adapter
 * shows. needLoad gates scroll-driven loads: it is cleared before each request and set again only
 * when a non-empty page arrives. newsList and isFirstLoad live in the fragment object, so when its
 * view is rebuilt the loaded items are shown again without a new request.
 */
package com.veldania.souyue.ent.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.veldania.souyue.R;
import com.veldania.souyue.ent.adapter.GridViewNewsAdapter;
import com.veldania.souyue.ent.http.HttpHelper;
import com.veldania.souyue.ent.http.async.JsonHttpResponseHandler;
import com.veldania.souyue.ent.model.News;
import com.veldania.souyue.ent.ui.UIHelper;
import com.veldania.souyue.ui.ProgressBarHelper;

import java.util.ArrayList;
import java.util.List;

public final class EntNewsFragment extends Fragment implements AdapterView.OnItemClickListener {

    private long cate_id;
    /**
     * Every loaded page is appended here; the adapter holds this same list, so
     * notifyDataSetChanged is enough to show new items.
     */
    private List<News> newsList = new ArrayList<News>();

    private GridViewNewsAdapter adapter;
    private GridView gridView;
    /**
     * False at first, so scrolling starts no load before the first page arrives.
     */
    private boolean needLoad;
    private boolean isFirstLoad = true;
    private View rootView;
    private ProgressBarHelper progress;
    /**
     * Next page to request, starting at 1.
     */
    private int pno = 1;

    public static EntNewsFragment newInstance(long cate_id) {
        final EntNewsFragment f = new EntNewsFragment();
        f.cate_id = cate_id;
        // kept in the arguments too, which a fragment the system makes again gets back
        Bundle args = new Bundle();
        args.putLong("cate_id", cate_id);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.ent_news_fragment_gridview, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read back from the arguments, which still hold the id after the system rebuilds the
        // fragment.
        cate_id = getArguments().getLong("cate_id");

        // The cast means this fragment must be hosted by an EntNewsActivity.
        adapter = new GridViewNewsAdapter((EntNewsActivity) getActivity(), newsList);

        gridView = (GridView) rootView.findViewById(R.id.news_gv);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Example: 4 items visible from index 4 of 8 gives 4 + 4 = 8, the bottom. This
                // callback fires repeatedly there, which is why needLoad is cleared before
                // loading.
                if (firstVisibleItem + visibleItemCount == totalItemCount && needLoad) {
                    needLoad = false;
                    loadNewsData();
                }
            }
        });

        progress = new ProgressBarHelper(getActivity(), rootView.findViewById(R.id.ll_data_loading));
        progress.setProgressBarClickListener(new ProgressBarHelper.ProgressBarClickListener() {
            @Override
            public void clickRefresh() {
                // pno moves on only when a page arrives, so the page that failed is asked again.
                loadNewsData();
            }
        });

        // On first creation the spinner shows while page 1 loads; after a view rebuild the kept
        // items are just redrawn.
        if (isFirstLoad) {
            progress.showLoading();
            loadNewsData();
        } else {
            adapter.notifyDataSetChanged();
            progress.goneLoading();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

    }

    private void loadNewsData() {
        HttpHelper.getNewsList(cate_id, pno, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONArray response) {
                // Set even for an empty page, so a later view rebuild does not request again.
                isFirstLoad = false;
                Log.i("cate_id", String.valueOf(cate_id));
                Log.i("ent_news", response.toJSONString());
                List<News> news = JSONArray.parseArray(response.toJSONString(), News.class);
                // An empty page marks the end: needLoad stays false, so scrolling stops
                // requesting, and pno is not advanced.
                if (news == null || news.isEmpty()) {
                    needLoad = false;
                    progress.goneLoading();
                    return;
                } else {
                    // Example: pages of 10 and then 4 items show the toast on the second; a short
                    // first page shows none, since newsList was still empty.
                    if (news == null || (news.size() < 10 && !newsList.isEmpty())) {
                        UIHelper.ToastMessage(getActivity(), "已全部加载");
                    }

                    newsList.addAll(news);
                    adapter.notifyDataSetChanged();
                    progress.goneLoading();
                    needLoad = true;
                    pno++;
                }
            }

            @Override
            public void onFailure(Throwable e, String s) {
                super.onFailure(e, s);
                // needLoad stays false here, so only the refresh action on the error view asks
                // again for the same page.
                progress.showNetError();
            }

            @Override
            public void onSuccess(JSONObject response) {
                System.out.println(response.toJSONString());
            }
        });
    }
}
