/*
 * Collects one IPv4 entry, chosen by a radio group as a single address, a base address with subnet
 * mask, or a start-end range, and appends it to a comma-separated preference. Input filters reject
 * any keystroke that could not lead to a dotted address with octets up to 255. Every edit and mode
 * change re-runs isInputValid, which enables the button and stores the formatted entry in result.
 * saveRange appends that stored value and then runs onDone.
 */
package app.dialogs;

import ui.DialogBuilder;
import ui.TextWatcherAdapter;

import res.IdRes;
import res.LayoutIds;
import res.ResString;

import android.preference.PreferenceManager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.InputFilter;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Arrays;
import java.util.List;

public class IpRangeDialog {



    /**
     * Set only by a successful isInputValid, as "a.b.c.d", "base/mask" or "start-end".
     */
    private String result;

    Runnable onDone;

    private Context context;

    private TextInputEditText startField, endField;
    private RadioGroup modeGroup;
    private Button positiveButton;

    /**
     * One watcher serves both fields, so editing either one revalidates the whole form.
     */
    private final TextWatcherAdapter watcher = new TextWatcherAdapter(editable -> {
        updateOkButton(editable);
    });



    public IpRangeDialog(Activity activity,Runnable onDone) {
        if (activity==null) return;
        this.onDone = onDone;
        // Kept for saveRange to reach the default shared preferences.
        context = activity.getApplicationContext();
        DialogBuilder builder = new DialogBuilder(activity);
        builder.setTitle(ResString.add_ip_range);

        // Sets the positive button handler
        builder.setPositiveButton("ADD", this::onAddClicked);

        // This is "Cancel"
        builder.setNegativeButton("CANCEL", null);

        // Setup layout, content etc
        View inflated = View.inflate(activity, LayoutIds.layout_ip_range_dialog, null);
        setupFilters(inflated);
        setupModeListener(inflated);

        builder.setView(inflated);


        AlertDialog dlg  = builder.create();
        dlg.setOnShowListener(this::onDialogShown);
        dlg.show();
    }

    private void setupFilters(View v) {
        // Input filter that only accepts partial IPv4 addresses with octets up to 255.

        InputFilter filter = (source, start, end, dest, dstart, dend) -> {
            // Deletions insert nothing, so they always pass unchecked.
            if (end > start) {
                String destTxt = dest.toString();
                // For example, typing "8" after "192.16" gives "192.168", which passes, while a
                // dot typed after a fourth octet fails the pattern; returning "" drops the
                // keystroke and null keeps it.
                String resultingTxt = destTxt.substring(0, dstart)
                        + source.subSequence(start, end) + destTxt.substring(dend);
                if (!resultingTxt.matches("^\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3})?)?)?)?)?)?")) return "";

                // Trailing empty parts are dropped by split, so a partial value such as "192."
                // still parses; an octet like "256" is rejected.
                String[] splits = resultingTxt.split("\\" + ".");

                for (String s : splits) {
                    if (Integer.parseInt(s) > 255) return "";
                }
            }
            return null;
        };
        InputFilter[] filters = new InputFilter[] {filter};

        startField = v.findViewById(IdRes.etIPRangeStart);
        endField = v.findViewById(IdRes.etIPRangeEnd);

        startField.setFilters(filters);
        endField.setFilters(filters);

        startField.addTextChangedListener(watcher);
        endField.addTextChangedListener(watcher);
    }

    private void setupModeListener(View v) {
        TextInputLayout startLayout = v.findViewById(IdRes.tilIPRangeStart),
            endLayout = v.findViewById(IdRes.tilIPRangeEnd);
        modeGroup = v.findViewById(IdRes.rgIPRange);
        modeGroup.setOnCheckedChangeListener((group, checkedId) ->
                updateFieldsForMode(endLayout, startLayout, group, checkedId));
    }

    /** Parses an IPv4 address string into a long value; doesn't verify the value of each byte. **/
    static long ipToLong(String ip) {
        String[] bytes = ip.split("\\" + ".");
        if (bytes.length != 4) return -1;
        long ret = 0;
        for (int i = 3; i >= 0; i--) try {
            ret |= Long.parseLong(bytes[3 - i]) << i * 8;
        } catch (Exception exc) {
            return -1;
        }
        return ret;
    }

    static List<Long> subnetMasks = Arrays.asList(new Long[]{0xFFFF8000L, 0xFFFFC000L, 0xFFFFE000L, 0xFFFFF000L,
            0xFFFFF800L, 0xFFFFFC00L, 0xFFFFFE00L, 0xFFFFFF00L, 0xFFFFFF80L, 0xFFFFFFC0L,
            0xFFFFFFE0L, 0xFFFFFFF0L, 0xFFFFFFF8L, 0xFFFFFFFCL, 0xFFFFFFFEL,
            0xFFFFFFFFL});

    /** Checks to see if an IPv4 address can be a valid subnet mask. **/
    static boolean isSubnetMask(String ip) {
        return subnetMasks.contains(ipToLong(ip));
    }



    private void updateFieldsForMode(TextInputLayout endLayout, TextInputLayout startLayout, RadioGroup group,
                                     int checkedId) {
        // List mode hides the end field; the form is then revalidated because the mode changes
        // what counts as valid.
        endLayout.setVisibility(checkedId == IdRes.rbIPList ? View.GONE : View.VISIBLE);
        if (checkedId == IdRes.rbIPList) startLayout.setHint(ResString.ip_address);
        else if (checkedId == IdRes.rbIPMask) {
            startLayout.setHint(ResString.base_ip_address);
            endLayout.setHint(ResString.subnet_mask);
        } else if (checkedId == IdRes.rbIPRange) {
            startLayout.setHint(ResString.start_ip_address);
            endLayout.setHint(ResString.end_ip_address);
        }
        positiveButton.setEnabled(isInputValid());
    }

    private void updateOkButton(Editable ignored) {
        positiveButton.setEnabled(isInputValid());
    }

    private void onAddClicked(DialogInterface dlg, int id) {
        saveRange();
    }


    private void onDialogShown(DialogInterface dlg) {
        AlertDialog ad = (AlertDialog) dlg;
        positiveButton = ad.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setEnabled(false);
    }

    private void saveRange() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = pref.edit();
        String curValue = pref.getString("row_ip_in_string", "");
        curValue = curValue + result + ",";
        edit.putString("row_ip_in_string", curValue);
        edit.apply();
        onDone.run();
    }

    /**
     * This validates the values of the text fields in the dialog. "result" is constructed
     * in this function and represents the validated IP range.
     *
     * @return Whether the values of the fields are valid.
     */
    boolean isInputValid() {
        // Any checked id other than list or mask, including none, is handled as a range.
        String startValue, endValue;
        startValue = readAddress(startField, false);
        if (startValue == null) return false;

        int id = modeGroup.getCheckedRadioButtonId();
        boolean needsSubnet;

        if (id == IdRes.rbIPList) {
            result = startValue;
            return true;
        }

        needsSubnet = (id == IdRes.rbIPMask);
        endValue = readAddress(endField, needsSubnet);
        if (endValue == null) return false;

        if (id == IdRes.rbIPMask) {
            result = startValue + "/" + endValue;
            return true;
        }

        long startAddress = ipToLong(startValue), endAddress = ipToLong(endValue);
        // A reversed range is refused without an error message.
        if (endAddress < startAddress) return false;
        if (endAddress - startAddress > 10_000) {
            endField.setError("The IP address range contains more than 10000 addresses.");
            return false;
        }

        result = startValue + "-" + endValue;
        return true;
    }

    String readAddress(TextInputEditText field, boolean shouldBeSubnetMask) {
        Editable text = field.getText();
        if (text==null){
            positiveButton.setEnabled(false);
            return null;
        }
        String value = text.toString();
        // matches needs the whole text to fit the platform's IP address pattern, so partial
        // addresses return null.
        if (value.matches(Patterns.IP_ADDRESS.toString()))
            if (!shouldBeSubnetMask || isSubnetMask(value)) return value;
        return null;
    }
}
