/*
 * Checks the installed app version against the latest version a server reports and shows a confirm
 * dialog that offers a download. The constructor builds a Handler and a dialog, so it must run on
 * a thread that has a Looper; it also parses the installed version. run() does the blocking
 * request on a worker thread, posts FORCE_UPDATE or PROPMT_UPDATE to the Handler and then waits on
 * this object. handleMessage() shows the dialog on the Handler's thread. onClick() records whether
 * the app should exit, dismisses the dialog and notifies the waiting run(), so a caller reads
 * isExit() after run() returns.
 */
package elmevan.system;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.bravofen.R;
import com.ixrivel.tehui.Config;
import com.ixrivel.tehui.http.HTTP;

import elmevan.widget.dialog.ConfirmDialog;

import org.json.JSONObject;

public class VersionManager implements View.OnClickListener, Runnable, Handler.Callback {
    public static final int NO_UPDATE = 0;
    public static final int PROPMT_UPDATE = 1;
    public static final int FORCE_UPDATE = 2;

    private final String KEY_CURRENT = "current";
    private final String KEY_LAEST = "laest";
    private final String KEY_URL = "url";
    private final String KEY_IS_FORCE_EXIT = "force";
    private final String KEY_IS_EXIT = "exit";

    private String downloadUrl;
    private ConfirmDialog dialog;
    private Button btnUpdate;
    private Button btnCancel;
    private boolean isForceExit;
    private boolean exit;
    /**
     * Major, minor and patch numbers. Only the first two decide whether to update; the third is
     * kept only for display.
     */
    private int[] current = new int[3];
    private int[] latest = new int[3];
    /**
     * Bound to the Looper of the constructing thread, so handleMessage() and the dialog run there
     * even though run() sends from another thread.
     */
    private final Handler handler = new Handler(this);

    public VersionManager(Activity host, boolean isForceExit) {
        this.isForceExit = isForceExit;
        dialog = new ConfirmDialog(host);
        dialog.setCancelable(false);
        btnUpdate = dialog.getOk();
        btnUpdate.setOnClickListener(this);
        btnCancel = dialog.getCancel();
        btnCancel.setOnClickListener(this);
        try {
            // A versionName such as "1.4.2" becomes {1, 4, 2}. It needs at least three
            // dot-separated integer parts; if the package is not found, current stays all zeros
            // after logging.
            final String version[] = host.getPackageManager().getPackageInfo(host.getPackageName(), 0).versionName.split("\\.");
            for (int i = 0; i < current.length; i++) {
                current[i] = Integer.parseInt(version[i]);
            }
        } catch (PackageManager.NameNotFoundException e) {
            ELog.e(e);
            e.printStackTrace();
        }
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Copies into the existing arrays, so the bundle must hold arrays of at least three ints,
        // as onSaveInstanceState() writes them.
        int[] tmp = savedInstanceState.getIntArray(KEY_CURRENT);
        for (int i = 0; i < current.length; i++) {
            current[i] = tmp[i];
        }
        tmp = savedInstanceState.getIntArray(KEY_LAEST);
        for (int i = 0; i < latest.length; i++) {
            latest[i] = tmp[i];
        }
        downloadUrl = savedInstanceState.getString(KEY_URL);
        isForceExit = savedInstanceState.getBoolean(KEY_IS_FORCE_EXIT);
        exit = savedInstanceState.getBoolean(KEY_IS_EXIT);
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putIntArray(KEY_CURRENT, current);
        outState.putIntArray(KEY_LAEST, latest);
        outState.putString(KEY_URL, downloadUrl);
        outState.putBoolean(KEY_IS_FORCE_EXIT, isForceExit);
        outState.putBoolean(KEY_IS_EXIT, exit);
    }

    public void download(Context context) {
        // Opens the URL from the last successful check in whatever app handles ACTION_VIEW;
        // NEW_TASK lets a non-Activity context start it.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(downloadUrl));
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v == btnUpdate) {
            download(v.getContext());
            // Exit is requested only when force-exit mode is on and the major number rose. Both
            // buttons use the same rule, so choosing download also exits in that case.
            exit = isForceExit && latest[0] > current[0];
            dialog.dismiss();
            // Wakes the run() thread that is blocked in wait().
            synchronized (this) {
                this.notify();
            }
        } else if (v == btnCancel) {
            exit = isForceExit && latest[0] > current[0];
            dialog.dismiss();
            synchronized (this) {
                this.notify();
            }
        }
    }

    @Override
    public void run() {
        try {
            // Reset for each check, so an earlier answer is not reported when no dialog is shown.
            exit = false;
            boolean hasNewVersion = false;
            JSONObject json = new JSONObject(HTTP.obtainLatestVersion(null).connect().getResult());
            ELog.i("Data:"+json.toString());
            int code = json.getInt("code");
            if (code == HTTP.RESP_CODE_SUCCESS) {
                JSONObject jsonData = json.getJSONObject("data");
                downloadUrl = jsonData.getString("apk");
                final String v = jsonData.getString("version");
                Config.setLastVersion(v);
                final String version[] = v.split("\\.");
                for (int i = 0; i < latest.length; i++) {
                    latest[i] = Integer.parseInt(version[i]);
                }
                // With current 1.2.3, latest 2.0.0 forces an update and 1.3.0 prompts one. 1.2.9
                // and 0.9.0 give no dialog, because patch numbers and lower versions are ignored.
                if (latest[0] > current[0]) {
                    hasNewVersion = true;
                    handler.sendEmptyMessage(FORCE_UPDATE);
                } else if (latest[0] == current[0] && latest[1] > current[1]) {
                    hasNewVersion = true;
                    handler.sendEmptyMessage(PROPMT_UPDATE);
                }
            }
            // Blocks only when a dialog was posted, until a button click notifies. With no update,
            // run() returns at once.
            if (hasNewVersion) {
                synchronized (this) {
                    this.wait();
                }
            }
        } catch (Exception e) {
            // Network, JSON and number-format failures end the check here after logging.
            ELog.e(e);
            e.printStackTrace();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case PROPMT_UPDATE:
                dialog.getContent().setText(R.string.version_suggest_update);
                btnCancel.setText(R.string.ignore);
                btnUpdate.setText(R.string.download);
                dialog.show();
                break;
            case FORCE_UPDATE:
                // Without force-exit mode a major update reads like a suggestion, and Cancel
                // simply ignores it.
                if (isForceExit) {
                    dialog.getContent().setText(R.string.version_force_update);
                    btnCancel.setText(R.string.exit_app);
                } else {
                    dialog.getContent().setText(R.string.version_suggest_update);
                    btnCancel.setText(R.string.ignore);
                }
                btnUpdate.setText(R.string.download);
                dialog.show();
                break;
        }
        return false;
    }

    public boolean isExit() {
        return exit;
    }

    public String getCurrentVersion() {
        // Rebuilds the string from the parsed numbers, for example "1.2.3", so any parts of
        // versionName after the third are dropped.
        return new StringBuilder().append(current[0]).append(".").append(current[1]).append(".").append(current[2]).toString();
    }

    public String getLatestVersion() {
        return new StringBuilder().append(latest[0]).append(".").append(latest[1]).append(".").append(latest[2]).toString();
    }
}
