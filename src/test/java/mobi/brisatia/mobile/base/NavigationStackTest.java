/*
 * Runs an activity on a test application whose init does nothing, and drives its content stack
 * through three steps: show ContactServiceFragment, replace it with SettingMessageFragment, then
 * press back. After each step the main looper is idled, because the fragment changes and title
 * updates run from it. The checks then read the action bar title, which views exist, and the
 * custom fragment manager's size, which goes 2 after the replace and 1 after the back press. Along
 * the way, clicking the phone row fires a dial intent and clicking the push switch writes false to
 * the session.
 */
package mobi.brisatia.mobile.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import com.lorneza.app.R;
import com.lorneza.app.fragment.more.ContactServiceFragment;
import com.lorneza.app.fragment.more.SettingMessageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import mobi.brisatia.mobile.CoreApplication;

/** A screen is shown, replaced by another and popped back through the activity's content stack. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NavigationStackTest.TestApp.class)
public class NavigationStackTest {

    /**
     * Overrides init with an empty body, so none of CoreApplication's own init work runs while the
     * test's activity starts.
     */
    public static class TestApp extends CoreApplication {
        @Override
        protected void init() {
        }
    }

    public static class TestActivity extends BaseNavigationFragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate because Android applies a theme only to views
            // inflated after it is set; the base activity inflates its layout in onCreate.
            setTheme(R.style.AppTheme_Light);
            super.onCreate(savedInstanceState);
        }
    }

    private static void idle() {
        // Runs every task queued on the main looper, so posted fragment transactions and title
        // changes take effect before the next assertion reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showReplaceAndPop() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();

        activity.setContentFragment(ContactServiceFragment.class, "ContactServiceFragment", null);
        idle();
        assertEquals(activity.getString(R.string.mine_contacts), activity.getCustomActionBar().getTitle().toString());
        // The phone row's click starts an ACTION_DIAL intent whose data is "tel:" followed by the
        // contact_service_phone string; it is read back from the shadow without launching
        // anything.
        activity.findViewById(R.id.layout_contact_service_phone).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + activity.getString(R.string.contact_service_phone), dial.getDataString());

        activity.replaceFragment(SettingMessageFragment.class, "SettingMessageFragment", null);
        idle();
        // The stack holds both screens after the replace, so the first one is kept rather than
        // dropped; the back press below depends on that to bring it back.
        assertEquals(2, activity.getCustomFragmentManager().size());
        assertEquals(activity.getString(R.string.settings_message_push), activity.getCustomActionBar().getTitle().toString());
        // A null here shows the first screen's views are detached from the hierarchy, not merely
        // covered.
        assertNull(activity.findViewById(R.id.layout_contact_service_phone));
        SwitchCompat pushSwitch = (SwitchCompat) activity.findViewById(R.id.settings_message_switch);
        assertTrue(pushSwitch.isChecked());
        pushSwitch.performClick();
        // The switch starts checked, and one click unchecks it, so the session now holds false
        // under "MESSAGE_PUSH"; the true passed in is only the default for a missing key, which
        // would make this assertion fail if nothing was written.
        assertFalse(((CoreApplication) activity.getApplication()).getSession().getBoolean("MESSAGE_PUSH", true));

        // Back pops the top screen: the size drops from 2 to 1, the first title returns, and the
        // phone row is attached again and visible.
        activity.onBackPressed();
        idle();
        assertEquals(1, activity.getCustomFragmentManager().size());
        assertEquals(activity.getString(R.string.mine_contacts), activity.getCustomActionBar().getTitle().toString());
        assertNull(activity.findViewById(R.id.settings_message_switch));
        assertNotNull(activity.findViewById(R.id.layout_contact_service_phone));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_contact_service_phone).getVisibility());
    }
}
