/*
 * Holds the app's login session: the account info, the user profile, the login flag and a list of
 * observers told about account events. A login, started either from stored credentials at
 * initialize or by a call, sends a request. On success it saves the phone and password to the
 * "account" preferences and then fetches the profile, and observers get onLogin only from that
 * second reply. Profile, photo, phone and password updates each send one server request, and its
 * callback updates local state before it notifies either the registered observers or a per-call
 * observer. initialize must run before any method that uses the context.
 */
package com.ixtavio.vehiclemanager.engine.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.ixtavio.vehiclemanager.engine.account.beans.AccountInfo;
import com.ixtavio.vehiclemanager.engine.account.beans.UserInfo;
import com.ixtavio.vehiclemanager.engine.push.PushManager;
import com.ixtavio.vehiclemanager.engine.resource.Gravatar;
import com.ixtavio.vehiclemanager.engine.server.ImageRequest;
import com.ixtavio.vehiclemanager.engine.server.account.AccountRequest;
import com.ixtavio.vehiclemanager.engine.server.account.AddUserPhotoRequire;
import com.ixtavio.vehiclemanager.engine.server.account.GetUserInfoRequire;
import com.ixtavio.vehiclemanager.engine.server.account.LoginRequire;
import com.ixtavio.vehiclemanager.engine.server.account.RegisterRequire;
import com.ixtavio.vehiclemanager.engine.server.account.UpdateFaceRequire;
import com.ixtavio.vehiclemanager.engine.server.account.UpdatePasswordRequire;
import com.ixtavio.vehiclemanager.engine.server.account.UpdatePhoneRequire;
import com.ixtavio.vehiclemanager.engine.server.account.UpdateUserInfoRequire;
import com.ixtavio.vehiclemanager.engine.server.other.OtherRequest;
import com.ixtavio.vehiclemanager.engine.server.other.UploadPhotoRequire;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class AccountManager {
    private static AccountManager instanceObject;

    /**
     * Set by initialize. Every preferences access and every JPush registration ID lookup depends
     * on it, so those need initialize to have run first.
     */
    private Context mContext;
    /**
     * True from a successful login reply until logout or a failed profile fetch. Nothing else sets
     * it.
     */
    private boolean mIsLoginStatus;
    /**
     * Starts as the shared default and is replaced by the server's object on login. Logout and a
     * failed profile fetch restore the default.
     */
    private AccountInfo mAccountInfo = AccountInfo.DEFAULT;
    private UserInfo mUserInfo = UserInfo.DEFAULT;
    /**
     * Guarded by synchronizing on the list itself. Every notification loop holds that lock while
     * it calls the observers.
     */
    private List<AccountObserver> mObservers = new LinkedList<AccountObserver>();

    public static AccountManager instance() {
        if (instanceObject == null) {
            synchronized (AccountManager.class) {
                if (instanceObject == null) {
                    instanceObject = new AccountManager();
                }
            }
        }

        return instanceObject;
    }

    private AccountManager() {
        mAccountInfo.initialize();
    }

    /**
     * Stores the context and tries an automatic login from saved credentials.
     */
    public void initialize(Context context) {
        mContext = context;

        autoLogin();
    }

    /**
     * An observer already in the list (by equals) is not added again, so each observer gets each
     * event once.
     */
    public void addObserver(AccountObserver observer) {
        synchronized (mObservers) {
            if (!mObservers.contains(observer)) {
                mObservers.add(observer);
            }
        }
    }

    public void removeObserver(AccountObserver observer) {
        synchronized (mObservers) {
            mObservers.remove(observer);
        }
    }

    public boolean isManager() {
        return mAccountInfo.isManager();
    }

    public boolean isAuthen() {
        return mAccountInfo.isAuthen();
    }

    public boolean isAuthening(){
        // Status value 1 is the one addUserPhoto sets after a successful submission.
        return mAccountInfo.getAuthenStatus() == 1;
    }

    public boolean isLoginStatus(){
        return mIsLoginStatus;
    }


    /**
     * Only observers registered when the reply arrives hear the result. No account state changes,
     * so the user must still log in afterwards. The referrer is sent as the extension phone
     * number.
     */
    public void register(String phoneNumber, String verifyCode, String password,
                         String school, String referrer) {

        RegisterRequire require = new RegisterRequire() {
            @Override
            public void onRegister(boolean success, String error) {
                synchronized (mObservers) {
                    for (AccountObserver item : mObservers) {
                        item.onRegister(success, error);
                    }
                }
            }
        };

        require.setPhoneNumber(phoneNumber);
        require.setVerifyCode(verifyCode);
        require.setPassword(password);
        require.setExtensionPhoneNumber(referrer);
        require.setSchoolName(school);
        require.setRegistrationID(JPushInterface.getRegistrationID(mContext));

        new AccountRequest().register(require);
    }

    /**
     * The result comes in two stages. A null account info is reported to observers as a failure at
     * once; otherwise the state is set, and onLogin goes out only after the profile fetch answers.
     */
    public void login(final String phoneNumber, final String password) {
        LoginRequire require = new LoginRequire() {
            @Override
            public void onLogin(AccountInfo accountInfo, String error) {
                if (accountInfo != null) {
                    mIsLoginStatus = true;
                    mAccountInfo = accountInfo;
                    // The phone number used to log in becomes the stored user name, which later
                    // goes to push registration.
                    mAccountInfo.setUserName(phoneNumber);

                    // Credentials are saved before the profile fetch, so autoLogin at the next
                    // start tries them again even if that fetch fails.
                    saveAccount(phoneNumber, password);

                    synchronize(true);
                } else {
                    synchronized (mObservers) {
                        for (AccountObserver item : mObservers) {
                            item.onLogin(false, error);
                        }
                    }
                }
            }
        };

        require.setPhoneNumber(phoneNumber);
        require.setPassword(password);
        require.setRegistrationID(JPushInterface.getRegistrationID(mContext));

        new AccountRequest().login(require);
    }

    /**
     * Refreshes the current user's profile. Observers get onUserInfoUpdate instead of onLogin.
     */
    public void synchronize() {
        synchronize(false);
    }

    /**
     * Fetches the profile for the current user ID. isLogin chooses which observer event reports
     * the outcome.
     */
    private void synchronize(final boolean isLogin) {
        final GetUserInfoRequire require = new GetUserInfoRequire() {

            @Override
            public void onGetUserInfo(UserInfo userInfo, String error) {
                boolean success = userInfo != null;
                if (success) {
                    mUserInfo = userInfo;
                    // The account's authentication flag takes the profile's value.
                    mAccountInfo.setAuthen(userInfo.isAuthen());
                } else {
                    // login() has already set the status; an account without user data is none.
                    mIsLoginStatus = false;
                    mAccountInfo = AccountInfo.DEFAULT;
                    mUserInfo = UserInfo.DEFAULT;
                }

                if (isLogin) {
                    synchronized (mObservers) {
                        for (AccountObserver item : mObservers) {
                            item.onLogin(success, error);
                        }
                    }
                } else {
                    synchronized (mObservers) {
                        for (AccountObserver item : mObservers) {
                            item.onUserInfoUpdate(success);
                        }
                    }
                }

                // The avatar refresh and push registration happen only after a successful fetch.
                if (success) {
                    if (!TextUtils.isEmpty(mUserInfo.getGravatar())) {
                        final SharedPreferences sp = mContext.getSharedPreferences("account", Context.MODE_PRIVATE);

                        // Only download the gravatar when its url changed since the last download
                        if (!mUserInfo.getGravatar().equals(
                                sp.getString("gravatar",""))) {

                            new ImageRequest().downloadFile(mUserInfo.getGravatar(),
                                    new ImageRequest.DownloadListener() {
                                        @Override
                                        public void onUpdateProgress(int progress) {

                                        }

                                        @Override
                                        public void onDownloadSuccess(Bitmap photo) {
                                            // The stored URL is updated only when saving the image
                                            // succeeds, so a failed save makes the next
                                            // synchronize download it again.
                                            if (new Gravatar(mAccountInfo.getUserID())
                                                    .updateGravatar(photo)) {

                                                sp.edit().putString("gravatar",
                                                        mUserInfo.getGravatar()).commit();

                                                synchronized (mObservers) {
                                                    for (AccountObserver item : mObservers) {
                                                        item.onUserGravatarUpdate();
                                                    }
                                                }
                                            }
                                        }

                                        @Override
                                        public void onDownloadFailure() {

                                        }
                                    });
                        }
                    }

                    // Push is enabled with the user name and school ID only when the profile has a
                    // school ID.
                    if (!TextUtils.isEmpty(mUserInfo.getSchoolID())) {
                        PushManager.instance().enablePush(mContext, mAccountInfo.getUserName(),
                                mUserInfo.getSchoolID());
                    }
                }
            }
        };

        require.setUserID(mAccountInfo.getUserID());

        new AccountRequest().getUserInfo(require);
    }

    /**
     * On success the passed info object becomes the cached profile and is given the account's user
     * ID. The request itself carries info's own user ID.
     */
    public void updateUserInfo(final UserInfo info, final AccountRequestObserver observer) {
        UpdateUserInfoRequire require = new UpdateUserInfoRequire() {
            @Override
            public void onUpdateUserInfo(boolean success, String error) {
                if (success) {
                    mUserInfo = info;
                    mUserInfo.setUserID(mAccountInfo.getUserID());

                    if (!TextUtils.isEmpty(mUserInfo.getSchoolID())) {
                        // Disabling before enabling registers push again with the school ID that
                        // may have changed.
                        PushManager.instance().disablePush(mContext);
                        PushManager.instance().enablePush(mContext, mAccountInfo.getUserName(),
                                mUserInfo.getSchoolID());
                    }
                }

                // Called on both success and failure.
                observer.onUpdateUserInfo(success, error);
            }
        };

        require.setClasses(info.getClasses());
        require.setMajor(info.getMajor());
        require.setQQ(info.getQQ());
        require.setName(info.getName());
        require.setSchoolDate(info.getSchoolDate());
        require.setSchoolId(info.getSchoolID());
        require.setStudentNo(info.getStudentNo());
        require.setUserID(info.getUserID());
        require.setWechat(info.getWechat());
        require.setUserAddress(info.getUserAddress());

        new AccountRequest().updateUserInfo(require);
    }

    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    public String getUserID() {
        return mAccountInfo.getUserID();
    }

    public String getUserName() { return mAccountInfo.getUserName();}

    /**
     * Observers hear onLogout while the old account and profile are still in place. After that,
     * all saved preferences, including credentials and the avatar URL, are cleared and push is
     * turned off.
     */
    public void logout() {
        mIsLoginStatus = false;
        synchronized (mObservers) {
            for (AccountObserver item : mObservers) {
                item.onLogout();
            }
        }

        mAccountInfo = AccountInfo.DEFAULT;
        mUserInfo = UserInfo.DEFAULT;
        mContext.getSharedPreferences("account", Context.MODE_PRIVATE).edit().clear().commit();
        PushManager.instance().disablePush(mContext);
    }

    /**
     * Works in up to two steps. The file is uploaded first, and for an avatar the returned name is
     * then set as the user's face on the server. The observer gets the name only if every step
     * succeeds, and otherwise gets null with the error text.
     */
    public void uploadPhoto(final File photo, final AccountRequestObserver observer, final boolean isGravatar) {
        final UploadPhotoRequire require = new UploadPhotoRequire() {

            @Override
            public void onUploadPhoto(final String photoName, String error) {
                // A null or empty name counts as a failed upload.
                if (!TextUtils.isEmpty(photoName)) {
                    if (isGravatar) {
                        UpdateFaceRequire require = new UpdateFaceRequire() {
                            @Override
                            public void onUpdateFace(boolean success, String error) {
                                if (success) {
                                    // The cached avatar becomes the uploaded name and is also
                                    // saved as the last downloaded URL, so synchronize skips the
                                    // download if the profile reports that same value.
                                    mUserInfo.setGravatar(photoName);
                                    final SharedPreferences sp = mContext.getSharedPreferences("account", Context.MODE_PRIVATE);
                                    sp.edit().putString("gravatar",
                                            mUserInfo.getGravatar()).commit();

                                    observer.onUploadPhoto(photoName, error);
                                } else {
                                    observer.onUploadPhoto(null, error);
                                }
                            }
                        };
                        require.setUserID(mAccountInfo.getUserID());
                        require.setFace(photoName);
                        new AccountRequest().updateFace(require);
                    } else {
                        observer.onUploadPhoto(photoName, error);
                    }
                } else {
                    observer.onUploadPhoto(null, error);
                }
            }

            @Override
            public void onUpdateProgress(int progress) {
                observer.onUpdateProgress(progress);
            }
        };
        require.setPhotoFile(photo);
        new OtherRequest().updatePhoto(require);
    }

    /**
     * On success the authentication status is set to 1, so isAuthening reports true until a new
     * login replaces the account info.
     */
    public void addUserPhoto(List<String> photosUrl, final AccountRequestObserver observer) {

        AddUserPhotoRequire require = new AddUserPhotoRequire() {
            @Override
            public void onAddUserPhoto(boolean success, String error) {
                if(success){
                    mAccountInfo.setAuthenStatus(1);
                }
                observer.onAddUserPhoto(success, error);
            }
        };

        require.setUserID(mAccountInfo.getUserID());
        require.setUserPhotos(photosUrl);

        new AccountRequest().addUserPhoto(require);
    }

    /**
     * This observer is passed in per call and is not the registered list. On success the new
     * number replaces the user name in the account info, the profile and the saved preferences, so
     * autoLogin uses it next time.
     */
    public void updatePhone(final String phoneNumber, String verifyCode, final AccountObserver observer){
        UpdatePhoneRequire require = new UpdatePhoneRequire() {
            @Override
            public void onUpdatePhone(boolean success, String error) {
                if(success){
                    mAccountInfo.setUserName(phoneNumber);
                    mUserInfo.setUserName(phoneNumber);
                    mContext.getSharedPreferences("account", Context.MODE_PRIVATE).edit().putString("phone", phoneNumber).commit();
                }
                observer.onUpdatePhone(success, error);
            }
        };

        // instance() returns this same object, so this is the current user ID.
        require.setId(instance().getUserID());
        require.setPhone(phoneNumber);
        require.setCode(verifyCode);

        new AccountRequest().updatePhone(require);
    }


    /**
     * Only the per-call observer hears the result. No local state or saved data changes here.
     */
    public void updatePassword(String phoneNumber, String verifyCode, String newPassword,
                               final AccountObserver observer){

        UpdatePasswordRequire require = new UpdatePasswordRequire() {
            @Override
            public void onUpdatePassword(boolean success, String error) {
                observer.onUpdatePassword(success, error);
            }
        };

        require.setPhone(phoneNumber);
        require.setCode(verifyCode);
        require.setPassword(newPassword);

        new AccountRequest().updatePassword(require);
    }
    /**
     * Writes the phone and password under the same keys that autoLogin reads.
     */
    private void saveAccount(String username, String password) {
        mContext.getSharedPreferences("account", Context.MODE_PRIVATE).edit()
                .putString("phone", username).putString("password", password).commit();
    }

    /**
     * Logs in only when both saved values are non-empty. A cleared or never-used store does
     * nothing.
     */
    private void autoLogin() {
        SharedPreferences sp = mContext.getSharedPreferences("account", Context.MODE_PRIVATE);
        String username = sp.getString("phone", null);
        String password = sp.getString("password", null);

        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            login(username, password);
        }
    }
}
