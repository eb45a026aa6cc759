/*
 * Provides the base for SDK requests: each request keeps a phase (INITIATED, IN_PROGRESS,
 * FINISHED) and a separate set of ERROR/CANCELED flags, and may have a handler attached. start()
 * moves the phase to IN_PROGRESS and arms a timeout timer, but only for impression and active
 * requests; finish() moves it to FINISHED. Each phase change is posted to the handler attached at
 * that moment as an android Message whose what is the phase ordinal, so completion reaches the
 * handler asynchronously. cancel() sets CANCELED and detaches the handler, so later phase changes
 * reach no one; the timeout task uses this to drop a request that is still running.
 */
package com.veldetix.sdk.request;

import android.os.Message;

import com.veldetix.sdk.AFException;
import com.veldetix.sdk.AFShowListener;
import com.veldetix.sdk.etc.AFExceptionCode;
import com.veldetix.sdk.etc.AFGlobal;
import com.veldetix.sdk.etc.AFPhase;
import com.veldetix.sdk.etc.AFStatuses;
import com.veldetix.sdk.util.AFLogger;
import com.veldetix.sdk.util.AFTimer;
import com.veldetix.sdk.view.AFViewManager;

import java.util.EnumSet;
import java.util.TimerTask;

/**
 * Base class for SDK requests, tracking phase, status and timeout
 */

public abstract class AFRequest {
	// - - - - - - - UNDERLYING DATATYPES AND VARIABLES
	
	// local variables
	private Phase phase = new Phase(this);
	/**
	 * Flags are independent of the phase: cancel() and error() never change it, so a canceled
	 * request can still report isInProgress().
	 */
	private Statuses statuses = new Statuses(this);
	
	// handler notified on phase changes
	protected AFRequestHandler<?> requestHandler = null;
	
	/**
	 * Stays 0 until setTimeout, which forces it to at least 1; the same value arms the timer and
	 * is carried in the timeout exception.
	 */
	private long timeout = 0;
	/**
	 * Created on the first start of an impression or active request and reused if the request is
	 * started again.
	 */
	private AFTimer timeoutTimer = null;
	
	
	// Notifies the show listener that loading has finished
	private class OnFinishRunnable implements Runnable {
		/**
		 * With a null listener, run() does nothing.
		 */
		private AFShowListener showListener = null;
		private int eventIndex;
		
		public OnFinishRunnable(int eventIndex, AFShowListener showListener) {
			this.showListener = showListener;
			this.eventIndex = eventIndex;
		}
		
		@Override
		public void run() {
			if (showListener != null) {
				// Only the event index is reported; the second argument is always null from this
				// runnable.
				showListener.onFinish(eventIndex, null);			
			}	
		}
	}

	
	// - - - - - - - INTERFACE METHODS
	public void cancel() {
		// Clearing the handler means a later finish() posts no message, so the handler's onFinish
		// is not called for a request canceled before it finished.
		statuses.cancel();
		setRequestHandler(null);
	}

	public void error() {
		statuses.error();
	}
	
	public void finish() {
		phase.finish();
	}

	
	// - - - - - - - PRIVATE METHODS
	private void startTimeoutTimer() {
		// Other request types never get a timer here.
		if (getRequestType() == AFRequestType.IMPRESSION
			|| getRequestType() == AFRequestType.ACTIVE) {
			if (timeoutTimer == null) {
				timeoutTimer = new AFTimer();
			}
			
			// Each start re-arms the same AFTimer with the timeout current at that moment.
			timeoutTimer.start(getTimeout(), new TimerTask() {
				
				@Override
				public void run() {
					// A request that reached FINISHED before the timer fired is left alone.
					if (isInProgress()) {
						int eventIndex = 0;
						boolean isImpressionRequest = false;
						boolean isCache = false;
						AFShowListener listener = null;
						// Uses an exact class comparison, so a subclass takes neither branch and
						// is handled with event index 0, no listener, and the timeout reported.
						if (AFRequest.this.getClass().equals(AFImpressionRequest.class)) {
							isImpressionRequest = true;
							AFImpressionRequest request = (AFImpressionRequest)AFRequest.this;
							eventIndex = request.getEventIndex();
							AFViewManager.InProgressImpressionRequestHandler requestHandler = (AFViewManager.InProgressImpressionRequestHandler)request.getRequestHandler();
							if (requestHandler != null) {
							   listener = requestHandler.getShowListener();
							}
							isCache = request.isCache();
						} else if (AFRequest.this.getClass().equals(AFActiveRequest.class)) {
							// Active requests also notify the listener, using the event index of
							// the impression they wrap; isCache stays false, so their timeouts are
							// always reported.
							isImpressionRequest = true;
							AFActiveRequest request = (AFActiveRequest)AFRequest.this;
							eventIndex = request.getImpressionRequest().getEventIndex();
							AFViewManager.InProgressActiveRequestHandler requestHandler = (AFViewManager.InProgressActiveRequestHandler)request.getRequestHandler();
							if (requestHandler != null) {
							   listener = requestHandler.getShowListener();
							}
						}
						// Timeouts of cache impression requests are not logged or reported as
						// exceptions.
						if (isCache == false) {
						    AFLogger.e(AFRequest.this, "[Timeout] " + getTimeout());
						    AFGlobal.onExceptionCaught(new AFException(AFExceptionCode.AD_TIMEOUT, getTimeout()));
						}
						
						// The listener was read from the handler before this call because cancel()
						// clears the handler.
						AFRequest.this.cancel();
						
						if (listener != null && isImpressionRequest) {
							new Thread(new OnFinishRunnable(eventIndex, listener)).run();
						}
					}
				}
			});
		}
	}
	

	
	// - - - - - - - BASIC ACCESSORS
	public AFRequestHandler<?> getRequestHandler() {
		return requestHandler;
	}
	
	public long getTimeout() {
		return timeout;
	}
	
	public boolean isFinished() {
		return phase.isFinished();
	}
	
	public boolean isCanceled() {
		return statuses.isCanceled();
	}
	

	public boolean isError() {
		return statuses.isError();
	}
	
	public boolean isInProgress() {
		return phase.isInProgress();
	}
	
	public void setRequestHandler(AFRequestHandler<?> handler) {
		requestHandler = handler;
	}
	
	public void setTimeout(long timeout) {
		// Clamps to a minimum of 1: for example, 0 or -5 becomes 1.
		this.timeout = Math.max(timeout, 1);
	}
	
	public void start() {
		phase.start();
		// The phase is set first so that the timer task, which checks isInProgress(), sees
		// IN_PROGRESS.
		startTimeoutTimer();
	}
	
	
	// - - - - - - - ABSTRACT ACCESSORS
	public abstract AFRequestType getRequestType();

	
	// - - - - - - - EMBEDDED CLASSES
	// A class for describing request phase
	static class Phase extends AFPhase<AFRequest, Phase.PhaseEnum> {
		/**
		 * The ordinals become Message.what and are decoded by AFRequestHandler through values();
		 * both sides use this enum, so they agree on the order.
		 */
		enum PhaseEnum {
			INITIATED,
			IN_PROGRESS,
			FINISHED;
		}
		
		// - - - - - - - INITIATERS
		public Phase(AFRequest request) {
			super(request, PhaseEnum.INITIATED);
		}
		
		
		// - - - - - - - INTERFACE METHODS
		public void finish() {
			setPhase(PhaseEnum.FINISHED);
		}
		
		
		// - - - - - - - BASIC ACCESSORS	
		public boolean isFinished() {
			return isPhase(PhaseEnum.FINISHED);
		}		
		
		public boolean isInProgress() {
			return isPhase(PhaseEnum.IN_PROGRESS);
		}

		
		// - - - - - - - OVERRIDDEN METHODS	
		@Override
		protected void onPhaseChanged(PhaseEnum oldPhase, PhaseEnum newPhase) {
			super.onPhaseChanged(oldPhase, newPhase);
			
			// owner is the request. The handler is read at the moment of change, so a handler set
			// after start() never receives the IN_PROGRESS message.
			AFRequestHandler<?> handler = owner.requestHandler;
			if (handler != null) {
				Message message = new Message();
				message.obj = owner;
				// For example, a change to FINISHED sends what = 2.
				message.what = newPhase.ordinal();
				
				handler.sendMessage(message);
			}
		}

		public void start() {
			setPhase(PhaseEnum.IN_PROGRESS);
		}
	}

	// A class for describing multiple request status
	static class Statuses extends AFStatuses<AFRequest, Statuses.StatusEnum> {
		enum StatusEnum {
			ERROR,
			CANCELED;
		}
		
		// - - - - - - - INITIATERS
		public Statuses(AFRequest request) {
			// A new request starts with neither ERROR nor CANCELED set.
			super(request, EnumSet.noneOf(StatusEnum.class));
		}
		
		
		// - - - - - - - INTERFACE METHODS
		public void cancel() {
			setOn(StatusEnum.CANCELED);
		}
		
		public void error() {
			setOn(StatusEnum.ERROR);
		}

		
		// - - - - - - - BASIC ACCESSORS
		public boolean isCanceled() {
			return isOn(StatusEnum.CANCELED);
		}
		
		public boolean isError() {
			return isOn(StatusEnum.ERROR);
		}
	}
}
