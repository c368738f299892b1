/*
 * Shows the signed-in user's saved custom entries as a swipeable gallery, with a row of page dots,
 * an empty view and an add button. init shows a loading dialog and loads the list, first from the
 * "custom_data" cache and then from the server. Background HTTP callbacks post results as Handler
 * messages, and handleMessage applies them on the handler's thread, mostly through update, which
 * rebuilds the dots and the adapter together. The left title-bar image on a card asks to delete it
 * and the right one opens it for editing; a successful delete removes the entry and its dot. The
 * adapter's list, the dot views and req are state shared by these paths, and changes that can
 * outdate the list drop the cached copy.
 */
package com.ixrivel.tehui.account.center;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravofen.R;
import com.ixrivel.tehui.App;
import com.ixrivel.tehui.DefaultParams;
import com.ixrivel.tehui.HomeActivity;
import com.ixrivel.tehui.account.LoginActivity;
import com.ixrivel.tehui.custom.MakeCustomFragment;
import com.ixrivel.tehui.data.make.Custom;
import com.ixrivel.tehui.http.HTTP;
import com.ixrivel.tehui.http.JsonHttpResponse;

import elmevan.http.ExceptionHttpResult;
import elmevan.http.HttpRequest;
import elmevan.system.ELog;
import elmevan.system.db.Cache;
import elmevan.widget.HSZToast;
import elmevan.widget.TitleBar;
import elmevan.widget.dialog.ConfirmDialog;
import elmevan.widget.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class UserCustomView extends LinearLayout implements Handler.Callback,
		View.OnClickListener {

	/**
	 * Adapter whose list the outer view fills and edits directly; item ids are just positions.
	 */
	private class ViewAdapterImpl extends BaseAdapter {

		protected final List<Custom> data = new ArrayList<Custom>();

		public int getCount() {
			return data.size();
		}

		public Custom getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses the recycled UserCustomItem when one is given. Each call re-binds the entry,
		 * stores it as the card's tag so onClick can read back which entry was tapped, and routes
		 * both title and whole-card clicks to the outer onClick.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			UserCustomItem item;
			if (convertView == null) {
				item = new UserCustomItem(parent.getContext());
			} else {
				item = (UserCustomItem) convertView;
			}
			item.update(data.get(position));
			item.setTag(data.get(position));
			item.setTitleOnClickListener(UserCustomView.this);
			item.setOnClickListener(UserCustomView.this);

			return item;
		}
	}

	private GalleryView gallery;
	private LinearLayout pointContainer;
	private ConfirmDialog tipDialog;
	private RelativeLayout emptyView;
	/**
	 * Backs the gallery; update and handleMessage change its list while holding a lock on the
	 * adapter itself.
	 */
	private final ViewAdapterImpl adapter = new ViewAdapterImpl();
	private Context context;
	private LoadingDialog dialog;
	/**
	 * Built with this view as callback, so messages posted from HTTP callbacks run handleMessage
	 * on the thread that created the view.
	 */
	private Handler handler = new Handler(this);
	private TextView btnAddCustom;
	private View.OnClickListener outerListener;

	public UserCustomView(Context context) {
		this(context, null);
	}

	public UserCustomView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The layout is inflated into this view first because every findViewById below looks up its
	 * children. galleryListener is already set at this point, since field initializers run before
	 * the constructor body. The empty view stays hidden until switchView decides.
	 */
	public UserCustomView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.user_center_custom, this, true);
		dialog = new LoadingDialog(context);

		gallery = (GalleryView) findViewById(R.id.gallery_view);
		gallery.setSpacing(30);
		gallery.setAdapter(adapter);
		gallery.setOnItemSelectedListener(galleryListener);

		pointContainer = (LinearLayout) findViewById(R.id.point_container);

		emptyView = (RelativeLayout) findViewById(R.id.empty_view);
		emptyView.setVisibility(View.GONE);

		btnAddCustom = (TextView) findViewById(R.id.add_custom);
		btnAddCustom.setOnClickListener(this);
	}

	/**
	 * Replaces the add button's listener, so its clicks reach outerListener instead of onClick and
	 * the fragment switch there no longer runs for that button.
	 */
	public void setViewOnClickListerer(View.OnClickListener outerListener) {
		this.outerListener = outerListener;
		btnAddCustom.setOnClickListener(outerListener);
	}

	/**
	 * The loading dialog is dismissed by handleMessage on the first message of any kind, which may
	 * be the cached list rather than the server's.
	 */
	public void init() {
		if (dialog != null) {
			dialog.show();
		}
		obtainUserCustomList();
	}

	public void update(List<Custom> list) {
		// A null list leaves the adapter's current entries in place and only refreshes
		// visibility; an empty one clears them.
		if (list != null) {
			// Dots are rebuilt before the adapter changes so that selectPoint(0) finds one child
			// per entry. A list of 3 gives three default dots, then the first is marked chosen.
			createPoints(list.size());
			synchronized (adapter) {
				adapter.data.clear();
				adapter.data.addAll(list);
				adapter.notifyDataSetChanged();
				switchView();
				selectPoint(0);
			}
		} else {
			switchView();
		}
	}

	/**
	 * The empty view shows exactly when the adapter holds nothing, and the dot row is hidden then.
	 */
	public void switchView() {
		if (adapter.data.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
			pointContainer.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			pointContainer.setVisibility(View.VISIBLE);
		}
	}

	private void createPoints(int size) {
		// Old dots are removed first so repeated updates don't pile them up.
		pointContainer.removeAllViews();
		for (int i = 0; i < size; i++) {
			ImageView image = new ImageView(context);
			image.setBackgroundResource(R.drawable.point_default);
			pointContainer.addView(image);
		}
	}

	/**
	 * Loops over the adapter's size and marks the dot at position chosen and all others default; a
	 * position outside that range leaves every dot default.
	 */
	private void selectPoint(final int position) {
		for (int i = 0; i < adapter.data.size(); i++) {
			if (i == position) {
				pointContainer.getChildAt(i).setBackgroundResource(
						R.drawable.point_choose);
			} else {
				pointContainer.getChildAt(i).setBackgroundResource(
						R.drawable.point_default);
			}
		}
	}

	/**
	 * One listener serves the add button, each card's title-bar images, the confirm dialog's
	 * buttons and the cards themselves, told apart by view identity and type.
	 */
	public void onClick(View v) {
		if (v == btnAddCustom && this.context instanceof HomeActivity) {
			HomeActivity activity = (HomeActivity) this.context;
			activity.currentFragmentId = HomeActivity.FLAG_FRAGMENT_ADD_CUSTOM;
			activity.switchFragment();
			// Opening the add screen drops the cached list so the next load fetches fresh data.
			deleteCache();
		}

		if (v instanceof ImageView && v.getParent() instanceof TitleBar) {

			final TitleBar host = (TitleBar) v.getParent();

			// Left image asks to confirm a delete; the right image opens the entry in the add
			// screen for editing.
			if (v == host.getLeftImageView()) {
				final Custom option = (Custom) v.getTag();
				if (option != null) {
					tipDialog = new ConfirmDialog(context);
					tipDialog.getTitle().setVisibility(View.VISIBLE);
					tipDialog.getTitle().setText("\u6e38\u8c31\u63d0\u793a");
					tipDialog.getContent().setText("\u786e\u5b9a\u5220\u9664\u672c\u6761\u5b9a\u5236\uff1f");
					tipDialog.setCancelable(true);

					tipDialog.getOk().setOnClickListener(this);
					tipDialog.getCancel().setOnClickListener(this);
					// The entry rides on the OK button's tag so the confirm branch knows what to
					// delete.
					tipDialog.getOk().setTag(option);
					tipDialog.show();
				}
			} else if (v == host.getRightImageView()) {
				final Custom option = (Custom) v.getTag();
				if (option != null && this.context instanceof HomeActivity) {
					HomeActivity activity = (HomeActivity) this.context;
					activity.currentFragmentId = HomeActivity.FLAG_FRAGMENT_ADD_CUSTOM;
					// switchFragment receives the entry together with the notify key.
					Object[] list = { option, MakeCustomFragment.KEY_NOTIFY_CUSTOM, };
					activity.switchFragment(list);
					deleteCache();
				}
			}
		} else if (tipDialog != null && v == tipDialog.getOk()) {
			final Custom option = (Custom) v.getTag();
			if (option != null) {
				if (tipDialog != null) {
					tipDialog.dismiss();
					tipDialog = null;
				}
				// After a successful delete, the card's own position comes back as arg1 of the
				// HANDLER_DELETE_SUCCESS message.
				deleteOneCustom(option, adapter.data.indexOf(option));
			}
		} else if (tipDialog != null && v == tipDialog.getCancel()) {
			if (tipDialog != null) {
				tipDialog.dismiss();
				tipDialog = null;
			}
		} else if (v instanceof UserCustomItem) {
			Custom option = (Custom) v.getTag();
			if (option != null) {
				// The tapped entry is kept in App.LAST_CUSTOM before the detail screen is opened.
				App.LAST_CUSTOM = option;
				if (this.context instanceof HomeActivity) {
					HomeActivity host = (HomeActivity) this.context;
					host.currentFragmentId = HomeActivity.FLAG_FRAGMENT_MY_CUSTOM;
					host.switchFragment();

				}
			}
		}
	}

	/**
	 * Position last reported by the gallery.
	 */
	private int selectedId = 0;
	private final AdapterView.OnItemSelectedListener galleryListener = new AdapterView.OnItemSelectedListener() {

		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// The gallery's selected position.
			selectedId = position;
			selectPoint(position);
		}

		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	/**
	 * The single in-flight request, shared by the list load and deletes; each callback clears it,
	 * and onDestroy closes whatever is left.
	 */
	private HttpRequest req;

	/**
	 * Call when the host is torn down so a pending request is closed.
	 */
	public void onDestroy() {
		if (req != null) {
			req.close();
			req = null;
		}
	}

	private void deleteCache() {
		if (Cache.contains("custom_data", App.DB)) {
			Cache.delete("custom_data", App.DB);
		}
	}

	/**
	 * Local message code for a finished delete.
	 */
	private final int HANDLER_DELETE_SUCCESS = 10;

	/**
	 * The loading dialog is dismissed and dropped on the first message, so dialog is null
	 * afterwards and a later init shows none. Every code returns true, so the message counts as
	 * handled.
	 */
	public boolean handleMessage(Message msg) {

		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}

		switch (msg.what) {
		case DefaultParams.HANDLER_UPDATE:
			@SuppressWarnings("unchecked")
			List<Custom> temp = (List<Custom>) msg.obj;
			update(temp);
			break;

		case DefaultParams.HANDLER_TOAST:
			HSZToast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT)
					.show();
			break;

		case DefaultParams.HANDLER_TOKEN_INVALID:
			// invalidFlag starts set and is cleared here, so this runs once and later
			// HANDLER_TOKEN_INVALID messages are ignored.
			if (invalidFlag) {
				handleTokenInvalid(context);
				invalidFlag = false;
			}
			break;

		// Removes the entry by equality, then the dot at arg1, the index captured when OK was
		// tapped. Deleting the second of three entries removes dot 1 and leaves two.
		case HANDLER_DELETE_SUCCESS:
			final Custom option = (Custom) msg.obj;
			synchronized (adapter) {
				adapter.data.remove(option);
				adapter.notifyDataSetChanged();
			}
			pointContainer.removeViewAt(msg.arg1);
			// The cached list no longer matches what is shown.
			deleteCache();
			switchView();
			break;

		}

		return true;
	}

	/**
	 * Stays set until the first token-invalid message is handled.
	 */
	private boolean invalidFlag = true;

	public boolean getInvalidFlag() {
		return invalidFlag;
	}

	/**
	 * Clears the stored user, both the cached "self" row and App.SELF, then opens the login screen
	 * from the given context.
	 */
	public void handleTokenInvalid(Context context) {
		HSZToast.makeText(context, R.string.err_token_invalid,
				Toast.LENGTH_SHORT).show();
		Cache.delete("self", App.DB);
		App.SELF = null;// 清除用户信息
		context.startActivity(new Intent(context, LoginActivity.class));
	}

	/**
	 * Builds one Custom per array element in order; if any element throws, the whole list is lost
	 * to the caller's catch.
	 */
	private List<Custom> json2data(JSONArray array) throws Exception {

		List<Custom> temp = new ArrayList<Custom>();
		temp.clear();
		for (int i = 0; i < array.length(); i++) {
			Custom option = new Custom(array.getJSONObject(i));
			temp.add(option);
		}
		return temp;
	}

	/**
	 * Without network only a toast is shown and nothing is sent. Otherwise the request runs on
	 * App.THREAD and replies through handler: the token-expired code raises HANDLER_TOKEN_INVALID,
	 * other errors and exceptions a toast, and success HANDLER_DELETE_SUCCESS with position as
	 * arg1 and the entry as obj.
	 */
	private void deleteOneCustom(final Custom option, final int position) {

		if (!App.PHONE.isNetworkAvailable()) {
			HSZToast.makeText(context, R.string.err_network, Toast.LENGTH_SHORT)
					.show();
		} else {
			req = HTTP.deleteCustom(App.SELF.getToken(), option.getId(),
					new JsonHttpResponse() {

						@Override
						protected void onException(ExceptionHttpResult result) {
							if (result != null && result.getException() != null) {
								ELog.e(result.getException());
							}
							handler.sendMessage(handler.obtainMessage(DefaultParams.HANDLER_TOAST,
									context.getString(R.string.err_obtain_data)));
							req = null;
						}

						@Override
						protected void onError(int code, String msg,
								String debugInfo) {// 失败
							ELog.e("Error:" + code + " Msg:" + msg + " Debug:"
									+ debugInfo);
							if (code == HTTP.RESP_CODE_TOKEN_INVAILD) {// token过期
								handler.sendEmptyMessage(DefaultParams.HANDLER_TOKEN_INVALID);
							} else {
								handler.sendMessage(handler.obtainMessage(DefaultParams.HANDLER_TOAST, msg));
							}
							req = null;
						}

						@Override
						protected void onComplete(Object data) {
							try {
								ELog.i("data =" + data.toString());
								req = null;
								handler.sendMessage(handler.obtainMessage(
										HANDLER_DELETE_SUCCESS, position, 0,
										option));
							} catch (Exception e) {
								e.printStackTrace();
								ELog.e(e);
								e.printStackTrace();
								handler.sendMessage(handler.obtainMessage(
										DefaultParams.HANDLER_TOAST,
										context.getString(R.string.err_obtain_data)));
								req = null;
							}
						}

					});
			App.THREAD.execute(req);
		}
	}

	private void obtainUserCustomList() {
		// The cached list is posted first so entries appear at once. The network result below then
		// replaces it through the same HANDLER_UPDATE message. A cache parse failure is only printed,
		// and the fetch still runs.
		if (Cache.contains("custom_data", App.DB)) {
			Cache cache = Cache
					.findById("custom_data", App.DB);
			if (cache != null) {
				try {
					List<Custom> temp = json2data(new JSONArray(cache
							.getContent()));
					handler.sendMessage(handler.obtainMessage(
							DefaultParams.HANDLER_UPDATE, temp));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// The network check comes after the cache step, so offline users still see cached entries
		// next to the toast.
		if (!App.PHONE.isNetworkAvailable()) {
			handler.sendMessage(handler.obtainMessage(DefaultParams.HANDLER_TOAST,
					context.getString(R.string.err_network)));
		} else {
			req = HTTP.obtainCustom(App.SELF.getToken(),
					new JsonHttpResponse() {

						@Override
						protected void onException(ExceptionHttpResult result) {
							if (result != null && result.getException() != null) {
								ELog.e(result.getException());
							}
							handler.sendMessage(handler.obtainMessage(DefaultParams.HANDLER_TOAST,
									context.getString(R.string.err_obtain_data)));
							req = null;
						}

						@Override
						protected void onError(int code, String msg,
								String debugInfo) {// 失败
							ELog.e("Error:" + code + " Msg:" + msg + " Debug:"
									+ debugInfo);
							if (code == HTTP.RESP_CODE_TOKEN_INVAILD) {// token过期
								handler.sendEmptyMessage(DefaultParams.HANDLER_TOKEN_INVALID);
							} else {
								handler.sendMessage(handler.obtainMessage(DefaultParams.HANDLER_TOAST, msg));
							}
							req = null;
						}

						@Override
						protected void onComplete(Object data) {
							try {
								ELog.i("data =" + data.toString());

								// The raw response is stored with a timestamp in seconds before it
								// is cast or parsed, so the cache is written even when the steps
								// below fail.
								Cache cache = new Cache(
										"custom_data", data
												.toString(), System
												.currentTimeMillis() / 1000L);
								Cache.insert(cache, App.DB);
								// A response that isn't a JSONArray throws here. It is caught
								// below and reported with HANDLER_TOAST.
								JSONArray array = (JSONArray) data;

								List<Custom> temp = json2data(array);
								handler.sendMessage(handler.obtainMessage(
										DefaultParams.HANDLER_UPDATE, temp));
								req = null;
							} catch (Exception e) {
								e.printStackTrace();
								ELog.e(e);
								e.printStackTrace();
								handler.sendMessage(handler.obtainMessage(
										DefaultParams.HANDLER_TOAST,
										context.getString(R.string.err_obtain_data)));
								req = null;
							}
						}

					});
			App.THREAD.execute(req);
		}
	}
}
