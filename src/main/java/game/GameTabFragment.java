/*
 * Shows one CodeTab's code as text and as a QR image. The tab travels in the fragment arguments
 * and is read in onCreate. The fragment stays subscribed to GameTabEvent and rebinds both views
 * when an event arrives with the same key.
 */
package game;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.fragments.NavigableFragment;
import app.res.DimenIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import com.squareup.otto.Subscribe;
import app.util.ImageUtil;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Theme;

public class GameTabFragment extends NavigableFragment {

    private static final String ARG_GAME_TAB_MY_CODE = "ARG_GAME_TAB_MY_CODE";
    private CodeTab tab;

    public GameTabFragment() {
    }

    /**
     * Create instances through this method: onCreate reads the tab from the arguments and fails if
     * they are missing.
     */
    public static GameTabFragment newInstance(CodeTab tab) {
        GameTabFragment fragment = new GameTabFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_GAME_TAB_MY_CODE, tab);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tab = getArguments().getParcelable(ARG_GAME_TAB_MY_CODE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(LayoutIds.gameTabCode, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);
    }

    @Override
    public boolean isRegisteredOnCreate() {
        // Opts in to registration at creation, so onGameTabUpdated can receive events.
        return true;
    }

    @Subscribe
    public void onGameTabUpdated(GameTabEvent event) {
        // Without a view there is nothing to bind, and in that case the stored tab is not updated
        // either.
        if (getView() == null) return;

        // Matching is by key only. An event whose key matches is cast to CodeTab.
        if (tab.getKey().equals(event.getTab().getKey())) {
            tab = (CodeTab) event.getTab();
            // Now update the views.
            bindViews(getView());
        }
    }

    private void bindViews(View view) {
        // Both binders look up their views by ID on the given root each time.
        bindIcon(view);
        bindTitle(view);
    }

    private void bindTitle(View view) {
        TextView title = view.findViewById(ResourceIds.codeText);
        title.setText(tab.getCode());
    }

    private void bindIcon(View view) {
        ImageView icon = view.findViewById(ResourceIds.codeImage);

        // The QR image is square, with its side taken from the themed qrCodeSize dimension.
        int size = Theme.DimenBuilder.of(Controller.getAppContext())
                .setDefaultResource(DimenIds.qrCodeSize)
                .resolveInt();
        Drawable qrCode = ImageUtil.generateQrDrawable(tab.getCode(), size, size);
        // If no QR drawable can be generated, the image view is hidden instead of left empty.
        if (qrCode != null) {
            icon.setImageDrawable(qrCode);
        } else {
            icon.setVisibility(View.GONE);
        }
    }
}
