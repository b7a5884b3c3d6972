/*
 * Keeps the app's files in a folder tree under external storage. createDorderelStorage makes the
 * fixed subfolders, and the camera, signature, photo-resizing, database-copy and download helpers
 * read and write inside them. Names passed in are looked up first under the external storage
 * directory and, in several helpers, then as a plain path. Photos are capped in size by a two-pass
 * BitmapFactory decode (bounds first, then sampled pixels), followed by a Matrix scale and
 * rotation. Deletion walks folders recursively and removes only files, optionally only those older
 * than a date.
 */
package com.dorderel.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.dorderel.app.Company;
import com.dorderel.app.DorderelApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's files on external storage: signatures, photos and copies of the database, all under
 * the company's root folder (Company.getRootPath()).
 */
public class Storage {

    private static final String TAG = "Storage";
    private static final String DATABASE_NAME = "dorderel.db";
    private static final String FOTOS_FOLDER = "fotos";
    /**
     * Longest side, in pixels, that a stored photo keeps.
     */
    private static final int MAX_IMAGE_SIZE = 1280;
    /**
     * Subfolders made under the root by createDorderelStorage; the photos folder is shared with
     * getImageFileUri and purgeStorage through FOTOS_FOLDER.
     */
    private static final String[] FOLDERS = {"actas", "ares", "avisos", "engrases", "estudios", "firmas", FOTOS_FOLDER,
            "gesdoc", "incidencias", "mandos", "mtoPlus", "ots", "otspci", "partes", "presupuestos", "repasos"};

    private static File getRoot() {
        return new File(Environment.getExternalStorageDirectory(), Company.getRootPath());
    }

    public static void createDorderelStorage() {
        File root = getRoot();
        // The first mkdirs also creates the root. For folders that already exist mkdirs just
        // returns false, so calling this again does no harm.
        for (String folder : FOLDERS)
            new File(root, folder).mkdirs();
    }

    /**
     * A fresh database starts with empty folders.
     */
    public static void reinstallDorderelStorage() {
        // delete removes files only; the emptied folders stay, and createDorderelStorage then
        // makes any that are missing.
        delete(getRoot(), null);
        createDorderelStorage();
    }

    /**
     * A name is relative to the external storage folder, as the signature paths
     * (root + "/avisos/A...") are built.
     */
    public static File getFile(String name) {
        return new File(Environment.getExternalStorageDirectory(), name);
    }

    public static String getFileExtension(String fileName) {
        int idx = fileName.lastIndexOf('.');
        // Takes the text after the last dot, lower-cased: "IMG.JPG" gives "jpg" and "a.b.png"
        // gives "png".
        return idx < 0 ? "" : fileName.substring(idx + 1).toLowerCase(Locale.ROOT);
    }

    public static void deleteFirma(String name) {
        if (StringUtils.isEmpty(name))
            return;
        // A name with no dot, or whose only dot is its first character, gets the png extension:
        // "avisos/A0001_5" becomes "avisos/A0001_5.png".
        if (name.lastIndexOf(".") <= 0)
            name += ".png";
        File file = getFile(name);
        // Falls back to the name as an absolute or working-directory path when it is not found
        // under external storage.
        if (!file.exists())
            file = new File(name);
        file.delete();
    }

    /**
     * Deletes the customer's and both operators' signatures of one record.
     */
    public static void deleteFirmas(String prefix, String codigoOperario, int id) {
        // With prefix "A", operator "0001" and id 5, the three names are A0001_5, A0001_OP1_5 and
        // A0001_OP2_5, and deleteFirma adds .png to each.
        String base = prefix + codigoOperario;
        deleteFirma(base + "_" + id);
        deleteFirma(base + "_OP1_" + id);
        deleteFirma(base + "_OP2_" + id);
    }

    /**
     * A new file in the photos folder for the camera to write, named by type and time.
     */
    public static Uri getImageFileUri(String tipo) {
        File folder = new File(getRoot(), FOTOS_FOLDER);
        // exists is checked first because mkdirs returns false for a folder that is already there;
        // a null result tells the caller the folder could not be made.
        if (!folder.exists() && !folder.mkdirs()) {
            Log.w(TAG, "Cannot create " + folder);
            return null;
        }
        // The milliseconds in the stamp keep two photos taken in the same second from sharing a
        // name.
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.ROOT).format(new Date());
        return Uri.fromFile(new File(folder, tipo + "_" + stamp + ".jpg"));
    }

    public static Uri getUriFromPath(String path) {
        if (StringUtils.isEmpty(path))
            return null;
        File file = new File(path);
        // The text is tried first as a path in its own right, then relative to external storage;
        // null when neither exists.
        if (!file.exists())
            file = getFile(path);
        return file.exists() ? Uri.fromFile(file) : null;
    }

    public static String getRealPathFromURI(Context context, Uri uri) {
        if (uri == null)
            return null;
        // A file URI already carries the path. Other schemes are looked up in the media store's
        // DATA column, falling back to the URI's own path when the query throws or finds no row.
        if ("file".equals(uri.getScheme()))
            return uri.getPath();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst())
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        } catch (Exception e) {
            Log.w(TAG, e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return uri.getPath();
    }

    /**
     * Reads an image scaled down to about the given size; null when it cannot be read.
     */
    public static Bitmap decodeFile(File file, int width, int height) {
        if (file == null || !file.exists())
            return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight, so the sample size is chosen before
        // any pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        options.inSampleSize = getSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    private static int getSampleSize(BitmapFactory.Options options, int width, int height) {
        int sample = 1;
        if (width <= 0 || height <= 0)
            return sample;
        // Doubles the sample while one more halving still keeps both sides at or above the target.
        // A 4000x3000 image with a 1280x1280 target gives 2 (2000x1500), because 4 would give
        // 1000x750. Non-positive targets keep 1.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height)
            sample *= 2;
        return sample;
    }

    /**
     * Shrinks a photo larger than MAX_IMAGE_SIZE and turns it upright as its EXIF orientation
     * says, writing it back in place. Other files are left as they are.
     */
    public static void changeBitmapResolutionAndRotation(String fileName) {
        if (StringUtils.isEmpty(fileName))
            return;
        try {
            File file = getFile(fileName);
            if (!file.exists())
                file = new File(fileName);
            if (!file.exists())
                return;
            String path = file.getAbsolutePath();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // Non-positive bounds mean the file did not decode as an image, so it is left
            // untouched.
            if (options.outWidth <= 0 || options.outHeight <= 0)
                return;

            int degrees = getRotation(path);
            int longest = Math.max(options.outWidth, options.outHeight);
            // An upright photo already within the limit is not rewritten, so it is not re-encoded
            // and does not lose more quality.
            if (degrees == 0 && longest <= MAX_IMAGE_SIZE)
                return;

            options.inJustDecodeBounds = false;
            options.inSampleSize = getSampleSize(options, MAX_IMAGE_SIZE, MAX_IMAGE_SIZE);
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null)
                return;
            // Sampling moves only in powers of two, so the longest side can still exceed 1280.
            // This factor brings it down to exactly 1280 and is capped at 1 so small images are
            // never enlarged: the 2000x1500 sample above scales by 0.64 to 1280x960.
            float scale = Math.min(1f, (float) MAX_IMAGE_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            // Scaling comes before rotation in the matrix; a 90 or 270 turn swaps width and height
            // in the result.
            matrix.postRotate(degrees);
            Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            boolean png = "png".equals(getFileExtension(path));
            // Overwrites the file in place in the format its extension names; anything other than
            // png is written as JPEG at quality 90.
            try (OutputStream out = new FileOutputStream(file)) {
                result.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            }
            // The pixels are now upright, so the stored orientation is set to normal and readers
            // that honour EXIF do not turn the photo a second time. PNG output gets no EXIF
            // update.
            if (degrees != 0 && !png) {
                ExifInterface exif = new ExifInterface(path);
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
                exif.saveAttributes();
            }
        } catch (Exception e) {
            Log.w(TAG, e);
        }
    }

    private static int getRotation(String path) {
        try {
            // Only the three plain rotations are mapped. Mirrored orientations and unreadable
            // files give 0, so such photos are only resized.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Copies the local database into the root folder and returns the copy's path.
     */
    public static String copyDb() throws IOException {
        // The copy goes next to the root's subfolders and replaces any earlier copy of the same
        // name.
        File db = DorderelApplication.getAppContext().getDatabasePath(DATABASE_NAME);
        File root = getRoot();
        root.mkdirs();
        File copy = new File(root, DATABASE_NAME);
        copy(db, copy);
        return copy.getAbsolutePath();
    }

    private static void copy(File from, File to) throws IOException {
        // Both streams close even when a read or write throws, and the IOException reaches
        // copyDb's caller.
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0)
                out.write(buffer, 0, read);
        }
    }

    /**
     * Returns the file kept under name, downloading it from url when it is missing or when
     * overwrite is set.
     */
    public static File getOrDownloadImage(String name, String url, boolean overwrite) throws IOException {
        File file = getFile(name);
        if (file.exists() && !overwrite)
            return file;
        byte[] data = new RestClient(url).downloadFile();
        // A failed download keeps any older copy on disk and returns it, or null when there is
        // none.
        if (data == null)
            return file.exists() ? file : null;
        // The name may include subfolders that do not exist yet.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    /**
     * Deletes the photos taken before minDateCreated, or every photo when it is null.
     */
    public static void purgeStorage(Date minDateCreated) {
        delete(new File(getRoot(), FOTOS_FOLDER), minDateCreated);
    }

    private static void delete(File file, Date before) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children)
                delete(child, before);
        }
        // Children are handled before their folder, and folders themselves are never removed. When
        // a date is given, only files last modified strictly before it go.
        if (file.isFile() && (before == null || file.lastModified() < before.getTime()))
            file.delete();
    }

    public static int getVersionCode(Context context) {
        try {
            // 0 is returned when the package lookup fails for any reason.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            Log.w(TAG, e);
            return 0;
        }
    }
}
