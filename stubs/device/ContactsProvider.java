/*
 * install registers one instance under the contacts authority; its query ignores projection,
 * selection text and sort order and matches rows on the first selection argument alone.
 */
package device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * Stand-in for the device's contacts provider: it holds phone rows and answers a query on
 * Phone.CONTENT_URI with the rows of the contact whose id the selection argument names.
 */
public class ContactsProvider extends ContentProvider {
	private final List<String[]> phones = new ArrayList<>();

	public static ContactsProvider install() {
		return Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
	}

	public void addPhone(String contactId, String number) {
		phones.add(new String[] { contactId, number });
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		if (!Phone.CONTENT_URI.equals(uri)) {
			return null;
		}
		MatrixCursor cursor = new MatrixCursor(new String[] { Phone.CONTACT_ID, Phone.NUMBER });
		for (String[] phone : phones) {
			if (phone[0].equals(selectionArgs[0])) {
				cursor.addRow(phone);
			}
		}
		return cursor;
	}

	@Override
	public boolean onCreate() {
		return true;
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
