/*
 * Saves bitmaps as JPEG files in a per-user directory taken from the shared UsersConfig, and can
 * empty that directory. The constructor resolves the directory path once. saveCache creates the
 * directory when needed and names each file from a counter that all instances share. Successive
 * saves within one loaded class therefore get distinct file names.
 */
package com.ixtavio.vehiclemanager.engine.resource;

import android.graphics.Bitmap;

import com.ixtavio.vehiclemanager.engine.resource.config.ResourceConfig;
import com.ixtavio.vehiclemanager.engine.resource.config.UsersConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AuthenticationPhoto {

    /**
     * %d is filled with globalID, giving names such as authentication_1.jpg and then
     * authentication_2.jpg.
     */
    private final String PHOTO_NAME_FORMAT = "authentication_%d.jpg";

    private String mDirectoryPath;

    /**
     * The counter is static, so one sequence is shared by every instance and every user ID. It
     * starts again at 1 whenever the class is loaded.
     */
    private static int globalID = 1;

    /**
     * 构造函数
     *
     * @param userID 认证用户ID
     */
    public AuthenticationPhoto(String userID) {
        UsersConfig config = ResourceConfig.instance().getUsersConfig();
        mDirectoryPath = config.getAuthenticationDirectory(userID);
    }

    /**
     * 清空缓存
     */
    public void clearCache() {
        File file = new File(mDirectoryPath);
        if (file.exists()) {
            // Deletes only the direct entries of the directory; the directory itself is kept.
            for (File iter : file.listFiles()) {
                if (iter.exists()) {
                    iter.delete();
                }
            }
        }
    }

    /**
     * 保存认证图片到本地缓存
     *
     * @param photo 认证图片
     */
    public File saveCache(Bitmap photo) {
        FileOutputStream fos = null;
        File file = null;
        try {
            File directory = new File(mDirectoryPath);
            if (!directory.exists()) {
                directory.mkdirs();
            }
            // The directory path from UsersConfig ends with a slash, so plain concatenation gives
            // a path inside it. globalID advances here even if the write below then fails.
            file = new File(mDirectoryPath + String.format(PHOTO_NAME_FORMAT, globalID++));
            if (!file.exists()) {
                file.createNewFile();
            }
            fos = new FileOutputStream(file);
            // 100 is the highest JPEG quality setting.
            photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (IOException e) {
            e.printStackTrace();
            // On an I/O failure the caller gets null instead of a file.
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }
}
