/*
 * Wraps an asynchronous HTTP client for three kinds of work: JSON API calls that notify listeners
 * and fall back to an offline cache, single binary downloads saved to a folder, and batches of
 * downloads with combined progress. A caller gets a client object from a factory method, chains
 * setters for params, headers and listeners, then calls post or get. The library's response
 * callbacks route each result to the registered listeners, and onFinish then drops the client's
 * references. API responses are cached under the URL plus the params without any access token, and
 * that cache is replayed when the network is down. The static index numbers each client so its
 * debug log lines can be paired.
 */
package jp.drasavia.network;

import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import jp.drasavia.cache.CacheManager;
import jp.drasavia.cache.FileEntry;
import jp.drasavia.common.R;
import jp.drasavia.core.BaseDrasaviaApplication;
import jp.drasavia.security.MD5;
import jp.drasavia.utils.JSONUtil;
import jp.drasavia.utils.DebugUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Api {

	public static final String TAG = "#API###";

	/**
	 * Receives the outcome of an API call; delivery is the object passed to setDelivery, handed
	 * back unchanged.
	 */
	public interface IResponseListener{
		public void onComplete(String response, Object delivery);
		public void onError(ConnectState errorType, String errMsg, String response, Object delivery);
	}

	/**
	 * Called on each successful API response unless raw responses were requested; returning false
	 * means the bridge has dealt with the listeners itself, and the result-code check is skipped.
	 */
	public interface IBridgeListener{
		public abstract boolean onBridge( final ArrayList<IResponseListener> listeners, final String response, final Object delivery);
	}

	public interface IDownloadListener{
		public void onProgress(long bytesWritten, long totalSize);
		public void onComplete(String filePath);
		public void onFailure(ConnectState statusCode, Header[] headers, byte[] binaryData, Throwable error);
		public void onCancel();
	}

	/**
	 * Only onAllComplete must be implemented; the other callbacks default to doing nothing.
	 */
	public abstract static class AManyDownloadListener{
		public void onProgress(long bytesWritten, long totalSize){};
		public void onOneComplete(final String url, final String filePath){};
		public void onOneFailure(final String url, final ConnectState ConnectState, final Header[] headers, final byte[] binaryData, final Throwable error){};
		public abstract void onAllComplete(final boolean isPerfectComplete, final String pathFolder, final HashMap<String, CompleteData> completeDatas);
		public void onCancel(final String url){};
	}

	/**
	 * Shared counter that each download and API client constructor reads and then increments; it
	 * only tags log lines.
	 */
	public static long index = 0;

	/**
	 * The system property "drasavia.server" (for example http://127.0.0.1:8787) sends every backend
	 * host to that server, the host kept as the first path segment:
	 * https://api.content-platform.example/a.nhn becomes http://127.0.0.1:8787/api.content-platform.example/a.nhn.
	 * Without it, and for other hosts, the URL stays as given.
	 */
	public static String toServer(String url) {
		String server = System.getProperty("drasavia.server");
		if (server == null || url == null) return url;
		// The lookahead requires one of the listed names to end the host, followed by a path,
		// query, fragment or the end of the string. Only the scheme and its slashes are replaced,
		// so the host stays as the first path segment.
		return url.replaceFirst("^https?://(?=[\\w.-]*(content-platform\\.example|jp-platform\\.example|drasavia\\.com\\.tw|drasavia\\.tw|drasavia\\.jp)([/?#]|$))", server + "/");
	}

	public static ClientObj create(Map<String, String> _baseheader, IBridgeListener listener, String url){
		return new ClientObj(_baseheader, listener, url);
	};

	public static ClientDownloadObj createDownload(String url, String localSaveRoot){
		return new ClientDownloadObj(url, localSaveRoot);
	};

	public static ClientManyDownloadObj createManyDownload(ArrayList<String> urls, String pathFolder) {
		return new ClientManyDownloadObj(urls, pathFolder);
	}

	/**
	 * Starts from a generic message chosen by whether the network is up, then prefers a top-level
	 * "message" field, or else a non-null "data.message". For example
	 * {"data":{"message":"Expired"}} yields "Expired". A null body keeps the default, and a body
	 * that is not a JSON object throws inside the try and also keeps it.
	 */
	private static String getErrorMessage(String response) {

		String rt = "";

		try{

			rt = NetworkState.getIns().isNetworkConnected() ? BaseDrasaviaApplication.getIns().getString(R.string.common_response_error) : BaseDrasaviaApplication.getIns().getString(R.string.network_connect_err_msg) ;

			String errMsg = null;

			if( response != null ){
				JSONObject json = new JSONObject(response);
				if( json.has("message") ){
					errMsg = json.getString("message");
				}else if( json.has("data") ){
					json = json.getJSONObject("data");
					if( !json.isNull("message") ) errMsg = json.getString("message");
				}
			}

			if( null != errMsg ){
				rt = errMsg;
			}

		}catch(Exception e){
			e.printStackTrace();
		}

		return rt;
	}

	/**
	 * Reads the "result" field and maps it to a ConnectState; a JSONException leaves NONE, which
	 * onSuccess then treats as a server error.
	 */
	private static ConnectState getServerCode(JSONObject json) {

		ConnectState rt = ConnectState.NONE;

		try{
			int code = JSONUtil.getInt(json, "result");
			rt = ConnectState.valueOf(code);
		}catch(JSONException e){
			e.printStackTrace();
		}

		return rt;
	}

	/**
	 * Writes the line that opens or closes one log block; the index pairs the two lines of one
	 * client.
	 */
	private static void writeStartEndLog(String title, String message, long index, boolean isStart, boolean isError) {
		if( isStart ) writeLog( title + message  + " -------------------- Start [Index:" + index + "]", isError);
		else writeLog( title + message  + " --------------------  End  [Index:" + index + "]", isError);
	}

	/**
	 * Empty messages are skipped; errors go to the error level, the rest to verbose.
	 */
	private static void writeLog(String message, boolean isError){

		if( TextUtils.isEmpty(message) ) return;

		if( isError ){
			DebugUtil.e( message );
		}else{
			DebugUtil.v( message );
		}
	}

	/**
	 * Builds the cache-key suffix by splitting the params' text form on "&" and dropping each
	 * token that contains "accessToken", so a request repeated with a refreshed token hits the
	 * same cache entry. Example: "id=5&accessToken=x&page=2" becomes "id=5&page=2&", with a
	 * trailing "&". Null or empty params give "".
	 */
	private static String makeAccessTokenIgnoreParamString(final RequestParams params) {

		String rt = "";

		if( null == params ) return rt;

		if( TextUtils.isEmpty( params.toString()) )return rt;

		String[] keys = params.toString().split("&");

		StringBuilder sb = new StringBuilder();

		for( String valueToken : keys ){

			if( valueToken.contains("accessToken") ) continue;

			sb.append( valueToken);
			sb.append("&");
		}

		rt = sb.toString();

		return rt;

	}

	/**
	 * A null varargs array returns null, so the request is sent without params.
	 */
	private static RequestParams createRequestParams(Object ...params) {

		if( params == null )return null;

		RequestParams rt = new RequestParams();
		addRequestParams(rt, params);

		return rt;
	}

	/**
	 * Arguments are read as key, value pairs: even indices are keys and the next index holds the
	 * value. File values are attached as files. Other values go through String.valueOf and are
	 * URL-decoded as UTF-8, so ("q","a%20b") stores q = "a b". A trailing key with no value throws
	 * on params[i + 1]; the exception is caught, so that key is dropped.
	 */
	private static void addRequestParams(RequestParams rt, Object ...params){

		for( int i = 0 ; i < params.length ; i++ ){
			int k = i%2;
			if( k == 1 ) continue;

			try {
				if (params[i + 1] instanceof File) {
					rt.put( String.valueOf(params[i]), (File) params[i + 1]);
				} else {
					rt.put(String.valueOf(params[i]), URLDecoder.decode(String.valueOf(params[i + 1]), "utf-8"));
				}
			}catch (Exception e){

				e.printStackTrace();
			}
		}
	}

	/**
	 * Downloads one URL into mLocalSaveRoot and reports to an IDownloadListener; the library hands
	 * the whole body to onSuccess as a byte array.
	 */
	public static class ClientDownloadObj extends BinaryHttpResponseHandler{

		/**
		 * The library rejects responses whose content type matches none of these patterns; ".*"
		 * accepts every type.
		 */
		static final String[] allowedContentTypes = new String[] { ".*" };

		IDownloadListener listener;
		String url;
		private long mIndex = 0;
		AsyncHttpClient client = null;
		String mLocalSaveRoot = null;
		String mAppointedName = null;

		ClientDownloadObj(String _url, String _localPath){
			super(allowedContentTypes);
			this.url = _url;
			client = new AsyncHttpClient(false, 80, 443);
			mLocalSaveRoot = _localPath;
			// Taken from the shared counter so this download's start and end log lines share one
			// index.
			mIndex = Api.index++;
		}

		/**
		 * Up to 2 retries with 1000 ms between them and a 5000 ms timeout. URL encoding is off, so
		 * the URL must already be encoded.
		 */
		private void setConfigClient(){
			client.setMaxRetriesAndTimeout(2, 1000);
			client.setTimeout(5000);
			client.setThreadPool(Executors.newCachedThreadPool());
			client.setUserAgent(System.getProperty("http.agent"));
			client.setURLEncodingEnabled(false);
		}

		public void post(){
			setConfigClient();
			showLogClient("Download Post", false);
			// toServer rewrites the URL only for sending; the file name still hashes the URL as
			// given.
			client.post(toServer(url), this);
		}

		public void get(){
			setConfigClient();
			showLogClient("Download Get", false);
			client.get(toServer(url), this);
		}

		public ClientDownloadObj setListener(IDownloadListener _listener){
			this.listener = _listener;
			return this;
		}

		public ClientDownloadObj setAppointedName(String name) {
			this.mAppointedName = name;
			return this;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {

			FileChannel fc = null;
			File temp = null;

			try{

				String filename;
				// Without an appointed name, the file is named by the MD5 hash of the URL, so a
				// given URL always maps to the same file name.
				if( mAppointedName != null ){
					filename = mAppointedName;
				}else{
					filename = MD5.getHash(url);
				}

				// The body is written to a temp file in the same folder and then renamed to the
				// final name. If the rename fails, the listener gets RENAME_EXCEPTION along with
				// the body. createTempFile needs a prefix of at least three characters; a shorter
				// name throws and is reported as EXCEPTION.
				temp = File.createTempFile(filename, ".tmp", new File(mLocalSaveRoot));
				fc = ( new FileOutputStream(temp) ).getChannel();
				fc.write(ByteBuffer.wrap(binaryData));

				File rename = new File(mLocalSaveRoot, filename);

				boolean ref = temp.renameTo(rename);

				if( !ref ){

					if( listener != null )listener.onFailure(ConnectState.RENAME_EXCEPTION, null, binaryData, null);

				}else{

					showLogResponse("Download onSuccess", statusCode, headers, rename.getAbsolutePath(), null, false);

					if( listener != null )listener.onComplete(rename.getAbsolutePath());

				}

			} catch(Exception e){
				showLogResponse("Download Exception", statusCode, headers, null, e, true);
				if( listener != null )listener.onFailure(ConnectState.EXCEPTION, null, binaryData, e);
				e.printStackTrace();
			}finally{
				if( fc != null ){
					try{
						fc.close();
					}catch(Exception e){
						showLogResponse("Download Close Exception", statusCode, headers, null, e, true);
						if( listener != null )listener.onFailure(ConnectState.EXCEPTION, null, binaryData, e);
						e.printStackTrace();
					}
				}
				// After a successful rename the temp path no longer exists, so this only removes a
				// temp file left by a failed write or rename.
				if( temp != null && temp.exists() ){
					temp.delete();
				}
			}
		}

		/**
		 * Logs only in debug mode, adding the folder and the appointed name when they are set.
		 */
		private void showLogClient(String title, boolean isError){

			if( DebugUtil.isDebugMode == false )return;

			String message = Api.TAG + title + " ";
			String url = this.url;
			long index = this.mIndex;

			writeStartEndLog(message, url, index, true, isError);

			if( mLocalSaveRoot != null ){
				writeLog(message + url + " ### mLocalSaveRoot = " + mLocalSaveRoot, isError);
			}

			if( mAppointedName != null ){
				writeLog(message + url + " ### mAppointedName = " + mAppointedName, isError);
			}

			writeStartEndLog(message, url, index, false, isError);
		}

		private void showLogResponse(String title, int statusCode, Header[] headers, String filePath, Throwable error, boolean isError){

			if( DebugUtil.isDebugMode == false )return;

			String message = Api.TAG + title + " ";
			String url = this.url;
			long index = this.mIndex;

			writeStartEndLog(message, url, index, true, isError);

			writeLog(message + url + " ### statusCode " + statusCode, isError);

			if (headers != null) {
				writeLog(message + url + " ### headers " + Arrays.toString(headers), isError);
			}

			if (filePath != null) {
				writeLog(message + url + " ### filePath " + filePath, isError);
			}

			if (error != null) {
				writeLog(message + url + " ### error " + error.toString(), isError);
			}

			writeStartEndLog(message, url, index, false, isError);
		}

		/**
		 * Maps the HTTP status to a ConnectState for the listener.
		 */
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
			error.printStackTrace();
			if( listener != null )listener.onFailure(ConnectState.valueOf(statusCode), headers, binaryData, error);
		}

		@Override
		public void onProgress(long bytesWritten, long totalSize) {
			super.onProgress(bytesWritten, totalSize);
			if( listener != null )listener.onProgress(bytesWritten, totalSize);
		}

		@Override
		public void onCancel() {
			super.onCancel();
			if( listener != null )listener.onCancel();
		}

		/**
		 * The library calls onFinish after the success or failure callback, so clearing the
		 * references here does not cut off the listener's notification.
		 */
		@Override
		public void onFinish() {
			listener = null;
			client = null;
			super.onFinish();
		}
	}

	/**
	 * Performs one API call. The response body is cached, optionally handed to the bridge, checked
	 * for a "result" code, and then passed to every listener as complete or error. Chained setters
	 * configure the instance before post or get, and onFinish clears its state, so each instance
	 * serves a single request.
	 */
	public static class ClientObj extends AsyncHttpResponseHandler{

		private long mIndex = 0;
		RequestParams mRequestParams = null;
		AsyncHttpClient client = null;

		String url = null;
		ArrayList<IResponseListener> listeners = null;
		Object delivery = null;
		IBridgeListener bridgeListener = null;
		boolean isOriginalRespone = false;
		Map<String, String> mHeader = null;
		Map<String, String> mBaseHeader = null;

		ClientObj(Map<String, String> _baseheader, IBridgeListener listener, String url){
			// The rewritten URL is also the base of the cache key, so cache entries follow the
			// server override.
			this.url = toServer(url);
			this.bridgeListener = listener;
			this.mBaseHeader = _baseheader;

			mIndex = Api.index++;
		}

		/**
		 * Builds a fresh client for each request, with no retries, 10000 ms timeouts and URL
		 * encoding off.
		 */
		private void setConfigClient(boolean isPost){
			client = new AsyncHttpClient(false, 80, 443);
			client.setUserAgent(System.getProperty("http.agent"));
			client.setMaxRetriesAndTimeout(0, 10000);
			client.setConnectTimeout(10000);
			client.setURLEncodingEnabled(false);

			if(mBaseHeader != null && !mBaseHeader.isEmpty()) {
				Set<Map.Entry<String, String>> set = mBaseHeader.entrySet();
				for (Map.Entry<String, String> entry : set) {
					// these two headers are only sent with POST requests
					if (entry.getKey().equals("cheader") || entry.getKey().equals("huserattr")) {
						if (isPost) {
							client.addHeader(entry.getKey(), entry.getValue());
						}
					} else {
						client.addHeader(entry.getKey(), entry.getValue());
					}
				}
			}

			// Request headers are added after the base headers; the library keeps headers by name,
			// so a request header with the same name replaces the base value.
			if(mHeader != null) {
				Set<Map.Entry<String, String>> set = mHeader.entrySet();
				for (Map.Entry<String, String> entry : set) {

					client.addHeader(entry.getKey(), entry.getValue());
				}
			}
		}

		/**
		 * When true, onSuccess passes the raw body to the listeners and skips both the bridge and
		 * the result-code check.
		 */
		protected ClientObj setOriginalRespone(boolean value){
			isOriginalRespone = value;
			return this;
		}

		/**
		 * Accepts key, value pairs as addRequestParams reads them; repeated calls append to the
		 * same params.
		 */
		public ClientObj addParams(Object ...params){

			if( params != null ){
				if( mRequestParams == null ){
					this.mRequestParams = createRequestParams(params);
				}else{
					addRequestParams(mRequestParams, params);
				}
			}

			return this;
		}

		public ClientObj addListener(IResponseListener _listener){
			if( _listener != null ){
				if( listeners == null ){
					listeners = new ArrayList<IResponseListener>();
				}
				listeners.add(_listener);
			}
			return this;
		}

		public ClientObj setDelivery(Object _extra){
			this.delivery = _extra;
			return this;
		}

		public ClientObj setHeader(Map<String, String> header){
			this.mHeader = header;
			return this;
		}

		public void post(){
			this.post(true);
		};

		/**
		 * With no network, no request is sent. If useCache is set, a cached response is replayed;
		 * otherwise no listener is called at all.
		 */
		public void post(boolean useCache){

			showLogClient("SEND", false);

			setConfigClient(true);

			if(NetworkState.getIns().isNetworkConnected() == false){
				if( useCache ){
					loadCache();
				}
				return;
			}

			if( mRequestParams != null ){
				client.post(url, mRequestParams, this);
			}else{
				client.post(url, this);
			}
		};

		public void get(){
			this.get(true);
		};

		public void get(boolean useCache){

			showLogClient("SEND", false);

			// Unlike post, the offline check runs here before the client is built, so an offline
			// get configures nothing.
			if( NetworkState.getIns().isNetworkConnected() == false ){
				if( useCache ){
					loadCache();
				}
				return;
			}

			setConfigClient(false);

			if( mRequestParams != null ){
				client.get(url, mRequestParams, this);
			}else{
				client.get(url, this);
			}
		};

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {

			String response = null;

			try{

				// Decoded with the platform default charset.
				response = new String(binaryData);

				// The body is cached before any check, so responses with error codes are stored
				// too and can later be replayed offline.
				CacheManager.getInstance().put(url + makeAccessTokenIgnoreParamString(mRequestParams), response);

			}catch(Exception e){
				e.printStackTrace();
			}

			if( isOriginalRespone ){
				callComplete(response);
				return;
			}

			if( bridgeListener != null ){
				// The listener list and delivery are passed so the bridge can notify the listeners
				// itself.
				boolean isBridge = bridgeListener.onBridge(listeners, response, delivery);
				if( !isBridge ){
					showLogResponse("onBridge", statusCode, headers, response, null, false);
					return;
				}
			}

			try{
				// A null body becomes "", which makes the JSONObject constructor throw and ends in
				// JSON_ERROR.
				JSONObject json = new JSONObject(response == null ? "" : response);
				ConnectState serverCode = getServerCode(json);

				if( serverCode == ConnectState.OK ){

					showLogResponse("onComplete", statusCode, headers, response, null, false);
					callComplete(response);

				}else{

					showLogResponse("serverCodeError", serverCode.getValue(), headers, response, null, true);
					// The server's result code, not the HTTP status, becomes the error type.
					callError(serverCode.getValue(), response);

				}

			}catch(JSONException e){
				e.printStackTrace();
				showLogResponse("JSONException", statusCode, headers, response, null, true);
				callError(ConnectState.JSON_ERROR.getValue(), response);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {

			String response = null;

			try {
				// A failure without a body makes new String throw NullPointerException. It is
				// caught, so response stays null and the error message falls back to the default.
				response = new String(binaryData);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

			showLogResponse("onFailure", statusCode, headers, response, error, true);
			callError(statusCode, response);
		}

		@Override
		public void onCancel() {
			super.onCancel();
			showLogClient("onCancel", true);
		}

		/**
		 * Drops the listeners, params, client, delivery and URL once the library is done with the
		 * request; a post or get after this would run without a URL or listeners.
		 */
		@Override
		public void onFinish() {

			if( listeners != null ){
				listeners.clear();
				listeners = null;
			}

			bridgeListener = null;
			mRequestParams = null;
			client = null;
			delivery = null;
			url = null;
			super.onFinish();
		}

		/**
		 * Looks up the same key that onSuccess writes. A non-empty cached body is delivered as
		 * complete. An empty one becomes a NOT_CONNECT error with a null response, so listeners
		 * get the default message. With no entry, nothing is called.
		 */
		private void loadCache(){
			try {

				FileEntry entry = CacheManager.getInstance().get(url + makeAccessTokenIgnoreParamString(mRequestParams));
				if (entry != null) {
					String response = entry.getString();
					if( !TextUtils.isEmpty(response) ) {
						showLogResponse("#CACHE### onComplete", ConnectState.OK.getValue(), null, response, null, false);
						callComplete(response);
					}else{
						showLogResponse("#CACHE### onError", ConnectState.NOT_CONNECT.getValue(), null, response, null, true);
						callError(ConnectState.NOT_CONNECT.getValue(), null);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void showLogClient(String title, boolean isError){

			if( TextUtils.isEmpty(title) == true )return;

			if( DebugUtil.isDebugMode == false )return;

			String message = Api.TAG + title + " ";
			String url = this.url;
			long index = this.mIndex;

			writeStartEndLog(message, url, index, true, isError);

			if( mRequestParams != null ){
				writeLog(message + url + " ### mRequestParams = " + mRequestParams.toString(), isError);
			}

			if( delivery != null ){
				try{
					writeLog(message + url + " ### mDelivery = " + delivery.toString(), isError);
				}catch(Exception e){
				}
			}

			if( mHeader != null ){
				writeLog(message + url + " ### mHeader = " + mHeader.toString(), isError);
			}

			if( mBaseHeader != null ){
				writeLog(message + url + " ### mBaseHeader = " + mBaseHeader.toString(), isError);
			}

			writeStartEndLog(message, url, index, false, isError);
		}

		private void showLogResponse(String title, int statusCode, Header[] headers, String response, Throwable error, boolean isError){

			if( DebugUtil.isDebugMode == false )return;

			String message = Api.TAG + title + " ";
			String url = this.url;
			long index = this.mIndex;

			writeStartEndLog(message, url, index, true, isError);

			writeLog(message + url + " ### statusCode " + statusCode, isError);

			if (headers != null) {
				writeLog(message + url + " ### headers " + Arrays.toString(headers), isError);
			}

			if (response != null) {
				writeLog(message + url + " ### responseBody " + response, isError);
			}

			if (error != null) {
				writeLog(message + url + " ### error " + error.toString(), isError);
			}

			writeStartEndLog(message, url, index, false, isError);
		}

		/**
		 * Every listener gets the same response and delivery, in the order the listeners were
		 * added.
		 */
		private void callComplete(String response){
			if( listeners != null ){ for( IResponseListener listener : listeners ) listener.onComplete(response, delivery); }
		}

		/**
		 * The int is mapped back to a ConnectState, and the message is derived from the body
		 * separately for each listener.
		 */
		private void callError(int errorType, String response){
			if( listeners != null ){ for( IResponseListener li : listeners ) li.onError(ConnectState.valueOf(errorType), getErrorMessage(response), response, delivery);}
		}
	}

	/**
	 * Result of one download in a batch: a success holds the file path and OK, while a failure
	 * holds the status, headers, body and error.
	 */
	public static class CompleteData{
		boolean isCompelte;
		public String filePath;
		ConnectState statusCode;
		Header[] headers;
		byte[] binaryData;
		Throwable error;

		private CompleteData(){}

		private void setCompleteData(String fp){
			isCompelte = true;
			filePath = fp;
			statusCode = ConnectState.OK;
			headers = null;
			binaryData = null;
			error = null;
		}

		private void setErrorData(ConnectState sc, Header[] h, byte[] b, Throwable e){
			isCompelte = false;
			statusCode = sc;
			headers = h;
			binaryData = b;
			error = e;
		}
	}

	/**
	 * Runs one ClientDownloadObj per URL into a shared folder, sums their progress and counts
	 * their outcomes. Once every download has reported, it calls onAllComplete and clears its own
	 * state.
	 */
	public static class ClientManyDownloadObj{

		private ArrayList<String> mUrls = null;
		private AManyDownloadListener listener = null;
		private long[] listBytesWritten, listTotalSize;
		private String mPathFolder = null;
		private int completeCount, perfactCount, maxCount = 0;
		private HashMap<String, CompleteData> completeDatas = null;

		private ClientManyDownloadObj(ArrayList<String> _urls, String _pathFolder){
			mUrls = _urls;
			completeCount = 0;
			perfactCount = 0;
			mPathFolder = _pathFolder;
		}

		public ClientManyDownloadObj addUrl(String url){
			mUrls.add(url);
			return this;
		}

		public ClientManyDownloadObj setListener(AManyDownloadListener li){
			listener = li;
			return this;
		}

		public void start(final boolean isPost){

			// Array sizes and the completion target come from the URL count at this moment, so
			// URLs added later are not downloaded. With an empty list nothing starts and
			// onAllComplete is never called.
			maxCount = mUrls.size();

			//progress
			try{
				listBytesWritten = new long[maxCount];
				listTotalSize = new long[maxCount];
			}catch(Exception e){
				e.printStackTrace();
			}

			//make folder
			try{
				// Creates the target folder if needed; a failed mkdirs is only logged, and each
				// download then fails when it tries to create its temp file there.
				File folder = new File(mPathFolder);
				if( !folder.exists() ){
					boolean b = folder.mkdirs();
					if( b == false ){
						DebugUtil.d("Failed ClientManyDownloadObj->start->mkdirs path = " +mPathFolder);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}

			for( int i = 0; i < maxCount ; i++ ){
				final String url = mUrls.get(i);
				final int index = i;

				// Each listener captures its own index and URL, so its progress goes into its own
				// slot and its outcome is filed under its URL.
				ClientDownloadObj downloadClient = new ClientDownloadObj(url, mPathFolder).setListener(new IDownloadListener() {

					@Override
					public void onProgress(long bytesWritten, long totalSize) {
						if( listBytesWritten != null ){
							listBytesWritten[index] = bytesWritten;
						}

						if( listTotalSize != null ){
							listTotalSize[index] = totalSize;
						}

						progress();
					}

					@Override
					public void onComplete(String filePath) {

						if( listener != null )listener.onOneComplete(url, filePath);

						CompleteData data = new CompleteData();
						data.setCompleteData(filePath);
						addComplete(url, data);
					}

					@Override
					public void onFailure(ConnectState ConnectState, Header[] headers, byte[] binaryData, Throwable error) {

						if( listener != null )listener.onOneFailure(url, ConnectState, headers, binaryData, error);

						CompleteData data = new CompleteData();
						data.setErrorData(ConnectState, headers, binaryData, error);
						addComplete(url, data);
					}

					@Override
					public void onCancel() {
						if( listener != null )listener.onCancel(url);
						// A cancel counts toward completion with no data, so it is not a success.
						addComplete(url, null);
					}
				});

				if( isPost ){
					downloadClient.post();
				}else{
					downloadClient.get();
				}
			}
		}

		/**
		 * Sums all slots: for example, two downloads at 30/100 and 50/200 report 80/300.
		 */
		private void progress(){
			long bytesWritten = 0, totalSize = 0;

			try{
				for(int i = 0 ; i < maxCount ; i++ ){
					bytesWritten = bytesWritten + listBytesWritten[i];
					totalSize = totalSize + listTotalSize[i];
				}

				if( listener != null ) listener.onProgress(bytesWritten, totalSize);
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		/**
		 * Each outcome counts once toward maxCount. Results are keyed by URL, so duplicate URLs
		 * share one map entry but count twice. isPerfact is true only when every counted outcome
		 * was a success.
		 */
		private void addComplete(String url, CompleteData data){
			if( completeDatas == null ) completeDatas = new HashMap<String, CompleteData>();
			completeDatas.put(url, data);

			completeCount++;

			if( data != null && data.isCompelte ){
				perfactCount++;
			}

			if( completeCount >= maxCount ){
				if( listener != null ){
					final boolean isPerfact = !(perfactCount < maxCount);

					// destroy clears this map right after the call returns, so a listener must
					// copy what it needs during the callback.
					listener.onAllComplete(isPerfact, mPathFolder, completeDatas);
				}
				destroy();
			}
		}

		private void destroy(){
			try{
				if( completeDatas != null ){
					completeDatas.clear();
					completeDatas = null;
				}

				listener = null;

				if( mUrls != null ){
					mUrls.clear();
					mUrls = null;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
}
