package app.core.scanner.ui;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.MifareClassic;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.card.ReadResult;
import app.card.error.DetailedException;
import app.card.error.KeysetException;
import app.card.error.KeysetException.KeysetReason;
import app.card.error.SectorBlockedException;
import app.card.error.SectorBlockedException.SectorBlockedReason;
import app.card.error.TagInfoException;
import app.card.error.TagInfoException.TagInfoReason;
import app.card.error.TagReadException;
import app.card.error.TagReadException.TagReadReason;
import app.card.reader.KeyProvider;
import app.card.reader.MifareCard;
import app.travelcard.CardData;

import com.elvavel.rejsekortscanner.R;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A screen that reads travel cards: NFC foreground dispatch while resumed, and handleIntent reads
 * a discovered tag off the main thread, then calls back on it with the outcome.
 */
public abstract class BaseScanActivity extends AppCompatActivity {
    /** Reads one card at a time, in the order the tags arrive. */
    public static final ExecutorService READER = Executors.newSingleThreadExecutor();

    public SharedPreferences preferences;
    public ProgressDialog progressDialog;
    public NfcAdapter nfcAdapter;
    /** The result of this activity's last successful read. */
    public ReadResult lastResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.message_reading_card));
        progressDialog.setCancelable(false);
    }

    public void initNfc() {
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
    }

    public boolean hasNfc() {
        return nfcAdapter != null;
    }

    public boolean isNfcEnabled() {
        return nfcAdapter != null && nfcAdapter.isEnabled();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isNfcEnabled()) {
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);
            nfcAdapter.enableForegroundDispatch(this, pendingIntent,
                    new IntentFilter[]{new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED)},
                    new String[][]{{MifareClassic.class.getName()}});
        }
    }

    @Override
    protected void onPause() {
        if (isNfcEnabled())
            nfcAdapter.disableForegroundDispatch(this);
        super.onPause();
    }

    /**
     * Reads the tag of an NFC discovery intent; any other intent is ignored.
     */
    public void handleIntent(Intent intent) {
        String action = intent == null ? null : intent.getAction();
        if (!NfcAdapter.ACTION_TECH_DISCOVERED.equals(action) && !NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
                && !NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action))
            return;
        final Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        progressDialog.show();
        READER.execute(() -> {
            ReadResult[] result = new ReadResult[1];
            Throwable error = null;
            try {
                read(tag, result);
            } catch (Throwable e) {
                error = e;
            }
            final Throwable failure = error;
            runOnUiThread(() -> deliver(result[0], failure));
        });
    }

    /**
     * Reads and decodes the card into result[0]; a read that fails after the card was opened
     * leaves there what it got, without the decoded card.
     */
    private void read(Tag tag, ReadResult[] result) throws Exception {
        if (tag == null)
            throw new TagInfoException(TagInfoReason.INTENT_MISSING_EXTRA_TAG);
        if (tag.getId() == null || tag.getId().length == 0)
            throw new TagInfoException(TagInfoReason.MISSING_TAG_INFO);
        if (!Arrays.asList(tag.getTechList()).contains(MifareClassic.class.getName())) {
            // A phone that can't read MIFARE Classic doesn't list it for any tag.
            if (getPackageManager().hasSystemFeature("com.nxp.mifare"))
                throw new KeysetException(KeysetReason.NOT_MFC_TECH);
            throw new TagInfoException(TagInfoReason.MFC_TECH_UNSUPPORTED);
        }
        MifareClassic tech = MifareClassic.get(tag);
        if (tech == null)
            throw new TagInfoException(TagInfoReason.SERVICE_NONOPERATIONAL);
        if (tech.getSize() != MifareClassic.SIZE_4K)
            throw new KeysetException(KeysetReason.NOT_MFC_TYPE_4K);

        long start = System.nanoTime();
        MifareCard card = new MifareCard(tech);
        KeyProvider keySet = null;
        CardData travelcard = null;
        try {
            tech.connect();
            keySet = card.findKeyProvider(KeyProvider.load(getResources()));
            if (keySet == null)
                throw new KeysetException(KeysetReason.EXHAUSTED_ALL_KNOWN_KEYSETS);
            if (!card.authenticate(1))
                throw new SectorBlockedException(SectorBlockedReason.HARD_BLOCK_BY_SECTOR_1_UNREADABLE);
            travelcard = new CardData(card, new Date());
        } catch (IOException e) {
            throw readException(e);
        } catch (DetailedException e) {
            throw e.getCause() instanceof IOException ? readException((IOException) e.getCause())
                    : new TagReadException(TagReadReason.TRAVELCARD_PARSE_EXCEPTION, e);
        } finally {
            card.close();
            if (keySet != null)
                result[0] = new ReadResult(travelcard, keySet, (System.nanoTime() - start) / 1000000, card.sectorAuthCount, card.blockCount);
        }
    }

    private static TagReadException readException(IOException e) {
        return new TagReadException(e instanceof TagLostException ? TagReadReason.TAG_LOST_EXCEPTION : TagReadReason.IO_EXCEPTION, e);
    }

    private void deliver(ReadResult result, Throwable error) {
        if (error == null) {
            ReadResult previous = lastResult;
            lastResult = result;
            if (previous == null)
                onCardRead(result);
            else if (previous.travelcard.serialNumber == result.travelcard.serialNumber)
                onCardReadAgain(result);
            else
                onCardResultUpdated(result);
        } else if (error instanceof KeysetException) {
            onKeysetError((KeysetException) error);
        } else if (error instanceof SectorBlockedException) {
            onCardBlocked();
        } else {
            onReadError(error, result);
        }
    }

    public abstract void onCardRead(ReadResult result);

    public void onCardReadAgain(ReadResult result) {
        onCardRead(result);
    }

    public void onCardResultUpdated(ReadResult result) {
        onCardRead(result);
    }

    public void onKeysetError(KeysetException e) {
        Log.w(getClass().getSimpleName(), "Keyset error " + e.reason);
        progressDialog.dismiss();
        switch ((KeysetReason) e.reason) {
            case NOT_MFC_TECH:
                showToast(getString(R.string.message_card_not_mifare_classic));
                break;
            case NOT_MFC_TYPE_4K:
                showToast(getString(R.string.message_card_not_4k));
                break;
            default:
                showToast(getString(R.string.message_card_unknown_keys));
        }
    }

    public void onCardBlocked() {
        progressDialog.dismiss();
        showToast(getString(R.string.message_card_is_blocked));
    }

    /**
     * result holds what the read got when it failed after the card was opened, else null.
     */
    public void onReadError(Throwable e, ReadResult result) {
        Log.e(getClass().getSimpleName(), "Card read failed", e);
        progressDialog.dismiss();
        boolean tagLost = e instanceof TagReadException && ((TagReadException) e).reason == TagReadReason.TAG_LOST_EXCEPTION;
        showToast(getString(tagLost ? R.string.message_card_lost : R.string.message_card_read_error));
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.scan_menu, menu);
        return true;
    }

    /**
     * Lets the user send an e-mail with the subject and text to the app's feedback address.
     */
    public void sendErrorEmail(String subject, String text) {
        Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.error_feedback_email_address)});
        email.putExtra(Intent.EXTRA_SUBJECT, subject);
        email.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(email, subject));
    }

    public String getAppVersion() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            return info.versionName + " (" + info.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            return "?";
        }
    }

    public String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }
}
