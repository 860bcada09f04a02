/*
 * Turns a user ID into that user's avatar directory and authentication directory by filling the ID
 * into format strings built once from the root path.
 */
package com.ixtavio.vehiclemanager.engine.resource.config;

public class UsersConfig {

    private static final String USER_PATH = "users/";

    private String mRootPath;

    private String mGravatarDirectoryFormat;

    private String mAuthenticationDirectoryFormat;

    /**
     * Package-private, so only code in this package, such as ResourceConfig, can create it.
     */
    UsersConfig(String rootPath) {
        mRootPath = rootPath + USER_PATH;
        // With root /sdcard/bicycle/ and ID 42, this format yields
        // /sdcard/bicycle/users/42/Gravatar/, ending in a slash so that file names can be appended
        // directly.
        mGravatarDirectoryFormat = mRootPath + "%s/Gravatar/";
        mAuthenticationDirectoryFormat = mRootPath + "%s/Authentication/";
    }

    /**
     * 获取头像文件夹
     *
     * @return
     */
    public String getGravatarDirectory(String userID) {
        return String.format(mGravatarDirectoryFormat, userID);
    }

    /**
     * 获取认证文件夹
     *
     * @return
     */
    public String getAuthenticationDirectory(String userID) {
        return String.format(mAuthenticationDirectoryFormat, userID);
    }
}
