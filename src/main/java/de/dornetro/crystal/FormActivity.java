/*
 * Collects contact details in twelve text fields and posts them as a URL-encoded form to formUrl.
 * onCreate binds each field to its POST parameter name in fieldMap, hands six of the fields with
 * minimum lengths and their hints to the send and reset click listeners, and hides the progress
 * bar. FormSubmitTask performs the request off the main thread and reports back by posting
 * FormResultRunnable through handler. Touch events also feed a GestureDetector driven by
 * FormSwipeListener.
 */
package de.dornetro.crystal;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class FormActivity extends Activity {

	EditText salutationEdit, firstNameEdit, lastNameEdit, companyEdit, emailEdit,
			streetEdit, zipEdit, cityEdit, countryEdit, phoneEdit, faxEdit,
			messageEdit;
	Button sendButton, clearButton;
	ProgressBar progressBar;
	TextView statusView;

	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it from
	 * the background task run on that thread.
	 */
	Handler handler = new Handler();

	/**
	 * Written by sendForm only after a response arrives; when the request throws, it keeps its
	 * earlier value, which is 0 before any response.
	 */
	int statusCode;

	/**
	 * Keys are the POST parameter names sent for each field; for example, 'plz' carries the text
	 * of zipEdit.
	 */
	Map<String, EditText> fieldMap;

	SharedPreferences prefs;
	boolean messeVersion = false;
	
	String formUrl = "https://www.vendor.example/appFiles/appFormReceiverQ.php";

	/**
	 * Attaches a FormEditorActionListener that receives this activity and the given view; onCreate
	 * uses it to link countryEdit to messageEdit.
	 */
	void bindEditorAction(EditText nextFormField, View view) {
		nextFormField.setOnEditorActionListener(new FormEditorActionListener(
				this, view));
	}

	private GestureDetector gestureDetector;
	private GestureDetector.SimpleOnGestureListener gestureListener = new FormSwipeListener(
			this);

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		super.dispatchTouchEvent(e);
		// Only the detector's decision is returned, so gestureDetector must exist before touches
		// arrive; onCreate builds it at its end.
		return gestureDetector.onTouchEvent(e);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		messeVersion = prefs.getBoolean("messeVersion", false);
		// The screen-on flag is added before the layout is set, and the fullscreen flag after it;
		// both apply only when messeVersion is set.
		if (messeVersion)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.y_activity_form);

		if (messeVersion)
			getWindow()
					.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);

		fieldMap = new HashMap<String, EditText>();

		salutationEdit = (EditText) findViewById(R.id.editTextAnrede);
		fieldMap.put("anrede", salutationEdit);
		firstNameEdit = (EditText) findViewById(R.id.editTextVorname);
		fieldMap.put("vorname", firstNameEdit);
		lastNameEdit = (EditText) findViewById(R.id.editTextName);
		fieldMap.put("name", lastNameEdit);
		companyEdit = (EditText) findViewById(R.id.editTextFirma);
		fieldMap.put("firma", companyEdit);
		emailEdit = (EditText) findViewById(R.id.editTextEmail);
		fieldMap.put("email", emailEdit);
		streetEdit = (EditText) findViewById(R.id.editTextStrasse_nr);
		fieldMap.put("strasse_nr", streetEdit);
		zipEdit = (EditText) findViewById(R.id.editTextPlz);
		fieldMap.put("plz", zipEdit);
		cityEdit = (EditText) findViewById(R.id.editTextOrt);
		fieldMap.put("ort", cityEdit);
		countryEdit = (EditText) findViewById(R.id.editTextLand);
		fieldMap.put("land", countryEdit);
		phoneEdit = (EditText) findViewById(R.id.editTextTelefon);
		fieldMap.put("telefon", phoneEdit);
		faxEdit = (EditText) findViewById(R.id.editTextFax);
		fieldMap.put("fax", faxEdit);
		messageEdit = (EditText) findViewById(R.id.editTextNachricht);
		fieldMap.put("nachricht", messageEdit);

		// editArray, minLengths and hintArray are parallel by index. The loop below uses
		// minLengths' length to index editArray, so both must hold six entries.
		EditText[] editArray = { firstNameEdit, lastNameEdit, companyEdit,
				emailEdit, phoneEdit, messageEdit };

		int minLengths[] = { 1, 1, 1, 7, 3, 7 };

		// Copies the layout hint of each of the six fields once; a field without a hint would make
		// getHint return null and toString throw.
		String hintArray[] = new String[minLengths.length];

		for (int i = 0; i < minLengths.length; i++) {
			hintArray[i] = editArray[i].getHint().toString();
		}

		// Keeps the soft keyboard from opening on its own when the form is shown.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		statusView = (TextView) findViewById(R.id.textViewStatus);
		statusView.setText(R.string.y_bitte);

		sendButton = (Button) findViewById(R.id.buttonSenden);

		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		// The progress bar starts hidden and takes no space in the layout.
		progressBar.setVisibility(View.GONE);

		sendButton
				.setOnClickListener(new FormSendClickListener(this,
						minLengths, editArray, hintArray));

		clearButton = (Button) findViewById(R.id.buttonLoeschen);
		clearButton.setOnClickListener(new FormResetClickListener(this,
				editArray, hintArray));

		bindEditorAction(countryEdit, messageEdit);

		gestureDetector = new GestureDetector(this, gestureListener);

	}

	/**
	 * Runs sendForm on a background thread; the Double result is always null, and onPostExecute
	 * does nothing with it.
	 */
	class FormSubmitTask extends AsyncTask<String, Integer, Double> {

		final FormActivity formActivity = FormActivity.this;

		@Override
		protected Double doInBackground(String... params) {

			sendForm();
			return null;
		}

		protected void onProgressUpdate(Integer... values) {

			progressBar.setProgress(values[0]);
		}

		protected void onPostExecute(Double result) {

		}

		public void sendForm() {

			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(formUrl);

			try {

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

				nameValuePairs.add(new BasicNameValuePair("va", "yq"));

				// HashMap iteration order is unspecified, so the field parameters can follow 'va'
				// in any order and must be read by name.
				for (Entry<String, EditText> entry : fieldMap.entrySet()) {

					// Single form field
					Log.v("map", entry.getKey() + "/"
							+ entry.getValue().getText().toString());
					String toCrop = entry.getValue().getText().toString();

					// Caps each value at 500 characters: a 620-character message is sent as its
					// first 500, while a 12-character one is sent unchanged.
					String cropped = toCrop.substring(0,
							Math.min(500, toCrop.length()));

					nameValuePairs.add(new BasicNameValuePair(entry.getKey(),
							cropped));

				}

				// Url Encoding the POST parameters
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				HttpResponse response = httpClient.execute(httpPost);
				// Any HTTP status is stored here, error codes included; no check against 200 is
				// made.
				statusCode = response.getStatusLine().getStatusCode();
				Log.v("statusCode", "" + statusCode);

			} catch (ClientProtocolException e) {

			} catch (IOException e) {

			}
			// Posted after a failed send too, so the status shows it was not sent.
			handler.post(new FormResultRunnable(this));
			// Releases the client's connections after the result is posted, on both the success
			// path and the exception path.
			httpClient.getConnectionManager().shutdown();

		}

	}

}
