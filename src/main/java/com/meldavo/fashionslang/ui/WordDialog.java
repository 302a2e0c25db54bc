/*
 * Shows a form for adding a new word, adding a variant to an existing word, or editing one of its
 * variants, and hands the result to an OnDialogClickListener. The constructor sets edit mode by
 * whether a word was given; onCreateDialog fills the form from the chosen variant, or starts a
 * fresh WordNet in add mode. onStart replaces the OK button's handler so the dialog stays open:
 * the fields are validated, a copy of the word is updated and passed to the listener, which closes
 * the dialog or reports a problem through setError.
 */
package com.meldavo.fashionslang.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.meldavo.fashionslang.R;
import com.meldavo.fashionslang.Utils;
import com.meldavo.fashionslang.models.WordNet;
import com.meldavo.fashionslang.models.WordVariant;

import java.util.Date;

public class WordDialog extends DialogFragment {
    /**
     * The word being edited, or in add mode a new WordNet owned by userUUID; the OK handler works
     * on a copy from Utils.cloneObject.
     */
    private WordNet word;
    /**
     * Index into word.variants of the variant to edit; -1 means OK appends a new variant.
     */
    private int variantPosition;
    private OnDialogClickListener onDialogClickListener;
    /**
     * Kept so the OK handler in onStart can read the form fields.
     */
    private View rootview;
    private TextView et_message;
    private Boolean isEdit=false;
    private String userUUID;
    /**
     * The pending hide task, kept so a newer message can cancel it.
     */
    private Runnable hideMessage;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        rootview = getActivity().getLayoutInflater().inflate(R.layout.word_net_edit, null);

        et_message = rootview.findViewById(R.id.et_message);
        if (isEdit) {
            EditText et_word = rootview.findViewById(R.id.et_word);
            if (isEdit) {
                // In edit mode the word name is read-only; only its variant fields can change.
                et_word.setEnabled(false);
            } else {
                et_word.setEnabled(true);
            }
            EditText et_description = rootview.findViewById(R.id.et_description);
            EditText et_synonyms = rootview.findViewById(R.id.et_synonyms);
            EditText et_example = rootview.findViewById(R.id.et_example);
            et_word.setText(word.word);
            // Fields stay empty when the index is out of range, as with -1 for adding a variant to
            // an existing word. Synonyms are joined with commas and no spaces.
            if (variantPosition >= 0 && variantPosition < word.variants.size()) {
                WordVariant _variant = word.variants.get(variantPosition);
                et_description.setText(_variant.description);
                et_synonyms.setText(TextUtils.join(",", _variant.synonym));
                et_example.setText(_variant.example);
            }
        } else {
            // Add mode starts from a new word stamped with the user and forces a new variant.
            word = new WordNet();
            word.createUser = userUUID;
            variantPosition = -1;
        }

        String title = getString(R.string.Add);
        if (isEdit) {
            title = getString(R.string.Edit);
        }
        // Editing with no variant chosen still shows the Add title, as OK will append a variant.
        if (variantPosition == -1) {
            title = getString(R.string.Add);
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

        // The buttons get null listeners here and their real handlers in onStart, once the dialog
        // is shown.
        alertDialog
                .setCancelable(false)
                .setView(rootview)
                .setTitle(title)
                .setPositiveButton(R.string.Ok, null)
                .setNegativeButton(R.string.Cancel, null);
        AlertDialog alert = alertDialog.create();
        // With setCancelable(false), neither Back nor a tap outside closes the form; only Cancel
        // or the listener does.
        alert.setCanceledOnTouchOutside(false);
        return alert;
    }

    /**
     * Returns false and puts an error on the field at the first failed rule. A required field must
     * be non-empty and at least three characters long, so a required "ab" fails; any field fails
     * if Utils.ValidateText rejects it or it contains one of the listed substrings, matched
     * case-sensitively.
     */
    private boolean checkInputText(EditText et, Boolean isRequire) {
        if (isRequire) {
            if (TextUtils.isEmpty(et.getText())) {
                et.setFocusable(true);
                et.requestFocus();
                et.setError(getString(R.string.text_is_empty));
                return false;
            }
        }
        String text = et.getText().toString();
        if (!Utils.ValidateText(text) || text.contains("http") || text.contains("ftp") ||
                text.contains("tel:") || text.contains("href") || text.contains("mailto") ||
                text.contains("//") || text.contains("www") || text.contains("sex") ||
                text.contains("porn") || text.contains("fuck") || (isRequire && text.length() < 3)) {
            et.setFocusable(true);
            et.requestFocus();
            et.setError(getString(R.string.text_is_incorrect));
            return false;
        }
        return true;
    }


    public interface OnDialogClickListener {
        void onOkClick(WordDialog dialog, WordNet wordNet, Boolean isEdit);
    }

    /**
     * A null word selects add mode; the user ID is stamped on a new word and on every saved
     * variant.
     */
    public WordDialog(String userUUID, WordNet word, int variantPosition, OnDialogClickListener onDialogClickListener) {
        this.userUUID = userUUID;
        this.variantPosition = variantPosition;
        this.word = word;
        // Set here, as onCreateDialog gives an add dialog its own new word.
        this.isEdit = word != null;
        this.onDialogClickListener = onDialogClickListener;
    }

    // For the system, which restores the dialog after the process was ended.
    public WordDialog() {
    }

    @Override
    public void onStart() {
        super.onStart();
        // A dialog restored after the process was ended has no listener to save through.
        if (onDialogClickListener == null) {
            dismiss();
            return;
        }
        // AlertDialog buttons exist only once the dialog is shown, which is why the handlers are
        // set here rather than in onCreateDialog.
        final AlertDialog alertDialog = (AlertDialog) getDialog();
        // Replacing the handler stops AlertDialog from dismissing itself on OK.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EditText et_word = rootview.findViewById(R.id.et_word);
                EditText et_description = rootview.findViewById(R.id.et_description);
                EditText et_synonyms = rootview.findViewById(R.id.et_synonyms);
                EditText et_example = rootview.findViewById(R.id.et_example);
                // Checks stop at the first bad field, so only one error shows at a time; word and
                // description are required.
                if (!checkInputText(et_word, true)) return;
                if (!checkInputText(et_description, true)) return;
                if (!checkInputText(et_synonyms, false)) return;
                if (!checkInputText(et_example, false)) return;
                // Each press fills a copy, so a save that the listener refuses leaves the word as
                // it was and a second press adds no second variant.
                WordNet word = Utils.cloneObject(WordDialog.this.word, WordNet.class);
                word.word = et_word.getText().toString();
                // Upper-case key that WordDiffUtilCallback compares to match words between lists.
                word.wordSearch = word.word.toUpperCase();
                if (variantPosition < 0) {
                    WordVariant _variant = new WordVariant();
                    _variant.setDescription(et_description.getText().toString());
                    // The synonym text is passed as typed, commas included.
                    _variant.setMySynonym(et_synonyms.getText().toString());
                    _variant.setExample(et_example.getText().toString());
                    _variant.setCreateUser(userUUID);
                    _variant.setLastUpdated(Utils.toDate(new Date()));
                    word.variants.add(_variant);
                } else {
                    // Edits the copy's variant in place; description, synonyms, example, editor
                    // and timestamp are all overwritten.
                    WordVariant _variant = word.variants.get(variantPosition);
                    _variant.setDescription(et_description.getText().toString());
                    _variant.setMySynonym(et_synonyms.getText().toString());
                    _variant.setExample(et_example.getText().toString());
                    _variant.setCreateUser(userUUID);
                    _variant.setLastUpdated(Utils.toDate(new Date()));
                }
                // The dialog is not dismissed here; the listener receives it to close it or call
                // setError.
                onDialogClickListener.onOkClick(WordDialog.this, word, isEdit);
            }
        });
        final Button cancelButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public void setError(String s) {
        // Before onCreateDialog has run the message view is null and the call does nothing.
        if (et_message != null) {
            et_message.setText(s);
            et_message.setVisibility(View.VISIBLE);
            // An earlier message's hiding is cancelled, so each message gets its 3 seconds.
            et_message.removeCallbacks(hideMessage);
            et_message.postDelayed(hideMessage = new Runnable() {
                @Override
                public void run() {
                    if (et_message != null) {
                        et_message.setVisibility(View.GONE);
                    }
                }
            }, 3000);
        }

    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Keeps this instance, with its listener and word, across configuration changes instead of
        // recreating it.
        setRetainInstance(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // A retained dialog would otherwise be dismissed when its view is torn down during a
        // configuration change.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Clears any target fragment before the state is saved.
        setTargetFragment(null, -1);
        super.onSaveInstanceState(outState);
    }
}
