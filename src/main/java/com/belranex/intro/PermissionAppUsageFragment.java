package com.belranex.intro;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;
import com.belranex.DialogHelper;
import com.belranex.LifeSaver;
import com.belranex.R;
import com.util.DeviceHelper;

/**
 * Asks for usage access, which tells the app which app is in the foreground while driving.
 */
public class PermissionAppUsageFragment extends PermissionBaseFragment {

  private Context context;

  @Override
  public void onCreate(@Nullable Bundle savedInstance) {
    super.onCreate(savedInstance);
    context = requireActivity();
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = super.onCreateView(inflater, container, savedInstanceState);

    TextView t = (TextView) rootView.findViewById(R.id.title_text);
    t.setText("Usage Access");

    TextView desc = (TextView) rootView.findViewById(R.id.permission_desc_txt);
    desc.setText(R.string.app_usage_permission_desc_text);

    ImageView icon_image = (ImageView) rootView.findViewById(R.id.permission_icon);
    icon_image.setImageResource(android.R.drawable.ic_menu_recent_history);

    TextView continue_desc = (TextView) rootView.findViewById(R.id.permission_continue_text);
    continue_desc.setText(R.string.app_usage_permission_continue_text);

    MaterialButton btnVerify = rootView.findViewById(R.id.btn_verify);
    btnVerify.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // onResume moves on once the permission is there after this press.
            DeviceHelper.putBooleanPref(context, KEY_CONTINUE_PRESSED, true);
            if (hasPermission()) navigateByDestination(R.id.permissionAppUsageFragment);
            else DialogHelper.showUsageAccessDialog(context);
          }
        });

    return rootView;
  }

  @Override
  public void onResume() {
    super.onResume();
    if (DeviceHelper.getBooleanPref(context, KEY_CONTINUE_PRESSED, false) && hasPermission())
      navigateByDestination(R.id.permissionAppUsageFragment);
  }

  private boolean hasPermission() {
    return LifeSaver.hasUsageStatsPermission(context);
  }
}
