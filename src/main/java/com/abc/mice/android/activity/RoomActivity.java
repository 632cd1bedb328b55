/*
 * Dialog-sized table picker. A spinner lists the groups in Session.listGroupRoom, and choosing one
 * starts a RefreshTask that loads that group's tables into the list. Tapping a table sends an
 * enter request: acceptance returns RESULT_OK and closes the activity, while refusals show a
 * toast. Both network calls run on AsyncTask worker threads, and views are touched only in
 * onPostExecute.
 */
package com.abc.mice.android.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.abc.mice.R;
import com.abc.mice.android.model.GroupRoom;
import com.abc.mice.android.model.Room;
import com.abc.mice.android.util.ThreadUtility;
import com.abc.mice.desktop.Client;
import com.abc.mice.desktop.Message;
import com.abc.mice.desktop.MessageFactory;
import com.abc.mice.desktop.Session;

import java.util.ArrayList;
import java.util.List;

public class RoomActivity extends Activity implements OnItemSelectedListener, OnItemClickListener {

    /**
     * adapter starts empty and RefreshTask refills it. color2 is written on the worker thread and
     * read in onPostExecute.
     */
    CustomArrayAdapter adapter;
    ListView listView;
    Spinner spinner;
    int color2;
    
    /**
     * "1" closes with RESULT_OK, "2" and "3" show toasts, and a null reply or any other code shows
     * nothing.
     */
    private void enterRoom(int position) {
        Room room = adapter.getItem(position);
        final int roomNumber = room.getRoomNumber();

        // the round trip runs off the UI thread; its answer is handled back on it
        new AsyncTask<Void, Void, Message>() {
            @Override
            protected Message doInBackground(Void... params) {
                int requestCode = Session.next();
                Message msg = MessageFactory.createEnterRoomCommand(
                        Session.username, Session.sessionKey, requestCode, roomNumber);
                return Session.send(msg);
            }

            @Override
            protected void onPostExecute(Message enterRetMsg) {
                if(enterRetMsg != null){
                    if (enterRetMsg.p9.equals("1")){
                        setResult(RESULT_OK);
                        finish();
                    } else if(enterRetMsg.p9.equals("2"))
                    { 
                        Toast.makeText(RoomActivity.this, "Table Is Filled, Please Choose Other Table.", Toast.LENGTH_SHORT).show();
                    } else if(enterRetMsg.p9.equals("3"))
                    {
                        Toast.makeText(RoomActivity.this, "Please Finish Your Game!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }.execute();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = (int)(metrics.widthPixels * 0.9);
        // requestWindowFeature has to come before setContentView. The window is then set to 90% of
        // the screen width, for example 972 pixels on a 1080-pixel screen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_room);
        getWindow().setLayout(width, LayoutParams.WRAP_CONTENT);
        listView = (ListView) findViewById(R.id.listView1);
        spinner = (Spinner) findViewById(R.id.spinner1);
        
        spinner.setOnItemSelectedListener(this);
        // Spinner Drop down elements
        List<GroupRoom> listGroupRoom = Session.listGroupRoom;
        // The spinner gets an array copy of Session.listGroupRoom, so later changes to the list
        // are not shown. Each label comes from GroupRoom's toString.
        ArrayAdapter<GroupRoom> dataAdapter = new ArrayAdapter<GroupRoom>(
                this, android.R.layout.simple_spinner_item,
                listGroupRoom.toArray(new GroupRoom[0]));

        dataAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spinner.setAdapter(dataAdapter);
        adapter = new CustomArrayAdapter(this, R.layout.list_room, new ArrayList<Room>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * Stripes the rows: even positions use color and odd ones white, so row 0 is colored and row 1
     * white. color is 0 until RefreshTask sets it.
     */
    class CustomArrayAdapter extends ArrayAdapter<Room>{

        private int color;
        
        public CustomArrayAdapter(Context context, int textViewResourceId,
                List<Room> objects) {
            super(context, textViewResourceId, objects);
        }
        
        @Override    
        public View getView(int position, View convertView, ViewGroup parent) { 
            View view = super.getView(position, convertView, parent); 
            if(position %2 == 0){
                view.setBackgroundColor(color);
            }else{
                view.setBackgroundColor(Color.WHITE);
            }
            return view;
        }
        
        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }

    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        enterRoom(position);
    }

    /**
     * A Spinner also reports its first selection once its adapter is set, so this loads the first
     * group without a tap. Every selection starts a new RefreshTask.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
            long id) {
        GroupRoom groupRoom = (GroupRoom) parent.getAdapter().getItem(position);
        if(groupRoom != null){
            new RefreshTask(this).execute(groupRoom);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        
    }

    class RefreshTask extends AsyncTask<GroupRoom, Void, List<Room>> {
        Context context;
        ProgressDialog progressDialog;
        Client client;
    // Constructor of this AsyncTask
        public RefreshTask(Context context) {
            this.context = context;
            this.progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Loading..");
        }
       
        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        /**
         * A null list means there was no reply or a failure occurred before the list was created.
         * Otherwise the stripe color is set before the rows are replaced.
         */
        @Override
        protected void onPostExecute(List<Room> listRoom) {
            progressDialog.dismiss();
            if(listRoom != null){
                adapter.setColor(color2);
                adapter.clear();
                for (Room room : listRoom) {
                    adapter.add(room);
                }
                adapter.notifyDataSetChanged();
                listView.invalidate();
            }else{
                Toast.makeText(context, "Could Not Connect To Server.", Toast.LENGTH_SHORT).show();
            }
        }
        
        /**
         * Sends the request through Session.client, then waits through Session.waitResponseData
         * for the reply tagged with this requestCode, with 5 as its limit. Table i is built from
         * index i of ap1 to ap6 and ap9. A parse error stops the loop, but the rooms built so far
         * are still returned. ThreadUtility.waitFor(start, 500) runs after the try on every path.
         */
        @Override
        protected List<Room> doInBackground(GroupRoom... groups) {
            long start = System.currentTimeMillis();
            List<Room> ret = null;
            try{
                GroupRoom groupRoom = groups[0];
                int requestCode = Session.next();
                Message msg = MessageFactory.createRefreshRoomMessage(Session.username, 
                        Session.sessionKey, requestCode, groupRoom.getGroupRoomFrom(), groupRoom.getGroupRoomTo());
                Session.client.sendMessage(msg);
                msg = Session.waitResponseData(requestCode, 5);
                if (msg != null) {
                ret = new ArrayList<Room>();
                color2 = groupRoom.getColor2();
                    int size = msg.ap1.length;
                    for (int i=0; i < size; i++){
                        Room room = new Room();
                        room.setRoomNumber(Integer.parseInt(msg.ap1[i]));
                        room.setUsername(msg.ap2[i]);
                        room.setValueRoyal(Integer.parseInt(msg.ap3[i]));
                        room.setValue5k(Integer.parseInt(msg.ap4[i]));
                        room.setValueStr(Integer.parseInt(msg.ap5[i]));
                        room.setValue4k(Integer.parseInt(msg.ap6[i]));
                        room.setRoomHistory(msg.ap9[i]);
                        ret.add(room);
                    }
                }
                
            }catch(Exception e){
                e.printStackTrace();
            }
            ThreadUtility.waitFor(start, 500);
            return ret;
        }
    }

}
