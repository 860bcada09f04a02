/*
 * Holds the app's storage paths as one shared object. The constructor derives the user root from
 * external storage and builds the UsersConfig that other classes reach through
 * instance().getUsersConfig().
 */
package com.ixtavio.vehiclemanager.engine.resource.config;

import android.os.Environment;

public class ResourceConfig {

    private static ResourceConfig instanceObject;

    private String mRootPath;

    // 用户文件夹路径
    private String mUserDirectory;

    // 用户配置项
    private UsersConfig mUsersConfig;

    /**
     * 获取单实例
     *
     * @return
     */
    public static ResourceConfig instance() {
        if (instanceObject == null) {
            synchronized (ResourceConfig.class) {
                if (instanceObject == null) {
                    instanceObject = new ResourceConfig();
                }
            }
        }
        return instanceObject;
    }

    private ResourceConfig() {
        // Reading external storage in the constructor fixes the root for the life of the
        // singleton; later changes to storage are not picked up.
        mRootPath = Environment.getExternalStorageDirectory().getPath();
        // The trailing slash matters because UsersConfig appends its own segment directly, giving
        // a root that ends in /bicycle/users/.
        mUserDirectory = mRootPath + "/bicycle/";

        mUsersConfig = new UsersConfig(mUserDirectory);
    }

    /**
     * 获取用户配置项
     *
     * @return
     */
    public UsersConfig getUsersConfig() {
        return mUsersConfig;
    }

}
