/*
 * Shows the waiting screen for a card read, with a status line that reflects whether the device
 * has NFC and whether it is on. The launch intent (when NFC is on at creation) and later intents
 * from onNewIntent go to handleIntent. A successful read calls onCardRead, which starts
 * ResultActivity with the ReadResult under "CARD" and logs an analytics event. This activity is
 * not finished after a read, so it stays beneath the result screen.
 */
package com.elvavel.rejsekort.scanner.scanning;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.card.ReadResult;
import app.core.AppServices;
import app.core.scanner.ui.BaseScanActivity;

import com.elvavel.rejsekort.scanner.result.ResultActivity;
import com.elvavel.rejsekortscanner.R;

/**
 * Waits for a card to be scanned. If a card is read, it moves on to the
 * ResultActivity.
 */
public class ScanActivity extends BaseScanActivity {
	/**
	 * Status text; onResume sets its colour and text, and makes it clickable when NFC is off.
	 */
	public TextView infoView;
	/**
	 * Visible only when NFC is missing or turned off.
	 */
	public ImageView iconOverlay;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v("Lifecycle", ScanActivity.class.getSimpleName() + ".onCreate("
				+ savedInstanceState + ")");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_activity);
		infoView = findViewById(R.id.info);
		iconOverlay = findViewById(R.id.icon_overlay);

		final Toolbar toolbar = findViewById(R.id.toolbar);
		getDelegate().setSupportActionBar(toolbar);

		final androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setTitle(R.string.app_name);

		initNfc();
		// The launch intent is handled only if NFC is on at creation; later intents arrive through
		// onNewIntent.
		if (isNfcEnabled()) {
			handleIntent(getIntent());
		}
	}

	@Override
	public void onDestroy() {
		Log.v("Lifecycle",
				ScanActivity.class.getSimpleName() + ".onDestroy()");
		super.onDestroy();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		Log.v("Lifecycle", this.getClass().getSimpleName()
				+ ".onNewIntent(" + intent
				+ ")");
		handleIntent(intent);
	}

	@Override
	public void onCardRead(ReadResult result) {
		progressDialog.dismiss();
		Log.i(this.getClass().getSimpleName(), "Navigating to new ResultActivity");
		Intent intent = new Intent(getBaseContext(), ResultActivity.class);
		// The key must match the "CARD" key that ResultActivity.onCreate reads.
		intent.putExtra("CARD", result);
		startActivity(intent);

		// Logged after ResultActivity is started; card_type is the enum ordinal, so reordering
		// that enum changes the logged values.
		Bundle params = new Bundle();
		params.putBoolean("success", true);
		params.putLong("time_msec", result.readTimeMs);
		params.putInt("sector_auth_count", result.sectorAuthCount);
		params.putString("key_provider", result.keyProvider.getName());
		params.putInt("card_type", result.travelcard.details.cardType.ordinal());
		params.putBoolean("purse_active", result.travelcard.isPurseActive());
		AppServices.logEvent("control_reading", params);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menuitemreporterror) {
			// Unlike the result screen, this report has no card dump because no card has been
			// read.
			sendErrorEmail(getString(R.string.error_feedback_email_title),
					getString(R.string.error_feedback_scan_email_text,
							getAppVersion(), getDeviceInfo(), getOsVersion()));
		}
		return super.onOptionsItemSelected(item);
	}



	@Override
	public void onPause() {
		Log.v("Lifecycle", ScanActivity.class.getSimpleName() + ".onPause()");
		super.onPause();
	}

	@Override
	public void onRestart() {
		Log.v("Lifecycle", ScanActivity.class.getSimpleName() + ".onRestart()");
		super.onRestart();
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.v("Lifecycle", ScanActivity.class.getSimpleName()
				+ ".onRestoreInstanceState(" + savedInstanceState + ")");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		Log.v("Lifecycle", ScanActivity.class.getSimpleName() + ".onResume()");
		// Checked in order: no NFC hardware, then NFC off, then ready; each branch sets the text,
		// colour and overlay before super.onResume runs.
		if (!hasNfc()) {
			infoView.setTextColor(androidx.core.content.ContextCompat.getColor(this,
					R.color.travelcard_red));
			infoView.setText(getString(R.string.message_nfcnotsupported));
			iconOverlay.setVisibility(View.VISIBLE);
		} else if (!isNfcEnabled()) {
			infoView.setText(getString(R.string.message_nfcnotactivated));
			infoView.setTextColor(androidx.core.content.ContextCompat.getColor(this,
					R.color.travelcard_red));
			infoView.setClickable(true);
			// Tapping the text opens the system NFC settings so the user can turn NFC on.
			infoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
				}
			});
			iconOverlay.setVisibility(View.VISIBLE);
		} else {
			infoView.setTextColor(androidx.core.content.ContextCompat.getColor(this,
					R.color.travelcard_black));
			infoView.setText(getString(R.string.info_text));
			// GONE rather than INVISIBLE, so the overlay takes up no layout space when NFC is
			// ready.
			iconOverlay.setVisibility(View.GONE);
		}
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		Log.v("Lifecycle", ScanActivity.class.getSimpleName()
				+ ".onSaveInstanceState(" + savedInstanceState + ")");
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onStart() {
		Log.v("Lifecycle", ScanActivity.class.getSimpleName() + ".onStart()");
		super.onStart();
	}

	@Override
	public void onStop() {
		Log.v("Lifecycle", ScanActivity.class.getSimpleName() + ".onStop()");
		super.onStop();
	}
}
