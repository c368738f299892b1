/*
 * Offers a sliding bottom panel for picking a picture and turns the chosen picture into a local
 * file. The host must call setHost first, then pass its results to onActivityResult; after that
 * getOutputFile returns the file until clean deletes it. The play flag, set by the animation
 * callbacks, drops show and hide calls while a slide runs.
 */
package com.ixrivel.tehui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.bravofen.R;
import com.ixrivel.tehui.App;

import elmevan.system.ELog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bottom panel offering a picture from the camera or the album. The host activity forwards its
 * results for request codes 0 (album) and 1 (camera); getOutputFile() then gives the picture as a
 * file under App.IMAGE_PATH.
 */
public class PickPictureView extends FrameLayout implements OnClickListener, AnimationListener {
	private static final int REQUEST_ALBUM = 0;
	private static final int REQUEST_CAMERA = 1;

	protected Activity host;
	protected Animation animIn, animOut;
	/** The panel that slides: the root of pick_pic. */
	protected View panel;
	protected View btnCamera, btnAlbum, btnCancel;
	/** True from the start to the end of either animation. */
	protected boolean play;
	/** The camera's target file, and the picture of the last result. */
	protected File cameraFile, outputFile;

	public PickPictureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		animIn = AnimationUtils.loadAnimation(context, R.anim.bottom_in);
		animIn.setAnimationListener(this);
		animOut = AnimationUtils.loadAnimation(context, R.anim.bottom_out);
		animOut.setAnimationListener(this);

		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.pick_pic, this, true);
		panel = getChildAt(0);
		btnCamera = findViewById(R.id.camera);
		btnCamera.setOnClickListener(this);
		btnAlbum = findViewById(R.id.album);
		btnAlbum.setOnClickListener(this);
		btnCancel = findViewById(R.id.cancel);
		// The cancel button is optional in the layout; without it, a touch outside the panel still
		// closes it.
		if (btnCancel != null)
			btnCancel.setOnClickListener(this);
		setVisibility(GONE);
	}

	public void setHost(Activity host) {
		this.host = host;
	}

	@Override
	public void onClick(View v) {
		if (v == btnCamera) {
			// Each tap names a fresh file, camera_ plus the current milliseconds plus .jpg, and
			// asks the camera app to write the shot there.
			cameraFile = newImageFile("camera_");
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
			start(intent, REQUEST_CAMERA);
		} else if (v == btnAlbum) {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			start(intent, REQUEST_ALBUM);
		}
		// hide runs for every button, including cancel, and also after a failed launch.
		hide();
	}

	private void start(Intent intent, int requestCode) {
		try {
			// Any launch failure, such as no app handling the intent or no host set, is caught and
			// logged, so the tap only closes the panel.
			host.startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			ELog.e(e);
		}
	}

	private File newImageFile(String prefix) {
		File dir = new File(App.IMAGE_PATH);
		dir.mkdirs();
		return new File(dir, prefix + System.currentTimeMillis() + ".jpg");
	}

	/**
	 * Sets the output file from a result: the camera's file, or a copy of the album picture. Any
	 * other outcome leaves it null.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cleared first so that a cancelled, failed or unrelated result never leaves the previous
		// picture in place.
		outputFile = null;
		if (resultCode != Activity.RESULT_OK)
			return;
		if (requestCode == REQUEST_CAMERA) {
			outputFile = cameraFile;
		} else if (requestCode == REQUEST_ALBUM && data != null && data.getData() != null) {
			// The album returns a content URI rather than a path, so its bytes are copied through
			// the content resolver into a new album_ file.
			File file = newImageFile("album_");
			InputStream in = null;
			OutputStream out = null;
			try {
				in = getContext().getContentResolver().openInputStream(data.getData());
				out = new FileOutputStream(file);
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1)
					out.write(buf, 0, n);
				outputFile = file;
			} catch (Exception e) {
				ELog.e(e);
				// A failed copy removes the partial file and leaves outputFile null.
				file.delete();
			} finally {
				try {
					if (in != null)
						in.close();
					if (out != null)
						out.close();
				} catch (Exception e) {
					ELog.e(e);
				}
			}
		}
	}

	public File getOutputFile() {
		return outputFile;
	}

	/**
	 * Deletes the files this view made once they are no longer needed.
	 */
	public void clean() {
		// When the camera file is the output, the same file is deleted twice, and the second
		// delete does nothing; afterwards getOutputFile returns null.
		if (outputFile != null)
			outputFile.delete();
		if (cameraFile != null)
			cameraFile.delete();
		outputFile = null;
		cameraFile = null;
	}

	/**
	 * The view is made visible before animIn starts, so the slide-in can be seen.
	 */
	public void show() {
		// Calls during an animation are dropped, not queued.
		if (!play) {
			setVisibility(VISIBLE);
			panel.startAnimation(animIn);
		}
	}

	public void hide() {
		if (!play)
			panel.startAnimation(animOut);
	}

	public boolean isPlay() {
		return play;
	}

	/**
	 * Touches outside the panel are consumed and close it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true consumes every touch on the backdrop, even during a slide, so views
		// behind the panel never receive it.
		if (!play)
			hide();
		return true;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		play = true;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Only the slide-out hides the view; after the slide-in it stays visible.
		if (animation == animOut)
			setVisibility(GONE);
		play = false;
	}
}
