/*
 * Sends HTTP requests described by packet objects, either queued for background threads or run
 * directly on the caller's thread. getInstance lazily builds one processor whose constructor
 * creates a 20-slot queue and starts a dispatcher thread. The dispatcher hands each queued packet
 * to a cached thread pool. Each request then runs the same sequence: a cancel check, building the
 * URL, then the HttpURLConnection path or the DefaultHttpClient path, chosen by the packet's
 * client type. Along the way it calls the packet's onSetHeader, onSetBody and onResponse hooks,
 * then its error, connectionError and finish callbacks.
 */
package com.veldetix.sdk.packet;

import com.veldetix.sdk.AFException;
import com.veldetix.sdk.etc.AFConfig;
import com.veldetix.sdk.etc.AFGlobal;
import com.veldetix.sdk.util.AFLogger;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * VeldeTix Http요청 패킷을 병렬로 처리하기위한 시스템 클래스
 * */
public class AFHttpPacketProcessor {
	
	/**
	 * instance variable - object of singleton
	 * */
	private static AFHttpPacketProcessor instance = null;
	
	/**
	 * [ VeldeTix Http패킷 큐 ], 
	 * Http패킷 큐는 Queue형태로 구현되며 FIFO타입을 따르며,
	 * ArrayBlockingQueue형태로 구현되었다.
	 * */
	private BlockingQueue<AFHttpPacket> packetQueue = null;
	
	/**
	 * Http패킷 큐에 추가한 패킷을 Thread JobQueue에 넣어 병렬적으로 처리하기 위한 객체
	 * */
	RequestThreadExecutor requestThreadExecutor = null;
	
	/**
	 * Capacity of the packet job queue.
	 * */
	private static int PACKET_QUEUE_SIZE = 20;
	
	private AFHttpPacketProcessor(){
		
		// Bounded queue: once 20 packets are waiting, addPacket blocks until the dispatcher takes
		// one.
		packetQueue = new ArrayBlockingQueue<AFHttpPacket>(PACKET_QUEUE_SIZE);
		requestThreadExecutor = new RequestThreadExecutor(packetQueue);
		
		
		// The dispatcher starts at once and blocks on take until the first packet arrives.
		requestThreadExecutor.start();
	}
	
	/**
	 * [Singleton]
	 * */
	public static AFHttpPacketProcessor getInstance(){
		// The first call builds the queue and starts the dispatcher thread.
		if(instance == null){
			instance = new  AFHttpPacketProcessor();
		}
		
		return instance;
	}
	
	/**
	 * Http패킷을 작업큐에 추가한다.
	 * */
	public boolean addPacket(AFHttpPacket packet){
		try {
			AFLogger.i(this, "[Packet Added]" +
					"\n" + packet.getHttpMethodType().toString() + " " + packet.getUrl().toString());
			
			// put waits for free space; if interrupted while waiting, the packet is not queued and
			// false is returned.
			packetQueue.put(packet);
		} catch (InterruptedException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}
	
	public ExecutorService getExecutorService(){
		return requestThreadExecutor.getExecutorService();
	}
	
	public void processPacket(AFHttpPacket packet){
		// Calls run rather than start, so the request executes on the caller's thread and returns
		// only after finish.
		new RequestThread(packet).run();
	}
	
	/**
	 * 등록된 패킷모듈들에 대한 작업쓰레드
	 * */
	class RequestThread extends Thread{
		
		private AFHttpPacket packet = null;
		
		public RequestThread(AFHttpPacket packet){
			this.packet = packet;
		}
		
		private boolean isGzip(HttpURLConnection connection){
			boolean isGzip = false;
			
			if(connection != null){
				String contentEncoding = connection.getContentEncoding();
				
				// Compared case-insensitively, so "GZIP" also counts; a missing header gives false
				// and a plain buffered stream.
				if(contentEncoding != null && contentEncoding != null){
					isGzip = contentEncoding.equalsIgnoreCase("gzip");
				}
			}

			return isGzip;
		}
		
		private boolean isGzip(HttpResponse response){
			boolean isGzip = false;
			
			if(response != null){
				Header headerContentEncoding = response.getFirstHeader("Content-Encoding");
				
				if(headerContentEncoding != null && headerContentEncoding != null){
					isGzip = headerContentEncoding.getValue().equalsIgnoreCase("gzip");
				}
			}

			return isGzip;
		}
		
		public void run() {
			try{
				/**
				 * [Network canceled]
				 * */
				if(packet.isCanceled()){
					AFLogger.w(this, "[Canceled]" + this);
					return;
				}
				
				AFLogger.i(this, "[Start]" + this);
				packet.start();
				
				String url = packet.getUrl();
				String queryString = packet.getQueryString();
				String sURL = (queryString != null) ? url + "?" + queryString :  url;

				URL uLink = new URL(sURL);
				AFLogger.d(this, "[URL]\n" + uLink.toString());

				/**
				 * [Network started]
				 * The networking downwards begins from here.
				 * */
				switch(packet.getHttpClientType()){

				case HTTP_URL_CONNECTION:{
					
					AFHttpUrlConnectionPacket p = (AFHttpUrlConnectionPacket)packet;
					
					HttpURLConnection connection = (HttpURLConnection)uLink.openConnection();
					InputStream inputStream = null;
					try{
					p.onSetHeader(connection);

					// doOutput is whatever onSetHeader set (setGeneralHeader turns it on for
					// non-GET methods); only then is a body written.
					if(connection.getDoOutput()){
						p.onSetBody(connection.getOutputStream());
					}

					// Replaces any connect timeout the packet set in onSetHeader with the AFConfig
					// value.
					connection.setConnectTimeout((int)AFConfig.getConnectionTimeoutInterval());
					// Reading the Content-Encoding header sends the request and waits for the
					// response headers.
					inputStream = (isGzip(connection)) ? new GZIPInputStream(connection.getInputStream()) 
															: new BufferedInputStream(connection.getInputStream());
					
					p.onResponse(inputStream);
					}finally{
					// Runs even when onResponse throws, closing the stream first and then the
					// connection.
					if(inputStream != null) inputStream.close();
					if(connection != null) connection.disconnect();
					}

				}break;
				
				case DEFAULT_HTTP_CLIENT:{

					
					AFDefaultHttpClientPacket p = (AFDefaultHttpClientPacket)packet;
					
					// A new client is created for each request and shut down in the finally block
					// below.
					DefaultHttpClient httpClient = new DefaultHttpClient();
					
					HttpRequestBase requestBase = null;
					
					switch(p.getHttpMethodType()){
					case GET: requestBase = new HttpGet(sURL); break;
					case POST: requestBase = new HttpPost(sURL); break;
					case PUT: requestBase = new HttpPut(sURL); break;
					// Any other method throws a plain Exception, which leads to both error and
					// connectionError.
					default: throw new Exception("unknown http method type");
					}
					
					p.onSetHeader(requestBase);
					// As on the HttpURLConnection path, only non-GET requests carry a body.
					if (p.getHttpMethodType() != AFHttpPacket.AFHttpMethodType.GET) p.onSetBody(requestBase);
					
					InputStream inputStream = null;
					try{
					HttpResponse response = httpClient.execute(requestBase);
					inputStream = (isGzip(response)) ? new GZIPInputStream(response.getEntity().getContent()) 
																: new BufferedInputStream(response.getEntity().getContent());
					
					p.onResponse(inputStream);
					}finally{
					if(inputStream != null) inputStream.close();
					if(httpClient != null) httpClient.getConnectionManager().shutdown(); 
					}
					
				}break;
				
				default: throw new Exception("unknown http client type");
				}
				
			}catch(AFException e){
				packet.error();
				AFGlobal.onExceptionCaught(e);
				return;
			}catch(Exception e){
				packet.error();
				packet.connectionError();
				AFGlobal.onExceptionCaught(new AFException(e));
				return;
			}finally{
				// Runs on every exit: after a cancel, a success or a failure.
				packet.finish();
				
				AFLogger.i(this, "[End]" + this);
			}
		}
		
		@Override
		public String toString() {
			return "{ " + super.toString() + ", packet: " + packet + " }";
		}
	}
	
	
	/**
	 * Http패킷을 받는 작업큐를 생성하며,
	 * Job Queue에 등록된 패킷을 기준으로 Thread 작업을 실행하다.
	 * 
	 * Thread pool은 매번 새로운 쓰레드를 생성하거나 쓰레드 풀링(Thread pooling)을 지원하며 
	 * 생성된 쓰레드는 60초의 idle time을 보장한다.
	 * 그 이상일 경우에는 즉시 폐기하며 큰량의 비동기를 처리하기 위한 목적으로 사용한다.
	 * */
	class RequestThreadExecutor extends Thread{
		
		/**
		 * Job queue from which packets are taken and handed to the thread pool.
		 * */
		private BlockingQueue<AFHttpPacket> packetQueue = null;
		/**
		 * Cached pool: it creates threads on demand and reuses idle ones.
		 */
		private ExecutorService executorService = null;
		
		public RequestThreadExecutor(BlockingQueue<AFHttpPacket> packetQueue){
			
			this.packetQueue = packetQueue;
			this.executorService = Executors.newCachedThreadPool();
		}
		
		/**
		 * Thread pool의 핸들을 반환
		 * */
		public ExecutorService getExecutorService(){
			return executorService;
		}
		
		public void run() {
			
			while(true){
				
				AFHttpPacket packet = null;
				
				try {
					// take blocks until a packet is available; on interruption the error is
					// reported, packet stays null and the loop goes on.
					packet = packetQueue.take();
				} catch (InterruptedException e) {
					AFGlobal.onExceptionCaught(new AFException(e));
				}
				
				// Each packet runs on a pool thread, so the dispatcher can take the next one at
				// once.
				if(packet != null) executorService.execute(new RequestThread(packet));
			}
		}
	}
}
