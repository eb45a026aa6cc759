/*
 * Downloads an image with a GET request and decodes the response body into a Bitmap. It sends no
 * query string and no body, and asks for gzip. A failed decode is an error only when the packet is
 * not flagged as a cache load.
 */
package com.veldetix.sdk.packet;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.veldetix.sdk.AFException;
import com.veldetix.sdk.etc.AFExceptionCode;
import com.veldetix.sdk.util.AFLogger;

import java.io.InputStream;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * 이미지를 다운로드하여 비트맵으로 디코딩하는 Http패킷
 * */
public class AFImageDownloadPacket extends AFDefaultHttpClientPacket {

	/**
	 * Http request시 수신받는 비트맵결과를 저장한다.
	 * */
	private Bitmap bitmap = null;
	
	/**
	 * Cached 파일로 부터 이미지를 가져오는지 그 여부를 저장한다.
	 * */
	private boolean isCache = false;
	
	public AFImageDownloadPacket(String url, boolean isCache) {
		// GET means the processor does not call onSetBody, which is empty anyway.
		super(AFHttpMethodType.GET, url);
		
		this.isCache = isCache;
	}
	
	public Bitmap getBitmap(){
		return bitmap;
	}
	
	@Override
	public String getQueryString() {
		// A null query string makes the processor use the URL exactly as given.
		return null;
	}
	
	public boolean isCache(){
		return isCache;
	}

	@Override
	public void onSetHeader(HttpUriRequest request) {
		request.addHeader("Accept-Encoding", "gzip");
	}

	@Override
	public void onSetBody(HttpUriRequest request) {
	}

	@Override
	public void onResponse(InputStream inputStream) throws AFException {
		BitmapFactory.Options option = new BitmapFactory.Options();
		// Asks BitmapFactory for a purgeable, dithered bitmap.
		option.inPurgeable = true;
		option.inDither = true;
		
		bitmap = BitmapFactory.decodeStream(inputStream, null, option);
		
		/**
		 * [Error] Exception Occurrence
		 * */
		if(bitmap == null){
			
			// When the packet is a cache load, a failed decode is silent and getBitmap returns
			// null. Otherwise the exception makes the processor call packet.error.
			if(!isCache()){
				throw new AFException(AFExceptionCode.INVALID_ADREQEST_IMAGE);
			}

		}else{
			AFLogger.d(this, "[Finish] " + bitmap.getWidth() + " x " + bitmap.getHeight() + " - " + bitmap);
		}
	}
}
