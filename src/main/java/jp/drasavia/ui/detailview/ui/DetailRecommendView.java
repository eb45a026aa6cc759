/*
 * Builds a horizontally scrolling strip of recommendation cells for the detail screen, with a
 * header that switches between a shop banner and a no-shop placeholder. initViews inflates the
 * strip into this view and makes the shop banner log a tracking event and open the shop URL.
 * setItems stores the page and section numbers and then rebuilds the strip with one cell per
 * recommended item. The cells' click handlers read those stored numbers when a tap happens. Each
 * cell inflates one of two layouts by article type and, when tapped, logs its position and opens
 * an article list screen.
 */
package jp.drasavia.ui.detailview.ui;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.drasavia.analytics.Navigator;
import jp.drasavia.analytics.TrackingLogger;
import jp.drasavia.core.BaseVO;
import jp.drasavia.core.DrasaviaApplication;
import jp.drasavia.core.ServerUrls;
import jp.drasavia.data.ContentInfo;
import jp.drasavia.data.ShopItemListVO;
import jp.drasavia.data.TitleInfo;
import jp.drasavia.ui.article.ArticleListActivity;
import jp.drasavia.ui.challenge.article.BestChallengeArticleListActivity;
import jp.drasavia.ui.detailview.image.ImageLoader2;

import tw.drasavia.R;

public class DetailRecommendView extends LinearLayout{
    public DetailRecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViews();
    }

    public DetailRecommendView(Context context) {
        super(context);
        this.initViews();
    }

    /**
     * Inflating with this view as root attaches the layout's children directly. Both constructors
     * call this, so the four view fields are set before any public method runs.
     */
    private void initViews(){
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.detail_recommend_scroll_view, this);

        this.scrollView = (HorizontalScrollView) view.findViewById(R.id.recomend_horizontal_scrollview);
        this.listLayout = (LinearLayout) view.findViewById(R.id.list_linearlayout);
        this.noShopItemView = (RelativeLayout) view.findViewById(R.id.no_shop_item);
        this.shopTitleView = (RelativeLayout) view.findViewById(R.id.drasavia_shop_title);
        this.shopTitleView.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                // pageNo is whatever the last setItems call stored, or 0 if setItems has not run
                // yet.
                TrackingLogger.sendEvent("tw.Detail.ShopBanner", DetailRecommendView.this.pageNo + "", "", "");
                Navigator.openUrl(DrasaviaApplication.instance, ServerUrls.buildUrl(BaseVO.serverInfo.shopUrl));
            }
        });
    }

    /**
     * Only the cells are removed; pageNo, sectionNo and the header visibility keep their last
     * values.
     */
    public void clearItems(){
        this.listLayout.removeAllViews();
    }

    private HorizontalScrollView scrollView;
    private LinearLayout listLayout;
    private RelativeLayout noShopItemView, shopTitleView;
    
    private int pageNo;
    private int sectionNo;

    /**
     * recommendList must be non-null. Each cell gets its index as its position, so the third cell
     * logs "tw.Detail.Recommend2". Clearing first keeps repeated calls from piling up cells.
     */
    public void setItems(ContentInfo.RecommendList recommendList,int p,int s) {
    	
    	pageNo = p;
    	sectionNo = s;
    	
        this.listLayout.removeAllViews();
        for(int i=0;i<recommendList.getCount();i++){
            RecommendCellView cellView = new RecommendCellView(this.getContext(), recommendList.getItem(i),i);
            this.listLayout.addView(cellView);
        }
    }

    /**
     * Exactly one of the two header views is visible after each call.
     */
    public void setTitleBar(boolean isShopItem) {
        if(isShopItem){
            this.noShopItemView.setVisibility(View.GONE);
            this.shopTitleView.setVisibility(View.VISIBLE);
        }else{
            this.noShopItemView.setVisibility(View.VISIBLE);
            this.shopTitleView.setVisibility(View.GONE);
        }
    }
    
    /**
     * An inner, non-static class, so its click handlers read the outer view's pageNo and sectionNo
     * at tap time rather than at creation.
     */
    public class RecommendCellView extends LinearLayout {
        
        private ImageView cellImage;
        private TextView cellText;

        public TitleInfo article;
        private int position;
        
        private DetailMainActivity activity;

        public RecommendCellView(Context context, TitleInfo article,int o) {
            super(context);
            
            // The context must be a DetailMainActivity, or this cast throws ClassCastException and
            // the cell is never built.
            this.activity = (DetailMainActivity)context;
            this.article = article;
            position = o;
            // The constructor always passes false, so cells made here take the article branch of
            // setupCell.
            this.setupCell(false);
        }

        public ShopItemListVO.ShopItemVO shopItem;

        /**
         * With isRecommend true the cell is built from shopItem, which must be assigned before the
         * call. With false it is built from article.
         */
        public void setupCell(boolean isRecommend) {
            
            LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View cellView = null;
            if (isRecommend) {
                cellView = inflater.inflate(R.layout.detail_recommend_cell, this);

                this.cellImage = (ImageView) cellView.findViewById(R.id.recommend_grid_cell_image);
                this.cellText = (TextView) cellView.findViewById(R.id.recommend_grid_cell_text);

                // Lets a shop item name wrap onto a second line; setMaxLines(2) below caps it
                // there.
                this.cellText.setSingleLine(false);
                this.cellText.setTextColor(getResources().getColor(R.color.text_color_06));

                ImageLoader2.getInstance().displayImage(this.shopItem.imageUrl, this.cellImage);
                this.cellText.setMaxLines(2);
                this.cellText.setText(this.shopItem.name);
                
                cellView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	TrackingLogger.sendEvent("tw.Detail.ShopItem"+position, sectionNo+"", pageNo+"", "");
                        Navigator.openUrl(RecommendCellView.this.activity, ServerUrls.buildUrl(RecommendCellView.this.shopItem.linkUrl));
                    }
                });

            } else {
                // Challenge articles get their own layout. The findViewById calls below need both
                // layouts to carry the same image and text ids.
                if(this.article.isChallenge){
                    cellView = inflater.inflate(R.layout.detail_recommend_cell_challenge, this);
                }else{
                    cellView = inflater.inflate(R.layout.detail_recommend_cell, this);
                }

                cellView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	TrackingLogger.sendEvent("tw.Detail.Recommend"+position, sectionNo+"", pageNo+"", "");
                        Intent intent;
                        // bestChallenge must be non-null here. Exactly "Y" opens the
                        // best-challenge list, and any other value opens the regular article list.
                        if(RecommendCellView.this.article.bestChallenge.equals("Y")){
                            intent = new Intent(RecommendCellView.this.activity, BestChallengeArticleListActivity.class);    
                        }else{
                            intent = new Intent(RecommendCellView.this.activity, ArticleListActivity.class);
                        }

                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The whole TitleInfo travels under the "TITLE_INFO" key, which the opened
                        // activity has to read with the same key.
                        intent.putExtra("TITLE_INFO", RecommendCellView.this.article);
                        RecommendCellView.this.activity.startActivity(intent);
                    }
                });
                this.cellImage = (ImageView) cellView.findViewById(R.id.recommend_grid_cell_image);
                this.cellText = (TextView) cellView.findViewById(R.id.recommend_grid_cell_text);
                // The image source uses the same isChallenge test that picked the layout, so a
                // challenge cell shows challengeImageUrl.
                if(this.article.isChallenge){
                    ImageLoader2.getInstance().displayImage(this.article.challengeImageUrl, this.cellImage);
                }else{
                    ImageLoader2.getInstance().displayImage(this.article.imageUrl, this.cellImage);
                }
                this.cellText.setText(this.article.title);
            }

        }
    }
}
