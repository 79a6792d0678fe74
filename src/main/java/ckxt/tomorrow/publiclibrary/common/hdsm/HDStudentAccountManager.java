/*
 * Keeps one student login in the Android AccountManager under the account type read from
 * resources. setAccount makes the stored accounts of that type match one AccountEntity, getAccount
 * rebuilds an AccountEntity from a stored account, and cancelAccount removes them all. The user id
 * and type are held as account user data under the keys "id" and "type", and the password is held
 * by the AccountManager.
 */
package ckxt.tomorrow.publiclibrary.common.hdsm;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Build;
import android.os.Bundle;

import ckxt.tomorrow.publiclibrary.R;
import ckxt.tomorrow.publiclibrary.common.CKApplication;
import ckxt.tomorrow.publiclibrary.entity.AccountEntity;

public class HDStudentAccountManager {
    /**
     * Created when the class loads, so CKApplication.singleton must already be set by then or the
     * constructor throws.
     */
    public static HDStudentAccountManager singleton = new HDStudentAccountManager();

    private AccountManager mManager;
    private final String mAccountType;

    private HDStudentAccountManager(){
        mManager = AccountManager.get(CKApplication.singleton);
        mAccountType = CKApplication.singleton.getResources().getString(R.string.student_account_type);
    }

    /**
     * usertype must be non-null because its toString is called; an Unknown type stores null as
     * "type", which getAccount reads back as Unknown. Example: stored accounts a and b, entity
     * username b: a is removed, b gets the new password and data, and nothing is added.
     */
    public void setAccount(AccountEntity aAccount){
        if(aAccount==null)return;
        Account[] aAccounts = mManager.getAccountsByType(mAccountType);
        boolean isAdd = true;
        if(aAccounts!=null&&aAccounts.length>0){
            for (Account a:aAccounts){
                if(a.name.equals(aAccount.username)){
                    try {
                        mManager.setPassword(a, aAccount.password);
                        mManager.setUserData(a, "id", aAccount.userid);
                        mManager.setUserData(a, "type", aAccount.usertype.toString());
                        isAdd = false;
                        // continue skips the removal below, so the matched account is kept.
                        continue;
                    }
                    catch (SecurityException es){
                        es.printStackTrace();
                    }
                }
                // Any other account, or one that could not be updated, is removed
                if (Build.VERSION.SDK_INT >= 22){
                    //API 22
                    mManager.removeAccount(a, null, null, null);
                }
                else {
                    mManager.removeAccount(a,null,null);
                }
            }
        }
        // Reached when no stored name matched or the update threw, so the entity is written as a
        // new account with its id and type in the extras bundle.
        if(isAdd){
            Account a = new Account(aAccount.username,mAccountType);
            Bundle b = new Bundle();
            b.putString("id",aAccount.userid);
            b.putString("type", aAccount.usertype.toString());
            try {
                mManager.addAccountExplicitly(a, aAccount.password, b);
            }
            catch (SecurityException es){
                es.printStackTrace();
            }
        }
    }

    /**
     * Returns null when no account of the type exists or when reading its id throws
     * SecurityException.
     */
    public AccountEntity getAccount() {
        AccountEntity ret = null;
        Account[] aAccounts = mManager.getAccountsByType(mAccountType);
        if (aAccounts != null && aAccounts.length > 0) {
            // When several accounts exist, the last one in the returned array is used.
            Account a = aAccounts[aAccounts.length-1];
            ret = new AccountEntity();
            try {
                ret.userid = mManager.getUserData(a, "id");
            }
            catch (SecurityException es){
                es.printStackTrace();
                return null;
            }
            ret.usertype = AccountEntity.UserType.fromString(mManager.getUserData(a, "type"));
            ret.username = a.name;
            ret.password = mManager.getPassword(a);
        }
        return ret;
    }

    public void cancelAccount(){
        Account[] aAccounts = mManager.getAccountsByType(mAccountType);
        for (Account a:aAccounts){
            mManager.removeAccount(a,null,null);
        }
    }
}
