/*
 * Holds shared constants. PlatformId maps a platform to the number sent to the API; PLUS, its only
 * value, maps to 1.
 */
package jp.drasavia.data.constant;

/**
 * 共通定数
 */
public class CommonConstants {

	/**
	 * APIに送るプラットフォームID
	 */
	public enum PlatformId {
		PLUS(1);

		private final Integer platformId;

		PlatformId(int platformId) {
			this.platformId = platformId;
		}

		public Integer getPlatformId() {
			return platformId;
		}
	}
}
