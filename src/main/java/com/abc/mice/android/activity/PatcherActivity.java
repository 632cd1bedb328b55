/*
 * Startup update check. It derives a device id, stores it in Session.ID and passes it to a
 * background task with the device name, app version and OS release. The task asks one randomly
 * chosen server for the current version. It then returns "execute", which opens LoginActivity, or
 * downloads a package and returns "install;" plus the file name, which opens the package
 * installer. Any other result, including the empty string left by a failed connection or an
 * exception, shows an error dialog that exits the app.
 */
package com.abc.mice.android.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import com.abc.mice.R;
import com.abc.mice.android.util.Constant;
import com.abc.mice.android.util.ThreadUtility;
import com.abc.mice.desktop.Client;
import com.abc.mice.desktop.Message;
import com.abc.mice.desktop.MessageFactory;
import com.abc.mice.desktop.Session;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class PatcherActivity extends MiceActivity {

	/**
	 * Builds a 15-character id: "35" followed by one digit per Build field, each digit being that
	 * field's length modulo 10. Because the left operand is a String, every + concatenates, so a
	 * MODEL of length 7 adds "7" and a BRAND of length 12 adds "2".
	 */
	private String getId(){
		String ret = "35" + 
				Build.BOARD.length()%10+ Build.BRAND.length()%10 + Build.CPU_ABI.length()%10 +  Build.DEVICE.length()%10 + Build.DISPLAY.length()%10+ 
				Build.HOST.length()%10 + Build.ID.length()%10 + Build.MANUFACTURER.length()%10 + Build.MODEL.length()%10 + Build.PRODUCT.length()%10 + 
				Build.TAGS.length()%10 + Build.TYPE.length()%10 + Build.USER.length()%10 ;

		return ret;
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patcher);
        
        String id = getId();
        String deviceName = Build.MANUFACTURER + " " + Build.MODEL;
        String myCurrVersion = Constant.VERSION;
        String osVersion = Build.VERSION.RELEASE;
        
        Session.ID = id;
        
        // These four strings reach doInBackground as params[0] to params[3], in this order.
        new PatcherTask(this).execute(id, deviceName, myCurrVersion, osVersion);
    }
    
    class PatcherTask extends AsyncTask<String, String, String> {
        Context context;
        ProgressDialog progressDialog;
    // Constructor of this AsyncTask
        public PatcherTask(Context context) {
            this.context = context;
            this.progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Connecting...");
        }
       
        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        /**
         * The install branch takes the file name after the ';' and opens it from the same download
         * folder with the package MIME type. Every branch that leaves the app running also closes
         * this activity.
         */
        @Override
        protected void onPostExecute(String status) {
            progressDialog.dismiss();
            if (status.equals("execute")) {
                Intent myIntent = new Intent(context, LoginActivity.class);
                PatcherActivity.this.startActivity(myIntent);
                PatcherActivity.this.finish();
            } else if (status.startsWith("install")){
            	String apkname = status.split(";")[1];
            	Intent intent = new Intent(Intent.ACTION_VIEW);
            	intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/download/" + apkname)), "application/vnd.android.package-archive");
            	PatcherActivity.this.startActivity(intent);
            	PatcherActivity.this.finish();
            } else {
                showMessage("Update error. Application will be closed.", true);
            }
        }

        /**
         * AsyncTask calls this instead of onPostExecute when the task has been cancelled.
         */
        @Override
        protected void onCancelled(){
            showMessage("Update canceled. Application will be closed.", true);
        }
       
        /**
         * Compares the first three dot-separated parts as integers and decides on the first one
         * that differs. For example, "1.2.10" against "1.3.0" stops at index 1 and returns true,
         * since 3 > 2. Equal versions return false. Fewer than three parts, or a non-number,
         * throws, and doInBackground turns that into an error result.
         */
        private boolean isNeedUpdate(String currVersion, String newVersion) throws Exception{
                String[] currV = currVersion.split("\\.");
                String[] newV = newVersion.split("\\.");

                for (int i = 0; i < 3; i++){
                        if (Integer.parseInt(newV[i]) != Integer.parseInt(currV[i])){
                                return Integer.parseInt(newV[i]) > Integer.parseInt(currV[i]);
                        }
                }
                return false;
        }
       
        @Override
        protected void onProgressUpdate(String... values) {
            progressDialog.setMessage(values[0]);
        }
       
        @Override
        protected String doInBackground(String... params) {
            Client client = null;
            String ret = "";
            try{
            	// The address given to Client is the randomly picked entry from SERVER_IP, a ';'
            	// and SERVER_PORT; if no connection is made, ret stays empty.
            	int index = new Random().nextInt(Constant.SERVER_IP.length);
                client = new Client(Constant.SERVER_IP[index] + ";" + Constant.SERVER_PORT, Constant.SERVER_TIME_OUT);
            	if (client.isConnected()){

	                String id = params[0];
	                String deviceName = params[1];
	                String myCurrVersion = params[2];
	                String osVersion = params[3];
	                
	                Message msgCheckVersion = MessageFactory.createCheckVersionMessage(
	                        "android", id, deviceName, myCurrVersion, osVersion);
	                
	                publishProgress("Connected...");
	                client.sendMessage(msgCheckVersion);
	                Message msgNewVersion = client.readMessage();
	                // This connection is closed after its single reply. The download opens a
	                // separate HTTP connection to the URL held in p9.
	                client.close();
	                ThreadUtility.sleep(1000);
	                
	                String newVersion = msgNewVersion.p2;
	                
	                if (isNeedUpdate(myCurrVersion, newVersion)){
	                    publishProgress("Update Found...");
	                    ThreadUtility.sleep(1000);
	                    
	                    publishProgress("Start Downloading...");
	                    
	                    HttpURLConnection connection = (HttpURLConnection)(new URL(msgNewVersion.p9).openConnection());
	                    connection.setRequestMethod("GET");
	                    connection.setDoInput(true);
	                    connection.connect();
	                    
	                    // The package always lands under the external download folder with a fixed
	                    // name, replacing any earlier file; onPostExecute rebuilds the same path.
	                    String path = Environment.getExternalStorageDirectory() + "/download/";           
	                    File file = new File(path);
	                    file.mkdirs();
	                    String filename = "AsiaTangkas.apk";
	                    File outputFile = new File(file, filename);
	                    FileOutputStream fos = new FileOutputStream(outputFile);
	     
	                     
	                    InputStream is = connection.getInputStream();
	     
	                    int read = 0;
	                    int contentLength = connection.getContentLength();
	                    long downloaded = 0;
	                    byte[] buffer = new byte[1024];
	                    while ((read = is.read(buffer)) != -1) {
	                    	downloaded += read;
	                        // The percentage uses long arithmetic, so 512000 of 2048000 bytes
	                        // gives 25. When getContentLength returns -1, no percentage is shown.
	                        publishProgress("Downloading " + filename + (contentLength > 0 ? " [" + (int)(downloaded * 100 / contentLength) + " %]" : ""));
	                        fos.write(buffer, 0, read);
	                    }
	                    fos.close();
	                    is.close();
	                    publishProgress("Downloading " + filename + " [100 %]");
	                    
	                    ThreadUtility.sleep(1000);
	                    
	                    ret = "install;" + filename;
	                }else{
	                    publishProgress("Update Finished...");
	                    ThreadUtility.sleep(1000);
	                    ret = "execute";
	                }
            	}
            }catch(Exception e){
                // Any failure, even partway through the download, leaves ret empty.
                e.printStackTrace();
                if (client != null) client.close();
            }
            return ret;
        }

    }
}
