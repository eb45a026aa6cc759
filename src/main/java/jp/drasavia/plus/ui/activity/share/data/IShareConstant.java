/*
 * String constants used for sharing: type tags, share-page URL templates, message templates and a
 * charset name. Each %s is a slot that String.format fills with arguments in order.
 */
package jp.drasavia.plus.ui.activity.share.data;

public interface IShareConstant {
	public static final String TYPE_TWITTER				= "TWITTER";
	public static final String TYPE_FACEBOOK			= "FACEBOOK";
	
	public static final String FACEBOOK_SHARE		= "http://m.facebook.com/sharer.php?u=%s";
	public static final String TWITTER_SHARE		= "http://twitter.com/share?url=%s&text=%s";
	public static final String LINE_SHARE			= "http://line.quatenex.jp/msg/text/";
	
	/**
	 * Takes four arguments in order. The fourth follows a literal '#', so it is appended as a
	 * second hashtag.
	 */
	public static final String DETAIL_SHARE_FORMAT = "%s \n %s \n %s #drasavia #%s";
	public static final String IMAGE_CUT_SHARE_FORMAT = "%s \n %s \n #drasavia #%s \n%s";
	public static final String TWITTER_FACEBOOK_SHARE_FORMAT = "drasavia - %s | %s %s #drasavia";
	public static final String TWITTER_FACEBOOK_ALL_SHARE_FORMAT = "%s %s #drasavia ";
	public static final String LINE_SHARE_FORMAT 		= "drasavia - %s | %s %s";
	public static final String LINE_ALL_SHARE_FORMAT 	= "%s %s";
	
	public static final String ENC_UTF8				= "utf-8";
}
