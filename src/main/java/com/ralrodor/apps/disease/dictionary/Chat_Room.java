/*
 * Runs a chat conversation backed by Firebase Realtime Database. Each message lives under
 * root/<key>/<push key> as name and msg fields. The key is the intent's room_name for admins and
 * the device ANDROID_ID for everyone else. getControls must run before getEvent, because the
 * listeners and the send button use the key, views and adapter it sets. A child listener mirrors
 * the room into arr and keys, which feed the ListView through ChatAdapter, and a one-time read
 * seeds an empty room with a greeting.
 */
package com.ralrodor.apps.disease.dictionary;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ralrodor.apps.disease.dictionary.adapter.ChatAdapter;
import com.ralrodor.apps.disease.dictionary.model.Item_Chat;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Chat_Room extends AppCompatActivity {

    private ImageButton btn_send_msg;
    private EditText input_msg;
    private ProgressBar prg;
    private DatabaseReference root ;
    private String room_name;
    private String chat_msg,chat_user_name;
    private String temp_key;
    private ListView lv;
    private ChatAdapter adapter;
    private String user_name;
    /**
     * Path segment of this conversation under the database root; it is set once in getControls and
     * used by every read, write and listener in this class.
     */
    private String key;
    private String android_id;

    private ArrayList<Item_Chat> arr = new ArrayList<Item_Chat>();
    // The key of each message in arr, in the same order.
    private ArrayList<String> keys = new ArrayList<String>();
    private ChildEventListener chatListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_room_layout);
        setTitle(getString(R.string.health_consultation));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getControls();
        getEvent();
    }

    private void getControls() {
        android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        btn_send_msg = (ImageButton) findViewById(R.id.btnSend);
        input_msg = (EditText) findViewById(R.id.edtMsg);
        prg = (ProgressBar) findViewById(R.id.prg);
        lv = (ListView) findViewById(R.id.lv_Msg);
        adapter = new ChatAdapter(this, R.layout.item_chat_left, arr);
        lv.setAdapter(adapter);
        // Admins arrive with room_name and name extras. For other users both fields stay null and
        // are never read, since the key falls back to the device ID and the sender name is fixed.
        if (MainActivity.ADMIN) {
            room_name = getIntent().getExtras().get("room_name").toString();
            user_name = getIntent().getExtras().get("name").toString();
        }
        root = FirebaseDatabase.getInstance().getReference().getRoot();
        // Example: an admin opening room "abc" reads and writes root/abc, while a regular user
        // always reads and writes the room named by their own ANDROID_ID.
        key = MainActivity.ADMIN?room_name:android_id;
    }

    private void getEvent() {
        btn_send_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whitespace-only input sends nothing; otherwise the untrimmed text is stored.
                if (!input_msg.getText().toString().trim().equals("")) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    // push() makes a fresh unique child key on the client without writing
                    // anything; it becomes this message's id inside the room.
                    temp_key = root.push().getKey();
                    root.child(key).updateChildren(map);

                    // Writing name and msg under root/key/temp_key creates the message, which then
                    // reaches every listener on the room, including this screen's own
                    // onChildAdded.
                    DatabaseReference message_root = root.child(key).child(temp_key);
                    Map<String, Object> map2 = new HashMap<String, Object>();
                    if (MainActivity.ADMIN) {
                        map2.put("name", user_name);
                    } else {
                        map2.put("name", "Android");
                    }

                    map2.put("msg", input_msg.getText().toString());

                    message_root.updateChildren(map2);
                    // Clearing the field also fires onTextChanged, which switches the button back
                    // to its faded icon.
                    input_msg.setText("");
                }
            }
        });

        // onChildAdded fires once for each existing message and then for each new one. A changed
        // message takes the place of its old row.
        chatListener = root.child(key).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // The key is recorded before the row is appended, so keys and arr keep the same
                // index for each message.
                keys.add(dataSnapshot.getKey());
                append_chat_conversation(dataSnapshot);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                // The changed message is parsed by the same append path and then moved off the end
                // of arr into the old row's index. Example: with three rows and a change at index
                // 1, the new item sits at index 3 briefly, then replaces index 1, leaving three
                // rows.
                int at = keys.indexOf(dataSnapshot.getKey());
                append_chat_conversation(dataSnapshot);
                arr.set(at, arr.remove(arr.size() - 1));
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On a failed or denied read the error is shown and the spinner hidden.
                Toast.makeText(getApplicationContext(), databaseError.toString(), Toast.LENGTH_LONG).show();
                prg.setVisibility(View.GONE);
            }
        });

        // One-time read of the room: if it has no children yet, a greeting is written, which the
        // child listener then shows as the first row.
        root.child(key).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getChildrenCount() <= 0) {
                    sendMsgFirst();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(getApplicationContext(), databaseError.toString(), Toast.LENGTH_LONG).show();
                prg.setVisibility(View.GONE);
            }
        });
        input_msg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // A blank or whitespace-only field shows the faded send icon; any other text shows
                // the normal one.
                if(s.toString().trim().length()==0){
                    btn_send_msg.setImageResource(R.drawable.ic_send_anpha_);
                } else {
                    btn_send_msg.setImageResource(R.drawable.ic_send_);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void append_chat_conversation(DataSnapshot dataSnapshot) {
        // A message snapshot's children come in key order, so "msg" is read before "name". Each
        // pass consumes one pair and adds one row.
        Iterator i = dataSnapshot.getChildren().iterator();
        while(i.hasNext()){
            chat_msg = (String) ((DataSnapshot)i.next()).getValue();
            chat_user_name = (String) ((DataSnapshot)i.next()).getValue();

            Item_Chat item = new Item_Chat(chat_msg, chat_user_name);
            arr.add(item);
        }
        adapter.notifyDataSetChanged();
        // The spinner hides as soon as the first rows arrive.
        prg.setVisibility(View.GONE);
    }


    /**
     * Writes the greeting in the same shape as a sent message, with the app name as sender for
     * non-admins.
     */
    private void sendMsgFirst() {
        Map<String, Object> map = new HashMap<String, Object>();
        temp_key = root.push().getKey();
        root.child(key).updateChildren(map);

        DatabaseReference message_root = root.child(key).child(temp_key);
        Map<String, Object> map2 = new HashMap<String, Object>();
        if (MainActivity.ADMIN) {
            map2.put("name", user_name);
        } else {
            map2.put("name", getString(R.string.app_name));
        }

        map2.put("msg", "Hello!");

        message_root.updateChildren(map2);
        input_msg.setText("");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The conversation's updates stop with the screen.
        root.child(key).removeEventListener(chatListener);
    }

    /**
     * Back brings MainActivity back afresh. Returning true skips the default back handling;
     * CLEAR_TOP closes this activity instead.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result=true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent refresh = new Intent(this, MainActivity.class);
            refresh.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(refresh);
        }
        else
        {
            result=super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up goes to MainActivity for users and to Chat_All_Activity for admins, closing this
        // activity on the way.
        if (item.getItemId()==android.R.id.home) {
            if (!MainActivity.ADMIN) {
                Intent refresh = new Intent(this, MainActivity.class);
                refresh.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(refresh);
            } else {
                Intent refresh = new Intent(this, Chat_All_Activity.class);
                refresh.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(refresh);
            }
        }
        // Reached for every item, including home after the navigation above.
        return super.onOptionsItemSelected(item);
    }
}
