/*
 * Shows the signed-in user's profile as a list of label/value rows. Above the rows is a header
 * with achievement badges and a photo grid. In view mode the rows include certificate upload
 * status and photos open full screen. The right title button opens a new edit-mode copy of this
 * screen. In edit mode rows open editors, photos can be added, replaced or deleted, and a
 * certificate footer starts uploads. Every picker click records what to upload in
 * currentPhotoIndex, uploadImageType and uploadCardType before selectPhoto(), and didSelectPic
 * reads them back when the base class delivers the bitmap. onResume rebuilds the rows from the
 * cached user so edits made on other screens appear.
 */
package com.jalvitix.carcar.ui.im;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorridex.carcar.Profile;
import cn.dorridex.carcar.User;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalvitix.carcar.R;
import com.jalvitix.carcar.common.BasePhotoPickActivity;
import com.jalvitix.carcar.common.ImageScanerActivity;
import com.jalvitix.carcar.db.DBManager;
import com.jalvitix.carcar.model.ScanImageType;
import com.jalvitix.carcar.ui.constant.Sex;
import com.jalvitix.carcar.ui.im.adapter.IMProfilePhotoAdapter;
import com.jalvitix.carcar.ui.im.model.VerifyPhoneType;
import com.jalvitix.carcar.ui.usermanage.RegistSuccessActivity;
import com.jalvitix.carcar.util.DateUtil;
import com.jalvitix.carcar.util.ImageUtil;
import com.jalvitix.carcar.util.MemoryCache;
import com.jalvitix.carcar.webservice.BaseRequest;
import com.jalvitix.carcar.webservice.BaseResponse;
import com.jalvitix.carcar.webservice.KError;
import com.jalvitix.carcar.webservice.Request.UserAttachImageRequest;
import com.jalvitix.carcar.webservice.Request.UserPhotoDeleteRequest;
import com.jalvitix.carcar.webservice.Request.UserProfileUpdateRequest;
import com.jalvitix.carcar.webservice.Request.UserUploadCertificateRequest;
import com.jalvitix.carcar.webservice.Response.QueryUserResponse;
import com.jalvitix.carcar.webservice.WebServiceManager;

import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IMProfileActivity extends BasePhotoPickActivity {
	/**
	 * Each row is a one-entry map from label to value, and code reads it with
	 * keySet()/values().toArray()[0]. A row with more than one entry would give an arbitrary label
	 * or value. Values may be null.
	 */
	private List<Map<String, String>> mProfileList = new ArrayList<Map<String, String>>();
	/**
	 * Photo names in the order they appear in the grid, parsed from the profile's ";"-separated
	 * pics string.
	 */
	private List<String> mPhotos = new ArrayList<String>();

	private ListView mListView;
	private GridView photoGridView;
	private IMProfileCertificateView certificateView;
	private ProfileInfoAdapter profileInfoAdapter;
	private IMProfilePhotoAdapter gridAdapter;
	/**
	 * -1 means the next user photo upload adds a new photo. Otherwise it is the mPhotos index
	 * being replaced or deleted.
	 */
	private int currentPhotoIndex = -1;
	private boolean isEdit;
	private LinearLayout achieveLayout;
	private View achieveView;
	private List<String> achieveList = new ArrayList<String>();

	/**
	 * uploadCard and uploadUser are the two values of uploadImageType. They choose between a
	 * certificate upload and a user photo upload in didSelectPic.
	 */
	static final int uploadCard = 1;
	static final int uploadUser = 2;
	private int uploadImageType;
	private IMProfileCertificateView.CardType uploadCardType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_improfile);
		initTitleBar();
		// In edit mode the title's right item is removed, so the button that opens this edit
		// screen is not offered on the edit screen itself.
		isEdit = getIntent().getBooleanExtra("edit", false);
		if (isEdit) {
			commonTitleView.setRightItem(null);
		}
		// Always an ArrayList, from either the extra or the fallback below, which is what makes
		// the cast in rightBtnClick hold.
		achieveList = getIntent().getStringArrayListExtra("achieve_list");
		if (achieveList == null) achieveList = new ArrayList<String>();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshUI();
	}

	/**
	 * Needs initView to have created the adapters and, in edit mode, certificateView. onCreate
	 * runs before onResume, so both exist here. Edit mode adds every editable row even when its
	 * value is null. View mode skips null fields and adds certificate status rows instead.
	 */
	private void refreshUI() {
		mProfileList.clear();
		User user = MemoryCache.getInstance().getUser();
		Profile profile = user.getProfile();
		if (isEdit) {
			certificateView.updateImages(profile);
		}

		Map<String, String> map = new HashMap<String, String>();
		if (isEdit || profile.getNick_name() != null) {
			map.put("昵称", profile.getNick_name());
			mProfileList.add(map);
		}

		Map<String, String> idMap = new HashMap<String, String>();
		// The 转转号 row is added in both modes and is never editable; the list click handler ignores
		// it.
		idMap.put("转转号", user.getZhuanzhuan_id());
		mProfileList.add(idMap);

		Map<String, String> sexMap = new HashMap<String, String>();
		if (isEdit || profile.getSex() != null) {
			// An unset sex is kept as null, which edit mode shows as "未填".
			sexMap.put(
					"性别",
					profile.getSex() == null ? null : profile.getSex().intValue() == Sex.Man.getValue() ? Sex.Man
							.getStrValue() : Sex.Woman.getStrValue());
			mProfileList.add(sexMap);
		}

		if (isEdit || profile.getHometown() != null) {
			map = new HashMap<String, String>();
			map.put("家乡", profile.getHometown());
			mProfileList.add(map);
		}
		Map<String, String> birthdayMap = new HashMap<String, String>();
		// In view mode a birthday of 0 counts as unset and its row is hidden, the same as null.
		if (isEdit
				|| (profile.getBirthday() != null && profile.getBirthday()
						.intValue() != 0)) {
			String birthdayString = DateUtil.dateStringFromMiles(
					profile.getBirthday(), "yyyy-MM-dd");
			birthdayMap.put("生日", birthdayString);
			mProfileList.add(birthdayMap);
		}

		if (isEdit || profile.getSchool() != null) {
			map = new HashMap<String, String>();
			map.put("学校", profile.getSchool());
			mProfileList.add(map);
		}

		if (isEdit || profile.getSignature() != null) {
			map = new HashMap<String, String>();
			map.put("个性签名", profile.getSignature());
			mProfileList.add(map);
		}

		if (isEdit) {
			map = new HashMap<String, String>();
			// Null and "" both show the 未绑定 placeholder instead of an empty number.
			if (profile.getPhone() == null || profile.getPhone().equals("")) {
				map.put("手机号", "未绑定");
				mProfileList.add(map);
			} else {
				map.put("手机号", profile.getPhone());
				mProfileList.add(map);
			}
		}

		if (isEdit || profile.getJob() != null) {
			map = new HashMap<String, String>();
			map.put("职业", profile.getJob());
			mProfileList.add(map);
		}

		// Certificate status rows appear only in view mode; edit mode shows the certificate footer
		// instead.
		if (!isEdit) {
			map = new HashMap<String, String>();
			if (profile.getDriving_licence() != null) {
				map.put("驾驶证", "已上传");
			} else {
				map.put("驾驶证", "未上传");
			}
			mProfileList.add(map);
			map = new HashMap<String, String>();
			if (profile.getCar_licence() != null) {
				map.put("行驶证", "已上传");
			} else {
				map.put("行驶证", "未上传");
			}
			mProfileList.add(map);
			map = new HashMap<String, String>();
			if (profile.getIdentify_card() != null) {
				map.put("身份证", "已上传");
			} else {
				map.put("身份证", "未上传");
			}
			mProfileList.add(map);
		}

		// "a;b" becomes ["a", "b"]. When pics is null or empty the existing mPhotos are left as
		// they are.
		if (profile.getPics() != null && profile.getPics().length() > 0) {
			String[] pics = profile.getPics().split(";");
			mPhotos.clear();
			mPhotos.addAll(Arrays.asList(pics));
		}

		profileInfoAdapter.notifyDataSetChanged();
		gridAdapter.notifyDataSetChanged();
	}

	private void initView() {
		profileInfoAdapter = new ProfileInfoAdapter();
		mListView = (ListView) findViewById(R.id.listView);
		// The header holds the achievement strip and the photo grid. It is added to the list as a
		// non-selectable header, which still occupies list position 0.
		View photoView = LayoutInflater.from(IMProfileActivity.this).inflate(
				R.layout.profile_list_header, null);
		achieveView = photoView.findViewById(R.id.horizontal_scrollview);
		achieveLayout = (LinearLayout) photoView
				.findViewById(R.id.horizontal_layout);
		achieveLayout.removeAllViews();
		// Adds one badge image per achievement name, each loaded from the URL WebServiceManager
		// builds for that name.
		for (int i = 0; i < achieveList.size(); i++) {
			View horizontal_item = LayoutInflater.from(IMProfileActivity.this)
					.inflate(R.layout.horizontal_view_item, null);
			ImageView achieve = (ImageView) horizontal_item
					.findViewById(R.id.achieve);
			ImageLoader
					.getInstance()
					.displayImage(
							WebServiceManager.getImageUrl(
									achieveList.get(i)), achieve);
			achieveLayout.addView(horizontal_item);
		}
		photoGridView = (GridView) photoView
				.findViewById(R.id.photo_grid_view);
		photoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (isEdit) {
					// In edit mode the grid adapter has an add cell (setHasAdd(isEdit)). Any
					// position past the last photo is that cell, so it picks a new photo with
					// index -1.
					if (position >= mPhotos.size()) {
						currentPhotoIndex = -1;
						uploadImageType = uploadUser;
						selectPhoto();
					} else {
						// Choice 0 replaces the clicked photo through the picker and choice 1
						// deletes it on the server. clickedPosition is captured because position
						// is not final.
						String[] items = { "修改", "删除" };
						final int clickedPosition = position;
						new AlertDialog.Builder(IMProfileActivity.this)
								.setItems(items,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												if (which == 0) {
													currentPhotoIndex = clickedPosition;
													uploadImageType = uploadUser;
													selectPhoto();
												} else if (which == 1) {
													currentPhotoIndex = clickedPosition;
													String pid = mPhotos
															.get(clickedPosition);

													UserPhotoDeleteRequest request = new UserPhotoDeleteRequest(
															MemoryCache
																	.getInstance()
																	.getUserName(),
															pid);
													WebServiceManager
															.getInstance()
															.requestAsyncHttpClient(
																	request,
																	BaseResponse.class,
																	new WebServiceManager.HttpClientListener() {

																		@Override
																		public void onHttpResponse(
																				Object response,
																				int statusCode,
																				KError error) {
																			// Only a 200 status changes local state; any other
																			// result leaves the grid and profile untouched.
																			if (statusCode == 200) {
																				mPhotos.remove(clickedPosition);
																				gridAdapter
																						.notifyDataSetChanged();
																				User user = MemoryCache
																						.getInstance()
																						.getUser();
																				Profile profile = user
																						.getProfile();
																				// Rejoins the remaining names: ["a", "b"] builds
																				// "a;b;", and the trailing ";" is cut to give "a;b".
																				// An empty list gives "".
																				StringBuilder sBuilder = new StringBuilder();
																				for (String photo : mPhotos) {
																					sBuilder.append(
																							photo)
																							.append(";");
																				}
																				String picStrings = sBuilder
																						.toString();
																				if (picStrings
																						.endsWith(";")) {
																					picStrings = picStrings
																							.substring(
																									0,
																									picStrings
																											.length() - 1);
																				}
																				profile.setPics(picStrings);
																				DBManager
																						.getInstance()
																						.updateProfile(
																								profile);
																				// Broadcasts the profile-update action after the new
																				// pics value is written to the database, so
																				// receivers can reload it.
																				Intent intent = new Intent(
																						"com.jalvitix.carcar.profileupdate");
																				sendBroadcast(intent);
																			}
																		}
																	});
												}
											}
										}).setTitle("请选择").show();
					}
				} else {
					// View mode has no add cell, so position always indexes an existing photo.
					Intent intent = new Intent(IMProfileActivity.this,
							ImageScanerActivity.class);
					intent.putExtra("type", ScanImageType.URL.getIntType());
					intent.putExtra("image", mPhotos.get(position));
					startActivity(intent);
				}
			}
		});
		gridAdapter = new IMProfilePhotoAdapter(this, mPhotos);
		gridAdapter.setHasAdd(isEdit);
		photoGridView.setAdapter(gridAdapter);
		// The header and footer are added before setAdapter, which older ListView versions
		// require.
		mListView.addHeaderView(photoView, null, false);
		// The certificate footer exists only in edit mode, so certificateView stays null in view
		// mode.
		if (isEdit) {
			certificateView = new IMProfileCertificateView(IMProfileActivity.this);
			certificateView
					.setOnItemCliclListener(new IMProfileCertificateView.OnItemCliclListener() {
						@Override
						public void onItemClick(IMProfileCertificateView.CardType type) {
							// Marks the next picked bitmap as a certificate of the given type.
							uploadImageType = uploadCard;
							uploadCardType = type;
							selectPhoto();
						}
					});
			mListView.addFooterView(certificateView, null, false);
		}
		mListView.setAdapter(profileInfoAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clicks in view mode do nothing. The header and footer are non-selectable, so
				// position is always at least 1 here.
				if (isEdit) {
					// position counts the header view
					String key = (String) mProfileList.get(position - 1)
							.keySet().toArray()[0];
					if (key.equals("性别") || key.equals("转转号")) {
						// sex and id are not editable
					} else if (key.equals("手机号")) {
						// Changing the phone goes through the phone verification screen with the
						// CHANGE_PHONE type instead of the generic item editor.
						Intent intent = new Intent(IMProfileActivity.this,
								RegistSuccessActivity.class);
						intent.putExtra("type",
								VerifyPhoneType.CHANGE_PHONE.getIntVaule());
						intent.putExtra("account", MemoryCache.getInstance().getUserName());
						startActivity(intent);
					} else if (key.equals("生日")) {
						User user = MemoryCache.getInstance().getUser();
						Profile profile = user.getProfile();
						Calendar calendar = Calendar.getInstance();

						// The picker starts at the stored birthday, or at today when none is
						// stored.
						if (profile.getBirthday() != null) {
							calendar.setTimeInMillis(profile.getBirthday());
						}
						int cyear = calendar.get(Calendar.YEAR);
						int cmouth = calendar.get(Calendar.MONTH);
						int cday = calendar.get(Calendar.DAY_OF_MONTH);
						DatePickerDialog datePickerDialog = new DatePickerDialog(
								IMProfileActivity.this,
								new DatePickerDialog.OnDateSetListener() {

									@Override
									public void onDateSet(DatePicker view,
											int year, int monthOfYear,
											int dayOfMonth) {
										// Builds a yyyyMMdd string. monthOfYear is zero-based, so
										// 1990, month 0, day 5 becomes "19900105". The string is
										// then parsed back to milliseconds for the request.
										DecimalFormat dcyear = new DecimalFormat(
												"0000");
										DecimalFormat dc = new DecimalFormat(
												"00");
										StringBuilder stringBuilder = new StringBuilder();
										stringBuilder.append(dcyear.format(year))
												.append(dc.format(monthOfYear + 1))
												.append(dc.format(dayOfMonth));
										String createDate = stringBuilder.toString();
										long miles = DateUtil.dateFromString(
												"yyyyMMdd", createDate);
										UserProfileUpdateRequest birthdayRequest = new UserProfileUpdateRequest(
												MemoryCache.getInstance()
														.getUserName());
										birthdayRequest.setBirthday(miles);
										showProgressDialog("更新中...");
										WebServiceManager
												.getInstance()
												.requestAsyncHttpClient(
														birthdayRequest,
														QueryUserResponse.class,
														new WebServiceManager.HttpClientListener() {

															@Override
															public void onHttpResponse(
																	Object response,
																	int statusCode,
																	KError error) {
																// On success the cached profile is updated from the
																// server's reply and the rows are rebuilt. Any other
																// outcome only shows a toast. The progress dialog is
																// dismissed in both cases.
																if (statusCode == 200
																		&& response != null) {
																	QueryUserResponse rsp = (QueryUserResponse) response;
																	User user = MemoryCache
																			.getInstance()
																			.getUser();
																	Profile profile = user
																			.getProfile();
																	DBManager
																			.getInstance()
																			.updateProfileWithResponse(
																					profile,
																					rsp);
																	refreshUI();
																} else {
																	Toast.makeText(IMProfileActivity.this, "更新失败！", Toast.LENGTH_SHORT).show();
																}
																dismissProgressDialog();
															}
														});
									}
								}, cyear, cmouth, cday);
						// Stops the picker from offering dates after today.
						datePickerDialog.getDatePicker().setMaxDate(
								System.currentTimeMillis());
						datePickerDialog.show();
					} else {
						// Every other row opens the generic editor with its label as "item". The
						// current value is sent as "content" only when it is non-null, so an unset
						// field opens empty.
						Intent intent = new Intent(IMProfileActivity.this,
								IMProfileEditItemActivity.class);
						intent.putExtra("item", key);
						if (mProfileList.get(position - 1).values().toArray()[0] != null)
							intent.putExtra("content",
									(String) mProfileList.get(position - 1)
											.values().toArray()[0]);
						startActivity(intent);
					}
				}
			}
		});
	}

	@Override
	public void rightBtnClick() {
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setMessage(R.string.edit_note).setCancelable(false)
				.setNeutralButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Intent intent = new Intent(IMProfileActivity.this,IMProfileActivity.class);
						intent.putStringArrayListExtra("achieve_list", (ArrayList<String>) achieveList);
						intent.putExtra("edit", true);
						startActivity(intent);
					}
				}).create();
	    dialog.show();
	}

	@Override
	protected void didSelectPic(Bitmap bitmap) {
		showProgressDialog("正在上传...");
		BaseRequest request;
		if (uploadImageType == uploadUser) {
			// A null original photo means the upload adds a photo; otherwise it names the photo
			// being replaced.
			String originPhoto = null;
			if (currentPhotoIndex != -1) {
				originPhoto = mPhotos.get(currentPhotoIndex);
			}
			request = new UserAttachImageRequest(
					MemoryCache.getInstance().getUserName(), originPhoto);
		} else {
			request = new UserUploadCertificateRequest(
					MemoryCache.getInstance().getUserName(),
					uploadCardType.getIntValue());
		}
		InputStream inputStream = ImageUtil.getInputStreamFromBitMap(bitmap);
		// The bitmap is sent as the "content" file part, and a successful reply is parsed as
		// QueryUserResponse.
		WebServiceManager.getInstance().uploadFileHttpClient(request,
				"content", inputStream, QueryUserResponse.class,
				new WebServiceManager.HttpClientListener() {

					@Override
					public void onHttpResponse(Object response,
							int statusCode, KError error) {
						if (statusCode == 200 && response != null) {
							QueryUserResponse rsp = (QueryUserResponse) response;
							User user = MemoryCache.getInstance().getUser();
							Profile profile = user.getProfile();
							DBManager.getInstance().updateProfileWithResponse(
									profile, rsp);
							// The photo list is rebuilt from the pics value in the updated
							// profile, so the server's reply decides the grid order.
							if (profile.getPics() != null) {
								mPhotos.clear();
								String[] pics = profile.getPics().split(";");
								// "" splits into one empty name, so an empty string adds no photo.
								if (profile.getPics().length() > 0) {
									mPhotos.addAll(Arrays.asList(pics));
								}
							}
							certificateView.updateImages(profile);
							gridAdapter.notifyDataSetChanged();
						}
						// Dismissed whatever the outcome, so a failed upload does not leave the
						// progress dialog open.
						dismissProgressDialog();
					}
				});
	}

	/**
	 * Renders mProfileList rows with the label on the left and the value on the right. The arrow
	 * is shown only in edit mode, where null values display as 未填.
	 */
	class ProfileInfoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mProfileList.size();
		}

		@Override
		public Object getItem(int position) {
			return mProfileList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return mProfileList.get(position).hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Reuses recycled row views through a ViewHolder kept in the view's tag, so
			// findViewById runs only when a row view is first inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(IMProfileActivity.this)
						.inflate(R.layout.profile_item, parent, false);
				holder = new ViewHolder();
				holder.titleView = (TextView) convertView
						.findViewById(R.id.title_text);
				holder.textContent = (TextView) convertView
						.findViewById(R.id.text_content);
				holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Map<String, String> map = mProfileList.get(position);
			holder.titleView.setText((String) map.keySet().toArray()[0]);
			if (isEdit) {
				holder.arrow.setVisibility(View.VISIBLE);
				if (map.values().toArray()[0] == null) {
					holder.textContent.setText("未填");
				} else {
					holder.textContent.setText((String) map.values().toArray()[0]);
				}
			} else {
				holder.textContent.setText((String) map.values().toArray()[0]);
				holder.arrow.setVisibility(View.GONE);
			}
			return convertView;
		}

		class ViewHolder {
			TextView titleView;
			TextView textContent;
			ImageView arrow;
		}
	}
}
