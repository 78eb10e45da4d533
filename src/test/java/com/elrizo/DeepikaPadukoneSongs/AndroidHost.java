package com.elrizo.DeepikaPadukoneSongs;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Runs the app's services under Robolectric as Android does: each started intent goes to the
 * running instance of its service (created first when there is none), an IntentService works on
 * its own thread, a service that stopped itself after its last intent is destroyed, and the bound
 * services hand their binders to clients.
 */
final class AndroidHost {

    /**
     * One controller per service class, as Android keeps a single instance of each running
     * service.
     */
    private static final Map<Class<?>, ServiceController<? extends Service>> running = new HashMap<>();
    /**
     * The start id last given to each service, used to tell whether its stopSelf covered every
     * intent it was sent.
     */
    private static final Map<Class<?>, Integer> lastStartIds = new HashMap<>();
    /**
     * Shared by all services and never reset, so every start id in a run is unique.
     */
    private static int startId;

    private AndroidHost() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The running instance of a service, created and offered for binding when there is none. */
    @SuppressWarnings("unchecked")
    static <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> controller = running.get(type);
        if (controller == null) {
            // Created with an intent naming the service, then offered for binding, so bindService
            // from the app reaches this same instance.
            controller = Robolectric.buildService(type, new Intent(app(), type)).create();
            running.put(type, controller);
            Service service = controller.get();
            Intent bind = new Intent(app(), type);
            shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.onBind(bind));
        }
        return (T) controller.get();
    }

    /** Delivers every intent the app has started so far, and whatever those start in turn. */
    static void run() {
        // The cap ends a run in which services keep starting one another.
        for (int round = 0; round < 1000; round++) {
            // Main-thread work runs first, since it may start services or stop them.
            shadowOf(Looper.getMainLooper()).idle();
            reapStopped();
            Intent intent = shadowOf(app()).getNextStartedService();
            if (intent == null) {
                return;
            }
            // Robolectric lists binds with the started intents; a bind here carries neither an
            // action nor extras, which every intent the app starts has one of.
            if (intent.getAction() != null || intent.getExtras() != null) {
                deliver(intent);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void deliver(Intent intent) {
        try {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            service(type);
            // Recorded before the command, so reapStopped compares against this intent's id.
            lastStartIds.put(type, ++startId);
            running.get(type).withIntent(intent).startCommand(0, startId);
        }
        catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void reapStopped() {
        running.entrySet().removeIf(e -> {
            // An IntentService stops itself with the id of the intent it handled last. A match
            // means no newer intent is pending.
            boolean stopped = shadowOf(e.getValue().get()).getStopSelfId() == lastStartIds.getOrDefault(e.getKey(), -1);
            if (stopped) {
                e.getValue().destroy();
            }
            return stopped;
        });
    }

    /** Adds each local broadcast of the given actions (prefix + "broadcast." + name) to the list. */
    static void record(final List<Intent> into, String prefix, String... names) {
        IntentFilter filter = new IntentFilter();
        for (String name : names) {
            filter.addAction(prefix + "broadcast." + name);
        }
        // A filter must list every category an intent carries, so broadcasts sent with the default
        // category still match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                into.add(intent);
            }
        }, filter);
    }

    /** Delivers started intents and lets the main thread run until the condition holds. */
    static void waitFor(String what, BooleanSupplier condition) {
        // Gives up after 20 s and checks every 10 ms, delivering started intents between checks.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            run();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            }
            catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Waits until every IntentService has handled all it was given. */
    static void finish() {
        run();
        // Runs the work queued on each IntentService's own looper. The final run then delivers
        // what that work started and destroys the services that stopped.
        for (ServiceController<? extends Service> controller : running.values().toArray(new ServiceController[0])) {
            if (controller.get() instanceof IntentService) {
                shadowOf(serviceLooper((IntentService) controller.get())).idle();
            }
        }
        run();
    }

    static Looper serviceLooper(IntentService service) {
        try {
            // IntentService keeps its worker looper in this private field.
            Field field = IntentService.class.getDeclaredField("mServiceLooper");
            field.setAccessible(true);
            return (Looper) field.get(service);
        }
        catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Ends every running service; each test starts the app afresh. */
    static void reset() {
        // Pending work is handled before any service is destroyed.
        finish();
        for (ServiceController<? extends Service> controller : running.values()) {
            controller.destroy();
        }
        running.clear();
        lastStartIds.clear();
        // Runs what the destroyed services posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
