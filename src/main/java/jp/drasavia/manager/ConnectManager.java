/*
 * Singleton HTTP gateway that sends form posts, JSON gets and a profile photo upload to addresses
 * built by Api.toServer, and tags most requests with a "cheader" value from getCertification.
 * Every request method except connectJSON first calls networkStateCheck, which returns false when
 * offline. In that case it either replays a cached POST body or shows a popup, and the caller
 * stops. Results go back through an EventListener: onListener gets the body and onError gets a
 * localized message. downPost caches successful bodies under the url plus filtered params, the
 * same key networkStateCheck reads.
 */
package jp.drasavia.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.view.View;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.GlobalInfoPath;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.cache.CacheManager;
import jp.drasavia.cache.FileEntry;
import jp.drasavia.network.Api;
import jp.drasavia.security.Aes128CryptUtil;
import jp.drasavia.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.common.dialog.PopupDialog;
import jp.drasavia.plus.ui.detail.DetailMainActivity;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.utils.DebugUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import tw.drasavia.R;

public class ConnectManager {
	/**
	 * Created once in the static initializer; the private constructor throws if any later
	 * construction is attempted, for example through reflection.
	 */
	public static ConnectManager instance = null;
	
	static {
		instance = new ConnectManager();
	}

	private ConnectManager(){
		if( instance != null ){
			throw new Error("Singleton double-instantiation, should never happen!");
		}
	}
	private Context context = null;
	public String deviceUUID = "";

	/**
	 * Callback with no-op defaults returning false, so callers override only what they need; index
	 * echoes the caller's request index so one listener can tell replies apart.
	 */
	public static class EventListener{
		public boolean onListener(int index, String msg)
		{
			return false;
		}
		public boolean onListener(int index, Bitmap img) {
			return false;
		}
		public boolean onError(int index, String msg) {
			return false;
		}
	}

	/**
	 * Drops the Context; afterwards isWifiEnabled meets a null context, catches the exception and
	 * returns false until init is called again.
	 */
	public void destroy(){
		context = null;
	}

	
	/**
	 * Reads the id from the "uuid.dat" preference under KEY_ANDROID_UUID; when it is missing, a
	 * random UUID is generated and saved so later runs reuse the same value.
	 */
	private void createUUID(){
		PreferenceManager.PreferenceObject pref = PreferenceManager.instance.pref("uuid.dat");
		deviceUUID = pref.getString("KEY_ANDROID_UUID");
		if(deviceUUID == null || deviceUUID == "")
		{
			deviceUUID = UUID.randomUUID().toString();
			pref.setString("KEY_ANDROID_UUID", deviceUUID).save();
		}
	}
	
	/**
	 * Encrypts with a fixed key through Aes128CryptUtil; any failure is printed and an empty
	 * string is returned, so the caller sends an empty header instead of failing.
	 */
	public static String encrypt(String targetStr) {
		String key = "YOUR_16_BYTE_KEY";
		String enStr = "";
		try {
			enStr = Aes128CryptUtil.encryptAes(key, targetStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return enStr;
	}
	
	/**
	 * Builds "deviceUUID;A;timestamp;1;userNeoID" from GlobalInfoUser, not from this class's
	 * deviceUUID field, and encrypts it. The timestamp text comes from Timestamp.toString
	 * (yyyy-mm-dd hh:mm:ss.fffffffff), so each call yields a different header.
	 */
	public String getCertification() {
		String os = "A";
		String version = "1";
		
		Timestamp ts = new Timestamp((new Date()).getTime());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		sdf.format(ts);
		
		String targetStr = "";
		targetStr += GlobalInfoUser.deviceUUID + ";";
		targetStr += os + ";";
		targetStr += ts + ";";
		targetStr += version + ";";
		targetStr += GlobalInfoUser.userNeoID;
		
		return encrypt(targetStr);
	}

	public void init(Context context) {
		this.context = context;
	}
	
	/**
	 * Looks only at the last three characters, lowercased: "a.JPG" gives true, while "a.jpeg" ends
	 * in "peg" and gives false. A url shorter than three characters throws.
	 */
	private boolean isBitmapType(String url){
		String type = url.subSequence(url.length() -3, url.length()).toString().toLowerCase();
		if(type.contains("jpg") || type.contains("png"))
			return true;
		else
			return false;
	}
	
	/**
	 * Request kinds passed to networkStateCheck; only TYPE_POST can be answered from the cache
	 * when offline.
	 */
	private static final int TYPE_HTTP = 0;
	private static final int TYPE_POST = 1;
	private static final int TYPE_UPLOAD = 2;
	
	/**
	 * Popup texts, loaded from resources on first need and reused for later popups.
	 */
	private static String dialogReloadMessage = "";
	private static String dialogReloadButton = "";
	
	// When offline, POST requests are answered from the cache; otherwise a "network not available" popup is shown
	private static boolean networkStateCheck(int type, int index, String url, String param, final EventListener listener){
		boolean isNetworkConnect = false;
		// Wi-Fi that is merely enabled does not count as connected.
		if (DrasaviaState.isMobileConnected() || DrasaviaState.isNetworkConnected()	|| DrasaviaState.isWifiConnected()){
			isNetworkConnect = true;
		}
		
		if(!isNetworkConnect)
		{
			// The cache key is the url followed by param after
			// DrasaviaUtil.makeAccessTokenIgnoreParamString, matching the key downPost writes
			// under.
			String paramtemp = DrasaviaUtil.makeAccessTokenIgnoreParamString(param);
			DebugUtil.d("/////getCache param",paramtemp);
			if(type == TYPE_POST && CacheManager.getInstance().has(url + paramtemp))
			{
				FileEntry fileEntry = CacheManager.getInstance().get(url + paramtemp);
				// The listener fires only for a non-empty cached body; either way the method
				// returns false, so the caller sends nothing.
				if(fileEntry.getString() != null && !fileEntry.getString().equals(""))
					listener.onListener(index, CacheManager.getInstance().get(url + paramtemp).getString() );
			}
			else if(index != 300 && DrasaviaApplication.instance != null && BaseActivity.hasActivity()){
				if(dialogReloadMessage.equals(""))
					dialogReloadMessage = DrasaviaApplication.instance.getResources().getString(R.string.popup_network_not_available);
				if(dialogReloadButton.equals(""))
					dialogReloadButton = DrasaviaApplication.instance.getResources().getString(R.string.ok);
				PopupDialog.create(BaseActivity.getTopActivity())
				.setContent(dialogReloadMessage)
				.enableCloseButton(true)
				.setButtonCancle(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Dismissing the popup also finishes the top activity when it is a
						// DetailMainActivity; other screens stay open.
						if(BaseActivity.getTopActivity() instanceof DetailMainActivity)
							BaseActivity.getTopActivity().finish();
					}
				})
				.setEnableCancel(false, false, true).show();
			}
		}
		return isNetworkConnect;
	}
	
	/**
	 * Needs init first; any failure, including a null context after destroy, is printed and
	 * reported as false.
	 */
	public boolean isWifiEnabled(){
		boolean ret = false;
		try{
			WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			ret = wm.isWifiEnabled();
		}catch(Exception e){
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * downtemp holds the last body read by downPost; downisReturn marks that an error was already
	 * reported for the current call.
	 */
	boolean downisReturn = false;
	String downtemp = "";
	/**
	 * Blocks the calling thread. It posts param form-encoded with a 30 s connect and 15 s read
	 * timeout, then passes the body to the listener on that same thread.
	 */
	public void downPost(final int index, final  String url, final String param, final EventListener listener){
		DebugUtil.v(">>> POST URL ", url+"?"+param);
		if(!networkStateCheck(TYPE_POST, index, url, param, listener)){return;}
		downisReturn = false;
		HttpURLConnection http = null;
		try {
						URL urlConn = new URL(Api.toServer(url));
						http = (HttpURLConnection) urlConn.openConnection();
						http.setConnectTimeout(30 * 1000);
						http.setReadTimeout(15 * 1000);
						http.setRequestMethod("POST");
						http.setDoInput(true);
						http.setDoOutput(true);
						
						http.setRequestProperty("cheader", getCertification());

						http.setRequestProperty("content-type","application/x-www-form-urlencoded;charset=UTF-8");
						// An empty param is sent with no request body.
						if(param != ""){
							PrintWriter output = new PrintWriter(new OutputStreamWriter(http.getOutputStream(), "UTF-8"));
							output.write(param);
							output.flush();
							output.close();
						}
						
						InputStreamReader in = new InputStreamReader(http.getInputStream(), "UTF-8");
						BufferedReader reader =new BufferedReader(in);
						StringBuilder stringBuilder = new StringBuilder();
						String line;
						while ((line = reader.readLine()) != null) {
							// readLine strips line ends and each line is re-appended with "\n", so
							// a one-line reply "ok" reaches the listener as "ok\n".
							stringBuilder.append(line+"\n");
						}
						reader.close();
						downtemp = stringBuilder.toString();
						
								String paramtemp = DrasaviaUtil.makeAccessTokenIgnoreParamString(param);
								DebugUtil.d("/////putCache param",paramtemp);
								// Only keys under 100 characters are cached: a 40-character url
								// with 70 characters of filtered params totals 110, is not stored,
								// and cannot be replayed offline.
								if((url + paramtemp).length() < 100)
									CacheManager.getInstance().put( url + paramtemp, downtemp);
								// The listener runs inside the try, so a RuntimeException it
								// throws is caught below and also produces an onError call.
								listener.onListener(index, downtemp);
		} catch (MalformedURLException e) {
			// downisReturn is a field of the singleton and is cleared at the start of each
			// downPost call, so each call reports at most one malformed-URL or IO failure.
			if(!downisReturn){
				downisReturn = true;
				listener.onError(index, DrasaviaApplication.instance.getString(R.string.popup_response_error));
			}
			e.printStackTrace();
		} catch (IOException e) {
			if(!downisReturn){
				downisReturn = true;
				if(DrasaviaApplication.instance != null)
					listener.onError(index, DrasaviaApplication.instance.getString(R.string.popup_response_busy_error));
			}
			e.printStackTrace();
		} catch (Exception e) {
			if(!downisReturn){
				listener.onError(index, DrasaviaApplication.instance.getString(R.string.popup_system_error) );
			}
			e.printStackTrace();
		} finally {
			if(http != null)
				http.disconnect();
		}
	}



	/**
	 * Posts the parameters with the cheader on loopj's thread; the listener gets the body, or the
	 * busy error, on the calling thread's looper.
	 */
	public void asyncHttpPostMethod(final int index, String url, RequestParams params, final EventListener listener){
		DebugUtil.v(">>> POST URL ", url + "?" + params);
		// The offline cache key here is the url followed by RequestParams' toString output.
		if(!networkStateCheck(TYPE_POST, index, url, "" + params, listener)){return;}
		AsyncHttpClient client = new AsyncHttpClient();
		client.addHeader("cheader", getCertification());
		// A new AsyncHttpClient is made per call, each carrying a fresh cheader.
		client.post(Api.toServer(url), params, answer(index, listener));
	}

	/** Gets a JSON document (a static file such as the service status); answered as the post. */
	public void asyncHttpJsonMethod(final int index, String url, RequestParams params, final EventListener listener){
		// As TYPE_HTTP, an offline call never reads the cache and can only show the popup.
		if(!networkStateCheck(TYPE_HTTP, index, url, "", listener)){return;}
		new AsyncHttpClient().get(Api.toServer(url), params, answer(index, listener));
	}

	/**
	 * Shared by both async calls; every failure status, body and exception collapses into the same
	 * busy message.
	 */
	private TextHttpResponseHandler answer(final int index, final EventListener listener){
		return new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String body) {
				listener.onListener(index, body);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String body, Throwable error) {
				listener.onError(index, DrasaviaApplication.instance.getString(R.string.popup_response_busy_error));
			}
		};
	}

	/**
	 * Expects key, value pairs, with keys at even positions and each following value URL-decoded
	 * as UTF-8: ("name","a%20b") puts name = "a b". An odd count makes the last key read past the
	 * array and throw.
	 */
	public RequestParams createRequestParams(String... param){
		RequestParams params = new RequestParams();
		int i = 0;
		for(String par : param){
			if(i % 2 != 1){
				try {
					params.put(par, URLDecoder.decode(param[i+1], "utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			i++;
		}
		return params;
	}

	/**
	 * Joins alternating keys and values without encoding: ("a","1","b","2") gives "a=1&b=2", with
	 * "&" before each key but the first and "=" before each value.
	 */
	public String createParam(String ...strings){
		StringBuffer param = new StringBuffer();
		boolean b1st = true;
		boolean bKey = true;
		
		for(String str: strings){
			
			if(b1st) b1st = false;
			else
			  if(bKey) param.append("&");
			
			if(!bKey) param.append("=");
			param.append(str);		
			
			if(bKey)bKey=false;
			else bKey=true ;
		}
		return param.toString();
	}
	
	/**
	 * Sends a multipart POST on a new thread, so listener callbacks run on that background thread
	 * with index 0. The body carries the decoded access token and the file as image/jpeg under
	 * profilePhoto.
	 */
	public void imageUpload(final String path, final String filePath, final EventListener listener){
		DebugUtil.v(">>> imageUpload URL ",  path + " ||| " + filePath);
		// filePath fills the param slot; with TYPE_UPLOAD, an offline call can only show the
		// popup.
		if(!networkStateCheck(TYPE_UPLOAD, 0, path, filePath, listener)){return;}
		new Handler();
 
		Thread t = new Thread(new Runnable(){
 
			String temp ="";
            boolean isReturn = false;
			@Override
			public void run() {
				HttpClient client = new DefaultHttpClient();
				try{
					File file = new File(filePath);
	 
					String POST_URL = Api.toServer(path);
					HttpPost post = new HttpPost(POST_URL);
	 
					post.setHeader("Connection", "Keep-Alive");
					post.setHeader("Accept-Charset", "UTF-8");
					post.setHeader("ENCTYPE", "multipart/form-data");
					post.setHeader("cheader", getCertification());
	 
					MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
					reqEntity.addPart("accessToken", new StringBody(URLDecoder.decode(GlobalInfoUser.accessToken, "UTF-8")));
					FileBody bin = new FileBody(file, "image/jpeg");
					reqEntity.addPart("profilePhoto", bin);
					post.setEntity(reqEntity);
					HttpResponse response = client.execute(post);
					HttpEntity resEntity = response.getEntity();
							// No callback fires when the response has no entity.
							if(resEntity != null){
								temp = EntityUtils.toString(resEntity);
                                // isReturn allows at most one callback per upload.
                                if(!isReturn){
                                	isReturn = true;
                                    listener.onListener(0, temp);
                                }
							}

				}catch (MalformedURLException e) {
		            if(!isReturn){
		            	isReturn = true;
		                listener.onError(0, e.getMessage());
		            }
		            e.printStackTrace();
		        } catch (IOException e) {
		            if(!isReturn){
		            	isReturn = true;
		                listener.onError(0, e.getMessage());
		            }
		            e.printStackTrace();
		        } finally {
		        	// Releases the client's connections whether or not the request succeeded.
		        	client.getConnectionManager().shutdown();
		        }
			}
		});
		t.start();
	}
 
	
	/**
	 * Posts param=kim to the title-list path on a worker thread and logs the reply. The Handler is
	 * built on the calling thread, so that thread must have a Looper.
	 */
	public void connectJSON(){
		final  Handler handler = new Handler();
		 
		Thread thread = new Thread()
		{
		    HttpClient httpclient;
			String temp ="";
		    @Override
		    public void run() {
		    	// Logs on the calling thread's looper before the request starts.
		    	handler.post(new Runnable()
		   	 	{
		   	 		@Override
		   	 		public void run()
		   	 		{
		   	 			DebugUtil.v("getData downloading....");
		   	 		}
		   	 	});
		        try {
		              httpclient = new DefaultHttpClient();
		              
		              ArrayList<BasicNameValuePair> postParameters = new ArrayList<BasicNameValuePair>();
		              postParameters.add(new BasicNameValuePair("param", "kim"));
		              
		              httpclient.getParams();

		              HttpPost httppost = new HttpPost(Api.toServer(GlobalInfoPath.getURLtoTitleList()));
		              
		              UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(
		            		  postParameters, "utf-8");
		              
		              httppost.setEntity(formEntity);
		              
		              HttpResponse response = httpclient.execute(httppost);
		              HttpEntity entity = response.getEntity();
		              
		              InputStream is = entity.getContent();
		              
		              BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
		              StringBuilder stringBuilder = new StringBuilder();
		              String line;
		              while ((line = reader.readLine()) != null) {
		                  stringBuilder.append(line + "\n");
		              }
		              temp = stringBuilder.toString(); 

		              DebugUtil.v("+++++++++++++++ ", temp);
		              is.close();
		       } catch (Exception e) {
		              DebugUtil.v("exception ", e);
		       } 
		        finally{
		        	// Runs after failures too; httpclient is assigned as the first step of the
		        	// try.
		        	httpclient.getConnectionManager().shutdown();
		        }
		       handler.post(new Runnable()
		       {
		    	   @Override
		    	   public void run()
		    	   {
		    	   }
		       });
		    }
		};
		thread.start();
	}

}
