/*
 * Serves fake contacts to the app through a content provider registered under the contacts
 * authority. add() fills two in-memory tables, one row per contact and one per number, joined by
 * the contact's id. query() picks the table by URI, keeps rows matching a single "column = value"
 * selection, and copies the requested columns into a MatrixCursor. The write methods change
 * nothing.
 */
package com.velterix.web.groups;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone's contacts, as its contacts provider holds them: the contacts table (_id, display_name,
 * has_phone_number) and the phone numbers (contact_id, data1 = number). Answers "column = value" selections.
 */
public class HostContacts extends ContentProvider {
    /**
     * Rows are maps from column name to value, so query() can project any column list; a column a
     * row lacks comes back as null.
     */
    private final List<Map<String, Object>> contacts = new ArrayList<>();
    private final List<Map<String, Object>> phones = new ArrayList<>();

    /** Registers an empty contacts provider under ContactsContract's authority. */
    static HostContacts install() {
        return Robolectric.setupContentProvider(HostContacts.class, ContactsContract.AUTHORITY);
    }

    /** A contact with its numbers written as the user typed them. */
    HostContacts add(String name, String... numbers) {
        Map<String, Object> c = new LinkedHashMap<>();
        // Ids count from 1 in the order of add() calls: the third contact gets 3.
        c.put(ContactsContract.Contacts._ID, contacts.size() + 1);
        c.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        // 1 if any number was given, else 0, as the contacts provider marks it.
        c.put(ContactsContract.Contacts.HAS_PHONE_NUMBER, numbers.length > 0 ? 1 : 0);
        contacts.add(c);
        for (String n : numbers) {
            Map<String, Object> p = new LinkedHashMap<>();
            // Ties each number row to its contact, so a "contact_id = 2" selection returns the
            // second contact's numbers.
            p.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, c.get(ContactsContract.Contacts._ID));
            p.put(ContactsContract.CommonDataKinds.Phone.NUMBER, n);
            phones.add(p);
        }
        return this;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Phone.CONTENT_URI reads the number rows; any other URI reads the contacts table.
        List<Map<String, Object>> table = uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI) ? phones : contacts;
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Map<String, Object> row : table) {
            if (selection != null) {
                // The selection is split on "=" and trimmed; selection args are ignored.
                String[] kv = selection.split("=");
                // Both sides are compared as text, so an Integer id 2 matches "2".
                if (!String.valueOf(row.get(kv[0].trim())).equals(kv[1].trim())) continue;
            }
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        // Returning true tells the platform the provider loaded and may take queries.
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
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
