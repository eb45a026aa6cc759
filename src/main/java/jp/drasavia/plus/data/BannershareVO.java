/*
 * Parses a banner wrapper holding an image domain "td" and an "items" object, for share images and
 * ad banners alike. The type argument decides how far parsing goes. "shareimg" leaves no detail
 * URL. "adimg" and "goodAdimg" read "detail", building a TitleVO for status 1, an ArticleVO for
 * status 2, and a URL for any other status. Any other type skips detail. Any exception, including
 * a missing required key or a null type, stops parsing and keeps the fields read so far.
 */
package jp.drasavia.plus.data;

import org.json.JSONObject;

public class BannershareVO implements BannerVOAware {

    private String bannerImgDomain;
    private boolean isBanner= false;
    private TitleVO titleVO= null;
    private ArticleVO articleVO= null;
    private String imgUrl;
    private String detailUrl;
    private int status;
    private int width;
    private int height;
    public String sno;

    public BannershareVO(JSONObject json,String type) {
        try {
            if(json != null){
                if(json.has("items") && !(json.isNull("items"))){
                    JSONObject item = json.getJSONObject("items");
                    if(item.has("imgUrl")){
                        this.bannerImgDomain = json.getString("td");
                        // isBanner is true only when imgUrl is non-empty and not the literal text
                        // "null". bannerImgDomain is set only when items has "imgUrl"; otherwise
                        // it stays null and is passed as such to the detail objects.
                        if(item.getString("imgUrl") !=null && !item.getString("imgUrl").equals("") && !item.getString("imgUrl").equals("null")){
                            this.imgUrl = bannerImgDomain + item.getString("imgUrl");
                            isBanner = true;
                        }else{
                            isBanner = false;
                        }
                    }
                    this.sno =item.getString("sno");
                    this.status =item.getInt("status");
                    this.height = item.getInt("h");
                    this.width = item.getInt("w");
                    if(type.equals("shareimg")){
                        this.detailUrl=null;
                    }else if(type.equals("adimg") || type.equals("goodAdimg")){
                        if(item.has("detail") && !(item.isNull("detail"))){
                            JSONObject detail =item.getJSONObject("detail");
                            if(status == 1){
                                this.titleVO = new TitleVO(detail, bannerImgDomain);
                            }else if(status == 2){
                                this.articleVO = new ArticleVO(detail, bannerImgDomain);
                            }else if(status == 3){
                                this.detailUrl = detail.getString("url");
                            }else{
                                this.detailUrl = detail.getString("url");
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public String getBannerImgDomain() {
        return this.bannerImgDomain;
    }

    public String getDetailUrl() {
        return this.detailUrl;
    }

    public int getHeight() {
        return this.height;
    }
    public String getImgUrl() {
        return this.imgUrl;
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public int getStatus() {
        return this.status;
    }

    /**
     * Status 1 reads from the TitleVO and status 2 from the ArticleVO, so each case needs that
     * object to have been built from an ad-type detail. All other statuses give 0.
     */
    @Override
    public int getTitleNo() {
        return (this.status==1)?this.titleVO.titleID:(this.status==2)?this.articleVO.titleNo:0;
    }

    /**
     * Reads the ArticleVO directly, so this is usable only when parsing built one: status 2 with
     * an ad type and a detail object.
     */
    @Override
    public int getArticleNo() {
        return this.articleVO.no;
    }

    @Override
    public String getWebUrl() {
        return this.detailUrl;
    }

    public int getWidth() {
        return this.width;
    }

    public boolean isBanner() {
        return this.isBanner;
    }
    public TitleVO getTitleVO(){
        return this.titleVO;
    }

    public ArticleVO getArticleVO(){
        return this.articleVO;
    }
}
