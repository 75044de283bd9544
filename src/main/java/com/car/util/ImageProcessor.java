/*
 * Shrinks pictures by subsampled decoding and JPEG re-encoding at quality 80, converts bitmaps to
 * and from Base64 text, and frees bitmaps. compress() works in place on the fixed temporary file.
 * compress(int, String) leaves its source picture alone and turns the reduced bitmap by the EXIF
 * angle from readPictureDegree. Results come back in SoftReference wrappers, which the recycle
 * overloads can unwrap and free. Exceptions are caught and printed instead of thrown.
 */
package com.car.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;

public class ImageProcessor {
	public static final String DIRECTORY_PATH = "/sdcard/.city_fire";
	/**
	 * compress() both reads and overwrites this file, so after it returns the file holds the
	 * reduced JPEG.
	 */
	public static final String TEMP_FILE_PATH = "/sdcard/.city_fire/temp_photo.jpg";

	/**压缩图片*/
	public static SoftReference<Bitmap> compress() {
		Bitmap bitmap = null;
		FileOutputStream fos2 = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The decoder subsamples each side, and Android rounds a non-power-of-two factor down.
			// So 7 acts as 4, and a 4000x3000 picture decodes to 1000x750.
			options.inSampleSize = 7;
			bitmap = BitmapFactory.decodeFile(TEMP_FILE_PATH, options);
			// Opening the stream truncates the file, so the decode above must come first; swapping
			// the two steps would decode an empty file.
			fos2 = new FileOutputStream(TEMP_FILE_PATH);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos2);
			fos2.flush();
			// Closing before the re-decode gets every written byte into the file; the second close
			// in finally then does nothing.
			closeOutputStream(fos2);
			recycle(bitmap);
			bitmap = BitmapFactory.decodeFile(TEMP_FILE_PATH);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeOutputStream(fos2);
		}
		System.out.println("image --> compress+++++++++");
		return new SoftReference<Bitmap>(bitmap);
	}

	/**
	 * 根据路径处理图片, path:图片路径, 旋转角度取自该图片
	 */
	public static SoftReference<Bitmap> compress(int options, String path) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options1 = new BitmapFactory.Options();
			options1.inSampleSize = 7;
			// Read from the picture itself, because Bitmap.compress writes no EXIF orientation
			// into the reduced copy.
			int rotateDegree = readPictureDegree(path);// 读取图片旋转角度
			System.out.println("rotateDegree: " + rotateDegree);
			bitmap = BitmapFactory.decodeFile(path, options1);
			// The reduced copy is made in memory; the picture at path (the user's own) is left as it is.
			ByteArrayOutputStream reduced = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, reduced);
			recycle(bitmap);
			// Decoding the JPEG bytes makes the returned bitmap carry the quality-80 loss, as the
			// file-based compress() does.
			bitmap = BitmapFactory.decodeByteArray(reduced.toByteArray(), 0, reduced.size());
			Matrix matrix = new Matrix();
			// The EXIF angle is clockwise, and a positive postRotate turns clockwise on screen.
			// With 90, a 1000x750 bitmap becomes 750x1000; with 0 the matrix stays identity.
			matrix.postRotate(rotateDegree);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("image --> compress+++++++++");
		return new SoftReference<Bitmap>(bitmap);
	}

	/**
	 * 读取图片属性：该图片需顺时针旋转多少度后显示正确
	 * @return degree旋转的角度
	 */
	private static int readPictureDegree(String path) throws IOException {
		// Stays 0 for a missing tag, which reads as ORIENTATION_NORMAL, and for flipped or
		// transposed orientations, since only the three pure rotations set a value.
		int degree = 0;
		ExifInterface exifInterface = new ExifInterface(path);
		int orientation = exifInterface.getAttributeInt(
				ExifInterface.TAG_ORIENTATION,
				ExifInterface.ORIENTATION_NORMAL);
		switch (orientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			degree = 90;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			degree = 180;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			degree = 270;
			break;
		}
		return degree;
	}

	/**回收图片*/
	public static void recycle(Bitmap bitmap) {
		try {
			// The null and isRecycled checks make repeated calls harmless, so the same bitmap can
			// be freed twice.
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**回收图片*/
	public static void recycle(Bitmap bitmap, int sign) {
		try {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**回收图片*/
	public static void recycle(SoftReference<Bitmap> softrefer) {
		try {
			if (softrefer != null && softrefer.get() != null
					&& !softrefer.get().isRecycled()) {
				softrefer.get().recycle();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	private static byte[] decodeInputStream(InputStream is) {
		ByteArrayOutputStream baos = null;
		byte[] bytes = null;
		try {
			byte[] bt = new byte[1024];
			baos = new ByteArrayOutputStream();
			while (true) {
				int len = is.read(bt, 0, 1024);
				if (len != -1) {
					baos.write(bt, 0, len);
					baos.flush();
				} else {
					break;
				}
			}
			bytes = baos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The caller's input stream is closed here in every case, even after a read error, and
			// must not be reused.
			closeInputStream(is);
			closeOutputStream(baos);
		}
		return bytes;
	}
	
	private static void closeInputStream(InputStream is) {
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private static void closeOutputStream(OutputStream os) {
		if (os != null) {
			try {
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**将图片转化为字符串*/
	public static String encodeBitmapToBase64(Bitmap bitmap) {
		String result = null;
		ByteArrayOutputStream baos = null;
		try {
			baos=new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80,baos);
			baos.flush();
			byte[] buffer = baos.toByteArray();
			// Base64.DEFAULT inserts a line break every 76 output characters, which the DEFAULT
			// decoding in stringtoBitmap accepts.
			result = Base64.encodeToString(buffer, Base64.DEFAULT);
			closeOutputStream(baos);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 不做解码，始终返回空引用
	 */
	public static SoftReference<Bitmap> decodeBase64ToBitmap(String base64Data) {
		Bitmap bitmap=null;
		return new SoftReference<Bitmap>(bitmap);
	}
	
	public static Bitmap stringtoBitmap(String string) {
		// 将字符串转换成Bitmap类型
		Bitmap bitmap = null;
		try {
			byte[] bitmapArray;
			// Malformed Base64 throws IllegalArgumentException, which is caught. Bytes that are no
			// image make decodeByteArray return null, so either way the result is null.
			bitmapArray = Base64.decode(string, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
    

}
