/*
 * Shows and edits the profile kept in OtherConfApp.rcmdPojo: nickname, wechat and head image. Row
 * taps start ProfileUpdateActivity or open a slide-up photo panel. Every result returns through
 * onActivityResult, keyed by request code: 2000 and 2002 fill a TextView, 2001 (camera) and 2003
 * (gallery) pass an image to the crop screen, and 2005 carries the cropped bitmap to upload.
 * upload writes the bitmap to a cache file and sends it with PhotoProtocol. On a zero result code,
 * save copies that file into the image directory and shows the new head.
 */
package com.jalderix.mobile.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.network.http.IProviderCallback;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalderix.mobile.app.ADManager;
import com.jalderix.mobile.app.OtherConfApp;
import com.jalderix.mobile.app.UEManager;
import com.jalderix.mobile.app.UserConfApp;
import com.jalderix.mobile.protocol.PhotoProtocol;
import com.jalderix.mobile.protocol.pojo.PhotoPojo;
import com.jalderix.mobile.util.SystemUtil;
import com.jalderix.yic.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class RcmdInfoActivity extends BaseActivity {

	private ImageView ivPhoto;
	private TextView tvNickName;
	private TextView tvWeixin;

	/**
	 * Image last handed to the crop screen, from either the camera file or a gallery pick.
	 */
	private Uri uriPhoto;
	private View viewPhoto; // 相册弹出布局
	private View viewCancel; // 取消按钮布局

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rcmd_info);
		setTitle(R.string.info_title, R.drawable.ic_back, 0, this);
		if (savedInstanceState != null) {
			uriPhoto = savedInstanceState.getParcelable("uriPhoto");
		}

		ivPhoto = (ImageView) findViewById(R.id.iv_user_icon);
		tvNickName = (TextView) findViewById(R.id.tv_nickname);
		tvWeixin = (TextView) findViewById(R.id.tv_weixin);
		// Without cached profile data the rows keep their layout defaults and no image is
		// requested.
		if (OtherConfApp.rcmdPojo != null) {
			tvNickName.setText(OtherConfApp.rcmdPojo.nickname);
			tvWeixin.setText(OtherConfApp.rcmdPojo.wechat);
            // Both caches are on, and an empty or failed head URL shows ic_photo instead.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheOnDisk(true)
            .cacheInMemory(true)
            .showImageForEmptyUri(R.drawable.ic_photo)
            .showImageOnFail(R.drawable.ic_photo)
            .build();
			ImageLoader.getInstance().displayImage(OtherConfApp.rcmdPojo.head, ivPhoto, options);
		}

		viewPhoto = findViewById(R.id.ll_photo);
		viewCancel = findViewById(R.id.v_cancel);

		findViewById(R.id.rlyt_photo).setOnClickListener(this);
		findViewById(R.id.rlyt_nickname).setOnClickListener(this);
		findViewById(R.id.rlyt_weixin).setOnClickListener(this);
		findViewById(R.id.rlyt_qr_code).setOnClickListener(this);

		findViewById(R.id.tv_camera).setOnClickListener(this);
		findViewById(R.id.tv_photos).setOnClickListener(this);
		findViewById(R.id.tv_cancel).setOnClickListener(this);

		// This view is shown and hidden together with the panel, so tapping it closes the panel
		// just as tv_cancel does.
		viewCancel.setOnClickListener(this);
		findViewById(R.id.tv_swithc).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		Intent inn;
		switch (v.getId()) {
		case R.id.tv_swithc:
			Intent intp = new Intent(this, LoginActivity.class);
			intp.putExtra("isSwitch", true);
			gotoActivity(intp);
			break;
		case R.id.rlyt_photo:
			// Opens the source panel. Each choice below hides both views again with keypad_hidden.
			viewPhoto.startAnimation(AnimationUtils.loadAnimation(this, R.anim.keypad_show));
			viewPhoto.setVisibility(View.VISIBLE);
			viewCancel.setVisibility(View.VISIBLE);
			break;
		case R.id.rlyt_nickname:
			inn = new Intent(this, ProfileUpdateActivity.class);
			inn.putExtra("profile", tvNickName.getText());
			// The profileType value equals the request code (2002 nickname, 2000 wechat), so
			// onActivityResult knows which TextView gets the returned profile extra.
			inn.putExtra("profileType", 2002);
			gotoActivity(inn, 2002);
			break;
		case R.id.rlyt_weixin:
			Intent innw = new Intent(this, ProfileUpdateActivity.class);
			innw.putExtra("profile", tvWeixin.getText());
			innw.putExtra("profileType", 2000);
			gotoActivity(innw, 2000);
			break;
		case R.id.rlyt_qr_code:
			gotoActivity(QRCodeActivity.class);
			break;
		case R.id.tv_photos:
			intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, 2003);

			viewPhoto.startAnimation(AnimationUtils.loadAnimation(this, R.anim.keypad_hidden));
			viewPhoto.setVisibility(View.GONE);
			viewCancel.setVisibility(View.GONE);
			break;
		case R.id.tv_camera:
			Intent itca = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes the picture to cache/camera.png instead of returning it. Every
			// shot reuses that path, so a new shot replaces the last one, and uriPhoto records it
			// for request 2001.
			itca.putExtra(MediaStore.EXTRA_OUTPUT, uriPhoto = Uri.fromFile(new File(AppConfigure.getDir("cache") + "/" + "camera" + ".png")));
			startActivityForResult(itca, 2001);

			viewPhoto.startAnimation(AnimationUtils.loadAnimation(this, R.anim.keypad_hidden));
			viewPhoto.setVisibility(View.GONE);
			viewCancel.setVisibility(View.GONE);
			break;
		case R.id.tv_cancel:
		case R.id.v_cancel:
			viewPhoto.startAnimation(AnimationUtils.loadAnimation(this, R.anim.keypad_hidden));
			viewPhoto.setVisibility(View.GONE);
			viewCancel.setVisibility(View.GONE);
			break;
		case R.id.iv_title_left:
			finish();
			break;
		default:
			break;
		}
	}

	/** The camera writes to uriPhoto, which must outlive a recreation while the camera is in front. */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("uriPhoto", uriPhoto);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// && binds tighter than ||. Any non-OK result is ignored, and so is a null Intent for
		// every request except 2001, because a camera given EXTRA_OUTPUT may return no Intent; the
		// picture is then found through uriPhoto.
		if (resultCode != RESULT_OK || data == null && requestCode != 2001) {
			return;
		}
		switch (requestCode) {
		case 2000:
			tvWeixin.setText(data.getStringExtra("profile"));
			break;
		case 2001:
			// uriPhoto is used once and then cleared; it is kept in the saved state while the
			// camera is in front. If it is null here, the shot is dropped without any message.
			if (uriPhoto != null) {
				startPhotoZoom(uriPhoto);
				uriPhoto = null;
			}
			break;
		case 2002:
			tvNickName.setText(data.getStringExtra("profile"));
			break;
		case 2003:
			Uri uri = data.getData();
			if (uri != null) {
				// Unlike the camera case, the gallery uri stays in uriPhoto after cropping starts.
				uriPhoto = uri;
				startPhotoZoom(uri);
			}
			break;
		case 2005:
			if (data != null) {
				upload(data);
			}
			break;
		}
	}

	/**
	 * Starts the system crop screen on the image with a 1:1 aspect and a 150 by 150 pixel output.
	 * Because return-data is true, the result for request 2005 carries the bitmap in its extras
	 * under data, which upload reads.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150); // 输出是X方向的像素
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 2005);
	}

	/**
	 * Writes the cropped bitmap as lossless PNG to cache/yz_photo.png, where PNG ignores the
	 * quality of 100, then uploads that file with the stored uid and pwd. If there are no extras,
	 * nothing happens and no dialog is shown; if there is no bitmap or it cannot be written, the
	 * dialog closes with a message.
	 */
	private void upload(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			try {
				// Kept in the shared loadingDialog field so that both the callbacks below and
				// dismissLoading can close it.
				loadingDialog = SystemUtil.createLoadingDialog(RcmdInfoActivity.this, getString(R.string.net_request));
				loadingDialog.show();

				Bitmap photo = extras.getParcelable("data");
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				photo.compress(Bitmap.CompressFormat.PNG, 100, baos);

				byte[] buffer = baos.toByteArray();
				final File file = new File(AppConfigure.getDir("cache") + "/" + "yz_photo" + ".png");
				FileOutputStream out = new FileOutputStream(file);
				// finally closes the stream even when write fails. The exception then reaches the
				// outer catch, which closes the dialog.
				try {
					out.write(buffer);
					out.flush();
				} finally {
					out.close();
				}

				// 事件统计
				UEManager.onHttpEvent("photo");
				// 请求服务上传头像
				PhotoProtocol ppc = new PhotoProtocol(UserConfApp.getUid(this), UserConfApp.getPwd(this), file, new IProviderCallback<PhotoPojo>() {
					@Override
					public void onSuccess(PhotoPojo obj) {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
							loadingDialog.cancel();
						}
						// The server msg is shown whatever the code. With no reply,
						// net_request_err is shown first and info stays null.
						String info = null;
						if (obj != null) {
							info = obj.msg;
							if (obj.code == 0) {
								// head must be set before save(), which names the cached file from
								// it and displays that URL. Without cached data the screen shows no
								// head (as in onCreate), so there is nothing to update.
								if (OtherConfApp.rcmdPojo != null) {
									OtherConfApp.rcmdPojo.head = obj.pic;
									// 保存图片到本地&显示
									save(file);
								}
							}
							UEManager.onEventEnd("photo", obj.code);
						} else {
							showToast(R.string.net_request_err);
							UEManager.onEventEnd("photo", "null");
						}
						showToast(info);
					}
					
					@Override
					public void onFailed(int errcode, String errmsg, Object exception) {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
							loadingDialog.cancel();
						}
						int id;
						// Error code -6 gets the net_error text, and every other failure gets
						// convert_error.
						if(errcode == -6){
							id = R.string.net_error;
						}else{
							id = R.string.convert_error;
						}
						showToast(id);
						UEManager.onEventEnd("photo", "fail");
					}
					
					@Override
					public void onCancel() {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
							loadingDialog.cancel();
						}
						UEManager.onEventEnd("photo", "cancel");
					}
				});

				ppc.send();
			} catch (OutOfMemoryError e) {
				dismissLoading();
				showToast(R.string.convert_error);
			} catch (Exception e) {
				e.printStackTrace();
				dismissLoading();
				showToast(R.string.convert_error);
			}
		}
	}

	/**
	 * Copies the uploaded file into the image directory, under the name ADManager generates from
	 * the new head URL, then shows that URL. An I/O failure is only printed, and the old image
	 * stays on screen.
	 */
	private void save(File file) {
		try {
			FileInputStream is = new FileInputStream(file);
			String path = AppConfigure.getDir("image") + File.separator + ADManager.getInstance().generate(OtherConfApp.rcmdPojo.head);
			File fileOut = new File(path);
			FileOutputStream out = new FileOutputStream(fileOut);
			byte[] buffer = new byte[1024];
			int len = 0;
			// read returns -1 at the end of the file. Only len bytes are written because the last
			// chunk can be short: a 2500-byte file goes as 1024, 1024 and then 452.
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
			out.close();
			is.close();
			ImageLoader.getInstance().displayImage(OtherConfApp.rcmdPojo.head, ivPhoto);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
