/*
 * Carries out the save that PictureSaver starts below API 29. It writes the JPEG into a
 * MagnifierPhoto folder at the external storage root, asks the media scanner to index it, and then
 * reports back on the UI thread.
 */
package app.camera;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

import magnifier.sonky.co.kr.magnifier.MainActivity;
import magnifier.sonky.co.kr.magnifier.R;

/**
 * Writes already-encoded JPEG bytes from bytes[0] on a background thread. The UI thread then hides
 * savingLayout, restarts the preview and shows the result.
 */
public final class SaveImageTask extends AsyncTask<byte[], Void, String> {

    public final MainActivity activity;
    /**
     * Holds the same message that doInBackground returns; onPostExecute uses its parameter
     * instead.
     */
    public String resultMessage;

    public SaveImageTask(final MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public String doInBackground(final byte[]... bytes) {

        // This is always replaced below: the try sets the success text and the catch sets the
        // failure text.
        String resultMessage = "";

        try {
            File sdcard = Environment.getExternalStorageDirectory();
            String dirPath = sdcard.getAbsolutePath() + "/MagnifierPhoto";
            File dir = new File(dirPath);
            if (!dir.exists()) {
                // mkdir creates only this last folder level; if it fails, createTempFile throws
                // and the failure text is returned.
                dir.mkdir();
            }

            // createTempFile puts a random part between IMG- and .jpg and creates the empty file,
            // so saves never overwrite each other.
            File file = File.createTempFile("IMG-", ".jpg", dir);

            if (!file.exists()) {
                file.createNewFile();
            }
            try (FileOutputStream fos = new FileOutputStream(file)) {
                // 作成したファイルに、byte配列を書き込む。
                fos.write(bytes[0]);
                fos.flush();
            }

            resultMessage = this.activity.getString(R.string.file_saved) + "[" + file.getName() + "]";

            // ギャラリー反映
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(Uri.fromFile(file));
            // Asks the media scanner to index the new file so it shows up in the gallery.
            this.activity.sendBroadcast(mediaScanIntent);

        } catch (Exception e) {
            e.printStackTrace();
            resultMessage = this.activity.getString(R.string.file_saved_fail);
        }
        this.resultMessage = resultMessage;
        return resultMessage;
    }

    @Override
    public void onPostExecute(final String message) {
        this.activity.savingLayout.setVisibility(View.GONE);
        // The preview stops after takePicture, so it is restarted here, unless the camera was
        // released meanwhile.
        if (this.activity.camera != null) {
            this.activity.camera.startPreview();
        }
        Toast.makeText(this.activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }
}
