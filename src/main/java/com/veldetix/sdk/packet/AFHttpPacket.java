/*
 * Shared base for every HTTP packet: it holds the method, URL, timeout, a stopwatch, a lifecycle
 * phase and error and cancel flags. Subclasses supply the query string and the client type. Each
 * phase change is posted as an Android Message to the attached handler, which is how callers learn
 * a packet finished. start and finish drive both the stopwatch and the phase, error stops the
 * stopwatch and sets a flag without changing the phase, and cancel sets a flag and detaches the
 * handler.
 */
package com.veldetix.sdk.packet;

import android.os.Message;

import com.veldetix.sdk.etc.AFGlobal;
import com.veldetix.sdk.etc.AFPhase;
import com.veldetix.sdk.etc.AFStatuses;
import com.veldetix.sdk.util.AFStopwatch;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumSet;
import java.util.Hashtable;
import java.util.Map;

/**
 * All http packet classes should extend AFHttpPacket. It implements general members need for http connection
 * and communication.
 */
public abstract class AFHttpPacket {
	public static enum AFHttpMethodType {
		GET,
		PUT,
		POST
    }

	enum AFHttpClientType {
		HTTP_URL_CONNECTION,
		DEFAULT_HTTP_CLIENT
	}

	/**
	 * Values are not URL-encoded here, so callers encode them first; because it is a Hashtable,
	 * formatQuery emits pairs in hash order, not insertion order.
	 */
	static class QueryString extends Hashtable<String, String> {
		private static final long serialVersionUID = 6645626785761111368L;

		public String formatQuery() {
			StringBuilder query = new StringBuilder();

			for (Map.Entry<String, String> entry : this.entrySet()) {
				// The separator goes before every pair except the first, so two entries give
				// "a=1&b=2" with no trailing "&".
				if (query.length() > 0) {
					query.append("&");
				}

				query.append(entry.getKey()).append("=").append(entry.getValue());
			}

			return query.toString();
		}

		@Override
		public synchronized String put(String key, String value) {
			// Hashtable rejects null values, so a null is stored as the four-letter text "null";
			// for example, put("access_token", null) yields "access_token=null".
			return super.put(key, value == null ? "" + value : value);
		}

		public String put(String key, int value) {
			return super.put(key, Integer.toString(value));
		}

		public String put(String key, long value) {
			return super.put(key, Long.toString(value));
		}

		public String put(String key, boolean value) {
			return super.put(key, Boolean.toString(value));
		}

		/**
		 * The OS type is sent as its enum ordinal, with null mapped to INVALID first.
		 */
		public String put(String key, AFGlobal.OS_TYPE osType) {
			if(osType == null) {
				osType = AFGlobal.OS_TYPE.INVALID;
			}

			return this.put(key, osType.ordinal());
		}
	}

	static class Phase extends AFPhase<AFHttpPacket, Phase.PhaseEnum> {
		enum PhaseEnum {
			INITIATED,
			IN_PROGRESS,
			FINISHED,
		}

		public Phase(AFHttpPacket o) {
			super(o, PhaseEnum.INITIATED);
		}

		@Override
		protected void onPhaseChanged(PhaseEnum from, PhaseEnum to) {
			super.onPhaseChanged(from, to);

			if (null != owner.httpPacketHandler) {
				Message msg = new Message();
				msg.obj = owner;
				msg.what = to.ordinal();

				owner.httpPacketHandler.sendMessage(msg);
			}
		}

		public boolean isInProgress() {
			return isPhase(PhaseEnum.IN_PROGRESS);
		}

		public boolean isFinished() {
			return isPhase(PhaseEnum.FINISHED);
		}

		public void start() {
			setPhase(PhaseEnum.IN_PROGRESS);
		}

		public void finish() {
			setPhase(PhaseEnum.FINISHED);
		}
	}

	static class Statuses extends AFStatuses<AFHttpPacket, Statuses.StatusEnum> {
		enum StatusEnum {
			ERROR,
			CANCELED,
		}

		public Statuses(AFHttpPacket o) {
			super(o, EnumSet.noneOf(StatusEnum.class));
		}

		public boolean isError() {
			return isOn(StatusEnum.ERROR);
		}

		public void error() {
			setOn(StatusEnum.ERROR);
		}


		public boolean isCanceled() {
			return isOn(StatusEnum.CANCELED);
		}

		public void cancel() {
			setOn(StatusEnum.CANCELED);
		}
	}

	// member
	private Phase phase = new Phase(this);
	/**
	 * Status flags are independent of the phase, so a packet can be FINISHED and also flagged
	 * ERROR or CANCELED.
	 */
	private Statuses statuses = new Statuses(this);
	private boolean isConnectionError = false;
	private AFHttpMethodType httpMethodType = null;
	private String url = null;
	private AFHttpPacketHandler<?> httpPacketHandler = null;
	private AFStopwatch stopwatch = null;
	/**
	 * Stays 0 until setTimeout is called.
	 */
	private long timeout;

	// constructor
	public AFHttpPacket(AFHttpMethodType httpMethodType, String url) {
		this.httpMethodType = httpMethodType;
		this.url = url;

		this.stopwatch = new AFStopwatch();
	}

	/**
	 * Reads in 1024-byte chunks until read returns -1 and always returns an array, empty for an
	 * empty stream; it does not close the stream.
	 */
	protected byte[] readBytes(InputStream is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		byte[] byteChunk = new byte[1024];
		int n;

        while ( (n = is.read(byteChunk)) > 0) {
                baos.write(byteChunk, 0, n);
        }

        return baos.toByteArray();
    }

	// public method
	public long getTimeout() {
		return timeout;
	}

	public void setTimeout(long timeout) {
		// Clamped to at least 1, so setTimeout(0) or setTimeout(-5) both store 1.
		this.timeout = Math.max(timeout, 1);
	}

	public abstract String getQueryString();

	public void connectionError() {
		isConnectionError = true;
	}

	public boolean isConnectionError() {
		return isConnectionError;
	}

	public AFHttpMethodType getHttpMethodType() {
		return httpMethodType;
	}

	public String getUrl() {
		return url;
	}

	public void setHttpPacketHandler(AFHttpPacketHandler<?> httpPacketHandler) {
		this.httpPacketHandler = httpPacketHandler;
	}

	public abstract AFHttpClientType getHttpClientType();

	/**
	 * Measured by the stopwatch from start until finish or error stops it.
	 */
	public long getProcessTime() {
		return stopwatch.getElapsedTime();
	}

	public Phase.PhaseEnum getPhase() {
		return phase.getPhase();
	}

	public boolean isPhase(Phase.PhaseEnum phaseEnum) {
		return getPhase() == phaseEnum;
	}

	/**
	 * The stopwatch starts before the phase change, so the IN_PROGRESS message is posted with
	 * timing already running.
	 */
	public void start() {
		stopwatch.start();
		phase.start();
	}

	public boolean isInitiated() {
		return phase.isPhase(Phase.PhaseEnum.INITIATED);
	}

	public boolean isInProgress() {
		return phase.isInProgress();
	}

	public boolean isFinished() {
		return phase.isFinished();
	}

	public void finish() {
		stopwatch.stop();
		phase.finish();
	}

	public boolean isError() {
		return statuses.isError();
	}

	public boolean isCanceled() {
		return statuses.isCanceled();
	}

	public void cancel() {
		statuses.cancel();
		// With the handler detached, later phase changes post no message, so onFinish is not
		// called for this packet.
		setHttpPacketHandler(null);
	}

	/**
	 * The phase is left unchanged here, so no FINISHED message is sent by this call alone.
	 */
	public void error() {
		stopwatch.stop();
		statuses.error();
	}
}
