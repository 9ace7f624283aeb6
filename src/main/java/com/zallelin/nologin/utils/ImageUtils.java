package com.zallelin.nologin.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.zallelin.nologin.BuildConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Files of the app and the head image. All files live in the app's folder on the external storage
 * (Android/data/<package>/files). The head image is picked from the gallery (result 5002) or taken
 * with the camera (result 5001), then cropped (result 5003) into tempUri, where findHeadBitmap
 * reads it.
 */
public class ImageUtils {

	private static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/Android/data/" + BuildConfig.APPLICATION_ID + "/files/";

	/** Folder of the recorded ECG files. */
	public static final String ecgPath = ROOT + "ecg";
	/** The last screenshot, shared from the home and PPG screens. */
	public static final String shotFilePath = ROOT + "shot.jpg";
	/** Folder of the downloaded firmware; file names are appended directly. */
	public static final String UPDATEPATH = ROOT + "update/";
	/** The cropped head image. */
	public static final Uri tempUri = Uri.fromFile(new File(ROOT + "head.jpg"));

	private static final int REQUEST_CAMERA = 5001;
	private static final int REQUEST_LOCAL = 5002;
	private static final int REQUEST_CROP = 5003;

	/**
	 * A new, empty image in the shared pictures, for the camera to write into.
	 */
	public static Uri createImagePathUri(Activity activity) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis() + ".jpg");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		return activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	public static void openLocalImage(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, REQUEST_LOCAL);
	}

	public static void openCameraImage(Activity activity, Uri uri) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		activity.startActivityForResult(intent, REQUEST_CAMERA);
	}

	/**
	 * Lets the user crop src to an outputX x outputY JPEG written to dest.
	 */
	public static void cropImage(Activity activity, int outputX, int outputY, Uri src, Uri dest) {
		new File(dest.getPath()).getParentFile().mkdirs();
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(src, "image/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", outputX);
		intent.putExtra("aspectY", outputY);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra(MediaStore.EXTRA_OUTPUT, dest);
		activity.startActivityForResult(intent, REQUEST_CROP);
	}

	/**
	 * The saved head image, or null when there is none.
	 */
	public static Bitmap findHeadBitmap(Context context) {
		try {
			InputStream in = context.getContentResolver().openInputStream(tempUri);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (FileNotFoundException e) {
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Writes the bitmap as a JPEG of the given quality (0-100) to path, creating its folder, and
	 * lets the media scanner add it to the gallery.
	 */
	public static void saveBackgroundImage(Context context, String path, Bitmap bitmap, int quality)
			throws IOException {
		File file = new File(path);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} finally {
			out.close();
		}
		MediaScannerConnection.scanFile(context, new String[] { path }, null, null);
	}

	/**
	 * Same as saveBackgroundImage for a picture given as JPEG bytes, which are decoded and
	 * compressed again at the given quality.
	 */
	public static void saveBackgroundImageJPEGByte(Context context, String path, byte[] jpeg, int quality)
			throws IOException {
		Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		if (bitmap == null) {
			throw new IOException("not a picture");
		}
		saveBackgroundImage(context, path, bitmap, quality);
		bitmap.recycle();
	}
}
