/*
 * Shows the game rules: an embedded user stats fragment and a rules HTML page from config, loaded
 * into a WebView with a themed background color.
 */
package game;

import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.config.SemanticsStrings;
import app.fragments.NavigableFragment;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringRes;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Theme;

public class GameRulesFragment extends NavigableFragment {

    public GameRulesFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(LayoutIds.gameRules, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Controller.getAppContext();

        // add user profile overview
        UserStatsFragment gameFragment = new UserStatsFragment();
        // replace swaps in a fresh stats fragment on each view creation, so children do not pile
        // up in the container.
        getChildFragmentManager()
                .beginTransaction()
                .replace(ResourceIds.userStatsContainer, gameFragment)
                .commit();


        // set the custom html data here
        String pageContent = SemanticsStrings.actionsRules();
        // When no rules text is configured, the WebView is left as inflated. Before loading, each
        // quote followed by /// gets the app scheme, so href="///x" becomes href="<scheme>:///x".
        if (pageContent != null) {
            // links starting with "/// get the app scheme prepended
            String data = Base64.encodeToString(pageContent
                            .replaceAll("\"\\/\\/\\/", "\"" + getString(StringRes.appScheme) + ":///")
                            .getBytes(), Base64.NO_PADDING);

            WebView attr = view.findViewById(ResourceIds.rulesWebView);

            // Loading base64-encoded data keeps characters such as # and % in the HTML from being
            // read as URL syntax.
            attr.loadData(data, "text/html", "base64");
            attr.setBackgroundColor(Theme.getColorByName(Controller.getAppContext(), "game_rules_bgColor", true));
        }
    }
}
