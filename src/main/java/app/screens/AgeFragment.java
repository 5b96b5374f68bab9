/*
 * Shows a screen with one button that opens the details of the repository's selected name. When
 * the view is created, the fragment selects the name with id 1 at once. It then asks the
 * random-name service, passing the repository's last id, for another id and selects that id when
 * the reply arrives. Until that reply, the button acts on id 1. The activity and repository fields
 * are set in onCreateView, so both methods below need that call to have run first.
 */
package app.screens;

import app.model.AppConstants;
import app.model.Bookmark;

import app.names.NameBrain;
import app.names2.Refreshable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bridedor.saints.MainActivity;
import com.bridedor.saints.R;

/**
 * The fragment acting as a screen when age is selected.
 */
public class AgeFragment extends Fragment implements Refreshable {

    private static final String ARG_SECTION_NUMBER = AppConstants.getSectionNumberKey();
    private NameBrain repository;
    private MainActivity activity;
    private View rootView;
    private long randomSeed = 1L;

    private void fetchRandomName() {
        repository.getRandomNameService().fetchRandomName(repository.getLastId(), "1")
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, Throwable error) {
                        Log.w("AgeFragment", "No random name " + error.getMessage());
                        // On failure the selection falls back to id 1, the same id that
                        // onCreateView already chose.
                        repository.selectNameById(1L);
                    }

                    @Override
                    public void onResponse(Call call, Response result) {
                        // A reply that arrives after the fragment is detached is dropped, so it
                        // does not change the selection.
                        if (AgeFragment.this.isAdded()) {
                            // The reply body is read as a Long id and passed straight to
                            // selectNameById.
                            Long data = (Long) result.body();
                            Log.d("AgeFragment", "random name " + data);
                            repository.selectNameById(data);
                        }
                    }
                });
    }


    private void onRandomClick(View v) {
        Bookmark selectedName = repository.getSelectedName();
        // Nothing happens while no name is selected; otherwise the details open and the name tab
        // is reloaded.
        if (selectedName != null) {
            activity.showNameDetails(selectedName);
            activity.reloadNameTab();
        }
    }

    /**
     * @param sectionNumber the section index
     * @return fragment
     */
    public static AgeFragment newInstance(int sectionNumber){
        AgeFragment fragment = new AgeFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void refresh() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (MainActivity) getActivity();
        repository = activity.getDataManager();
        repository.selectNameById(1L);
        // attachToRoot is false because the container adds the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_age, container, false);
        Button but = rootView.findViewById(R.id.buttonRandomName);
        but.setOnClickListener(v -> onRandomClick(v));
        fetchRandomName();
        return rootView;
    }
}
