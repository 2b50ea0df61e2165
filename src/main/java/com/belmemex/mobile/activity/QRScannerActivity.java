/*
 * Scans a QR code with the camera and runs a two-step login confirmation for it. handleResult
 * receives the decoded text, sends it to ServerApi.getQrInfo, and hands the reply to a
 * QrLoginCallback that shows a confirmation dialog. Confirming the dialog calls back into
 * confirmLogin with the same code. confirmLogin sends the confirmation and closes the screen
 * whether the request succeeds or fails. The camera starts in onResume, after this activity is
 * registered as result handler, and stops in onPause, so scanning only runs while the screen is in
 * front.
 */
package com.belmemex.mobile.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.tordevio.core.log.LogUtils;
import com.tordevio.core.util.ToastUtils;
import com.belmemex.mobile.R;
import com.belmemex.mobile.widget.MyTitleBar;
import com.google.zxing.Result;
import com.brivotra.shadowsocks.entity.RspBase;
import com.brivotra.shadowsocks.net.RequestError;
import com.brivotra.shadowsocks.net.RequestManager;
import com.brivotra.shadowsocks.net.ServerApi;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class QRScannerActivity extends BaseForNormalActivity implements ZXingScannerView.ResultHandler {

    private static final int CAMERA_REQUEST_CODE = 11;
    private ZXingScannerView scannerView;
    private MyTitleBar titleBar;

    /**
     * Package-private so QrLoginConfirmListener in this package can call it. Both outcomes finish
     * the activity, and an error toast appears only when the error carries a non-empty message.
     */
    final void confirmLogin(String code) {
        ServerApi.confirmQRLogin(code, new RequestManager.RequestCallback<RspBase>() {
            @Override
            public void onError2(RequestError error) {
                if (error != null && !TextUtils.isEmpty(error.getMsg())) {
                    ToastUtils.showTextWithDuration(QRScannerActivity.this, error.getMsg(), Toast.LENGTH_SHORT);
                }
                finish();
            }

            @Override
            public void onSuccess(RspBase rspBase) {
                finish();
            }
        });
    }

    /**
     * A null context is ignored instead of throwing.
     */
    public static void start(Context context) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, QRScannerActivity.class);
        context.startActivity(intent);
    }

    /**
     * Called by the scanner view with each decoded code. The raw text goes to the server unchanged
     * and is also handed to the callback, so the later confirmation uses exactly the scanned
     * value.
     */
    @Override
    public void handleResult(Result rawResult) {
        LogUtils.i(rawResult.getText());
        LogUtils.d(rawResult.getBarcodeFormat().toString());
        String code = rawResult.getText();
        ServerApi.getQrInfo(code, new QrLoginCallback(this, code));
    }

    /**
     * Returns true when the permission is already held. Otherwise it opens the system prompt and
     * returns false, and the answer arrives in onRequestPermissionsResult under
     * CAMERA_REQUEST_CODE. onCreate does not use the returned value.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean requestCameraPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        int camera = checkSelfPermission(Manifest.permission.CAMERA);
        if (camera != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE);
            return false;
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestCameraPermission();
        }
        setContentView(R.layout.activity_scan);
        // scannerView must be found here, because onResume and onPause use it right after
        // onCreate.
        scannerView = findViewById(R.id.zxing);
        titleBar = findViewById(R.id.title_bar);
        titleBar.setOnMyTitleBarListener(new MyTitleBar.TitleBarListener() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick(View v) {

            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        scannerView.stopCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == CAMERA_REQUEST_CODE && grantResults.length > 0) {
            int camera = grantResults[0];

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is set before startCamera so that decoded results reach handleResult.
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }
}
