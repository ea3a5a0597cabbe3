/*
 * Lists the top-level keys of the Realtime Database as conversations and, on a tap, opens
 * Chat_Room for that key with the app's name as the sender. The Firebase listener fills rooms as
 * keys arrive, and the ArrayAdapter shows that same list, so each addition needs
 * notifyDataSetChanged. The listener is kept so onDestroy can detach it.
 */
package com.ralrodor.apps.disease.dictionary;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;

/**
 * The admin's list of every conversation; a tap opens it in Chat_Room, where the admin answers
 * under the app's name.
 */
public class Chat_All_Activity extends AppCompatActivity {
    /**
     * Shared by the adapter and the click handler, so a tapped position indexes the same key that
     * row shows.
     */
    private final ArrayList<String> rooms = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ChildEventListener roomsListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.health_consultation));
        ListView lv = new ListView(this);
        setContentView(lv);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rooms);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, Chat_Room.class);
            intent.putExtra("room_name", rooms.get(position));
            intent.putExtra("name", getString(R.string.app_name));
            startActivity(intent);
        });
        // onChildAdded is called once for each key already under the root and then once for each
        // new one; changes, removals, moves and cancellation have no effect here.
        roomsListener = FirebaseDatabase.getInstance().getReference().getRoot().addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                rooms.add(dataSnapshot.getKey());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching stops callbacks into this destroyed activity's adapter.
        FirebaseDatabase.getInstance().getReference().getRoot().removeEventListener(roomsListener);
    }
}
