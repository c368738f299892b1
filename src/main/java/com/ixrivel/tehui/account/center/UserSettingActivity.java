/*
 * Shows and edits the signed-in user's profile held in App.SELF. Edits go out to
 * PropertySettingActivity, a date picker or the picture picker. They come back through
 * onActivityResult or dateListener, which start an update request on App.THREAD and keep it in
 * req. Every request shares the response callback, which merges the reply into App.SELF, writes
 * the "self" cache row and posts to handler. handleMessage then dismisses the loading dialog,
 * repaints through update() and shows a toast. update() also compares the installed version with
 * Config.getLastVersion() and sets haveNewVersion, which the version row checks before running
 * VersionManager.
 */
package com.ixrivel.tehui.account.center;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.bravofen.R;
import com.ixrivel.tehui.App;
import com.ixrivel.tehui.Config;
import com.ixrivel.tehui.DefaultParams;
import com.ixrivel.tehui.FragmentWrapperActivity;
import com.ixrivel.tehui.HomeActivity;
import com.ixrivel.tehui.WebBrowserActivity;
import com.ixrivel.tehui.data.User;
import com.ixrivel.tehui.home.condition.DataItem;
import com.ixrivel.tehui.home.condition.FromCity;
import com.ixrivel.tehui.http.HTTP;
import com.ixrivel.tehui.http.JsonHttpResponse;
import com.ixrivel.tehui.widget.PickPictureView;

import elmevan.http.ExceptionHttpResult;
import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.system.VersionManager;
import elmevan.system.db.Cache;
import elmevan.util.ImageTools;
import elmevan.widget.HSZToast;
import elmevan.widget.TitleBar;
import elmevan.widget.dialog.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class UserSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shared avatar display options. The pre-processor crops each decoded bitmap to a square with
     * ImageTools.clip2square before it is cached, and RoundedBitmapDisplayer then rounds the
     * corners by 4 pixels. RGB_565 stores two bytes per pixel instead of four and drops alpha.
     */
    public static final DisplayImageOptions OPTIONS_PIC ;

    static {
        OPTIONS_PIC = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(4))
                .preProcessor(new BitmapProcessor() {

                    @Override
                    public Bitmap process(Bitmap bitmap) {
                        return ImageTools.clip2square(bitmap);
                    }
                }).build();
    }

    private TitleBar titleBar;
    private LinearLayout containerPhoto;
    private LinearLayout containerName;
    private LinearLayout containerPhone;
    private LinearLayout containerAddress;
    private TextView containerPwd;
    private LinearLayout containerBirthday;
    private LinearLayout containerSex;
    private LinearLayout containerSign;
    private LinearLayout containerFavour;
    private TextView containerAbout;
    private TextView containerSuggestion;
    private TextView containerShare;
    private LinearLayout containerVersion;
    private Button btnExit;

    private ImageView imgPhoto;
    private TextView txtName;
    private TextView txtPhone;
    private TextView txtAddress;
    private TextView txtBirthday;
    private TextView txtSex;
    private TextView txtSign;
    private TextView txtVersion;
    private TextView txtFavour;

    /**
     * Album and camera chooser panel. onActivityResult forwards request codes 0 and 1 to it, and
     * the response callback calls clean() on it after each successful update.
     */
    protected PickPictureView pickPicture;

    /**
     * Created in onCreate and saved and restored with the instance state. It is executed on
     * App.THREAD only when the version row is tapped, a newer release is known and the network is
     * up.
     */
    private VersionManager version;
    /**
     * This must differ from HANDLER_TOKEN_INVALID and HANDLER_TOAST, which handleMessage also uses.
     */
    private final int HANDLER_UPDATE_USER_INFO = 2;

    /**
     * These request codes must stay distinct from each other and from 0 and 1, which
     * onActivityResult treats as picture results.
     */
    private final int REQUEST_LOCATION = 10;
    private final int REQUEST_TRAVEL_FAVOUR = 11;
    private final int REQUEST_GENDER = 12;
    private final int REQUEST_NICKNAME = 13;
    private final int REQUEST_SIGN = 14;
    private final int REQUEST_PHONE = 15;
    private final int REQUEST_FEEDBACK = 16;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_setting);
        // Restoring right after construction lets the new VersionManager pick up what
        // onSaveInstanceState stored before the activity was recreated.
        version = new VersionManager(this, false);
        if (savedInstanceState != null) {
            version.onRestoreInstanceState(savedInstanceState);
        }
        // The loading dialog is shown only for avatar uploads and is dismissed on HANDLER_TOAST or
        // HANDLER_UPDATE_USER_INFO.
        dialogLoading = new LoadingDialog(this, true, this);
        dialogLoading.setTipViewShown(false);
        // init must run after setContentView because it looks up every view by id in that layout.
        init();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        version.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Repainting in onStart refreshes the rows each time the screen becomes visible again, for
        // example after the password screen closes.
        update();
    }

    /**
     * Builds an unpadded date from the picker. Year 1990, monthOfYear 2 and day 7 give "1990-3-7",
     * because the picker's month is zero-based and 1 is added. The row text and App.SELF change
     * before the request is sent, so they show the new date whatever the server replies.
     */
    DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            String date = new StringBuilder(String.valueOf(year)).append("-").append(monthOfYear + 1).append("-")
                    .append(dayOfMonth).toString();
            txtBirthday.setText(date);
            App.SELF.setBirthday(date);
            // Only the birthday argument of updateUserInfo is filled; every other field argument
            // is null.
            req = HTTP.updateUserInfo(App.SELF.getToken(), null, null, date, null, null, null, null, response);
            App.THREAD.execute(req);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored entirely, so data is only read when the result is
        // RESULT_OK.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            // picture picked from album or camera
            case 0:
            case 1:
                // The picker has to process the result first so that getOutputFile refers to the
                // chosen or captured image. The loading dialog is shown only after the network
                // check, so an offline attempt never leaves it open.
                pickPicture.onActivityResult(requestCode, resultCode, data);
                File avatar = pickPicture.getOutputFile();
                if (avatar != null && avatar.exists()) {
                    if (!App.PHONE.isNetworkAvailable()) {
                        HSZToast.makeText(this, R.string.err_network, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    dialogLoading.show();
                    req = HTTP.updateAvatar(App.SELF.getToken(), avatar.getAbsolutePath(), response);
                    App.THREAD.execute(req);
                }
                break;
            case REQUEST_LOCATION:
                // The row text changes before the network check. Offline, the row shows the new
                // city while App.SELF keeps the old one, and the next update() puts the old city
                // back.
                FromCity currentCity = data.getParcelableExtra("result");
                if (currentCity != null) {
                    txtAddress.setText(currentCity.getCity());

                    if (!App.PHONE.isNetworkAvailable()) {
                        HSZToast.makeText(this, R.string.err_network, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    req = HTTP.updateUserInfo(App.SELF.getToken(), null, null, null, String.valueOf(currentCity.getId()),
                            null, null, null, response);
                    App.THREAD.execute(req);
                }
                break;
            case REQUEST_TRAVEL_FAVOUR:
                // Joins the chosen ids and names with commas. Items (3,"A") and (5,"B") give strId
                // "3,5" and strName "A,B". A null or empty list sends nothing and leaves the row
                // unchanged.
                List<DataItem> currentFavorList = data.getParcelableArrayListExtra("result");
                String strId = "";
                String strName = "";
                if (currentFavorList != null && currentFavorList.size() > 0) {
                    int len = currentFavorList.size();
                    for (int i = 0; i < len; i++) {
                        strId = new StringBuilder(strId).append(currentFavorList.get(i).getId()).toString();
                        strName = new StringBuilder(strName).append(currentFavorList.get(i).getValue()).toString();
                        if (i != len - 1) {
                            strId = new StringBuilder(strId).append(",").toString();
                            strName = new StringBuilder(strName).append(",").toString();
                        }
                    }
                    ELog.i("id = " + strId + ", name= " + strName);
                    // Subscribes to a push topic named by the joined names only when the id string
                    // differs from the stored travel type, so saving the same selection again does
                    // not subscribe again.
                    if (!strId.equals(App.SELF.getTravelType())) {
                        MiPushClient.subscribe(this, strName, null);
                    }
                    txtFavour.setText(strName);
                    if (!App.PHONE.isNetworkAvailable()) {
                        HSZToast.makeText(this, R.string.err_network, Toast.LENGTH_SHORT).show();
                    } else {
                        req = HTTP.updateUserInfo(App.SELF.getToken(), null, null, null, null, null, strId, null,
                                response);
                        App.THREAD.execute(req);
                    }
                }
                break;

            case REQUEST_GENDER:
                // The gender id is sent as a string. After the update, update() maps 0, 1 and 2 to
                // male, female and unknown text.
                DataItem currentGender = data.getParcelableExtra("result");
                if (currentGender != null) {
                    txtSex.setText(currentGender.getValue());

                    if (!App.PHONE.isNetworkAvailable()) {
                        HSZToast.makeText(this, R.string.err_network, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    req = HTTP.updateUserInfo(App.SELF.getToken(), null, null, null, null,
                            String.valueOf(currentGender.getId()), null, null, response);
                    App.THREAD.execute(req);
                }
                break;
            // These screens only need a repaint from App.SELF here. REQUEST_FEEDBACK has no case
            // and falls into default.
            case REQUEST_NICKNAME:
            case REQUEST_SIGN:
            case REQUEST_PHONE:
                update();
                break;
            default:
                break;
            }
        }
    }

    /**
     * The "data" extra tells PropertySettingActivity which property to edit, and its result
     * returns to onActivityResult under requestCode.
     */
    private void openOptionActivity(int activityFlag, int requestCode) {
        Intent intent = new Intent(this, PropertySettingActivity.class);
        intent.putExtra("data", activityFlag);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the property setting screen with the given item preselected.
     */
    private void openOptionActivity(int activityFlag, int requestCode, int selectedId) {
        Intent intent = new Intent(this, PropertySettingActivity.class);
        intent.putExtra("data", activityFlag);
        intent.putExtra("data_selected_id", selectedId);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Passes the current favour selection as a parcelable list under "data_selected_favour_list"
     * alongside the property flag.
     */
    private void openOptionActivityWithFavours(int activityFlag, int requestCode,
            ArrayList<DataItem> favourList) {
        Intent intent = new Intent(this, PropertySettingActivity.class);
        intent.putExtra("data", activityFlag);
        intent.putParcelableArrayListExtra("data_selected_favour_list", favourList);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Messages come from the response callback: HANDLER_TOKEN_INVALID means token invalid,
     * HANDLER_UPDATE_USER_INFO means any successful update, and HANDLER_TOAST carries error text in
     * obj, which must not be null.
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Message codes not listed here are ignored.
        switch (msg.what) {
        case HANDLER_TOKEN_INVALID:
            handleTokenInvalid();
            break;
        case HANDLER_UPDATE_USER_INFO:
            dismissLoadingDialog();
            update();
            HSZToast.makeText(this, R.string.update_success, Toast.LENGTH_SHORT).show();
            break;
        case HANDLER_TOAST:
            dismissLoadingDialog();
            HSZToast.makeText(this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
            break;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // While the picker panel is shown, back hides it, or does nothing while isPlay() is true.
        // The activity closes only when the panel is hidden.
        if (pickPicture.isShown()) {
            if (!pickPicture.isPlay()) {
                pickPicture.hide();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity with the ones bound in init, so each branch fires only
        // for its own row. The title bar's left button returns RESULT_OK to the caller.
        if (v == titleBar.getLeftImageView()) {
            setResult(RESULT_OK);
            finish();
        } else if (v == containerPhoto) {
            // Showing is skipped while the panel is already shown or playing, so repeated taps do
            // not stack calls to show().
            if (!pickPicture.isPlay() && !pickPicture.isShown()) {
                pickPicture.show();
            }
        } else if (v == containerName) {
            openOptionActivity(PropertySettingActivity.KEY_NICKNAME, REQUEST_NICKNAME);
        } else if (v == containerPhone) {
            openOptionActivity(PropertySettingActivity.KEY_PHONE, REQUEST_PHONE);
        } else if (v == containerAddress) {
            openOptionActivity(PropertySettingActivity.KEY_FROM_LOCATION, REQUEST_LOCATION, App.SELF.getCityId());
        } else if (v == containerPwd) {
            Intent intent = new Intent(this, FragmentWrapperActivity.class);
            intent.putExtra("fragment", ChangePasswordFragment.class.getName());
            startActivity(intent);
        } else if (v == containerBirthday) {
            openBirthdayDialog();
        } else if (v == containerSex) {
            openOptionActivity(PropertySettingActivity.KEY_GENDER, REQUEST_GENDER, App.SELF.getGender());
        } else if (v == containerSign) {
            openOptionActivity(PropertySettingActivity.KEY_SIGN, REQUEST_SIGN);
        } else if (v == containerFavour) {
            // Rebuilds the saved selection from App.SELF. Ids are split on commas and names on
            // spaces, and items are built only when both counts match. Ids "3,5" with names "A B"
            // give items (3,A) and (5,B). Empty ids, "0" or a count mismatch send an empty list.
            ArrayList<DataItem> list = new ArrayList<>();
            if (App.SELF != null) {
                String strId = App.SELF.getTravelType();
                if (!TextUtils.isEmpty(strId) && !"0".equals(strId)) {
                    String[] temp = strId.split("\\,");
                    String[] tempName = App.SELF.getTravelTypeName().split("\\ ");
                    if (temp.length == tempName.length) {
                        for (int i = 0; i < temp.length; i++) {
                            DataItem item = new DataItem();
                            item.setId(Integer.valueOf(temp[i]));
                            item.setValue(tempName[i]);
                            list.add(item);
                        }
                    }
                }
            }
            openOptionActivityWithFavours(PropertySettingActivity.KEY_FROM_TRAVEL_FAVOR, REQUEST_TRAVEL_FAVOUR, list);
        } else if (v == containerAbout) {
            Intent intent = new Intent(this, WebBrowserActivity.class);
            intent.putExtra("title", getString(R.string.about_women));
            intent.putExtra("url", "http://deals.example/topic/201408/2014082600047.html?from=singlemessage&isappinstalled=0");
            startActivity(intent);
        } else if (v == containerSuggestion) {
            openOptionActivity(PropertySettingActivity.KEY_FEEDBACK, REQUEST_FEEDBACK);
        } else if (v == containerVersion) {
            // haveNewVersion comes from the last update() call. Without a newer release, only the
            // "no new version" toast is shown.
            if (haveNewVersion) {
                if (!App.PHONE.isNetworkAvailable()) {
                    HSZToast.makeText(this, R.string.err_network, Toast.LENGTH_SHORT).show();
                } else {
                    App.THREAD.execute(version);
                }
            } else {
               HSZToast.makeText(this, getResources().getString(R.string.version_no), Toast.LENGTH_SHORT).show();
            }
        } else if (v == containerShare) {

        } else if (v == btnExit) {// 退出登录
            // The push alias is keyed by the user's id, so it must be unset before App.SELF is
            // cleared. FLAG_ACTIVITY_CLEAR_TOP brings a running HomeActivity to the front and
            // finishes the activities above it, including this one.
            Cache.delete("self", App.DB);
            MiPushClient.unsetAlias(this,String.valueOf(App.SELF.getId()), null);
            App.SELF = null;
            Intent intent = new Intent(this, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    private void openBirthdayDialog() {
        // The dialog opens on today's date, not on the stored birthday.
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(this, dateListener, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    /**
     * Only the major and then minor version parts are compared. Installed "2.3.1" against latest
     * "2.4.0": majors are both 2 and 4 > 3, so a new version is shown. "2.3.5" against "2.3.1"
     * counts as no new version because the third part is ignored. When no latest version is known,
     * the row shows the template plus the installed version and haveNewVersion keeps its previous
     * value.
     */
    private void update() {
        try {
            String currVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            if (Config.getLastVersion() != null) {
                String[] current = currVersion.split("\\.");
                String[] version = Config.getLastVersion().split("\\.");
                if (Integer.valueOf(version[0]) > Integer.valueOf(current[0])) {
                    txtVersion.setText(
                            new StringBuilder(getString(R.string.version_have)).append(Config.getLastVersion()).toString());
                    haveNewVersion = true;
                } else if (Integer.valueOf(version[0]) < Integer.valueOf(current[0])) {
                    txtVersion.setText(getString(R.string.version_no));
                    haveNewVersion = false;
                } else {
                    if (Integer.valueOf(version[0]) == Integer.valueOf(current[0])) {
                        if (Integer.valueOf(version[1]) > Integer.valueOf(current[1])) {
                            txtVersion.setText(
                                    new StringBuilder(getString(R.string.version_have)).append(Config.getLastVersion()).toString());
                            haveNewVersion = true;
                        } else {
                            txtVersion.setText(getString(R.string.version_no));
                            haveNewVersion = false;
                        }
                    }
                }
            } else {
                txtVersion.setText(new StringBuilder(getString(R.string.version_template)).append(currVersion).toString());
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Profile rows are painted only while a user is signed in. A gender outside 0 to 2 leaves
        // the previous text. Comma-joined favour names are shown space-separated, so "A,B" becomes
        // "A B".
        if (App.SELF != null) {
            ImageLoader.getInstance().displayImage(App.SELF.getAvatarUrl(), imgPhoto, OPTIONS_PIC);
            txtName.setText(App.SELF.getNickname());
            txtPhone.setText(App.SELF.getMobile());
            txtAddress.setText(App.SELF.getCity());
            txtBirthday.setText(App.SELF.getBirthday());
            int sex = App.SELF.getGender();
            if (sex == 0) {
                txtSex.setText(R.string.male);
            } else if (sex == 1) {
                txtSex.setText(R.string.female);
            } else if (sex == 2) {
                txtSex.setText(R.string.unknow_gender);
            }
            txtSign.setText(App.SELF.getDescription());
            String str = App.SELF.getTravelTypeName();
            if (str.contains(",")) {
                str = str.replace(",", " ");
            }
            txtFavour.setText(str);
        }
    }

    /**
     * One callback is shared by every update request. A success merges the reply into App.SELF,
     * stores it as the "self" cache row, and always posts HANDLER_UPDATE_USER_INFO, whichever field
     * was changed.
     */
    private final JsonHttpResponse response = new JsonHttpResponse() {

        @Override
        protected void onComplete(Object data) {
            // The reply is cast to JSONObject. App.SELF is merged before the cache write and the
            // message, so the repaint in handleMessage sees the new values. Any exception during
            // the merge or cache write becomes a generic error toast instead of a success. The
            // cache timestamp is in seconds.
            ELog.i(data.toString());
            JSONObject json = (JSONObject) data;
            try {
                App.SELF.update(new User(json));
                pickPicture.clean();
                Cache cache = new Cache("self", data.toString(), System.currentTimeMillis() / 1000L);
                Cache.insert(cache, App.DB);
                handler.sendEmptyMessage(HANDLER_UPDATE_USER_INFO);
            } catch (Exception e) {
                ELog.e(e);
                e.printStackTrace();
                handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, getString(R.string.err_obtain_data)));
            }
        }

        @Override
        protected void onError(int code, String msg, String debugInfo) {
            ELog.e("Error:" + code + " Msg:" + msg + " Debug:" + debugInfo);
            // Error code 10 is sent to handleTokenInvalid as HANDLER_TOKEN_INVALID; every other code
            // shows the server message.
            if (code == HTTP.RESP_CODE_TOKEN_INVAILD) {
                handler.sendEmptyMessage(HANDLER_TOKEN_INVALID);
            } else {
                handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, msg));
            }
            // req is cleared only on this path; success and exception leave it set.
            req = null;
        }

        @Override
        protected void onException(ExceptionHttpResult result) {
            // Transport failures show the generic data error. Posting HANDLER_TOAST also dismisses
            // a loading dialog opened for an avatar upload.
            handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, getString(R.string.err_obtain_data)));
        }
    };

    /**
     * Binds every row and registers this activity as the single click listener that onClick
     * dispatches on. It must run before update() or any click, since both use these fields.
     */
    private void init() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        containerPhoto = (LinearLayout) findViewById(R.id.container_photo);
        containerName = (LinearLayout) findViewById(R.id.container_name);
        containerPhone = (LinearLayout) findViewById(R.id.container_phone);
        containerAddress = (LinearLayout) findViewById(R.id.container_address);
        containerPwd = (TextView) findViewById(R.id.container_pwd);
        containerBirthday = (LinearLayout) findViewById(R.id.container_birthday);
        containerSex = (LinearLayout) findViewById(R.id.container_sex);
        containerSign = (LinearLayout) findViewById(R.id.container_sign);
        containerFavour = (LinearLayout) findViewById(R.id.container_favour);
        containerAbout = (TextView) findViewById(R.id.about);
        containerSuggestion = (TextView) findViewById(R.id.suggestion);
        containerVersion = (LinearLayout) findViewById(R.id.container_version_update);
        containerShare = (TextView) findViewById(R.id.share_app);
        // The share row is hidden, so its empty branch in onClick cannot be reached by a tap.
        containerShare.setVisibility(View.GONE);
        imgPhoto = (ImageView) findViewById(R.id.photo);
        txtName = (TextView) findViewById(R.id.name);
        txtPhone = (TextView) findViewById(R.id.phone);
        txtAddress = (TextView) findViewById(R.id.address);
        txtBirthday = (TextView) findViewById(R.id.birthday);
        txtSex = (TextView) findViewById(R.id.sex);
        txtSign = (TextView) findViewById(R.id.sign);
        txtFavour = (TextView) findViewById(R.id.favour);
        txtVersion = (TextView) findViewById(R.id.version_update);
        btnExit = (Button) findViewById(R.id.exit);
        pickPicture = (PickPictureView) findViewById(R.id.pick);
        pickPicture.setHost(this);

        titleBar.getLeftImageView().setOnClickListener(this);
        containerPhoto.setOnClickListener(this);
        containerName.setBackgroundColor(getResources().getColor(R.color.white));
        containerName.setOnClickListener(this);
        containerPhone.setOnClickListener(this);
        containerAddress.setOnClickListener(this);
        containerPwd.setOnClickListener(this);
        containerBirthday.setOnClickListener(this);
        containerSex.setOnClickListener(this);
        containerSign.setOnClickListener(this);
        containerFavour.setOnClickListener(this);
        containerAbout.setOnClickListener(this);
        containerSuggestion.setOnClickListener(this);
        containerVersion.setOnClickListener(this);
        containerShare.setOnClickListener(this);
        btnExit.setOnClickListener(this);

        // The password row appears only when the login platform is LOGIN_WITH_EMAIL.
        if (Config.getLoginPlatform() == DefaultParams.LOGIN_WITH_EMAIL) {
            containerPwd.setVisibility(View.VISIBLE);
        } else {
            containerPwd.setVisibility(View.GONE);
        }
    }
    /**
     * Stays false until update() finds a newer major or minor version. It keeps its previous value
     * when no latest version is configured.
     */
    private boolean haveNewVersion = false;
}
