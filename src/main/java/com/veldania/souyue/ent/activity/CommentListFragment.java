/*
 * Shows a paged list of comments inside a host activity, asking HttpHelper for page pno and
 * appending it to a ListViewCommentAdapter whenever the list comes to rest with the loading footer
 * as its last visible row. comment_type decides both which host activity lends the ImageFetcher
 * and which loader runs: enterprise comments wait for a second request for their authors'
 * profiles, while user comments go straight into the adapter. needLoad and pno are the shared
 * paging state: a loader clears needLoad, and only a page that reaches the adapter sets it back
 * and advances pno. An empty page ends paging by removing the footer.
 */
package com.veldania.souyue.ent.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.veldania.souyue.R;
import com.veldania.souyue.ent.adapter.ListViewCommentAdapter;
import com.veldania.souyue.ent.bitmap.ImageFetcher;
import com.veldania.souyue.ent.bitmap.Utils;
import com.veldania.souyue.ent.http.HttpHelper;
import com.veldania.souyue.ent.http.async.JsonHttpResponseHandler;
import com.veldania.souyue.ent.model.Comment;
import com.veldania.souyue.ent.model.User;
import com.veldania.souyue.ent.ui.UIHelper;
import com.veldania.souyue.ui.ProgressBarHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class CommentListFragment extends Fragment {

	public final static int COMMENT_TYPE_ENT = 0;
	public final static int COMMENT_TYPE_USER = 1;
	
	private ImageFetcher mImageFetcher;

	private Button btn_comment;
	private int pno = 1;
	private List<Comment> commentList;
	private ListViewCommentAdapter adapter;
	private ListView commentListView;
	private int visibleLast = 0;
	private int visibleCount = 0;
	private boolean needLoad = true;
	private ProgressBarHelper progress;
	private View root;
	private FragmentActivity mContext;

	private LinearLayout no_comment;

	private View loadMoreView;

	private int type;
	
	private int comment_type;

	/**
	 * Leaves type and comment_type at 0, so a fragment built this way behaves as COMMENT_TYPE_ENT
	 * with type 0.
	 */
	public CommentListFragment() {

	}

	/**
	 * type is the first argument of every page request; comment_type must be one of the two
	 * COMMENT_TYPE constants, otherwise no ImageFetcher is set and loadCommentData requests
	 * nothing.
	 */
	public CommentListFragment(int type,int comment_type) {
		super();
		this.type = type;
		this.comment_type = comment_type;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		root = inflater.inflate(R.layout.ent_comment_list_fragment, container,
				false);

		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = getActivity();
		// The host activity must match comment_type, because it is cast to MainActivity or
		// UserCommentListActivity to borrow its ImageFetcher; any other host throws
		// ClassCastException here.
		if (comment_type == COMMENT_TYPE_ENT) {
			MainActivity mainActivity = (MainActivity) mContext;
			mImageFetcher = mainActivity.getImageFetcher();
		}else if(comment_type == COMMENT_TYPE_USER){
			UserCommentListActivity userCommentActivity = (UserCommentListActivity) mContext;
			mImageFetcher = userCommentActivity.getmImageFetcher();
		}

		progress = new ProgressBarHelper(mContext,
				root.findViewById(R.id.ll_data_loading));
		progress.setProgressBarClickListener(new ProgressBarHelper.ProgressBarClickListener() {

			@Override
			public void clickRefresh() {
				// pno moves on only when a page arrives, so the page that failed is asked again.
				loadCommentData();
			}
		});
		progress.showLoading();
		no_comment = (LinearLayout) root.findViewById(R.id.ll_no_comment);
		btn_comment = (Button) root.findViewById(R.id.btn_comment);
		btn_comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The request goes through the host activity, so the result for
				// CommentFragment.REQUEST_COMMENT arrives in that activity's onActivityResult, not
				// in this fragment.
				Intent intent = new Intent(mContext, CommentActivity.class);
				mContext.startActivityForResult(intent, CommentFragment.REQUEST_COMMENT);
			}
		});
		commentList = new ArrayList<Comment>();
		adapter = new ListViewCommentAdapter(mContext, commentList,comment_type,
				new HashMap<Long, User>(), mImageFetcher);
		commentListView = (ListView) root.findViewById(R.id.lv_comment);

		loadMoreView = mContext.getLayoutInflater().inflate(
				R.layout.ent_refresh_footer, null);

		// Added before setAdapter, as older ListView versions require; the footer takes the
		// position just after the last comment, which is the row the scroll check below waits for.
		commentListView.addFooterView(loadMoreView);

		commentListView.setAdapter(adapter);

		commentListView
				.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// Image work pauses during a fling only before Honeycomb; every other
						// scroll state resumes it.
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
							if (!Utils.hasHoneycomb()) {
								mImageFetcher.setPauseWork(true);
							}
						} else {
							mImageFetcher.setPauseWork(false);
						}

						int itemsLastIndex = adapter.getCount();
						// 最后一行索引值
						if (itemsLastIndex < 0) {
							return;
						}
						// When the adapter's count equals the number of comments, it is also the
						// footer's position: with 10 comments the footer sits at 10, and a view
						// showing rows 5 to 10 gives visibleLast 5 + 6 - 1 = 10, which asks for
						// the next page.
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
								&& visibleLast == itemsLastIndex) {
							if (needLoad) {
								// Cleared before the request so further idle events while it runs
								// ask for nothing; a failed request leaves it cleared, so after a
								// failure only the refresh click loads again.
								needLoad = false;
								loadCommentData();
							}
						}
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						visibleCount = visibleItemCount;
						// Position of the last row on screen, the footer included.
						visibleLast = firstVisibleItem + visibleItemCount - 1;
					}
				});

		pno = 1;
		// Each time the view is set up, paging starts again from page 1.
		loadCommentData();
	}

	/**
	 * 加载评论
	 */
	private void loadCommentData() {

		if (comment_type == COMMENT_TYPE_ENT) {
			loadEntCommentData();
		}else if(comment_type == COMMENT_TYPE_USER){
			loadUserCommentData();
		}
	}

	private void loadEntCommentData() {
		HttpHelper.getCommentList(type, pno,
				new JsonHttpResponseHandler() {
					public void onSuccess(JSONArray response) {
						List<Comment> list = JSONArray.parseArray(
								response.toJSONString(), Comment.class);

						// An empty page means no more data: paging stops for good and the footer
						// is taken out of the list.
						if (list == null || list.isEmpty()) {
							needLoad = false;
							progress.goneLoading();
							commentListView.removeFooterView(loadMoreView);
							loadMoreView.setVisibility(View.GONE);
							// With no rows on screen the empty-state layout is shown; otherwise a
							// toast is shown and the empty-state layout stays hidden.
							if (commentListView.getChildCount() == 0) {
								no_comment.setVisibility(View.VISIBLE);
							} else {
								UIHelper.ToastMessage(getActivity(),
										"已全部加载");
								no_comment.setVisibility(View.GONE);
							}
						} else {
							commentList = list;
							needLoad = false;
							// The page reaches the adapter only after the profile request ends,
							// and failure counts as ending, so pno and needLoad are updated there;
							// until then the footer asks for nothing.
							loadUserProfiles(list);
							// Fewer than 10 rows is taken as the last page, so the footer is
							// hidden, although it stays in the list.
							if (list.size() < 10) {
								loadMoreView.setVisibility(View.GONE);
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						progress.showNetError();
					}

					@Override
					public void onSuccess(JSONObject response) {
						// A JSON object instead of an array adds no rows and leaves needLoad and
						// pno unchanged.
						System.out.println(response.toJSONString());
					};
				});
	}

	/**
	 * Sends one request for the profiles of all commenters on the page, joining their ids with
	 * commas in page order, duplicates kept; for example ids 7, 9, 7 give "7,9,7". The page
	 * reaches the adapter either way: with profiles on success, without them on failure.
	 */
	private void loadUserProfiles(final List<Comment> list) {
		String ids = "";
		for (Comment c : list) {
			if (ids.length() == 0) {
				ids += String.valueOf(c.getSy_user_id());
			} else {
				ids += "," + String.valueOf(c.getSy_user_id());
			}
		}

		HttpHelper.getUserProfiles(ids, new JsonHttpResponseHandler() {
			public void onSuccess(JSONArray response) {
				List<User> userList = JSONArray.parseArray(
						response.toJSONString(), User.class);

				notifyDataSetChanged(list, userList);
			};

			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				System.out.println(content);
				notifyDataSetChanged(list, null);
			};
		});
	}

	/**
	 * Merges any received profiles into the adapter keyed by user id, a later duplicate id
	 * replacing an earlier one, then appends the page while keeping the first visible row in
	 * place: visibleLast 10 and visibleCount 6 give 10 - 6 + 1 = 5. Afterwards it reopens paging
	 * and moves pno on to the next page.
	 */
	private void notifyDataSetChanged(List<Comment> list, List<User> userList) {
		if (userList != null && userList.size() > 0) {
			Map<Long, User> userMap = new HashMap<Long, User>();

			for (User u : userList) {
				userMap.put(u.getUserId(), u);
			}

			adapter.addUserMap(userMap);
		}

		adapter.addItems(list);
		commentListView.setSelection(visibleLast - visibleCount + 1);
		adapter.notifyDataSetChanged();
		progress.goneLoading();
		commentListView.setVisibility(View.VISIBLE);
		needLoad = true;
		pno++;
	}
	
	private void loadUserCommentData() {
		HttpHelper.getUserCommentList(type, pno,
				new JsonHttpResponseHandler() {
					public void onSuccess(JSONArray response) {
						List<Comment> list = JSONArray.parseArray(
								response.toJSONString(), Comment.class);

						// Unlike the enterprise list, an empty page here always shows the toast,
						// even on the first page, and the empty-state layout is never shown.
						if (list == null || list.isEmpty()) {
							UIHelper.ToastMessage(getActivity(),
									"已全部加载");
							needLoad = false;
							progress.goneLoading();
							commentListView.removeFooterView(loadMoreView);
							loadMoreView.setVisibility(View.GONE);
						} else {
							// With no profile lookup for this type, the page is appended, the
							// scroll position kept and pno advanced straight away.
							commentList = list;
							adapter.addItems(commentList);
							commentListView.setSelection(visibleLast
									- visibleCount + 1);
							adapter.notifyDataSetChanged();
							progress.goneLoading();
							commentListView.setVisibility(View.VISIBLE);
							needLoad = true;
							pno++;
							if (list.size() < 10) {
								loadMoreView.setVisibility(View.GONE);
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						progress.showNetError();
					}

					@Override
					public void onSuccess(JSONObject response) {
						System.out.println(response.toJSONString());
					};
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Lets the fetcher run its tasks again after onPause told them to exit early.
		mImageFetcher.setExitTasksEarly(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		// While the fragment is away, pending image tasks are told to exit early and the cache is
		// written out.
		mImageFetcher.setPauseWork(false);
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The fetcher is the one borrowed from the host activity, so this closes that activity's
		// fetcher cache.
		mImageFetcher.closeCache();
	}

	/**
	 * Returns the type given to the constructor, or 0 after the no-argument constructor.
	 */
	public int getType() {
		return type;
	}

	

}
