/*
 * Login screen. Once both fields are non-empty, it saves the username preference and starts
 * LoginTask. LoginTask hashes the password and tries each configured server until one connects and
 * answers. If the answer has status "1", it runs the session setup, challenge and room steps,
 * loads a new User into GameData and marks the result "11". onPostExecute, on the UI thread, turns
 * the status into a toast or opens GameActivity. The client field is shared between the two steps
 * so the connection can be closed when login does not complete.
 */
package com.abc.mice.android.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.abc.mice.R;
import com.abc.mice.android.GameData;
import com.abc.mice.android.model.User;
import com.abc.mice.android.util.Constant;
import com.abc.mice.android.util.ThreadUtility;
import com.abc.mice.desktop.Client;
import com.abc.mice.desktop.Hash;
import com.abc.mice.desktop.Message;
import com.abc.mice.desktop.MessageFactory;
import com.abc.mice.desktop.Session;

import java.util.Locale;

public class LoginActivity extends MiceActivity implements View.OnClickListener {

	SharedPreferences sharedPreferences;
	EditText textUsername, textPassword;
	ImageButton buttonLogin, buttonCancel;
	CheckBox checkRememberMe;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_login);

		textUsername = (EditText) findViewById(R.id.editText1);
		textPassword = (EditText) findViewById(R.id.editText2);
		buttonLogin = (ImageButton) findViewById(R.id.button1);
		buttonCancel = (ImageButton) findViewById(R.id.button2);
		checkRememberMe = (CheckBox) findViewById(R.id.checkBox1);
		
		checkRememberMe.setChecked(true);
		
		buttonLogin.setOnClickListener(this);
		buttonCancel.setOnClickListener(this);

		sharedPreferences = getSharedPreferences("AsiaTangkas", Context.MODE_PRIVATE);

		textUsername.setText(sharedPreferences.getString("username", ""));
		textPassword.setText(sharedPreferences.getString("password", ""));
	}

	@SuppressLint("DefaultLocale")
	@Override
	public void onClick(View v) {
		if (v == buttonLogin) {
			// The username is trimmed and lowercased with a fixed English locale, so the same
			// account matches whatever case is typed and whatever the device locale.
			String username = textUsername.getText().toString().trim().toLowerCase(Locale.ENGLISH);
			String password = textPassword.getText().toString().trim();
			
			 if (username.length() == 0) {
				 Toast.makeText(getApplicationContext(), "The USERNAME is required and can't be empty", Toast.LENGTH_SHORT).show();
			 } else if (password.length() == 0) {
				 Toast.makeText(getApplicationContext(), "The PASSWORD is required and can't be empty", Toast.LENGTH_SHORT).show();
			 } else {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				
				// With remember-me on, only the username is kept and any stored password is
				// removed; with it off, both entries are blanked.
				if (checkRememberMe.isChecked()) {
					editor.putString("username", username);
					editor.remove("password");
				} else {
					editor.putString("username", "");
					editor.putString("password", "");
				}
				
				// Saved synchronously before the network task starts.
				editor.commit();
				
				new LoginTask(this).execute(new String[] { username, password });
			}
		} else if (v == buttonCancel) {
			finish();
		}
	}

	class LoginTask extends AsyncTask<String, String, Message> {

		Context context;
		ProgressDialog progressDialog;
		Client client;

		public LoginTask(Context context) {
			this.context = context;
			// The dialog is built in the constructor, which runs on the UI thread before execute.
			progressDialog = new ProgressDialog(this.context);
			progressDialog.setMessage("Connecting...");
		}

		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(Message result) {
			progressDialog.dismiss();

			if (result != null) {
				String status = result.p9;
				// Status "1" only reaches here if the server accepted the login but a later setup
				// step threw before the status was rewritten to "11".
				if (status.equals("1")) {
					// error after login
					Toast.makeText(context, "Could Not Connect To Server.", Toast.LENGTH_SHORT).show();
					client.close();
				} else if (status.equals("11")) {
					// successful login
					finish();
					
					Intent intent = new Intent(context, GameActivity.class);
					startActivity(intent);
				} else {
					if (status.equals("7")) {
						Toast.makeText(context, "Account Is Not Active.\nPlease Contact Agent.", Toast.LENGTH_SHORT).show();
					}
					else if (status.equals("9")) {
						String text = result.p8;
						// p8 carries the server's own text for this status; a fixed message is
						// used when it is absent.
						if (text == null) {
							text = "Sorry, Game Under Maintenance.";
						}
						
						Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
					}
					else {
						Toast.makeText(context, "Wrong Username / Password.", Toast.LENGTH_SHORT).show();						
					}
					
					client.close();
				}
			} else {
				// error on connect
				Toast.makeText(context, "Could Not Connect To Server.", Toast.LENGTH_SHORT).show();
				// client is still null if the background step failed before any Client was
				// created.
				if (client != null) client.close();
			}
		}

		@Override
		protected void onProgressUpdate(String... values) {
			progressDialog.setMessage(values[0]);
		}

		@Override
		protected Message doInBackground(String... params) {
			long start = System.currentTimeMillis();
			Message resultMessage = null;

			try {
				String username = params[0];
				String password = params[1];

				// Session is cleared before Session.next() provides the value in the login
				// message.
				Session.clear();
				String passwordHash = Hash.sha256(password, 8);
				Message loginMessage = MessageFactory.createLoginMessage(username, Session.next(), passwordHash);

				// try each server until one answers
				for (String serverIp : Constant.SERVER_IP) {
					// Server address and port are joined as "ip;port" for the Client constructor.
					client = new Client(serverIp + ";" + Constant.SERVER_PORT, Constant.SERVER_TIME_OUT);

					boolean canBreak = false;
					// canBreak is set only when a connection is made, so a server that connects
					// but rejects the login still ends the loop, while unreachable servers are
					// skipped.
					if (client.isConnected()) {
						client.sendMessage(loginMessage);
						resultMessage = client.readMessage();
						canBreak = true;
					}

					if (resultMessage != null && resultMessage.p9.equals("1")) {
						// The key k from the reply and the plain password are passed to
						// setupClient before the challenge and room steps run.
						setupClient(client, username, resultMessage.k, password);

						publishProgress("Please Wait...");
						actionChallenge();
						actionInitRoom();

						publishProgress("Login Success...");
						User user = new User();
						refreshGameInfo(user);

						GameData gameData = GameData.getInstance();
						gameData.setUser(user);
						
						// Rewriting the status to "11" tells onPostExecute that every post-login
						// step completed.
						resultMessage.p9 = "11";
					}

					if (canBreak) {
						break;
					}
				}
			} catch (Exception e) {}

			ThreadUtility.waitFor(start, 500);

			return resultMessage;
		}
	}
}
