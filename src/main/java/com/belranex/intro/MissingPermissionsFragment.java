/*
 * Turns the integer codes in its arguments into a bulleted list of names from the
 * missing_permission_names array. When Continue is pressed, it hands navigation to the base class
 * from this screen's destination.
 */
package com.belranex.intro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.belranex.R;

import java.util.ArrayList;

/**
 * Lists the permissions MainActivity found missing and continues to the first screen that asks
 * for one of them.
 */
public class MissingPermissionsFragment extends PermissionBaseFragment {
    /**
     * Intent extra (and start argument) with the codes of DeviceHelper.getMissingPermissionCodes:
     * 1 location, 2 usage access, 3 battery optimisation, 4 overlay, 5 phone calls.
     */
    public static String missingPermissionCodesKey = "missing_permission_codes";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.fragment_missing_permissions, container, false);

        // Code n maps to names[n - 1], so the array must hold its names in code order: code 3
        // reads names[2]. A code of 0, or one larger than the array length, throws
        // ArrayIndexOutOfBoundsException.
        String[] names = getResources().getStringArray(R.array.missing_permission_names);
        // Missing arguments and a missing key both leave codes null, and the list then shows
        // empty.
        ArrayList<Integer> codes = getArguments() == null ? null : getArguments().getIntegerArrayList(missingPermissionCodesKey);
        StringBuilder list = new StringBuilder();
        if (codes != null) {
            for (int code : codes) {
                list.append("\u2022 ").append(names[code - 1]).append("\n");
            }
        }
        TextView missingList = viewRoot.findViewById(R.id.missing_permissions_list);
        // trim drops the newline after the last entry: codes 1 and 4 give exactly two bullet
        // lines.
        missingList.setText(list.toString().trim());

        MaterialButton btnContinue = viewRoot.findViewById(R.id.btn_missing_continue);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The base class picks the next screen from this destination id.
                navigateByDestination(R.id.missingPermissionsFragment);
            }
        });
        return viewRoot;
    }
}
