/*
 * Lets the signed-in user edit their profile fields and avatar, then submits them. onCreate builds
 * the views, fills them from the AccountManager's UserInfo and shows the stored avatar. Confirming
 * from the title's right button needs a chosen school; it uploads a newly picked avatar first when
 * there is one, then copies the form into userInfo and sends it, returning RESULT_OK with an
 * "edit_result" extra on success. The school list is fetched on first use and cached, and both
 * photo paths (camera then crop, or gallery with crop) end in the PHOTO_PICKED_WITH_DATA branch of
 * onActivityResult. Two overlay views, the photo menu and the school list, close on a tap on their
 * backdrop or on back.
 */
package com.ixtavio.vehiclemanager.view.activity;

import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtavio.vehiclemanager.R;
import com.ixtavio.vehiclemanager.engine.account.AccountManager;
import com.ixtavio.vehiclemanager.engine.account.AccountRequestObserver;
import com.ixtavio.vehiclemanager.engine.account.beans.SchoolInfo;
import com.ixtavio.vehiclemanager.engine.account.beans.UserInfo;
import com.ixtavio.vehiclemanager.engine.resource.Gravatar;
import com.ixtavio.vehiclemanager.engine.server.account.AccountRequest;
import com.ixtavio.vehiclemanager.engine.server.account.GetSchoolRequire;
import com.ixtavio.vehiclemanager.utils.BitmapUtils;
import com.ixtavio.vehiclemanager.utils.UILibrary;
import com.ixtavio.vehiclemanager.view.actor.CommonTitle;
import com.ixtavio.vehiclemanager.view.actor.ConfirmDialog;
import com.ixtavio.vehiclemanager.view.actor.YearPickerDialog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AccountEditActivity extends BaseActivity {

	/**
	 * Values sent back under "edit_result": 2 tells the caller the avatar changed as well, 1 that
	 * only the text fields did.
	 */
	private static final int EDIT_DETAIL_INFO = 1;
	private static final int EDIT_DETAIL_GRAVATAR = 2;
	
	/**
	 * Taken once when the activity is constructed; commitUserInfo writes the form values into this
	 * object before the update request, so it holds them even if the request fails.
	 */
	private UserInfo userInfo = AccountManager.instance().getUserInfo();
	private TextView mPhoneText;
	private EditText mClassesText;
	private EditText mMajorText;
	private EditText mNameText;
	private EditText mQQText;
	private EditText mAddressText;
	private TextView mSchoolDateText;
	private TextView mSchoolText;
	private ListView mSchoolList;
	private View mSchoolDialog;
	/**
	 * Null until a fetch returns a non-empty list, then reused so later taps skip the request; an
	 * empty result is not stored, so the next tap asks again.
	 */
	private List<SchoolInfo> mSchoolInfos;
	private EditText mStudentNoText;
	private EditText mWechatText;
	private View mPhotoDialog;
	private ImageView mGravatarImage;
	/**
	 * Non-null only after a photo was chosen in onActivityResult, which also sets
	 * mIsGravatarChanged; a non-null value makes doConfirm upload before saving the text fields.
	 */
	private Gravatar mSelectedGravatar;
	private boolean mIsGravatarChanged;
	// for photo
	private File mCurrentPhotoFile;
	/**
	 * Must be set before submitting, since commitUserInfo reads its ID and name; it comes from the
	 * stored user info in updateUserInfo or from a tap in the school list.
	 */
	private SchoolInfo mSelectedSchool;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_edit);
		initComponent();
		updateUserInfo();
		updateGravatar();
	}

	/**
	 * The camera writes its full-size shot into this folder, under a name from getPhotoFileName.
	 */
	private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
	
	// initialize
	private void initComponent() {
		CommonTitle commonTitle = (CommonTitle) findViewById(R.id.title);
		commonTitle.setTitleOnClickListener(new CommonTitle.TitleOnClickListener() {
			
			@Override
			public void onRightClicked() {
				String title = "编辑个人信息需要重新认证，确认编辑吗？";
				ConfirmDialog confirmDialog = new ConfirmDialog(AccountEditActivity.this, title, new ConfirmDialog.ClickListenerInterface() {
					@Override
					public void doConfirm() {
						// This check keeps commitUserInfo from dereferencing a null school.
						if(mSelectedSchool == null) {
							showToast("请选择学校");
						}
						else {
							showDialog("正在提交用户信息");
							// The upload's callback chains into commitUserInfo, so the progress
							// dialog shown above stays up across both requests and is closed only
							// by the last callback or by an upload failure.
							if(mSelectedGravatar != null) {
								commitGravatar();
							}
							else {
								commitUserInfo();
							}
						}
						
					}

					@Override
					public void doCancel() {
						
					}
				});
				confirmDialog.show();
			}
			
			@Override
			public void onLeftClicked() {
				finish();
			}
		});
		mPhoneText = (TextView) findViewById(R.id.account_phone_text);
		mClassesText = (EditText) findViewById(R.id.detail_classes_edit);
		mMajorText = (EditText) findViewById(R.id.detail_major_edit);
		mNameText = (EditText) findViewById(R.id.detail_name_edit);
		mQQText = (EditText) findViewById(R.id.detail_qq_edit);
		mAddressText = (EditText) findViewById(R.id.detail_address_edit);
		mSchoolDateText = (TextView) findViewById(R.id.detail_school_date_edit);
		mSchoolDateText.setText(Integer.toString(Calendar.getInstance().get(Calendar.YEAR) - 1900));
		mSchoolDateText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showYearPicker();
			}
		});
		mSchoolText = (TextView) findViewById(R.id.detail_school_edit);
		mSchoolText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mSchoolInfos == null) {
					showDialog("数据获取中");
					GetSchoolRequire getSchoolRequire = new GetSchoolRequire() {
						@Override
						public void onGetSchool(List<SchoolInfo> schoolInfos, String errorInfo) {
							dismissDialog();
							if(schoolInfos != null) {
								if(schoolInfos.isEmpty()) {
									showToast("学校列表为空");
								}
								else {
									mSchoolInfos = schoolInfos;
									showSchoolDialog();
								}
							}
							else {
								// An empty error text falls back to the generic failure message.
								if(TextUtils.isEmpty(errorInfo))
									showToast("数据获取失败");
								else 
									showToast(errorInfo);
							}
						}
					};
					(new AccountRequest()).getSchool(getSchoolRequire);
				}
				else {
					showSchoolDialog();
				}
			}
		});
		// Full-screen overlay holding the school list; a tap on the overlay itself closes it.
		mSchoolDialog = findViewById(R.id.choose_school_layout);
		mSchoolDialog.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideSchoolDialog();
			}
		});
		mSchoolList = (ListView) findViewById(R.id.choose_school_list);
		mStudentNoText = (EditText) findViewById(R.id.detail_student_no_edit);
		mWechatText = (EditText) findViewById(R.id.detail_wechat_edit);
		
		mGravatarImage = (ImageView) findViewById(R.id.account_gravatar_image);
		findViewById(R.id.detail_gravatar_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mPhotoDialog is assigned a few lines below; this works because a click can only
				// arrive after initComponent has finished.
				mPhotoDialog.setVisibility(View.VISIBLE);
				hideKeyboard(v);
			}
		});
		mPhotoDialog = findViewById(R.id.add_photo_layout);
		mPhotoDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPhotoDialog.setVisibility(View.GONE);
			}
		});
		mPhotoDialog.findViewById(R.id.take_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doTakePhoto();
				mPhotoDialog.setVisibility(View.GONE);
			}
		});
		mPhotoDialog.findViewById(R.id.pick_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doPickPhotoFromGallery();
				mPhotoDialog.setVisibility(View.GONE);
			}
		});
	}

	private void commitGravatar() {
		try {
			AccountManager.instance().uploadPhoto(mSelectedGravatar.getGravatarFile(), new AccountRequestObserver() {
				@Override
				public void onUploadPhoto(String url, String errorMessage) {
					super.onUploadPhoto(url, errorMessage);
					// Success is judged only by a non-empty url; the url itself is not kept here.
					if(!(TextUtils.isEmpty(url))) {
						commitUserInfo();
					}
					else {
						dismissDialog();
						showToast(errorMessage);
					}
				}	
			}, true);
		} catch (IOException e) {
			e.printStackTrace();
			// The progress dialog from doConfirm is closed here, because commitUserInfo, which
			// would close it, is not reached.
			dismissDialog();
			showToast("本地存储异常");
		}
	}
	
	private void commitUserInfo() {
		// School ID and name come from mSelectedSchool, which doConfirm has already checked is
		// non-null.
		userInfo.setClasses(mClassesText.getText().toString());
		userInfo.setMajor(mMajorText.getText().toString());
		userInfo.setName(mNameText.getText().toString());
		userInfo.setQQ(mQQText.getText().toString());
		userInfo.setSchoolDate(mSchoolDateText.getText().toString());
		userInfo.setSchoolID(mSelectedSchool.getSchoolID());
		userInfo.setSchoolName(mSelectedSchool.getSchoolName());
		userInfo.setStudentNo(mStudentNoText.getText().toString());
		userInfo.setWechat(mWechatText.getText().toString());
		userInfo.setUserAddress(mAddressText.getText().toString());
		AccountManager.instance().updateUserInfo(userInfo, new AccountRequestObserver() {
			@Override
			public void onUpdateUserInfo(boolean isSuccess, String errorMessage) {
				super.onUpdateUserInfo(isSuccess, errorMessage);
				dismissDialog();
				if(isSuccess) {
					Intent returnUserInfo = new Intent();
					// The flag picks which result code the caller gets; it is true only after a
					// picked or cropped image was accepted.
					if(mIsGravatarChanged)
						returnUserInfo.putExtra("edit_result", EDIT_DETAIL_GRAVATAR);
					else
						returnUserInfo.putExtra("edit_result", EDIT_DETAIL_INFO);
					setResult(RESULT_OK, returnUserInfo);
					finish();
				}
				else {
					if(TextUtils.isEmpty(errorMessage))
						showToast("信息同步失败");
					else 
						showToast(errorMessage);
				}
			}
		});	
	}
	
	private void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	public void showSchoolDialog() {
		// Names are copied in list order, so a tapped row's position is also its index in
		// mSchoolInfos in the click handler below.
		final int count = mSchoolInfos.size();
		String[] schoolNames = new String[count];
		for(int i = 0; i < count; i++) {
			schoolNames[i] = mSchoolInfos.get(i).getSchoolName();
		}
		mSchoolList.setAdapter(new ArrayAdapter<String>(this, R.layout.text_school, schoolNames));
		mSchoolList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mSelectedSchool = mSchoolInfos.get(position);
				mSchoolText.setText(mSelectedSchool.getSchoolName());
				mSchoolDialog.setVisibility(View.GONE);
			}
		});
		mSchoolDialog.setVisibility(View.VISIBLE);
		// The soft keyboard is hidden so it does not cover the overlay list.
		hideKeyboard(mSchoolDialog);
	}

	public void hideSchoolDialog() {
		mSchoolDialog.setVisibility(View.GONE);
	}
	
	private void updateUserInfo() {
		// A SchoolInfo is rebuilt from the stored ID and name, so a user who already has a school
		// can submit without reopening the list; with an empty ID, mSelectedSchool stays null.
		if(!TextUtils.isEmpty(userInfo.getSchoolID())) {
			mSelectedSchool = new SchoolInfo();
			mSelectedSchool.setSchoolID(userInfo.getSchoolID());
			mSelectedSchool.setSchoolName(userInfo.getSchoolName());
		}
		mPhoneText.setText(userInfo.getUserName());
		mClassesText.setText(userInfo.getClasses());
		mMajorText.setText(userInfo.getMajor());
		mNameText.setText(userInfo.getName());
		mQQText.setText(userInfo.getQQ());
		// Replaces the default year that initComponent put in this field.
		mSchoolDateText.setText(userInfo.getSchoolDate());
		mSchoolText.setText(userInfo.getSchoolName());
		mStudentNoText.setText(userInfo.getStudentNo());
		mWechatText.setText(userInfo.getWechat());
		mAddressText.setText(userInfo.getUserAddress());
	}

	public void showYearPicker(){
		final Calendar localCalendar = Calendar.getInstance();
		localCalendar.setTime(new Date());
		int year = localCalendar.get(Calendar.YEAR);

		new YearPickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				localCalendar.set(Calendar.YEAR, year);
				localCalendar.set(Calendar.MONTH, month);
				// Only the picked year is shown, formatted as four digits through dateToStr.
				mSchoolDateText.setText(dateToStr(localCalendar.getTime(), "yyyy"));
			}
		}, getSchoolDate(year), year, year - 10, localCalendar.get(Calendar.MONTH), localCalendar.get(Calendar.DAY_OF_MONTH)).show();
	}
	
	/**
	 * Returns the year shown in the field; empty or non-numeric text, such as "abc", leaves
	 * defaultYear unchanged.
	 */
	private int getSchoolDate(int defaultYear) {
		String schoolDate = mSchoolDateText.getText().toString();
		if(!TextUtils.isEmpty(schoolDate)) {
			try {
				defaultYear = Integer.parseInt(schoolDate);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return defaultYear;
	}
	
	public String dateToStr(Date date,String dateFormat){

		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
		return formatter.format(date);
	}
	
	// for gravatar
	private void updateGravatar() {
		String userID = AccountManager.instance().getUserID();
		final Gravatar gravatar = new Gravatar(userID);
		final Bitmap gravatarImage = gravatar.getGravatar();
		// A missing or recycled bitmap falls back to the default drawable.
		if(gravatarImage == null || gravatarImage.isRecycled()) {
			mGravatarImage.setImageResource(R.drawable.account_default_gravatar_small);
		}
		else {
			Bitmap roundGravatar = BitmapUtils.makeRoundBitmap(gravatarImage);
			mGravatarImage.setImageBitmap(roundGravatar);
		}
	}

	// request code
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private static final int CAMERA_WITH_DATA = 3023;

	protected void doTakePhoto() {
		try {
			// The path is kept in a field because the camera result carries no file, and
			// onActivityResult hands this path to doCropPhoto.
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
			Intent takePhotoIntent = getTakePickIntent(mCurrentPhotoFile);
			startActivityForResult(takePhotoIntent, CAMERA_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static Intent getTakePickIntent(File f) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		// EXTRA_OUTPUT makes the camera save to the file instead of returning the image, which is
		// why the CAMERA_WITH_DATA branch crops the file rather than reading the intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}

	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// Names differ only to the second; no colons, which shared storage refuses in file names.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyy-MM-dd HH-mm-ss");
		return dateFormat.format(date) + ".jpg";
	}

	protected void doPickPhotoFromGallery() {
		try {
			Intent intent = getPhotoPickIntent();
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The crop extras ask for a square crop, 100dp per side, returned inline as a "data" bitmap
	 * that onActivityResult reads.
	 */
	public Intent getPhotoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", UILibrary.dip2px(this, 100.0F));
		intent.putExtra("outputY", UILibrary.dip2px(this, 100.0F));
		intent.putExtra("return-data", true);
		return intent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed pick changes nothing; any earlier selection stays.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
			case PHOTO_PICKED_WITH_DATA :
				try {
					// Gallery picks and cropped camera shots both arrive here; if reading or
					// saving the bitmap throws, the exception is printed and the previous avatar
					// and flags are kept.
					Bitmap photo = data.getParcelableExtra("data");
					String userID = AccountManager.instance().getUserID();
					mSelectedGravatar = new Gravatar(userID);
					// commitGravatar later uploads the file obtained from this object, so the
					// chosen bitmap must be handed to it before the original is recycled below.
					mSelectedGravatar.updateGravatar(photo);
					Bitmap gravatarImage = BitmapUtils.makeRoundBitmap(photo);
					mGravatarImage.setImageBitmap(gravatarImage);
					mIsGravatarChanged = true;
					// The original is freed only after the round copy has been made; the view
					// keeps showing that copy.
					photo.recycle();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case CAMERA_WITH_DATA :
				// The crop is started with request code PHOTO_PICKED_WITH_DATA, so its bitmap is
				// handled by the branch above.
				doCropPhoto(mCurrentPhotoFile);
				break;
		}
	}

	protected void doCropPhoto(File f) {
		try {
			Intent intent = getCropImageIntent(Uri.fromFile(f));
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Intent getCropImageIntent(Uri photoUri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");

		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", UILibrary.dip2px(this, 100.0F));
		intent.putExtra("outputY", UILibrary.dip2px(this, 100.0F));

		intent.putExtra("return-data", true);
		return intent;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes whichever overlays are open, both if both are visible; only when
		// neither is visible does the default back handling run.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			boolean isConsumedEvent = false;
			if(mPhotoDialog.getVisibility() == View.VISIBLE) {
				mPhotoDialog.setVisibility(View.GONE);
				isConsumedEvent = true;
			}
			if(mSchoolDialog.getVisibility() == View.VISIBLE) {
				mSchoolDialog.setVisibility(View.GONE);
				isConsumedEvent =true;
			}
			if(isConsumedEvent) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
