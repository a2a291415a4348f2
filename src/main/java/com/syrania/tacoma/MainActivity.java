/*
 * Plays one internet radio stream behind a small control screen. The play/pause button drives a
 * state machine over the static fields playing and intialStage. The first press runs AsyncPlayer,
 * which prepares the shared MediaPlayer off the UI thread and then starts it; later presses pause
 * or resume that same player. A Handler reposts getMetaDataThread every 5 seconds; each run
 * launches GetMetaTask to store the stream title and copies the stored title into tv_title. The
 * error, completion and failed-prepare paths all reset the player and build a fresh AsyncPlayer,
 * because an AsyncTask can run only once.
 */
package com.syrania.tacoma;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import global.Constant;

import java.net.MalformedURLException;
import java.util.ArrayList;

public class MainActivity extends Activity implements OnItemClickListener{
	/**
	 * Single-use task, replaced after every error, completion or failed prepare; stopMediaPlayer
	 * sets it to null, and the play button checks for null before executing it.
	 */
	private static AsyncPlayer asyncPlayer;
	static Button btn_info ;
	static Button btn_play_puase ;
	/**
	 * True from the moment play or resume is pressed, even while still buffering, until pause,
	 * error, completion, a failed prepare or shutdown.
	 */
	static boolean playing;
	/**
	 * Static, so the nested task and listeners reach it as MainActivity.mediaPlayer; null after
	 * stopMediaPlayer.
	 */
	static MediaPlayer mediaPlayer ;
	private ToggleButton btn_mute ;
	private ImageView img_close_footer ;
	private ListView list_btns ;
	private SeekBar seekBar_volume;
	private int vol_progress;
	private RelativeLayout relative_footer_slider;
	private RelativeLayout relative_footer_webView;
	private RelativeLayout relative_buttons;
	private LinearLayout linear_close_footer;
	private TextView tv_title;
	private RadioStreamMeta metaData;
	/**
	 * True until a prepare succeeds; while true, the play button starts a new prepare instead of
	 * resuming the player.
	 */
	private boolean intialStage = true;
	private Animation animShow;
	private Animation animHide;
	/**
	 * Written by GetMetaTask on a background thread and read by the polling runnable; an empty
	 * value makes the runnable show the default title instead.
	 */
	protected String songTitile = "";
	private AudioManager audio;
	/**
	 * Lets onWindowFocusChanged size the slider only on the first focus gain.
	 */
	private boolean callFocusChange = true;
	private Handler handlerMetaData;
	private Runnable getMetaDataThread;
	private TextView tvTos ;
	private RecyclerView rvBtns;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		songTitile = getResources().getString(R.string.title);
		
		btn_info = findViewById(R.id.btn_info);
		btn_mute = findViewById(R.id.btn_mute);
		btn_play_puase = findViewById(R.id.btn_play_puase);
		img_close_footer = findViewById(R.id.img_close_footer);
		list_btns = findViewById(R.id.list_btns);
		rvBtns = findViewById(R.id.rvBtns);
		seekBar_volume = findViewById(R.id.seekBar_volume);
		relative_footer_slider = findViewById(R.id.relative_footer_slider);
		relative_footer_webView = findViewById(R.id.relative_footer_webView);
		relative_buttons = findViewById(R.id.relative_buttons);
		linear_close_footer = findViewById(R.id.linear_close_footer);
		tv_title = findViewById(R.id.tv_title);
		tvTos = findViewById(R.id.tvTos);
		
		audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The stream maximum times 100 divided by itself, so the bar's range is 0 to 100 whenever
		// that maximum is nonzero.
		seekBar_volume.setMax(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 100 / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		// Current stream volume as a percentage with integer division: 7 of 15 gives 700 / 15 =
		// 46.
		int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		seekBar_volume.setProgress(currentVolume);
		
		animShow = AnimationUtils.loadAnimation(this, R.anim.popup_show);
		animHide = AnimationUtils.loadAnimation(this, R.anim.popup_hide);
		
		// Turns off StrictMode's thread checks on API levels above 8, so disk or network calls
		// made on the main thread are not flagged.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.FROYO)
	    {
	        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
	                .permitAll().build();

	        StrictMode.setThreadPolicy(policy);        
	    }
		
		LinearLayoutManager llm = new LinearLayoutManager(this);
        rvBtns.setLayoutManager(llm);
        rvBtns.addItemDecoration(new SpacesItemDecoration(10));
        String[] stBtns = getResources().getStringArray(R.array.social_media);
		// Labels come from the social_media string array, and each tap reaches onItemClick below
		// with the tapped label.
		ButtonsAdapter buttonsAdapter = new ButtonsAdapter(this, stBtns);
		buttonsAdapter.setOnItemClickListener(this);
		rvBtns.setAdapter(buttonsAdapter);
		
		handlerMetaData = new Handler();
		
		mediaPlayer = new MediaPlayer();
		asyncPlayer = new AsyncPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		
		// On a player error, stops title polling, shows the play icon and returns to the initial
		// stage with a fresh AsyncPlayer, so the next press prepares from scratch. Returning false
		// tells MediaPlayer the error was not handled, so it also calls the completion listener if
		// one is set.
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
	        @Override
	        public boolean onError(MediaPlayer mp, int what, int extra) {
	            try {
	            	Log.i("OnError of mediaplayer", "what = "+what+" extra = "+extra);
	            	Log.i("OnError of mediaplayer", "Unsupport = -1010Server die = 100");
	    			handlerMetaData.removeCallbacks(getMetaDataThread);
		    		  playing=false;
		    		  intialStage = true;
		    		  btn_play_puase.setBackgroundResource(R.drawable.play_bt);
		    			
	                mediaPlayer.stop();
	                mediaPlayer.reset();
	                asyncPlayer = null;
	                asyncPlayer = new AsyncPlayer();
	            } catch( Exception e ) {
	                e.printStackTrace();
	            }
	            return false;
	        }
	    });
		
		// Starts an asynchronous title fetch and then at once shows songTitile; because that fetch
		// has only just begun, the text shown is the title stored by the previous poll, or the
		// default title while that is empty.
		getMetaDataThread = new Runnable() {
    		
    		@Override
    		public void run() {
    			if ( isOnline() ){
	    			new GetMetaTask().execute(Constant.RadioURL);
	    			if ( songTitile.equals("") ) {
	    				Log.i("Get Meta data", getResources().getString(R.string.title));
	    				tv_title.setText(getResources().getString(R.string.title));
	    			}
	    			else {	    				
	    				Log.i("Get Meta data", songTitile);
        				tv_title.setText(songTitile);
	    			}
    			}
    			// Removing before posting keeps at most one pending run, even when the play button
    			// has scheduled one too.
    			handlerMetaData.removeCallbacks(getMetaDataThread);
		    	handlerMetaData.postDelayed(getMetaDataThread, 5000); //call the runnable thread each 5 sec
    			
    		}
    		
    	};
		
		// Opens the info slider and disables the three main buttons while it covers them; the
		// close icon and the back key undo both steps.
		btn_info.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				relative_footer_slider.setVisibility(View.VISIBLE);
				relative_footer_slider.startAnimation(animShow);
				btn_info.setClickable(false);
				btn_mute.setClickable(false);
				btn_play_puase.setClickable(false);
			}
		});
		
		img_close_footer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				relative_footer_slider.setVisibility(View.GONE);
				relative_footer_slider.startAnimation(animHide);
				btn_info.setClickable(true);
				btn_mute.setClickable(true);
				btn_play_puase.setClickable(true);
			}
		});
		
		btn_play_puase.setOnClickListener(new View.OnClickListener() {
			
		  @Override
		  public void onClick(View v) {
			  	// With no active or connecting network, the press only shows a toast.
			  	if ( isOnline() ) {
			  		// Pausing acts only if the player is really playing; while it is still
			  		// buffering, playing stays true and the press does nothing.
			  		if( playing ) {//pause case
			  			if (mediaPlayer.isPlaying()) {
			  				mediaPlayer.pause();
					  		playing=false;
					  		btn_play_puase.setBackgroundResource(R.drawable.play_bt);
			  			}
			  		}
				  	else {
				  		// On first play the task prepares the stream in the background, and the
				  		// pause icon and playing flag are set at once, before buffering ends; a
				  		// null task leaves the press with no effect.
				  		if (intialStage) {
		  					if (asyncPlayer!=null){
		  						asyncPlayer.execute(Constant.RadioURL);
		  						btn_play_puase.setBackgroundResource(R.drawable.pause_bt);
		  						playing=true;
		  					}
		  				}
		  				else {
		  					// Resumes the already prepared player after a pause.
		  					if (!mediaPlayer.isPlaying()) {
		  						mediaPlayer.start();
		  						btn_play_puase.setBackgroundResource(R.drawable.pause_bt);
		  						playing=true;
		  					}
		  				}
		  				// Restarts title polling on every play or resume press; pausing does not
		  				// stop it.
		  				handlerMetaData.removeCallbacks(getMetaDataThread);
		  		    	handlerMetaData.postDelayed(getMetaDataThread, 5000); //call the runnable thread each 5 sec
					  }
			  	}
			  	else {
			  		Toast.makeText(MainActivity.this, "please check your network connectivity.", Toast.LENGTH_LONG).show();
			  	}
		  }
		});
		
		btn_mute.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Mutes the whole system music stream, not just this player, so the mute outlives
				// the player and onDestroy has to clear it.
				AudioManager mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
				if (isChecked) {
		  			btn_mute.setBackgroundResource(R.drawable.mute_bt);
		  			mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);	
		  		}
		  		else {
		  			btn_mute.setBackgroundResource(R.drawable.volume_bt);
		  			mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
		  		}
			}
		});
		
		seekBar_volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			/**
			 * On Progress Changed
			 */
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only user drags change audio, so setProgress calls made by the volume keys do
				// not feed back here.
				if (fromUser) {
					if ( mediaPlayer != null && !btn_mute.isChecked() ) {
						// Player gain is the bar percentage as a 0..1 float, so 40 gives 0.4f;
						// this step is skipped while muted.
						mediaPlayer.setVolume( progress * 0.01f, progress * 0.01f);
						btn_mute.setBackgroundResource(R.drawable.volume_bt);
						vol_progress = progress;
					}
					// Maps the bar back to stream steps with integer division: a maximum of 15 and
					// progress 40 give 15 * 40 / 100 = 6. This runs even while muted.
					int volume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * progress / seekBar.getMax();
					audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
					seekBar_volume.setProgress(progress);
				}
			}
		});
		
		// Makes the company-rights phrase in the terms text open the broadcaster link in a
		// browser; clickify does nothing if the phrase is absent.
		clickify(tvTos, getString(R.string.hyper_link_name_company_rights), new ClickSpan.OnClickListener() {
			
			@Override
			public void onClick() {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(Constant.broadcastMetrix_URL));
				startActivity(i);
			}
		});
		// Adds a second span for the Privacy Policy phrase on the same TextView, so both links
		// live in one text.
		clickify(tvTos, "Privacy Policy", new ClickSpan.OnClickListener() {
			
			@Override
			public void onClick() {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(Constant.PRIVACY_POLICY_URL));
				startActivity(i);
			}
		});
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		// Heights are known only after layout, so the first focus gain is used; the flag is
		// cleared first so that later focus changes skip this block.
		if ( callFocusChange ) {
			// get height of relativ_buttons
			callFocusChange=false;
			// Measures the button area at its laid-out width with unbounded height, which gives
			// its full content height.
			relative_buttons.measure(View.MeasureSpec.makeMeasureSpec(relative_buttons.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));        

			int ViewHeight1 = relative_buttons.getMeasuredHeight();
			Log.i("MainActivity", "ViewHeight1 = "+ViewHeight1);
			
			// get height of relative_footer_webView
			int ViewHeight2 = ViewHeight1+relative_footer_webView.getHeight();
			
			Log.i("MainActivity", "ViewHeight2 = "+ViewHeight2);
			
			// get height of linear_close_footer
			int ViewHeight3 = ViewHeight2+linear_close_footer.getHeight();
			
			Log.i("MainActivity", "ViewHeight3 = "+ViewHeight3);
			
			// Set Height of relative_footer_slider
			
			android.widget.RelativeLayout.LayoutParams rlp = (android.widget.RelativeLayout.LayoutParams) relative_footer_slider.getLayoutParams();
			// The slider's height is the sum of the three areas, for example 300 + 200 + 50 = 550
			// pixels.
			rlp.height = ViewHeight3;
			relative_footer_slider.setLayoutParams(rlp);
			
			// Hide relative_footer_slider
			relative_footer_slider.setVisibility(View.GONE);
		}
	}
	
	public boolean isOnline() {
		ConnectivityManager mConnectivityManager = (ConnectivityManager)(this.getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo mActNetInfo = mConnectivityManager.getActiveNetworkInfo();
		// A network that is still connecting counts as online; a null active network means
		// offline.
		if (mActNetInfo != null && mActNetInfo.isConnectedOrConnecting()) {
			return true;
		} 
		return false;
	}
	
	
	/**
	 * Holder-pattern list adapter over a list of labels; each row's button opens the link that
	 * matches its text.
	 */
	class ButtonListAdapter extends BaseAdapter {

		private ArrayList<String> data;
		
		public ButtonListAdapter(ArrayList<String> data) {
			this.data = data;
		}
		
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public String getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater mInflater = getLayoutInflater();
			
			Holder holder ;
			// Inflates a row only when no recycled view is given; a recycled view carries its
			// Holder in the tag, which skips the findViewById lookups.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.general_lst_item, null,false);
				holder = new Holder();
				holder.btn_ = convertView.findViewById(R.id.btn_);
				holder.relative = convertView.findViewById(R.id.relative);
				convertView.setTag(holder);
			}
			else {
				holder = (Holder) convertView.getTag();
			}
			holder.btn_.setText(data.get(position));
			// The listener is replaced on every bind and reads the button's current text, so a
			// recycled row acts on its new label; a label matching none of the five cases does
			// nothing.
			holder.btn_.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (holder.btn_.getText().toString().equals("Website")) {
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(Constant.WEBSITE_URL));
						startActivity(i);
					}
					else if (holder.btn_.getText().toString().equals("Email")) {
						final Intent emailIntent = new Intent(Intent.ACTION_SEND);
						emailIntent.setType("text/plain");
						emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{Constant.Email_Contact});
						emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, Constant.Email_Subject);
						emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
						MainActivity.this.startActivity(Intent.createChooser(emailIntent, ""));
					}
					else if (holder.btn_.getText().toString().equals("Facebook")) {
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(Constant.facebook));
						startActivity(i);
					}
					else if (holder.btn_.getText().toString().equals("Twitter")) {
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(Constant.twitter));
						startActivity(i);
					}
					else if (holder.btn_.getText().toString().equals("Youtube")) {
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(Constant.youtube));
						startActivity(i);
					}
				}
			});
			
			
			return convertView;
		}
		
	}
	
	class Holder {
		RelativeLayout relative;
		Button btn_;
	}
	
	@Override
	protected  void onDestroy() {
		super.onDestroy();
		// Clears any mute set by the mute toggle, because that mute applies to the whole music
		// stream.
		audio.setStreamMute(AudioManager.STREAM_MUSIC, false);
		// Rotation or the system may destroy the activity without the back key: stop as it does.
		stopMediaPlayer();
		handlerMetaData.removeCallbacks(getMetaDataThread);
		playing=false;
	}

	@Override
	public void onBackPressed() {
		// do nothing.
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    switch (keyCode) {
	        case KeyEvent.KEYCODE_BACK:
	        	// Back first closes an open slider and re-enables the main buttons; only a press
	        	// with the slider hidden stops playback and finishes. Both branches return true,
	        	// which consumes the key.
	        	if ( relative_footer_slider.isShown() ) {
	        		relative_footer_slider.setVisibility(View.GONE);
					relative_footer_slider.startAnimation(animHide);
					btn_info.setClickable(true);
					btn_mute.setClickable(true);
					btn_play_puase.setClickable(true);
					return true;
	        	}
	        	else {
	        		stopMediaPlayer();
	        		handlerMetaData.removeCallbacks(getMetaDataThread);
		    		playing=false;
		    		
	        		finish();
	        		return true;
	        	}
	        case KeyEvent.KEYCODE_VOLUME_UP:
	            // Applies the bar's percentage from before the press to the player, raises the
	            // volume with adjustVolume, and copies the new stream level onto the bar unless
	            // muted: 8 of 15 becomes 53.
	            if (mediaPlayer != null) {
	            	mediaPlayer.setVolume(seekBar_volume.getProgress() * 0.01f, seekBar_volume.getProgress() * 0.01f);
	        	}
	            AudioManager audioManager2 = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				audioManager2.adjustVolume(AudioManager.ADJUST_RAISE, 0);
	            vol_progress = audioManager2.getStreamVolume(AudioManager.STREAM_MUSIC);
				int progress = vol_progress * 100 / audioManager2.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				if ( !btn_mute.isChecked() ) {
					seekBar_volume.setProgress(progress);
				}
	            return super.onKeyDown(keyCode, event);
	        case KeyEvent.KEYCODE_VOLUME_DOWN:
	            // Unlike volume up, nothing is adjusted here; the bar takes the stream level as it
	            // stands when the key arrives, and the key then goes on to the superclass.
	            if (mediaPlayer != null) {
	        		mediaPlayer.setVolume(seekBar_volume.getProgress() * 0.01f, seekBar_volume.getProgress() * 0.01f);
	        	}
	            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				vol_progress = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				int progress2 = vol_progress * 100 / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				if ( !btn_mute.isChecked() ) {
					seekBar_volume.setProgress(progress2);
				}
	            return super.onKeyDown(keyCode, event);
	        default:
	            return super.onKeyDown(keyCode, event);
	    }
	}
	
	/**
	 * After this, mediaPlayer and asyncPlayer are null. The back key finishes the activity right
	 * afterwards; onDestroy calls it too.
	 */
	private void stopMediaPlayer() {
		if (mediaPlayer != null) {
			
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
			asyncPlayer = null;
		}
	}
	
	
	/**
	 * Prepares the stream on a background thread behind a Buffering dialog, then starts playback
	 * on the UI thread; each instance can run only once, so callers replace it after use.
	 */
	class AsyncPlayer extends AsyncTask<String, Void, Boolean> {

		private ProgressDialog progress;

		public AsyncPlayer() {
			// The dialog uses the activity as its context; onPreExecute shows it and onPostExecute
			// closes it.
			progress = new ProgressDialog(MainActivity.this);
		}

		@Override
		protected Boolean doInBackground(String... params) {

			Boolean prepared;

			try {
				Log.i("params[0]", params[0]);
				// Any exception here, or from prepare below, makes the result false; prepare
				// blocks this background thread until the stream is buffered.
				MainActivity.mediaPlayer.setDataSource(params[0]);
				
				// When the stream ends, returns to the initial stage with a fresh task, so the
				// next press prepares again.
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					
					@Override
					public void onCompletion(MediaPlayer mp) {
						intialStage = true;
			    		  playing=false;
			    		  btn_play_puase.setBackgroundResource(R.drawable.play_bt);
			    		  mediaPlayer.stop();
			    		  mediaPlayer.reset();
			    		  asyncPlayer = new AsyncPlayer();
					}
				});

				prepared = true;
				try {
					MainActivity.mediaPlayer.prepare();
				} catch (Exception ex) {
					prepared = false;
					Log.i("Error in", "Prepare media player");
					ex.printStackTrace();
				}
			} catch (Exception ex) {
				prepared = false;
				Log.i("Error in", "Loading data source");
				ex.printStackTrace();
			}

			return prepared;
		}

		@Override
		protected void onPostExecute(Boolean prepared) {
			super.onPostExecute(prepared);

			if (progress.isShowing()) {
				progress.cancel();
			}

			// Success leaves the initial stage, so later play presses resume this player instead
			// of preparing anew.
			if (prepared) {
				mediaPlayer.start();
				playing=true;
				intialStage = false;
			}
			else {
				// Back to the initial stage, so the next press prepares again with a fresh task.
				playing=false;
				btn_play_puase.setBackgroundResource(R.drawable.play_bt);
				mediaPlayer.reset();
				asyncPlayer = new AsyncPlayer();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progress.setMessage("Buffering...");
			progress.show();
			// The user cannot dismiss the dialog, so the screen stays blocked until onPostExecute.
			progress.setCancelable(false);
		}

	}
	
	/**
	 * Fetches the current stream title off the UI thread; the result is only stored in songTitile,
	 * and the next poll shows it.
	 */
	class GetMetaTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			
			try {
				// If this throws, metaData keeps the instance from an earlier poll (null on the
				// first), and the title is read from that one.
				metaData = new RadioStreamMeta(params[0]);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			
			if ( metaData != null ) {
				try {
						// A failed read leaves songTitile at its previous value; the task returns
						// true in every case.
						songTitile = metaData.getStreamTitle();	
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Attaches a click span over the first occurrence of clickableText in the view's current text.
	 */
	private void clickify(TextView view, final String clickableText, final ClickSpan.OnClickListener listener) {
	    CharSequence text = view.getText();
	    String string = text.toString();
	    ClickSpan span = new ClickSpan(listener);

	    // For the text "See Privacy Policy", start is 4 and end is 18; a missing phrase gives -1
	    // and returns before any span is set.
	    int start = string.indexOf(clickableText);
	    int end = start + clickableText.length();
	    if (start == -1)
	        return;

	    // Text that is already Spannable gets the span in place; otherwise a SpannableString copy
	    // gets it and replaces the text.
	    if (text instanceof Spannable) {
	        ((Spannable)text).setSpan(span, start, end,  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    } else {
	        SpannableString s = SpannableString.valueOf(text);
	        s.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        view.setText(s);
	    }

	    // LinkMovementMethod routes taps on the text to its clickable spans; it is set only if the
	    // current method is not already one.
	    MovementMethod m = view.getMovementMethod();
	    if ((m == null) || !(m instanceof LinkMovementMethod)) {
	        view.setMovementMethod(LinkMovementMethod.getInstance());
	    }
	}

	/**
	 * Opens the destination for a label tapped in ButtonsAdapter; labels must match exactly, and
	 * any other label is ignored.
	 */
	@Override
	public void onItemClick(View view, String s) {
		if (s.equals("Website")) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(Constant.WEBSITE_URL));
			startActivity(i);
		}
		else if (s.equals("Email")) {
			// Opens a chooser for a plain-text send to the contact address, with a preset subject
			// and an empty body.
			final Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setType("text/plain");
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{Constant.Email_Contact});
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, Constant.Email_Subject);
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
			MainActivity.this.startActivity(Intent.createChooser(emailIntent, ""));
		}
		else if (s.equals("Facebook")) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(Constant.facebook));
			startActivity(i);
		}
		else if (s.equals("Twitter")) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(Constant.twitter));
			startActivity(i);
		}
		else if (s.equals("Youtube")) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(Constant.youtube));
			startActivity(i);
		}
	}
}
