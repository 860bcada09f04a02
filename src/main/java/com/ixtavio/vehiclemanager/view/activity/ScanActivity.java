/*
 * Reads a vehicle's device number from QR codes in the live camera preview, or from the text
 * field, and looks the vehicle up on the server. The camera is opened in onResume and released in
 * onPause. The preview starts only once both the camera and the preview surface exist, which
 * mHasSurface and the null check on mCamera track from either side. Each frame is decoded with the
 * shared reader until one succeeds; mIsSearching then blocks further frames while getVehicle waits
 * for the server's callback.
 */
package com.ixtavio.vehiclemanager.view.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ixtavio.vehiclemanager.R;
import com.ixtavio.vehiclemanager.engine.account.AccountManager;
import com.ixtavio.vehiclemanager.engine.server.vehicle.GetBikeByDeviceNoRequire;
import com.ixtavio.vehiclemanager.engine.server.vehicle.VehicleRequest;
import com.ixtavio.vehiclemanager.engine.vehicle.beans.VehicleInfo;
import com.ixtavio.vehiclemanager.view.actor.CommonTitle;

import java.io.IOException;

/**
 * 扫码界面. A vehicle's QR code holds its device number; when the code cannot be read the number
 * is typed instead. The vehicle found goes to RentConfirmActivity under "vehicle_info".
 */
public class ScanActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private SurfaceHolder mSurfaceHolder;
    /**
     * Surface callbacks and openCamera can happen in either order, so this flag lets whichever
     * comes second start the preview.
     */
    private boolean mHasSurface;
    /**
     * Null while the screen is paused or when the camera could not be opened. Every path that uses
     * it checks for null first.
     */
    private Camera mCamera;
    /**
     * Cleared on close, so the first toggle after the camera is reopened turns the torch on.
     */
    private boolean mIsLightOn;

    /**
     * Set once a device number is being looked up, so later frames are skipped until the lookup
     * fails or the screen resumes again.
     */
    private boolean mIsSearching;

    /**
     * One reader serves all frames; it is reset after each attempt so no state carries over from
     * one frame to the next.
     */
    private QRCodeReader mReader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        initComponent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared here so scanning restarts when the user comes back from the rent confirmation
        // screen, since the flag stays set after a successful lookup.
        mIsSearching = false;
        openCamera();
    }

    @Override
    protected void onPause() {
        // The camera is released on every pause and reopened on resume, because Camera.open throws
        // while another client holds the camera.
        closeCamera();
        super.onPause();
    }

    /**
     * 初始化组件
     */
    private void initComponent() {
        CommonTitle title = (CommonTitle) findViewById(R.id.title);
        title.setTitleOnClickListener(new CommonTitle.TitleOnClickListener() {
            @Override
            public void onLeftClicked() {
                finish();
            }

            @Override
            public void onRightClicked() {

            }
        });

        mSurfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        mSurfaceHolder.addCallback(this);

        findViewById(R.id.scan_light).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchLight();
            }
        });

        final EditText inputEdit = (EditText) findViewById(R.id.input_edit);
        findViewById(R.id.scan_input).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding spaces are trimmed, so a field holding only spaces counts as empty
                // and nothing is sent.
                String deviceNo = inputEdit.getText().toString().trim();
                if (TextUtils.isEmpty(deviceNo)) {
                    showToast("请输入车辆编号");
                } else {
                    getVehicle(deviceNo);
                }
            }
        });
    }

    /**
     * The preview callback is registered as soon as the camera opens; the preview itself starts
     * once the surface exists.
     */
    private void openCamera() {
        try {
            // Camera.open returns null on a device with no back-facing camera and throws a
            // RuntimeException when the camera is busy or unavailable. Both cases leave mCamera
            // null.
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            mCamera = null;
        }
        if (mCamera == null) {
            showToast("无法打开相机，请输入车辆编号");
            return;
        }
        // Rotates the preview image by 90 degrees on screen; the frame bytes handed to
        // onPreviewFrame are not rotated.
        mCamera.setDisplayOrientation(90);
        mCamera.setPreviewCallback(this);
        // If the surface does not exist yet, surfaceCreated starts the preview instead.
        if (mHasSurface) {
            startPreview();
        }
    }

    private void startPreview() {
        try {
            // The preview needs a display surface before startPreview. setPreviewDisplay throws
            // IOException when the surface is unusable, which ends in the fallback toast.
            mCamera.setPreviewDisplay(mSurfaceHolder);
            mCamera.startPreview();
        } catch (IOException e) {
            showToast("无法打开相机，请输入车辆编号");
        }
    }

    private void closeCamera() {
        if (mCamera != null) {
            // The callback is cleared before stopping and releasing, so onPreviewFrame, which
            // reads the camera's parameters, is not called after release.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
            mIsLightOn = false;
        }
    }

    private void switchLight() {
        if (mCamera != null) {
            mIsLightOn = !mIsLightOn;
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setFlashMode(mIsLightOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(parameters);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHasSurface = true;
        if (mCamera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHasSurface = false;
    }

    /**
     * Each frame is NV21, whose first width * height bytes are the luminance plane that the
     * reader needs.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mIsSearching) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The whole frame is the scan area: left and top are 0, with full width and height, not
        // mirrored. For a 640 by 480 preview, the source uses the first 307200 bytes.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            // decode throws a ReaderException subclass when no code is found or its checksum or
            // format fails, so only a complete decode reaches getVehicle.
            Result result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            getVehicle(result.getText());
        } catch (ReaderException e) {
            // No readable code in this frame; wait for the next one.
        } finally {
            // The reset runs on both paths, so a failed partial read never affects the next frame.
            mReader.reset();
        }
    }

    private void getVehicle(String deviceNo) {
        // Set before the request so frames arriving while the answer is pending are ignored. The
        // manual field also sets it, so scanning pauses during a typed lookup too.
        mIsSearching = true;
        showDialog("正在获取车辆信息");
        GetBikeByDeviceNoRequire require = new GetBikeByDeviceNoRequire() {
            @Override
            public void onGetBikeByDeviceNo(VehicleInfo vehicleInfo, int orderId, String des) {
                dismissDialog();
                if (vehicleInfo != null) {
                    // The vehicle is handed over through the base activity's channel rather than
                    // the intent. mIsSearching stays set, so no more frames are decoded until
                    // onResume clears it.
                    putChannelValue("vehicle_info", vehicleInfo);
                    startActivity(new Intent(ScanActivity.this, RentConfirmActivity.class));
                } else {
                    // Cleared only on failure, so the next readable frame retries the lookup. des
                    // is the server's reason and is shown when it is not empty.
                    mIsSearching = false;
                    if (TextUtils.isEmpty(des)) {
                        showToast("数据获取失败");
                    } else {
                        showToast(des);
                    }
                }
            }
        };
        require.setDeviceNo(deviceNo);
        require.setUserId(AccountManager.instance().getUserID());
        new VehicleRequest().getBikeByDeviceNo(require);
    }
}
