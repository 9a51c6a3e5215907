/*
 * Unit tests for the change registries in the observer package and for the login listeners on
 * UserManager, run directly under Robolectric. heard collects, in order, what each listener
 * receives, and each test compares it with the sequence it expects. setUp initialises AppContext
 * with a freshly built activity before each test, and tearDown clears LoginManager's current user
 * afterwards.
 */
package com.elmetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.elmetia.core.AppContext;
import com.elmetia.data.UserModel;
import com.elmetia.login.LoginManager;
import com.elmetia.observer.ChangeEvent;
import com.elmetia.observer.ChangeNotifier;
import com.elmetia.observer.EventRegistry;
import com.elmetia.observer.UserManager;
import com.kryptanium.notification.KTNotification;
import com.kryptanium.notification.NotificationCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

/** The change registries and the login listeners (UserManager over LoginManager). */
@RunWith(RobolectricTestRunner.class)
public class ObserverTest {
    private final List<Object> heard = new ArrayList<>();

    @Before
    public void setUp() {
        // UserManager writes through AppContext.getContext() on logout
        AppContext.init(Robolectric.buildActivity(Activity.class).setup().get(), "key", "secret");
    }

    @After
    public void tearDown() {
        LoginManager.setCurrentUser(null);
    }

    @Test
    public void notifyReachesListenersUntilUnregistered() {
        ChangeNotifier.ChangeListener first = e -> heard.add("first");
        ChangeNotifier.ChangeListener second = e -> heard.add(e);
        ChangeNotifier.getInstance().addListener(first);
        ChangeNotifier.getInstance().addListener(second);
        ChangeEvent event = new ChangeEvent();
        ChangeNotifier.getInstance().notifyChange(event);
        // Listeners are called in the order they were added.
        assertEquals(List.of("first", event), heard);

        heard.clear();
        ChangeNotifier.getInstance().unregister(first);
        // A null event reaches the listeners as ChangeEvent.getInstance(), and by then only the
        // second listener is still registered.
        ChangeNotifier.getInstance().notifyChange(null);
        ChangeNotifier.getInstance().unregister(second);
        assertEquals(List.of(ChangeEvent.getInstance()), heard);
    }

    @Test
    public void eachHandlerConsumesAChangeOnce() {
        EventRegistry.EventHandler first = () -> heard.add("first");
        EventRegistry.EventHandler second = () -> heard.add("second");
        EventRegistry registry = EventRegistry.getInstance();
        registry.addListener(first);
        registry.addListener(second);
        // Nothing is pending before the first change.
        assertNull(registry.consumeChange(first));

        registry.notifyEmpty();
        // notifyEmpty calls every handler, in the order they were added.
        assertEquals(List.of("first", "second"), heard);
        assertSame(ChangeEvent.getInstance(), registry.consumeChange(first));
        // Each handler can take the shared event once; a second take gives null, while the other
        // handler can still take its own.
        assertNull(registry.consumeChange(first));
        assertSame(ChangeEvent.getInstance(), registry.consumeChange(second));

        registry.notifyEmpty();
        registry.unregister(first);
        registry.unregister(second);
        // A change that is pending for a handler survives unregistering and can still be consumed.
        assertSame(ChangeEvent.getInstance(), registry.consumeChange(first));
    }

    @Test
    public void loginListenersHearLoginAndLogout() {
        UserManager.LoginListener listener = loggedIn -> heard.add(loggedIn);
        UserManager.getInstance().addListener(listener);
        // The token is the empty string while nobody is logged in.
        assertEquals("", UserManager.getInstance().getToken());

        UserManager.getInstance().applyUser(user("u1", "token-1"));
        assertEquals("token-1", UserManager.getInstance().getToken());
        LoginManager.logout();
        UserManager.getInstance().unregister(listener);
        // The listener hears true on login and false on logout, and the token is empty again
        // afterwards.
        assertEquals(List.of(true, false), heard);
        assertEquals("", UserManager.getInstance().getToken());
    }

    @Test
    public void loginIsPostedOnlyOnATransition() {
        Observer observer = (o, arg) -> heard.add(((KTNotification) arg).name);
        NotificationCenter.addObserver(observer, "elmetia.notification.account.login");
        NotificationCenter.addObserver(observer, "elmetia.notification.account.logout");
        UserManager.getInstance().applyUser(user("u1", "a"));
        UserManager.getInstance().applyUser(user("u1", "b"));
        UserManager.getInstance().applyUser(user("u2", "c"));
        UserManager.getInstance().logout();
        NotificationCenter.removeObserver(observer);
        // Applying u1 twice posts login only once; switching to u2 posts login again, and logout
        // posts logout.
        assertEquals(List.of("elmetia.notification.account.login", "elmetia.notification.account.login",
                "elmetia.notification.account.logout"), heard);
    }

    private static UserModel user(String id, String token) {
        UserModel user = new UserModel();
        user.userId = id;
        user.userToken = token;
        return user;
    }
}
