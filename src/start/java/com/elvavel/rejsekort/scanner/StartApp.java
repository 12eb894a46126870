package com.elvavel.rejsekort.scanner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import app.core.scanner.ui.BaseScanActivity;

import com.elvavel.rejsekort.scanner.result.ResultActivity;
import com.elvavel.rejsekort.scanner.scanning.ScanActivity;
import com.elvavel.rejsekortscanner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.nfc.FakeMifareCard;

/**
 * The start (see README): Robolectric builds the app from the manifest, this starts ScanActivity
 * on a phone with NFC on, hands it the card image named by -Dcard as a discovered tag, starts the
 * ResultActivity it asks for and prints the screens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);

        ActivityController<ScanActivity> scan = Robolectric.buildActivity(ScanActivity.class).setup();
        System.out.println("== Scan screen: " + scan.get().infoView.getText());
        scan.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, FakeMifareCard.load(System.getProperty("card")).toTag()));
        BaseScanActivity.READER.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        if (ShadowToast.getLatestToast() != null)
            System.out.println("== Toast: " + ShadowToast.getTextOfLatestToast());

        Intent next = shadowOf(scan.get()).getNextStartedActivity();
        if (next == null || !ResultActivity.class.getName().equals(next.getComponent().getClassName()))
            return;
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, next).setup().get();
        System.out.println("== Status: " + result.statusFragment.statusView.getText());
        System.out.println("   " + result.statusFragment.balanceView.getText());

        System.out.println("== History");
        ListAdapter groups = result.historyFragment.getListAdapter();
        for (int i = 0; i < groups.getCount(); i++)
            print(groups.getView(i, null, result.historyFragment.getListView()), "   ");

        result.viewPager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== Details");
        print(result.detailsFragment.getView(), "   ");
    }

    /** Prints the visible texts of a view tree, a line for each run of texts side by side. */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE || !(view instanceof ViewGroup))
            return;
        ViewGroup group = (ViewGroup) view;
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                if (child.getVisibility() == View.VISIBLE)
                    line.append(line.length() == 0 ? "" : "  |  ").append(((TextView) child).getText());
                continue;
            }
            if (line.length() > 0)
                System.out.println(indent + line);
            line.setLength(0);
            print(child, indent);
        }
        if (line.length() > 0)
            System.out.println(indent + line);
    }
}
