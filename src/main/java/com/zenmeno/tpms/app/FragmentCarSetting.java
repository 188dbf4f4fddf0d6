/*
 * Edits one car's nickname, brand, model and picture, taking the car record from the fragment
 * arguments. initialView fills the fields and shows the picture either from an http URL or by
 * decoding a Base64 string. Tapping the image offers gallery or camera, and onActivityResult swaps
 * in the new bitmap. On the back key, an online login with a bitmap uploads it as JPEG Base64, and
 * GetCarHandler then reloads the car list, saves the field texts and goes back. Offline or without
 * a bitmap, the fields are saved locally through updateCarData. mCarImageBitmap and the three
 * EditTexts are shared by all these paths.
 */
package com.zenmeno.tpms.app;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.zenmeno.tpms.utility.BaseFragment;
import com.zenmeno.tpms.utility.ReadStoreManager;
import com.zenmeno.tpms.utility.WebServiceDO;
import com.zenmeno.tpms.utility.WebServiceFunc;

import java.io.ByteArrayOutputStream;

public class FragmentCarSetting extends BaseFragment {
	/**
	 * Request codes for startActivityForResult, matched again in onActivityResult.
	 */
	public static final int RESULT_CAMERA = 2;
	public static final int RESULT_GALLERY = 1;

	/**
	 * Holds the bitmap in ivCarImage, whether decoded from a stored string, picked from the
	 * gallery or taken with the camera. It stays null when the picture is a URL or absent, and
	 * then onFragmentKeyDown skips the upload.
	 */
	private Bitmap mCarImageBitmap = null;
	private EditText mEtNick = null;
	private EditText mEtBrand = null;
	private EditText mEtModel = null;

	@Override
	protected void onFragmentResume() {
		mActivity.setCustomActionBarTitle(R.string.car_setting_title);
	}

	/**
	 * Uploads the record's current Picture string for its CarId. When the upload handler fires, it
	 * requests car list page 0 for the stored email, with a GetCarHandler for the same record. The
	 * method returns false in every case.
	 */
	public boolean UpdateImageToServer(final WebServiceDO.CarElementDO cedos, final MainActivity mActivitys) {

		final ReadStoreManager rsm = ReadStoreManager.getInstance(mActivitys);
		if (mActivitys != null) {
			WebServiceFunc mWebServiceFunc = new WebServiceFunc();
			mWebServiceFunc.uploadCarImage(mActivitys, new Handler() {

				@Override
				public void dispatchMessage(Message msg) {
					// The reload starts for any message from the upload, whatever that message
					// holds.
					super.dispatchMessage(msg);
					new WebServiceFunc().getCarList(mActivitys, new GetCarHandler(cedos), rsm.getEmail(), 0);
				}

			}, cedos.CarId, cedos.Picture, "0", rsm.getEmail());
		}
		return false;
	}

	@Override
	protected boolean onFragmentKeyDown() {
		final WebServiceDO.CarElementDO cedo = (WebServiceDO.CarElementDO) getArguments().getSerializable(GlobalParams.BUNDLE_CAR_ELEMENT_DO);
		final ReadStoreManager rsm = ReadStoreManager.getInstance(mActivity);
		if (mCarImageBitmap != null) {
			// The progress dialog is shown and dismissed around a compression that runs on the
			// calling thread.
			ProgressDialog pd = ProgressDialog.show(mActivity, "Waiting", "Processing...");
			String strImage = compressBitmapToBase64();
			pd.dismiss();
			// Any login mode other than the exact string "offline" takes the upload path.
			if (!rsm.getLoginMode().equals("offline")) {
				WebServiceFunc mWebServiceFunc = new WebServiceFunc();
				mWebServiceFunc.uploadCarImage(mActivity, new Handler() {

					@Override
					public void dispatchMessage(Message msg) {
						super.dispatchMessage(msg);
						new WebServiceFunc().getCarList(mActivity, new GetCarHandler(cedo), rsm.getEmail(), 0);
					}

				}, cedo.CarId, strImage, "0", rsm.getEmail());
			} else {
				// Offline, the image is saved locally along with the field edits;
				// uploadOtherCarSettings compresses the bitmap again itself.
				uploadOtherCarSettings(cedo);
			}
		} else {
			// Without a bitmap only the text fields are saved and Picture keeps its old value, URL
			// pictures included.
			uploadOtherCarSetting(cedo);
		}
		// Returns false on every path; only the upload path later leaves the screen, from
		// GetCarHandler.
		return false;
	}

	/**
	 * Copies the three field texts into the record and passes it to updateCarData; it does nothing
	 * until initialView has bound the fields.
	 */
	public void uploadOtherCarSetting(WebServiceDO.CarElementDO mCEDO) {
		if (mEtNick != null && mEtBrand != null && mEtModel != null) {
			String strNick = mEtNick.getText().toString();
			String strBrand = mEtBrand.getText().toString();
			String strModel = mEtModel.getText().toString();

			mCEDO.DeviceId = strNick;
			mCEDO.Brand = strBrand;
			mCEDO.Marque = strModel;
			mCEDO.Picture = mCEDO.Picture;
			mActivity.updateCarData(mCEDO);

		}
	}

	/**
	 * Like uploadOtherCarSetting, but also replaces Picture with a fresh JPEG Base64 of
	 * mCarImageBitmap, which must be non-null; the caller checks this first.
	 */
	public void uploadOtherCarSettings(WebServiceDO.CarElementDO mCEDO) {
		if (mEtNick != null && mEtBrand != null && mEtModel != null) {
			String strNick = mEtNick.getText().toString();
			String strBrand = mEtBrand.getText().toString();
			String strModel = mEtModel.getText().toString();

			mCEDO.DeviceId = strNick;
			mCEDO.Brand = strBrand;
			mCEDO.Marque = strModel;

			String strImage = compressBitmapToBase64();
			mCEDO.Picture = strImage;
			mActivity.updateCarData(mCEDO);
		}
	}

	@Override
	protected View onCreatView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View vParent = inflater.inflate(R.layout.fragment_car_setting, null);
		return vParent;
	}

	@Override
	protected void initialView(View vParent) {
		final WebServiceDO.CarElementDO cedo = (WebServiceDO.CarElementDO) getArguments().getSerializable(GlobalParams.BUNDLE_CAR_ELEMENT_DO);

		ImageView ivCarImage = (ImageView) vParent.findViewById(R.id.ivCarImage);
		ivCarImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				final Dialog dialog = showCustomDialog(R.layout.dialog_select_photo);

				((Button) dialog.findViewById(R.id.btnAlbum)).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent galleryIntent = new Intent(Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						mActivity.startActivityForResult(galleryIntent, RESULT_GALLERY);
						dialog.dismiss();
					}
				});
				((Button) dialog.findViewById(R.id.btnCamera)).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent_camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						mActivity.startActivityForResult(intent_camera, RESULT_CAMERA);
						dialog.dismiss();
					}
				});
				dialog.setCancelable(true);
				dialog.show();
			}
		});
		// A null or empty Picture leaves the layout's default image in place.
		if (cedo.Picture != null && !cedo.Picture.equals("")) {
			final ReadStoreManager rsm = ReadStoreManager.getInstance(mActivity);
			if (!rsm.getLoginMode().equals("offline")) {
				if(cedo.Picture.contains("http://")){
					// cache remote image for one week
					UrlImageViewHelper.setUrlDrawable(ivCarImage, cedo.Picture, null, 604800000L);
				}else{
					mCarImageBitmap = stringtoBitmap(cedo.Picture);
					ivCarImage.setImageBitmap(mCarImageBitmap);
				}
			} else {
				// Offline, Picture is always decoded as Base64, even when it holds a URL; decoding
				// non-image data gives a null bitmap.
				mCarImageBitmap = stringtoBitmap(cedo.Picture);
				ivCarImage.setImageBitmap(mCarImageBitmap);
			}

		}
		// The fields are bound here, so the save methods' null checks fail until initialView has
		// run.
		mEtNick = (EditText) vParent.findViewById(R.id.etName);
		mEtNick.setText(cedo.DeviceId);
		mEtBrand = (EditText) vParent.findViewById(R.id.etBrand);
		mEtBrand.setText(cedo.Brand);
		mEtModel = (EditText) vParent.findViewById(R.id.etModel);
		mEtModel.setText(cedo.Marque);
	}

	/**
	 * Encodes mCarImageBitmap as JPEG at quality 80 and returns it as Base64 with the DEFAULT
	 * flag, which wraps lines. It needs a non-null bitmap.
	 */
	public String compressBitmapToBase64() {
		String strImage = null;
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		mCarImageBitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
		strImage = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);

		return strImage;
	}

	/**
	 * Stores the record in the arguments, where initialView and onFragmentKeyDown read it back.
	 */
	public static FragmentCarSetting getInstance(WebServiceDO.CarElementDO cedo) {
		FragmentCarSetting fragment = new FragmentCarSetting();
		Bundle bundle = new Bundle();
		bundle.putSerializable(GlobalParams.BUNDLE_CAR_ELEMENT_DO, cedo);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// getView() must still return this fragment's view when the result arrives.
		ImageView ivCarImage = (ImageView) getView().findViewById(R.id.ivCarImage);
		if (data != null) {
			switch (requestCode) {

			case RESULT_GALLERY:
				if (data != null) {
					ivCarImage.setImageDrawable(null);
					// The old bitmap is recycled only after the ImageView has been cleared, so the
					// view never draws a recycled bitmap.
					if (mCarImageBitmap != null && !mCarImageBitmap.isRecycled()) {
						mCarImageBitmap.recycle();
						mCarImageBitmap = null;
					}
					Uri uriImage = data.getData();
					// getBitmapFromUri gives null on failure, which leaves the image empty and
					// makes a later save keep the old Picture.
					mCarImageBitmap = getBitmapFromUri(uriImage);
					ivCarImage.setImageBitmap(mCarImageBitmap);
				}
				break;
			case RESULT_CAMERA:
				ivCarImage.setImageDrawable(null);
				if (mCarImageBitmap != null && !mCarImageBitmap.isRecycled()) {
					mCarImageBitmap.recycle();
					mCarImageBitmap = null;
				}
				// The camera intent sets no output file, so the result carries only the small
				// bitmap in the "data" extra.
				mCarImageBitmap = (Bitmap) data.getExtras().get("data");
				ivCarImage.setImageBitmap(mCarImageBitmap);
				break;

			}
		}
	}

	/**
	 * Loads the full image through the content resolver; any error is printed and yields null.
	 */
	private Bitmap getBitmapFromUri(Uri uri) {
		Bitmap bitmap = null;
		try {
			bitmap = MediaStore.Images.Media.getBitmap(mActivity.getContentResolver(), uri);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * Decodes Base64 text to bytes and then to a Bitmap. Invalid Base64 is caught and yields null,
	 * and bytes that are not an image make BitmapFactory return null.
	 */
	public Bitmap stringtoBitmap(String string) {

		Bitmap bitmap = null;
		try {

			byte[] bitmapArray = Base64.decode(string, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/***************************************************************************
	 * class for receiver message from WebServiceFunc
	 ***************************************************************************/
	private class GetCarHandler extends Handler {
		/**
		 * The record being edited; server results are matched to it by CarId.
		 */
		private WebServiceDO.CarElementDO mCEDO;

		public GetCarHandler(WebServiceDO.CarElementDO cedo) {
			mCEDO = cedo;
		}

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (msg.obj != null) {
				WebServiceDO.CarDO cdoWeb = (WebServiceDO.CarDO) msg.obj;
				ReadStoreManager.getInstance(mActivity);
				for (WebServiceDO.CarElementDO cedo : cdoWeb.ResponseData.CarList) {
					if (mCEDO.CarId.equals(cedo.CarId)) {
						if (mEtNick != null && mEtBrand != null && mEtModel != null) {
							String strNick = mEtNick.getText().toString();
							String strBrand = mEtBrand.getText().toString();
							String strModel = mEtModel.getText().toString();

							mCEDO.DeviceId = strNick;
							mCEDO.Brand = strBrand;
							mCEDO.Marque = strModel;
							// The Picture string stored is the one the server's list reports, not
							// the local Base64.
							mCEDO.Picture = cedo.Picture;
							mActivity.updateCarData(mCEDO);
						}
						if (mActivity != null) {
							mActivity.refreshCarMenuList();
							goBackFragment();
						}
					}
				}
			}
		}
	}
}
