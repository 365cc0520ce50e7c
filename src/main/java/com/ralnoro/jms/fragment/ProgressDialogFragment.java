/*
 * Shows a modal progress dialog with a single message line, no title and a transparent window, so
 * only the inflated layout is visible. The back key and an outside touch cannot cancel it. The
 * message travels in the arguments bundle under the key "message", set by newInstance and read
 * back in onViewCreated, so it is restored if the fragment is recreated.
 */
package com.ralnoro.jms.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnoro.jms.R;

public class ProgressDialogFragment extends DialogFragment {

    @ViewInject(R.id.message)
    private TextView message;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The transparent drawable removes the default window frame behind the inflated layout.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.message.setText(getMessage());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("test", "test");
        super.onSaveInstanceState(outState);
    }


    /**
     * This is the only path that sets arguments; an instance made with the plain constructor has
     * null arguments, and getMessage would fail in onViewCreated.
     */
    public static ProgressDialogFragment newInstance(String message) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.progress_dialog, container, false);
        ViewUtils.inject(this, view);
        return view;
    }

    private final String getMessage() {
        return getArguments().getString("message");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both are set in onCreate so they are in place before the dialog is built; setStyle has
        // no effect once the dialog exists.
        setCancelable(false);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public void onCancel(DialogInterface dialog) {

        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        super.onDismiss(dialog);
    }

    @Override
    public void show(FragmentManager fm, String tag) {
        try {
            super.show(fm, tag);
        } catch (Exception e) {
        }
    }

}
