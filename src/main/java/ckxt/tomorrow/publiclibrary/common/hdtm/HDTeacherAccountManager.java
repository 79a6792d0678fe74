/*
 * Keeps one teacher login in the Android AccountManager, using the same scheme as
 * HDStudentAccountManager but with the teacher account type from resources. setAccount keeps or
 * updates the account whose name matches the entity and removes the rest, getAccount reads an
 * account back into an AccountEntity, and cancelAccount removes every account of the type. The id
 * and user type are stored as user data under "id" and "type".
 */
package ckxt.tomorrow.publiclibrary.common.hdtm;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Build;
import android.os.Bundle;

import ckxt.tomorrow.publiclibrary.R;
import ckxt.tomorrow.publiclibrary.common.CKApplication;
import ckxt.tomorrow.publiclibrary.entity.AccountEntity;

public class HDTeacherAccountManager {
    /**
     * Created when the class loads, so CKApplication.singleton must already exist or construction
     * throws.
     */
    public static HDTeacherAccountManager singleton = new HDTeacherAccountManager();

    private AccountManager mManager;
    private final String mAccountType;

    private HDTeacherAccountManager(){
        mManager = AccountManager.get(CKApplication.singleton);
        mAccountType = CKApplication.singleton.getResources().getString(R.string.teacher_account_type);
    }

    /**
     * Requires a non-null usertype, whose toString is stored; Unknown stores null, which
     * fromString later maps back to Unknown. Example: stored accounts x and y, entity username z:
     * both are removed and z is added as a new account.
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
                        // Skips the removal below so the updated account stays.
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
        // isAdd is still true if no name matched or the matching update threw SecurityException.
        if(isAdd){
            Account a = new Account(aAccount.username, mAccountType);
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
     * Gives null when no teacher account is stored or when the id read throws SecurityException;
     * otherwise it uses the last account in the array.
     */
    public AccountEntity getAccount() {
        AccountEntity ret = null;
        Account[] aAccounts = mManager.getAccountsByType(mAccountType);
        if (aAccounts != null && aAccounts.length > 0) {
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
