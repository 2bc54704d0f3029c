/*
 * Shows the multi-event list: it puts the list fragment from the product's multi-event component
 * into the layout's container.
 */
package com.pritelor.multievent.view;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pritelor.core.model.Product;

import app.multievent.MultiEventComponent;
import app.res.LayoutIds;
import app.res.ResourceIds;

/**
 * The multi-event picker: the list of the app's events that the multi-event component gives.
 */
public class MEGActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_meg);

        // Only on a first creation: after recreation the fragment manager restores the fragment,
        // and replacing it again would lose the restored one's state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(ResourceIds.meg_list_container,
                            Product.getInstance().getComponent(MultiEventComponent.class).getListFragment())
                    .commit();
        }
    }
}
