/*
 * Fills the details tab of the card result screen with values from a scanned travel card.
 * onCreateView inflates the layout, binds every value TextView into the public fields, then calls
 * updateFragmentContent. That method pulls the ReadResult from the hosting ResultActivity and
 * writes card, purse, scan and customer profile values into the views. Purse values appear only
 * when the purse is active, and the birthday month only for strictly personalized cards; otherwise
 * those fields show "-". The views must be bound before updateFragmentContent runs, and the host
 * must be a ResultActivity whose scanResult, card and profile are already set.
 */
package app.ui.card;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.card.ReadResult;
import app.core.AppServices;
import app.travelcard.CardData;
import app.travelcard.CardType;
import app.travelcard.profile.CustomerProfile;
import app.travelcard.util.TravelcardFormat;

import com.elvavel.rejsekort.scanner.result.ResultActivity;
import com.elvavel.rejsekortscanner.R;

/**
 * Fragment for the card result page containing the result details.
 */
public class CardDetailsFragment extends Fragment {
    public static final int DEFAULT_VALUE = 0;

    /**
     * These fields stay null until onCreateView binds them, so updateFragmentContent must not run
     * before the view exists.
     */
    public TextView cardNumberView;
    public TextView serialNumberView;
    public TextView expiryView;
    public TextView typeView;
    public TextView statusView;
    public TextView purseActiveView;
    public TextView balanceView;
    public TextView autoReloadStatusView;
    public TextView autoReloadAmountView;
    public TextView autoReloadThresholdView;
    public TextView transactionCountView;
    public TextView passengerClassView;
    public TextView birthdayMonthView;
    public TextView languageView;
    public TextView balanceShownView;
    public TextView blindModeView;
    public TextView weakSightModeView;
    public TextView beginnerModeView;
    public TextView scanTimeView;
    public TextView blockCountView;
    public TextView sectorAuthCountView;
    public TextView keyProviderNameView;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; this one
     * only logs.
     */
    public CardDetailsFragment() {
        Log.v("Lifecycle", "CardDetailsFragment created");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view =  inflater.inflate(R.layout.fragment_card_details, container, false);

        cardNumberView = view.findViewById(R.id.card_details_cardno_value);
        serialNumberView = view.findViewById(R.id.card_details_serialno_value);
        expiryView = view.findViewById(R.id.card_details_expiry_value);
        typeView = view.findViewById(R.id.card_details_type_value);
        statusView = view.findViewById(R.id.card_details_status_value);
        purseActiveView = view.findViewById(R.id.card_details_purseactive_value);

        balanceView = view.findViewById(R.id.card_details_balance_value);
        autoReloadStatusView = view.findViewById(R.id.card_details_autoreloadstatus_value);
        autoReloadAmountView = view.findViewById(R.id.card_details_autoreloadamount_value);
        autoReloadThresholdView = view.findViewById(R.id.card_details_autoreloadthreshold_value);
        transactionCountView = view.findViewById(R.id.card_details_transactioncount_value);

        scanTimeView = view.findViewById(R.id.card_details_scantime_value);
        blockCountView = view.findViewById(R.id.card_details_blockcount_value);
        sectorAuthCountView = view.findViewById(R.id.card_details_sectorauthcount_value);
        keyProviderNameView = view.findViewById(R.id.card_details_keyprovidername_value);

        passengerClassView = view.findViewById(R.id.card_details_class_value);
        birthdayMonthView = view.findViewById(R.id.card_details_birthday_month_value);
        languageView = view.findViewById(R.id.card_details_default_language_value);
        balanceShownView = view.findViewById(R.id.card_details_balance_shown_value);
        blindModeView = view.findViewById(R.id.card_details_blind_mode_value);
        weakSightModeView = view.findViewById(R.id.card_details_weaksight_mode_value);
        beginnerModeView = view.findViewById(R.id.card_details_beginner_mode_value);

        // Called right after binding, so the page is filled before its view is handed back to the
        // framework.
        updateFragmentContent();

        return view;
    }

    /**
     * Reads everything through the hosting activity cast to ResultActivity, which throws
     * ClassCastException under any other host. It only sets text and can be called again to
     * refresh once the views are bound.
     */
    public void updateFragmentContent() {

        Log.d("CardDetailsFragment", "updateFragmentContent() called");

        ResultActivity activity = (ResultActivity) getActivity();
        ReadResult result = activity.scanResult;
        CardData card = result.travelcard;
        Context context = getContext();

        // Card No., shown in groups of 6, 3, 3, 3 and 1 digits
        String cardNo = card.getCardNumber();
        // The substring indexes below need exactly 16 characters, so any other length throws and
        // aborts the rest of the update. For example "1234567890123456" is shown as "123456 789
        // 012 345 6".
        if (cardNo.length() != 16)
            throw new IllegalArgumentException("Expected cardNo of 16 characters, was: " + cardNo.length());
        cardNumberView.setText(cardNo.substring(0, 6) + " " + cardNo.substring(6, 9) + " " + cardNo.substring(9, 12)
                + " " + cardNo.substring(12, 15) + " " + cardNo.charAt(15));

        // Serial No.
        serialNumberView.setText(String.valueOf(card.serialNumber));

        // Expiry
        expiryView.setText(TravelcardFormat.formatDate(card.details.cardExpiry));

        // Type
        typeView.setText(AppServices.enumString(context, "travel_card_type_", card.details.cardType));

        // Status
        statusView.setText(AppServices.enumString(context, "travel_card_status_", card.details.cardStatus));

        // Purse Active
        purseActiveView.setText(card.isPurseActive() ? R.string.common_dialog_yes : R.string.common_dialog_no);

        // When the purse is inactive, every purse field shows "-" instead of a zero or an earlier
        // value. Balance and transaction number come from the purse's dynamicTcpu, and the
        // auto-load amount and threshold come from its staticTcpu.
        if (card.isPurseActive()) {

            // Balance
            balanceView.setText(TravelcardFormat.formatAmount(card.getPurse().dynamicTcpu.getPurseValue(), false));

            // Auto Reload Status
            autoReloadStatusView.setText(AppServices.enumString(context, "travel_card_purse_autoreload_status_", card.getPurse().dynamicTcpu.getAutoLoadStatus()));

            // Auto Reload Amount/Threshold
            autoReloadAmountView.setText(TravelcardFormat.formatAmount(card.getPurse().staticTcpu.getAutoLoadAmount(), false));
            autoReloadThresholdView.setText(TravelcardFormat.formatAmount(card.getPurse().staticTcpu.getMinimumAmount(), false));

            // Transaction Count
            transactionCountView.setText(String.valueOf(card.getPurse().dynamicTcpu.getTransactionNo()));

        } else {
            balanceView.setText("-");
            autoReloadStatusView.setText("-");
            autoReloadAmountView.setText("-");
            autoReloadThresholdView.setText("-");
            transactionCountView.setText("-");

        }

        // readTimeMs is split into whole seconds and leftover milliseconds for the
        // R.string.seconds format. For example, 2345 ms gives the arguments 2 and 345.
        scanTimeView.setText(getString(R.string.seconds, result.readTimeMs / 1000, result.readTimeMs % 1000));

        blockCountView.setText(String.valueOf(result.blockCount));
        sectorAuthCountView.setText(String.valueOf(result.sectorAuthCount));
        // A read that used no key provider shows "-" in place of a provider name.
        if (result.keyProvider == null)
            keyProviderNameView.setText("-");
        else
            keyProviderNameView.setText(result.keyProvider.getName());

        // The profile is dereferenced below without a null check, so card.profile must be present
        // for every card shown here.
        CustomerProfile profile = card.profile;

        // Class
        passengerClassView.setText(AppServices.enumString(context, "passenger_class_", profile.passengerClass));

        // Birthday Month: only for strictly personalized cards
        if (card.details.cardType.equals(CardType.STRICTLY_PERSONALIZED_CARD))
            birthdayMonthView.setText(TravelcardFormat.capitalize(TravelcardFormat.MONTH_YEAR.format(profile.birthdayMonth)));
        else
            birthdayMonthView.setText("-");

        // Default Language
        languageView.setText(AppServices.enumString(context, "travel_card_customer_language_", profile.defaultLanguage));

        // Balance Shown
        balanceShownView.setText(getString(profile.dialogueDisplayCardBalanceMode ? R.string.common_dialog_yes : R.string.common_dialog_no));

        // Blind Mode
        blindModeView.setText(getString(profile.dialogueBlindMode ? R.string.common_dialog_yes : R.string.common_dialog_no));

        // weak-sight Mode
        weakSightModeView.setText(getString(profile.dialogueWeakSightMode ? R.string.common_dialog_yes : R.string.common_dialog_no));

        // Beginner mode
        beginnerModeView.setText(getString(profile.dialogueBeginnerMode ? R.string.common_dialog_yes : R.string.common_dialog_no));

    }

    /**
     * Only logs the arguments and saved state before delegating. No state is restored here,
     * because every value is re-read from the activity in updateFragmentContent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        Log.d("CardDetailsFragment", "onCreate() called with: arguments = [" + getArguments() + "]");
        Log.v("Lifecycle", "CardDetailsFragment.onCreate(" + savedInstanceState + ")");
        super.onCreate(savedInstanceState);
    }

}
