/*
 * Runs the main screen of the analyzer app. onCreate inflates the layout, scales the analyzer view
 * to the screen's aspect ratio, stores every widget in a static field and wires the widgets up
 * through InputBinder. It then restores saved values with loadSettings. Other classes drive the
 * screen through these static fields and static methods such as showResults, setCapacitanceMode
 * and resetDefaults, so onCreate must have run before any of them is called. showResults also
 * finishes or cancels an oscillator optimization and then persists every input through
 * saveSettings under the keys that loadSettings reads back.
 */
package crystal.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Nearly all widgets and shared values are static, so other classes read and write them directly.
 * The widget fields stay null until onCreate has run, and a new instance of the activity
 * overwrites them.
 */
public class Crystal extends Activity {
	// Main app class: widget references, layout management, input handling, settings persistence
	
	static Context context;
	/**
	 * Handler() binds to the looper of the thread that first loads this class, because the field
	 * is initialized at class load.
	 */
	static Handler uiHandler=new Handler();
	static String appVersion = "2.1", starterAppId="";
	static int profileVersion;  // 0 = free version, 1 = professional version
	static String[] resonanceTypes = new String[] {"crystal","pierce","colpitts"};
	/**
	 * resonanceMode is "lastkap" for resModeSpinner position 0 and "serie" for any other position.
	 * resonanceType starts as "pierce", but onCreate replaces it with the entry chosen in
	 * structureSpinner.
	 */
	static String resonanceMode = "lastkap", resonanceType = resonanceTypes[1];	
	static EditText fNomEdit,r1Edit,c1Edit,c0Edit,clNomEdit,caEdit,cbEdit,rvEdit,rinEdit,oscOptPwrEdit,oscOptVoltEdit;
	static SeekBar caSeekBar,cbSeekBar,rvSeekBar,rinSeekBar,xsSeekBar,temperatureSeekBar;
	static String nullMessage;	
	Drawable customLogo = null; // customer logo from the assets, if present
	static int optionsId;
	static String measureMode="impedance", noneName="keine", calc3OTLabel;
	static String quarzLand;
	static String titleOkY, titleOkZ, missingParamsText, notYetOptimizedText;
	/**
	 * Cleared by restoreOscOptInputs after it has written the optimized values into the inputs.
	 */
	static boolean needsRecalc = false;
	static boolean inputActive; // set while the user works an input
	static String applicationId; // the app's package name, for Help's FileProvider authority
	static InputMethodManager inputMethodManager;
	ViewGroup.LayoutParams lp; // layout parameters of the analyzer view
	static String libraryTag="lib qco";
	/**
	 * displayMode cycles 0, 1, 2 through incrIPRed, and resetDefaults sets it back to 0.
	 */
	static int sampleCount=500, xsRange = 10, displayMode=0;
	/**
	 * Together these two flags form the optimization state. startOscOpt sets optRunning.
	 * showResults clears it, and sets optDone when a result arrives. A second press of the button
	 * applies the result and clears optDone.
	 */
	static boolean optRunning=false, optDone = false;
	/**
	 * optResults keeps the raw "Ca§Cb§Rv" string from showResults so that restoreOscOptInputs can
	 * split it later. resultHeader is the column line shown above every result text.
	 */
	static String optResults = null, resultHeader="Ca/pF   Cb/pF   Rv/\u03A9\n";
	static TextView ortskurveLabel;
	static TextView hauptanzeigeLabel;
	static TextView resetLabel;
	static Spinner structureSpinner,mainDisplaySpinner,locusSpinner;	
	static Spinner resModeSpinner, spuriousSpinner, nPointsSpinner;
	static LinearLayout mainNyquistLayout, optimizationLayout;

	/**
	 * The listener is built at field initialization with this activity, so it exists before
	 * onCreate creates the detector that uses it.
	 */
	private GestureDetector.SimpleOnGestureListener gestureListener = new CrystalGestureListener(this);
	private GestureDetector gestureDetector;
	/**
	 * Width divided by height of the display, computed in adjustLayoutForScreen; below 1 means
	 * portrait.
	 */
	double screenAspect;
	
	static TextView magnitudeView, phaseView, 
		powerView, rvPowerView, powerInfoView, 
		thirdOrderView, oscOptResultsView,		
		fNomLabel,fNomFreeLabel,r1Label,c1Label,c0Label,clNomLabel,clNomFreeLabel,caLabel,cbLabel,rvLabel,rinLabel,xsLabel,resonanceLabel,spuriousLabel,temperatureLabel,
		centerView, spanView, cursorView, cursorRefView;
	/**
	 * The buttons are kept so that showResults and startOscOpt can enable, disable and relabel
	 * oscOptButton.
	 */
	static Button oscOptButton, centerMinusButton, spanMinusButton, cursorMinusButton, centerPlusButton, spanPlusButton, cursorPlusButton, cursorToMaxButton;
	/**
	 * Default texts are read from the layout in onCreate before loadSettings overwrites the
	 * fields. loadSettings uses them as fallbacks and resetDefaults writes them back.
	 */
	static String r1Default,c1Default,c0Default,caDefault,cbDefault,rvDefault,rinDefault,fNomDefault,cLNomDefault,oscOptPwrDefault,oscOptVoltDefault;
	/**
	 * Nominal frequency in Hz: fNomDefault times 1000, set in loadSettings. resetDefaults uses it
	 * as the center frequency and to derive the span index.
	 */
	static double fNomHz;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// These are the default shared preferences, which are separate from the "SETTINGS" file
		// that loadSettings and saveSettings use.
		SharedPreferences sharedPreferences=PreferenceManager.getDefaultSharedPreferences(this);
		// The trade fair version keeps the screen on.
		boolean messeVersion = sharedPreferences.getBoolean("messeVersion", false);
		if (messeVersion)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// If the manifest gives no meta-data, the exception is swallowed and profileVersion keeps
		// its current value, which is 0 on first start.
		try {
			ApplicationInfo app = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = app.metaData;
			profileVersion = bundle.getInt("profVersion");
		} catch (Exception e) { }
		
		super.onCreate(savedInstanceState);	
		// Android requires requestWindowFeature before setContentView, so this order must stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);
		// The same LayoutParams object is scaled in place by adjustLayoutForScreen, so it has to
		// be fetched first. The new size applies when the view is laid out.
		lp = findViewById(R.id.analyzer).getLayoutParams();
		adjustLayoutForScreen();    
		// Static methods in this and other classes use this context for resources and toasts.
		context = this;
		applicationId = getPackageName();
		nullMessage = getResources().getString(R.string.not_null);
	    
	    inputMethodManager=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); // keep keyboard down
		
	    ImageView logoView = (ImageView) findViewById(R.id.imageViewLogo);
		// The logo depends on profileVersion: 1 gets the professional logo and any other value the
		// free one.
		Drawable logoImg = (profileVersion == 1) ? 
			getResources().getDrawable(R.drawable.logo_320x320_tr_prof) : 
			getResources().getDrawable(R.drawable.logo_320x320_tr_free);
			logoView.setImageDrawable(logoImg);
		// When the asset is missing, open throws IOException, which is ignored, and the logo
		// chosen above stays.
		try { // optional customer logo from the assets
			AssetManager assets = getAssets();
			InputStream istr = assets.open("kundenLogo_320x320.png");
			customLogo = Drawable.createFromStream(istr, null);
			istr.close();
			logoView.setImageDrawable(customLogo);
		} catch (IOException e) { }

		magnitudeView=(TextView)findViewById(R.id.textViewBetrag);	
		phaseView=(TextView)findViewById(R.id.textViewPhase);
		powerView=(TextView)findViewById(R.id.textViewPower);
		rvPowerView=(TextView)findViewById(R.id.textViewRVPower);
		powerInfoView=(TextView)findViewById(R.id.textViewPowerInfo);
		thirdOrderView=(TextView)findViewById(R.id.textView3OT);	
		
		fNomLabel=(TextView)findViewById(R.id.textViewFNom);
		fNomFreeLabel=(TextView)findViewById(R.id.textViewFNomFree);
		fNomEdit=(EditText)findViewById(R.id.editTextFNom);
		// Each default must be captured before loadSettings replaces the field text, otherwise
		// resetDefaults would restore the saved values instead of the layout values.
		fNomDefault=fNomEdit.getText().toString(); InputBinder.setupTextField(fNomEdit);
		r1Label=(TextView)findViewById(R.id.textViewR1);
		r1Edit=(EditText)findViewById(R.id.editTextR1);
		r1Default=r1Edit.getText().toString(); InputBinder.setupTextField(r1Edit);
		c1Label=(TextView)findViewById(R.id.textViewC1);
		c1Edit=(EditText)findViewById(R.id.editTextC1);
		c1Default=c1Edit.getText().toString(); InputBinder.setupTextField(c1Edit);
		c0Label=(TextView)findViewById(R.id.textViewC0);
		c0Edit=(EditText)findViewById(R.id.editTextC0);
		c0Default=c0Edit.getText().toString(); InputBinder.setupTextField(c0Edit);	
		clNomLabel=(TextView)findViewById(R.id.textViewCLNom);
		clNomFreeLabel=(TextView)findViewById(R.id.textViewCLNomFree);
		clNomEdit=(EditText)findViewById(R.id.editTextCLNom);
		cLNomDefault=clNomEdit.getText().toString(); InputBinder.setupTextField(clNomEdit);

		resonanceLabel=(TextView) findViewById(R.id.textViewResonanzart);	
		resModeSpinner=(Spinner) findViewById(R.id.spinnerResMode);
		optionsId=R.array.optionsResMode; InputBinder.setupSpinner(this,resModeSpinner,optionsId);
		// Reads the spinner right after setup, so this is the layout's initial selection. A later
		// selection from loadSettings does not update resonanceMode here.
		resonanceMode = resModeSpinner.getSelectedItemPosition() == 0 ? "lastkap" : "serie";
		spuriousLabel=(TextView) findViewById(R.id.textViewSpurious);
		spuriousSpinner=(Spinner) findViewById(R.id.spinnerSpurious);
		optionsId=R.array.optionsSpurious; InputBinder.setupSpinner(this,spuriousSpinner,optionsId);
		temperatureLabel=(TextView)findViewById(R.id.textViewTemperature);
		temperatureSeekBar = (SeekBar)findViewById(R.id.seekBarTemperature);
			InputBinder.setupBar(temperatureSeekBar);			
			
		caLabel=(TextView)findViewById(R.id.textViewCa); 
		caEdit=(EditText)findViewById(R.id.editTextCa); caDefault=caEdit.getText().toString();
		// Seek bars run on a log scale of 24 steps per decade, rounded to the nearest step. For
		// example, 10 gives 24, 100 gives 48 and 47 gives round(40.13) = 40. The same mapping
		// recurs in loadSettings, restoreOscOptInputs and resetDefaults, where the Ca bar takes 192
		// steps per decade (indexToFactor), so change them together.
		caSeekBar = (SeekBar)findViewById(R.id.seekBarCa);caSeekBar.setProgress((int)(0.5+Math.log10((ValueFormat.parseValue(caEdit.getText().toString())))*24));
			// Links the text field and the seek bar so that input in one can be reflected in the
			// other.
			InputBinder.setupTextAndBar(caEdit,caSeekBar);
		cbLabel=(TextView)findViewById(R.id.textViewCb); 
		cbEdit=(EditText)findViewById(R.id.editTextCb); cbDefault=cbEdit.getText().toString();
		cbSeekBar = (SeekBar)findViewById(R.id.seekBarCb);cbSeekBar.setProgress((int)(0.5+Math.log10((ValueFormat.parseValue(cbEdit.getText().toString())))*24));
			InputBinder.setupTextAndBar(cbEdit,cbSeekBar);			
		rvLabel=(TextView)findViewById(R.id.textViewRv); 
		rvEdit=(EditText)findViewById(R.id.editTextRv); rvDefault=rvEdit.getText().toString();
		rvSeekBar = (SeekBar)findViewById(R.id.seekBarRv);rvSeekBar.setProgress((int)(0.5+Math.log10((ValueFormat.parseValue(rvEdit.getText().toString())))*24));
			InputBinder.setupTextAndBar(rvEdit,rvSeekBar);			
		rinLabel=(TextView)findViewById(R.id.textViewRin); 
		rinEdit=(EditText)findViewById(R.id.editTextRin); rinDefault=rinEdit.getText().toString();
		rinSeekBar = (SeekBar)findViewById(R.id.seekBarRin);rinSeekBar.setProgress((int)(0.5+Math.log10((ValueFormat.parseValue(rinEdit.getText().toString())))*24));
			InputBinder.setupTextAndBar(rinEdit,rinSeekBar);

		xsLabel=(TextView)findViewById(R.id.textViewXs);
		// The Xs bar starts in the middle of its range; for example, a maximum of 100 gives 50.
		xsSeekBar = (SeekBar)findViewById(R.id.seekBarXs); xsSeekBar.setProgress(xsSeekBar.getMax()/2);
			InputBinder.setupBar(xsSeekBar);

		oscOptPwrEdit=(EditText)findViewById(R.id.editTextOscOptPwr); oscOptPwrDefault=oscOptPwrEdit.getText().toString();
			InputBinder.setupTextField(oscOptPwrEdit);
		oscOptVoltEdit=(EditText)findViewById(R.id.editTextOscOptVolt); oscOptVoltDefault=oscOptVoltEdit.getText().toString();
			InputBinder.setupTextField(oscOptVoltEdit);

		notYetOptimizedText = getResources().getString(R.string.notYetOptimized);
		mainNyquistLayout = (LinearLayout)findViewById(R.id.spinnersMainNyquist);
		optimizationLayout = (LinearLayout)findViewById(R.id.optimizationViews);
		oscOptResultsView=(TextView)findViewById(R.id.textViewOscOptResults); 
			oscOptResultsView.setText(resultHeader + notYetOptimizedText);
		oscOptButton=(Button)findViewById(R.id.buttonOscOpt);
		// Tapping the optimization results opens hints through HintsClickListener.
		View.OnClickListener resultsListener = new HintsClickListener(this); 
		oscOptResultsView.setOnClickListener(resultsListener);
		
		hauptanzeigeLabel=(TextView) findViewById(R.id.textViewHauptanzeige);
		ortskurveLabel=(TextView) findViewById(R.id.textViewOrtskurve);
		resetLabel=(TextView) findViewById(R.id.textViewReset);
		
		structureSpinner=(Spinner) findViewById(R.id.spinnerStruktur); 
		optionsId=R.array.optionsStruktur; InputBinder.setupSpinner(this,structureSpinner,optionsId);		
		// Spinner positions map by index to resonanceTypes, so the options array must list the
		// three structures in the same order: crystal, pierce, colpitts.
		resonanceType = resonanceTypes[structureSpinner.getSelectedItemPosition()];
		mainDisplaySpinner=(Spinner) findViewById(R.id.spinnerHauptanzeige);
		optionsId=R.array.optionsHauptanzeige; InputBinder.setupSpinner(this,mainDisplaySpinner,optionsId);
		locusSpinner=(Spinner) findViewById(R.id.spinnerOrtskurve);
		optionsId=R.array.optionsOrtskurve; InputBinder.setupSpinner(this,locusSpinner,optionsId);
		nPointsSpinner=(Spinner) findViewById(R.id.spinnerNPoints);
		optionsId=R.array.optionsNPoints; InputBinder.setupSpinner(this,nPointsSpinner,optionsId);
		centerMinusButton=(Button) findViewById(R.id.buttonCenterMinus);
		centerPlusButton=(Button) findViewById(R.id.buttonCenterPlus);
		centerView=(TextView) findViewById(R.id.textViewCenter);
		spanMinusButton=(Button) findViewById(R.id.buttonSpanMinus);
		spanPlusButton=(Button) findViewById(R.id.buttonSpanPlus);
		spanView=(TextView) findViewById(R.id.textViewSpan);
		cursorMinusButton=(Button) findViewById(R.id.buttonCursorMinus);
		cursorPlusButton=(Button) findViewById(R.id.buttonCursorPlus);
		cursorView=(TextView) findViewById(R.id.textViewCursor);
		cursorRefView=(TextView) findViewById(R.id.textViewCursorRef);
		cursorToMaxButton=(Button) findViewById(R.id.buttonCursorToMax);

		ortskurveLabel=(TextView) findViewById(R.id.textViewOrtskurve);
		hauptanzeigeLabel=(TextView) findViewById(R.id.textViewHauptanzeige);
		
		// Tapping the power info text is handled by PowerInfoClickListener.
		powerInfoView.setOnClickListener(new PowerInfoClickListener(this));
			
		// Starts with the first structure. loadSettings below then selects the stored one.
		structureSpinner.setSelection(0);
		// The free version shows fixed labels in place of the editable nominal frequency and
		// nominal load capacitance.
		if (profileVersion == 0) { 
			fNomFreeLabel.setVisibility(View.VISIBLE); fNomEdit.setVisibility(View.GONE);
			clNomFreeLabel.setVisibility(View.VISIBLE); clNomEdit.setVisibility(View.GONE); 
		}
		
		quarzLand=this.getResources().getString(R.string.quarz_land);
		calc3OTLabel=this.getResources().getString(R.string.calc3OT);
		titleOkY=this.getResources().getString(R.string.title_ok_y);
		titleOkZ=this.getResources().getString(R.string.title_ok_z);
		missingParamsText=this.getResources().getString(R.string.missingParams);

		// Must run after every widget is found and every default is captured, because it writes
		// into those widgets and falls back to those defaults.
		loadSettings();		
        logoView.setOnLongClickListener(new CrystalLongClickListener(this));
		
        // fuer Gestenerkennung 
		gestureDetector = new GestureDetector(this, gestureListener);

		// Records the id of the starting app from the "starterAppId" extra of the launching
		// intent.
		Intent i = getIntent();
		Bundle bundle = i.getExtras();
		starterAppId=bundle.getString("starterAppId");
	}

	
	/**
	 * Finds the full display size and scales the analyzer view's layout size by a factor chosen
	 * from the aspect ratio. DisplayMetrics gives the first estimate. On API 14 to 16, getRawWidth
	 * and getRawHeight are called by reflection, and from API 17 on, getRealSize is. If a
	 * reflective call fails, the metrics values are kept.
	 */
	void adjustLayoutForScreen() {
		int x,y;
		
		// Android version dependent display size detection:
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		x = displayMetrics.widthPixels;
		y = displayMetrics.heightPixels;
		// The two version checks exclude each other, so at most one reflective lookup runs.
		if (android.os.Build.VERSION.SDK_INT >= 14 && android.os.Build.VERSION.SDK_INT < 17) {
            try {
                x = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                y = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            }	catch (Exception exception) { } 
        } if (android.os.Build.VERSION.SDK_INT >= 17) {
            try {
                Point realSize = new Point();
                Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
                x = realSize.x;
                y = realSize.y;
             }	catch (Exception exception) { }    
        }
		// now rectangular window size in x,y available
		screenAspect=1.0*x/y;

		// scale the analyzer view for portrait aspect ratios
		if (screenAspect>=1/1.4 && screenAspect<0.8) {
			lp.height*=0.7;			
			lp.width*=1.0; 
		}			
		if (screenAspect>=1/1.55  && screenAspect<1/1.4) {
			lp.height*=1.05;			
			lp.width*=1.1; 
		}			
		if (screenAspect>=1/1.7 && screenAspect<1/1.55) {
			lp.height*=1.03;			
			lp.width*=1.; 
		}			
		if (screenAspect>=1/1.9 && screenAspect<1/1.7) {
			lp.height*=1.1;			
			lp.width*=1.; 
		}
		if (screenAspect>=1/2.1 && screenAspect<1/1.9) {
			lp.height*=1.4;			
			lp.width*=1.; 
		}
		
		// landscape aspect ratios
		if (screenAspect>=1.3 && screenAspect<1.4) {
			lp.height*=1.1;			
			lp.width*=0.72;
		}			
		if (screenAspect>=1.4 && screenAspect<1.55) {
			lp.height*=1.16;
			lp.width*=1.05;
		}
		if (screenAspect>=1.55 && screenAspect<1.7) {
			lp.height*=1.05;			
			lp.width*=1.05; 
		}			
		if (screenAspect>=1.7 && screenAspect<1.9) {
			lp.height*=1.17;			
			lp.width*=1.12; 
		}			
		if (screenAspect>=1.9 && screenAspect<2.1) {
			lp.height*=1.18;			
			lp.width*=1.35; 
		}			
	}
	
	/**
	 * Restores every input from the private "SETTINGS" preferences. Each key falls back to the
	 * layout default captured in onCreate, and the keys must match those written by saveSettings.
	 */
	void loadSettings() {
		fNomEdit.setText(getSharedPreferences("SETTINGS",0).getString("fNom",fNomDefault));
		r1Edit.setText(getSharedPreferences("SETTINGS",0).getString("r1",r1Default));
		c1Edit.setText(getSharedPreferences("SETTINGS",0).getString("c1",c1Default));
		c0Edit.setText(getSharedPreferences("SETTINGS",0).getString("c0",c0Default));
		clNomEdit.setText(getSharedPreferences("SETTINGS",0).getString("cLNom",cLNomDefault));
		caEdit.setText(getSharedPreferences("SETTINGS",0).getString("cA",caDefault));
		cbEdit.setText(getSharedPreferences("SETTINGS",0).getString("cB",cbDefault));
		rvEdit.setText(getSharedPreferences("SETTINGS",0).getString("rV",rvDefault));
		rinEdit.setText(getSharedPreferences("SETTINGS",0).getString("rIn",rinDefault));
		resModeSpinner.setSelection(this.getSharedPreferences("SETTINGS",0).getInt("resMode",0));
		nPointsSpinner.setSelection(this.getSharedPreferences("SETTINGS",0).getInt("nPoints",1));
		mainDisplaySpinner.setSelection(this.getSharedPreferences("SETTINGS",0).getInt("hauptanzeige",0));		
		locusSpinner.setSelection(this.getSharedPreferences("SETTINGS",0).getInt("ortskurve",0));		
		spuriousSpinner.setSelection(getSharedPreferences("SETTINGS",0).getInt("spurious",0));
				
		structureSpinner.setSelection(getSharedPreferences("SETTINGS",0).getInt("struktur",0));
		temperatureSeekBar.setProgress(getSharedPreferences("SETTINGS",0).getInt("temperature",50));
		// Keys ending in "_" hold the bar positions separately from the field texts. The fallback
		// needs integer default strings for Integer.parseInt. For Ca it uses 192 steps per decade,
		// so a default of 10 gives 192; the other bars use 24, so 100 gives 48.
		caSeekBar.setProgress(getSharedPreferences("SETTINGS",0).getInt("cA_",(int)(0.5+24*8*Math.log10(Integer.parseInt(caDefault)))));
		cbSeekBar.setProgress(getSharedPreferences("SETTINGS",0).getInt("cB_",(int)(0.5+24*Math.log10(Integer.parseInt(cbDefault)))));
		rvSeekBar.setProgress(getSharedPreferences("SETTINGS",0).getInt("rV_",(int)(0.5+24*Math.log10(Integer.parseInt(rvDefault)))));
		rinSeekBar.setProgress(getSharedPreferences("SETTINGS",0).getInt("rIn_",(int)(0.5+24*Math.log10(Integer.parseInt(rinDefault)))));
		xsSeekBar.setProgress(getSharedPreferences("SETTINGS",0).getInt("xS_",xsSeekBar.getMax()/2));
		oscOptPwrEdit.setText(getSharedPreferences("SETTINGS",0).getString("oscOptPwr",oscOptPwrDefault));
		oscOptVoltEdit.setText(getSharedPreferences("SETTINGS",0).getString("oscOptVolt",oscOptVoltDefault));
		// fNomHz comes from the layout default, not from the stored "fNom" text. For example,
		// "32.768" gives 32768.
		fNomHz=1000*Double.parseDouble(fNomDefault);
		AnalyzerView.centerFrequency=getSharedPreferences("SETTINGS",0).getFloat("fCenter",(float)fNomHz);
		// The default span index is round(3·log10(fNomHz)) − 6. For 32768 Hz that is round(13.55)
		// − 6 = 8.
		AnalyzerView.spanIndex=getSharedPreferences("SETTINGS",0).getInt("iSpan",(int)Math.round(3*Math.log10(fNomHz))-6); 
	}	
	
	/**
	 * Any x other than 0 or 1 changes nothing. With x == 0, the professional version shows the
	 * editable field and the free version shows the fixed label.
	 */
	public static void setLinkVisibility(int x) { // 0: show the nominal load capacitance input, 1: hide it
		if (x==0) {
			clNomLabel.setVisibility(View.VISIBLE);
			if (profileVersion==1)
				clNomEdit.setVisibility(View.VISIBLE);
			else
				clNomFreeLabel.setVisibility(View.VISIBLE);
		} else if (x==1) {
			clNomLabel.setVisibility(View.GONE);
			clNomEdit.setVisibility(View.GONE);
			clNomFreeLabel.setVisibility(View.GONE);		
		}
	}

	/**
	 * The views receive the event first. The activity then returns whatever the gesture detector
	 * returns, so the result reflects only gesture handling.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) { // touches also go to the gesture detector
		super.dispatchTouchEvent(ev);
		return gestureDetector.onTouchEvent(ev);
		
	}
	
	/**
	 * The View parameter matches the signature Android requires for onClick handlers named in a
	 * layout. Mode 1 shows the "saved" toast and mode 0 the "cleared" toast; mode 2 shows nothing.
	 */
	public void incrIPRed(View view) {
		displayMode++; 
		displayMode %= 3;
		if (displayMode==1) {
			Toast.makeText(context,R.string.display_saved,Toast.LENGTH_SHORT).show();
		} if (displayMode==0)
			Toast.makeText(context,R.string.display_cleared,Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onBackPressed() {
		// Ends the activity directly instead of relying on the default back handling.
		finish();
	}
		
	@Override
	public void onStart() {
		super.onStart();

	}
	
	@Override
	public void onResume() {
		super.onResume();
		// In the foreground the analyzer gets short delays; onPause raises both delays to 1000.
		AnalyzerView.maxDelay = 200;
		AnalyzerView.frameDelay = 0;
	}
	
	@Override
	public void onPause() {
		super.onPause();		
		AnalyzerView.maxDelay = 1000;
		AnalyzerView.frameDelay = 1000;
	}
	
	
	/**
	 * A German locale opens help_de.html and every other locale help_en.html. The asset URL is
	 * passed to Help in the "urlString" extra.
	 */
	public void showHelp(View view) {
		Intent intent = new Intent(context, Help.class);
		String lang = Locale.getDefault().getLanguage();
		lang = lang.equals("de")?"de":"en";
		intent.putExtra("urlString","file:///android_asset/help_"+lang+".html");
		startActivity(intent);
	}

	public void showHint(View view) {
		Toast.makeText(Crystal.context,getResources().getString(R.string.hintFreeVersion)
				,Toast.LENGTH_SHORT).show();		
	}

	public void showResetHint(View view) {
		Toast.makeText(Crystal.context,getResources().getString(R.string.resetHinweis)
					,Toast.LENGTH_SHORT).show();		
	}

	/**
	 * resLabels must have at least 11 entries, with each index matching the view at the same
	 * position below. Index 10 is not shown directly but read as an optimization outcome. The
	 * method ends by persisting all inputs, so it saves the settings on every call.
	 */
	public static void showResults(String[] resLabels) {
		TextView[] resViews = new TextView[] {
			Crystal.magnitudeView, 
			Crystal.phaseView,
			Crystal.powerView,
			Crystal.centerView,
			Crystal.spanView,
			Crystal.cursorView,
			Crystal.cursorRefView,
			Crystal.thirdOrderView,
			Crystal.rvPowerView,  // hidden for the plain crystal structure
			Crystal.xsLabel,
			Crystal.oscOptResultsView  // results of the oscillator optimization
		};
		for (int ii = 0; ii < resViews.length; ii++) {
			// equals on views compares identity, so these branches pick out exactly the two power
			// views, which get the "Qu: " and "Rv: " prefixes.
			if (resViews[ii].equals(Crystal.powerView)) {
				resViews[ii].setText("Qu: "+   resLabels[ii]);				
			} else 
				if (resViews[ii].equals(Crystal.rvPowerView)) {
					resViews[ii].setText("Rv: "+   resLabels[ii]);				
					resViews[ii].setVisibility(resonanceType.equals("crystal") ? View.GONE : View.VISIBLE);
				} else {
					// Skips the last view, which only the optimization branch below writes.
					if (ii<resViews.length-1)
						resViews[ii].setText(resLabels[ii]);
				}
			// A label containing § marks a finished optimization, and "nope" marks a failed one.
			// Any other text leaves the results view and the button unchanged, as while the
			// optimization is still running.
			if (ii==10) {
				if (resLabels[10].contains("\u00A7")) { // optimization result: Ca, Cb and Rv separated by the section sign
					optResults = resLabels[10];
					optRunning=false;
					optDone = true;
					String[] optStr = optResults.split("\u00A7");
					String header = resultHeader;
					// Large Rv values are shown in kilo-ohms. The trailing "000" is removed and the
					// header unit becomes "Rv/KΩ", so "47000" is shown as "47".
					if (optStr[2].length()>4) {
						optStr[2]=optStr[2].replaceFirst("000$", "");
						header=header.replace("Rv/", "Rv/K");
					}
					// The spaces keep the three values roughly under the Ca, Cb and Rv columns of
					// the header. The button then switches to "apply".
					resViews[10].setText(header+"  "+optStr[0]+"      "+optStr[1]+"      "+optStr[2]);
					oscOptButton.setEnabled(true);
					oscOptButton.setText(context.getResources().getString(R.string.applyOpt));
				} else if (resLabels[10].equals("nope")) {
					optRunning=false;
					optDone = false;
					resViews[10].setText(resultHeader+context.getResources().getString(R.string.noOptResults));
					oscOptButton.setEnabled(true);
					oscOptButton.setText(context.getResources().getString(R.string.startOpt));
				}
			}
		} 
		saveSettings();	
	}
	
	/**
	 * While optDone is false, a press marks the optimization as running, shows the "optimizing"
	 * text and disables the button until showResults delivers a result or "nope". After a result,
	 * a press applies the values and turns the button back to "start".
	 */
	public void startOscOpt(View view) {
		if (!optDone) {
			optRunning=true;
			oscOptResultsView.setText(resultHeader+getResources().getString(R.string.optimizing));
			oscOptButton.setEnabled(false);
		} else if (optDone) {
		    restoreOscOptInputs();
		    optDone = false;
		    oscOptButton.setText(context.getResources().getString(R.string.startOpt));
		}
	}

	/**
	 * Requires optResults to hold three §-separated values. The bars use the same log mapping as
	 * loadSettings: Ca takes 192 steps per decade (10 gives 192) and Cb and Rv take 24 (100 gives
	 * 48). After the inputs are set, the view is marked for a redraw and an update is scheduled at
	 * the minimum frame delay.
	 */
	static void restoreOscOptInputs() {
		String[] optStr = optResults.split("\u00A7");
		caEdit.setText(optStr[0]);
		cbEdit.setText(optStr[1]);
		rvEdit.setText(optStr[2]);
		caSeekBar.setProgress((int)(0.5+24*8*Math.log10(ValueFormat.parseValue(optStr[0]))));
		cbSeekBar.setProgress((int)(0.5+24*Math.log10(ValueFormat.parseValue(optStr[1]))));
		rvSeekBar.setProgress((int)(0.5+24*Math.log10(ValueFormat.parseValue(optStr[2]))));
		InputBinder.refreshInputs();
		needsRecalc=false;
		AnalyzerView.redraw=true;
		AnalyzerView.dirty=true;
		InputBinder.delayedUpdate();
		AnalyzerView.frameDelay=AnalyzerView.minDelay;
	}

	/**
	 * With x == 0, the label shows the first four characters of the temperature text followed by
	 * ". n.a." and the bar is hidden; this needs a text of at least four characters. Any other x
	 * shows the full label and the bar.
	 */
	public static void setTemperatureVisibility(int x) {
		if (x==0) {
			temperatureLabel.setText(context.getResources().getString(R.string.temperature).substring(0, 4)+". n.a.");
			temperatureSeekBar.setVisibility(View.GONE);
		} else {
			temperatureLabel.setText(context.getResources().getString(R.string.temperature));
			temperatureSeekBar.setVisibility(View.VISIBLE);			
		}
	}

	/**
	 * With x == 0, only one load capacitance is entered: the Ca label reads "CL / pF" with hair
	 * spaces, and Cb, Rv, Rin, the third-order view and the optimization controls are hidden in
	 * favour of the display spinners. Any other x shows the Ca, Cb and Rv layout and the
	 * optimization controls.
	 */
	public static void setCapacitanceMode(int x) {
		if (x==0) {
			caLabel.setText("C"+"L"+"\u200A"+"/"+"\u200A"+"pF");
			cbLabel.setVisibility(View.GONE);
			cbEdit.setVisibility(View.GONE);
			cbSeekBar.setVisibility(View.GONE);
			rvLabel.setVisibility(View.GONE);
			rvEdit.setVisibility(View.GONE);
			rvSeekBar.setVisibility(View.GONE);
			rinLabel.setVisibility(View.GONE);
			rinEdit.setVisibility(View.GONE);
			rinSeekBar.setVisibility(View.GONE);
			thirdOrderView.setVisibility(View.GONE);
			optimizationLayout.setVisibility(View.GONE);
			mainNyquistLayout.setVisibility(View.VISIBLE);			
		} else {
			caLabel.setText("C"+"a"+"\u200A"+"/"+"\u200A"+"pF");
			cbLabel.setVisibility(View.VISIBLE);
			cbEdit.setVisibility(View.VISIBLE);
			cbSeekBar.setVisibility(View.VISIBLE);
			rvLabel.setVisibility(View.VISIBLE);
			rvEdit.setVisibility(View.VISIBLE);
			rvSeekBar.setVisibility(View.VISIBLE);
			rinLabel.setVisibility(View.VISIBLE);
			rinEdit.setVisibility(View.VISIBLE);
			rinSeekBar.setVisibility(View.VISIBLE);
			thirdOrderView.setVisibility(View.VISIBLE);
			optimizationLayout.setVisibility(View.VISIBLE);
			mainNyquistLayout.setVisibility(View.GONE);		
		}
	}
	
	/**
	 * The keys must match those read in loadSettings. commit writes synchronously on the calling
	 * thread, and it runs after every showResults call.
	 */
	static void saveSettings() { 
		SharedPreferences.Editor editor=AnalyzerView.getSettings(AnalyzerView.appContext).edit();
		editor.putString("fNom",fNomEdit.getText().toString());
		editor.putString("r1",r1Edit.getText().toString());
		editor.putString("c1",c1Edit.getText().toString());
		editor.putString("c0",c0Edit.getText().toString());
		editor.putString("cLNom",clNomEdit.getText().toString());
		editor.putString("cA",caEdit.getText().toString());
		editor.putString("cB",cbEdit.getText().toString());
		editor.putString("rV",rvEdit.getText().toString());
		editor.putString("rIn",rinEdit.getText().toString());
		editor.putInt("resMode",resModeSpinner.getSelectedItemPosition());
		editor.putInt("nPoints",nPointsSpinner.getSelectedItemPosition());
		editor.putInt("hauptanzeige",mainDisplaySpinner.getSelectedItemPosition());
		editor.putInt("ortskurve",locusSpinner.getSelectedItemPosition());
		editor.putInt("spurious",spuriousSpinner.getSelectedItemPosition());		
		editor.putInt("struktur",structureSpinner.getSelectedItemPosition());
		editor.putInt("temperature",temperatureSeekBar.getProgress());
		editor.putInt("cA_",caSeekBar.getProgress());
		editor.putInt("cB_",cbSeekBar.getProgress());
		editor.putInt("rV_",rvSeekBar.getProgress());
		editor.putInt("rIn_",rinSeekBar.getProgress());
		editor.putInt("xS_",xsSeekBar.getProgress());
		// The center frequency is stored as a float, so reloading can lose precision compared with
		// the double in centerFrequency.
		editor.putFloat("fCenter", (float)AnalyzerView.centerFrequency);
		editor.putInt("iSpan",AnalyzerView.spanIndex);
		editor.putString("oscOptPwr",oscOptPwrEdit.getText().toString());
		editor.putString("oscOptVolt",oscOptVoltEdit.getText().toString());
		editor.commit();
	}
	
	/**
	 * The bars are recomputed with the same log mapping as loadSettings, including 192 steps per
	 * decade for Ca.
	 */
	static void resetDefaults() { // restore all inputs and the display range to their defaults
		fNomEdit.setText(fNomDefault);
		r1Edit.setText(r1Default);
		c1Edit.setText(c1Default);
		c0Edit.setText(c0Default);
		clNomEdit.setText(cLNomDefault);
		caEdit.setText(caDefault);
		cbEdit.setText(cbDefault);
		rvEdit.setText(rvDefault);
		rinEdit.setText(rinDefault);
		oscOptPwrEdit.setText(oscOptPwrDefault);
		oscOptVoltEdit.setText(oscOptVoltDefault);
		oscOptResultsView.setText(resultHeader+notYetOptimizedText);
		resModeSpinner.setSelection(0);
		nPointsSpinner.setSelection(1);
		mainDisplaySpinner.setSelection(0);
		locusSpinner.setSelection(0);
		spuriousSpinner.setSelection(0);
		structureSpinner.setSelection(0);
		temperatureSeekBar.setProgress(50);
		caSeekBar.setProgress((int)(0.5+24*8*Math.log10(Integer.parseInt(caDefault))));
		cbSeekBar.setProgress((int)(0.5+24*Math.log10(Integer.parseInt(cbDefault))));
		rvSeekBar.setProgress((int)(0.5+24*Math.log10(Integer.parseInt(rvDefault))));
		rinSeekBar.setProgress((int)(0.5+24*Math.log10(Integer.parseInt(rinDefault))));		
		xsSeekBar.setProgress(xsSeekBar.getMax()/2);
		AnalyzerView.centerFrequency = fNomHz;
		// Example: 32768 Hz gives round(13.55 − 6) = 8. The two lines below clamp the index to 0
		// through niceSteps.length − 1, so a very low or very high frequency stays within the
		// table.
		AnalyzerView.spanIndex=(int)Math.round(3*Math.log10(fNomHz)-6);
		AnalyzerView.spanIndex=Math.min(AnalyzerView.spanIndex, AnalyzerView.niceSteps.length-1);
		AnalyzerView.spanIndex=Math.max(AnalyzerView.spanIndex, 0);
		// Puts the marker just past the middle of the sweep; for example, 500 points gives 251.
		ResonancePlot.markerIndex = ResonancePlot.pointCount/2+1;

		// Asks for a redraw but marks the data as not dirty, and returns the display mode to 0.
		AnalyzerView.redraw = true;
		AnalyzerView.dirty = false;
		displayMode = 0;
	}

}
