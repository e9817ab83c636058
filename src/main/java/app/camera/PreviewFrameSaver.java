/*
 * Saves one camera preview frame as a JPEG photo. The raw frame is compressed through YuvImage,
 * decoded, and rotated by the preview view's rotation. It is then written either as a file under
 * DCIM/MagnifierPhoto on external storage or through MediaStore into the same relative folder.
 * Each save ends with a toast naming the file or reporting failure, and every outcome of the save
 * branches clears the activity's previewing flag.
 */
package app.camera;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import magnifier.sonky.co.kr.magnifier.MainActivity;
import magnifier.sonky.co.kr.magnifier.R;

public final class PreviewFrameSaver implements Camera.PreviewCallback {

    // 0: save as a file under the external storage, otherwise: save through MediaStore
    public final int saveMode;
    public final MainActivity activity;

    public PreviewFrameSaver(final MainActivity activity, final int saveMode) {
        this.saveMode = saveMode;
        this.activity = activity;
    }

    @Override
    public void onPreviewFrame(final byte[] data, final Camera camera) {
        // Size and format come from the camera's current parameters, so they must describe the
        // frame in data; YuvImage accepts only the NV21 and YUY2 formats.
        final Camera.Parameters params = camera.getParameters();
        int preview_w = params.getPreviewSize().width;
        int preview_h = params.getPreviewSize().height;
        int format = params.getPreviewFormat();

        final YuvImage image = new YuvImage(data, format, preview_w, preview_h, null);
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final Rect area = new Rect(0, 0, preview_w, preview_h);
        // The full frame is compressed at quality 100 into memory, then decoded back into a Bitmap
        // so it can be rotated.
        image.compressToJpeg(area, 100, out);

        final byte[] datas = out.toByteArray();
        Bitmap bitmap = BitmapFactory.decodeByteArray(datas, 0, datas.length);

        // 回転
        Matrix mtx = new Matrix();
        // The angle comes from CameraPreview.rotation: at 90 a 1920x1080 frame becomes a 1080x1920
        // image, and at 0 it is unchanged.
        mtx.postRotate(this.activity.previewView.rotation);

        Bitmap rotated_bitmap = Bitmap.createBitmap(bitmap,
                0,
                0,
                preview_w,
                preview_h,
                mtx,
                true);

        if (this.saveMode != 0) {
            // Names use the current epoch milliseconds, so two saves get different names unless
            // they fall in the same millisecond.
            final String filename = "IMG-" + System.currentTimeMillis() + ".jpg";
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // MediaStore honors RELATIVE_PATH from API 29, placing the image in
            // DCIM/MagnifierPhoto without any direct file path.
            values.put(MediaStore.Images.Media.RELATIVE_PATH,
                    Environment.DIRECTORY_DCIM + "/MagnifierPhoto");
            final Uri uri = this.activity.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            // insert returns null when MediaStore refuses the row, and then nothing is written and
            // failure is reported.
            if (uri != null) {
                try (OutputStream stream = this.activity.getContentResolver().openOutputStream(uri)) {
                    rotated_bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    Toast.makeText(this.activity.getApplicationContext(),
                            this.activity.getString(R.string.file_saved) + "[" + filename + "]",
                            Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(this.activity.getApplicationContext(), this.activity.getString(R.string.file_saved_fail), Toast.LENGTH_LONG).show();
                    // The flag is cleared before the early return, because the final reset at the
                    // end is skipped.
                    this.activity.previewing = false;
                    return;
                }
            } else {
                Toast.makeText(this.activity.getApplicationContext(), this.activity.getString(R.string.file_saved_fail), Toast.LENGTH_LONG).show();
                this.activity.previewing = false;
                return;
            }
        } else {
            try {
                // フォルダがなければ作成する
                File sdcard = Environment.getExternalStorageDirectory();
                final String filename = "IMG-" + System.currentTimeMillis() + ".jpg";
                final File folder = new File(sdcard, "DCIM/MagnifierPhoto");
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                final File file = new File(folder, filename);

                try (FileOutputStream fileout = new FileOutputStream(file)) {
                    rotated_bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileout);
                    fileout.flush();
                }

                // ギャラリー反映
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                mediaScanIntent.setData(Uri.fromFile(file));
                this.activity.sendBroadcast(mediaScanIntent);

                Toast.makeText(this.activity.getApplicationContext(),
                        this.activity.getString(R.string.file_saved) + "[" + filename + "]",
                        Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this.activity.getApplicationContext(), this.activity.getString(R.string.file_saved_fail), Toast.LENGTH_LONG).show();
            }
        }

        this.activity.previewing = false;
    }
}
