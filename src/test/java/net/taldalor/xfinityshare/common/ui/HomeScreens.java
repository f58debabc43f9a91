package net.taldalor.xfinityshare.common.ui;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import net.taldalor.xfinityshare.Host;
import net.taldalor.xfinityshare.R;

import org.robolectric.Robolectric;

/**
 * Test helper: home showing one of its list screens (feed, albums, shared with me) in its screen
 * container, as HomeActivity.updateFragment shows its screens.
 */
final class HomeScreens {

    private HomeScreens() {
    }

    /** Home with the screen in place, once the screen's list holds the given number of rows (laid out). */
    static ListView show(Fragment screen, int rows) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.getSupportFragmentManager().beginTransaction().replace(R.id.activity_screen_container, screen).commitNow();
        final ListView list = (ListView) screen.getView().findViewById(R.id.listview);
        Host.waitFor("the list", () -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list;
    }
}
