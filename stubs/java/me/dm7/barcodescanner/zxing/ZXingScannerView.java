/*
 * Stand-in for the QR scanner view of me.dm7.barcodescanner:zxing (not served), with no camera:
 * the "camera" reads the text of the scanned code from the system property
 * "zxing.scanner.text" (set by the host: a test or the start command) and hands it, as a zxing
 * Result, to the result handler on the main thread once the camera is started.
 */
package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

public class ZXingScannerView extends FrameLayout {
    public static final String FRAME_PROPERTY = "zxing.scanner.text";

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ResultHandler resultHandler;

    public ZXingScannerView(Context context) {
        super(context);
    }

    public ZXingScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    /**
     * Without the text property this delivers nothing, whereas the real view opens the device
     * camera and decodes its preview frames.
     */
    public void startCamera() {
        final String text = System.getProperty(FRAME_PROPERTY);
        if (text == null) {
            return;
        }
        handler.post(() -> {
            if (resultHandler != null) {
                ResultHandler h = resultHandler;
                // Like the real view, one code is handed once; the host resumes for the next.
                resultHandler = null;
                h.handleResult(new Result(text, text.getBytes(), null, BarcodeFormat.QR_CODE));
            }
        });
    }

    public void stopCamera() {
        // The real view also releases the camera here.
        handler.removeCallbacksAndMessages(null);
    }
}
