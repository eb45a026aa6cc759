/*
 * Logs named Flurry events, adding gender and birth year for logged-in users, and ends timed
 * events by name.
 */
package jp.drasavia.utils;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.GlobalInfoUser;

public class FlurryEvent {
	
	public static void setFlurryEventLogs(String name) {
		Map<String, String> map = new HashMap<String, String>();
		if( DrasaviaState.isLogin )
		{
			map.put("drasavia_gender", GlobalInfoUser.userSex );
			// The year is the first four characters, so 19900101 gives 1990. userBirth must be
			// empty or at least that long.
			map.put("drasavia_userBirth", GlobalInfoUser.userBirth.equals("")?"":GlobalInfoUser.userBirth.substring(0,4) );
		}
		FlurryAgent.logEvent(name,map);
	}
	
	public static void setFlurryEndTimedEvent(String name) {
		FlurryAgent.endTimedEvent(name);
	}

}
