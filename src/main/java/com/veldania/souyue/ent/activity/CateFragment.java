/*
 * Browses the mall's category tree one level at a time inside MainActivity. Two parallel lists
 * form a stack: path holds each opened category (null for the top), and levels caches that level's
 * children once fetched, so going back up reuses a list without a request. Tapping a category with
 * has_child 1 pushes a level and loads it, a leaf opens its product list, and goUp pops. showHead
 * keeps the shared title and back button in step with the level and with whether this tab is
 * hidden.
 */
package com.veldania.souyue.ent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.veldania.souyue.R;
import com.veldania.souyue.activity.HomeActivity;
import com.veldania.souyue.ent.http.HttpHelper;
import com.veldania.souyue.ent.http.async.JsonHttpResponseHandler;
import com.veldania.souyue.ent.ui.UIHelper;
import com.veldania.souyue.ui.ProgressBarHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The mall's product categories tab: a list of one level (HttpHelper.getCategory); a category
 * with children opens its level, a leaf opens its product list; the title bar's back goes up a
 * level. cate_name is the title of the level shown (the tab's name at the top level).
 */
public class CateFragment extends Fragment {
	/**
	 * Static, so the level title can be read without the fragment; the constructor resets it.
	 */
	public static String cate_name;

	private MainActivity mContext;
	private ProgressBarHelper progress;
	private ListView listView;
	private final CateAdapter adapter = new CateAdapter();
	/** The levels opened, top level first: the category (null at the top) and its children. */
	private final List<JSONObject> path = new ArrayList<JSONObject>();
	private final List<List<JSONObject>> levels = new ArrayList<List<JSONObject>>();

	public CateFragment() {
		cate_name = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ent_cate_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = (MainActivity) getActivity();
		progress = new ProgressBarHelper(mContext, getView().findViewById(R.id.ll_data_loading));
		progress.setProgressBarClickListener(() -> loadLevel());
		listView = (ListView) getView().findViewById(R.id.lv_category);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener((parent, view, position, id) -> {
			JSONObject cate = adapter.getItem(position);
			if (cate.getIntValue("has_child") == 1) {
				path.add(cate);
				// A null cache entry marks a level that has not been fetched yet.
				levels.add(null);
				loadLevel();
			} else {
				UIHelper.showProductListRedirect(mContext, cate.getLongValue("cate_id"), cate.getString("cate_name"));
			}
		});
		// The top level is pushed before the first load, so path and levels are never empty
		// afterwards.
		path.add(null);
		levels.add(null);
		showHead(true);
		loadLevel();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		showHead(!hidden);
	}

	/** Goes up a level; false at the top. */
	public boolean goUp() {
		// With only the top level left there is nothing to pop, and false tells the caller so.
		if (path.size() <= 1)
			return false;
		path.remove(path.size() - 1);
		levels.remove(levels.size() - 1);
		loadLevel();
		return true;
	}

	/** Shows the current level, from the server the first time. */
	private void loadLevel() {
		showHead(!isHidden());
		// depth is captured so the callbacks can tell whether the user has moved to another level
		// in the meantime.
		final int depth = path.size();
		List<JSONObject> items = levels.get(depth - 1);
		if (items != null) {
			adapter.setItems(items);
			progress.goneLoading();
			return;
		}
		JSONObject parent = path.get(depth - 1);
		// The previous level's rows are cleared at once, so stale categories cannot be tapped
		// while loading.
		adapter.setItems(new ArrayList<JSONObject>());
		progress.showLoading();
		// The top level asks for parent id 0; deeper levels ask for the opened category's cate_id.
		HttpHelper.getCategory(parent == null ? 0 : parent.getLongValue("cate_id"), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONArray response) {
				// Example: open level 2, then go back up before the reply; path size is now 1, not
				// 2, so the reply is dropped instead of writing levels[1], which goUp already
				// removed.
				if (path.size() != depth)
					return;
				List<JSONObject> list = new ArrayList<JSONObject>();
				for (int i = 0; i < response.size(); i++)
					list.add(response.getJSONObject(i));
				levels.set(depth - 1, list);
				adapter.setItems(list);
				progress.goneLoading();
				if (list.isEmpty())
					UIHelper.ToastMessage(mContext, "暂无分类");
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// The same depth check keeps an error for a level already left from showing the
				// error view.
				if (path.size() == depth)
					progress.showNetError();
			}
		});
	}

	/** Shown: the level's name, back goes up a level; left: back closes (to the app's home after a push). */
	private void showHead(boolean shown) {
		Button back = (Button) mContext.findViewById(R.id.btn_goback);
		// Hiding gives the shared back button another meaning; the next showHead(true) sets goUp
		// again.
		if (!shown) {
			back.setOnClickListener(v -> {
				if (mContext.getIntent().getBooleanExtra("fromPush", false))
					mContext.startActivity(new Intent(mContext, HomeActivity.class));
				mContext.finish();
			});
			return;
		}
		JSONObject cate = path.isEmpty() ? null : path.get(path.size() - 1);
		// At the top the tab's own name is used, otherwise the opened category's cate_name.
		cate_name = cate == null ? getString(R.string.main_navigation_o2o_catagory) : cate.getString("cate_name");
		((TextView) mContext.findViewById(R.id.main_head_title)).setText(cate_name);
		// The back button is hidden at the top level, where goUp would have nothing to pop.
		back.setVisibility(cate == null ? View.GONE : View.VISIBLE);
		back.setOnClickListener(v -> goUp());
	}

	private class CateAdapter extends BaseAdapter {
		private List<JSONObject> items = new ArrayList<JSONObject>();

		void setItems(List<JSONObject> list) {
			items = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public JSONObject getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return items.get(position).getLongValue("cate_id");
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(mContext).inflate(R.layout.ent_cate_list_item, parent, false);
			// A category with children gets "  >" after its goods count, e.g. "(12)  >".
			JSONObject cate = items.get(position);
			((TextView) convertView.findViewById(R.id.cate_item_name)).setText(cate.getString("cate_name"));
			((TextView) convertView.findViewById(R.id.cate_item_count)).setText("(" + cate.getIntValue("goods_count") + ")"
					+ (cate.getIntValue("has_child") == 1 ? "  >" : ""));
			return convertView;
		}
	}
}
