package com.baidu.sharesdk;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLConnection;

/**
 * Lends the mail app the picture that BaiduSocialShare.sendEmail writes to the app's files folder,
 * read-only, through a content:// address that the share Intent grants, so the file itself stays
 * private. The app declares it with the authority "<package>.sharefiles", as the manifest does.
 */
public class ShareFileProvider extends ContentProvider {

    public static Uri getUri(Context context, String fileName) {
        return new Uri.Builder().scheme("content").authority(context.getPackageName() + ".sharefiles")
                .appendPath(fileName).build();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Only a file directly inside the files folder is lent. */
    private File getFile(Uri uri) throws FileNotFoundException {
        try {
            File dir = getContext().getFilesDir().getCanonicalFile();
            File file = new File(dir, String.valueOf(uri.getLastPathSegment())).getCanonicalFile();
            if (dir.equals(file.getParentFile()) && file.isFile()) {
                return file;
            }
        } catch (IOException e) {
            // reported below
        }
        throw new FileNotFoundException(uri.toString());
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(getFile(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file;
        try {
            file = getFile(uri);
        } catch (FileNotFoundException e) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        cursor.addRow(new Object[] {file.getName(), file.length()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String type = URLConnection.guessContentTypeFromName(String.valueOf(uri.getLastPathSegment()));
        return type == null ? "application/octet-stream" : type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
