/*
 * Lets the user flip four stored print and list preferences with switches, each switch bound to
 * one boolean preference key. initView first loads each switch's checked state and label from its
 * key. It then attaches listeners that write the new value back and relabel the switch on every
 * toggle. onResume reapplies the stored interface language.
 */
package com.sydevia.caproerp.activities.settings;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.sydevia.caproerp.R;
import com.sydevia.caproerp.activities.SuperActivity;

public class ContentSettingsActivity extends SuperActivity {

    private String localLang = "";
    private Switch swPrinter;
    private Switch swSecLangPrint;
    private Switch swCriticalPrint;
    private Switch swFilterByFirstLetter;

    @Override
    protected void onCreate(Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);

        setContentView(R.layout.activity_content_settings);
        initView();
    }

    private void initView() {
        swPrinter = findViewById(R.id.sw_printer);
        swSecLangPrint = findViewById(R.id.sw_print_bill_as_sec_lang);
        swCriticalPrint = findViewById(R.id.sw_critical_print);
        swFilterByFirstLetter = findViewById(R.id.sw_filter_by_first_letter);

        // The saved value is applied before the listeners are attached further down, so this
        // initial setChecked fires no listener and does not rewrite the preference; moving the
        // listener setup above these lines would make every screen open write each key back once.
        swPrinter.setChecked(prefGetBoolean("IS_PRINTER_TYPE_PDF_KEY_SHARED_PREFERENCE_KEY"));
        changePrinterLabelName(prefGetBoolean("IS_PRINTER_TYPE_PDF_KEY_SHARED_PREFERENCE_KEY"));

        swSecLangPrint.setChecked(prefGetBoolean("IS_SECOND_LANG_PRINT_KEY_SHARED_PREFERENCE_KEY"));
        changeSecLangPrintLabelName(prefGetBoolean("IS_SECOND_LANG_PRINT_KEY_SHARED_PREFERENCE_KEY"));

        swCriticalPrint.setChecked(prefGetBoolean("CRITICAL_PRINT_KEY_SHARED_PREFERENCE_KEY"));
        changeCriticalPrintLabelName(prefGetBoolean("CRITICAL_PRINT_KEY_SHARED_PREFERENCE_KEY"));

        swFilterByFirstLetter.setChecked(prefGetBoolean("FILTER_BY_FIRST_LETTER_KEY_SHARED_PREFERENCE_KEY"));
        changeFilterByFirstLetterLabelName(prefGetBoolean("FILTER_BY_FIRST_LETTER_KEY_SHARED_PREFERENCE_KEY"));

        // Each listener writes the preference first and then relabels from the same isChecked
        // value, so the stored setting and the text shown stay in step.
        swPrinter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefSetBoolean("IS_PRINTER_TYPE_PDF_KEY_SHARED_PREFERENCE_KEY", isChecked);
                changePrinterLabelName(isChecked);
            }
        });
        swSecLangPrint.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefSetBoolean("IS_SECOND_LANG_PRINT_KEY_SHARED_PREFERENCE_KEY", isChecked);
                changeSecLangPrintLabelName(isChecked);
            }
        });
        swCriticalPrint.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefSetBoolean("CRITICAL_PRINT_KEY_SHARED_PREFERENCE_KEY", isChecked);
                changeCriticalPrintLabelName(isChecked);
            }
        });

        swFilterByFirstLetter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefSetBoolean("FILTER_BY_FIRST_LETTER_KEY_SHARED_PREFERENCE_KEY", isChecked);
                changeFilterByFirstLetterLabelName(isChecked);
            }
        });
    }

    /**
     * The printer switch is the only one whose label names the chosen output: true shows "PDF" and
     * false shows "Bluetooth". These two labels are fixed text, while the other three switches use
     * the on and off string resources.
     */
    private void changePrinterLabelName(boolean isTrue) {
        if (isTrue) {
            swPrinter.setText("PDF");
        } else {
            swPrinter.setText("Bluetooth");
        }
    }

    /**
     * Shows the on or off string resource for the second-language print setting; the critical
     * print and first-letter filter helpers below follow the same pattern for their own switches.
     */
    private void changeSecLangPrintLabelName(boolean isTrue) {
        if (isTrue) {
            swSecLangPrint.setText(getString(R.string.on));
        } else {
            swSecLangPrint.setText(getString(R.string.off));
        }
    }

    private void changeCriticalPrintLabelName(boolean isTrue) {
        if (isTrue) {
            swCriticalPrint.setText(getString(R.string.on));
        } else {
            swCriticalPrint.setText(getString(R.string.off));
        }
    }

    private void changeFilterByFirstLetterLabelName(boolean isTrue) {
        if (isTrue) {
            swFilterByFirstLetter.setText(getString(R.string.on));
        } else {
            swFilterByFirstLetter.setText(getString(R.string.off));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to the foreground, so this screen picks up a language chosen
        // elsewhere; "en" is used when nothing is stored.
        localLang = (prefGetString("LOCAL_LANGUAGE") != null) ? prefGetString("LOCAL_LANGUAGE") : "en";
        changeLocalLanguage(localLang);
    }
}
