package gedi;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

/**
 * Stand-in for the terminal's provider "br.com.gertec.service.listmethodsallowedprovider", which
 * tells GediApp the methods an app may use. It answers with the list set in `allowed` (a JSON
 * array of names); until one is set the list is empty and allows nothing.
 */
public class AppHostMethodsProvider extends ContentProvider {
    public static String allowed = "[]";

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        if ("ListMethodsAllowedGedi".equals(method)) {
            result.putString("return", allowed);
        }
        return result;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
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
