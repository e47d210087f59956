/*
 * Checks that ContactLookup finds a contact's display name through Robolectric's content resolver,
 * which answers only for a cursor registered under the exact phone-lookup URI.
 */
package com.c.a.a.a.g;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ContactLookupTest {
    @Test
    public void findsTheNameOfAKnownNumber() {
        Context context = RuntimeEnvironment.getApplication();
        RoboCursor alice = new RoboCursor();
        alice.setColumnNames(Collections.singletonList(PhoneLookup.DISPLAY_NAME));
        alice.setResults(new Object[][]{{"Alice"}});
        // The cursor is registered under the digits without spaces, so the lookup passes only if
        // getNameByPhone drops the spaces before building the filter URI.
        shadowOf(context.getContentResolver()).setCursor(Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, "13812345678"), alice);
        ContactLookup.getInstance().init(context);

        // The call screen passes the number grouped with spaces.
        assertEquals("Alice", ContactLookup.getInstance().getNameByPhone("138 1234 5678"));
        // RoboCursor keeps the projection it was queried with; the lookup must ask for the display
        // name column alone.
        assertArrayEquals(new String[]{PhoneLookup.DISPLAY_NAME}, alice.projection);
        // No cursor is registered for this number, and the lookup is expected to give null.
        assertNull(ContactLookup.getInstance().getNameByPhone("139 0000 0000"));
    }
}
