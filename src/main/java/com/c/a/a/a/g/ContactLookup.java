/*
 * A process-wide singleton. init keeps the application context, and a shared query helper turns a
 * number into a PhoneLookup filter query for one column. getNameByPhone reads the name on the
 * calling thread. loadPhotoAsync does the id lookup and bitmap decode on BackgroundRunner's single
 * worker thread, then hands the result back through a main-looper Handler. Every failure along the
 * way (empty number, no permission, no match, no photo) ends as a null result rather than an
 * exception.
 */
package com.c.a.a.a.g;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.c.a.a.a.f.Logger;
import com.flashkit.core.base.lib.util.BackgroundRunner;
import com.tm.mdr.flash.light.MainApp;

import java.io.InputStream;

/**
 * Looks up a caller in the contacts: the name by number, and the photo off the main thread.
 * Without the contacts permission, or for an unknown number, the answer is null.
 */
public class ContactLookup {
    private static final ContactLookup INSTANCE = new ContactLookup();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Stays null until init runs. resolver then falls back to MainApp's context.
     */
    private Context context;

    public interface PhotoCallback {
        void onLoaded(Bitmap photo);
    }

    public static ContactLookup getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The contact's name for the number (separators such as spaces are ignored), or null. */
    public String getNameByPhone(String number) {
        Cursor cursor = query(resolver(null), number, ContactsContract.PhoneLookup.DISPLAY_NAME);
        if (cursor == null) {
            return null;
        }
        try {
            // The projection has exactly one column, so index 0 is the display name. Only the
            // first matching row is used.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** Calls back on the main thread with the contact's photo, or null when there is none. */
    public void loadPhotoAsync(final Context context, final String number, final PhotoCallback callback) {
        BackgroundRunner.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the background thread. The context passed by the caller is preferred
                // over the one stored by init.
                final Bitmap photo = loadPhoto(resolver(context), number);
                // The callback always runs on the main thread, even when the photo is null, so it
                // may touch views directly.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoaded(photo);
                    }
                });
            }
        });
    }

    private Bitmap loadPhoto(ContentResolver resolver, String number) {
        // PhoneLookup._ID is the contact id. The first matching contact's photo is the one used.
        Cursor cursor = query(resolver, number, ContactsContract.PhoneLookup._ID);
        if (cursor == null) {
            return null;
        }
        long id;
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            id = cursor.getLong(0);
        } finally {
            // The cursor is closed before the photo stream opens, and on the early return as well.
            cursor.close();
        }
        // The photo URI is built from the contacts table URI plus the id. A null stream means the
        // contact has no photo.
        InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(resolver,
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id));
        if (in == null) {
            return null;
        }
        try {
            // decodeStream returns null for data it cannot decode, which the callback then
            // receives.
            return BitmapFactory.decodeStream(in);
        } finally {
            try {
                // A close failure is ignored because the bitmap is already decoded at this point.
                in.close();
            } catch (Exception ignored) {
            }
        }
    }

    private ContentResolver resolver(Context given) {
        // Order of preference: the given context, then the one from init, then MainApp's
        // application context.
        Context ctx = given != null ? given : context != null ? context : MainApp.getAppContext();
        return ctx.getContentResolver();
    }

    private static Cursor query(ContentResolver resolver, String number, String column) {
        // A null or empty number skips the query entirely, so both callers answer null.
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(PhoneNumberUtils.stripSeparators(number)));
        try {
            return resolver.query(uri, new String[]{column}, null, null, null);
        } catch (SecurityException e) {
            Logger.error("contacts not readable: " + e.getMessage());
            return null;
        }
    }
}
