/*
 * Shows records with a name, start date and time, end date and time and a description, one at a
 * time, fetched by offset from a remote server. onCreate reads the record count with a GET, then
 * loads offset 0 through SendRequest, which posts the offset, parses one JSON object and fills six
 * text views. The field limite is the current offset shared by the Suivant and Précédent handlers,
 * each of which steps it by one and requests that record. All requests block the UI thread.
 */
package com.example.infs2_prj05;

import android.app.Activity;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ListeEvent extends Activity {
	int limite = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listeeve);

		// Without permitAll the network calls made here on the main thread would be refused by the
		// thread policy.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		URL urltaille = null;
		String taillereponse = null;
		try {
			urltaille = new URL(
					"http://www.project-server.example/ressource/android/taille.php");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		// On an IOException the count stays null and is treated as zero records, which leaves both
		// buttons disabled.
		HttpURLConnection converse;
		try {
			converse = (HttpURLConnection) urltaille.openConnection();
			InputStream in = converse.getInputStream();

			taillereponse = readStream(in);
		} catch (IOException e) {

			e.printStackTrace();
		}

		final Button b1 = findViewById(R.id.b1);
		final Button b2 = findViewById(R.id.b2);
		b2.setEnabled(false);

		// No record is counted when the count could not be read, for example when the request
		// failed; a reply that is not a number still throws.
		final int taille = taillereponse == null ? 0 : Integer.parseInt(taillereponse);
		// Suivant stays enabled only when a record follows the first.
		b1.setEnabled(taille > 1);
		// The first record, offset 0, is fetched before the button labels and listeners are set.
		SendRequest(Integer.toString(limite));
		b1.setText("Suivant");
		b2.setText("Pr\u00e9cedent");

		View.OnClickListener myhandler1 = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With taille 4 the third click sets limite to 3, which equals taille - 1, so
				// Suivant is disabled on the last record; Précédent is enabled from the first step
				// on.
				limite++;
				b2.setEnabled(true);
				if (limite == taille - 1) {
					b1.setEnabled(false);
				}
				SendRequest(Integer.toString(limite));
			}
		};

		View.OnClickListener myhandler2 = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				limite--;
				// Reaching offset 0 disables Précédent, keeping limite at zero or above, and
				// re-enables Suivant since a later record exists.
				if (limite == 0) {
					b2.setEnabled(false);
				}
				b1.setEnabled(true);
				SendRequest(Integer.toString(limite));
			}
		};
		b1.setOnClickListener(myhandler1);
		b2.setOnClickListener(myhandler2);
	}

	/**
	 * Sends offset as the form field limite in a POST and decodes the reply as UTF-8 JSON. Network
	 * and JSON errors are only printed; if a key is missing, views set before it show the new
	 * record while the rest keep the previous one.
	 */
	public void SendRequest(String offset) {
		try {
			System.setProperty("file.encoding", "UTF-8");
			// recuperation des ressources
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("limite", offset));

			HttpClient httpclient = new DefaultHttpClient();

			HttpPost httppost = new HttpPost(
					"http://www.project-server.example/ressource/android/event.php");
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			// Execute HTTP Post Request

			HttpResponse response = httpclient.execute(httppost);

			String reponse = EntityUtils.toString(response.getEntity(), "UTF-8");
			// The lookups need the layout set in onCreate; they are repeated on every request.
			TextView nomeven = findViewById(R.id.nomeven);
			TextView datedeven = findViewById(R.id.datedeven);
			TextView heuredeven = findViewById(R.id.heuredeven);
			TextView heurefineven = findViewById(R.id.heurefineven);
			TextView datefineven = findViewById(R.id.datefineven);
			TextView desceven = findViewById(R.id.desceven);

			JSONObject obj = new JSONObject(reponse);
			nomeven.setText("Nom : " + obj.getString("NOMEVEN"));
			datedeven.setText("Date : " + obj.getString("DATEDEBEVEN"));
			heuredeven.setText("Heure de d\u00e9but : " + obj.getString("HEUREDEBEVEN"));
			heurefineven.setText("Heure de fin : " + obj.getString("HEUREFINEVEN"));
			datefineven.setText("Date de fin : " + obj.getString("DATEFINEVEN"));
			desceven.setText("Description : " + obj.getString("DESCEVEN"));

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Yields the first line read from the stream, or null for an empty stream or a read error, and
	 * always closes the reader.
	 */
	private String readStream(InputStream in) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(in), 1000000);
			String line = reader.readLine();
			if (line != null) {
				return line;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Returning true lets the menu inflated from R.menu.main be displayed.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

}
