/*
 * Handles a captured still picture: decodes the bytes into a Bitmap, turns it 90 degrees, and
 * hands it on for saving. From API 29 the Bitmap goes to the activity's saveBitmap. Below that, it
 * is re-encoded as JPEG and written in the background by SaveImageTask.
 */
package app.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;

import magnifier.sonky.co.kr.magnifier.MainActivity;
import magnifier.sonky.co.kr.magnifier.R;

public final class PictureSaver implements Camera.PictureCallback {

    public final MainActivity activity;

    public PictureSaver(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPictureTaken(final byte[] data, final Camera camera) {

        try {
            Log.i("gdpr_set", "takePicture:cameraPictureCallBack");
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            // This value is read only for the log line below.
            int preview_h = this.activity.previewView.previewSize.width;

            Log.i("Preview", "onPictureTaken:bitmap.getWidth():" + bitmap.getWidth() +
                    "/bitmap.getHeight()" + bitmap.getHeight() +
                    "/preview_h:" + preview_h +
                    "/mPreview.getLayoutParams().width:" + this.activity.previewView.getLayoutParams().width);

            this.activity.camera.getParameters();

            this.activity.previewView.requestLayout();

            // 横幅
            int bmpWidth = bitmap.getWidth();
            // 縦幅
            int bmpHeight = bitmap.getHeight();

            // 画像の回転角度を計算
            Matrix mat = new Matrix();
            // The rotation swaps the image's sides, so a 4000x3000 capture becomes 3000x4000.
            mat.postRotate(90);

            // 画像を回転
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap,
                    0,
                    0,
                    bmpWidth,
                    bmpHeight,
                    mat,
                    true);

            ByteArrayOutputStream jpegByteArrayOutputStream = new ByteArrayOutputStream();

            // Quality 100 keeps the re-encoded JPEG as close to the decoded image as JPEG allows;
            // these are the bytes SaveImageTask writes.
            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, jpegByteArrayOutputStream);
            byte[] jpegByteArray = jpegByteArrayOutputStream.toByteArray();

            // From API 29 the activity saves the Bitmap itself. Older versions pass the encoded
            // bytes to SaveImageTask, which also hides savingLayout and restarts the preview when
            // it finishes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Log.i("gdpr_set", "takePicture:cameraPictureCallBack:Build.VERSION.SDK_INT >= 29");
                this.activity.saveBitmap(rotatedBitmap);
            } else {
                Log.i("gdpr_set", "takePicture:cameraPictureCallBack:SaveImageTask");
                new SaveImageTask(this.activity).execute(jpegByteArray);
            }
        } catch (Exception e) {
            // Any failure, including a null bitmap from undecodable data, is logged and shown, the
            // saving overlay hidden and the preview restarted.
            Log.i("Preview", "Failed to insert image.", e);
            this.activity.savingLayout.setVisibility(View.GONE);
            camera.startPreview();
            Toast.makeText(this.activity.getApplicationContext(), this.activity.getString(R.string.file_saved_fail), Toast.LENGTH_LONG).show();
        }
    }
}
