/*
 * Shows a list dialog of countries, each row with a flag and a label that includes a count, and
 * reports the tapped country to a listener. The rows come from the "countryPairs" argument, a
 * space-separated string of code;count items; for example "xx;12 yy;3" gives two rows. onAttach
 * finds the listener by scanning the activity's support fragments for the first NameStatDialog. If
 * no such fragment is found, the listener stays unset.
 */
package app.screens;

import app.model.Country;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;

import com.bridedor.saints.R;

import java.util.Iterator;

/**
 * A dialog in which the user can chose among several country stats of a name.
 */
public class CountryChoiceDialog extends DialogFragment {

    CountryChoiceListener listener;


    interface CountryChoiceListener {
        void onCountrySelected(Country country);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        String countryPairsDesc = args.getString("countryPairs");
        // trim drops the outer spaces so that split yields no leading empty item. The one array
        // backs both the adapter rows and the click handler, which index it by position.
        final String[] pairs = countryPairsDesc.trim().split(" ");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.fragment_country_label, pairs) {
            class CountryViewHolder {
                ImageView flag;
                TextView label;
            }

            // A single holder field belongs to the adapter and is reassigned on every getView call
            // to the holder of the row being filled.
            CountryViewHolder holder;

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);


                String item = pairs[position];

                // reuse views
                if (convertView == null) {
                    // A new row stores its holder as the view tag, so a recycled row skips the
                    // findViewById lookups.
                    convertView = inflater.inflate(R.layout.fragment_country_label, null);
                    // configure view holder
                    holder = new CountryViewHolder();
                    holder.flag = convertView.findViewById(R.id.countryFlag);
                    holder.label = convertView.findViewById(R.id.countryLabel);
                    convertView.setTag(holder);
                } else {
                    // view already defined, retrieve view holder
                    holder = (CountryViewHolder) convertView.getTag();
                }

                // For "xx;12", parts[0] is the code "xx" and parts[1] is the count "12". Each item
                // therefore needs a semicolon followed by a count.
                String[] parts = item.split(";");
                String number = parts[1];
                String code = parts[0];
                // The flag is looked up by resource name, so a drawable named exactly like each
                // code must exist in the app package.
                final Drawable countryIcon = getResources().getDrawable(
                        getResources().getIdentifier("com.bridedor.saints:drawable/" + code, null, null));

                // fill data
                holder.label.setText(Country.fromCode(code).getLabelWithCount(number));
                holder.flag.setImageDrawable(countryIcon);
                return convertView;
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.country_choice_title);

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped row's index into pairs, so the same code;count item is
                // parsed again to get its code.
                String item = pairs[which];
                String[] parts = item.split(";");
                Log.w("CountryChoiceDialog", "onclick: " + parts[0]);
                listener.onCountrySelected(Country.fromCode(parts[0]));
            }
        });


        return builder.create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parent = null;
        // The search stops at the first fragment whose class is exactly NameStatDialog; subclasses
        // do not match.
        Iterator it = getActivity().getSupportFragmentManager().getFragments().iterator();
        while (it.hasNext() && parent == null) {
            Fragment frag = (Fragment) it.next();
            if (frag.getClass() == NameStatDialog.class) {
                parent = frag;

            }
        }
        if (parent != null) {
            try {
                // A NameStatDialog that does not implement the interface is only logged, and the
                // listener stays unset.
                listener = (CountryChoiceListener) parent;
            } catch (ClassCastException e) {
                Log.e("CountryChoiceDialog", "fragment must implements CCDL");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


}
