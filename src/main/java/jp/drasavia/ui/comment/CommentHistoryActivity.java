/*
 * Shows a paged list of comments. Without a "comment_history_userid" extra it loads the current
 * account's history through AccountApi.loadComments; with that extra it loads that user's comments
 * and shows a profile header. The fields page, hasMore and maxPage are shared by the load
 * callbacks and the scroll listener. Each successful load appends to history, moves page forward
 * and sets hasMore, and scrolling near the end asks for the next page while page <= maxPage.
 * Tapping a row opens the article detail directly for the account's own history, or offers a
 * dialog choosing between the article list and the detail for another user's comments.
 */
package jp.drasavia.ui.comment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import jp.drasavia.core.ApiCallbacks;
import jp.drasavia.core.AppConfig;
import jp.drasavia.core.DrasaviaApplication;
import jp.drasavia.data.CommentHistoryData;
import jp.drasavia.util.AccountApi;
import jp.drasavia.ui.article.ArticleListActivity;
import jp.drasavia.ui.challenge.article.BestChallengeArticleListActivity;
import jp.drasavia.ui.common.dialog.DialogBuilder;
import jp.drasavia.ui.common.base.BaseActivity;
import jp.drasavia.ui.detailview.image.ImageLoader2;
import jp.drasavia.ui.detailview.ui.DetailMainActivity;

import tw.drasavia.R;

public class CommentHistoryActivity extends BaseActivity {

    private ListView listView;
    private CommentHistoryAdapter adapter;

    /**
     * page is the next page to request, starting at 1. hasMore is false while a request is in
     * flight. maxPage stays -1 until a non-empty page arrives, so no scroll load can start before
     * then.
     */
    private int page = 1;
    private boolean hasMore = false;
    private int maxPage = -1;
    private int userId = -1;

    /**
     * Inflated only when a user id is present; showUserProfile writes into it.
     */
    private View headerView = null;

    /**
     * Collects the comments of every loaded page; once the first page is in, the adapter is given
     * this object.
     */
    private CommentHistoryData history;
    /**
     * Filled from the tapped row so the dialog button listeners can read the values after the
     * click.
     */
    private String articleTitle;
    private String articleSubtitle;
    private int articleNo, titleNo;

    private boolean isNormalArticle = true;

    private void setupList() {
        this.setActionBarTitleRes(R.string.comment_history);
        listView = (ListView) findViewById(R.id.comment_history_listview);

        if (!AppConfig.useTransparentSelector) {
        } else {
            listView.setSelector(R.color.transparent);
        }

        // The header goes in before setAdapter below, which older ListView versions require.
        if (userId != -1) {
            headerView = getLayoutInflater().inflate(R.layout.comment_history_list_header, null); // userid를 사용하여 API를 조화하기 때문에 사용자의 정보를 표시
            listView.addHeaderView(headerView, null, false);
        }

        adapter = new CommentHistoryAdapter(this);
        listView.setAdapter(adapter);
        // Paging restarts from page 1 with loads blocked until the first response arrives.
        page = 1;
        hasMore = false;
        history = new CommentHistoryData();

        setupScrollListener();
    }

    private void loadUserComments(final int userId) {
        AccountApi.loadUserComments(page, userId, new ApiCallbacks.CommentListCallback() {

            Bitmap thumbnail = null;

            @Override
            public void onError(String errorCode) {
            }

            @Override
            public void onLoaded(CommentHistoryData data) {

                // On the first page the adapter gets the response itself and history shares its
                // list. Later pages are appended to that shared list and the adapter is switched
                // to history.
                if (adapter.getCount() == 0) {
                    adapter.setData(data);
                    history.comments = data.comments;
                    adapter.notifyDataSetChanged();
                } else {
                    history.comments.addAll(data.comments);
                    adapter.setData(history);
                    adapter.notifyDataSetChanged();
                }

                if (userId != -1)
                    showUserProfile();

                // maxPage is read from the first item of each non-empty page. For example, if the
                // first response gives 3, pages 2 and 3 can load, and loading stops once page
                // becomes 4.
                if (data.comments.size() != 0)
                    setMaxPage(data.comments.get(0).maxPage);

                // The listener is replaced on every load, but it reads from history, so it always
                // sees every row loaded so far.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // The header sits at list position 0, so position 1 maps to history index
                        // 0, position 2 to index 1, and so on.
                        if (position != 0)
                            position--;

                        CommentHistoryData.Item item = history.comments.get(position);
                        articleTitle = item.articleTitle;
                        articleSubtitle = item.articleSubtitle;
                        articleNo = item.articleNo;
                        titleNo = item.titleNo;
                        isNormalArticle = item.isNormalArticle;

                        // The first button opens the article list, choosing the activity by
                        // isNormalArticle and passing titleNo. The second button opens the detail
                        // with titleNo and articleNo. Both read the fields set above.
                        DialogBuilder.create(CommentHistoryActivity.this, 0)
                                .setTitle(getResources().getString(R.string.popup_comment_article_detail_name, articleTitle))
                                .setMessage(articleSubtitle)
                                .setButtons(
                                        getResources().getString(R.string.popup_comment_move_article_list),
                                            new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent();
                                            if (isNormalArticle) {
                                                intent.setClass(getApplicationContext(), ArticleListActivity.class);
                                            } else {
                                                intent.setClass(getApplicationContext(), BestChallengeArticleListActivity.class);
                                            }
                                            intent.putExtra("titleNo", titleNo);
                                            startActivity(intent);
                                        }
                                    },
                                        getResources().getString(R.string.popup_comment_move_detail),
                                            new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent();
                                            intent.setClass(getApplicationContext(), DetailMainActivity.class);
                                            intent.putExtra("titleNo", titleNo);
                                            intent.putExtra("articleNo", articleNo);
                                            startActivity(intent);
                                        }
                                    }).show();
                    }
                });

                // The page counter only moves forward on success. After an error hasMore stays
                // false, so scrolling does not request again.
                page += 1;
                hasMore = true;
            }
        });
    }

    private void setupScrollListener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (hasMore) {
                    // Loading starts when the last visible row is within 6 rows of the end; for
                    // example, with 20 items, first 10 and 5 visible, 15 > 14 triggers it. The
                    // total includes the header when there is one.
                    if (firstVisibleItem + visibleItemCount > totalItemCount - 6) {
                        if(page <= maxPage){
                        	loadComments();
                        	// hasMore is cleared so later scroll events cannot send a second
                        	// request before this one's callback sets it again.
                        	hasMore = false;
                        }
                    }
                }
            }
        });
    }

    private void loadComments() {
        // The id is read again from the intent: -1 selects the current account's history, and any
        // other value selects that user's comments.
        int userId = getIntent().getIntExtra("comment_history_userid", -1);
        if (userId == -1) {
            loadPage();
        } else {
            loadUserComments(userId);
        }
    }

    private void loadPage() {

        AccountApi.loadComments(page, new ApiCallbacks.CommentListCallback() {
            @Override
            public void onError(String errorCode) {
                // The error code itself is the dialog text, shown on whichever activity is on top.
                DialogBuilder.create(BaseActivity.getTopActivity()).setOptions(true, true, false).setMessage(errorCode).setPositiveButton(R.string.ok).show();
            }

            @Override
            public void onLoaded(CommentHistoryData data) {

                // The empty-history dialog is shown on the top activity, but a response with a list,
                // even an empty one, is still merged below.
                if (data.comments == null || data.comments.size() == 0) {
                    DialogBuilder.create(BaseActivity.getTopActivity()).setOptions(true, true, false).setMessage(DrasaviaApplication.instance.getString(R.string.comment_not_exist_history_text)).setPositiveButton(R.string.ok).show();
                }
                // A null list returns before page and hasMore are updated, so no further pages
                // load.
                if (data.comments == null)
                    return;

                if (adapter.getCount() == 0) {
                    adapter.setData(data);
                    history.comments = data.comments;
                    adapter.notifyDataSetChanged();
                } else {
                    history.comments.addAll(data.comments);
                    adapter.setData(history);
                    adapter.notifyDataSetChanged();
                }

                if (data.comments.size() != 0)
                    CommentHistoryActivity.this.setMaxPage(data.comments.get(0).maxPage);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // No header offset is needed here, because this path only runs when no
                        // user id was given and no header was added.
                        CommentHistoryData.Item item = history.comments.get(position);

                        int mTitleNo = item.titleNo;
                        int mArticleNo = item.articleNo;

                        Intent intent = new Intent();
                        intent.setClass(getApplicationContext(), DetailMainActivity.class);
                        intent.putExtra("titleNo", mTitleNo);
                        intent.putExtra("articleNo", mArticleNo);
                        startActivity(intent);
                    }
                });

                page += 1;
                hasMore = true;
            }
        });
    }

    private void showUserProfile() {
        String nickname = getIntent().getStringExtra("usernickname");
        String thumbnail = getIntent().getStringExtra("userThumbnail");

        ((TextView) headerView.findViewById(R.id.comment_history_profile_nickname)).setText(nickname + "的回應");

        ImageView imageView = (ImageView) headerView.findViewById(R.id.comment_history_profile_image);
        // An empty thumbnail string skips the image load and leaves the image view as it is.
        if (!"".equals(thumbnail)) {
            ImageLoader2.getInstance().display(thumbnail , imageView);
        }
    }

    public void setMaxPage(int value){
        this.maxPage = value;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The id is read before super.onCreate and setupList, because setupList uses it to decide
        // whether to add the profile header.
        userId = getIntent().getIntExtra("comment_history_userid", -1);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.comment_history_list);
        setupList();
        // The first load must come after setupList, because the callbacks use the adapter and
        // history created there.
        loadComments();
    }
}
