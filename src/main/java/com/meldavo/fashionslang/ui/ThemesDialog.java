package com.meldavo.fashionslang.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.meldavo.fashionslang.R;

import java.util.ArrayList;

/**
 * Lets the user pick a theme from a list. The items and the listener come from the constructor and
 * are kept by retaining the instance.
 */
public class ThemesDialog extends DialogFragment {
    ArrayAdapter<ThemeItem> adapter;
    ArrayList<ThemeItem> list = new ArrayList<>();

    public interface OnDialogClickListener {
        // действие
        void onOkClick(String theme);

    }

    private ThemesDialog.OnDialogClickListener onDialogClickListener = null;

    public ThemesDialog(ArrayList<ThemeItem> items, ThemesDialog.OnDialogClickListener onDialogClickListener) {
        list.addAll(items);
        this.onDialogClickListener = onDialogClickListener;
    }

    // For the system, which restores the dialog after the process was ended: the list is empty.
    public ThemesDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        View view = getActivity().getLayoutInflater().inflate(R.layout.list_dialog, null);
        ListView listView = view.findViewById(R.id.listView);

        // Picking an item reports its theme string and closes the dialog. onDialogClickListener
        // must be non-null here.
        adapter = new PopUpAdapter(getContext(),list, new PopUpAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ThemeItem theme) {
                onDialogClickListener.onOkClick(theme.theme);
                dismiss();
            }
        });

        listView.setAdapter(adapter);

        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        // Of the two setCancelable calls, the later one (true) is the one that takes effect.
        adb.setCancelable(false)
                .setView(view)
                // заголовок для окна
                .setTitle(getString(R.string.chooseTheme))
                // требуется для выхода из диалогового окна кликнув мимо него
                .setCancelable(true);
        // создаем диалоговое окно
        return adb.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps this instance, with its list and listener, across configuration changes.
        // onDestroyView depends on this.
        setRetainInstance(true);
        // и возвращаем нужный вид диалогового окна
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // не даём сохранённому диалогу закрыться при пересоздании view
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Clears any target fragment before the state is saved, so no target is stored with it.
        setTargetFragment(null, -1);
        // вызываем основновной метод
        super.onSaveInstanceState(outState);
    }
}
