/*
 * Shows an artist's page: a header with name, picture and introduction, and a list of the artist's
 * titles below it. onCreate reads the artist id from the intent and loads the artist through
 * AccountApi behind a progress overlay. On success the header, adapter and action bar title are
 * filled, and a click handler is attached that opens a title's article list. The same load runs
 * again when the "profileinfolistrefresh" event arrives.
 */
package jp.drasavia.ui.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import jp.drasavia.manager.AppPrefs;
import jp.drasavia.core.ApiCallbacks;
import jp.drasavia.core.AppConfig;
import jp.drasavia.data.ArtistInfo;
import jp.drasavia.util.AccountApi;
import jp.drasavia.plus.ui.article.ArticleListMainActivity;
import jp.drasavia.ui.common.base.BaseActivity;

import tw.drasavia.R;

public class PersonalInfoAuthorActivity extends BaseActivity implements AppPrefs.EventListener {

    private ListView listView;
    /**
     * Added as a non-selectable list header, so list positions run one ahead of title indexes.
     */
    private PersonalInfoAuthorHeaderView headerView;
    private AuthorTitleAdapter adapter;
    private RelativeLayout progressLayout;

    /**
     * Starts at 1 and goes up by one after each successful load.
     */
    private int page = 1;
    /**
     * Holds the title list the click handler indexes into; its list is replaced on each successful
     * load.
     */
    private ArtistInfo artistData;
    private int artistIndex = -1;
    private int artistId = -1;
    private String artistName = "";
    private View footerView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.actionbar_color_01));
        artistId = getIntent().getIntExtra("personal_info_artist", -1);
        artistName = getIntent().getStringExtra("personal_info_username");
        setContentView(R.layout.setting_person_info_author_activity);
        initViews();
        refreshArtist();
    }

    private void initViews(){
        listView = (ListView) findViewById(R.id.person_info_cartoonist_listview);
        if(AppConfig.useTransparentSelector) {
            listView.setSelector(R.color.transparent);
        }
        progressLayout = (RelativeLayout) findViewById(R.id.progress_layout);
        headerView = new PersonalInfoAuthorHeaderView(this);
        // The header is added before setAdapter, which older Android versions require.
        listView.addHeaderView(headerView, null, false);
        adapter = new AuthorTitleAdapter(this);
        listView.setAdapter(adapter);
        page = 1;
        artistData = new ArtistInfo();
    }

    private void loadArtistInfo(int artistId) {
        // The overlay is hidden on both success and failure; a failed load leaves the header and
        // list as they were.
        progressLayout.setVisibility(View.VISIBLE);
        AccountApi.requestArtistInfo(artistId, new ApiCallbacks.ArtistInfoCallback() {
            Bitmap bitmap = null;

            @Override
            public void onFailure(String errormessage) {
                progressLayout.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(ArtistInfo artist) {

                getSupportActionBar().setTitle(artist.artistName);
                headerView.setAuthorInfo(artist.artistName, artist.profileImageUrl, artist.introduction, getString(R.string.author_type_label));
                adapter.setArtistInfo(artist);
                // The click handler reads titles from artistData, so it sees the list from the
                // latest load.
                artistData.titleList = artist.titleList;
                adapter.notifyDataSetChanged();
                // The listener is set anew on each success, replacing the earlier one.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // position 0 is the header view
                        int rowPosition = position;
                        // Rows after the header shift down by one, e.g. tapping position 3 opens
                        // title index 2.
                        if (position != 0) {
                            rowPosition = position - 1;
                        }
                        ArtistInfo.TitleItem info = artistData.titleList.get(rowPosition);
                        Intent intent = new Intent();
                        intent.setClass(getApplicationContext(), ArticleListMainActivity.class);
                        intent.putExtra("titleNo", info.titleNo);
                        PersonalInfoAuthorActivity.this.startActivity(intent);
                    }
                });
                page++;
                progressLayout.setVisibility(View.GONE);
            }
        });
    }

    private void refreshArtist(){
        loadArtistInfo(artistId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onEventListener(String eventName, Object value) {
        // The artist reloads when the name is the "profileinfolistrefresh" literal; the outer test
        // keeps "profileinforefresh" out of that path.
        if(eventName != "profileinforefresh") {
            if(eventName == "profileinfolistrefresh") {
                refreshArtist();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // Up closes the screen, and every item is reported as handled by returning true.
            case android.R.id.home:
                finish();
                break;
        }
        super.onOptionsItemSelected(item);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
