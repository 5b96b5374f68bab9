/*
 * A dialog that asks for a name and hands it to a listener, which is set through setListener
 * before the dialog is shown. If a birth date is set beforehand, the title becomes a prompt
 * containing that date's formatted day and month. Typing is limited to letters, hyphens, spaces
 * and apostrophes, and to 25 characters. The confirm button stays disabled until the
 * accent-stripped text has between 1 and 25 characters. Confirming passes the raw text, with
 * accents kept, and closes the dialog.
 */
package app.screens;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.names2.DateUtils2;
import app.names2.StringUtils;

import com.google.android.material.textfield.TextInputEditText;
import com.bridedor.saints.R;

import java.util.Date;

/**
 * The dialog displayed when the user needs to enter a name.
 */
public class NameInputDialog extends DialogFragment {

    NameListener listener;
    Date birthDate;

    public void setListener(NameListener listener) {
        this.listener = listener;
    }

    public void setBirthDate(Date date) {
        this.birthDate = date;
    }

    interface NameListener {
        void onNameEntered(String name);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_enter_name, container);

        if (birthDate != null) {
            String savedNamesDayChooser = getString(R.string.saved_names_day_chooser);
            String title = String.format(savedNamesDayChooser, DateUtils2.formatDayMonthName(birthDate));
            ((TextView) view.findViewById(R.id.nameTitle)).setText(title);
        }

        final TextInputEditText text = view.findViewById(R.id.nameInput);
        text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        final Button confirmButton = view.findViewById(R.id.buttonConfirm);
        // The button starts disabled because the field is empty until the first text change.
        confirmButton.setEnabled(false);
        text.setFilters(new InputFilter[]{
                new InputFilter() {
                    @Override
                    public CharSequence filter(
                            CharSequence source,
                            int start,
                            int end,
                            Spanned dest,
                            int dstart,
                            int dend) {
                        // The whole inserted chunk is checked at once. One bad character rejects
                        // all of it by returning an empty replacement, so pasting "Anne2" inserts
                        // nothing; returning null keeps the input as typed.
                        for (int i = start; i < end; i++) {
                            char character = source.charAt(i);
                            if (Character.isLetter(character) || "- '".contains(Character.valueOf(character).toString())) {
                                continue;
                            } else {
                                return "";
                            }
                        }
                        return null;
                    }
                },
                new InputFilter.LengthFilter(25),
        });

        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The length is measured after normalizeAccents, so the enabled state depends on
                // that method's output length rather than on the raw text length.
                long textSize = StringUtils.normalizeAccents(charSequence.toString()).length();
                confirmButton.setEnabled(textSize > 0 && textSize <= 25);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = text.getText().toString();
                // The listener must have been set by this point. The name goes out exactly as
                // typed, not normalized.
                listener.onNameEntered(name);
                NameInputDialog.this.dismiss();
            }
        });

        return view;
    }
}
