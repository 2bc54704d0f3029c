/*
 * Builds the game intro screen from the gameIntroInstructions config JSON. Each object in its
 * "instructions" array becomes a row, with an optional icon and a text, added in order to a
 * vertical container. The login button takes its label from the same JSON, with a string-resource
 * fallback. Tapping it asks AttendeeService to require login.
 */
package game;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.config.SemanticsStrings;
import app.fragments.NavigableFragment;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringRes;
import app.util.AndroidUtils;
import app.util.ImageUtil;
import app.util.ViewUtil;

import com.selbero.azimov.services.AttendeeService;

import org.json.JSONArray;
import org.json.JSONObject;

public class InstructionsFragment extends NavigableFragment {

    public InstructionsFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.gameInstructions, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        JSONObject instructions = SemanticsStrings.gameIntroInstructions();
        LinearLayout list = view.findViewById(ResourceIds.instructionsContainer);

        // When the array is absent, no rows are added but the login button is still set up.
        JSONArray instructionsData = instructions.optJSONArray("instructions");
        if (instructionsData != null) {
            for (int i = 0; i < instructionsData.length(); i++) {
                JSONObject data = instructionsData.optJSONObject(i);
                // Array entries that are not JSON objects are skipped.
                if (data != null) {
                    View instruction = LayoutInflater.from(getActivity()).inflate(LayoutIds.gameInstructionItem, list, false);
                    ImageView icon = instruction.findViewById(ResourceIds.instructionIcon);
                    String imageUrl = data.optString("icon_url");
                    // optString returns an empty string for a missing icon_url, so rows without an
                    // icon hide the image view.
                    if (!TextUtils.isEmpty(imageUrl)) {
                        ImageUtil
                                .ImageRequest
                                .createFromString(icon, imageUrl)
                                .setPlaceholderSpec(ViewUtil.PlaceholderType.GENERIC)
                                .load();
                    } else {
                        icon.setVisibility(View.GONE);
                    }

                    TextView text = instruction.findViewById(ResourceIds.instructionText);
                    text.setText(data.optString("text"));

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Margins are in pixels: 50 above and below each row. The first row gets 150
                    // on top in landscape.
                    int topMargin = 50;
                    if (i == 0 && AndroidUtils.isLandscape()) {
                        topMargin = 150;
                    }
                    params.setMargins(0, topMargin, 0, 50);
                    list.addView(instruction, params);
                }
            }
        }
        Button loginButton = view.findViewById(ResourceIds.loginButton);
        // Uses the JSON login_button label when present, otherwise the gameLogin string.
        loginButton.setText(instructions.optString("login_button", getString(StringRes.gameLogin)));
        loginButton.setOnClickListener(this::startLogin);
    }


    private void startLogin(View view) {
        // Passes null as the second argument.
        AttendeeService.getInstance().requireLogin(getActivity(), null);
    }
}
