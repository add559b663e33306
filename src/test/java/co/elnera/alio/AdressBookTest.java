/*
 * Robolectric tests for the address-book screen, run against a contacts provider with 19 fixed
 * rows and the gateway started by AppTest. The @Before step logs in, registers the provider under
 * the contacts authority and starts the screen, so every test sees the same list. The tests check
 * the formatted numbers and jumps to the first match from an initial button or typed search. They
 * also check select-all toggling and the form that sync posts: the group name plus a JSON list of
 * the checked names and numbers.
 */
package co.elnera.alio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;

import com.rey.material.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

/** Job 10: the address book. */
public class AdressBookTest extends AppTest {

    /** The phone's contacts provider, sorted by name as the phone sorts them. */
    public static class Contacts extends ContentProvider {
        /**
         * Tests address contacts by position, e.g. row 5 is 김나영, 6 is 박민수 and 7 is 최지우, so this
         * order must stay as it is.
         */
        static final String[][] ROWS = { { "anna", "01055556666" }, { "brian", "010-2222-3333" }, { "chris", "0212345678" },
                { "dave", "01011112222" }, { "emma", "01011113333" }, { "김나영", "0101234567" }, { "박민수", "+821098765432" },
                { "최지우", "+82101112222" }, { "하나1", "01000000001" }, { "하나2", "01000000002" }, { "하나3", "01000000003" },
                { "하나4", "01000000004" }, { "하나5", "01000000005" }, { "하나6", "01000000006" }, { "하나7", "01000000007" },
                { "하나8", "01000000008" }, { "하나9", "01000000009" }, { "하나10", "01000000010" }, { "하나11", "01000000011" } };

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Every query returns all rows in the same three columns, whatever uri, projection,
            // selection or sort order is asked for.
            MatrixCursor cursor = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER, "account_type_and_data_set" });
            for (String[] row : ROWS) {
                cursor.addRow(new Object[] { row[0], row[1], "com.google" });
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
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private NewAlida_AdressBook book;
    private ListView list;

    @Before
    public void openBook() {
        logIn();
        // Registered before the screen starts, because the first test reads the list right after
        // start without waiting.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        book = start(NewAlida_AdressBook.class, new Intent());
        list = book.findViewById(R.id.lv_adressbook);
    }

    @Test
    public void contactsAreListedWithTheirNumbersFormatted() {
        // Examples of the expected forms: 01055556666 becomes 010-5555-6666, 0212345678 becomes
        // 021-234-5678, 0101234567 becomes 010-123-4567, and +821098765432 becomes 010-9876-5432.
        assertEquals(Arrays.asList("010-5555-6666", "010-2222-3333", "021-234-5678", "010-1111-2222", "010-1111-3333",
                "010-123-4567", "010-9876-5432", "010-111-2222"), book.number_list.subList(0, 8));
        assertEquals(19, list.getAdapter().getCount());
    }

    private void jumpsTo(int row) throws Exception {
        // Scrolling settles on the main looper, so this polls through waitFor, which fails after
        // 15 seconds.
        waitFor(() -> list.getFirstVisiblePosition() == row);
    }

    @Test
    public void initialButtonsAndTypingJumpToTheFirstMatch() throws Exception {
        // tv_book_text2 is expected to bring row 5 (김나영) to the top, tv_book_text16 row 0 (anna)
        // and tv_book_text11 row 7 (최지우).
        click(book, R.id.tv_book_text2);
        jumpsTo(5);
        click(book, R.id.tv_book_text16);
        jumpsTo(0);
        click(book, R.id.tv_book_text11);
        jumpsTo(7);
        ((EditText) book.findViewById(R.id.et_adress)).setText("ㅁㅅ");
        jumpsTo(6);
        ((EditText) book.findViewById(R.id.et_adress)).setText("김ㄴ");
        jumpsTo(5);
        click(book, R.id.tv_book_text12);
        // tv_book_text12 is expected to match no contact and show this toast.
        assertEquals("찾으시는 초성이 없습니다.", ShadowToast.getTextOfLatestToast());
    }

    private Map<String, String> sync(String group) throws Exception {
        click(book, R.id.tv_adress_text1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_sync)).setText(group);
        dialog.findViewById(R.id.tv_sync_text4).performClick();
        // The screen finishing shows that the sync reply has been handled, and only then are the
        // toast and the recorded request checked.
        waitFor(book::isFinishing);
        assertEquals("동기화 완료", ShadowToast.getTextOfLatestToast());
        // The last recorded request is the sync form, as a map from field name to value.
        return gateway.requests.get(gateway.requests.size() - 1);
    }

    @Test
    public void checkedContactsSyncUnderTheGroupName() throws Exception {
        click(book, R.id.tv_adress_text1);
        assertEquals("선택된 연락처가 없습니다.", ShadowToast.getTextOfLatestToast());
        click(book, R.id.tv_adress_text2);
        // The same button toggles all rows: the first click checks every contact, the second
        // clears them all.
        assertTrue(book.contact_check.stream().allMatch(c -> c));
        click(book, R.id.tv_adress_text2);
        assertTrue(book.contact_check.stream().noneMatch(c -> c));
        shadowOf(list).performItemClick(5);
        shadowOf(list).performItemClick(6);

        Map<String, String> request = sync("친구");
        assertEquals("친구", request.get("group"));
        // Only checked rows are sent, in list order. +821098765432 is sent as 01098765432, while
        // 0101234567 is sent as stored, without dashes.
        assertEquals("[{\"name\":\"김나영\",\"number\":\"0101234567\"},{\"name\":\"박민수\",\"number\":\"01098765432\"}]",
                request.get("list"));
    }

    @Test
    public void emptyGroupNameSyncsAsUnnamed() throws Exception {
        shadowOf(list).performItemClick(0);
        // Idling the main looper lets the list redraw, so the row's checkbox shows the new state.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.cb_contactlist_check)).isChecked());
        // An empty group name is sent as 미지정.
        assertEquals("미지정", sync("").get("group"));
    }
}
