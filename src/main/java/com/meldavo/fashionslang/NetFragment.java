/*
 * Shows a live, shared list of slang words kept in Firebase Realtime Database under "words", and
 * lets an anonymously signed-in user search, add, edit, rate and delete words and their variants.
 * onCreate registers listeners for auth, the "options" node and the words node. onQueryTextChange
 * swaps the one value listener (`query`) that feeds onDataChange, which parses the records,
 * filters them for premoderation and hands them to NetAdapter. Every write replaces the whole
 * record under the uppercased word as key, and write failures end in a timed error banner. The
 * ".info/connected" listener drives a status banner and the isConnected flag, which decides
 * whether local writes are purged.
 */
package com.meldavo.fashionslang;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.core.utilities.encoding.CustomClassMapper;
import com.meldavo.fashionslang.models.NetOptions;
import com.meldavo.fashionslang.models.WordNet;
import com.meldavo.fashionslang.models.WordVariant;
import com.meldavo.fashionslang.ui.CheckBoxActionProvider;
import com.meldavo.fashionslang.ui.LinearLayoutManagerWrapper;
import com.meldavo.fashionslang.ui.NetAdapter;
import com.meldavo.fashionslang.ui.WordDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Acts both as the value listener for the current search query and as the shared failure handler
 * for writes that report errors only through the banner.
 */
public class NetFragment extends BaseFragment implements SearchView.OnQueryTextListener, ValueEventListener, OnFailureListener, NetAdapter.NetListener {
    /**
     * Bundle keys for the search text, the "my words" filter and the list scroll position kept
     * across recreation.
     */
    private static final String SEARCH_TEXT = "SEARCH_TEXT";
    private static final String SHOW_ONLY_USERS = "SHOW_ONLY_USERS";
    private static final String RECYCLER_POSITION = "RECYCLER_POSITION";
    private NetAdapter netAdapter;
    /**
     * Last text passed to onQueryTextChange. Auth changes, options updates and sign-in replay it
     * to reload the list. A null or empty value loads the whole words node.
     */
    private String retainedSearchString;
    private boolean retainedShowOnlyUsersWord;
    /**
     * Reference to the "words" node. Each child key is the word uppercased, e.g. "Drip" is stored
     * under "DRIP".
     */
    private DatabaseReference all;
    /**
     * The single query this fragment currently listens to. It must be detached before it is
     * replaced, or the old listener would keep feeding onDataChange.
     */
    private Query query;
    private FirebaseAuth mAuth;
    /**
     * Null until the "options" node first arrives. While it is null, no premoderation filtering
     * runs and the adapter's moderation flag is left unchanged.
     */
    private NetOptions netOptions;
    private SearchView searchView;
    /**
     * Mirrors ".info/connected". The words listener reads it to decide whether to purge pending
     * writes.
     */
    private boolean isConnected=false;
    LinearLayoutManagerWrapper layoutManager;
    /**
     * Scroll state saved or restored from the Bundle. OnAfterSubmit applies it once and then
     * clears it.
     */
    Parcelable recyclerViewState;
    private TextView connection_status;
    private TextView error_message;
    private FirebaseAuth.AuthStateListener authStateListener;
    /**
     * Listener handles are kept so that onDestroyView and onDestroy can detach exactly these
     * instances.
     */
    private ValueEventListener optionsListener;
    private ChildEventListener wordsListener;
    private ValueEventListener connectedListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mAuth = FirebaseAuth.getInstance();
        // When a user is present, the adapter gets the new uid and the current search is re-run,
        // so ownership checks and the premoderation filter use that id.
        mAuth.addAuthStateListener(authStateListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                if (firebaseAuth.getCurrentUser() != null) {
                    netAdapter.setUserUUID(mAuth.getUid());
                    onQueryTextChange(retainedSearchString);
                }
            }
        });
        // A missing or unparsable options node falls back to a default NetOptions. The list is
        // then reloaded so the premoderation setting takes effect.
        optionsListener = FirebaseDatabase.getInstance().getReference().child("options").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                netOptions = null;
                try {
                    netOptions = dataSnapshot.getValue(NetOptions.class);
                } catch (Exception e) {
                }
                if (netOptions == null) {
                    netOptions = new NetOptions();
                }
                onQueryTextChange(retainedSearchString);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        all = FirebaseDatabase.getInstance().getReference().child("words");
        // This listener renders nothing. While offline, any child event, including the immediate
        // local event a write raises, purges outstanding writes. Offline edits are therefore
        // cancelled instead of queued, and their tasks fail with the cancellation message that
        // Localize maps.
        wordsListener = all.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                if (!isConnected)
                    FirebaseDatabase.getInstance().purgeOutstandingWrites();
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                if (!isConnected)
                    FirebaseDatabase.getInstance().purgeOutstandingWrites();
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {
                if (!isConnected)
                    FirebaseDatabase.getInstance().purgeOutstandingWrites();
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                if (!isConnected)
                    FirebaseDatabase.getInstance().purgeOutstandingWrites();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
        // Starts as the whole words node so that removeEventListener in onQueryTextChange and
        // onDestroy always has a non-null query to act on.
        query = all.getRef();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start. Binding the listener to the activity drops the callback when that
        // activity stops.
        mAuth.signInAnonymously().addOnCompleteListener(mainactivity, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    // Sign in success, reload the list for the signed-in user
                    onQueryTextChange(retainedSearchString);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The acceptance flag lives on the activity. Until it is set, the terms dialog is shown in
        // its non-cancellable form on each resume.
        if (!mainactivity.isAcceptTermsOfUser)
            ShowTermsOfUser(false);
    }

    /**
     * A green banner hides itself after 3000 ms. A red banner stays until a connected event
     * arrives.
     */
    private void changeConnection(boolean connected) {
        isConnected = connected;
        if (connected) {
            connection_status.setTextColor(maincontext.getResources().getColor(R.color.green));
            connection_status.setText(maincontext.getText(R.string.network_connected));
            connection_status.setVisibility(View.VISIBLE);
            connection_status.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A disconnected banner shown meanwhile stays.
                    if (connection_status != null && isConnected)
                        connection_status.setVisibility(View.GONE);
                }
            }, 3000);
        } else {
            connection_status.setTextColor(maincontext.getResources().getColor(R.color.red));
            connection_status.setText(maincontext.getText(R.string.network_disconnected));
            connection_status.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // The connection listener belongs to the view and is re-added in each onCreateView, so it
        // is removed here rather than in onDestroy.
        FirebaseDatabase.getInstance().getReference(".info/connected").removeEventListener(connectedListener);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Ends the listeners that onCreate and the searches added, so none outlives the screen.
        mAuth.removeAuthStateListener(authStateListener);
        FirebaseDatabase.getInstance().getReference().child("options").removeEventListener(optionsListener);
        all.removeEventListener(wordsListener);
        // Detaches whichever search query is active at this moment.
        query.removeEventListener(this);
        super.onDestroy();
    }

    @Override
    public void VariantLikeDown(WordNet vw, int index) {
        // Works on a copy so the adapter's item is not mutated. The displayed list changes only
        // when the database listener delivers the written record.
        vw = Utils.cloneObject(vw, WordNet.class);
        WordVariant variant = vw.variants.get(index);

        // One vote per user per variant, in either direction. Example: if the uid is already in
        // likeUp, a down vote only shows the toast and writes nothing.
        if (!variant.likeUp.contains(mAuth.getUid()) && !variant.likeDown.contains(mAuth.getUid())) {
            variant.likeDown.add(mAuth.getUid());

            // Overwrites the whole record at the uppercased key. A failure goes to onFailure and
            // the banner.
            all.child(vw.word.toUpperCase()).setValue(vw).addOnFailureListener(this);
        } else {
            Toast.makeText(maincontext, maincontext.getText(R.string.already_rated), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void VariantLikeUp(WordNet vw, int index) {
        vw = Utils.cloneObject(vw, WordNet.class);
        WordVariant variant = vw.variants.get(index);

        // Same single-vote rule as VariantLikeDown, adding the uid to likeUp instead.
        if (!variant.likeUp.contains(mAuth.getUid()) && !variant.likeDown.contains(mAuth.getUid())) {
            variant.likeUp.add(mAuth.getUid());

            all.child(vw.word.toUpperCase()).setValue(vw).addOnFailureListener(this);
        } else {
            Toast.makeText(maincontext, maincontext.getText(R.string.already_rated), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void Add() {
        // Opens the word dialog with no existing record, for creating a new word.
        new WordDialog(mAuth.getUid(), null, 0, new WordDialog.OnDialogClickListener() {
            @Override
            public void onOkClick(WordDialog dialog, WordNet vw, Boolean isEdit) {
                // The dialog stays open until the write succeeds. A failure or a taken key is
                // reported inside it. Kept across a rotation, the dialog calls this screen after
                // it has left its activity, so strings come from maincontext.
                all.child(vw.word.toUpperCase()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // A record already stored under the same uppercased key blocks the add,
                        // e.g. "drip" when "DRIP" exists.
                        if (snapshot.exists()) {
                            dialog.setError(maincontext.getString(R.string.word_already_exists));
                        } else {
                            all.child(vw.word.toUpperCase()).setValue(vw).
                                    addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            dialog.setError(Localize(e));
                                        }
                                    }).addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        // A cancelled read shows the raw database message inside the dialog.
                        dialog.setError(error.getMessage());
                    }
                });
            }
        }).show(thisFragment.getParentFragmentManager(), "net");
    }

    /**
     * Asks for confirmation before removing the word together with all of its variants.
     */
    @Override
    public void Delete(WordNet item) {
        (new AlertDialog.Builder(maincontext))
                .setTitle(item.word)
                .setCancelable(true)
                .setMessage(R.string.delete_question)
                .setPositiveButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.Delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removes the whole node under the uppercased key. Errors are shown
                        // through the fragment's onFailure banner.
                        all.child(item.word.toUpperCase()).removeValue().addOnFailureListener(NetFragment.this);
                    }
                }).create().show();
    }

    @Override
    public void VariantEdit(WordNet vw, int index) {
        // The copy is given to the dialog, so edits made there do not touch the adapter's data
        // unless the write succeeds.
        vw = Utils.cloneObject(vw, WordNet.class);
        new WordDialog(mAuth.getUid(), vw, index, new WordDialog.OnDialogClickListener() {
            @Override
            public void onOkClick(WordDialog dialog, WordNet vw, Boolean isEdit) {
                all.child(vw.word.toUpperCase()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // In edit mode the existing record is expected and is overwritten. In add
                        // mode an existing key is rejected, as in Add.
                        if (!isEdit && snapshot.exists()) {
                            dialog.setError(maincontext.getString(R.string.word_already_exists));
                        } else {
                            all.child(vw.word.toUpperCase()).setValue(vw).
                                    addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            dialog.setError(Localize(e));
                                        }
                                    }).addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        dialog.setError(error.getMessage());
                    }
                });
            }
        }).show(thisFragment.getParentFragmentManager(), "net");
    }

    @Override
    public void VariantDelete(WordNet vw, int index) {
        // Cloned once when the dialog opens, so the index refers to the variants list as it was at
        // that moment.
        WordNet vc = Utils.cloneObject(vw, WordNet.class);
        (new AlertDialog.Builder(maincontext))
                .setTitle(vc.word)
                .setCancelable(true)
                .setMessage(R.string.delete_question)
                .setPositiveButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.Delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the chosen variant is removed, then the remaining record is written
                        // back in full.
                        vc.variants.remove(index);
                        all.child(vc.word.toUpperCase()).setValue(vc).addOnFailureListener(NetFragment.this);
                    }
                }).create().show();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.net_layout, container, false);
        // The uid may still be null before sign-in completes. The auth listener supplies it to the
        // adapter later.
        netAdapter = new NetAdapter(mAuth.getUid(), this);
        connection_status = rootView.findViewById(R.id.connection_status);
        error_message = rootView.findViewById(R.id.error_message);
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        // Items are added to the list with a fresh adapter created on every view creation.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManagerWrapper(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(netAdapter);

        ExtendedFloatingActionButton btnAddWord = rootView.findViewById(R.id.btnAddWord);
        btnAddWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Add();
            }
        });

        // The search text and filter are applied in onCreateOptionsMenu. The scroll position is
        // applied in OnAfterSubmit once the list is submitted.
        if (savedInstanceState != null) {
            retainedSearchString = savedInstanceState.getString(SEARCH_TEXT, null);
            retainedShowOnlyUsersWord = savedInstanceState.getBoolean(SHOW_ONLY_USERS, false);
            recyclerViewState = savedInstanceState.getParcelable(RECYCLER_POSITION);
        }

        // ".info/connected" is the Realtime Database's special path that reports whether the
        // client is connected to the server.
        connectedListener = FirebaseDatabase.getInstance().getReference(".info/connected").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                boolean connected = snapshot.getValue(Boolean.class);
                changeConnection(connected);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        return rootView;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The SearchView exists only after the menu is created. Before that no search key is
        // written, and a restore reads null.
        if (searchView != null)
            outState.putString(SEARCH_TEXT, searchView.getQuery().toString());
        outState.putBoolean(SHOW_ONLY_USERS, netAdapter.isShowOnlyUsersWord());
        // Captures the current scroll so it can be restored after the next submit following
        // recreation.
        recyclerViewState = layoutManager.onSaveInstanceState();
        outState.putParcelable(RECYCLER_POSITION, recyclerViewState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void OnAfterSubmit() {
        // Applies the saved scroll once, then clears it so later list updates keep the user's
        // position.
        layoutManager.onRestoreInstanceState(recyclerViewState);
        recyclerViewState = null;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Clearing first prevents duplicate items when the menu is rebuilt.
        menu.clear();
        inflater.inflate(R.menu.search_net, menu);
        // Getting the instance of SearchView and setting the query listener
        MenuItem searchItem = menu.findItem(R.id.search);
        // The SearchView is built with the action bar's themed context and installed as the search
        // item's action view.
        searchView = new SearchView(mainactivity.getSupportActionBar().getThemedContext());
        MenuItemCompat.setActionView(searchItem, searchView);

        searchView.setOnQueryTextListener(this);

        MenuItem item = menu.findItem(R.id.net_info);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Returning false leaves the item for normal menu handling after the terms dialog
                // is shown.
                ShowTermsOfUser(true);
                return false;
            }
        });

        MenuItem myWords = menu.findItem(R.id.myWords);

        // Clicks on the checkbox action view read its state directly. The action provider below
        // reports changes too, and both paths end in onMyWordsCheck.
        myWords.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox myWordsCheckbox = view.findViewById(R.id.checkbox);
                if (myWordsCheckbox != null)
                    onMyWordsCheck(myWordsCheckbox.isChecked());
            }
        });

        CheckBoxActionProvider myWordsProvider = (CheckBoxActionProvider) MenuItemCompat.getActionProvider(myWords);

        myWordsProvider.setOnClick(new CheckBoxActionProvider.OnClickListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                onMyWordsCheck(isChecked);
            }
        });

        // Shows the restored "my words" state on the checkbox.
        myWordsProvider.setChecked(retainedShowOnlyUsersWord);

        // Open the search view right away
        searchView.onActionViewExpanded();

        // Set focus to the search edit text
        searchView.setFocusable(true);
        searchView.requestFocusFromTouch();

        // setQuery fires onQueryTextChange, which reloads the matching words. clearFocus keeps the
        // restored search from opening the keyboard.
        if (!TextUtils.isEmpty(retainedSearchString)) {
            searchItem.expandActionView();
            searchView.setQuery(retainedSearchString, true);
            searchView.clearFocus();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * With canCancel false, the dialog cannot be dismissed from outside and its Cancel button
     * leaves through the activity's back handling. Agree only sets the flag on the activity.
     */
    private void ShowTermsOfUser(boolean canCancel) {
        View view = View.inflate(getContext(), R.layout.terms_of_use, null);
        TextView message = view.findViewById(R.id.message);
        message.setMovementMethod(LinkMovementMethod.getInstance());
        AlertDialog.Builder builder = (new AlertDialog.Builder(maincontext))
                .setView(view)
                .setCancelable(true)
                .setPositiveButton(R.string.Agree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mainactivity.isAcceptTermsOfUser = true;
                        dialog.dismiss();
                    }
                });
        if (!canCancel)
            builder.setCancelable(false)
                    .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mainactivity.onBackPressed();
                        }
                    });
        builder.create().show();
    }

    /**
     * The filter is applied by the adapter to the loaded list, with no new database query.
     */
    public void onMyWordsCheck(boolean checked) {
        retainedShowOnlyUsersWord = checked;
        netAdapter.showOnlyUsersWord(retainedShowOnlyUsersWord);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Stored so that later reloads replay the same search.
        retainedSearchString = newText;
        query.removeEventListener(this);
        if (TextUtils.isEmpty(newText)) {
            query = all.getRef();
        } else {
            query = all.getRef().orderByChild("wordSearch").startAt(newText.toUpperCase()).endAt(newText.toUpperCase() + "\uf8ff");
        }
        query.keepSynced(false);
        // A new value listener receives the current data at once, so the list refreshes
        // immediately.
        query.addValueEventListener(this);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Results already follow each text change, so a submit is left to the SearchView's default
        // handling.
        return false;
    }

    @Override
    public void onDataChange(@NonNull DataSnapshot snapshot) {
        ArrayList<WordNet> list = new ArrayList<>();
        try {
            // Reads the node as a map keyed by child key. The values come out in HashMap order,
            // not database order.
            Map<String, Object> value = snapshot.getValue(new GenericTypeIndicator<HashMap<String, Object>>() {
            });
            ArrayList values = new ArrayList();
            if (value != null)
                values.addAll(value.values());

            // convert entries one by one so a single broken record doesn't drop the whole list
            for (Object o : values) {
                try {
                    WordNet word = CustomClassMapper.convertToCustomClass(o, new GenericTypeIndicator<WordNet>() {
                    });
                    list.add(word);
                } catch (DatabaseException ignored) {
                }
            }
        } catch (DatabaseException error) {
            showError(maincontext.getText(R.string.error_data).toString());
        }
        // With premoderation on, unmoderated records are hidden unless findUser matches the
        // current uid. For example, an unmoderated word is still shown to the user findUser
        // matches for it.
        if (netOptions != null && netOptions.premoderate) {
            Iterator<WordNet> i = list.iterator();
            while (i.hasNext()) {
                WordNet wn = i.next();
                if (!wn.IsModerated() && !wn.findUser(mAuth.getUid())) {
                    i.remove();
                }
            }

        }
        while (list.remove(null)) ;
        for (WordNet wn : list) {
            while (wn.variants.remove(null)) ;
        }
        // The moderation flag is passed on only after the options have been loaded at least once.
        if (netOptions != null)
            netAdapter.setModerate(netOptions.premoderate);
        netAdapter.submitData(list);
    }

    @Override
    public void onCancelled(@NonNull DatabaseError error) {
        // Errors on the search query, such as a denied read, appear in the banner.
        showError(error.getMessage());
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        // Shared handler for write failures that have no dialog to report into.
        showError(Localize(e));
    }

    /**
     * Both the permission error and the write-cancelled error, which purgeOutstandingWrites
     * produces, map to the same permission_denied text. Other errors use their localized message.
     */
    private String Localize(Exception e) {
        String s = e.getMessage();
        assert s != null;
        if (s.contains("Permission denied")) {
            return maincontext.getString(R.string.permission_denied);
        } else if (s.contains("The write was canceled by the user")) {
            return maincontext.getString(R.string.permission_denied);
        }
        return e.getLocalizedMessage();
    }

    /**
     * Shows the banner for 3000 ms. Example: errors at 0 s and 2 s each post a hide, so the first
     * hide clears the second message after only about 1 s.
     */
    private void showError(String s) {
        error_message.setText(s);
        error_message.setVisibility(View.VISIBLE);
        error_message.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (error_message != null)
                    error_message.setVisibility(View.GONE);
            }
        }, 3000);
    }
}
