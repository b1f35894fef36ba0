/*
 * Decides whether the current language's content has to be fetched before the app goes on, using
 * empty marker files in the files directory. A "complete" marker for internal or external storage
 * skips straight to the select screen, and a "progress" marker offers a resume. startDownload
 * builds the remote file list from two formatted URLs and runs DownloadFiles, an AsyncTask that
 * picks the storage root with getDownloadPath(true) and fetches each file with up to three
 * attempts. The task reports percent progress to a dialog. When no file failed and the run was not
 * cancelled, it swaps the progress marker for the complete marker, and testToken then moves on.
 */
package net.gartevex.infoapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import net.gartevex.infoapp.ContentManager;
import net.gartevex.infoapp.R;
import net.gartevex.infoapp.model.RemoteDownloadList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadActivity extends Activity {
  public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
  public static final int DIALOG_NO_FREESPACE = 1;
  /**
   * Marker files named "<language>.in" or "<language>.ex" plus ".progress" or ".complete".
   * createToken deletes all four before creating one, so at most one exists after each call.
   */
  public File internalProgressToken, externalProgressToken;
  public File internalCompleteToken, externalCompleteToken;
  /**
   * 50,000,000 bytes: the least free space a storage needs in order to be chosen.
   */
  public static final int MIN_FREESPACE = 50000000;
  private ProgressDialog mProgressDialog;
  /**
   * Set in the constructor, so the static getContext returns the most recently constructed
   * instance.
   */
  private static Activity instance;
  private DownloadFiles task;
  String language;
  /**
   * Set once testToken has started the next screen, so that onResume finishes this one.
   */
  private boolean skipActivity = false;

  public DownloadActivity() {
    instance = this;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    language = ContentManager.getInstance().getLanguage();
    // The names include the language, so each language's download is tracked separately.
    externalProgressToken = new File(getFilesDir(), language + ".ex.progress");
    internalProgressToken = new File(getFilesDir(), language + ".in.progress");
    externalCompleteToken = new File(getFilesDir(), language + ".ex.complete");
    internalCompleteToken = new File(getFilesDir(), language + ".in.complete");

    setContentView(R.layout.download);
    testToken();
  }

  private void testToken() {
      if (internalCompleteToken.exists() || externalCompleteToken.exists()) {
          // With a complete marker present, getDownloadPath(false) resolves to the storage that
          // marker names and creates no new marker.
          ContentManager.getInstance().setAudioBasePath(getDownloadPath(false));
          skipActivity = true;
          Intent intent = new Intent(DownloadActivity.this, ContentManager.getInstance().selectScreenActivity);
          startActivity(intent);
      } else {
          Button btn = (Button) findViewById(R.id.button1);
          btn.setEnabled(true);
          // A leftover progress marker means an earlier run stopped before finishing, so the
          // button is relabelled to resume.
          if (internalProgressToken.exists() || externalProgressToken.exists()) {
              _showResume();
          }
      }
  }

  @Override
  protected void onResume() {
      super.onResume();
      if (skipActivity) {
          finish();
      }
  }

  private void _showResume() {
        TextView text = (TextView) findViewById(R.id.download_description);
        text.setText(R.string.dl_dialog_resume);
        Button btn = (Button) findViewById(R.id.button1);
        btn.setText(R.string.dl_button_resume);
        btn.setVisibility(View.VISIBLE);
  }

  @SuppressWarnings("unchecked")
  public void startDownload(View view) {
      Button btn = (Button) view;
      // Disabled so no second task starts while one is running. Each early exit below enables it
      // again, and after a run testToken does so when content is still missing.
      btn.setEnabled(false);
    // The download goes ahead if either storage has more than MIN_FREESPACE.
    if (!hasExternalFreespace() && !hasInternalFreespace()) {
        showDialog(DIALOG_NO_FREESPACE);
        btn.setEnabled(true);
    } else {
        String urlFormat = getResources().getString(R.string.ag_download_url);

        ArrayList<String> urlList = new ArrayList<String>();
        // One URL format is filled twice, once with the language and once with "images", giving
        // two lists to fetch.
        urlList.add(String.format(urlFormat, language));
        urlList.add(String.format(urlFormat, "images"));

        try {
            // Lifts all StrictMode checks on this thread before RemoteDownloadList is built here.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            RemoteDownloadList remoteList = new RemoteDownloadList(urlList);
            task = new DownloadFiles();
            task.setDownloadActivity(this);
            // The combined list reaches doInBackground as arg[0].
            task.execute(remoteList.getList());
        } catch (Exception e) {
            Toast.makeText(this, "Error: " + e, Toast.LENGTH_LONG).show();
            Log.d("TAG", "Error:" + e);
            btn.setEnabled(true);
        }
    }
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog;
    switch (id) {
    case DIALOG_NO_FREESPACE:
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage("No Space left on internal or external memory.");
      builder.setCancelable(true);
      dialog = builder.create();
      break;
    case DIALOG_DOWNLOAD_PROGRESS: // we set this to 0
      // Kept in mProgressDialog so onPreExecute can attach a cancel listener and onProgressUpdate
      // can set the percentage.
      mProgressDialog = new ProgressDialog(this);
      mProgressDialog.setMessage("Downloading files..");
      mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
      mProgressDialog.show();
      dialog = mProgressDialog;
      break;
    default:
      dialog = null;
    }
    return dialog;
  }

  /**
   * Calculates if enough space is left on internal device to get all data from
   * the website.
   * 
   * @return boolean
   */
  protected boolean hasInternalFreespace() {
    File path = Environment.getDataDirectory();
    StatFs stat = new StatFs(path.getPath());
    long blockSize = stat.getBlockSize();
    long availableBlocks = stat.getAvailableBlocks();
    // Free bytes are block size times available blocks, computed in long so large storage does not
    // overflow int. For example, 4096 × 20000 = 81,920,000, which is above 50,000,000 and passes.
    return (blockSize * availableBlocks > MIN_FREESPACE);
  }

  /**
   * Calculates if enough space is left on external storage device to get all
   * data from the website.
   * 
   * @return boolean
   */
  protected boolean hasExternalFreespace() {
    boolean result = false;
    if (hasSdcard()) {
      File path = Environment.getExternalStorageDirectory();

      StatFs stat = new StatFs(path.getPath());
      long blockSize = stat.getBlockSize();
      long availableBlocks = stat.getAvailableBlocks();
      result = blockSize * availableBlocks > MIN_FREESPACE;
    }
    return result;
  }

  /**
   * Checks whether external storage is mounted.
   * 
   * @return boolean
   */
  protected boolean hasSdcard() {
    return android.os.Environment.MEDIA_MOUNTED.equals(
        android.os.Environment.getExternalStorageState());
  }

  /**
   * Deletes all token files and creates the given one.
   */
  protected void createToken(File token) {
    // Deleting all four markers first leaves exactly the given one to describe both the storage
    // and the state. A failure to create it is ignored.
    externalCompleteToken.delete();
    externalProgressToken.delete();
    internalCompleteToken.delete();
    internalProgressToken.delete();
    try {
      token.createNewFile();
    } catch (Exception e) {
    }
  }

  protected File getDownloadPath(boolean createProgressToken) {
      File dlPath = null;
      // An existing marker pins the storage of an earlier run, so a resume continues in the same
      // place. Otherwise internal storage is preferred over external, and the result is null when
      // neither has enough space.
      if (internalProgressToken.exists() || internalCompleteToken.exists()) {
          dlPath = getFilesDir();
      } else if (externalProgressToken.exists() || externalCompleteToken.exists()) {
          // The app-specific files folder under external storage.
          dlPath = new File(Environment.getExternalStorageDirectory()
                  + "/Android/data/" + getPackageName() + "/files/");
      } else if (hasInternalFreespace()) {
          if (createProgressToken) {
              createToken(internalProgressToken);
          }
          dlPath = getFilesDir();
      } else if (hasExternalFreespace()) {
          if (createProgressToken) {
              createToken(externalProgressToken);
          }
          dlPath = new File(Environment.getExternalStorageDirectory()
                  + "/Android/data/" + getPackageName() + "/files/");
      }
      return dlPath;
  }

  public static Context getContext() {
    return instance;
  }

  /**
   * Joins the path to base and throws unless the canonical result lies under the canonical base.
   * For example, base /data/files with path "../x" resolves to /data/x and throws. The added
   * separator keeps /data/files2 from matching /data/files, and a null base checks against the
   * current directory.
   */
  private static File resolveInDirectory(File base, String path) throws IOException {
    File file = new File(base, path);
    String basePath = (base != null ? base : new File("")).getCanonicalPath();
    String filePath = file.getCanonicalPath();
    String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
    if (!filePath.startsWith(prefix)) {
      throw new IOException("Path outside download directory: " + path);
    }
    return file;
  }

  class DownloadFiles extends AsyncTask<ArrayList<ContentValues>, Integer, Void> {
    /**
     * True while the progress dialog is up. Cancelling sets it false, which stops the loop after
     * the current file and keeps the complete marker from being written.
     */
    private boolean running = false;
    /**
     * Set by any IO error or any file whose size never matches.
     */
    private boolean failed = false;
    private DownloadActivity _downloadActivity;
    private int count = 0;
    private int fullsize = 0;

    public void setDownloadActivity(DownloadActivity da) {
      _downloadActivity = da;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();

      running = true;
      showDialog(DIALOG_DOWNLOAD_PROGRESS);
      // On cancel, testToken re-checks the markers, which enables the button again and offers a
      // resume.
      mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
          running = false;
          testToken();
        }
      });
    }

    @Override
    protected Void doInBackground(ArrayList<ContentValues>... arg) {

      // Passing true creates a progress marker on a first run, so an interrupted run can be
      // resumed.
      File dlPath = getDownloadPath(true);

      count = arg[0].size();
      int fullsize = 0;
      int progress = 0;
      for (ContentValues item : arg[0]) {
        // Total of the declared sizes, used as the base for percentages.
        fullsize += item.getAsInteger("filesize");
      }
      ArrayList<File> downloadedFiles = new ArrayList<File>();

      for (ContentValues item : arg[0]) {
        try {
          // The item's relative "path" is resolved under dlPath. A path that leaves it throws an
          // IOException, which marks the run failed and moves on to the next item.
          File file = resolveInDirectory(dlPath, item.getAsString("path"));

          HttpClient client = new DefaultHttpClient();
          HttpGet get = new HttpGet(item.getAsString("url"));
          HttpResponse response = client.execute(get);
          HttpEntity entity = response.getEntity();

          // Added before writing, so the log at the end lists every expected file, present or not.
          downloadedFiles.add(file);
          File parent = new File(file.getParent());
          parent.mkdirs();

          if (entity != null) {
              // A file already on disk with its declared length is not written again, which is how
              // a resumed run skips finished files.
              if (item.getAsInteger("filesize") != (int) file.length()) {
                  // The first attempt writes the response fetched above, and each retry issues the
                  // same GET again.
                  for (int i = 3; i > 0; i--) {
                      OutputStream out = new BufferedOutputStream(
                              new FileOutputStream(file));
                      try {
                          entity.writeTo(out);
                          entity.consumeContent();
                      } finally {
                          out.close();
                      }
                      // every file may be downloaded up to 3 times
                      // until it's size fits.
                      if (item.getAsInteger("filesize") == (int) file.length()) {
                          break;
                      } else {
                          response = client.execute(get);
                          entity = response.getEntity();
                      }
                  }
                  // a file whose size never fits has failed too
                  if (item.getAsInteger("filesize") != (int) file.length()) {
                      failed = true;
                  }
              }
          }
          // releases the connection, also of a response that a skipped file left unread
          client.getConnectionManager().shutdown();

          // Progress uses declared sizes, including skipped files. For example, files of 30 and 70
          // bytes report 30 percent after the first; float division keeps the 0.3 from truncating
          // to 0.
          progress += item.getAsInteger("filesize");
          int progressOffset =  (int)(((float) progress / fullsize) * 100);
          publishProgress(progressOffset);

          // Checked after each file, so a cancel takes effect between files.
          if (!running) {
              return null;
          }

        } catch (FileNotFoundException e) {
          e.printStackTrace();
          failed = true;
        } catch (IOException e) {
          e.printStackTrace();
          failed = true;
        }
      }

      for (File file : downloadedFiles) {
        if (file.exists()) {
          Log.d("TAG", "existiert " + file.getAbsolutePath());
        } else {
          Log.d("TAG", "fehlt " + file.getAbsolutePath());
        }
      }

      return null;
    }

    protected void onProgressUpdate(Integer... progress) {
        int fileProgress = (progress[0]).intValue();
        DownloadActivity.this.mProgressDialog.setMessage("Loading...");
        DownloadActivity.this.mProgressDialog.setProgress(fileProgress);
    }

    protected void onPostExecute(Void result) {
        dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
        // The complete token replaces the progress token only when the run was not cancelled and
        // no file failed, so a failed file is fetched again on resume.
        if (running && !failed) {
            // Only the storage that holds a progress marker gets a complete marker.
            if (_downloadActivity.internalProgressToken.exists()) {
                _downloadActivity.createToken(_downloadActivity.internalCompleteToken);
            }
            if (_downloadActivity.externalProgressToken.exists()) {
                _downloadActivity.createToken(_downloadActivity.externalCompleteToken);
            }
        }
        // testToken picks what comes next: the next screen if a complete marker exists, otherwise
        // an enabled button and, if a progress marker is left, the resume text.
        testToken();
    }
  }
}
