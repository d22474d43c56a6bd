/*
 * Shows records of a person, town, day, time and seat count one at a time, fetched by offset from
 * a remote server. onCreate first reads the record count with a GET, then loads offset 0 through
 * SendRequest, which posts the offset, parses the single JSON object returned and fills six text
 * views. The field limite holds the current offset and is shared by both click handlers, which
 * move it by one and call SendRequest again. Every network call runs on the UI thread.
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

public class ListeCovoi extends Activity {
	int limite = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		System.setProperty("file.encoding", "UTF-8");

		super.onCreate(savedInstanceState);
		setContentView(R.layout.listeco);

		// permitAll lifts the thread policy so the blocking network requests below can run from
		// onCreate on the main thread instead of being rejected.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		URL urltaille = null;
		String taillereponse = null;
		try {
			urltaille = new URL(
					"http://www.project-server.example/ressource/android/taille2.php");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		// A failed connection or read is only printed; taillereponse then stays null and counts as
		// zero records below.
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
		// Offset 0 is loaded before the listeners exist; the button labels are set only after it.
		SendRequest(Integer.toString(limite));
		b1.setText("Suivant");
		b2.setText("Pr\u00e9cedent");

		View.OnClickListener myhandler1 = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Worked case with taille 3: offsets run 0 to 2; the second click brings limite to
				// 2, equal to taille - 1, which disables Suivant so no further click moves limite
				// past the last record.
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
				// Back at offset 0 Précédent is disabled so limite never goes negative; Suivant is
				// re-enabled because a record now follows.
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
	 * Posts offset as the form field limite, reads the whole body as UTF-8 and expects one JSON
	 * object. Any failure is printed and the views keep their text; a missing key throws at that
	 * field, so earlier views show the new record and later ones the old.
	 */
	public void SendRequest(String offset) {
		try {
			System.setProperty("file.encoding", "UTF-8");
			// recuperation des ressources
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("limite", offset));

			HttpClient httpclient = new DefaultHttpClient();

			HttpPost httppost = new HttpPost(
					"http://www.project-server.example/ressource/android/event2.php");
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			// Execute HTTP Post Request

			HttpResponse response = httpclient.execute(httppost);

			String reponse = EntityUtils.toString(response.getEntity(), "UTF-8");
			// Views are looked up on each call, so setContentView in onCreate must run before the
			// first request.
			TextView nompers = findViewById(R.id.nompers);
			TextView pnompers = findViewById(R.id.pnompers);
			TextView villepers = findViewById(R.id.villepers);
			TextView jour = findViewById(R.id.jour);
			TextView heure = findViewById(R.id.heure);
			TextView nbplace = findViewById(R.id.nbplace);

			JSONObject obj = new JSONObject(reponse);
			nompers.setText("Nom : " + obj.getString("NOMPERS"));
			pnompers.setText("Pr\u00e9nom : " + obj.getString("PNOMPERS"));
			villepers.setText("Ville : " + obj.getString("VILLEPERS"));
			jour.setText("Jour : " + obj.getString("JOUR"));
			heure.setText("Heure : " + obj.getString("HEURE"));
			nbplace.setText("Nombre de places : " + obj.getString("NBPLACE"));

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns only the first line of the stream, or null when the stream is empty or reading
	 * fails; the reader is closed either way.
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
	 * Returning true makes the inflated menu show.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

}
