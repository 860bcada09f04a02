/*
 * Reads and writes a single JPEG avatar with a fixed name inside a per-user directory taken from
 * UsersConfig. getGravatarFile makes sure the directory and the file exist. updateGravatar writes
 * through that file and replaces any earlier image. getGravatar decodes whatever is currently
 * stored at the same path.
 */
package com.ixtavio.vehiclemanager.engine.resource;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixtavio.vehiclemanager.engine.resource.config.ResourceConfig;
import com.ixtavio.vehiclemanager.engine.resource.config.UsersConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Gravatar {

    private static final String GRAVATAR_NAME = "gravatar.jpg";

    private String mDirectoryPath;

    public Gravatar(String userID) {
        UsersConfig config = ResourceConfig.instance().getUsersConfig();
        mDirectoryPath = config.getGravatarDirectory(userID);
    }

    /**
     * 获取头像对象
     */
    public Bitmap getGravatar() {
        // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded, so
        // callers must handle null before an avatar has been written.
        String file = mDirectoryPath + GRAVATAR_NAME;
        return BitmapFactory.decodeFile(file);
    }

    /**
     * 更新头像图片
     *
     * @param gravatarImage
     */
    public boolean updateGravatar(Bitmap gravatarImage) {
        FileOutputStream fos = null;
        try {
            // Opening a FileOutputStream truncates the existing file, so the new image replaces
            // the old one. An IOException from creating the directory or file also reaches the
            // catch and yields false.
            fos = new FileOutputStream(getGravatarFile());
            gravatarImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * 获取头像文件
     *
     * @return
     * @throws IOException
     */
    public File getGravatarFile() throws IOException {
        File directory = new File(mDirectoryPath);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        File file = new File(mDirectoryPath + GRAVATAR_NAME);
        // createNewFile leaves an empty file, and getGravatar decodes that as null until image
        // data is written.
        if (!file.exists()) {
            file.createNewFile();
        }
        return file;
    }
}
