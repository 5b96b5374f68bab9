/*
 * Builds the about screen: it inflates the layout, fills the version label from the installed
 * package's version name, and makes two link labels clickable. Instances come from newInstance,
 * which stores the section number in the arguments bundle under the shared section key. refresh
 * does nothing here.
 */
package app.screens;

import app.model.AppConstants;
import app.names2.Refreshable;

import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridedor.saints.R;

public class AboutFragment extends Fragment implements Refreshable {
    private final static String sectionKey = AppConstants.getSectionNumberKey();

    public static AboutFragment newInstance(int sectionNumber) {
        AboutFragment fragment = new AboutFragment();
        Bundle args = new Bundle();
        args.putInt(sectionKey, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void refresh() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootElement = inflater.inflate(R.layout.fragment_about, container, false);

        Context context = getActivity();

        try {
            // Flag 0 asks for no extra package details, since only versionName is read. If the
            // lookup fails, the catch logs it and the version label keeps whatever text the layout
            // gives it.
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String versionName = pinfo.versionName;
            TextView version = rootElement.findViewById(R.id.version);
            // Example: a versionName of 1.4.2 is shown as v1.4.2.
            version.setText(String.format("v%s", versionName));
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("AboutFragment", "Unable to find the versionName");
        }

        if(rootElement != null) {
            TextView link = rootElement.findViewById(R.id.our_churches_url);
            // LinkMovementMethod lets taps on link spans inside these labels open them. Without it
            // the text shows but does not react to taps.
            link.setMovementMethod(LinkMovementMethod.getInstance());

            TextView lectioLink = rootElement.findViewById(R.id.lectio_url);
            lectioLink.setMovementMethod(LinkMovementMethod.getInstance());
        }

        return rootElement;
    }
}
