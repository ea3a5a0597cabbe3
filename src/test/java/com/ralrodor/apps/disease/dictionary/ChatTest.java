/*
 * Drives the chat screens through Robolectric. Each test builds MainActivity, taps its imgBtn, and
 * builds whatever screen the resulting Intent names. With MainActivity.ADMIN false that screen is
 * a Chat_Room for this device. With ADMIN true it is Chat_All_Activity, whose list items open a
 * Chat_Room for one device. A fresh random ANDROID_ID per test keeps earlier conversations out of
 * view. ADMIN is a static flag shared across tests, so it is put back after each one.
 */
package com.ralrodor.apps.disease.dictionary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The health chat: a user's conversation and the admin's answers, through the database stand-in. */
public class ChatTest extends AppTestBase {
    /**
     * Random per test and written to Settings.Secure.ANDROID_ID before any activity is built; the
     * admin test looks for exactly this value among the room keys and expects it back as the
     * room_name extra.
     */
    private String deviceId;

    @Before
    public void newDevice() {
        deviceId = UUID.randomUUID().toString();
        // Must run before the first activity of the test is built, since the room found by the
        // chat button is expected under this id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
    }

    @After
    public void userBuild() {
        // ADMIN is static and outlives every activity, so without this an admin test would turn
        // the next test's chat button into the conversation list.
        MainActivity.ADMIN = false;
    }

    /** Taps imgBtn and starts the screen it asks for. */
    private static Intent chatButton() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.imgBtn.performClick();
        // getNextStartedActivity hands back the Intent the click asked for without building the
        // screen, so callers can check its component first and build the activity themselves.
        return shadowOf(main).getNextStartedActivity();
    }

    private static Chat_Room room(Intent intent) {
        Chat_Room room = Robolectric.buildActivity(Chat_Room.class, intent).setup().get();
        idle();
        return room;
    }

    private static void send(Chat_Room room, String text) {
        ((EditText) room.findViewById(R.id.edtMsg)).setText(text);
        room.findViewById(R.id.btnSend).performClick();
        idle();
    }

    /** Each message as "text@left" or "text@right". */
    private static List<String> messages(Chat_Room room) {
        ListView list = room.findViewById(R.id.lv_Msg);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView gives the adapter no row to reuse, so each position yields its
            // own row view to read.
            LinearLayout row = (LinearLayout) list.getAdapter().getView(i, null, list);
            // The mask keeps only the start/end-aware horizontal bits, so END combined with a
            // vertical gravity still reads as right. START, no horizontal gravity, or a plain
            // RIGHT without the relative bit all differ from END and read as left.
            String side = (row.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == Gravity.END ? "right" : "left";
            shown.add(((TextView) row.findViewById(R.id.txt_Msg)).getText() + "@" + side);
        }
        return shown;
    }

    @Test
    public void userConversationStartsWithTheGreetingAndShowsWhatIsSent() {
        Intent intent = chatButton();
        // With ADMIN false, the button must lead straight to the user's own Chat_Room.
        assertEquals(Chat_Room.class.getName(), intent.getComponent().getClassName());
        // The controller is kept so the screen can be paused, stopped and destroyed later in the
        // test.
        ActivityController<Chat_Room> screen = Robolectric.buildActivity(Chat_Room.class, intent).setup();
        idle();
        Chat_Room room = screen.get();
        // Before anything is sent, the conversation already holds one greeting on the left.
        assertEquals(List.of("Hello!@left"), messages(room));

        ImageButton sendButton = room.findViewById(R.id.btnSend);
        ((EditText) room.findViewById(R.id.edtMsg)).setText("   ");
        // Spaces-only text shows the ic_send_anpha_ icon. The click below is still made, but the
        // list at the check further down holds no blank message, so such text is not sent.
        assertEquals(R.drawable.ic_send_anpha_, shadowOf(sendButton.getDrawable()).getCreatedFromResId());
        sendButton.performClick();
        idle();
        ((EditText) room.findViewById(R.id.edtMsg)).setText("Is a fever of 38 C high?");
        // Once the text has a non-space character, the icon switches to ic_send_.
        assertEquals(R.drawable.ic_send_, shadowOf(sendButton.getDrawable()).getCreatedFromResId());
        sendButton.performClick();
        idle();
        assertEquals(List.of("Hello!@left", "Is a fever of 38 C high?@right"), messages(room));
        // The input field is emptied after a successful send.
        assertEquals("", ((EditText) room.findViewById(R.id.edtMsg)).getText().toString());

        shadowOf(room).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(room).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
        // Only the CLEAR_TOP bit is compared, so other flags on the Up Intent do not affect the
        // check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The same device finds its conversation again; the screen left behind no longer follows it.
        screen.pause().stop().destroy();
        Chat_Room again = room(chatButton());
        assertEquals(List.of("Hello!@left", "Is a fever of 38 C high?@right"), messages(again));
        // Thanks goes only through the new screen; the old screen's list is read afterwards to
        // show it did not pick the message up.
        send(again, "Thanks");
        assertEquals(List.of("Hello!@left", "Is a fever of 38 C high?@right"), messages(room));
    }

    @Test
    public void adminListsConversationsAndAnswersUnderTheAppName() {
        Chat_Room user = room(chatButton());
        // The user writes twice first, so the room exists with content before the admin looks for
        // it.
        send(user, "I have a headache");
        send(user, "Since two days");

        // Set after the user's screen is built, so only screens built from here on take the admin
        // path.
        MainActivity.ADMIN = true;
        Intent intent = chatButton();
        assertEquals(Chat_All_Activity.class.getName(), intent.getComponent().getClassName());
        Chat_All_Activity all = Robolectric.buildActivity(Chat_All_Activity.class, intent).setup().get();
        idle();
        ListView rooms = find(all.getWindow().getDecorView(), ListView.class).get(0);
        List<Object> keys = new ArrayList<>();
        for (int i = 0; i < rooms.getAdapter().getCount(); i++) {
            keys.add(rooms.getAdapter().getItem(i));
        }
        // If deviceId were not among the keys, indexOf would give -1 and no click could open this
        // room, so the test cannot pass.
        int mine = keys.indexOf(deviceId);
        shadowOf(rooms).performItemClick(mine);
        Intent open = shadowOf(all).getNextStartedActivity();
        assertEquals(deviceId, open.getStringExtra("room_name"));
        Chat_Room admin = room(open);
        // Sides follow who wrote a message, not who reads it: the admin sees the user's lines on
        // the right, as the user does.
        assertEquals(List.of("Hello!@left", "I have a headache@right", "Since two days@right"), messages(admin));
        send(admin, "Rest and drink water");
        send(admin, "See a doctor if it stays");
        shadowOf(admin).clickMenuItem(android.R.id.home);
        // Up from an admin room returns to the conversation list rather than to MainActivity.
        assertEquals(Chat_All_Activity.class.getName(), shadowOf(admin).getNextStartedActivity().getComponent().getClassName());
        MainActivity.ADMIN = false; // the user's device runs the user build
        // Sent through the user screen built at the start, which is still open.
        send(user, "Thank you");

        List<String> both = List.of("Hello!@left", "I have a headache@right", "Since two days@right",
                "Rest and drink water@left", "See a doctor if it stays@left", "Thank you@right");
        // The admin's two answers appear on the left in both screens, interleaved in sending order
        // with the user's lines.
        assertEquals(both, messages(user));
        assertEquals(both, messages(admin));
    }
}
