/*
 * Shows the result of one card read as tabbed fragments in a ViewPager, and updates them in place
 * when a new result arrives while the screen is open. The ReadResult arrives under the "CARD" key,
 * from the intent extras on first creation or from saved state after recreation, and
 * onSaveInstanceState writes it back under that key. onAttachFragment records the status, history
 * and details fragments so that the read callbacks can refresh those that are added. On first
 * creation, when audio is enabled, a sound chosen from the card's state is played. The error
 * callbacks return to ScanActivity, and onStop finishes this activity.
 */
package com.elvavel.rejsekort.scanner.result;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.card.ReadResult;
import app.travelcard.CardStatus;
import app.card.error.KeysetException;
import app.travelcard.util.BinaryCodec;
import app.card.reader.MifareCard;
import app.card.reader.ReadOnlyMifareCard;
import app.core.AppServices;
import app.core.scanner.ui.BaseScanActivity;
import app.ui.card.CardDetailsFragment;
import app.ui.card.CardHistoryFragment;
import app.ui.card.CardPage;
import app.ui.card.CardPagerAdapter;
import app.ui.card.CardStatusFragment;

import com.elvavel.rejsekort.scanner.scanning.ScanActivity;
import com.elvavel.rejsekortscanner.R;
import com.google.android.material.tabs.TabLayout;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This activity is shown once we got a positive NFC scan. Data can be seen on
 * the card based on the stored data.
 */
public class ResultActivity extends BaseScanActivity implements CardPage {
	/**
	 * True only when the audio preference is on and the ringer is in normal mode; soundPool exists
	 * only in that case.
	 */
	public boolean audioEnabled = false;
	/**
	 * True when there is no saved state, so the sound plays once and is not replayed after
	 * recreation.
	 */
	public boolean isFirstRun;
	/**
	 * Set in onAttachFragment and null until that fragment attaches; the same holds for the two
	 * fields below.
	 */
	public CardDetailsFragment detailsFragment;
	public CardStatusFragment statusFragment;
	public CardHistoryFragment historyFragment;
	/**
	 * The card data on screen, replaced by each onCardRead and saved under "CARD".
	 */
	public ReadResult scanResult;
	/**
	 * Null unless audioEnabled, which is why onDestroy checks it before releasing.
	 */
	public SoundPool soundPool;
	public ViewPager viewPager;

	@Override
	public void onCardBlocked() {
		AppServices.logEvent("TRAVELCARD_HARDBLOCKED", null);
		// This activity is not finished here; onStop finishes it once ScanActivity covers it.
		progressDialog.dismiss();
		showToast(getString(R.string.message_card_is_blocked));
		Intent intent = new Intent(getBaseContext(), ScanActivity.class);
		startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v("Lifecycle", this.getClass().getSimpleName() + ".onCreate("
				+ savedInstanceState + ")");
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			Log.i(this.getClass().getSimpleName(),
					"First time run, so getting travelCardScanResult member from intent extras");
			// Expects the starting intent to carry extras; a missing "CARD" value leaves null,
			// which the check below handles.
			scanResult = (ReadResult) getIntent().getExtras().get("CARD");
		} else {
			Log.i(this.getClass().getSimpleName(),
					"Consecutive run, getting travelCardScanResult member from previous session through savedInstanceState");
			scanResult = savedInstanceState.getParcelable("CARD");
		}
		if (scanResult == null) {
			Log.w(this.getClass().getSimpleName(),
					"No travelCardScanResult in intent extra!? Weird, but lets recover by going to scanactivity instead");
			// Reuses the incoming intent, retargeted to ScanActivity, so its extras and action go
			// along; the return skips all UI setup.
			Intent intent = getIntent();

			intent.setClass(this, ScanActivity.class);
			startActivity(intent);
			finish();
			return;
		}
		isFirstRun = savedInstanceState == null;

		audioEnabled = preferences.getBoolean("com.elvavel.rejsekortscanner.audio", false)
				&& ((AudioManager) getSystemService(Context.AUDIO_SERVICE))
						.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
		if (audioEnabled) {
			// Allows a single stream, so at most one sound plays at a time.
			soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		}
		setContentView(R.layout.result_activity);

		final Toolbar toolbar = findViewById(R.id.toolbar);
		getDelegate().setSupportActionBar(toolbar);

		androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setTitle(R.string.app_name);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeActionContentDescription("Go back to scanning");

		// Viewpager
		CardPagerAdapter pagerAdapter = new CardPagerAdapter(
				getSupportFragmentManager(), this);

		// Set up the ViewPager with the sections adapter.
		viewPager = findViewById(R.id.viewpager);
		viewPager.setAdapter(pagerAdapter);
		// Keeps one page on each side of the current tab, so neighbouring fragments stay created
		// while the user switches tabs.
		viewPager.setOffscreenPageLimit(1);
		TabLayout tabLayout = findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(viewPager);

		initNfc();
		if (audioEnabled && isFirstRun) {

			// Checked-out is the default; the chain tests SUSPENDED first, then checked-in with a
			// warning, then plain checked-in, so a suspended card that is checked in still plays
			// the blocked sound.
			int resourceId = R.raw.audio_card_checked_out;
			if (scanResult.travelcard.details.cardStatus.equals(CardStatus.SUSPENDED)) {
				resourceId = R.raw.audio_card_blocked;
			} else if (scanResult.travelcard.isCheckedIn()
					&& scanResult.travelcard.hasCheckInWarning()) {
				resourceId = R.raw.audio_card_checked_in_warning;
			} else if (scanResult.travelcard.isCheckedIn()) {

				resourceId = R.raw.audio_card_checked_in;
			}
			final int sampleId = soundPool.load(this, resourceId, 1);
			soundPool
					.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
						@Override
						public void onLoadComplete(SoundPool soundPool,
								int sampleId_, int status) {
							// Plays the captured sampleId at full left and right volume, priority
							// 0, no loop, normal rate.
							soundPool.play(sampleId, 1f, 1f, 0, 0, 1f);
						}
					});
		}
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			Intent upIntent = NavUtils.getParentActivityIntent(this);
			// Throws when the manifest names no parent activity, so the up button cannot silently
			// do nothing.
			if (upIntent == null) {
				throw new IllegalArgumentException("Activity "
						+ getClass().getSimpleName()
						+ " does not have a parent activity name specified."
						+ " (Did you forget to add the android.support.PARENT_ACTIVITY <meta-data> "
						+ " element in your manifest?)");
			}
			navigateUpTo(upIntent);
			return true;
		}
		if (item.getItemId() == R.id.menuitemreporterror) {
			ReadOnlyMifareCard roCard = new ReadOnlyMifareCard(
					scanResult.travelcard.mifareCard);
			// Each block is written at blockAddress * 16, so block 3 fills bytes 48 to 63; 4096
			// bytes hold 256 blocks of 16 bytes.
			byte[] compressedCardDump = new byte[4096];
			// Stays empty if any step below throws.
			String compressedDumpBase64 = "";
			try {
				for (int blockAddress = 0; blockAddress < MifareCard.BLOCK_COUNT; ++blockAddress) {
					// Trailer blocks and blocks that were never read are filled with
					// roCard.emptyBlock, so every block keeps its fixed offset in the dump.
					if (roCard.card.isTrailerBlock(blockAddress)
							|| !roCard.card.isBlockReadable(blockAddress)) {
						Logger.getLogger("Base64CompressedMifareClassicS70")
								.log(Level.FINEST,
										"Skipping block " + blockAddress
												+ " which was never accessed!");
						System.arraycopy(roCard.emptyBlock, 0,
								compressedCardDump, blockAddress * 16, 16);
						continue;
					}
					byte[] value = roCard.card.readBlock(blockAddress);

					System.arraycopy(
							value,
							0,
							compressedCardDump,
							blockAddress * 16,
							16);
					Logger.getLogger("Base64CompressedMifareClassicS70").log(
							Level.FINEST, "Storing block " + blockAddress);
				}

				// Compressed first, then Base64-encoded, so the binary dump can be placed in the
				// email text.
				byte[] base64 = BinaryCodec.compress(compressedCardDump);
				compressedDumpBase64 = BinaryCodec.toBase64(base64);
			} catch (Exception e) {
				// the report is sent without a dump
			}
			// Sent whether or not the dump succeeded; the method then falls through to the
			// superclass handler instead of returning true.
			sendErrorEmail(getString(R.string.error_feedback_email_title),
					getString(R.string.error_feedback_result_email_text,
							getAppVersion(), getDeviceInfo(), getOsVersion(),
							compressedDumpBase64));
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onKeysetError(KeysetException e) {
		// The superclass handles the error first; this activity is then replaced by ScanActivity
		// and finished in onStop.
		super.onKeysetError(e);
		Intent intent = new Intent(getBaseContext(), ScanActivity.class);
		startActivity(intent);
	}


	@Override
	public void onReadError(Throwable e, ReadResult result) {
		super.onReadError(e, result);
		Intent intent = new Intent(getBaseContext(), ScanActivity.class);
		startActivity(intent);
	}

	@Override
	public void onCardRead(ReadResult result) {
		progressDialog.dismiss();
		// scanResult is replaced first, and the activity stays open while its fragments update.
		scanResult = result;
		// Fragments are refreshed only when they exist and are added; the others are skipped.
		if (statusFragment != null && statusFragment.isAdded()) {
			statusFragment.updateFragmentContent();
		}
		if (historyFragment != null && historyFragment.isAdded()) {
			historyFragment.updateFragmentContent();
		}
		if (detailsFragment != null && detailsFragment.isAdded()) {
			detailsFragment.updateFragmentContent();
		}
	}

	@Override
	public void onCardReadAgain(ReadResult result) {
		// A repeated read of the same screen gets the same refresh as a fresh read.
		onCardRead(result);
	}

	@Override
	public void onCardResultUpdated(ReadResult result) {
		// An updated result is also shown through the same refresh path.
		onCardRead(result);
	}


	@Override
	public void onDestroy() {
		Log.v("Lifecycle", this.getClass().getSimpleName() + ".onDestroy()");
		super.onDestroy();
		if (soundPool != null) {
			soundPool.release();
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		Log.v("Lifecycle", this.getClass().getSimpleName()
				+ ".onNewIntent(" + intent
				+ ")");
		// Passes every new intent to handleIntent; its results come back through the read
		// callbacks above.
		handleIntent(intent);
	}

	@Override
	public void onPause() {
		Log.v("Lifecycle", this.getClass().getSimpleName() + ".onPause()");
		super.onPause();
	}

	@Override
	public void onRestart() {
		Log.v("Lifecycle", this.getClass().getSimpleName() + ".onRestart()");
		super.onRestart();
	}

	@Override
	public void onResume() {
		Log.v("Lifecycle", this.getClass().getSimpleName() + ".onResume()");
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		Log.v("Lifecycle", this.getClass().getSimpleName()
				+ ".onSaveInstanceState(" + savedInstanceState + ")");
		// Saved before super, so that after recreation onCreate reads the card back under the same
		// "CARD" key.
		savedInstanceState.putParcelable("CARD", scanResult);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onStart() {
		Log.v("Lifecycle", this.getClass().getSimpleName() + ".onStart()");
		super.onStart();
	}

	@Override
	public void onStop() {
		Log.v("Lifecycle", this.getClass().getSimpleName() + ".onStop()");
		super.onStop();
		// Finishes on every stop, so once this screen is no longer visible it is not kept in the
		// back stack.
		finish();
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		Log.v("Lifecycle", this.getClass().getSimpleName()
				+ ".onAttachFragment(" + fragment.getClass().getSimpleName()
				+ ")");
		super.onAttachFragment(fragment);
		// Also sees the fragments the FragmentManager restores on recreation.
		if (fragment instanceof CardStatusFragment) {
			statusFragment = (CardStatusFragment) fragment;
		} else if (fragment instanceof CardHistoryFragment) {
			historyFragment = (CardHistoryFragment) fragment;
		} else if (fragment instanceof CardDetailsFragment) {
			detailsFragment = (CardDetailsFragment) fragment;
		}
	}
}
