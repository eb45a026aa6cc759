package jp.drasavia.plus.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Context;
import android.os.Bundle;

import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.utils.DrasaviaUtil;

/** 
 * Comicoのアカウント情報を端末に登録。
 * */
public class DrasaviaAccountManager {
	private final AccountManager manager;
	
	public static final String TOKEN_KEY = "tokenkey";
	public static final String ID_KEY = "idkey";
	public static final String MAIL_KEY = "mailkey";
	public static final String IS_TWITTER_KEY = "isTw";
	public static final String IS_FACEBOOK_KEY = "isfb";
	public static final String NICKNAME_KEY = "nicknamekey";
	private final static String ACCOUNT_TYPE = "tw.drasavia";

	private static volatile DrasaviaAccountManager instance;

	/**
	 * Returns an instance of the DrasaviaAccountManager.
	 * @param context the context
	 * @return an instance of DrasaviaAccountManager
	 */
	public static DrasaviaAccountManager getInstance(final Context context) {
		// Only the first call's context is used. Later calls return the same instance and ignore
		// their argument.
		if (instance == null) {
			instance = new DrasaviaAccountManager(context);
		}
		return instance;
	}

	/**
	 * constructor.
	 * @param context an Application context
	 */
	public DrasaviaAccountManager(final Context context) {
		manager = AccountManager.get(context);
	}
	
	public void allremove() {
		final Account[] accounts = manager.getAccountsByType(ACCOUNT_TYPE);
		if (accounts == null || accounts.length == 0) {
			return;
		}
		
		for (final Account account : accounts) {
			// Removal is asynchronous and the callback ignores the result, so accounts may still
			// exist when this returns.
			manager.removeAccount(account, new AccountManagerCallback<Boolean>() {
				@Override
				public void run(final AccountManagerFuture<Boolean> future) {
				}
			}, null);
		}
	}

	/**
	 * Removes every account of ACCOUNT_TYPE and adds the current account after each removal.
	 */
	public void deleteAndAddAccount() {
		final Account[] accounts = manager.getAccountsByType(ACCOUNT_TYPE);
		if (accounts == null || accounts.length == 0) {
			return;
		}
		
		for (final Account account : accounts) {
			// addAccount runs once per removed account, on the main thread because the handler is
			// null. Each run adds the same name, userNo.
			manager.removeAccount(account, new AccountManagerCallback<Boolean>() {
				@Override
				public void run(final AccountManagerFuture<Boolean> future) {
					addAccount();
				}
			}, null);
		}
	}

	/**
	 * Add an account.
	 */
	public void addAccount() {
		Account account;
		Bundle userData;
		
		final String accountId = String.valueOf(GlobalInfoUser.userNo);
		// The account name is userNo as text. No password is stored, and every user field is
		// passed through DrasaviaUtil.encrypt.
		account = new Account(accountId, ACCOUNT_TYPE);
		userData = new Bundle();
		userData.putString(TOKEN_KEY, DrasaviaUtil.encrypt(GlobalInfoUser.accessToken));
		userData.putString(ID_KEY, DrasaviaUtil.encrypt(GlobalInfoUser.userNeoID));
		userData.putString(MAIL_KEY, DrasaviaUtil.encrypt(GlobalInfoUser.userID));
		userData.putString(NICKNAME_KEY, DrasaviaUtil.encrypt(GlobalInfoUser.userNickname));
		manager.addAccountExplicitly(account, null, userData);
	}

	/**
	 * Return the accounts of ACCOUNT_TYPE.
	 * @return an array of accounts of ACCOUNT_TYPE
	 */
	public Account[] getAccount() {
		return manager.getAccountsByType(ACCOUNT_TYPE);
	}
	
	/**
	 * Check If the account already exists.
	 * @return boolean
	 */
	public boolean isExistsAccount() {
		final Account[] accounts = getAccount();
		if (accounts != null && accounts.length > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Function to delete and add or add the account.
	 */
	public void registAccount() {
		// When an account exists, the new one is added only after removal completes, not before
		// this returns.
		if (isExistsAccount()) {
			deleteAndAddAccount();
		}else{
			addAccount();
		}
	}
	
	/**
	 * Add the account only if none exists.
	 */
	public void addAccountIfNothing() {
		final Account[] accounts = getAccount();
		if (accounts == null || accounts.length == 0) {
			addAccount();
		}
	}
	
	/**
	 * Obtain the account information.
	 * @return Bundle
	 */
	public Bundle getUserData() {
		final Account[] accounts = getAccount();

		// Returns null when there is no account. Otherwise only the first account's fields are
		// decrypted.
		if (accounts == null || accounts.length == 0) {
			return null;
		}
		
		final Account account = accounts[0];
		final Bundle bundle = new Bundle();
		bundle.putString(TOKEN_KEY, DrasaviaUtil.decrypt(manager.getUserData(account, TOKEN_KEY)));
		bundle.putString(ID_KEY, DrasaviaUtil.decrypt(manager.getUserData(account, ID_KEY)));
		bundle.putString(NICKNAME_KEY, DrasaviaUtil.decrypt(manager.getUserData(account, NICKNAME_KEY)));
		bundle.putString(MAIL_KEY, DrasaviaUtil.decrypt(manager.getUserData(account, MAIL_KEY)));
		return bundle;
	}
}
