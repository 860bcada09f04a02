/*
 * Collects photos from the camera or the gallery into a grid and uploads them for authentication.
 * The grid's list always ends with an empty UploadBitmap placeholder, and tapping it opens an
 * overlay offering the camera or the gallery. Each returned picture is inserted before the
 * placeholder. The title's right button starts the upload: every photo is cached to a file and
 * sent through AccountManager.uploadPhoto, with progress and status written into its UploadBitmap
 * for the grid. Once every upload returns a URL, the URL list is submitted with addUserPhoto, and
 * the first failure stops the attempt.
 */
package com.ixtavio.vehiclemanager.view.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ixtavio.vehiclemanager.R;
import com.ixtavio.vehiclemanager.engine.account.AccountManager;
import com.ixtavio.vehiclemanager.engine.account.AccountRequestObserver;
import com.ixtavio.vehiclemanager.engine.resource.AuthenticationPhoto;
import com.ixtavio.vehiclemanager.view.actor.CommonTitle;
import com.ixtavio.vehiclemanager.view.adapter.authentication.ImageAdapter;
import com.ixtavio.vehiclemanager.view.adapter.authentication.UploadBitmap;
import com.ixtavio.vehiclemanager.view.adapter.base.ListContent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 认证界面
 */

public class AuthenticationActivity extends BaseActivity
{
    /**
     * Camera output goes to the shared camera folder on external storage, and doTakePhoto creates
     * the folder if needed.
     */
    private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");

    /**
     * The two request codes only need to differ, so onActivityResult can tell which screen
     * returned.
     */
    private static final int PHOTO_PICKED_WITH_DATA = 3021;// 照片选择标示
    private static final int CAMERA_WITH_DATA = 3023;// 拍照标示

    private GridView mPhotoGrid;
    /**
     * Backs the grid adapter. The last item is always the placeholder, so real photos sit at
     * indices 0 to getCount() - 2.
     */
    private ListContent<UploadBitmap> mBitmapContents;

    private View mPhotoDialog;
    /**
     * Set before the camera starts and read back in onActivityResult, because the camera writes
     * its picture to this file.
     */
    private File mCurrentPhotoFile;

    /**
     * Holds the URLs of finished uploads in completion order, not grid order. It is cleared at the
     * start of each attempt.
     */
    private List<String> mUploadUrls = new ArrayList<String>();
    /**
     * Counts the uploads still outstanding in the current attempt. It is set to null after a
     * failure, so later callbacks of the same attempt can see that the attempt was abandoned.
     */
    private AtomicInteger mUploadCount;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);
        initComponent();
    }

    private void initComponent()
    {
        CommonTitle title = (CommonTitle) findViewById(R.id.title);
        title.setTitleOnClickListener(new CommonTitle.TitleOnClickListener()
        {
            @Override
            public void onLeftClicked()
            {
                finish();
            }

            @Override
            public void onRightClicked()
            {
                uploadPhoto();
            }
        });

        mPhotoGrid = (GridView) findViewById(R.id.photo_grid);

        mPhotoDialog = findViewById(R.id.add_photo_layout);
        mPhotoDialog.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mPhotoDialog.setVisibility(View.GONE);
            }
        });
        mPhotoDialog.findViewById(R.id.take_photo).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                doTakePhoto();
                mPhotoDialog.setVisibility(View.GONE);
            }
        });
        mPhotoDialog.findViewById(R.id.pick_photo).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                doPickPhotoFromGallery();
                mPhotoDialog.setVisibility(View.GONE);
            }
        });

        initImage();
    }

    private void initImage()
    {
        List<UploadBitmap> list = new ArrayList<UploadBitmap>();
        list.add(new UploadBitmap());

        mBitmapContents = new ListContent<UploadBitmap>(list);
        mPhotoGrid.setAdapter(new ImageAdapter(this, mBitmapContents));
        mPhotoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Only the trailing placeholder reacts to taps; taps on photos do nothing.
                if (position == mBitmapContents.getCount() - 1)
                {
                    mPhotoDialog.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 上传照片
     */
    private void uploadPhoto()
    {
        // Without a user id the button does nothing.
        String userID = AccountManager.instance().getUserID();
        if (!TextUtils.isEmpty(userID))
        {
            final AuthenticationPhoto photo = new AuthenticationPhoto(userID);
            // Clears earlier cached files before this attempt writes new ones.
            photo.clearCache();

            // The placeholder is not uploaded: two photos plus the placeholder give a count of 2.
            // The dialog is shown only when at least one photo exists.
            int count = mBitmapContents.getCount() - 1;
            mUploadCount = new AtomicInteger(count);

            mUploadUrls.clear();

            if (count > 0)
            {
                showDialog("数据提交中");
                for (int i = 0; i < count; i++)
                {
                    final UploadBitmap bitmap = mBitmapContents.getContent(i);
                    if (bitmap.getBitmap() != null)
                    {
                        updatePhoto(photo, bitmap);
                    }
                }
            }
        }
    }

    private void updatePhoto(AuthenticationPhoto photo, final UploadBitmap bitmap)
    {
        // A bitmap that cannot be cached is marked failed (status 3) and is not uploaded; like a
        // failed upload, it ends the attempt.
        File file = photo.saveCache(bitmap.getBitmap());
        if (file != null)
        {
            mBitmapContents.notifyUpdate();
            AccountManager.instance().uploadPhoto(file, new AccountRequestObserver()
            {
                @Override
                public void onUploadPhoto(String url, String alert)
                {
                    super.onUploadPhoto(url, alert);

                    // An upload counts as successful only when it returns a non-empty URL.
                    boolean result = !TextUtils.isEmpty(url);
                    AtomicInteger count = mUploadCount;
                    // A null counter means another upload of this attempt already failed. This
                    // result is then marked failed even if it carries a URL, and nothing else
                    // happens.
                    if (count == null)
                    {
                        bitmap.setStatus(UploadBitmap.STATUS_FAILURE);
                        mBitmapContents.notifyUpdate();
                        return;
                    }
                    // 2: 上传成功, 3: 上传失败
                    bitmap.setStatus(result ? UploadBitmap.STATUS_SUCCESS : UploadBitmap.STATUS_FAILURE);
                    mBitmapContents.notifyUpdate();
                    if (result)
                    {
                        mUploadUrls.add(url);
                        // Only the last successful upload triggers the submit: with three photos
                        // the counter goes 3, 2, 1, 0, and only the callback that reaches 0 sends
                        // mUploadUrls.
                        if (count.decrementAndGet() == 0)
                        {
                            AccountManager.instance().addUserPhoto(mUploadUrls, new AccountRequestObserver()
                            {
                                @Override
                                public void onAddUserPhoto(boolean result, String alert)
                                {
                                    super.onAddUserPhoto(result, alert);

                                    dismissDialog();
                                    // On success the screen closes. On failure the server alert is
                                    // shown and the screen stays open.
                                    if (result)
                                    {
                                        showToast("提交成功");
                                        finish();
                                    }
                                    else
                                    {
                                        showToast(alert);
                                    }
                                }
                            });
                        }
                    }
                    else
                    {
                        // The first failure ends the attempt: the dialog closes and the counter is
                        // dropped, so uploads still running are no longer counted.
                        dismissDialog();
                        showToast("提交失败");
                        mUploadCount = null;
                    }
                }

                @Override
                public void onUpdateProgress(int progress)
                {
                    super.onUpdateProgress(progress);

                    // 1: 上传中
                    bitmap.setStatus(UploadBitmap.STATUS_SENDING);
                    // Each progress report marks the photo as sending and refreshes the grid with
                    // the new percentage.
                    bitmap.setPercent(progress);
                    mBitmapContents.notifyUpdate();
                }
            }, false);
        }
        else
        {
            bitmap.setStatus(UploadBitmap.STATUS_FAILURE);
            mBitmapContents.notifyUpdate();
            dismissDialog();
            showToast("提交失败");
            mUploadCount = null;
        }
    }

    protected void doTakePhoto()
    {
        try
        {
            // Launch camera to take photo
            PHOTO_DIR.mkdirs();
            // Each shot gets a new name built from the current second.
            mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
            Intent intent = getTakePickIntent(mCurrentPhotoFile);
            // If no camera app answers, the exception is only printed and the user sees nothing.
            startActivityForResult(intent, CAMERA_WITH_DATA);
        }
        catch (ActivityNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    public static Intent getTakePickIntent(File f)
    {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        // EXTRA_OUTPUT makes the camera write the picture to the file instead of returning it in
        // the result intent, which is why the result branch reads mCurrentPhotoFile.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
        return intent;
    }

    /**
     * 用时间戳命名拍摄的照片
     */
    private String getPhotoFileName()
    {
        Date date = new Date(System.currentTimeMillis());
        // The name is "IMG_" followed by the capture date and time, with ".jpg" appended. No
        // colons, which shared storage refuses in file names.
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyy-MM-dd HH-mm-ss");
        return dateFormat.format(date) + ".jpg";
    }

    /**
     * 进入图库选取图像
     */
    protected void doPickPhotoFromGallery()
    {
        try
        {
            // Launch picker to choose photo
            Intent intent = getPhotoPickIntent();
            startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
        }
        catch (ActivityNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Create an Intent to pick photo
     */
    public static Intent getPhotoPickIntent()
    {
        // Asks for any image type from any app that serves content. The result carries the picked
        // image's Uri, which onActivityResult reads.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        intent.putExtra("return-data", true);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Cancelled results and unknown request codes change nothing.
        if (resultCode == RESULT_OK)
        {
            Uri originalUri;
            Bitmap photo;
            switch (requestCode)
            {
                case CAMERA_WITH_DATA:
                {
                    try
                    {
                        // 照相后的照片
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // Decodes at half the width and half the height, a quarter of the pixels:
                        // a 4000x3000 shot becomes 2000x1500.
                        options.inSampleSize = 2;
                        photo = BitmapFactory.decodeFile(mCurrentPhotoFile.getPath(), options);
                        // Inserted just before the placeholder so the placeholder stays last. A
                        // file that does not decode adds nothing.
                        if (photo != null)
                            mBitmapContents.addContent(mBitmapContents.getCount() - 1, new UploadBitmap(photo));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    break;
                }
                case PHOTO_PICKED_WITH_DATA:
                {
                    try
                    {
                        // 已挑选好的图片
                        originalUri = data.getData();
                        // Gallery pictures are loaded at full size, unlike camera shots. Any
                        // exception, including one from a null data intent, is printed and no
                        // photo is added.
                        photo = MediaStore.Images.Media.getBitmap(this.getContentResolver(), originalUri);
                        if (photo != null)
                            mBitmapContents.addContent(mBitmapContents.getCount() - 1, new UploadBitmap(photo));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    break;
                }
            }
        }
    }

    protected void doCropPhoto(File f)
    {
        try
        {
            // Launch gallery to crop the photo
            Intent intent = getCropImageIntent(Uri.fromFile(f));
            // Reuses the gallery request code, so a crop result goes through the gallery branch
            // and is read from data.getData().
            startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static Intent getCropImageIntent(Uri photoUri)
    {
        // Names the crop screen by its action string, so it depends on some installed app
        // answering; doCropPhoto catches the failure when none does.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(photoUri, "image/*");
        intent.putExtra("return-data", true);
        return intent;
    }
}
