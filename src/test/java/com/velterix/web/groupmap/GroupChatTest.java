/*
 * Exercises GroupChatActivity, opened with Home's extras for the group from GroupMapBase. Messages
 * come in through chat(), which writes them into the Store, and go out through the send button.
 * Checks go through both the adapter and the visible rows. One test sends an image:
 * PushChatImgUpload's WebView uploads it, preferences hold its path, and the chat sends it. The
 * last test covers a server refusal that keeps the session and an ended session that logs out.
 */
package com.velterix.web.groupmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.velterix.web.Dialog.Chat.PushChatImgUpload;
import com.velterix.web.IntroActivity;
import com.velterix.web.List.Chat.ChatList;
import com.velterix.web.R;
import com.velterix.web.View.Chat.GroupChatActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import stubserver.Store;

/** C9: the group chat: read, send text, address one member, search, send an image and view it. */
public class GroupChatTest extends GroupMapBase {

    /** Home's chat button on the group's row. */
    GroupChatActivity openChat() {
        // These are the extras Home passes; the count goes in as the String "3", and the title
        // checked below ends with it.
        Intent home = new Intent(app(), GroupChatActivity.class)
                .putExtra("gid", group.gid).putExtra("gname", group.gname).putExtra("gcount", "3");
        return open(GroupChatActivity.class, home).get();
    }

    @Test
    public void readSendToOneMemberAndSearch() {
        chat(group, bob, "Where are you?");
        GroupChatActivity chat = openChat();
        assertEquals("Hikers Chat 3", text(chat, R.id.chatTitle));
        ListView list = chat.findViewById(R.id.listView);
        waitFor(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("Bob", text(row, R.id.youName));
        assertEquals("Where are you?", text(row, R.id.youMessage));
        // Bob's message shows a read count of 1.
        assertEquals("1", text(row, R.id.youReadCount));

        // Sending with an empty field only toasts DIALOG_CHAT_EMPTY.
        chat.findViewById(R.id.sendBtn).performClick();
        assertEquals(app().getString(R.string.DIALOG_CHAT_EMPTY), ShadowToast.getTextOfLatestToast());

        // tapping Bob's name addresses the next message to him
        row.findViewById(R.id.youName).performClick();
        TextView to = chat.findViewById(R.id.toName);
        assertEquals("Bob", to.getText().toString());
        ((EditText) chat.findViewById(R.id.messageText)).setText("Near the station");
        chat.findViewById(R.id.sendBtn).performClick();
        // The addressee label hides once the send completes, so the test waits for it as well as
        // for the second item.
        waitFor(() -> list.getAdapter().getCount() == 2 && to.getVisibility() == View.GONE);
        synchronized (store) {
            // Index 1 is the message just sent, after Bob's; the Store must record it as addressed
            // to Bob.
            Store.Chat sent = group.chat.get(1);
            assertEquals(me.email, sent.email);
            assertEquals("Near the station", sent.message);
            assertEquals(bob.email, sent.toEmail);
        }
        assertEquals("", text(chat, R.id.messageText));

        // the search keeps the matching messages and the date rows
        chat.findViewById(R.id.searchBtn).performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.searchViewLayout).getVisibility());
        ((SearchView) chat.findViewById(R.id.searchView)).setQuery("station", false);
        // Item 0 is a date row, which has an empty message; item 1 is the match.
        assertEquals("", ((ChatList) list.getAdapter().getItem(0)).get_message());
        assertEquals("Near the station", ((ChatList) list.getAdapter().getItem(1)).get_message());
        // the chat's refresh keeps the search, with a new match in it
        chat(group, bob, "At the station now");
        // Bob's new message also matches, so the filtered list grows to 3: the date row, the old
        // match and the new one.
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("", ((ChatList) list.getAdapter().getItem(0)).get_message());
        assertEquals("At the station now", ((ChatList) list.getAdapter().getItem(2)).get_message());
        chat.findViewById(R.id.closeSearchBtn).performClick();
        // Closing the search restores the full list, headed by Bob's first message.
        assertEquals("Where are you?", ((ChatList) list.getAdapter().getItem(0)).get_message());
        assertNothingInCleartext();
    }

    @Test
    public void sendAnImageAndViewIt() throws Exception {
        GroupChatActivity chat = openChat();
        chat.findViewById(R.id.imgBtn).performClick();
        // The chat is paused while the upload screen is in front and resumed after it.
        controller(chat).pause();
        PushChatImgUpload upload = started(PushChatImgUpload.class).get();

        // the page posts the picture and alerts what it stored; the dialog hears the alert, also after a new window
        popUp(upload.findViewById(R.id.webView));
        upload(upload.findViewById(R.id.webView), JPEG);
        assertTrue(upload.isFinishing());
        // The upload leaves the stored file name and an "enabled" flag in preferences for the next
        // send.
        String name = prefs().getString("user_chat_img_path", "");
        assertTrue(prefs().getBoolean("user_chat_img_path_en", false));

        controller(chat).resume();
        // On resume the image button shows frame_on, since an image is waiting to be sent.
        assertEquals(R.mipmap.frame_on, shadowOf(chat.findViewById(R.id.imgBtn).getBackground()).getCreatedFromResId());
        chat.findViewById(R.id.sendBtn).performClick();
        ListView list = chat.findViewById(R.id.listView);
        waitFor(() -> list.getChildCount() == 1);
        synchronized (store) {
            // The message's image is the upload host plus the stored path, and the Store holds a
            // file at that path.
            assertEquals("http://upload.example/CHAT/IMG/upload/" + name, group.chat.get(0).image);
            assertTrue(store.uploads.containsKey("/CHAT/IMG/upload/" + name));
        }
        // After sending, the path is reset to an empty string rather than removed.
        assertEquals("", prefs().getString("user_chat_img_path", "x"));

        View row = list.getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.me_imglayout).getVisibility());
        // Tapping one's own image opens a dialog holding the full image.
        row.findViewById(R.id.me_imageView).performClick();
        Dialog full = ShadowDialog.getLatestDialog();
        assertTrue(full.isShowing());
        assertTrue(full.findViewById(R.id.image) != null);
        assertNothingInCleartext();
    }

    /** The search puts Cy's message in the row that showed Bob's: Cy has no picture, and Bob's is not kept there. */
    @Test
    public void aSearchLeavesNoOtherSendersPictureBesideAMessage() {
        // Cy joins the group through his phone number and has no profile picture.
        Store.User cy = store.addUser("E", "cy@test.example", "Cy", "secret1!", "01055550004");
        synchronized (store) {
            bob.profileImage = "http://app-server.example/BANNER/IMG/home_family.png";
            store.addPhones(group, Collections.singletonList(cy.phone));
        }
        chat(group, cy, "Hello");
        chat(group, bob, "Where are you?");
        chat(group, cy, "Near the station");
        GroupChatActivity chat = openChat();
        ListView list = chat.findViewById(R.id.listView);
        // Waits until all three messages are in the adapter and the last one is visible, so row
        // positions can be mapped to child views.
        waitFor(() -> list.getAdapter().getCount() == 3 && list.getLastVisiblePosition() == 2);
        // Adapter position 1 is Bob's message; subtracting the first visible position gives its
        // child index, so with position 0 first it is child 1.
        View row = list.getChildAt(1 - list.getFirstVisiblePosition());
        assertEquals("Bob", text(row, R.id.youName));
        ImageView picture = row.findViewById(R.id.profileImageView);
        // Waits until Bob's loaded picture has replaced the default R.mipmap.one.
        waitFor(() -> picture.getDrawable() != null && shadowOf(picture.getDrawable()).getCreatedFromResId() != R.mipmap.one);

        chat.findViewById(R.id.searchBtn).performClick();
        ((SearchView) chat.findViewById(R.id.searchView)).setQuery("station", false);
        // Runs the main-thread work queued by the query, so the filtered rows are bound.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Near the station", text(row, R.id.youMessage));
        // The same row view now shows Cy's message and must fall back to the default picture, not
        // keep Bob's.
        assertEquals(R.mipmap.one, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void serverMessagesShowAndAnEndedSessionLogsOut() {
        chat(group, bob, "Hi");
        GroupChatActivity chat = openChat();
        ListView list = chat.findViewById(R.id.listView);
        waitFor(() -> list.getChildCount() == 1);

        // the group is gone: the server's reason shows, the user stays logged in
        synchronized (store) {
            // Once the group is removed, the next send is refused with the server's reason while
            // the session stays.
            store.groups.remove(group);
        }
        ((EditText) chat.findViewById(R.id.messageText)).setText("Hello?");
        chat.findViewById(R.id.sendBtn).performClick();
        waitFor(() -> "You are not a member of this group.".equals(alert()));
        assertTrue(prefs().getBoolean("isLogin", false));

        // the session has ended: its message shows and the app logs out
        synchronized (store) {
            // Removing this user ends the session: the next send must restart Intro, show the
            // server's message and clear isLogin.
            store.users.remove(me.id);
        }
        chat.findViewById(R.id.sendBtn).performClick();
        startedIntent(IntroActivity.class.getName());
        assertEquals("Your session has ended. Please log in again.", alert());
        assertFalse(prefs().getBoolean("isLogin", true));
    }
}
