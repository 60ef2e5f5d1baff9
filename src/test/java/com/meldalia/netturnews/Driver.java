package com.meldalia.netturnews;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.meldalia.netturnews.db.DatabaseManager;
import com.meldalia.netturnews.db.model.User;
import com.meldalia.netturnews.login.LoginFragment;
import com.meldalia.netturnews.menu.SectionItem;
import com.meldalia.netturnews.push.PushManager;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backendstub.BackendStub;

/**
 * Runs the app as Android would, against the backend stand-in, and drives its screens.
 */
public abstract class Driver {
    /** A proxy no one listens on: a request sent through it fails as on a network that is down. */
    private static final Proxy DEAD = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9));
    private static final ProxySelector DIRECT = ProxySelector.getDefault();
    /** While set, every request fails as on a network that is down, though the phone reports one. */
    protected static volatile boolean networkDown;

    protected ActivityController<TransMainActivity> controller;
    protected TransMainActivity activity;

    /**
     * The app's singletons outlive a test in the same JVM: each test gets them new, as a new process
     * would, before the backend is brought back to its seed.
     */
    @Before
    public void startAppAndBackend() throws Exception {
        reset(UserManager.class, "singletonInstance");
        reset(DatabaseManager.class, "instance");
        reset(PushManager.class, "singletonInstance");
        DatabaseManager.init(RuntimeEnvironment.getApplication());
        BackendStub.start();
        BackendStub.reset();
        networkDown = false;
        // only the news and the password reminder, which carry no password, may go unencrypted
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                boolean open = !networkDown && ("https".equals(uri.getScheme()) || uri.getPath().matches("/android\\.(message|password)\\.rst"));
                return List.of(open ? Proxy.NO_PROXY : DEAD);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    @After
    public void stopApp() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        ProxySelector.setDefault(DIRECT);
    }

    private static void reset(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    protected TransMainActivity launch() {
        // a phone starts in touch mode, where lists keep no selection
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        controller = Robolectric.buildActivity(TransMainActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    /**
     * Starts the app with this user stored, as after an earlier login, and waits for its auto-login to
     * reach the news list (past a subscription popup).
     */
    protected TransMainActivity launchLoggedIn(String turId, String password) {
        User user = new User();
        user.setTurId(turId);
        user.setPassword(password);
        UserManager.getInstance().setCurrentUser(user);
        launch();
        waitUntil(() -> shows(NetturNewsListFragment.class) || shows(SubscriptionEndingFragment.class));
        if (shows(SubscriptionEndingFragment.class)) {
            pressBack();
        }
        return activity;
    }

    /** The Back key, pressed and released. */
    protected void pressBack() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    protected void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("Condition not met in time");
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected boolean shows(Class<?> fragment) {
        return activity.checkFragmentIsVisible(fragment);
    }

    protected <T> T fragment(Class<T> type) {
        return type.cast(activity.getFragmentIsVisible(type));
    }

    protected String title() {
        return text(R.id.actionbar_title);
    }

    protected String text(int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    protected void type(int viewId, String value) {
        ((TextView) activity.findViewById(viewId)).setText(value);
    }

    protected void click(int viewId) {
        activity.findViewById(viewId).performClick();
        idle();
    }

    protected String string(int resId, Object... args) {
        return activity.getString(resId, args);
    }

    /** The titles of the sliding menu's rows, top to bottom. */
    protected List<String> menuEntries() {
        ExpandableListAdapter adapter = menuList().getExpandableListAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getChildrenCount(0); i++) {
            titles.add(((SectionItem) adapter.getChild(0, i)).getTitle());
        }
        return titles;
    }

    /** Opens the sliding menu and taps the row with this title. */
    protected void clickMenu(int titleResId) {
        activity.onMenuPressed();
        ExpandableListView list = menuList();
        int child = menuEntries().indexOf(activity.getString(titleResId));
        if (child < 0) {
            fail("No menu entry " + activity.getString(titleResId));
        }
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, child));
        list.performItemClick(null, flat, list.getExpandableListAdapter().getChildId(0, child));
        idle();
    }

    private ExpandableListView menuList() {
        return (ExpandableListView) activity.findViewById(R.id.slidingmenu_expandable_list);
    }

    /** Logs in through the login screen, opened from the menu. */
    protected void logIn(String turId, String password) {
        clickMenu(R.string.menu_login);
        waitUntil(() -> shows(LoginFragment.class));
        type(R.id.tedLogin, turId);
        type(R.id.tedPassword, password);
        click(R.id.tbLogin);
    }

    protected boolean isVisible(int viewId) {
        View view = activity.findViewById(viewId);
        return view != null && view.isShown();
    }
}
