/*
 * Binds the account framework to a minimal authenticator: the service builds one Authenticator
 * when it is created and hands that authenticator's binder to each bind request. Every operation
 * either returns null or throws, so no account flow runs through it.
 */
package ckxt.tomorrow.publiclibrary.common;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Declares the app as the authenticator of its account type, which Android requires before
 * AccountManager.addAccountExplicitly accepts the type. Accounts are only added by the app itself
 * after a login, so every request from outside is refused.
 */
public class AccountAuthenticatorService extends Service {

	/**
	 * Set in onCreate, which the system runs before onBind, so onBind reads a ready instance.
	 */
	private Authenticator mAuthenticator;

	@Override
	public void onCreate() {
		super.onCreate();
		mAuthenticator = new Authenticator(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mAuthenticator.getIBinder();
	}

	static class Authenticator extends AbstractAccountAuthenticator {
		Authenticator(Service service) {
			super(service);
		}

		@Override
		public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
			// This method and getAuthToken throw instead of returning null, so a caller gets an
			// error rather than an empty result.
			throw new UnsupportedOperationException();
		}

		@Override
		public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
				String[] requiredFeatures, Bundle options) {
			// A null bundle supplies neither an intent nor an account, so a request to add an
			// account from outside produces nothing.
			return null;
		}

		@Override
		public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
			return null;
		}

		@Override
		public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
				Bundle options) {
			throw new UnsupportedOperationException();
		}

		@Override
		public String getAuthTokenLabel(String authTokenType) {
			return null;
		}

		@Override
		public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
				Bundle options) {
			return null;
		}

		@Override
		public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
			return null;
		}
	}
}
