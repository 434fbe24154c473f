/*
 * Shows the signed-in user's profile, read from CurrentUserInfo, and lets the user change it or
 * replace the avatar. Tapping a field row opens EditInfoAct with a valueType and the old value,
 * then closes this screen. Tapping the small icon shows a large copy in a dialog. Tapping the
 * avatar row starts a chain of activities: gallery or camera, then the crop activity, then a
 * Base64 JPEG upload through BizUpdateUser. The steps are linked by request codes in
 * onActivityResult and share mCurrentPhotoFile. Upload progress and outcome arrive through the
 * BizResultReceiver callbacks, keyed by BIZ_ID_UPDATE_USER_IMG.
 */
package com.talnetra.aixun.view.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.talnetra.aixun.R;
import com.talnetra.aixun.common.ApplicationGlobalInfo;
import com.talnetra.aixun.common.Constants;
import com.talnetra.aixun.db.SQLiteDBManager;
import com.talnetra.aixun.models.BizUpdateUserModel;
import com.talnetra.aixun.models.CurrentUserInfo;
import com.talnetra.aixun.net.BizErrorModel;
import com.talnetra.aixun.net.BizModel;
import com.talnetra.aixun.net.BizResultReceiver;
import com.talnetra.aixun.net.biz.BizUpdateUser;
import com.talnetra.aixun.net.connection.ConnectionError;
import com.talnetra.aixun.utils.ApplicationUtil;
import com.talnetra.aixun.utils.Base64;
import com.talnetra.aixun.utils.ImageManager2;
import com.talnetra.aixun.utils.StringUtil;
import com.talnetra.aixun.utils.ViewUtils;
import com.talnetra.aixun.utils.ViewerUtil;
import com.talnetra.aixun.view.main.MainAct;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.sql.Date;
import java.text.SimpleDateFormat;

public class MyBasicInfoAct extends Activity implements OnClickListener, BizResultReceiver {
	private Button btn_back, btn_login;
	private TextView topbarTitle;
	private RelativeLayout topbarBG;

	private RelativeLayout myIconLayout;
	private ImageView userIcon;
	private RelativeLayout myNameLayout;
	private RelativeLayout mySexlLayout;
	private RelativeLayout myPhoneLayout;
	private RelativeLayout myAreaLayout;
	private RelativeLayout myQianMingLayout;

	private TextView tvName, tvSex, tvPhone, tvArea, tvQianming;
	/**
	 * Rebuilt on every initData call as the app cache directory plus a trailing '/'. ImageName is
	 * built there too, from the phone number.
	 */
	private StringBuilder filepath;// 缓存目录
	private String ImageName;// 图片名

	private ViewUtils viewUtils = new ViewUtils();

	// 选择 相机和获取本地图片
	public static final int NONE = 0;
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult: 1 is the camera, 2
	 * the gallery pick (PHOTO_ZOOM) and 3 the crop result. NONE equals Activity.RESULT_CANCELED
	 * (0) and is compared against the result code, not the request code.
	 */
	public static final int REQUEST_CAMERA = 1;
	public static final String IMAGE_UNSPECIFIED = "image/*";

	// 头像
	public static final int PHOTO_ZOOM = 2; // 缩放

	public static final int ZOOM_RESOULT = 3; // 结果

	/**
	 * Static, so the chosen path outlives this instance while the camera or crop activity runs; it
	 * is also kept in the saved state for when the process does not live. Both the camera capture
	 * and the cropped avatar are written to it.
	 */
	static File mCurrentPhotoFile;

	private ProgressDialog progress;
	/**
	 * Tags the avatar upload so each BizResultReceiver callback can tell it apart. progress is
	 * only created in bizStarted.
	 */
	private static final int BIZ_ID_UPDATE_USER_IMG = 10000;

	/**
	 * Camera captures are stored here under a timestamped name from getPhotoFileName.
	 */
	private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory()
			+ "/DCIM/Camera");

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.setup_my_info_act);
		ApplicationGlobalInfo.instance().addActivity(this);
		// Registers this screen in the app-wide activity list and makes it MainAct's current
		// context.
		MainAct.context = this;
		// After the system ended the process while the camera or crop ran, the path comes back
		// from the saved state.
		if (savedInstanceState != null) {
			mCurrentPhotoFile = (File) savedInstanceState.getSerializable("photoFile");
		}
		initView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreate under the same "photoFile" key.
		outState.putSerializable("photoFile", mCurrentPhotoFile);
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Picks the theme from sex: null gives the unregistered theme, "0" gives W and "1" gives
		// M. Any other value leaves the previous theme in place. This runs before the top bar and
		// back button are set up.
		if (CurrentUserInfo.getUserInfo().getSex() == null) {
			Constants.V_THEME_ID = Constants.V_THEME_ID_UNREG;
		} else {
			if (CurrentUserInfo.getUserInfo().getSex().equals("0")) {
				Constants.V_THEME_ID = Constants.V_THEME_ID_W;
			} else if (CurrentUserInfo.getUserInfo().getSex().equals("1")) {
				Constants.V_THEME_ID = Constants.V_THEME_ID_M;
			}
		}

		viewUtils.setUpTopbarBG(this, topbarBG);
		viewUtils.setUpTopLeftBackBtn(this, btn_back);
		// Refills every field from CurrentUserInfo each time the screen comes to the front, not
		// only on creation.
		initData();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initView() {

		btn_back = (Button) findViewById(R.id.welcome_btn_back);
		btn_login = (Button) findViewById(R.id.welcome_btn_login);
		btn_back.setText("更多");
		btn_back.setOnClickListener(this);
		btn_login.setVisibility(View.GONE);
		topbarTitle = (TextView) findViewById(R.id.welcome_topbar_title);
		topbarTitle.setText("我的资料");
		topbarBG = (RelativeLayout) findViewById(R.id.welcome_topbar_bg);

		// 点击我的头像
		myIconLayout = (RelativeLayout) findViewById(R.id.setup_myinfo_layout_userimage);
		myIconLayout.setOnClickListener(this);
		userIcon = (ImageView) findViewById(R.id.setup_my_info_usericon);
		userIcon.setOnClickListener(this);
		// 点击我的名字
		myNameLayout = (RelativeLayout) findViewById(R.id.setup_my_info_layout_name);
		// 点击我的性别
		mySexlLayout = (RelativeLayout) findViewById(R.id.setup_my_info_layout_sex);
		// 点击我的电话
		myPhoneLayout = (RelativeLayout) findViewById(R.id.setup_my_info_layout_phone);
		// 点击我的地区
		myAreaLayout = (RelativeLayout) findViewById(R.id.setup_my_info_layout_area);
		// 点击我的签名
		myQianMingLayout = (RelativeLayout) findViewById(R.id.setup_my_info_layout_qianming);

		myNameLayout.setOnClickListener(this);
		mySexlLayout.setOnClickListener(this);
		myPhoneLayout.setOnClickListener(this);
		myAreaLayout.setOnClickListener(this);
		myQianMingLayout.setOnClickListener(this);

		tvName = (TextView) findViewById(R.id.setup_my_info_name);
		tvSex = (TextView) findViewById(R.id.setup_my_info_sex);
		tvPhone = (TextView) findViewById(R.id.setup_my_info_phone);
		tvArea = (TextView) findViewById(R.id.setup_my_info_area);
		tvQianming = (TextView) findViewById(R.id.setup_my_info_qianming);

	}

	public void initData() {
		tvName.setText(CurrentUserInfo.getUserInfo().getUserName());

		// Only "1" shows 男. Any other value, null included, shows 女.
		if ("1".equals(CurrentUserInfo.getUserInfo().getSex())) {
			tvSex.setText("男");
		} else {
			tvSex.setText("女");
		}
		tvPhone.setText(CurrentUserInfo.getUserInfo().getPhoneNum());
		tvArea.setText(CurrentUserInfo.getUserInfo().getRegion());

		// 心情文字超过9个字时换行显示
		String mood = "";
		if (StringUtil.isStrEmpty(CurrentUserInfo.getUserInfo().getSigniture())) {
		} else {
			mood = CurrentUserInfo.getUserInfo().getSigniture();
		}
		// Only one break is inserted after the ninth character. For example, 12 characters
		// "abcdefghijkl" become "abcdefghi\njkl", and a 30-character mood still gets a single
		// break.
		if (mood.length() > 9) {
			mood = mood.substring(0, 9) + "\n" + mood.substring(9, mood.length());
		}

		tvQianming.setText(mood);

		// 设置用户头像

		filepath = new StringBuilder();
		// The cache directory path is created on disk if it does not exist yet.
		filepath.append(ApplicationGlobalInfo.instance().getApplicationContext().getCacheDir()
				.toString()).append('/');
		File file = new File(filepath.toString());
		if (!file.exists()) {
			file.mkdirs();
		}

		ImageName = CurrentUserInfo.getUserInfo().getPhoneNum();
		// An empty phone number falls back to "111" before hashing. If MD5 throws, ImageName stays
		// the raw phone number without ".jpg".
		if (StringUtil.isStrEmpty(ImageName)) {
			ImageName = "111";
		}

		try {
			ImageName = ApplicationUtil.getInstance().MD5(ImageName) + ".jpg";
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		// Shows the default head for "1" or "0". Other sex values keep whatever image the layout
		// gives.
		if (CurrentUserInfo.getUserInfo().getSex() != null) {
			if (CurrentUserInfo.getUserInfo().getSex().equals("1")) {
				userIcon.setImageDrawable(this.getResources().getDrawable(
						R.drawable.default_friend_head_m_s));
			} else if (CurrentUserInfo.getUserInfo().getSex().equals("0")) {
				userIcon.setImageDrawable(this.getResources().getDrawable(
						R.drawable.default_friend_head_w_s));
			}
		}

		// When an icon URL is set, ImageManager2 loads it at small-head size over the default set
		// just above.
		if (CurrentUserInfo.getUserInfo().getIcon() == null) {

		} else {

			ImageManager2.from(this).displayImage(userIcon,
					CurrentUserInfo.getUserInfo().getIcon(), -1, Constants.small_head_width,
					Constants.small_head_height);

		}

	}

	@Override
	public void onClick(final View v) {

		switch (v.getId()) {
			case R.id.welcome_btn_back:
				finish();
				break;
			// 点击修改名字
			case R.id.setup_my_info_layout_name:
				// Each edit row passes the field key ("name", "sex", "region", "mood") and its
				// current value. It then finishes this activity rather than waiting for a result.
				Intent intent1 = new Intent(this, EditInfoAct.class);
				intent1.putExtra("valueType", "name");
				intent1.putExtra("oldValue", CurrentUserInfo.getUserInfo().getUserName());
				this.startActivity(intent1);
				this.finish();
				break;
			// 点击修改性别
			case R.id.setup_my_info_layout_sex:
				Intent intent2 = new Intent(this, EditInfoAct.class);
				intent2.putExtra("valueType", "sex");
				intent2.putExtra("oldValue", CurrentUserInfo.getUserInfo().getSex());
				this.startActivity(intent2);
				this.finish();
				break;
			// 点击修改地区
			case R.id.setup_my_info_layout_area:
				Intent intent3 = new Intent(this, EditInfoAct.class);
				intent3.putExtra("valueType", "region");
				intent3.putExtra("oldValue", CurrentUserInfo.getUserInfo().getRegion());
				this.startActivity(intent3);
				this.finish();
				break;
			// 点击修改签名
			case R.id.setup_my_info_layout_qianming:
				Intent intent4 = new Intent(this, EditInfoAct.class);
				intent4.putExtra("valueType", "mood");
				intent4.putExtra("oldValue", CurrentUserInfo.getUserInfo().getSigniture());
				this.startActivity(intent4);
				this.finish();
				break;
			// 点击查看大头像
			case R.id.setup_my_info_usericon:
				// 加载大头像布局
				final LayoutInflater factory = LayoutInflater.from(this);
				final View imgEntryView = factory.inflate(R.layout.dialog_photo_entry, null);
				// 对话框
				final AlertDialog dialog = new AlertDialog.Builder(this).create();
				// 展示大头像
				ImageView img = (ImageView) imgEntryView.findViewById(R.id.large_image);

				// With no icon URL, the large view falls back to the sex-based default. Otherwise
				// the URL is loaded at large-head size.
				if (CurrentUserInfo.getUserInfo().getIcon() == null) {
					if ("1".equals(CurrentUserInfo.getUserInfo().getSex())) {
						img.setBackgroundDrawable(this.getResources().getDrawable(
								R.drawable.default_friend_head_m));
					} else if ("0".equals(CurrentUserInfo.getUserInfo().getSex())) {
						img.setBackgroundDrawable(this.getResources().getDrawable(
								R.drawable.default_friend_head_w));
					}
				} else {
					ImageManager2.from(this).displayImage(img,
							CurrentUserInfo.getUserInfo().getIcon(), -1, Constants.large_head_width,
							Constants.large_head_width);
				}

				// 展示在dialog中
				dialog.setView(imgEntryView);
				dialog.show();

				// 点击图片消失
				imgEntryView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(final View paramView) {
						dialog.cancel();
					}
				});
				break;
			// 点击修改头像
			case R.id.setup_myinfo_layout_userimage:
				selectLocalImage();
				break;

			default:
				break;
		}
	}

	/**
	 * Offers gallery (index 0), camera (index 1) and cancel (index 2). Cancel has no branch, so
	 * the dialog just closes.
	 */
	protected void selectLocalImage() {
		final CharSequence[] items = { "手机相册", "手机拍照", "取消" };

		final AlertDialog dlg = new AlertDialog.Builder(this)
				.setTitle("真实照片以便TA识别你").setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int item) {
						// A new timestamped path is assigned for every choice, cancel included.
						// The camera and the later save of the crop both use it.
						mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
						// item是所选项在items数组中的下标,相册为0,拍照为1
						if (item == 1) {
							final String status = Environment.getExternalStorageState();
							if (status.equals(Environment.MEDIA_MOUNTED)) {// 判断是否有存储卡
								// mkdir creates only the final Camera level, not missing parents.
								PHOTO_DIR.mkdir();// 创建照片的存储目录
								final Intent intentFromCapture = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								// 这样就将文件的存储方式和uri指定到了Camera应用中
								intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(mCurrentPhotoFile));
								// The camera writes the full image into mCurrentPhotoFile. The
								// returned intent is not read; the file is what gets cropped.
								startActivityForResult(intentFromCapture, REQUEST_CAMERA);
							} else {
								Toast.makeText(MyBasicInfoAct.this, "手机没有存储卡！", Toast.LENGTH_SHORT)
										.show();
							}

						} else if (item == 0) {
							final String status = Environment.getExternalStorageState();
							if (status.equals(Environment.MEDIA_MOUNTED)) {// 判断是否有存储卡
								final Intent intent = new Intent(Intent.ACTION_PICK, null);
								intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										IMAGE_UNSPECIFIED);
								// The picked image's content URI comes back in the result intent
								// and is sent on to the crop.
								startActivityForResult(intent, PHOTO_ZOOM);
							} else {
								Toast.makeText(MyBasicInfoAct.this, "手机没有存储卡！", Toast.LENGTH_SHORT)
										.show();
							}
						}
					}
				}).create();
		dlg.show();
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled gallery pick, capture or crop returns 0 here and ends the chain with no
		// upload.
		if (resultCode == NONE) {
			return;
		}

		// ==== 读取相册缩放图片
		if (requestCode == PHOTO_ZOOM) {
			this.startPhotoZoom(data.getData());
		}
		// ===== 照相机

		if (requestCode == REQUEST_CAMERA) {
			// The camera branch rebuilds the URI from mCurrentPhotoFile, which is why that path is
			// saved and restored across process death.
			this.startPhotoZoom(Uri.fromFile(mCurrentPhotoFile));
		}

		// 得到裁剪后的头像
		if (requestCode == ZOOM_RESOULT) {
			// The crop returns its bitmap in the "data" extra because startPhotoZoom set
			// return-data to true.
			final Bundle extras = data.getExtras();
			if (extras != null) {
				final Bitmap photo = extras.getParcelable("data");
				try {

					// Overwrites mCurrentPhotoFile with the cropped image at quality 100. An
					// IOException is only printed, and the upload below still runs.
					this.saveBitmap2File(photo);

				} catch (IOException e) {
					e.printStackTrace();
				}
				// 上传到后台
				final ByteArrayOutputStream out = new ByteArrayOutputStream();
				// The upload uses a separate in-memory JPEG at quality 90, Base64 encoded. It is
				// sent with the phone number and implicity_pass, and the outcome comes back
				// through bizStarted, bizSuccess, bizFailed or connectError.
				photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
				String photoString = Base64.encode(out.toByteArray());
				BizUpdateUser updateUserImg = new BizUpdateUser(this,
						BIZ_ID_UPDATE_USER_IMG, null);
				updateUserImg.updatePhoto(null, CurrentUserInfo.getUserInfo().getPhoneNum(),
						CurrentUserInfo.getUserInfo().getImplicity_pass(), photoString);
			}
		}
	}

	// 从uri得到图片地址的解析方法
	protected String getAbsoluteImagePath(final Uri uri) {
		// Queries the MediaStore DATA column for the URI and reads the first row. managedQuery
		// ties the cursor's lifetime to this activity.
		String imagePath = "";
		final String[] proj = { MediaStore.Images.Media.DATA };
		final Cursor cursor = managedQuery(uri, proj, null, null, null);

		final int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		imagePath = cursor.getString(column_index);

		return imagePath;
	}

	public void startPhotoZoom(final Uri uri) {
		// Asks the system crop activity for a 1:1 selection scaled to 320x320. The bitmap comes
		// back inside the result intent, and the result code 3 (ZOOM_RESOULT) routes it to the
		// upload branch.
		final Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");

		intent.putExtra("crop", "true");

		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);// 不仅仅是比例，是以内容为基准。
		intent.putExtra("return-data", true);

		this.startActivityForResult(intent, MyBasicInfoAct.ZOOM_RESOULT);
	}


	/**
	 * 将byte[] 转化为 bitmap对象
	 */
	public static Bitmap getPicFromBytes(final byte[] bytes, final BitmapFactory.Options opts) {
		// Null bytes give null. Null opts decode with default options.
		if (bytes != null) {
			if (opts != null) {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
			} else {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}
		} else {
			return null;
		}

	}

	/*
	 * 将inputstream 转化为byte数组
	 */
	public static byte[] readStream(final InputStream inStream) throws Exception {
		// Copies the stream in 1024-byte chunks until read returns -1, then closes both streams.
		// The caller's stream is closed too.
		final byte[] buffer = new byte[1024];
		int len = -1;
		final ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		final byte[] data = outStream.toByteArray();
		outStream.close();
		inStream.close();
		return data;
	}

	/**
	 * 保存bitmap到文件
	 * 
	 * @param bitmap
	 *            bitmap对象
	 */
	public void saveBitmap2File(final Bitmap bitmap) throws IOException {

		// 创建照片所在目录
		final File file = mCurrentPhotoFile.getParentFile();
		if (!file.exists()) {
			file.mkdirs();
		}

		File f;

		f = new File(mCurrentPhotoFile.getPath().toString());

		if (!f.exists()) {
			f.createNewFile();
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close();
		} catch (final FileNotFoundException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void bizStarted(final int bizID) {
		switch (bizID) {
			case BIZ_ID_UPDATE_USER_IMG:
				// The dialog created here is the one bizSuccess, bizFailed and connectError
				// cancel, so those callbacks expect bizStarted to have run first.
				progress = ViewerUtil.getProgressDialog(this, "正在为您更新资料...");
				progress.show();
				break;
		}

	}

	@Override
	public void bizSuccess(final int bizID, final BizModel model) {
		switch (bizID) {
			case BIZ_ID_UPDATE_USER_IMG:
				progress.cancel();
				final BizUpdateUserModel updateUserModel = (BizUpdateUserModel) model;
				// An empty photo URL leaves the user record unchanged and shows no message, though
				// the progress dialog is already cancelled.
				if (!StringUtil.isStrEmpty(updateUserModel.getPhotoUrl())) {

					CurrentUserInfo.getUserInfo().setIcon(updateUserModel.getPhotoUrl());
					// The new icon URL is stored in the in-memory user and written to the local
					// database before the small icon is reloaded from it.
					SQLiteDBManager.getInstance().addUser(CurrentUserInfo.getUserInfo());

					if (CurrentUserInfo.getUserInfo().getIcon() == null) {

					} else {

						ImageManager2.from(this).displayImage(userIcon,
								CurrentUserInfo.getUserInfo().getIcon(), -1,
								Constants.small_head_width, Constants.small_head_height);

					}

					ViewerUtil.showTipDialog(this, "上传头像成功");
				}
				break;
		}

	}

	@Override
	public void bizFailed(final int bizID, final BizErrorModel erorr) {
		switch (bizID) {
			case BIZ_ID_UPDATE_USER_IMG:
				progress.cancel();
				break;
		}
	}

	@Override
	public void connectError(final int bizID, final ConnectionError erorr) {
		// Unlike the other callbacks, this one does not check bizID before cancelling the dialog
		// and showing the network error.
		progress.cancel();
		ViewerUtil.showTipDialog(this, "网络连接错误！");
	}

	private String getPhotoFileName() {
		final Date date = new Date(System.currentTimeMillis());
		// The quoted 'IMG' is a literal, so names take the form IMG_yyyyMMdd_HHmmss.jpg. Two calls
		// within the same second give the same name.
		final SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";

	}

}
