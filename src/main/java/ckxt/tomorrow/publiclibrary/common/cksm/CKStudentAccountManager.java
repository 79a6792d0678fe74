/*
 * Stores one login in the Android account system under an account type read from a string
 * resource. The user id and user type go into account user data and the password into the account
 * password. setAccount updates the account whose name matches and removes the other accounts of
 * that type. getAccount rebuilds an entity from the last account listed, and cancelAccount removes
 * them all. The singleton is built when the class loads and reads CKApplication.singleton, which
 * must already be set by then.
 */
package ckxt.tomorrow.publiclibrary.common.cksm;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Build;
import android.os.Bundle;

import ckxt.tomorrow.publiclibrary.R;
import ckxt.tomorrow.publiclibrary.common.CKApplication;
import ckxt.tomorrow.publiclibrary.entity.AccountEntity;

public class CKStudentAccountManager {

    public static CKStudentAccountManager singleton = new CKStudentAccountManager();
    private AccountManager mManager;
    private final String mAccountType;

    private CKStudentAccountManager() {
        mManager = AccountManager.get(CKApplication.singleton);
        mAccountType = CKApplication.singleton.getResources().getString(R.string.ck_student_account_type);
    }

    /**
     * If updating a matching account throws SecurityException, control falls through to removal
     * and found stays false, so the account is recreated below. Every non-matching account of the
     * type is removed.
     */
    public void setAccount(AccountEntity entity) {
        if (entity == null)
            return;

        boolean found = false;
        Account[] accounts = mManager.getAccountsByType(mAccountType);
        if (accounts != null && accounts.length > 0) {
            for (Account account : accounts) {
                if (account.name.equals(entity.username)) {
                    try {
                        mManager.setPassword(account, entity.password);
                        mManager.setUserData(account, "id", entity.userid);
                        mManager.setUserData(account, "type", entity.usertype.toString());
                        found = true;
                        continue;
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                }
                // The four-argument removeAccount is used from API 22; older releases use the
                // three-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
                    mManager.removeAccount(account, null, null, null);
                else
                    mManager.removeAccount(account, null, null);
            }
        }

        if (!found) {
            Account account = new Account(entity.username, mAccountType);
            Bundle userdata = new Bundle();
            userdata.putString("id", entity.userid);
            userdata.putString("type", entity.usertype.toString());
            try {
                mManager.addAccountExplicitly(account, entity.password, userdata);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }

    }

    public AccountEntity getAccount() {
        AccountEntity entity = null;
        Account[] accounts = mManager.getAccountsByType(mAccountType);
        if (accounts != null && accounts.length > 0) {
            // When several accounts exist, the last one returned is used.
            int i = accounts.length - 1;
            Account account = accounts[i];
            entity = new AccountEntity();

            try {
                entity.userid = mManager.getUserData(account, "id");
            } catch (SecurityException e) {
                e.printStackTrace();
                // A failure to read the id discards the whole entity rather than returning a
                // partial one.
                return null;
            }

            entity.usertype = AccountEntity.UserType.fromString(mManager.getUserData(account, "type"));
            entity.username = account.name;
            entity.password = mManager.getPassword(account);
        }

        // Null when no account of this type exists.
        return entity;
    }

    public void cancelAccount() {
        Account[] accounts = mManager.getAccountsByType(mAccountType);
        // Uses the three-argument removeAccount on every API level.
        for (Account account : accounts)
            mManager.removeAccount(account, null, null);
    }
}
