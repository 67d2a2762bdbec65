/*
 * Shows the signed-in user's formatted name, avatar and reward points, and lets the user replace
 * the avatar or edit the nickname. Replacing the avatar is a chain of steps. The pick dialog
 * starts the camera (request 2) or the gallery (request 1), and onActivityResult sends either
 * image to startPhotoZoom. The crop result (request 3) goes to setPicToView, which writes a cache
 * file and uploads it; uploadSuccess then calls updateProfile, and updateProfileSuccess shows the
 * new image. The fields imageFileUri, drawable and imageUrl carry data between these steps, and
 * the shared progress dialog pd ends the chain when it is dismissed.
 */
package com.veldania.souyue.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.veldania.souyue.R;
import com.veldania.souyue.bases.RightSwipeActivity;
import com.veldania.souyue.module.MyPoints;
import com.veldania.souyue.module.User;
import com.veldania.souyue.net.Http;
import com.veldania.souyue.net.IHttpListener;
import com.veldania.souyue.ui.SouYueToast;
import com.veldania.souyue.uikit.MMAlert;
import com.veldania.souyue.utils.ImageUtil;
import com.veldania.souyue.utils.LogDebugUtil;
import com.veldania.souyue.utils.SYUserManager;
import com.veldania.souyue.utils.StringUtils;
import com.veldania.souyue.utils.Utility;
import com.veldania.souyue.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;

/**
 * 个人信息页
 */
public class MyInfoActivity extends RightSwipeActivity implements
		View.OnClickListener, IHttpListener {
	private User user;
	private RelativeLayout update_photo;
	private RelativeLayout update_username;
	private ImageView head_photo;
	private TextView my_username;
	private AQuery aq;
	private ProgressDialog pd;
	private String imageUrl;
	private Http http;
	private File profileImgFile;
	private Drawable drawable;
	private Uri imageFileUri;
	private TextView tv_my_info_points;
	private View btn_points;

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		http = new Http(this);
		setContentView(R.layout.my_info);
		pd = new ProgressDialog(this);
		pd.setMessage(getResString(R.string.data_loading));
		pd.setCanceledOnTouchOutside(false);
		aq = new AQuery(this);
		user = SYUserManager.getInstance().getUser();
		update_photo = (RelativeLayout) findView(R.id.rv_my_info_update_photo);
		update_username = (RelativeLayout) findView(R.id.rv_my_info_update_username);
		head_photo = (ImageView) findView(R.id.im_my_info_head_photo);
		my_username = (TextView) findView(R.id.tv_my_info_username);
		update_photo.setOnClickListener(this);
		update_username.setOnClickListener(this);
		tv_my_info_points = (TextView) findViewById(R.id.tv_my_info_points);
		btn_points = findViewById(R.id.btn_points);
		btn_points.setOnClickListener(this);

		my_username.setText(Utility.getFormatName(user.name()));
		// The file name is fixed, so each new crop overwrites the previous one in the cache
		// directory.
		profileImgFile = new File(getCacheDir(), "headphoto_");

		// This local hides the imageUrl field, which stays null until uploadSuccess sets it.
		String imageUrl = null;
		if (user != null) {
			imageUrl = user.image();
		}
		// The two flags turn on AQuery's memory cache and file cache for the avatar.
		aq.id(head_photo).image(imageUrl, true, true);
		String title = getResources().getString(R.string.my_info);

		TextView tv_title = (TextView) this.findViewById(R.id.activity_bar_title);
		tv_title.setText(title);

		// Until integralSuccess runs, btn_points has no tag, so the empty-url check in onClick
		// ignores taps on it.
		http.integral();
	}

	/**
	 * The points page url is stored as the button's tag, and onClick reads it back. The points
	 * text is replaced only when the total is non-empty; otherwise the layout's default text
	 * stays.
	 */
	public void integralSuccess(MyPoints response){
		btn_points.setVisibility(View.VISIBLE);
		btn_points.setTag(response.getUrl());
		if (!TextUtils.isEmpty(response.getTotalRewardPoint()))
			tv_my_info_points.setText(response.getTotalRewardPoint());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rv_my_info_update_photo:
			ShowPickDialog();
			break;
		case R.id.rv_my_info_update_username: {
			Intent intent = new Intent();
			intent.setClass(MyInfoActivity.this, EditNickNameActivity.class);
			intent.putExtra("username_nickname", user.name());
			intent.putExtra("username_token", user.token());
			startActivity(intent);
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
		}
			break;
			case R.id.btn_points:{
				// The tag is null before integralSuccess has run; TextUtils.isEmpty treats that as
				// empty.
				String src_url = (String) v.getTag();
				if (!TextUtils.isEmpty(src_url)) {
					LogDebugUtil.v("fan", src_url);
					Intent intent = new Intent(this,
							WebSrcViewActivity.class);
					intent.putExtra("source_url", src_url);
					startActivity(intent);
					overridePendingTransition(R.anim.left_in, R.anim.left_out);
				}
			}

			break;

		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The user is read again on each resume, so a nickname changed in EditNickNameActivity
		// shows when the user comes back.
		user = SYUserManager.getInstance().getUser();
		my_username.setText(Utility.getFormatName(user.name()));
	}

	public void ShowPickDialog() {
		String custom_title = getString(R.string.pick_dialog_title);
		String[] items = getResources().getStringArray(R.array.picks_item);
		MMAlert.showAlert(MyInfoActivity.this,custom_title, items, null,
				new MMAlert.OnAlertSelectId() {

					@Override
					public void onClick(int whichButton) {
						switch (whichButton) {

							case 0:
								// 照相
								try {
									// Inserting an empty MediaStore row gives a content uri, and
									// EXTRA_OUTPUT tells the camera to write the full-size photo
									// there. A null result, or any exception, ends this path with
									// a toast.
									imageFileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,new ContentValues());
									LogDebugUtil.v("FAN",""+imageFileUri);
									if (imageFileUri == null){
										SouYueToast.makeText(MyInfoActivity.this,getString(R.string.cant_insert_album), Toast.LENGTH_SHORT).show();
										return;
									}
									Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
									intent.putExtra(MediaStore.EXTRA_OUTPUT,imageFileUri);
									if (Utils.isIntentSafe(MyInfoActivity.this, intent)) {
										// Request code 2 is handled in onActivityResult, which
										// reads the photo back through imageFileUri.
										startActivityForResult(intent, 2);
									}else{
										SouYueToast.makeText(MyInfoActivity.this,getString(R.string.dont_have_camera_app), Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
									SouYueToast.makeText(MyInfoActivity.this,getString(R.string.cant_insert_album), Toast.LENGTH_SHORT).show();
								}
								break;
							case 1:
								//相册
								Intent imageIntent = new Intent(
										Intent.ACTION_PICK, null);
								imageIntent
										.setDataAndType(
												MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
												"image/*");
								startActivityForResult(imageIntent, 1);
								break;
						}
					}
				});
	}

	/* 获得选择的图片 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK is ignored, so cancelling the camera, gallery or crop
		// leaves the avatar unchanged.
		if (resultCode == Activity.RESULT_OK) {

			switch (requestCode) {
			case 1:
				if (data != null) {
					Uri uri = data.getData();
					startPhotoZoom(uri);
				}
				break;
			case 2:
				if (imageFileUri != null ){
					int degree = 0;
					// The photo is resolved to a file path when possible so its EXIF rotation can
					// be read.
					String photoPath = Utils.getPicPathFromUri(imageFileUri, this);
					if (!StringUtils.isEmpty(photoPath)) {
						degree = ImageUtil.readPictureDegree(photoPath);
					}
					Matrix m = new Matrix();
					if (degree != 0) {
						m.preRotate(degree);
					}

					LogDebugUtil.v("Huang", "imageFileUri != null--picPath="+photoPath);
					// If no path can be resolved, the content uri from the camera insert is
					// cropped directly.
					Uri uri = StringUtils.isEmpty(photoPath) ? imageFileUri : Uri.fromFile(new File(photoPath));
					startPhotoZoom(uri);
				}else{
					SouYueToast.makeText(this, "图片获取异常", Toast.LENGTH_SHORT).show();
				}
				break;
			case 3:
				if (data != null) {
					setPicToView(data);
				}
				break;
			default:
				break;
			}

		}
	}

	/* 关于系统裁剪图片的参数设置 */
	public void startPhotoZoom(Uri uri) {
		LogDebugUtil.v("FAN","startPhotoZoom URL: "+uri);
		// The system crop action uses a 1:1 aspect ratio and 100x100 output. Because return-data
		// is true, the cropped bitmap comes back in the result extras under "data", which is where
		// setPicToView looks for it.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 100);// 裁切后的宽和高
		intent.putExtra("outputY", 100);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	/* 把裁切后的图片放到头像显示处并上传 */
	private void setPicToView(Intent picdata) {
		// The dialog stays up through upload and profile update. It is dismissed in
		// updateProfileSuccess or onHttpError, or as soon as there is nothing to upload.
		pd.show();
		Bundle extras = picdata.getExtras();
		// 如果不象上面的例子那样设置裁切图片的高宽，bundle里面是不含有data项的。
		if (extras != null && extras.getParcelable("data") != null) {
			Bitmap photo = extras.getParcelable("data");
			drawable = new BitmapDrawable(photo);
			try {
				FileOutputStream out = new FileOutputStream(profileImgFile);
				// The image is written as JPEG at quality 100. An IOException is only printed, so
				// the exists check below decides whether the upload goes ahead.
				photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			boolean fileExists = profileImgFile.exists();
			LogDebugUtil.v("FAN","setPicToView URL: "+profileImgFile.getAbsolutePath());
			if (!fileExists) {
				pd.dismiss();
				showToast(R.string.upload_photo_fail);
			} else {
				if (user != null) {
					// The upload reports back through uploadSuccess or onHttpError, and each of
					// them dismisses pd.
					http.uploadUserHead(this, user.userId(), profileImgFile);
				} else {
					pd.dismiss();
					showToast(R.string.token_error);
				}
			}
		} else {
			pd.dismiss();
		}
	}

	/**
	 * The cache file is deleted whether or not a url came back. An empty url ends the chain with a
	 * failure toast.
	 */
	public void uploadSuccess(String url) {
		if(profileImgFile.exists()){
			profileImgFile.delete();
		}
		LogDebugUtil.v("FAN","onFinish URL: "+url);
		if (!TextUtils.isEmpty(url)) {
			// Kept so updateProfileSuccess can save the new image url to the stored user.
			imageUrl = url;
			Log.v("Huang", "user.name()：" + user.name());
			http.updateProfile(user.token(), url, user.name());
		} else {
			pd.dismiss();
			showToast(R.string.upload_photo_fail);
		}
	}

	/**
	 * Shows the drawable built in setPicToView, so the new avatar appears without being downloaded
	 * again.
	 */
	public void updateProfileSuccess(AjaxStatus status) {
		LogDebugUtil.v("FAN", "drawable=" + drawable);
		head_photo.setImageDrawable(drawable);
		SYUserManager.getInstance().updataUserImage(imageUrl);
		showToast(R.string.upload_photo_success);
		if (pd != null) {
			pd.dismiss();
		}
	}

	@Override
	public void onHttpError(String methodName, AjaxStatus status) {
		if (pd != null) {
			pd.dismiss();
		}
		Log.v("Huang", "methodName error：" + methodName);
	}
	public void showToast(int id){
		SouYueToast.makeText(this, getResources().getString(id), Toast.LENGTH_SHORT).show();
	}

	public String getResString(int id) {
		return getResources().getString(id);
	}
}
